/*
 * Stand-in for the content server https://content.example/cde/...: serves the files of
 * stubs/content (system property content.root) over HTTPS on 127.0.0.1:443, with the key the
 * build makes (content.keystore). The JVM maps content.example to this machine through
 * -Djdk.net.hosts.file=stubs/hosts, so the app's URLs stay as they are.
 */
package contentserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
    private static HttpsServer server;

    /**
     * Starts the server, once for the JVM.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("content.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        Path root = Paths.get(System.getProperty("content.root")).toAbsolutePath().normalize();
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return; // already serving from another class loader of this JVM
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/cde/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring("/cde/".length())).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes();
            exchange.sendResponseHeaders(found ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        https.start();
        server = https;
    }
}
