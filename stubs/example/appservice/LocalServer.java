package example.appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stand-in for the app's outside servers (not served by any registry, not the real services):
 * one small HTTP server on localhost for the assistant cards, articles and banners, the marks,
 * the theme list and the update check. It only serves data files; it has no answers of its own.
 *
 * The app reaches it through net.bravidor.netcommon.request.ServerBase: with the system property
 * "xphone.server.base" set to {@link #getBaseUrl()}, "http://HOST.example/PATH" is asked here as
 * "/HOST.example/PATH". Query and form parameters are read alike; "common" (the signed device
 * params) is ignored. The answer is the first data file found under the data directory:
 * "HOST.example/PATH/KEY-VALUE.json" for each parameter (keys in order), then "HOST.example/PATH.json",
 * then "HOST.example/PATH" itself. Files hold the whole answer, e.g. the
 * {"code":200,"msg":"","reqId":"","result":{...}} envelope. No file gives HTTP 404.
 *
 * Start it with {@link #start(File)} (tests) or from the command line:
 * java -cp CLASSES example.appservice.LocalServer [port] [dataDir]
 */
public class LocalServer {
    /** The data files of the repository, relative to the project directory. */
    public static final String DEFAULT_DATA_DIR = "stubs/server-data";

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private LocalServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on a free localhost port, serving the files under dataDir.
     */
    public static LocalServer start(File dataDir) throws IOException {
        return new LocalServer(dataDir, 0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        LocalServer local = new LocalServer(dir, port);
        System.out.println("Serving " + dir.getAbsolutePath() + " at " + local.getBaseUrl());
    }

    /** The value for the "xphone.server.base" property, e.g. "http://127.0.0.1:41234". */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** The paths asked so far, each with its parameters (without "common"), e.g. "/br.appservice.example/api/advert/banner?places=51". */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = new TreeMap<String, String>();
        readPairs(exchange.getRequestURI().getRawQuery(), params);
        readPairs(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        params.remove("common");
        StringBuilder asked = new StringBuilder(path);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            asked.append(asked.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        requests.add(asked.toString());

        File file = path.contains("..") ? null : find(URLDecoder.decode(path, "UTF-8"), params);
        byte[] body;
        int status;
        if (file != null) {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".html")
                    ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
        } else {
            status = 404;
            body = ("No data file for " + path).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private File find(String path, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            File file = new File(dataDir, path + "/" + entry.getKey() + "-" + entry.getValue() + ".json");
            if (file.isFile()) {
                return file;
            }
        }
        File file = new File(dataDir, path + ".json");
        if (file.isFile()) {
            return file;
        }
        file = new File(dataDir, path);
        return file.isFile() ? file : null;
    }

    private static void readPairs(String text, Map<String, String> params) throws IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int len;
        while ((len = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, len);
        }
        in.close();
        return buffer.toByteArray();
    }
}
