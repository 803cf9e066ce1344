/*
 * Builds a TLS context from the keystore, binds HTTP and HTTPS servers on the loopback address,
 * and sends every request from both through serve, which turns the URL path into a file under the
 * data directory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's servers: the two more-apps lists, the logos and images they name, and
 * the idea images. Files under the directory in system property {@code stub.data} are served at
 * their own paths on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, key from the PKCS12 file in
 * {@code stub.keystore}, password changeit); stubs/hosts points the maker's host names here. A
 * {@code .php} path is answered with the {@code .json} file of the same name, whatever the method.
 */
public final class StubServer {
    private StubServer() {
    }

    /**
     * Starts both servers once per JVM; later calls do nothing. Robolectric loads this class once
     * per sandbox, so the started mark is a system property. The servers' threads are daemons and
     * end with the JVM.
     */
    public static synchronized void start() {
        if (System.getProperty("stub.started") != null) {
            return;
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);

            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            File data = new File(System.getProperty("stub.data"));
            http.createContext("/", exchange -> serve(data, exchange));
            https.createContext("/", exchange -> serve(data, exchange));
            // A server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            // join returns once both start calls have returned, so the started mark is set only
            // after both servers are running.
            starter.join();
            System.setProperty("stub.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static void serve(File data, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("\\.php$", ".json");
        File file = new File(data, path);
        if (!file.isFile()) {
            // A length of -1 sends the headers with no body, so a missing file gives an empty 404.
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(path));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
