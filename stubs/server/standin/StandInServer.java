package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's backends, on this machine only. The JVM's HTTP and HTTPS proxy points at
 * its front, which hands each plain request on as it came, with its absolute URI and Host header:
 * the request goes to the backend that serves that host, and every other host gets an error. A
 * CONNECT to port 443 of a host it serves gets TLS as that host (standin.p12, the certificate the
 * tests trust) around the same dispatch; every other CONNECT is refused. Nothing is forwarded.
 * Each backend answers from its data in stubs/server/data and from the request.
 */
public class StandInServer {

    /** A backend: answers one request to its host. */
    public interface Backend {
        void handle(Request request) throws IOException;
    }

    /** One request, with helpers for the answer. */
    public static class Request {
        public final HttpExchange exchange;
        public final URI uri;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(HttpExchange exchange, URI uri) throws IOException {
            this.exchange = exchange;
            this.uri = uri;
            this.method = exchange.getRequestMethod();
            this.path = uri.getRawPath() == null ? "" : uri.getRawPath();
            this.query = parseQuery(uri.getRawQuery());
            this.body = readAll(exchange.getRequestBody());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void json(int status, String json) throws IOException {
            send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** Serves a file of the backend's data, or 404. */
        public void file(File file) throws IOException {
            if (!file.isFile()) {
                json(404, "{\"message\":\"not found\"}");
                return;
            }
            String name = file.getName();
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                    : "application/octet-stream";
            send(200, type, Files.readAllBytes(file.toPath()));
        }
    }

    public static final File DATA = new File("stubs/server/data");

    private static StandInServer running;

    private final HttpServer server;
    private final ServerSocket front;
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Backend> backends = new LinkedHashMap<>();

    /** Requests seen, host and path, for a test that asks what reached the server. */
    public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new Dispatcher());
        server.setExecutor(pool);
        backends.put("gateway.example", new Gateway());
        OtaServer ota = new OtaServer();
        backends.put("172.30.0.8:5023", ota);
        backends.put("172.30.0.8:5020", ota);
        backends.put("chat.example", new ChatAccountServer());
        backends.put("login.example", new LoginServer());
        backends.put("downloads.example", request -> request.file(new File(DATA, "downloads" + request.path)));
        server.start();
        try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * Hands one connection of the proxy's clients to the server: a plain request as it came, a
     * CONNECT to a served host:443 inside TLS, and refuses every other CONNECT.
     */
    private void relay(Socket client) {
        try (Socket outer = client; Socket inner = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = outer.getInputStream();
            OutputStream out = outer.getOutputStream();
            String head = readHead(in);
            if (head.startsWith("CONNECT ")) {
                String target = head.substring(8, head.indexOf(' ', 8));
                String host = target.substring(0, target.lastIndexOf(':'));
                if (!target.endsWith(":443") || !backends.containsKey(host)) {
                    out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(outer, host, 443, true);
                secure.setUseClientMode(false);
                in = secure.getInputStream();
                out = secure.getOutputStream();
            } else {
                inner.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
            }
            InputStream from = in;
            pool.execute(() -> {
                try {
                    from.transferTo(inner.getOutputStream());
                    inner.shutdownOutput();
                } catch (IOException ignored) {
                    // the connection ended
                }
            });
            inner.getInputStream().transferTo(out);
        } catch (IOException ignored) {
            // the client or the server ended the connection
        }
    }

    /** The request line and headers, up to the blank line, read byte by byte so nothing after them is taken. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
            head.append((char) b);
        }
        return head.toString();
    }

    /**
     * Starts the server once per class loader (Robolectric gives each sandbox its own) on a free
     * port, and points the JVM's HTTP and HTTPS proxy at it, so the calling sandbox's backends
     * answer. Returns it.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(0);
        }
        String port = String.valueOf(running.front.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return running;
    }

    /** The backend that serves a host ("host" or "host:port"), so a test can read its records. */
    @SuppressWarnings("unchecked")
    public <T extends Backend> T backend(String host) {
        return (T) backends.get(host);
    }

    private class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                URI uri = exchange.getRequestURI();
                String host = uri.getHost() != null ? (uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost())
                        : exchange.getRequestHeaders().getFirst("Host");
                Backend backend = host == null ? null : backends.get(host);
                log.add(host + uri.getRawPath());
                if (backend == null) {
                    refuse(exchange, 502, "no stand-in serves " + host);
                    return;
                }
                backend.handle(new Request(exchange, uri));
            } catch (Exception e) {
                e.printStackTrace();
                refuse(exchange, 500, String.valueOf(e));
            }
        }
    }

    private static void refuse(HttpExchange exchange, int status, String message) throws IOException {
        byte[] data = ("{\"message\":\"" + message.replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
