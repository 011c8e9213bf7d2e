package servers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the sTracks track server (the server hosts' port 9667, live tracking on 8888),
 * which can't be had here. It speaks the protocol of app.net.TracksClient and of the live
 * tracking senders (com.cyratia.service.TrackingSendTask, the photo upload of
 * com.cyratia.stracks.BackgroundTask2) and keeps everything in files under its folder:
 * <pre>
 * &lt;user&gt;/account.txt    line 1 the password, line 2 the e-mail address (made by hand)
 * &lt;user&gt;/track/, course/, wpt/, crash/, log/   the uploaded files
 * &lt;user&gt;/mail.txt       the mails with new passwords
 * &lt;user&gt;/live.txt       the live tracking commands and points, one a line
 * &lt;user&gt;/photo/        the live photos
 * </pre>
 * Start: {@code java servers.TrackServer <port> <live port> <folder>}.
 */
public final class TrackServer
{
  /** commands that the password "no_check" allows */
  static final String NO_CHECK = " email password put:crash put:log ";

  /**
   * Serves the commands of TracksClient on the port
   * @param port 0 for a free one
   * @param folder of the users
   * @return the listening socket; close it to stop
   */
  public static ServerSocket start(int port, File folder) throws IOException
  {
    return serve(port, folder, false);
  }

  /**
   * Serves the live tracking commands on the port
   * @param port 0 for a free one
   * @param folder of the users
   * @return the listening socket; close it to stop
   */
  public static ServerSocket startLive(int port, File folder) throws IOException
  {
    return serve(port, folder, true);
  }

  public static void main(String[] args) throws IOException, InterruptedException
  {
    File folder = new File(args[2]);
    System.out.println("track server on port " + start(Integer.parseInt(args[0]), folder).getLocalPort()
        + ", live tracking on port " + startLive(Integer.parseInt(args[1]), folder).getLocalPort());
    Thread.currentThread().join();   // the accept threads are daemons: serve until the process is stopped
  }

  static ServerSocket serve(int port, File folder, boolean live) throws IOException
  {
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(() -> {
      while (!server.isClosed())
      {
        try
        {
          Socket socket = server.accept();
          new Thread(() -> session(socket, folder, live)).start();
        }
        catch (IOException e) { }
      }
    });
    thread.setDaemon(true);
    thread.start();
    return server;
  }

  static void session(Socket socket, File folder, boolean live)
  {
    try (Socket s = socket)
    {
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      if (live)
        liveCommand(Frames.readString(in), in, out, folder);
      else
        commands(in, out, folder);
    }
    catch (IOException e) { } // the client closed the connection
  }

  /**
   * The login, then commands until the client closes the connection
   */
  static void commands(InputStream in, OutputStream out, File folder) throws IOException
  {
    String[] login = Frames.readString(in).split(" ", 3);
    File home = new File(folder, new File(login[0]).getName());
    String[] account = account(home);
    boolean checked = account != null && login.length == 3 && login[2].equals(account[0]);
    String refusal = account == null ? "unknown user " + login[0]
        : checked || login.length == 3 && login[2].equals("no_check") ? null : "wrong password";
    Frames.write(out, refusal == null ? "ok" : refusal);
    if (refusal != null)
      return;
    while (true)
    {
      String command = Frames.readString(in);
      String[] lines = command.split("\n");
      String[] words = lines[0].split(" ", 3);
      byte[] data = words[0].equals("put") ? Frames.read(in) : null;
      String kind = words.length > 1 ? words[1] : "";
      String name = words.length > 2 ? words[2] : "";
      File dir = new File(home, new File(kind).getName());
      if (!checked && !NO_CHECK.contains(" " + words[0] + (data != null ? ":" + kind : "") + " "))
        Frames.write(out, "password required");
      else if (words[0].equals("list"))
      {
        Frames.write(out, "ok");
        Frames.write(out, list(dir, kind.equals("course")));
      }
      else if (words[0].equals("get") && kind.equals("wpt"))
      {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (File f : files(dir))
        {
          byte[] bytes = Files.readAllBytes(f.toPath());
          all.write(bytes);
          if (bytes.length > 0 && bytes[bytes.length - 1] != '\n')
            all.write('\n');
        }
        Frames.write(out, "ok");
        Frames.write(out, all.toByteArray());
      }
      else if (words[0].equals("get") || words[0].equals("delete"))
      {
        File file = find(dir, kind, name);
        if (file == null)
          Frames.write(out, "not found: " + name);
        else if (words[0].equals("delete"))
          Frames.write(out, file.delete() ? "ok" : "can't delete " + name);
        else
        {
          Frames.write(out, "ok");
          Frames.write(out, Files.readAllBytes(file.toPath()));
        }
      }
      else if (data != null)
      {
        dir.mkdirs();
        int offset = 0;
        for (int i = 1; i < lines.length; i++)
        {
          int space = lines[i].indexOf(' ');
          int size = Integer.parseInt(lines[i].substring(0, space));
          Files.write(new File(dir, new File(lines[i].substring(space + 1)).getName()).toPath(), Arrays.copyOfRange(data, offset, offset + size));
          offset += size;
        }
        Frames.write(out, "ok");
      }
      else if (words[0].equals("password"))
      {
        String password = newPassword();
        Files.write(new File(home, "account.txt").toPath(), (password + "\n" + account[1] + "\n").getBytes());
        account[0] = password;
        append(new File(home, "mail.txt"), "To: " + account[1] + "\nSubject: sTracks\n\nYour new password: " + password + "\n\n");
        Frames.write(out, "ok");
      }
      else if (words[0].equals("email"))
      {
        Frames.write(out, "ok");
        Frames.write(out, account[1]);
      }
      else
        Frames.write(out, "unknown command: " + lines[0]);
    }
  }

  /**
   * One live tracking command: {@code <user> <version> <command> ...}; "bmp" is followed by a photo
   */
  static void liveCommand(String line, InputStream in, OutputStream out, File folder) throws IOException
  {
    String[] words = line.split(" ");
    File home = new File(folder, new File(words[0]).getName());
    String command = words.length > 2 ? words[2] : "";
    if (account(home) == null)
      Frames.write(out, "unknown user " + words[0]);
    else if (command.equals("bmp") && words.length > 3)
    {
      Frames.write(out, "ok");
      File photos = new File(home, "photo");
      photos.mkdirs();
      Files.write(new File(photos, new File(words[3]).getName() + ".jpg").toPath(), Frames.read(in));
      Frames.write(out, "ok");
    }
    else if (" trk_begin trk_finish service_stop service_restart point trkpoint ".contains(" " + command + " "))
    {
      append(new File(home, "live.txt"), line + "\n");
      Frames.write(out, "ok");
    }
    else
      Frames.write(out, "unknown command: " + command);
  }

  /**
   * @return password and e-mail address, or null for an unknown user
   */
  static String[] account(File home)
  {
    try
    {
      String[] account = new String(Files.readAllBytes(new File(home, "account.txt").toPath())).split("\n");
      return new String[] { account[0].trim(), account.length > 1 ? account[1].trim() : "" };
    }
    catch (IOException e) { return null; }
  }

  static File[] files(File dir)
  {
    File[] files = dir.listFiles(File::isFile);
    if (files == null)
      return new File[0];
    Arrays.sort(files);
    return files;
  }

  /**
   * A track is named by its start "yyyy-mm-dd hh:mm" (the first 16 characters of its file name),
   * a course by the first word, a waypoint by its name
   */
  static File find(File dir, String kind, String name)
  {
    String key = kind.equals("course") ? name.split(" ")[0] + ".trk" : kind.equals("wpt") ? name + ".wpt" : name.replace(' ', '-').replace(':', '-');
    for (File f : files(dir))
      if (kind.equals("track") ? f.getName().startsWith(key) : f.getName().equals(key))
        return f;
    return null;
  }

  /**
   * The lines of the track list, as the app's own list shows a track:
   * {@code yyyy-mm-dd hh:mm  dist km  h:mm h  ascent m  speed km/h}, newest first, as the app's list of
   * the server's tracks is sorted; a course line starts with its name
   */
  static String list(File dir, boolean courses)
  {
    StringBuilder list = new StringBuilder();
    List<File> files = Arrays.asList(files(dir));
    if (!courses)
      Collections.reverse(files);
    for (File f : files)
    {
      String name = f.getName().replace(".trk", "");
      if (!courses && name.length() >= 16)
        name = name.substring(0, 10) + " " + name.substring(11, 13) + ":" + name.substring(14, 16);
      double dist = 0, ascent = 0;
      int time = 0;
      for (String item : info(f).split(";"))
      {
        String[] pair = item.trim().split("=", 2);
        try
        {
          if (pair[0].equals("dist")) dist = Double.parseDouble(pair[1].replace(',', '.'));
          if (pair[0].equals("ascent")) ascent = Double.parseDouble(pair[1].replace(',', '.'));
          if (pair[0].equals("time")) time = Integer.parseInt(pair[1]);
        }
        catch (RuntimeException e) { }
      }
      int minutes = (time + 30) / 60;
      list.append(name).append(String.format(Locale.US, " %5.1f km %2d:%02d h  %4.0f m  %4.1f km/h\n",
          dist / 1000, minutes / 60, minutes % 60, ascent, time > 0 ? dist / time * 3.6 : 0.0));
    }
    return list.toString();
  }

  /**
   * @return the statistics of the "I" line of a .trk file, or ""
   */
  static String info(File trk)
  {
    try (BufferedReader reader = new BufferedReader(new FileReader(trk)))
    {
      for (String line = reader.readLine(); line != null && !line.startsWith("P"); line = reader.readLine())
        if (line.startsWith("I"))
          return line.substring(1);
    }
    catch (IOException e) { }
    return "";
  }

  static String newPassword()
  {
    String letters = "abcdefghijkmnpqrstuvwxyz23456789";
    SecureRandom random = new SecureRandom();
    StringBuilder password = new StringBuilder();
    for (int i = 0; i < 8; i++)
      password.append(letters.charAt(random.nextInt(letters.length())));
    return password.toString();
  }

  static synchronized void append(File file, String text) throws IOException
  {
    try (FileWriter writer = new FileWriter(file, true))
    {
      writer.write(text);
    }
  }
}
