package app.net;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.net2.LengthPrefixedSocket;

/**
 * Client of the sTracks track server (port 9667). Every message is one frame of
 * {@link LengthPrefixedSocket}. The first frame logs in: {@code <user> <version> <password>};
 * the password "no_check" is enough for email, password, put crash and put log. The server
 * answers it, and every command after it, with "ok" or an error text:
 * <pre>
 * list track|course              ok + the list, one line a track or course
 * get track|course &lt;name&gt;        ok + the file
 * get wpt                        ok + all waypoints, one a line
 * put track|wpt|crash|log        then one line "&lt;size&gt; &lt;name&gt;" a file, then the files as one frame
 * delete track|course|wpt &lt;name&gt;
 * password                       a new password is mailed to the user
 * email                          ok + the user's e-mail address
 * </pre>
 * A track is named by its start "yyyy-mm-dd hh:mm", a course by its name.
 */
public class TracksClient
{
  private final float version;
  private String host = "";
  private int port = 9667;
  private String user = "";
  private String password = "";
  private int timeout = 10000;
  private LengthPrefixedSocket socket;
  private boolean loggedIn = false;
  private int status = 0;
  private String errorMessage = "";

  /**
   * @param context of the caller
   * @param version of the client, sent with the login
   */
  public TracksClient(Context context, float version)
  {
    this.version = version;
  }

  /**
   * Override to log the steps
   * @param message text
   */
  public void log(String message) { }

  /**
   * Override to show a failed connection or login
   * @param message text
   */
  public void onError(String message) { }

  public final void setHost(String host) { this.host = host; }

  public final void setPort(int port) { this.port = port; }

  public final void setUser(String user) { this.user = user; }

  public final void setPassword(String password) { this.password = password; }

  public final void setTimeout(int timeout_ms) { timeout = timeout_ms; }

  /**
   * Sets the socket of the next operation; a subclass of it shows the progress of a transfer
   * @param socket not yet connected
   */
  public final void setProgressListener(LengthPrefixedSocket socket)
  {
    close();
    this.socket = socket;
    status = 0;
    errorMessage = "";
  }

  /**
   * Connects and logs in over the given socket
   * @param socket not yet connected
   * @return 0 when logged in, see {@link #getStatus()}
   */
  public final int connect(LengthPrefixedSocket socket)
  {
    setProgressListener(socket);
    return connect();
  }

  /**
   * Connects and logs in, unless already logged in
   * @return 0 when logged in, 1 when the server can't be reached, 2 when it refused the login
   */
  public final int connect()
  {
    if (loggedIn)
      return 0;
    if (socket == null || socket.isClosed())
      socket = new LengthPrefixedSocket();
    socket.setTimeout(timeout);
    log("connect " + host + ":" + port + " user = " + user);
    if (!socket.connectTo(host, port))
    {
      fail(1, socket.getError());
      close();
    }
    else
    {
      socket.sendString(String.format(Locale.US, "%s %.2f %s", user, version, password));
      loggedIn = answer();
    }
    if (!loggedIn)
      onError(errorMessage);
    return status;
  }

  /**
   * @return 0 when the last operation succeeded, 1 when the server couldn't be reached, 2 when it refused
   */
  public final int getStatus() { return status; }

  /**
   * @return what went wrong in the last operation
   */
  public final String getErrorMessage() { return errorMessage; }

  /**
   * @param kind 0 tracks, 1 courses
   * @return the lines of the server's list
   */
  public final ArrayList getTrackList(int kind)
  {
    ArrayList list = new ArrayList();
    if (command(kind == 1 ? "list course" : "list track"))
    {
      String[] lines = socket.receiveString().split("\n");
      for (int i = 0; i < lines.length; i++)
        if (lines[i].length() > 0)
          list.add(lines[i]);
    }
    close();
    return list;
  }

  public final boolean downloadTrack(File file, String name) { return receive("get track " + name, file); }

  public final boolean downloadCourse(File file, String name) { return receive("get course " + name, file); }

  /**
   * Receives all waypoints of the user, one a line
   * @param file to write
   * @return true when received
   */
  public final boolean getAllWaypoints(File file) { return receive("get wpt", file); }

  public final boolean deleteTrack(String name) { return delete("track " + name); }

  public final boolean deleteCourse(String name) { return delete("course " + name); }

  public final boolean deleteWaypoint(String name) { return delete("wpt " + name); }

  /**
   * Uploads the tracks one by one
   * @param files .trk
   * @return true when all are stored
   */
  public final boolean uploadFiles(File[] files)
  {
    boolean ok = true;
    for (int i = 0; i < files.length && ok; i++)
      ok = put("track", new File[] { files[i] }, entry(files[i].length(), files[i].getName()));
    close();
    return ok;
  }

  /**
   * Uploads the tracks in one transfer
   * @param files .trk
   * @return true when all are stored
   */
  public final boolean uploadBatch(File[] files) { return putAll("track", files); }

  public final boolean putWpt(File[] files) { return putAll("wpt", files); }

  public final boolean putCrashReport(File file) { return putAll("crash", new File[] { file }); }

  /**
   * Uploads log files as one log
   * @param files joined in this order
   * @param name of the log on the server
   * @return true when stored
   */
  public final boolean putLog(File[] files, String name)
  {
    long size = 0;
    for (int i = 0; i < files.length; i++)
      size += files[i].length();
    boolean ok = put("log", files, entry(size, name));
    close();
    return ok;
  }

  /**
   * Has the server mail a new password to the user
   * @return true when sent
   */
  public final boolean createPassword()
  {
    boolean ok = command("password");
    close();
    return ok;
  }

  /**
   * @return the user's e-mail address, or "" when unknown
   */
  public final String getEmail()
  {
    String email = command("email") ? socket.receiveString() : "";
    close();
    return email;
  }

  private void fail(int code, String message)
  {
    status = code;
    errorMessage = message;
    log(message);
  }

  private boolean answer()
  {
    String reply = socket.receiveString();
    if (reply.equals("ok"))
    {
      status = 0;
      return true;
    }
    if (reply.equals(""))
      fail(1, "no answer from " + host + (socket.getError() != null ? ": " + socket.getError() : ""));
    else
      fail(2, reply);
    close();
    return false;
  }

  private boolean command(String command)
  {
    if (connect() != 0)
      return false;
    log(command);
    socket.sendString(command);
    return answer();
  }

  private boolean receive(String command, File file)
  {
    boolean ok = command(command);
    if (ok)
    {
      socket.receiveFile(file);
      if (socket.getError() != null)
      {
        fail(1, socket.getError());
        ok = false;
      }
    }
    close();
    return ok;
  }

  private boolean delete(String what)
  {
    boolean ok = command("delete " + what);
    close();
    return ok;
  }

  private boolean put(String kind, File[] files, String list)
  {
    if (connect() != 0)
      return false;
    log("put " + kind + list.replace('\n', ' '));
    socket.sendString("put " + kind + list);
    socket.sendFiles(files, files.length);
    return answer();
  }

  private boolean putAll(String kind, File[] files)
  {
    String list = "";
    for (int i = 0; i < files.length; i++)
      list += entry(files[i].length(), files[i].getName());
    boolean ok = put(kind, files, list);
    close();
    return ok;
  }

  private static String entry(long size, String name)
  {
    return "\n" + size + " " + name;
  }

  private void close()
  {
    if (socket != null)
      socket.disconnect();
    loggedIn = false;
  }
}
