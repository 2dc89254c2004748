// Stand-in for the geocoding and time-zone web services the grabbers call, served from the app's own city list.
package geoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

/** Point the app here with -Dsalattimes.geocodeHost=127.0.0.1:PORT and -Dsalattimes.timezoneHost=... */
public class GeoServer {

    static final class City {
        String name, country, dst;
        double lat, lng, offset; // standard UTC offset in hours, e.g. 5.5
    }

    public static HttpServer start(int port, File locations) throws IOException {
        List<City> cities = load(locations);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/geocode/json", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            City c = null;
            try {
                if (q.containsKey("address")) {
                    // The address matches only a listed city name exactly, ignoring case. Google's
                    // Geocoding API instead resolves free-form addresses, so any other text gets
                    // ZERO_RESULTS here.
                    String[] a = q.get("address").split(",", 2);
                    for (City k : cities) {
                        if (k.name.equalsIgnoreCase(a[0].trim())
                                && (c == null || a.length > 1 && k.country.equalsIgnoreCase(a[1].trim()))) {
                            c = k;
                        }
                    }
                } else if (q.containsKey("latlng")) {
                    String[] p = q.get("latlng").split(",");
                    c = nearest(cities, Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
                }
            } catch (RuntimeException e) { // malformed latlng
            }
            // Each answer holds at most one result with only geometry and the short names of
            // locality and country. Google's Geocoding API also returns long_name,
            // formatted_address, place_id and further components.
            send(ex, 200, "application/json", c == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
                    : "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + c.lat + ",\"lng\":" + c.lng
                    + "}},\"address_components\":[{\"short_name\":" + json(c.name) + ",\"types\":[\"locality\",\"political\"]},"
                    + "{\"short_name\":" + json(c.country) + ",\"types\":[\"country\",\"political\"]}]}]}");
        });
        server.createContext("/timezone/", ex -> {
            String[] p = ex.getRequestURI().getPath().split("/");
            City c = null;
            try {
                c = nearest(cities, Double.parseDouble(p[2]), Double.parseDouble(p[3]));
            } catch (RuntimeException e) {
            }
            if (c == null) {
                send(ex, 400, "text/plain", "expected /timezone/LAT/LNG");
                return;
            }
            long now = System.currentTimeMillis();
            int month = Integer.parseInt(fmt("M", now));
            // DST rule, deliberately simple: a city whose dst field isn't "0" gets its standard offset plus
            // one hour when the current UTC month is in April-October (lat >= 0) or October-March (lat < 0);
            // real transition dates and the list's summer offset value are ignored.
            boolean dst = !"0".equals(c.dst) && (c.lat >= 0 ? month >= 4 && month <= 10 : month >= 10 || month <= 3);
            send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><timezone><offset>" + c.offset
                    + "</offset><dst>" + (dst ? "True" : "False") + "</dst><localtime>"
                    + fmt("dd MMM yyyy HH:mm:ss", now + Math.round((c.offset + (dst ? 1 : 0)) * 3600000))
                    + "</localtime><utctime>" + fmt("yyyy-MM-dd HH:mm:ss", now) + "</utctime></timezone>\n");
        });
        server.start();
        return server;
    }

    static List<City> load(File f) throws IOException {
        List<City> list = new ArrayList<>(); // "#Country" lines, then "~Name|lat;lng;offset;dst" lines
        String country = "";
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("#")) {
                country = line.substring(1).trim();
            } else if (line.startsWith("~") && line.indexOf('|') > 0) {
                int bar = line.indexOf('|');
                String[] v = line.substring(bar + 1).split(";");
                City c = new City();
                c.name = line.substring(1, bar).trim();
                c.country = country;
                c.lat = Double.parseDouble(v[0]);
                c.lng = Double.parseDouble(v[1]);
                c.offset = hours(v[2]);
                c.dst = v.length > 3 ? v[3].trim() : "0";
                list.add(c);
            }
        }
        return list;
    }

    /** "5.30" -> 5.5, "-3.30" -> -3.5: the digits after the dot are minutes. */
    static double hours(String s) {
        String[] p = (s + ".0").replace("-", "").split("\\.");
        double h = Integer.parseInt(p[0].trim()) + Integer.parseInt((p[1] + "0").substring(0, 2)) / 60.0;
        return s.contains("-") ? -h : h;
    }

    static City nearest(List<City> cities, double lat, double lng) {
        City best = null;
        double bestD = 9;
        for (City c : cities) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(c.lat), dl = Math.toRadians(c.lng - lng); // great circle
            // The starting bound of 9 exceeds the largest possible arc, pi, so any latlng gets the
            // nearest listed city, even far out at sea. Google's reverse geocoding instead
            // describes the point itself.
            double d = Math.acos(Math.min(1, Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl)));
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; // names hold no control chars
    }

    static String fmt(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File file = new File(args.length > 1 ? args[1] : "src/main/res/raw/locations");
        HttpServer s = start(port, file);
        System.out.println("GeoServer listening on http://127.0.0.1:" + s.getAddress().getPort() + "/ (cities from " + file + ")");
    }
}
