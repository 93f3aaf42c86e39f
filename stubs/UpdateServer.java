/*
 * Stand-in for the update server at download.launcher.example, which can't be had here.
 * It serves a folder: /risingworld-version.xml as it is, /download.php?type=launcher&f=NAME as NAME.jar,
 * and 404 for what the folder lacks. The loader reaches it through the JVM's proxy settings.
 *
 * Start: java stubs/UpdateServer.java FOLDER PORT   (port 0 takes a free one; the port is printed)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);

        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String query = String.valueOf(uri.getQuery());
            Path file = null;

            if (uri.getPath().equals("/risingworld-version.xml")) {
                file = folder.resolve("risingworld-version.xml");
            } else if (uri.getPath().equals("/download.php") && query.startsWith("type=launcher&f=")) {
                file = folder.resolve(query.substring("type=launcher&f=".length()) + ".jar");
            }

            if (file != null && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Update server serving " + folder + " on port " + server.getAddress().getPort());
    }
}
