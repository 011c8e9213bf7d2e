/*
 * Parses the id and error code of a status reply; errorMsg must also be present or parse throws,
 * though only id and errorCode are stored.
 */
package responses;

import org.json.JSONObject;

public final class StatusResponse
{
   private int id        = -1;
   private int errorCode = -1;

   public final void parse (final String jsonString)
   {
      try
      {
         JSONObject response = new JSONObject (jsonString);

         id = response.getInt ("id");
         errorCode = response.getInt ("errorCode");
         String errorMsg = response.getString ("errorMsg");
      }
      catch (Throwable ex)
      {
         throw sneakyThrow (ex);
      }
   }

   /**
    * Returns -1 until a successful parse has assigned the id.
    */
   public final int getId ()
   {
      return id;
   }

   // rethrows the exception without declaring it
   @SuppressWarnings ("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow (final Throwable thrown) throws T
   {
      throw (T) thrown;
   }

}
