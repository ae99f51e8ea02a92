package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app server www.app-server.example on 127.0.0.1: /cgi-bin/getmidheight.cgi
 * answers with the middle-banner height it is started with. The app reaches it through the
 * JVM's http.proxyHost and http.proxyPort.
 */
public final class AppServer {
    private final HttpServer server;

    private AppServer(final String midHeight) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cgi-bin/getmidheight.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = midHeight.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /**
     * Starts the server and points the JVM's HTTP proxy at it.
     */
    public static AppServer start(String midHeight) throws IOException {
        AppServer appServer = new AppServer(midHeight);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(appServer.server.getAddress().getPort()));
        return appServer;
    }

    public void stop() {
        server.stop(0);
    }
}
