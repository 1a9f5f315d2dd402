// Stand-in for the publisher's server behind AppSettings.serverUrl and storeGcmUrl; started by the
// start and the tests on 127.0.0.1 only (no other network). GET .../splash_9/<id> and
// .../exit_9/<id> answer the app-list JSON of the data file it is given (e.g. stubs/apps.json);
// GET .../images/<name> (AppSettings' image bases) answers the PNG of that name from the icons/
// folder beside the data file, or 404; any other request is a report (AppInstallTask's): it is recorded as "METHOD uri\nbody" and
// answered 200.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PublisherServer implements HttpHandler {
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final byte[] appList;
    private final Path icons;
    private final HttpServer server;

    private PublisherServer(int port, byte[] appList, Path icons) throws IOException {
        this.appList = appList;
        this.icons = icons;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on the given port (0: any free one), answering the app list read from dataFile. */
    public static PublisherServer start(int port, String dataFile) throws IOException {
        return new PublisherServer(port, Files.readAllBytes(Paths.get(dataFile)), Paths.get(dataFile).resolveSibling("icons"));
    }

    /** e.g. AppSettings.serverUrl = baseUrl() + "/api/service/app_link/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = new byte[0];
        int code = 200;
        if (path.matches(".*/images/[^/]+")) {
            Path icon = icons.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(icon)) {
                answer = Files.readAllBytes(icon);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                code = 404;
            }
        } else if (path.matches(".*/(splash_9|exit_9)/[^/]+")) {
            answer = appList;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
