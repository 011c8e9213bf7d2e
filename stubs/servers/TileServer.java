package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the map tile servers (OpenStreetMap and the others of app.radar.MapView's
 * TILE_URL_FORMATS) and the RainViewer radar tiles, which can't be had here. It serves the
 * PNG files of its folder over HTTP by the URL's path (and query, if any), e.g.
 * {@code /16/34567/22345.png} or {@code /v2/radar/<time>/256/<z>/<x>/<y>/2/1_0.png}; a missing
 * file is a 404.
 * Start: {@code java servers.TileServer <port> <folder>}.
 */
public final class TileServer
{
  /**
   * @param port 0 for a free one
   * @param folder of the tiles
   * @return the server; stop(0) stops it
   */
  public static HttpServer start(int port, File folder) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      String query = exchange.getRequestURI().getRawQuery();
      File tile = new File(folder, exchange.getRequestURI().getPath() + (query != null ? "?" + query : ""));
      if (!tile.isFile())
        exchange.sendResponseHeaders(404, -1);
      else
      {
        byte[] png = Files.readAllBytes(tile.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody())
        {
          out.write(png);
        }
      }
      exchange.close();
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException
  {
    System.out.println("tile server on port " + start(Integer.parseInt(args[0]), new File(args[1])).getAddress().getPort());
  }
}
