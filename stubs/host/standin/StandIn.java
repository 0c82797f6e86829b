// Stand-in for the dispatch company's hosts, which cannot be had here: the PDA HTTP server (procedures, Pda),
// the order and vacancy sockets, the map tile server, the notice page and the APK download host. JDK only; runs
// in-process under Robolectric or standalone, on 127.0.0.1, all requests under the lock of one State.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import standin.State.Driver;
import standin.State.Notice;
import standin.State.Order;
import standin.State.Place;

/**
 * Serves every HTTP path from one handler that branches on the path, and runs one accept thread
 * per socket port plus one daemon thread per connection; procedure calls, socket lines, the notice
 * page and the APK size lookup each run under the State lock.
 */
public final class StandIn {
   static final Charset EUC_KR = Charset.forName("EUC-KR");
   static final Pattern TILE = Pattern.compile("/mt\\d+/vt/(.*&)?x=\\d+&y=\\d+&z=\\d+(&.*)?");
   static final Map<String, String> APKS = Map.of("MainApp(SAMSUNG-GALUXYS).apk", "mainApkKb",
      "DriverApp(ANDROID).apk", "driverApkKb", "MapApp.apk", "mapApkKb");
   static final int MAX_REPLY = 51200;
   private static byte[] tile;

   private final State state;
   private HttpServer http;
   private final List<ServerSocket> servers = new ArrayList<>();
   private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
   private int orderPort, vacPort;

   private StandIn(State state) {
      this.state = state;
   }

   /** Null seed = resource standin/seed.txt; port 0 = a free port; everything on 127.0.0.1. */
   public static StandIn start(String seedPath, int httpPort, int orderPort, int vacPort) {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(seedPath == null
         ? StandIn.class.getClassLoader().getResourceAsStream("standin/seed.txt")
         : Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8))) {
         StandIn s = new StandIn(new State(in));
         s.http = HttpServer.create(new InetSocketAddress(loopback(), httpPort), 0);
         s.http.createContext("/", s::handle);
         s.http.start();
         s.orderPort = s.listen(orderPort, true);
         s.vacPort = s.listen(vacPort, false);
         return s;
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   private static InetAddress loopback() throws IOException {
      return InetAddress.getByName("127.0.0.1");
   }

   private String base() {
      return "http://127.0.0.1:" + http.getAddress().getPort();
   }

   public String pdaBaseUrl() {
      return base() + "/PDA/";
   }

   public String tileUrlFormat() {
      return base() + "/mt%d/vt/lyrs=m@129&hl=ko&%s&s=G";
   }

   public String noticeUrl() {
      return base() + "/noti/index.html";
   }

   public String downloadBaseUrl() {
      return base() + "/images/";
   }

   public int orderPort() {
      return orderPort;
   }

   public int vacPort() {
      return vacPort;
   }

   public State state() {
      return state;
   }

   public void stop() {
      http.stop(0);
      for (ServerSocket s : servers) close(s);
      for (Socket c : connections) close(c);
   }

   private static void close(java.io.Closeable c) {
      try {
         c.close();
      } catch (IOException e) {
         // already closed
      }
   }

   // ---- HTTP: procedures, tiles, notice page, APKs

   private void handle(HttpExchange ex) throws IOException {
      try {
         String path = ex.getRequestURI().getPath();
         if (path.startsWith("/PDA/")) {
            byte[] form = ex.getRequestBody().readAllBytes();
            send(ex, 200, "text/plain; charset=EUC-KR", procedure(path.substring(5), new String(form, StandardCharsets.ISO_8859_1)).getBytes(EUC_KR));
         } else if (TILE.matcher(path).matches()) {
            send(ex, 200, "image/png", tile());
         } else if (path.equals("/noti/index.html")) {
            send(ex, 200, "text/html; charset=UTF-8", noticePage().getBytes(StandardCharsets.UTF_8));
         } else if (path.startsWith("/images/") && APKS.containsKey(path.substring(8))) {
            int size;
            synchronized (state) {
               size = Integer.parseInt(state.app.get(APKS.get(path.substring(8)))) * 1000;
            }
            byte[] apk = new byte[size];
            byte[] pattern = "STAND-IN APK ".getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < size; i++) apk[i] = pattern[i % pattern.length];
            send(ex, 200, "application/vnd.android.package-archive", apk);
         } else {
            send(ex, 404, "text/html", ("<html><head><title>404 Not Found</title></head><body><h1>Not Found</h1>"
               + "<p>The requested URL was not found on this server.</p></body></html>").getBytes(StandardCharsets.US_ASCII));
         }
      } finally {
         ex.close();
      }
   }

   private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      ex.getResponseBody().write(body);
   }

   /** Body: procName, rows each followed by ";n", then ";e"; no data = procName;e; errors = ERR:reason. */
   String procedure(String page, String form) {
      synchronized (state) {
         try {
            Map<String, String> fields = new HashMap<>();
            for (String pair : form.split("&")) {
               int eq = pair.indexOf('=');
               if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), EUC_KR));
            }
            String proc = fields.getOrDefault("p", ""), v = fields.getOrDefault("v", "");
            state.log.add(proc + " " + v);
            if (!"ext".equals(fields.get("k"))) throw new IllegalArgumentException("k is not ext");
            StringBuilder b = new StringBuilder(proc);
            List<String[]> rows = Pda.call(state, page, proc, v);
            if (rows != null) for (String[] r : rows) b.append(String.join(";t", r)).append(";n");
            return b.append(";e").toString();
         } catch (RuntimeException e) {
            return "ERR:" + e.getMessage();
         }
      }
   }

   /**
    * Every URL matching TILE gets the same plain grey 256-pixel square with a darker border,
    * whatever x, y and z ask for. A real map tile server draws the map of the requested tile
    * instead. The image is drawn once and cached in the static field.
    */
   private static synchronized byte[] tile() throws IOException {
      if (tile == null) {
         System.setProperty("java.awt.headless", "true");
         BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
         Graphics2D g = img.createGraphics();
         g.setColor(new Color(0xE8E8E8));
         g.fillRect(0, 0, 256, 256);
         g.setColor(new Color(0xA0A0A0));
         g.drawRect(0, 0, 255, 255);
         g.dispose();
         ByteArrayOutputStream png = new ByteArrayOutputStream();
         ImageIO.write(img, "png", png);
         tile = png.toByteArray();
      }
      return tile;
   }

   private String noticePage() {
      synchronized (state) {
         String title = esc(state.companies.isEmpty() ? "" : state.companies.get(0).noticeTitle);
         StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
            .append(title).append("</title></head><body><h1>").append(title).append("</h1>\n");
         List<Notice> all = new ArrayList<>(state.notices);
         all.sort(Comparator.comparing((Notice n) -> n.time).reversed());
         for (Notice n : all) {
            b.append("<div><p>").append(Pda.DATE.format(n.date)).append(' ').append(Pda.time(n.time)).append("</p><h2>")
               .append(esc(n.title)).append("</h2><p>").append(esc(n.content)).append("</p></div>\n");
         }
         return b.append("</body></html>\n").toString();
      }
   }

   private static String esc(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   // ---- Sockets: a command line answered @Ok/@No, then data lines each answered with one line

   private int listen(int port, boolean order) throws IOException {
      ServerSocket server = new ServerSocket(port, 50, loopback());
      servers.add(server);
      daemon(() -> {
         try {
            while (true) {
               Socket c = server.accept();
               connections.add(c);
               daemon(() -> serve(c, order));
            }
         } catch (IOException e) {
            // closed by stop()
         }
      });
      return server.getLocalPort();
   }

   private static void daemon(Runnable r) {
      Thread t = new Thread(r, "standin");
      t.setDaemon(true);
      t.start();
   }

   /** Answers every line before anything else; closes only after the client did, after @No, or on stop(). */
   private void serve(Socket c, boolean order) {
      try (c) {
         InputStream in = new BufferedInputStream(c.getInputStream());
         OutputStream out = c.getOutputStream();
         Driver d = null;
         byte[] line;
         while ((line = readLine(in)) != null) {
            String text = decode(line), reply;
            synchronized (state) {
               try {
                  if (text.startsWith("@")) {
                     d = login(text.substring(1).split(";", -1), order);
                     reply = d == null ? "@No" : "@Ok";
                  } else {
                     reply = d == null || !text.startsWith("*") ? "" : order ? orders(d, text.substring(1).split(";")) : vacancies(d);
                  }
               } catch (RuntimeException e) {
                  reply = "";
               }
            }
            out.write((reply + "\r\n").getBytes(EUC_KR));
            out.flush();
            if (reply.equals("@No")) break;
         }
      } catch (IOException e) {
         // connection gone
      } finally {
         connections.remove(c);
      }
   }

   private static byte[] readLine(InputStream in) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      int ch;
      while ((ch = in.read()) >= 0 && ch != '\n') if (ch != '\r') b.write(ch);
      return ch < 0 && b.size() == 0 ? null : b.toByteArray();
   }

   /** Strict UTF-8, else EUC-KR. */
   private static String decode(byte[] line) {
      try {
         return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(line)).toString();
      } catch (CharacterCodingException e) {
         return new String(line, EUC_KR);
      }
   }

   /** Order: id;name;authCode;… ; vacancy: id;vacancyKey;company;branch; */
   private Driver login(String[] f, boolean order) {
      Driver d = state.driver(f[0]);
      String key = order ? (f.length > 2 ? f[2] : null) : (f.length > 1 ? f[1] : null);
      return d != null && (order ? d.authCode : d.vacancyKey).equals(key) ? d : null;
   }

   /** Data *lat;lon;0;0;tranCode; → the company's waiting orders, nearest first, within MAX_REPLY bytes. */
   private String orders(Driver d, String[] f) {
      double lat = Double.parseDouble(f[0]), lon = Double.parseDouble(f[1]);
      d.lat = lat;
      d.lon = lon;
      if (!d.onWork || state.blocked(d)) return "";
      List<Order> waiting = new ArrayList<>();
      Map<Order, Long> metres = new HashMap<>();
      for (Order o : state.orders) {
         if (!o.state.equals("00") || !o.company.equals(d.company)) continue;
         Place p = state.place(o.seq, 1);
         waiting.add(o);
         metres.put(o, p == null ? 0 : metres(lat, lon, p.lat, p.lon));
      }
      waiting.sort(Comparator.comparing((Order o) -> metres.get(o)).thenComparing(o -> o.seq));
      StringBuilder b = new StringBuilder();
      int size = 2;
      for (Order o : waiting) {
         String rec = String.join(";t", Pda.row(o.seq, o.startText, o.destText, o.gubun, o.fare / 1000,
            o.memo.isEmpty() ? "-" : o.memo, o.fee, metres.get(o), o.carView, o.startZone, o.destZone));
         int bytes = rec.getBytes(EUC_KR).length + (b.length() == 0 ? 0 : 2);
         if (size + bytes > MAX_REPLY) break;
         size += bytes;
         b.append(b.length() == 0 ? "" : ";n").append(rec);
      }
      return b.toString();
   }

   private static long metres(double lat1, double lon1, double lat2, double lon2) {
      if (lat1 == 0 && lon1 == 0 || lat2 == 0 && lon2 == 0) return 0;
      double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
      double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
         + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
      return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
   }

   /** The company's notices not yet announced to this driver: code;ttitle, then marked announced. */
   private String vacancies(Driver d) {
      StringBuilder b = new StringBuilder();
      for (Notice n : state.notices(d.company, d.branch)) {
         if (!d.announced.add(n.code)) continue;
         b.append(b.length() == 0 ? "" : ";n").append(String.join(";t", Pda.row(n.code, n.title)));
      }
      return b.toString();
   }

   /** java -cp <test classes> standin.StandIn [seedFile] [httpPort] */
   public static void main(String[] args) throws Exception {
      StandIn s = start(args.length > 0 ? args[0] : null, args.length > 1 ? Integer.parseInt(args[1]) : 8089, 2550, 2566);
      s.listen(2551, true);
      s.listen(2567, false);
      Driver d = s.state.drivers.get(0);
      System.out.println("Write into SharedPreferences \"NornelioQ_ProgConfig\":");
      System.out.println("pdaBaseUrl=" + s.pdaBaseUrl());
      System.out.println("orderHosts=127.0.0.1\norderPorts=2550,2551\nvacHosts=127.0.0.1\nvacPorts=2566,2567");
      System.out.println("tileUrlFormat=" + s.tileUrlFormat());
      System.out.println("noticeUrl=" + s.noticeUrl());
      System.out.println("downloadBaseUrl=" + s.downloadBaseUrl());
      System.out.println("loginId=" + d.loginId + "\nloginKey=" + d.loginKey);
      Thread.currentThread().join();
   }
}
