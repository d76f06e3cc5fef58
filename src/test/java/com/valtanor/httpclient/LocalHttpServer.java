/*
 * A loopback HTTP server on the JDK's com.sun.net.httpserver, for tests. A single "/" context
 * catches every path. It reads the whole request body and adds a Recorded to requests, then hands
 * the exchange to the Route registered for the exact path, or answers 404. The exchange is closed
 * in a finally block after the route returns, so routes only write. Routes may be added or
 * replaced while the server runs. A cached thread pool runs the exchanges, so a route that waits
 * does not hold up other requests.
 */
package com.valtanor.httpclient;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.LinkedHashMap;

/**
 * Plays the dispatch server's HTTP side on 127.0.0.1 for tests: each path answers through a
 * Route given by the test, and every request is recorded.
 */
public class LocalHttpServer {

    /** One request as the server saw it. */
    public static class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        /**
         * The whole request body, read before the route runs, so a route can inspect it freely.
         */
        public final byte[] body;

        Recorded(String method, String path, String query, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The urlencoded form of the body (POST) or of the query (GET). */
        public Map<String, String> form() {
            // A GET parses the raw query, any other method the body. For example,
            // "param=d3001&x=1" gives {param=d3001, x=1}.
            return parseForm("GET".equals(method) ? query : bodyText());
        }
    }

    public interface Route {
        /**
         * The route must send the status and the body; the server closes the exchange after this
         * returns.
         */
        void answer(Recorded request, HttpExchange exchange) throws IOException;
    }

    /**
     * A file that downloads can resume: a RANGE request gets the rest (206); else the whole file,
     * whose answer stalls after stallAt bytes until the gate opens (20 s at most).
     */
    public static Route stallingFile(byte[] content, int stallAt, CountDownLatch gate) {
        return (r, ex) -> {
            // JDK Headers match names case-insensitively, so "RANGE" also finds a "Range" header.
            String range = r.headers.getFirst("RANGE");
            // "bytes=120000-" gives 120000. No header, or "bytes=0-", gives 0 and falls through to
            // the full answer.
            long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-", "$1"));
            OutputStream out = ex.getResponseBody();
            if (from > 0) {
                // With 300000 bytes and from = 120000, the header reads "bytes
                // 120000-299999/300000" and the body holds the last 180000 bytes.
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
                ex.sendResponseHeaders(206, content.length - from);
                out.write(content, (int) from, (int) (content.length - from));
                return;
            }
            // The full answer announces the whole length but writes only stallAt bytes. The flush
            // lets the client see them while the rest waits on the gate.
            ex.sendResponseHeaders(200, content.length);
            out.write(content, 0, stallAt);
            out.flush();
            try {
                // await's result is ignored, so after 20 s the rest is written even if the gate
                // never opened.
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the answer with an IOException; the finally in the handler
                // still closes the exchange.
                throw new IOException(e);
            }
            out.write(content, stallAt, content.length - stallAt);
        };
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /**
     * Requests in arrival order. Handler threads add to it while tests read it, hence the
     * copy-on-write list.
     */
    public final List<Recorded> requests = new CopyOnWriteArrayList<>();

    public LocalHttpServer(int port) throws IOException {
        // Port 0 takes a free port, which port() reports; backlog 0 leaves the queue length to the
        // system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A cached pool gives each waiting exchange its own thread, so a stalled file does not
        // block a second request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                byte[] body = readAll(exchange.getRequestBody());
                // The path leaves out the query; the raw query keeps its percent-encoding for
                // parseForm.
                Recorded r = new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);
                // Requests are recorded before routing, so requests that get a 404 are counted
                // too.
                requests.add(r);
                Route route = routes.get(r.path);
                if (route == null) {
                    send(exchange, 404, "no such path");
                } else {
                    route.answer(r, exchange);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges; tests open their gates
        // first to release stalled ones.
        server.stop(0);
    }

    public List<Recorded> requestsTo(String path) {
        // A snapshot: requests recorded later do not appear in the returned list.
        List<Recorded> list = new CopyOnWriteArrayList<>();
        for (Recorded r : requests) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the string length, so non-ASCII text is sent
        // whole.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.flush();
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        // Null or empty input gives an empty map, for a GET without a query or an empty body.
        if (text == null || text.isEmpty()) {
            return form;
        }
        // The LinkedHashMap keeps the pairs' order; a repeated key keeps its last value.
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads in 8 KB chunks until read() reports the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
