package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for the promotion server (promo.example), an ad service that is not rebuilt here.
 * It listens on loopback at the port of the http.proxyPort setting, so that the app's requests
 * reach it as their proxy. The campaign path answers the campaign held in stubs/campaigns.properties
 * for the app asked for, or an empty body when it holds none; /banner.png is the banner placeholder.
 */
public class CampaignServer {
    public static HttpServer start() throws IOException {
        final Properties campaigns = new Properties();
        InputStream in = new FileInputStream("stubs/campaigns.properties");
        campaigns.load(in);
        in.close();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("http.proxyPort")), 0);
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
        return server;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
