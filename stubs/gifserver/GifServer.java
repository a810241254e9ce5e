/*
 * Stand-in for the GifMoz GIF server, which can't be reached here. It serves, on loopback only,
 * the catalogue of GIFs in stubs/gifs, each file named by its tags ("happy-dance.gif" has the tags
 * happy and dance). Every answer is computed from the catalogue and the request.
 */
package gifserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GifServer {

    private final File gifs = new File("stubs/gifs");
    private final HttpServer http;

    /** Starts on a free loopback port; stop() ends it. */
    public GifServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/server/", this::handle);
        http.start();
    }

    /** The base that the app's gifmoz.server setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/server/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        File gif = new File(gifs, path.substring(path.lastIndexOf('/') + 1));
        byte[] body;
        String type = "text/plain";
        if (path.endsWith("/get-trending-gifs-mob.php")) {
            body = String.join(",", featured(), String.join(",", urls(""))).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/search-and-get-gifs-mob.php") && query != null && query.startsWith("search=")) {
            body = String.join(",", urls(query.substring("search=".length()))).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/server/gifs/" + gif.getName()) && gif.isFile()) {
            body = Files.readAllBytes(gif.toPath());
            type = "image/gif";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String file : gifs.list()) {
            if (file.endsWith(".gif")) {
                names.add(file.substring(0, file.length() - 4));
            }
        }
        names.sort(null);
        return names;
    }

    /** The URLs of the GIFs whose tags hold every hyphen-separated word of the search, any case. */
    private List<String> urls(String search) {
        List<String> urls = new ArrayList<>();
        for (String name : names()) {
            List<String> tags = Arrays.asList(name.split("-"));
            boolean all = true;
            for (String word : search.toLowerCase().split("-")) {
                all &= word.isEmpty() || tags.contains(word);
            }
            if (all) {
                urls.add(url() + "gifs/" + name + ".gif");
            }
        }
        return urls;
    }

    /** The two tags that most GIFs share, the first by name on a tie, comma-joined. */
    private String featured() {
        Map<String, Integer> counts = new TreeMap<>();
        for (String name : names()) {
            for (String tag : name.split("-")) {
                counts.merge(tag, 1, Integer::sum);
            }
        }
        List<String> tags = new ArrayList<>(counts.keySet());
        tags.sort((a, b) -> counts.get(b) - counts.get(a));
        return tags.get(0) + "," + tags.get(1);
    }
}
