// Stand-in for the config and report servers: serves each app's configuration from a folder and
// prints the reports it receives. Run: java stubs/server/configserver/ConfigServer.java PORT [CONFIG_DIR]
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {

    private static final String CONFIG_PATH = "/apps/cfg/";

    /**
     * Every request, as "METHOD path" followed by a space and the body for a report.
     */
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args.length > 1 ? args[1] : "stubs/server/config"));
        System.out.println("Listening on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port, final File configDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONFIG_PATH, exchange -> {
            String appId = exchange.getRequestURI().getPath().substring(CONFIG_PATH.length());
            File config = new File(configDir, appId + ".json");
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            System.out.println(received.get(received.size() - 1));
            if (appId.contains("/") || !config.isFile()) {
                answer(exchange, 404, "No configuration for " + appId);
            } else {
                answer(exchange, 200, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
            }
        });
        server.createContext("/api/v1/reports/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !(path.equals("/api/v1/reports/") || path.equals("/api/v1/reports/devices"))) {
                answer(exchange, 404, "");
                return;
            }
            received.add("POST " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println(received.get(received.size() - 1));
            answer(exchange, 200, "");
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
