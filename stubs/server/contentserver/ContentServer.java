/*
 * Serves files under a root folder over local HTTP, answering .php paths with a sorted JSON list
 * of that folder's PNG images, their URLs built from the Host header, and any missing file with an
 * empty 404.
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the content server behind the app's sticker and frame list URLs. A path ending in
 * .php answers the image files of its folder as {"success":1,"img_list":[{"img_url":...}]};
 * any other path serves the file. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so its request lines carry the whole URL.
 */
public class ContentServer {

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path);
            byte[] body = new byte[0];
            int code = 404;
            if (path.endsWith(".php")) {
                String folder = path.substring(0, path.lastIndexOf('/') + 1);
                String[] names = file.getParentFile().list((dir, name) -> name.endsWith(".png"));
                StringBuilder json = new StringBuilder("{\"success\":1,\"img_list\":[");
                if (names != null) {
                    Arrays.sort(names);
                    for (String name : names) {
                        json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"img_url\":\"http://")
                                .append(exchange.getRequestHeaders().getFirst("Host")).append(folder).append(name).append("\"}");
                    }
                }
                body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
                code = 200;
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                code = 200;
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Starts a server on a free port with the folders beside this file and points the JVM's proxy at it. */
    public static HttpServer asProxy() throws IOException {
        HttpServer server = start(0, new File("stubs/server"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server"));
    }
}
