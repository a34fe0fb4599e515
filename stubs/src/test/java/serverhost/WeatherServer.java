// Stand-in for the weather server (weather.example:9000, publicweather.RequestServer): city search
// and forecasts from weather-cities.tsv beside this file, as the JSON that ParseCityInfo and
// ParseWeatherInfo read. Bound on 127.0.0.1:9000; stubs/hosts points the name here.
package serverhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WeatherServer {
    public static final String DATA = "stubs/src/test/java/serverhost/weather-cities.tsv";
    private static HttpServer sServer;

    /** Starts the server once; if the port is already served (another run), leaves it to that one. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 9000), 0);
        } catch (BindException e) {
            return;
        }
        sServer.createContext("/weather/v1/search", ex -> answer(ex, search(form(ex).get("cityName"))));
        sServer.createContext("/weather/v1/forecast", ex -> answer(ex, forecast(form(ex))));
        sServer.start();
    }

    private static String search(String text) throws IOException {
        String want = text == null ? "" : text.replace(" ", "").toLowerCase(Locale.ROOT);
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (String[] c : ThemeServer.rows(DATA, "\t")) {
            if (want.isEmpty() || !c[1].replace(" ", "").toLowerCase(Locale.ROOT).contains(want)) {
                continue;
            }
            list.append(count++ > 0 ? "," : "").append(String.format(
                    "{\"cityShow\":\"%s\",\"weoid\":\"%s\",\"placeItem1\":{\"code\":\"%s\",\"content\":\"%s\"},"
                            + "\"placeItem2\":{\"contentShow\":\"%s\",\"content\":\"%s\"}}",
                    c[1], c[0], c[3], c[2], c[2], c[2]));
        }
        return "{\"query\":{\"count\":" + count + ",\"results\":{\"placeList\":[" + list + "]}}}";
    }

    /** The city of the id, or the nearest city to lat/lon. */
    private static String forecast(Map<String, String> q) throws IOException {
        String[] found = null;
        double best = Double.MAX_VALUE;
        for (String[] c : ThemeServer.rows(DATA, "\t")) {
            if (q.containsKey("cityId")) {
                if (c[0].equals(q.get("cityId"))) {
                    found = c;
                }
            } else if (q.containsKey("lat") && q.containsKey("lon")) {
                double dLat = Double.parseDouble(q.get("lat")) - Double.parseDouble(c[4]);
                double dLon = Double.parseDouble(q.get("lon")) - Double.parseDouble(c[5]);
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    found = c;
                }
            }
        }
        if (found == null) {
            return "{\"query\":{\"count\":0}}";
        }
        return String.format("{\"query\":{\"count\":1,\"results\":{\"dayInfo\":{\"tempH\":\"%s\",\"tempL\":\"%s\"},"
                + "\"location\":{\"woeid\":\"%s\"},\"nowInfo\":{\"cond\":\"%s\"}}}}", found[6], found[7], found[0], found[8]);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ThemeServer.reply(ex, 200, out);
    }
}
