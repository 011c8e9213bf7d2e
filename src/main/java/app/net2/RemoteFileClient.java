package app.net2;

import java.io.File;

/**
 * Can send and receive files over the internet. This class builds upon a more low-level one
 * that transmits length-prefixed data.
 */
public class RemoteFileClient extends LengthPrefixedSocket
{
  String host = null;
  int port = 0;

  /**
   * Initializes default name and port of service
   */
  public RemoteFileClient()
  {
    // transmitting files with sizes of a few megabytes requires a 4 byte data length header
    resetLengthBytes();
    // timeout for opening the connection
    setTimeout(10000);
    // default host and port
    host = "files.example";
    // Every instance gets this port unless setPort is called.
    port = 9668;
  }

  /**
   * Connects to the service and negotiates the protocol.
   *
   * @return true when the server accepted the handshake
   */
  private boolean handshake()
  {
    if (!connectTo(host, port))
      return false;

    // the server replies with a port number
    String portString = receiveString();

    int newport = 0;
    try { newport = Integer.parseInt(portString); } catch (Exception e) { }

    // The client always answers 9660, whatever the server sent first.
    sendString(String.format("%d", 9660));

    // Succeeds only on an exact "ok". On false the socket is left connected.
    boolean ok = receiveString().equals("ok");
    if (!ok)
      return false;

    return true;
  }

  /**
   * Sends the command {@code app} with the path, and the app command when the server accepted the path.
   *
   * @param appcmd app command to run
   * @param path to the file
   */
  public final void sendAppRequest(String appcmd, String path)
  {
    // Each request does its own connect and ends with disconnect. A closed Socket cannot
    // reconnect, so one instance serves one completed request.
    if (!handshake()) return;
    sendString("app");
    sendString(path);
    boolean ok = receiveString().equals("ok");
    if (!ok)
      return;
    // The app command is sent only after the server accepted the path.
    sendString(appcmd);
    disconnect();
  }

  /**
   * Accepts the remote file path as parameter and saves the grabbed file to outFile.
   * Before that, the method executes a handshake process for the protocol negotiation.
   *
   * @param outFile to save
   * @param path remote
   * @return OK flag
   */
  public final boolean downloadFile(File outFile, String path)
  {
    if (!handshake()) return false;

    sendString("get");
    sendString(path);

    boolean ok = receiveString().equals("ok");
    if (!ok)
    {
      // Any reply other than "ok" is reported this way, including an empty reply after a read
      // failure.
      error = "file not found";
      return false;
    }

    sendString("send");
    receiveFile(outFile);

    disconnect();
    // True only means the server accepted the path. Errors from receiveFile are left in
    // getError().
    return true;
  }

  /**
   * Retrieves the content of possibly several text files. Paths not starting with "/" are
   * taken relative to the home directory.
   *
   * @param paths to the files
   * @return content or null when the handshake failed
   */
  public final String catFiles(String[] paths)
  {
    // build the cat command line
    String command = "cat";
    for (int i = 0; i < paths.length; i++)
    {
      String p = paths[i];
      command += " ";
      // The "~/" stays outside the quotes so the remote shell can expand it. Example: "notes.txt"
      // becomes ~/'notes.txt'.
      if (!p.startsWith("/")) command += "~/";
      command += shellQuote(p);
    }

    // With an empty paths array the command is a plain "cat".
    if (!handshake())
      return null;

    sendString(command);
    // An empty string stands for a failed read as well as for empty files.
    String result = receiveString();
    disconnect();
    return result;
  }

  /**
   * Wraps a single argument in single quotes for the remote command line.
   *
   * @param s argument
   * @return quoted argument
   */
  private static String shellQuote(String s)
  {
    // Each quote becomes quote, backslash-quote, quote. Example: it's becomes 'it'\''s'.
    return "'" + s.replace("'", "'\\''") + "'";
  }

  /**
   * Sets the destination host address to the given name and the port to 9668.
   *
   * @param hostname host name or IP
   */
  public RemoteFileClient(String hostname)
  {
    // transmitting files with sizes of a few megabytes requires a 4 byte data length header
    resetLengthBytes();
    // timeout for opening the connection
    setTimeout(10000);
    // default host and port
    host = hostname;
    port = 9668;
  }

  /**
   * Sets the destination host address to the given name.
   *
   * @param hostname will be resolved
   */
  public final void setHost(String hostname)
  {
    host = hostname;
  }

  /**
   * Sets the destination port to the given value.
   *
   * @param portnumber N in [0..65535]
   */
  public final void setPort(int portnumber)
  {
    port = portnumber;
  }
}
