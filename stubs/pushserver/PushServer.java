/*
 * Stand-in for the app's push server, which can't be had here: a small working replacement in
 * plain JDK, serving only what ServiceClassName calls.
 *   GET  <any path>?psh=ID        answers the next JSON message queued for ID and removes it;
 *                                 an empty body when none is queued.
 *   POST <any path>?psh=ID, body  queues that JSON message for ID.
 * Run on its own: java stubs/pushserver/PushServer.java PORT
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class PushServer {
    private final HttpServer server;
    private final Map<String, Queue<String>> queues = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PushServer pushServer = new PushServer(Integer.parseInt(args[0]));
        System.out.println("Push server on http://127.0.0.1:" + pushServer.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The path and query of each GET received, oldest first. */
    public List<String> requests() {
        return requests;
    }

    public synchronized void queue(String psh, String message) {
        queues.computeIfAbsent(psh, id -> new ArrayDeque<>()).add(message);
    }

    private synchronized String next(String psh) {
        Queue<String> queue = queues.get(psh);
        return queue == null || queue.isEmpty() ? "" : queue.remove();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String psh = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("psh=")) psh = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
        }
        byte[] body = new byte[0];
        int status = 200;
        if (psh == null) {
            status = 400;
        } else if (exchange.getRequestMethod().equals("POST")) {
            queue(psh, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            requests.add(exchange.getRequestURI().toString());
            body = next(psh).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
