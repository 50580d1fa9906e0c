/*
 * Stand-in for the ycm app's backend server, which cannot be had: the HTTP side.
 * Every operation is sent to path "/" with parameter "t" (GET query, url-encoded form or multipart
 * POST) and answered with HTTP 200 and a JSON body computed by Backend. GET /files/<name> serves
 * uploaded avatars, GET /img/<name>.png a solid-colour placeholder PNG drawn in code.
 */
package ycmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    /** JVM-wide marker: the URL of the server already running in this JVM, whichever class loader started it. */
    private static final String STARTED = "ycm.server.started";

    private final Backend backend;
    private final HttpServer http;

    private BackendServer(InetSocketAddress address) throws Exception {
        String seed = System.getProperty("ycm.seed.file", "stubs/server/ycmserver/seed.json");
        String rngSeed = System.getProperty("ycm.seed");
        backend = new Backend(new File(seed), rngSeed == null ? null : Long.valueOf(rngSeed));
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ycm-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /**
     * Starts the one server of this JVM on a free localhost port (unless one is running already),
     * points the app at it through the system property ycm.server and returns its URL.
     */
    public static synchronized String start() {
        // Robolectric may load this class in several class loaders; the system properties object
        // is shared by all of them, so it serves as the JVM-wide lock and holds the marker.
        synchronized (System.getProperties()) {
            String url = System.getProperty(STARTED);
            if (url == null) {
                // Built on a daemon thread, so that the server's dispatcher thread (which inherits
                // that) does not keep the tests' JVM alive.
                FutureTask<BackendServer> task = new FutureTask<>(
                        () -> new BackendServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)));
                Thread starter = new Thread(task, "ycm-server-start");
                starter.setDaemon(true);
                starter.start();
                try {
                    url = "http://localhost:" + task.get().http.getAddress().getPort() + "/";
                } catch (Exception e) {
                    throw new IllegalStateException("ycm backend stand-in failed to start", e);
                }
                System.setProperty(STARTED, url);
            }
            System.setProperty("ycm.server", url);
            return url;
        }
    }

    /** Runs the server on its own, on port ycm.port (default 5008) of every interface. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("ycm.port", "5008"));
        new BackendServer(new InetSocketAddress(port));
        System.out.println("ycm backend stand-in listening on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/")) {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                if ("POST".equals(ex.getRequestMethod())) {
                    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    byte[] body = readAll(ex.getRequestBody());
                    if (type.startsWith("multipart/form-data")) {
                        parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
                    } else {
                        parseForm(new String(body, StandardCharsets.UTF_8), params);
                    }
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null)
                    host = "localhost:" + http.getAddress().getPort();
                String reply = backend.call(params, files, "http://" + host).toString();
                send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && backend.file(path.substring(7)) != null) {
                send(ex, HttpURLConnection.HTTP_OK, path.endsWith(".png") ? "image/png" : "image/jpeg", backend.file(path.substring(7)));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, HttpURLConnection.HTTP_OK, "image/png", png(path.hashCode()));
            } else {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body; a part with a filename goes to files (and its name to params). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;               // past the delimiter and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                int from = headEnd + 4, to = next - 2;      // the part's content ends with CRLF
                if (name != null && to >= from) {
                    if (fileName != null) {
                        params.put(name, fileName);
                        files.put(name, java.util.Arrays.copyOfRange(body, from, to));
                    } else {
                        params.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
                    }
                }
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0)
            return null;
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** A 64x64 solid-colour RGB PNG, its colour taken from the given number. */
    static byte[] png(int colour) throws IOException {
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);                                    // filter type "none"
            for (int x = 0; x < size; x++) {
                raw.write(64 + (colour & 0x7f));
                raw.write(64 + (colour >> 7 & 0x7f));
                raw.write(64 + (colour >> 14 & 0x7f));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(head);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
