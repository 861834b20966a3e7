/*
 * Stand-in for the app's backend server (SERVER_URL "http://backend.example/index.php" in
 * services/WebServices.java), serving the paths the app calls on 127.0.0.1.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local HTTP server answering POST /index.php/PATH with the form field data (JSON), and multipart
 * image uploads, from an in-memory Store that lives as long as the instance.
 */
public final class Backend {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String dataFile;
    private Store store;
    private final File uploads;
    /** While true, every request waits unanswered, as on a server that stalls. */
    public volatile boolean stalled;

    private Backend(String dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(executor);
    }

    /** Loads the league from the JSON data file and starts serving on a free port of 127.0.0.1. */
    public static Backend start(String dataFile) throws IOException {
        Backend backend = new Backend(dataFile);
        backend.server.start();
        return backend;
    }

    /** The value for the app's server URL: http://127.0.0.1:PORT/index.php. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
    }

    /** The temp folder holding uploaded pictures in users/ and groups/, by their file names. */
    public File uploads() {
        return uploads;
    }

    /** The admin path the app lacks: sets a match's status (0, 1 live, 2 finished), score and live minute text. */
    public void setMatch(int mID, int status, int homeScore, int awayScore, String currentState) {
        synchronized (store) {
            store.setMatch(mID, status, homeScore, awayScore, currentState);
        }
    }

    /** Starts again from the data file alone: no users, picks or groups. */
    public synchronized void reset() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            store = new Store(new Gson().fromJson(reader, Store.League.class));
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        while (stalled) {
            LockSupport.parkNanos(20000000);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith("/index.php") ? path.substring("/index.php".length()) : path;
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean multipart = type.startsWith("multipart/form-data");
        int code = 200;
        String text;
        synchronized (store) {
            try {
                if (multipart) {
                    text = upload(path, type, body);
                } else {
                    JSONObject json = store.call(path, request(body));
                    if (json == null) {
                        code = 404;
                        json = Store.o("responseStatus", false, "responseMessage", "Unknown path " + path);
                    }
                    text = json.toString();
                }
            } catch (RuntimeException exc) {
                code = 500;
                text = Store.o("responseStatus", false, "responseMessage", String.valueOf(exc)).toString();
            }
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (multipart ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reads the JSON of the form field data; an absent or broken one gives an empty object. */
    private static JSONObject request(byte[] body) {
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("data=")) {
                try {
                    return new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
                } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException exc) {
                    break;
                }
            }
        }
        return new JSONObject();
    }

    /** Stores the file part of a multipart upload under users/ or groups/ by the base name of its file name. */
    private String upload(String path, String type, byte[] body) throws IOException {
        String folder = path.equals("/user/upload/image") ? "users"
                : path.equals("/group/upload/image") ? "groups" : null;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (folder == null || !boundary.find()) {
            return "Upload failed";
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int end = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            int head = text.indexOf("\r\n\r\n", start);
            if (end < 0 || head < 0) {
                break;
            }
            String headers = new String(text.substring(start, head).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (head < end && file.find()) {
                String name = new File(file.group(1).replace('\\', '/')).getName();
                if (name.isEmpty() || name.startsWith(".")) {
                    return "Upload failed: bad file name";
                }
                File dir = new File(uploads, folder);
                dir.mkdirs();
                Files.write(new File(dir, name).toPath(), Arrays.copyOfRange(body, head + 4, end));
                return "The file " + name + " has been uploaded successfully.";
            }
            start = end + 2;
        }
        return "Upload failed: no file";
    }
}
