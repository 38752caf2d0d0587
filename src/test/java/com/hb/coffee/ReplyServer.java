/*
 * Serves fixed replies to tests. The constructor binds an HttpServer to a free loopback port and
 * starts it. reply sets the body for later requests, url builds addresses on that port, and
 * lastRequest returns what the handler last recorded.
 */
package com.hb.coffee;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A tiny HTTP server on the loopback address that answers every request with the body the test
 * set, and remembers the last request as "METHOD body".
 */
public class ReplyServer implements Closeable {

    private final HttpServer server;
    /**
     * Volatile because the handler reads it on a server thread while the test sets it on its own
     * thread.
     */
    private volatile String reply = "";
    private volatile String lastRequest;

    public ReplyServer() throws IOException {
        // Port 0 lets the system choose a free port, so url reads the actual port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastRequest = exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // For an empty reply, a length of -1 tells HttpServer there is no body; otherwise it
            // sends the fixed byte length.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void reply(String body) {
        reply = body;
    }

    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    public String lastRequest() {
        return lastRequest;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
