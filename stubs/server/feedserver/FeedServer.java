/*
 * Stand-in for the feed servers that the app names (games-feed.example, games-host.example,
 * content-server.example and the hosts of the feeds' own "url" and "image_path"), which can't be
 * had here. It serves the files of a folder, laid out <folder>/<host>/<path>, over HTTP on
 * 127.0.0.1 (a missing file is a 404), and maps every http and https address that is not on this
 * machine to http://127.0.0.1:PORT/<host><path>, so that the addresses in the code stay as they are
 * and nothing leaves the machine. Used by the tests and the README's start command.
 */
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FeedServer {

    private FeedServer() {
    }

    /**
     * Serves folder from now on. The first call in a JVM starts the server and sets the JVM's one
     * URL handler factory, so it must come before the Application starts. The folder and port are
     * kept as system properties, which every class loader of the JVM (Robolectric's too) shares.
     */
    public static synchronized void serve(String folder) throws IOException {
        System.setProperty("feeds.dir", folder);
        if (System.getProperty("feeds.port") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get(System.getProperty("feeds.dir"), exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("feeds.port", String.valueOf(port));

        // Made before the factory is set, so it keeps the JDK's own http handler, which URLs
        // made relative to it inherit.
        URL local = new URL("http", "127.0.0.1", port, "/");
        URLStreamHandler mapped = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                boolean onThisMachine = url.getProtocol().equals("http")
                        && (url.getHost().equals("127.0.0.1") || url.getHost().equals("localhost"));
                return (onThisMachine ? new URL(local, url.toString())
                        : new URL(local, "/" + url.getHost() + url.getFile())).openConnection();
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? mapped : null);
    }
}
