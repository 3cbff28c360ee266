// Stand-in for the game's order server, which is not here: it answers pay()'s form with a signed order.
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Loopback HTTP server on a system-chosen port: handle() splits the body into a sorted, undecoded
 * form kept in lastForm, and answers JSON echoing cpOrderNumber plus an MD5 signature of that
 * form.
 */
public class OrderServer implements HttpHandler {
    private final HttpServer server;
    public final String url;
    public volatile Map<String, String> lastForm;

    public OrderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            Map<String, String> form = new TreeMap<String, String>();
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            lastForm = form;
            byte[] digest = MessageDigest.getInstance("MD5").digest(form.toString().getBytes("UTF-8"));
            byte[] answer = new JSONObject()
                    .put("cpOrderNumber", form.get("cpOrderNumber"))
                    .put("signature", String.format("%032x", new BigInteger(1, digest)))
                    .put("notifyUrl", url.replace("/order", "/notify"))
                    .toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
