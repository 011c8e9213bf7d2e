/*
 * Parses a reply carrying an array of integer ids and an error code; getIds returns null until
 * parse succeeds.
 */
package responses;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IdListResponse
{
   private int [] ids       = null;
   private int    errorCode = -1;

   /**
    * Example: {"id":[4,7],"errorCode":0,"errorMsg":""} yields ids [4, 7]. All three keys must be
    * present, and since errorCode is assigned before errorMsg is read, a missing errorMsg leaves a
    * new errorCode with the old ids.
    */
   public final void parse (final String jsonString)
   {
      try
      {
         JSONObject response = new JSONObject (jsonString);

         JSONArray idArray = response.getJSONArray ("id");

         errorCode = response.getInt    ("errorCode");
         String errorMsg = response.getString ("errorMsg");

         ids = new int [idArray.length ()];

         for (int i = 0; i < idArray.length (); i++)
         {
            ids[i] = idArray.getInt (i);
         }
      }
      catch (Throwable ex)
      {
         throw sneakyThrow (ex);
      }
   }

   /**
    * Returns the internal array itself, so changes made by the caller affect this object.
    */
   public final int[] getIds ()
   {
      return ids;
   }

   // rethrows the exception without declaring it
   @SuppressWarnings ("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow (final Throwable thrown) throws T
   {
      throw (T) thrown;
   }

}
