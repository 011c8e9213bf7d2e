package app.net2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends data prefixed with the length. Use to implement socket transfer methods
 * and protocol.
 */
public class LengthPrefixedSocket extends Socket
{
  /**
   * Last error message or null
   */
  protected String error;

  private OutputStream output;
  private InputStream input;
  private int bufferSize = 4096;
  /**
   * The number of length bytes sent before each block, least significant byte first (see
   * writeLength).
   */
  private int lengthBytes = 4;
  private int timeout = 5000; // [ms]
  private boolean connected = false;

  /**
   * Override for a progress indicator
   * @param progress in [0..max]
   * @param max serialized length
   */
  public void onProgress(int progress, int max) { }

  /**
   * Override this method to start indicating progress
   * @param total serialized length
   */
  public void onStart(int total) { }

  private void writeFiles(File[] f, int len) throws IOException
  {
    byte[] buffer = new byte[bufferSize];
    int max = 0;
    for (int i = 0; i < len; i++)
      max += (int) f[i].length(); // file lengths <= 2GB
    // One header covers all files, so the receiver sees a single block without file boundaries.
    writeLength((long) max);
    onStart(max);
    int send = 0;
    for (int i = 0; i < len; i++)
    {
      int rd;
      FileInputStream fis = new FileInputStream(f[i]);
      while ((rd = fis.read(buffer)) > 0)
      {
        output.write(buffer, 0, rd);
        output.flush(); // to show progress on blocking network sockets
        send += rd;
        onProgress(send, max);
      }
      fis.close();
    }
  }

  private void writeLength(long length) throws IOException
  {
    // Little-endian. Example: 300 with 4 length bytes is sent as 44, 1, 0, 0.
    for (int i = 0; i < lengthBytes; i++)
    {
      output.write((int) (length % 256));
      length /= 256;
    }
    output.flush();
  }

  /**
   * Opens a socket connection
   * @param host name or IP
   * @param port number
   * @return true when the socket is ready to read and write data
   */
  public final boolean connectTo(String host, int port)
  {
    // Integer.getInteger reads the property as an int and keeps the given port when it is unset or
    // not a number. Example: stracks.port.9668=1234.
    port = Integer.getInteger("stracks.port." + port, port); // the system property stracks.port.<port> moves a port
    host = System.getProperty("stracks.host." + host, host); // and stracks.host.<name> a named host
    error = null;
    // When already connected, the new host and port are ignored.
    if (connected)
      return true;

    try
    {
      super.connect(new InetSocketAddress(host, port), timeout);
      input  = this.getInputStream();
      output = this.getOutputStream();
    } catch (Exception e) { error = "connect: " + e.toString(); }

    connected = (error == null);
    return connected;
  }

  /**
   * Disconnects a previous connected socket
   */
  public final void disconnect()
  {
    error = null;
    connected = false;
    // A closed Socket cannot connect again, so a later connectTo on this instance fails.
    try { this.close(); } catch (Exception e) { error = "disconnect: " + e.toString(); }
  }

  /**
   * Receives a file and saves it
   * @param outFile to write
   */
  public final void receiveFile(File outFile)
  {
    error = null;
    try
    {
      // The output file is created before the header is read, so it exists even if no body
      // follows.
      FileOutputStream fos = new FileOutputStream(outFile);
      byte[] buffer = new byte[bufferSize];
      int readBytes;
      long length = 0, multi = 1;
      try
      {
        for (int i = 0; i < lengthBytes; i++) // see writeLength
        {
          // read() returns -1 at end of stream. Any -1 makes the sum negative, because the bytes
          // before it add at most 256^i - 1. Example: 255 then -1 gives 255 - 256 = -1.
          length += multi * input.read();
          multi *= 256;
        }
      }
      catch (IOException e) { length = -1; }
      // Header values of 2^31 or more wrap negative on the cast and are treated like a missing
      // header.
      int allBytes = (int) length;
      if (allBytes >= 0)
      {
        int curr = 0;
        onStart(allBytes);
        while (curr < allBytes)
        {
          readBytes = input.read(buffer);
          // The remote side closed the socket before the announced length arrived.
          if (readBytes == -1) { error = "receiveFile: connection closed before end of file"; break; } // socket closed from remote side
          fos.write(buffer, 0, readBytes);
          curr += readBytes;
          onProgress(curr, allBytes);
        }
        fos.close();
      }
    }
    catch (IOException e) { error = "receiveFile: " + e.toString(); }
  }

  /**
   * Waits for and returns text from the socket
   * @return text or an empty string when nothing could be read
   */
  public final String receiveString()
  {
    byte[] rawBytes = null;
    if (isOpen()) // accept nothing if closed
    {
      int readBytes = 0;
      // get length
      long length = 0;
      long multi = 1;
      try
      {
        for (int i = 0; i < lengthBytes; i++) // see writeLength
        {
          length += multi * input.read();
          multi *= 256;
        }
      }
      catch (IOException e) { length = -1; }
      int intLength = (int) length;
      if (intLength >= 0)
      {
        // Lengths above 1 MiB (1048576 bytes) are refused.
        if (intLength > 1024*1024)
        {
          error = "socket: string too long";
        }
        else
        {
          rawBytes = new byte[intLength];
          try
          {
            int rd;
            // Loops because one read may return fewer bytes than asked. It stops early on end of
            // stream.
            while (readBytes < intLength && (rd = input.read(rawBytes, readBytes, intLength - readBytes)) > 0)
              readBytes += rd;
          } catch (IOException e) { error = "receiveBytes: " + e.toString(); }
          if (error != null || readBytes < intLength)
            rawBytes = null;
        }
      }
    }
    // An empty string stands for a closed socket, a bad or too long header, a short read and an
    // empty message alike. Check getError to tell them apart. Decodes with the platform default
    // charset, matching sendString.
    return rawBytes != null ? new String(rawBytes) : ""; // returning text doesn't indicate an error, yet
  }

  /**
   * Sends a file to the socket
   * @param file to send
   */
  public final void sendFile(File file)
  {
    if (!isOpen())
      return;
    error = null;

    try
    {
      // The file length is cast to int, so files must stay below 2 GB.
      int allBytes = (int) file.length();
      onStart(allBytes);
      byte[] buffer = new byte[bufferSize];
      int readBytes;
      FileInputStream fis = new FileInputStream(file);

      // write length + file
      writeLength(allBytes);
      int send = 0;
      while ((readBytes = fis.read(buffer)) > 0)
      {
        output.write(buffer, 0, readBytes);
        output.flush(); // no progress on blocking socket if missing
        send += readBytes;
        onProgress(send, allBytes);
      }
      fis.close();
    }
    catch (IOException e) { error = "sendFile: " + e.toString(); }
  }

  /**
   * Sends a list of files to the socket as a continuous data stream.
   * @param files array to send
   * @param len   number of files
   * @return true when files are sent
   */
  public final boolean sendFiles(File[] files, int len)
  {
    if (!isOpen())
      return false;
    error = null;

    try { writeFiles(files, len); } catch (IOException e) { error = "sendFiles: " + e.toString(); }

    return error == null;
  }

  /**
   * Sends a string to the socket
   * @param s text
   * @return true when string is sent
   */
  public final boolean sendString(String s)
  {
    // The header carries the byte count, not the character count, e.g. "ü" is 2 bytes in UTF-8.
    byte[] b = s.getBytes();
    boolean sent = false;
    if (isOpen())
    {
      error = null;
      try
      {
        writeLength(b.length);
        output.write(b);
        output.flush();
      }
      catch (IOException e) { error = "sendBytes: " + e.toString(); }
      sent = (error == null);
    }
    return sent;
  }

  /**
   * Checks whether the server returned "ok"
   * @return true if the next string is "ok"
   */
  public final boolean receiveOk()
  {
    // Exact and case-sensitive match. An empty result from a failed read counts as not ok.
    return receiveString().equals("ok");
  }

  /**
   * Checks whether the socket is open
   * @return true if ready
   */
  public final boolean isOpen()
  {
    return !isClosed() && isConnected();
  }

  /**
   * Check for errors after connectTo(), disconnect(), sendFile(), sendFiles(), sendString(), receiveFile(), receiveString()
   * @return error message or null
   */
  public final String getError()
  {
    return error;
  }

  /**
   * Sets the timeout for opening the connection
   *
   * @param timeout_ms timeout in milliseconds
   */
  public final void setTimeout(int timeout_ms)
  {
    timeout = timeout_ms;
  }

  /**
   * Reset the data length bytes to use the default (4 bytes)
   */
  public final void resetLengthBytes()
  {
    lengthBytes = 4;
  }
}
