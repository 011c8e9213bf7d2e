package app.net2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloader for HTTP(S). Use only for public files!
 * <br><br>
 * Because of security limitations on Android you have to run downloads in a background thread.
 * Set the timeout for network operations.
 */
public final class HttpDownloader
{
  int timeout;
  /**
   * After the download completed you should check the response code and show a message
   */
  int responseCode;
  /**
   * After the download completed you should check the response message and show a message
   */
  String responseMessage;
  /**
   * After the download completed you should check the error string and show a message
   * when {@link #download(File)} returns false
   */
  String error;
  HttpURLConnection connection;
  String url;
  String userAgent = "Mozilla/5.0 (Linux; Android 9; SM-A102U) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.136 Mobile Safari/537.36";

  public HttpDownloader(String url, int timeoutMs)
  {
    this.url = url.replaceFirst("^\\w+://[^/]+", System.getProperty("stracks.tiles", "$0")); // the system property stracks.tiles stands for the tile and radar hosts
    this.timeout = timeoutMs;
  }

  /**
   * Downloads the url of the constructor to a file.
   * @param targetFile output file
   * @return true if the download was successful, false otherwise
   */
  public final boolean download(File targetFile)
  {
    byte[] buffer = new byte[2048];
    int total_data = 0;

    boolean downloadEnabled = false;

    try
    {
      URL link = new URL(url);
      connection = (HttpURLConnection) link.openConnection();

      connection.setConnectTimeout(timeout);
      // Only the connect timeout comes from the constructor; reading is always limited to 60 s.
      connection.setReadTimeout(60000);

      // setUserAgent(null) leaves the User-Agent header out.
      if (userAgent != null)
        connection.setRequestProperty("User-Agent", userAgent);

      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Accept-Language", "de, en-US;q=0.8, en;q=0.7, *;q=0.5");

      // The connection.getErrorStream() and connection.getInputStream() methods call connect() if you haven't already done so explicitly
      connection.setRequestMethod("GET");
      connection.setDoInput(true);
      // This is static. It sets the default for every HttpURLConnection created afterwards in the
      // process, not just this one.
      HttpURLConnection.setFollowRedirects(true); // Indicate if Java should follow 30X status response codes

      connection.connect();

      responseCode = connection.getResponseCode();
      responseMessage = connection.getResponseMessage();
      connection.getContentLength();
      downloadEnabled = true;
    }
    catch (Exception e)
    {
      connection = null;
      error = "http_client: " + e.toString();
      downloadEnabled = false;
    }
    // 1xx Informational (should not be the case)
    // 2xx Success       example: 200 OK
    // 3xx Redirection   example: 302 FOUND
    // 4xx Client Error  example: 401 UNAUTHORIZED
    // 5xx Server Error  example: 500 java.lang.NullPointerException

    if (connection != null && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == 303))
    {
      // Redirects that were not followed automatically are reported as errors
      String location = connection.getHeaderField("Location");

      // 301, 302 and 303 only get here when they were not followed automatically, and the download
      // then counts as failed.
      error = "http_client: redirect";
      connection.disconnect();
      connection = null;
      downloadEnabled = false;
    }

    // Client Errors
    if (downloadEnabled && responseCode >= 400 && responseCode <= 499)
    {
      // Only 4xx codes are rejected here. For 5xx codes getInputStream below throws, and the catch
      // turns that into false with error set.
      downloadEnabled = false;
      error = "Response Code: " + responseCode;
      if (responseMessage != null)
        error += " (" + responseMessage + ")";
      if (connection != null) {
        connection.disconnect();
        connection = null;
      }
    }

    // On false, error holds the reason.
    if (!downloadEnabled)
      return false;

    boolean result = true;
    try
    {
      // The target file is created or truncated before the body is opened, so it exists even when
      // reading fails.
      FileOutputStream output = new FileOutputStream(targetFile);
      InputStream input = connection.getInputStream();
      int count = 0;
      while ((count = input.read(buffer, 0, 2048)) != -1)
      {
        output.write(buffer, 0, count);
        total_data += count;
        int kilobytes = total_data / 1024;
      }
      output.close();
      input.close();
    }
    catch (IOException e)
    {
      error = "http_client: " + e.toString();
      result = false;
    }

    // Disconnect runs whether or not the copy succeeded.
    if (connection != null)
    {
      connection.disconnect();
      connection = null;
    }

    return result;
  }

  public final String getError()
  {
    return error;
  }

  public final void setUserAgent(String useragent)
  {
    this.userAgent = useragent;
  }
}
