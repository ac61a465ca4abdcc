package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the promotion server (promo.example), an ad service that is not rebuilt here.
 * It answers over HTTPS only, with the self-signed certificate for promo.example that the build
 * makes into the javax.net.ssl.trustStore file, and listens on loopback at the port of the
 * https.proxyPort setting as the proxy that tunnels the app's CONNECT requests to it. The campaign
 * path answers the campaign held in stubs/campaigns.properties for the app asked for, or an empty
 * body when it holds none; /banner.png is the banner placeholder.
 */
public class CampaignServer {
    public static Closeable start() throws Exception {
        final Properties campaigns = new Properties();
        InputStream in = new FileInputStream("stubs/campaigns.properties");
        campaigns.load(in);
        in.close();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        keys.load(in, password);
        in.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Sets the JDK's TLS up now: once Robolectric has put Conscrypt first among the providers, it no longer can.
        tls.createSSLEngine();
        final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/iphone/pushnotification/interstitiel_android.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String app = "";
                for (String parameter : exchange.getRequestURI().getQuery().split("&")) {
                    if (parameter.startsWith("app=")) {
                        app = parameter.substring(4);
                    }
                }
                send(exchange, campaigns.getProperty(app, "").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/banner.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, Files.readAllBytes(Paths.get("stubs/banner.png")));
            }
        });
        server.start();
        final ServerSocket proxy = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!proxy.isClosed()) {
                    try {
                        tunnel(proxy.accept(), server.getAddress().getPort());
                    } catch (IOException e) {
                        // The proxy was closed.
                    }
                }
            }
        }).start();
        return new Closeable() {
            @Override
            public void close() throws IOException {
                proxy.close();
                server.stop(0);
            }
        };
    }

    /** Answers the client's CONNECT request and joins the client to the HTTPS server. */
    private static void tunnel(Socket client, int port) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0; ) {
            head.append((char) c);
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
        pipe(client, server);
        pipe(server, client);
    }

    private static void pipe(final Socket from, final Socket to) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                    to.shutdownOutput();
                } catch (IOException e) {
                    // The other side closed the connection.
                }
            }
        }).start();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
