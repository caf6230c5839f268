/*
 * Stand-in for the Flickr photo search service (api.flickr.com REST and its photo hosts), which
 * this project cannot reach. It answers the one call the app makes,
 * GET /services/rest/?method=flickr.photos.search&text=WORD&extras=url_m&format=json&nojsoncallback=1,
 * with Flickr's JSON shape ({"photos":{"photo":[{"id","title","url_m"}...]},"stat":"ok"}), listing
 * the image files of one folder whose names contain WORD (ignoring case), and it serves those
 * files at /photos/NAME. No API key is asked for. It listens on 127.0.0.1 only.
 * Run: java com.flickr.standin.FlickrServer FOLDER [PORT] (port 8080 by default, the app's
 * default base URL; port 0 takes a free one).
 */
package com.flickr.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FlickrServer {

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");

    private final File folder;
    private final HttpServer server;

    public FlickrServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/rest/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                search(exchange);
            }
        });
        server.createContext("/photos/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                photo(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** For example http://127.0.0.1:8080/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void search(HttpExchange exchange) throws IOException {
        String method = parameter(exchange, "method");
        String text = parameter(exchange, "text");
        if (!"flickr.photos.search".equals(method)) {
            send(exchange, 200, "application/json",
                    "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"}".getBytes("UTF-8"));
            return;
        }
        StringBuilder json = new StringBuilder();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/";
        // Matches come in file name order, all at once, and the photos object has no page, pages,
        // perpage or total fields, unlike Flickr, which pages results (100 per page by default)
        // and sorts by date posted unless told otherwise.
        for (String name : matches(text == null ? "" : text.toLowerCase(Locale.ROOT))) {
            String title = name.substring(0, name.lastIndexOf('.'));
            // Here the id is the file name without its extension, where Flickr gives numeric ids,
            // and entries carry none of Flickr's owner, secret, server or farm fields.
            json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(quote(title))
                    .append("\",\"title\":\"").append(quote(title)).append("\",\"url_m\":\"")
                    .append(quote(host + URLEncoder.encode(name, "UTF-8").replace("+", "%20"))).append("\"}");
        }
        send(exchange, 200, "application/json",
                ("{\"photos\":{\"photo\":[" + json + "]},\"stat\":\"ok\"}").getBytes("UTF-8"));
    }

    private List<String> matches(String word) {
        List<String> names = new ArrayList<String>();
        String[] files = folder.list();
        if (files == null || word.isEmpty()) {
            return names;
        }
        Arrays.sort(files);
        for (String name : files) {
            if (isImage(name) && name.toLowerCase(Locale.ROOT).contains(word)) {
                names.add(name);
            }
        }
        return names;
    }

    private static boolean isImage(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && IMAGE_TYPES.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private void photo(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/photos/".length()), "UTF-8");
        File file = new File(folder, name);
        if (name.contains("/") || name.contains("\\") || !isImage(name) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        send(exchange, 200, "image/" + ("jpg".equals(type) ? "jpeg" : type), Files.readAllBytes(file.toPath()));
    }

    private static String parameter(HttpExchange exchange, String key) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: FlickrServer FOLDER [PORT]");
            System.exit(2);
        }
        FlickrServer server = new FlickrServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("Flickr stand-in at " + server.getBaseUrl() + " serving " + args[0]);
    }
}
