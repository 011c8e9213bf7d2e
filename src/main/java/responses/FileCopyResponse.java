/*
 * Holds the id, source path and destination path of a file-copy reply parsed from JSON text; the
 * getters return 0 and empty strings until parse succeeds.
 */
package responses;

import org.json.JSONObject;

public final class FileCopyResponse
{
   private int    id            =  0;
   private String sourcePath    = "";
   private String destPath      = "";

   /**
    * All three keys are required. Bad JSON or a missing key rethrows the JSONException unchecked,
    * and fields assigned before the failure keep their new values.
    */
   public final void parse (final String jsonString)
   {
      try
      {
         JSONObject response = new JSONObject (jsonString);

         id          = response.getInt    ("id");
         sourcePath  = response.getString ("sourcePath");
         destPath    = response.getString ("destPath");
      }
      catch (Throwable ex)
      {
         throw sneakyThrow (ex);
      }
   }

   public final int getId ()
   {
      return id;
   }

   public final String getSourcePath ()
   {
      return sourcePath;
   }

   public final String getDestPath ()
   {
      return destPath;
   }

   // rethrows the exception without declaring it
   @SuppressWarnings ("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow (final Throwable thrown) throws T
   {
      // T is inferred as RuntimeException at the call site, so a checked exception escapes
      // undeclared; the return type only lets callers write throw.
      throw (T) thrown;
   }
}
