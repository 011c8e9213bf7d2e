package app.net2;

import android.webkit.URLUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requester for HTTP(S).
 * <br><br>
 * The url is built from the protocol, host, port and the requested resource path.
 * Use the GET method (default) or switch to POST.
 */
public final class HttpsRequester
{
  String method = "GET";
  String host = null;
  String port = null;
  boolean secure = false;

  /**
   * Requests the specified resource path, e.g.<br>
   * "host.example" --> "/" or<br>
   * "host.example" --> "/file.txt"<br>
   * @param resource path
   * @return HttpResult object with the response data or the error message
   */
  public final HttpResult request(String resource)
  {
    // A missing leading slash is added, so "file.txt" becomes "/file.txt". An empty resource stays
    // empty and requests the bare host.
    if (resource.length() > 0 && !resource.startsWith("/"))
      resource = "/" + resource;

    String url = null;
         // host and port are null until set, and string concatenation then puts "null" into the
         // url.
         if (secure) url = "https://" + host + ":" + port + resource;
    else             url = "http://" + host + ":" + port + resource;
    // Only for the Strava host, the property replaces scheme, host and port. The resource path is
    // kept.
    if ("www.strava.com".equals(host) && System.getProperty("stracks.strava") != null)
      url = System.getProperty("stracks.strava") + resource; // the system property stracks.strava stands for https://www.strava.com

    HttpResult hr = new HttpResult();
    if (!URLUtil.isValidUrl(url))
    {
      hr.failed  = true;
      hr.message = "Invalid URL: " + url;
    }
    else
    {
      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        if (urlConnection == null)
        {
          hr.failed  = true;
          hr.message = "connection: null";
        }
        else
        {
          urlConnection.setConnectTimeout(5000);
          urlConnection.setReadTimeout(10000);
          urlConnection.setRequestMethod(method);
          // getResponseCode sends the request. Only 200 counts as success; any other 2xx is
          // reported as failed.
          if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
          {
            InputStream in = urlConnection.getInputStream();
            int readBufferSize = 1024;
            byte[] readBuffer  = new byte[readBufferSize];
            // Read file in one go (fast). Be aware of memory limitations.
            byte[] downBuffer  = new byte[readBufferSize];
            int totalbytes = 0;
            int bytescount;
            while ((bytescount = in.read(readBuffer)) != -1)
            {
              totalbytes += bytescount;
              // Doubling is always enough because one read adds at most 1024 bytes and the buffer
              // is at least 1024 long. Example: reads of 1024 and then 500 bytes give 1524 > 1024,
              // so the buffer grows to 2048 and the first 1024 bytes are copied over.
              if (totalbytes > downBuffer.length)
              {
                byte[] tmp = new byte[downBuffer.length * 2];
                System.arraycopy(downBuffer, 0, tmp, 0, totalbytes - bytescount);
                downBuffer = tmp;
              }
              System.arraycopy(readBuffer, 0, downBuffer, totalbytes - bytescount, bytescount);
            }
            // Trims the result to the exact received length.
            hr.data = new byte[totalbytes];
            System.arraycopy(downBuffer, 0, hr.data, 0, totalbytes);
            in.close();
            urlConnection.disconnect();
          }
          else
          {
            hr.failed  = true;
            hr.message = url + "\n" + urlConnection.getResponseMessage();
            urlConnection.disconnect();
          }
        }
      }
      catch (Exception e)
      {
        hr.failed  = true;
        // Only the exception class name is kept, not its message.
        hr.message = e.getClass().getName();
      }
    }
    if (!hr.failed && hr.data == null)
    {
      hr.failed  = true;
      hr.message = "Http: Empty result.";
    }
    return hr;
  }

  /**
   * Sets the host to www.strava.com
   */
  public final void useStravaHost()
  {
    host = "www.strava.com";
  }

  /**
   * Sets the port to 443
   */
  public final void useDefaultHttpsPort()
  {
    port = "443";
  }

  /**
   * Switches the request method to POST
   */
  public final void usePost()
  {
    method = "POST";
  }

  /**
   * Switches to the HTTPS protocol
   */
  public final void useHttps()
  {
    secure = true;
  }
}
