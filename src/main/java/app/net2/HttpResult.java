package app.net2;

/**
 * Return value of {@link HttpsRequester#request}
 * @see HttpsRequester#request(String)
 */
public final class HttpResult
{
  /**
   * Stays null whenever the request failed.
   */
  byte[] data = null;
  boolean failed = false;
  String message = "";

  /**
   * Success of the requested operation
   * @return true when the request failed
   */
  public final boolean isFailed() { return failed; }
  /**
   * Error message of the requested operation
   * @return may also be empty in case of success
   */
  public final String getMessage() { return message; }

  /**
   * Returns the server response as string
   * @return null if {@link #data} is null or a text string
   */
  public final String getText()
  {
    // Decodes with the platform default charset.
    return data == null ? null : new String(data);
  }
}
