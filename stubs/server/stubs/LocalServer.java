// Stand-in for the app's outside HTTP services (see README): the front-links and exit-links app
// lists, the directions service, and the static map and app icon images. stubs/hosts points their
// host names at 127.0.0.1, where this listens on port 80.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class LocalServer {
    /** The pace that turns a route's length into its travel time, in metres a second (50 km/h). */
    private static final double SPEED = 50 / 3.6;
    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/apps/front.php", LocalServer::apps);
        server.createContext("/AppExit/appexit.php", LocalServer::apps);
        server.createContext("/maps/api/directions/json", LocalServer::directions);
        server.createContext("/maps/api/staticmap", exchange -> image(exchange, new Color(0xA5D6A7)));
        server.createContext("/icons/", exchange -> image(exchange, new Color(0x1E88E5)));
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** The apps list of stubs/server/apps.json, for a POST that names the asking app's package. */
    private static void apps(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || !query(form).containsKey("packagename")) {
            send(exchange, 400, "text/plain", "POST packagename".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", Files.readAllBytes(Paths.get("stubs/server/apps.json")));
    }

    /**
     * A route between origin and destination ("lat,lng"): one leg along the great circle at a
     * steady speed, in three steps. A point it can't read gets the status INVALID_REQUEST.
     */
    private static void directions(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("origin") || !query.containsKey("destination")) {
            send(exchange, 400, "text/plain", "origin and destination are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The real directions service also accepts addresses and place names as origin and
        // destination; here anything but two in-range numbers ends in INVALID_REQUEST.
        double[] from = point(query.get("origin")), to = point(query.get("destination"));
        String json = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        if (from != null && to != null) {
            StringBuilder steps = new StringBuilder();
            // Every route here has exactly three equal steps and no polylines, where the real
            // service returns as many steps as the roads need, each with a polyline.
            for (int i = 0; i < 3; i++) {
                double[] a = between(from, to, i / 3.0), b = between(from, to, (i + 1) / 3.0);
                String instructions = i == 2 ? "Arrive at <b>" + address(to) + "</b>"
                        : (i == 0 ? "Head <b>" : "Continue <b>") + compass(a, b) + "</b>";
                steps.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                        "{%s,\"start_location\":%s,\"end_location\":%s,\"html_instructions\":\"%s\"}",
                        span(a, b), location(a), location(b), instructions));
            }
            json = String.format(Locale.ROOT, "{\"status\":\"OK\",\"routes\":[{\"legs\":[{%s,\"start_address\":\"%s\","
                            + "\"end_address\":\"%s\",\"start_location\":%s,\"end_location\":%s,\"steps\":[%s]}]}]}",
                    span(from, to), address(from), address(to), location(from), location(to), steps);
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain PNG in one colour, of the size asked ("size=WxH") or 48 by 48. */
    private static void image(HttpExchange exchange, Color color) throws IOException {
        // The real static map service answers a request without a size with an error; here it
        // falls back to 48 by 48 and draws one flat colour, not a map.
        String[] size = query(exchange.getRequestURI().getRawQuery()).getOrDefault("size", "48x48").split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Reads "lat,lng" in degrees; null when it is not two numbers on the earth. */
    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] between(double[] a, double[] b, double fraction) {
        return new double[]{a[0] + (b[0] - a[0]) * fraction, a[1] + (b[1] - a[1]) * fraction};
    }

    /** Great-circle distance in metres. */
    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The distance and duration members of a leg or step from a to b. */
    private static String span(double[] a, double[] b) {
        long metres = Math.round(metres(a, b)), seconds = Math.round(metres / SPEED), minutes = Math.round(seconds / 60.0);
        String distance = metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
        // Unlike the real service, counts are never made singular, so one hour reads "1 hours".
        String duration = minutes < 60 ? minutes + " mins" : minutes / 60 + " hours " + minutes % 60 + " mins";
        return String.format(Locale.ROOT, "\"distance\":{\"text\":\"%s\",\"value\":%d},\"duration\":{\"text\":\"%s\",\"value\":%d}",
                distance, metres, duration, seconds);
    }

    private static String compass(double[] a, double[] b) {
        double bearing = Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
        return COMPASS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
    }

    private static String location(double[] p) {
        return String.format(Locale.ROOT, "{\"lat\":%.6f,\"lng\":%.6f}", p[0], p[1]);
    }

    private static String address(double[] p) {
        return String.format(Locale.ROOT, "Point %.5f, %.5f", p[0], p[1]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
