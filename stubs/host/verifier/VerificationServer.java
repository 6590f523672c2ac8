package verifier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's verification server (not rebuilt here): HTTP on the loopback address
 * and a free port. It reads the posted form and answers {"return_code":200} when package_name and
 * app_key are the pair it was started with, {"return_code":403} otherwise.
 */
public final class VerificationServer {

    /** Starts the server and returns the address to post to. */
    public static String start(final String packageName, final String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    form.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                boolean known = packageName.equals(form.get("package_name")) && appKey.equals(form.get("app_key"));
                byte[] reply = ("{\"return_code\":" + (known ? 200 : 403) + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/verify";
    }
}
