package servers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the file service that app.net2.RemoteFileClient talks to (port 9668: the map
 * tiles of the storage host, the SRTM3 .hgt.zip files, the version files and apk of the update
 * host), which can't be had here. It serves the files of its folder, which stands for both "/"
 * and the home "~/": get, cat, and app (the request line is appended to app.log in the folder
 * of the path).
 * Start: {@code java servers.FileServer <port> <folder>}.
 */
public final class FileServer
{
  /**
   * @param port 0 for a free one
   * @param folder served
   * @return the listening socket; close it to stop
   */
  public static ServerSocket start(int port, File folder) throws IOException
  {
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(() -> {
      while (!server.isClosed())
      {
        try
        {
          Socket socket = server.accept();
          new Thread(() -> session(socket, folder)).start();
        }
        catch (IOException e) { }
      }
    });
    thread.setDaemon(true);
    thread.start();
    return server;
  }

  public static void main(String[] args) throws IOException, InterruptedException
  {
    System.out.println("file service on port " + start(Integer.parseInt(args[0]), new File(args[1])).getLocalPort());
    Thread.currentThread().join();   // the accept thread is a daemon: serve until the process is stopped
  }

  static void session(Socket socket, File folder)
  {
    try (Socket s = socket)
    {
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      Frames.write(out, String.valueOf(s.getLocalPort()));
      if (!Frames.readString(in).equals("9660"))
      {
        Frames.write(out, "unknown protocol");
        return;
      }
      Frames.write(out, "ok");
      String command = Frames.readString(in);
      if (command.equals("get"))
      {
        File file = file(folder, Frames.readString(in));
        if (!file.isFile())
        {
          Frames.write(out, "not found");
          return;
        }
        Frames.write(out, "ok");
        if (Frames.readString(in).equals("send"))
          Frames.write(out, Files.readAllBytes(file.toPath()));
      }
      else if (command.startsWith("cat "))
      {
        // cat ~/'path' '/path' ...: the files that exist, one after the other
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        Matcher path = Pattern.compile("(~/)?'([^']*)'").matcher(command);
        while (path.find())
        {
          File file = file(folder, path.group(2));
          if (file.isFile())
            text.write(Files.readAllBytes(file.toPath()));
        }
        Frames.write(out, text.toByteArray());
      }
      else if (command.equals("app"))
      {
        File dir = file(folder, Frames.readString(in));
        if (!dir.isDirectory())
        {
          Frames.write(out, "not found");
          return;
        }
        Frames.write(out, "ok");
        TrackServer.append(new File(dir, "app.log"), Frames.readString(in) + "\n");
      }
      else
        Frames.write(out, "unknown command: " + command);
    }
    catch (IOException e) { } // the client closed the connection
  }

  /**
   * @return the file of the folder for an absolute path, one in the home (~/) or one relative to it
   */
  static File file(File folder, String path)
  {
    if (path.startsWith("~/"))
      path = path.substring(2);
    return new File(folder, path.startsWith("/") ? path.substring(1) : path);
  }
}
