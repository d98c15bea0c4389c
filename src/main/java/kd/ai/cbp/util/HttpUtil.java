/*
 * Small HTTP helpers: a blocking JSON POST over HttpURLConnection that returns the response body,
 * and a parser for query-style key=value strings.
 */
package kd.ai.cbp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class HttpUtil {

    /** POST json (UTF-8) and return the answer body; IOException when the server can't be reached. */
    public static String postByJson(String url, String json, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        // Connecting and reading each time out after 5000 ms, so a slow server shows up as an
        // IOException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (headers != null) {
            // Caller headers are applied after Content-Type, so a Content-Type entry in headers
            // replaces the default.
            headers.forEach(conn::setRequestProperty);
        }
        try (OutputStream os = conn.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for HTTP error statuses, so no error body is ever
        // returned; lines are rejoined with \n, which drops any final line break.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            return in.lines().collect(Collectors.joining("\n"));
        } finally {
            conn.disconnect();
        }
    }

    /** "a=1&b=2" → {a=1, b=2} */
    public static Map<String, String> parseParam(String s) {
        Map<String, String> map = new HashMap<>();
        // Each pair splits on its first = only, so "a=1&b=x=y&c" gives {a=1, b=x=y, c=""}; values
        // are not URL-decoded, and a repeated key keeps its last value.
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            map.put(p[0], p.length > 1 ? p[1] : "");
        }
        return map;
    }
}
