package app.net2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////// UPLOADER ///
////////////////////////////////////////////////////////////////////////////////////////

/**
 * Multi-part uploader
 */
public final class MultipartUploader
{
  private final String boundary;
  private static final String CRLF = "\r\n"; // Carriage Return Line Feed
  private HttpURLConnection connection;
  private OutputStream output;

  /**
   * This constructor initializes a new HTTP POST request with content type
   * is set to multipart/form-data
   *
   * @param authorization null or literally as: {@code Bearer <token>}
   *
   * @throws IOException passthru
   */
  public MultipartUploader(String authorization) throws IOException
  {
    // creates a unique boundary based on time stamp
    boundary = "===" + System.currentTimeMillis() + "===";

    // The property replaces scheme and host of the upload endpoint.
    URL url = new URL(System.getProperty("stracks.strava", "https://www.strava.com") + "/api/v3/uploads");
    connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("POST");
    connection.setUseCaches(false);
    connection.setDoOutput(true);
    connection.setDoInput(true);
    if (authorization != null)
      connection.setRequestProperty("Authorization", authorization);
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    connection.setRequestProperty("User-Agent", "uploader.example");
    // getOutputStream opens the connection, so all request properties must be set above this line.
    output = connection.getOutputStream();
  }

  /**
   * Adds a form field to the request
   *
   * @param name  field name
   * @param value field value
   * @throws IOException passthru
   */
  public final void addField(String name, String value) throws IOException
  {
    // Every part starts with "--" plus the boundary on its own line.
    writeLine("--" + boundary);
    writeLine("Content-Disposition: form-data; name=\"" + name + "\"");
    writeLine("Content-Type: text/plain; charset=UTF-8");
    writeLine("");
    writeLine(value);
    output.flush();
  }

  /**
   * Adds a upload file section to the request
   *
   * @param uploadFile a File to be uploaded
   * @throws IOException passthru
   */
  public final void addFile(File uploadFile) throws IOException
  {
    String fileName = uploadFile.getName();
    writeLine("--" + boundary);
    writeLine("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"");
    writeLine("Content-Type: application/octet-stream");
    writeLine("Content-Transfer-Encoding: binary");
    // The blank line ends the part headers. The file bytes follow with no line break after them;
    // finish() writes that line break.
    writeLine("");
    output.flush();
    FileInputStream inputStream = new FileInputStream(uploadFile);
    byte[] buffer = new byte[4096];
    int bytesRead = -1;
    while ((bytesRead = inputStream.read(buffer)) != -1)
      output.write(buffer, 0, bytesRead);
    inputStream.close();
    output.flush();
  }

  /**
   * Returns the response from the server (can be: Bad Request or 404 or {"srid":"123","links":[]})
   *
   * @return message or null when nothing was received
   */
  public final String finish()
  {
    StringBuilder response = new StringBuilder();
 
    try
    {
      // Ends the last part's content before the closing delimiter "--boundary--".
      writeLine("");
      output.flush();
      writeLine("--" + boundary + "--");
      output.close();

      InputStream responseStream = null;
      // Codes below 400 are read from the input stream; others from the error stream, so the
      // server's error text is returned.
      if (connection.getResponseCode() < 400)
        responseStream = connection.getInputStream();
      else
        responseStream = connection.getErrorStream();

      // Get response from server
      InputStreamReader fileReader = new InputStreamReader(responseStream);
      final int BUFFER_SIZE = 1024;
      char[] buffer = new char[BUFFER_SIZE];
      while (true)
      {
        int numberRead = fileReader.read(buffer, 0, BUFFER_SIZE);
        if (numberRead == -1) break;
        response.append(buffer, 0, numberRead);
      }
      fileReader.close();
      connection.disconnect();
    }
    catch (Exception e)
    {}
    // Exceptions are swallowed. The text read so far is returned, or null if nothing was read.
    return response.length() == 0 ? null : response.toString();
  }

  final void writeLine(String line) throws IOException
  {
    // Encoded with the platform default charset.
    output.write((line + CRLF).getBytes());
  }
}
