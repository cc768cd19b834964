/*
 * Replacement for the festival's servers (package feed, asset files, uploads), which can't be had
 * here. It serves the plain files under its data folder at the paths the app asks for
 * (/api/Fest.svc/packages/1 is data/api/Fest.svc/packages/1.json) and answers uploads it has no
 * file for with an empty 200. It computes nothing it isn't given.
 */
package festserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FestServer {

    public final File root;
    public HttpServer server;

    public FestServer(File root) {
        this.root = root;
    }

    /**
     * Starts on port 18088 of this machine, which the sample feed's radio and presence urls name,
     * and returns its base url, http://localhost:18088.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 18088), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path);
        if (!file.isFile()) {
            file = new File(root, path + ".json");
        }
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        int status;
        if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            body = Files.readAllBytes(file.toPath());
            status = 200;
        } else {
            body = new byte[0];
            status = "POST".equals(exchange.getRequestMethod()) ? 200 : 404;
        }
        System.out.println("festserver: " + exchange.getRequestMethod() + " " + path + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
