package servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The framing of app.net2.LengthPrefixedSocket, server side, for the stand-ins of the track
 * server and the file service: each frame is a 4-byte little-endian length and the bytes
 * (strings in the platform charset).
 */
final class Frames
{
  static byte[] read(InputStream in) throws IOException
  {
    DataInputStream data = new DataInputStream(in);
    int length = Integer.reverseBytes(data.readInt());
    byte[] bytes = new byte[length];
    data.readFully(bytes);
    return bytes;
  }

  static String readString(InputStream in) throws IOException
  {
    return new String(read(in));
  }

  static void write(OutputStream out, byte[] bytes) throws IOException
  {
    // in one write: the app's client reads a string with one read
    byte[] frame = new byte[4 + bytes.length];
    for (int i = 0; i < 4; i++)
      frame[i] = (byte) (bytes.length >> (8 * i));
    System.arraycopy(bytes, 0, frame, 4, bytes.length);
    out.write(frame);
    out.flush();
  }

  static void write(OutputStream out, String text) throws IOException
  {
    write(out, text.getBytes());
  }
}
