/*
 * Serves a local copy of the Strava endpoints the app uses and keeps codes, tokens, activities and
 * uploads in files under its folder; each request reloads tokens.properties. Unlike Strava, each
 * upload is processed during the POST itself.
 */
package servers;

import com.garmin.fit.Decode;
import com.garmin.fit.LapMesg;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Strava API (https://www.strava.com) that strava.StravaApi,
 * app.net2.HttpsRequester and app.net2.MultipartUploader call, which can't be had here: the
 * token exchange, the athlete and its stats, the activities list, an activity with its laps
 * and streams, the upload of a FIT or GPX file and its status, and delete. It writes its JSON
 * the way StravaApi's text scanning reads it: no spaces, "name" first in an activity, and no
 * value the app reads as the last of its object.
 * Strava's sign-in page is not rebuilt: {@code /oauth/authorize} hands back a new code at once,
 * by a redirect to {@code oauth://stracks/strava?state=..&code=..}, and the token call exchanges it.
 * Its folder holds:
 * <pre>
 * athlete.properties            id, firstname, lastname, email (made by hand)
 * tokens.properties             the codes and tokens handed out
 * activities/&lt;id&gt;.fit|gpx       an activity, as uploaded, and &lt;id&gt;.properties (name, description)
 * uploads/&lt;id&gt;.properties       the status of an upload
 * </pre>
 * Start: {@code java servers.StravaServer <port> <folder>}.
 */
public final class StravaServer
{
  // the columns of a point
  static final int T = 0, LAT = 1, LON = 2, ALT = 3, DIST = 4, SPEED = 5, HR = 6, CAD = 7, WATTS = 8, TEMP = 9;
  static final String READY = "Your activity is ready.";

  final File folder;
  final File activities;
  final File uploads;
  final File tokenFile;
  long lastId = 0;

  StravaServer(File folder)
  {
    this.folder = folder;
    activities = new File(folder, "activities");
    uploads = new File(folder, "uploads");
    tokenFile = new File(folder, "tokens.properties");
    activities.mkdirs();
    uploads.mkdirs();
  }

  /**
   * @param port 0 for a free one
   * @param folder of the athlete, tokens and activities
   * @return the server; stop(0) stops it
   */
  public static HttpServer start(int port, File folder) throws IOException
  {
    StravaServer strava = new StravaServer(folder);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", strava::handle);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException
  {
    System.out.println("Strava on port " + start(Integer.parseInt(args[0]), new File(args[1])).getAddress().getPort());
  }

  void handle(HttpExchange exchange) throws IOException
  {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    String[] parts = path.split("/");
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    Properties tokens = load(tokenFile);
    if (path.equals("/oauth/authorize"))
    {
      String code = random();
      tokens.setProperty("code." + code, "");
      store(tokens, tokenFile);
      exchange.getResponseHeaders().set("Location", "oauth://stracks/strava?state=" + query.get("state") + "&code=" + code);
      reply(exchange, 302, "");
    }
    else if (path.equals("/api/v3/oauth/token"))
    {
      // The grant is read only from the URL query, and neither client_id nor client_secret is
      // checked, although Strava requires both for either grant.
      String grant = query.get("grant_type");
      if ("authorization_code".equals(grant) && tokens.remove("code." + query.get("code")) != null
          || "refresh_token".equals(grant) && tokens.containsKey("refresh." + query.get("refresh_token")))
      {
        String access = random();
        String refresh = grant.equals("refresh_token") ? query.get("refresh_token") : random();
        long expires = System.currentTimeMillis() / 1000 + 21600;
        tokens.setProperty("access." + access, String.valueOf(expires));
        tokens.setProperty("refresh." + refresh, "");
        store(tokens, tokenFile);
        reply(exchange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + access + "\",\"expires_at\":" + expires
            + ",\"expires_in\":21600,\"refresh_token\":\"" + refresh + "\"}");
      }
      else
        reply(exchange, 400, "{\"message\":\"Bad Request\",\"errors\":[{\"field\":\"" + grant + "\",\"code\":\"invalid\"}]}");
    }
    else if (!authorized(exchange, tokens))
      reply(exchange, 401, "{\"message\":\"Authorization Error\",\"errors\":[]}");
    else if (method.equals("GET") && path.equals("/api/v3/athlete"))
    {
      Properties athlete = load(new File(folder, "athlete.properties"));
      // Only the id, the names and the email are sent, far fewer athlete fields than Strava
      // returns.
      reply(exchange, 200, "{\"id\":" + athlete.getProperty("id") + ",\"firstname\":" + json(athlete.getProperty("firstname"))
          + ",\"lastname\":" + json(athlete.getProperty("lastname")) + ",\"email\":" + json(athlete.getProperty("email")) + ",\"resource_state\":3}");
    }
    else if (method.equals("GET") && parts.length == 6 && path.startsWith("/api/v3/athletes/") && parts[5].equals("stats"))
      reply(exchange, 200, stats());
    else if (method.equals("GET") && path.equals("/api/v3/athlete/activities"))
      reply(exchange, 200, list(number(query.get("page"), 1), number(query.get("per_page"), 30)));
    else if (method.equals("POST") && path.equals("/api/v3/uploads"))
      reply(exchange, 201, upload(exchange));
    else if (method.equals("GET") && parts.length == 5 && path.startsWith("/api/v3/uploads/") && new File(uploads, parts[4] + ".properties").isFile())
      reply(exchange, 200, uploadStatus(parts[4]));
    else if (parts.length >= 5 && path.startsWith("/api/v3/activities/") && activity(parts[4]) != null)
    {
      File file = activity(parts[4]);
      if (method.equals("DELETE"))
      {
        file.delete();
        new File(activities, parts[4] + ".properties").delete();
        reply(exchange, 204, "");
      }
      else if (parts.length == 5)
        reply(exchange, 200, summary(parts[4], read(file), true));
      else if (parts[5].equals("laps"))
        reply(exchange, 200, laps(parts[4], read(file)));
      else if (parts[5].equals("streams") && parts.length == 7)
        reply(exchange, 200, streams(read(file), parts[6].split(",")));
      else
        reply(exchange, 404, "{\"message\":\"Record Not Found\",\"errors\":[]}");
    }
    else
      reply(exchange, 404, "{\"message\":\"Record Not Found\",\"errors\":[]}");
  }

  /**
   * No scope is kept with a token, so every unexpired token may read, upload and delete, while
   * Strava checks the granted scopes.
   */
  static boolean authorized(HttpExchange exchange, Properties tokens)
  {
    String header = exchange.getRequestHeaders().getFirst("Authorization");
    String expires = header != null && header.startsWith("Bearer ") ? tokens.getProperty("access." + header.substring(7)) : null;
    return expires != null && Long.parseLong(expires) > System.currentTimeMillis() / 1000;
  }

  // the JSON

  String stats() throws IOException
  {
    int count = 0;
    double distance = 0, ascent = 0, moving = 0, elapsed = 0;
    for (File file : activityFiles())
    {
      Ride ride = read(file);
      count++;
      distance += ride.distance();
      ascent += ride.ascent();
      moving += ride.movingTime();
      elapsed += ride.elapsedTime();
    }
    return String.format(Locale.US, "{\"all_ride_totals\":{\"count\":%d,\"distance\":%d,\"moving_time\":%d,\"elapsed_time\":%d,\"elevation_gain\":%d,\"achievement_count\":0}}",
        count, Math.round(distance), Math.round(moving), Math.round(elapsed), Math.round(ascent));
  }

  /**
   * The activities, the newest first
   */
  String list(int page, int perPage) throws IOException
  {
    List<Ride> rides = new ArrayList<>();
    List<String> ids = new ArrayList<>();
    for (File file : activityFiles())
    {
      Ride ride = read(file);
      int i = 0;
      while (i < rides.size() && rides.get(i).start > ride.start)
        i++;
      rides.add(i, ride);
      ids.add(i, id(file));
    }
    StringBuilder json = new StringBuilder("[");
    for (int i = (page - 1) * perPage; i >= 0 && i < rides.size() && i < page * perPage; i++)
      json.append(json.length() > 1 ? "," : "").append(summary(ids.get(i), rides.get(i), false));
    return json.append("]").toString();
  }

  String summary(String id, Ride ride, boolean detailed)
  {
    Properties about = load(new File(activities, id + ".properties"));
    String json = String.format(Locale.US, "{\"name\":%s,\"id\":%s,\"manual\":false,\"start_date_local\":\"%s\",\"distance\":%.1f,"
        + "\"moving_time\":%d,\"elapsed_time\":%d,\"total_elevation_gain\":%.1f,\"average_speed\":%.3f,\"max_speed\":%.3f,",
        json(about.getProperty("name")), id, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(ride.start)), ride.distance(),
        Math.round(ride.movingTime()), Math.round(ride.elapsedTime()), ride.ascent(),
        ride.movingTime() > 0 ? ride.distance() / ride.movingTime() : 0.0, ride.max(SPEED));
    if (detailed)
      json += "\"description\":" + json(about.getProperty("description")) + ","
          + (ride.max(HR) > 0 ? String.format(Locale.US, "\"average_heartrate\":%.1f,\"max_heartrate\":%.1f,", ride.average(HR), ride.max(HR)) : "")
          + (ride.max(WATTS) > 0 ? String.format(Locale.US, "\"average_watts\":%.1f,\"max_watts\":%.1f,", ride.average(WATTS), ride.max(WATTS)) : "");
    return json + "\"type\":" + json(about.getProperty("type", "Ride")) + "}";
  }

  static String laps(String id, Ride ride)
  {
    StringBuilder json = new StringBuilder("[");
    for (int i = 0; i < ride.laps.size(); i++)
      json.append(String.format(Locale.US, "%s{\"id\":%s%03d,\"name\":\"Lap %d\",\"elapsed_time\":%d,\"distance\":%.1f,\"lap_index\":%d,\"split\":%d}",
          i > 0 ? "," : "", id, i + 1, i + 1, Math.round(ride.laps.get(i)[0]), ride.laps.get(i)[1], i + 1, i + 1));
    return json.append("]").toString();
  }

  /**
   * The requested streams the activity has, each a list of one value a point
   */
  static String streams(Ride ride, String[] keys)
  {
    String[] names = { "time", "latlng", "altitude", "distance", "velocity_smooth", "heartrate", "cadence", "watts", "temp" };
    int[] columns = { T, LAT, ALT, DIST, SPEED, HR, CAD, WATTS, TEMP };
    StringBuilder json = new StringBuilder("[");
    for (String key : keys)
    {
      int k = Arrays.asList(names).indexOf(key);
      if (k < 0 || k >= 5 && Double.isNaN(ride.max(columns[k])))
        continue;
      json.append(json.length() > 1 ? "," : "").append("{\"type\":\"").append(key).append("\",\"data\":[");
      for (int i = 0; i < ride.points.size(); i++)
      {
        double[] p = ride.points.get(i);
        double v = Double.isNaN(p[columns[k]]) ? 0 : p[columns[k]];
        json.append(i > 0 ? "," : "").append(k == 1 ? String.format(Locale.US, "[%.6f,%.6f]", p[LAT], p[LON])
            : k == 0 || k >= 5 ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.2f", v));
      }
      json.append("],\"series_type\":\"distance\",\"original_size\":").append(ride.points.size()).append(",\"resolution\":\"high\"}");
    }
    return json.append("]").toString();
  }

  // the uploads

  String upload(HttpExchange exchange) throws IOException
  {
    Matcher boundary = Pattern.compile("boundary=(.+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
    Map<String, byte[]> fields = boundary.find() ? multipart(exchange.getRequestBody().readAllBytes(), boundary.group(1)) : new HashMap<>();
    String id = String.valueOf(nextId());
    String type = text(fields.get("data_type"));
    Properties upload = new Properties();
    upload.setProperty("external_id", text(fields.get("filename")));
    try
    {
      // Only fit and gpx are accepted here. Strava also takes tcx and the gzipped .gz forms of all
      // three.
      if (fields.get("file") == null || !type.equals("fit") && !type.equals("gpx"))
        throw new IOException("Unsupported data_type: " + type);
      File file = new File(activities, nextId() + "." + type);
      Files.write(file.toPath(), fields.get("file"));
      try
      {
        read(file);
      }
      catch (IOException e)
      {
        file.delete();
        throw e;
      }
      Properties about = new Properties();
      about.setProperty("name", text(fields.get("name")));
      about.setProperty("description", text(fields.get("description")));
      about.setProperty("type", text(fields.get("activity_type")).equals("ride") ? "Ride" : text(fields.get("activity_type")));
      store(about, new File(activities, id(file) + ".properties"));
      upload.setProperty("status", READY);
      upload.setProperty("activity_id", id(file));
    }
    catch (IOException e)
    {
      upload.setProperty("status", "There was an error processing your activity.");
      upload.setProperty("error", e.getMessage().replace(",", ";"));
    }
    store(upload, new File(uploads, id + ".properties"));
    // The reply still says the upload is being processed and gives a null activity_id, as Strava's
    // first reply does. Here, though, the first status query already returns the result.
    return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"external_id\":" + json(upload.getProperty("external_id"))
        + ",\"error\":null,\"status\":\"Your activity is still being processed.\",\"activity_id\":null}";
  }

  String uploadStatus(String id)
  {
    Properties upload = load(new File(uploads, id + ".properties"));
    return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"external_id\":" + json(upload.getProperty("external_id"))
        + ",\"error\":" + json(upload.getProperty("error")) + ",\"status\":" + json(upload.getProperty("status"))
        + ",\"activity_id\":" + upload.getProperty("activity_id", "null") + "}";
  }

  /**
   * The fields of a multipart/form-data body; a file's name is the field "filename"
   */
  static Map<String, byte[]> multipart(byte[] body, String boundary)
  {
    Map<String, byte[]> fields = new HashMap<>();
    byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    for (int at = indexOf(body, delimiter, 0), next; at >= 0; at = next)
    {
      int start = at + delimiter.length + 2;
      next = indexOf(body, delimiter, start);
      int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (next < 0 || content < 0 || content > next)
        break;
      String headers = new String(body, start, content - start, StandardCharsets.UTF_8);
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
      Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
      if (name.find())
        fields.put(name.group(1), Arrays.copyOfRange(body, content + 4, next - 2));
      if (fileName.find())
        fields.put("filename", fileName.group(1).getBytes(StandardCharsets.UTF_8));
    }
    return fields;
  }

  static int indexOf(byte[] bytes, byte[] part, int from)
  {
    for (int i = Math.max(from, 0); i <= bytes.length - part.length; i++)
    {
      int k = 0;
      while (k < part.length && bytes[i + k] == part[k])
        k++;
      if (k == part.length)
        return i;
    }
    return -1;
  }

  // the activities

  /**
   * The points of an activity: time in seconds from its start, and the columns T..TEMP
   * (NaN where the file has no value); its start and laps ({elapsed time, distance})
   */
  static final class Ride
  {
    long start;
    final List<double[]> points = new ArrayList<>();
    final List<double[]> laps = new ArrayList<>();

    double elapsedTime() { return points.get(points.size() - 1)[T]; }

    double distance() { return points.get(points.size() - 1)[DIST]; }

    double movingTime()
    {
      double time = 0;
      for (int i = 1; i < points.size(); i++)
      {
        double dt = points.get(i)[T] - points.get(i - 1)[T];
        if (dt > 0 && (points.get(i)[DIST] - points.get(i - 1)[DIST]) / dt >= 0.5)
          time += dt;
      }
      return time;
    }

    double ascent()
    {
      double ascent = 0;
      for (int i = 1; i < points.size(); i++)
        ascent += Math.max(0, points.get(i)[ALT] - points.get(i - 1)[ALT]);
      return ascent;
    }

    /** @return the largest value, NaN when there is none */
    double max(int column)
    {
      double max = Double.NaN;
      for (double[] p : points)
        if (!Double.isNaN(p[column]) && !(p[column] <= max))
          max = p[column];
      return max;
    }

    /** @return the average of the values above 0, or 0 */
    double average(int column)
    {
      double sum = 0;
      int n = 0;
      for (double[] p : points)
        if (p[column] > 0)
        {
          sum += p[column];
          n++;
        }
      return n > 0 ? sum / n : 0;
    }
  }

  static Ride read(File file) throws IOException
  {
    Ride ride = new Ride();
    if (file.getName().endsWith(".fit"))
      readFit(file, ride);
    else
      readGpx(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), ride);
    ride.points.removeIf(p -> Double.isNaN(p[T]) || Double.isNaN(p[LAT]) || Double.isNaN(p[LON]));
    if (ride.points.isEmpty())
      throw new IOException("The file has no track points with time and position.");
    ride.start = (long) ride.points.get(0)[T];
    double[] last = null;
    for (double[] p : ride.points)
    {
      p[T] = (p[T] - ride.start) / 1000;
      if (Double.isNaN(p[ALT]))
        p[ALT] = last != null ? last[ALT] : 0;
      if (Double.isNaN(p[DIST]))
        p[DIST] = last != null ? last[DIST] + meters(last, p) : 0;
      if (Double.isNaN(p[SPEED]))
        p[SPEED] = last != null && p[T] > last[T] ? (p[DIST] - last[DIST]) / (p[T] - last[T]) : 0;
      last = p;
    }
    if (ride.laps.isEmpty())
      ride.laps.add(new double[] { ride.elapsedTime(), ride.distance() });
    return ride;
  }

  static void readFit(File file, Ride ride) throws IOException
  {
    try (InputStream in = new FileInputStream(file))
    {
      new Decode().read(in, mesg -> {
        if (mesg.getNum() == MesgNum.LAP)
        {
          LapMesg lap = new LapMesg(mesg);
          ride.laps.add(new double[] { value(lap.getTotalElapsedTime()), value(lap.getTotalDistance()) });
        }
        if (mesg.getNum() != MesgNum.RECORD)
          return;
        RecordMesg record = new RecordMesg(mesg);
        double[] p = new double[10];
        p[T] = record.getTimestamp() != null ? record.getTimestamp().getDate().getTime() : Double.NaN;
        p[LAT] = value(record.getPositionLat()) * 180 / 2147483648.0;
        p[LON] = value(record.getPositionLong()) * 180 / 2147483648.0;
        p[ALT] = value(record.getEnhancedAltitude() != null ? record.getEnhancedAltitude() : record.getAltitude());
        p[DIST] = value(record.getDistance());
        p[SPEED] = value(record.getEnhancedSpeed() != null ? record.getEnhancedSpeed() : record.getSpeed());
        p[HR] = value(record.getHeartRate());
        p[CAD] = value(record.getCadence());
        p[WATTS] = value(record.getPower());
        p[TEMP] = value(record.getTemperature());
        ride.points.add(p);
      });
    }
    catch (RuntimeException e)
    {
      throw new IOException("The FIT file can't be read: " + e.getMessage());
    }
  }

  static void readGpx(String gpx, Ride ride)
  {
    Matcher point = Pattern.compile("<trkpt([^>]*)>(.*?)</trkpt>", Pattern.DOTALL).matcher(gpx);
    while (point.find())
    {
      String body = point.group(2);
      String time = tag(body, "time");
      double[] p = new double[10];
      try
      {
        p[T] = Instant.parse(time).toEpochMilli();
      }
      catch (RuntimeException e) { p[T] = Double.NaN; }
      p[LAT] = value(tag(point.group(1), "lat=\"", "\""));
      p[LON] = value(tag(point.group(1), "lon=\"", "\""));
      p[ALT] = value(tag(body, "ele"));
      p[DIST] = Double.NaN;
      p[SPEED] = value(tag(body, "speed"));
      p[HR] = value(tag(body, "hr|hrate|heartrate"));
      p[CAD] = value(tag(body, "cad|cadence"));
      p[WATTS] = value(tag(body, "power|watts"));
      p[TEMP] = value(tag(body, "atemp|temp"));
      ride.points.add(p);
    }
  }

  static String tag(String xml, String names)
  {
    return tag(xml, "<(?:\\w+:)?(?:" + names + ")>", "<");
  }

  static String tag(String xml, String before, String after)
  {
    Matcher m = Pattern.compile(before + "\\s*([^<\"]*?)\\s*" + after).matcher(xml);
    return m.find() ? m.group(1) : null;
  }

  static double value(Object value)
  {
    try
    {
      return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble((String) value);
    }
    catch (RuntimeException e) { return Double.NaN; }
  }

  static double meters(double[] a, double[] b)
  {
    double dLat = Math.toRadians(b[LAT] - a[LAT]), dLon = Math.toRadians(b[LON] - a[LON]);
    double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(a[LAT])) * Math.cos(Math.toRadians(b[LAT])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
  }

  // files and helpers

  File[] activityFiles()
  {
    File[] files = activities.listFiles((dir, name) -> name.endsWith(".fit") || name.endsWith(".gpx"));
    return files != null ? files : new File[0];
  }

  File activity(String id)
  {
    for (File file : activityFiles())
      if (id(file).equals(id))
        return file;
    return null;
  }

  static String id(File file)
  {
    return file.getName().substring(0, file.getName().lastIndexOf('.'));
  }

  synchronized long nextId()
  {
    lastId = Math.max(lastId + 1, System.currentTimeMillis());
    return lastId;
  }

  static String random()
  {
    byte[] bytes = new byte[20];
    new SecureRandom().nextBytes(bytes);
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes)
      hex.append(String.format("%02x", b));
    return hex.toString();
  }

  static String json(String text)
  {
    return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  static String text(byte[] bytes)
  {
    return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : "";
  }

  static int number(String text, int otherwise)
  {
    try { return Integer.parseInt(text); } catch (RuntimeException e) { return otherwise; }
  }

  static Map<String, String> query(String query)
  {
    Map<String, String> map = new HashMap<>();
    if (query != null)
      for (String pair : query.split("&"))
      {
        int is = pair.indexOf('=');
        if (is > 0)
          map.put(pair.substring(0, is), URLDecoder.decode(pair.substring(is + 1), StandardCharsets.UTF_8));
      }
    return map;
  }

  static Properties load(File file)
  {
    Properties properties = new Properties();
    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
    {
      properties.load(reader);
    }
    catch (IOException e) { }
    return properties;
  }

  static void store(Properties properties, File file) throws IOException
  {
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
    {
      properties.store(writer, null);
    }
  }

  static void reply(HttpExchange exchange, int code, String json) throws IOException
  {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }
}
