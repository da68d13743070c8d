/*
 * Stand-in for the push SDK's push and log server (an outside ad service that is not rebuilt
 * here). A small HTTP server on 127.0.0.1: each request is answered with the body that the JSON
 * data file, read anew for each request, holds for its method name, the last segment of its path; a name with no body gets
 * 404. Other paths are served as files from the data folder (apk downloads). In the bodies,
 * {home} stands for this server's own address. Each request's path and params are printed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class PushServerStub implements HttpHandler {

    /** Each request as printed: its path, then its decoded params. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private final File mBodies;
    private final File mDataDir;
    private HttpServer mServer;

    public PushServerStub(File bodies, File dataDir) {
        mBodies = bodies;
        mDataDir = dataDir;
    }

    /** Starts on a free port of 127.0.0.1 and returns the server's home, ending in "/". */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return getHome();
    }

    public String getHome() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        // Lets an answer being sent finish first.
        mServer.stop(1);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String params = decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String line = exchange.getRequestMethod() + " " + path + (params.isEmpty() ? "" : " " + params);
        requests.add(line);
        System.out.println("[stub server] " + line);

        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        Object answer;
        try {
            answer = new JSONObject(new String(Files.readAllBytes(mBodies.toPath()), StandardCharsets.UTF_8)).opt(name);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        if (answer != null) {
            body = answer.toString().replace("{home}", getHome()).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(mDataDir, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(mDataDir.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    private static String decode(String form) throws IOException {
        StringBuilder params = new StringBuilder();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                params.append(params.length() == 0 ? "" : " ").append(URLDecoder.decode(pair, "UTF-8"));
            }
        }
        return params.toString();
    }
}
