/*
 * Stand-in for the order server (shop.example, express.shop.example, updates.example), which
 * can't be had: a small HTTPS server on port 4343 of this machine. It answers what the app asks:
 *   GET  /android.php?tab=<table>&IMEI=<digits>  the table from tables/<table>.txt as XML
 *   POST /put.php?comp=<tp_ref>&v=<versionCode>   keeps the CSV body in the upload folder
 *   GET  /<file name>                            that file from files/ (the new version)
 * A table file is read at each request: its first line names the columns, each further line is
 * a row, fields separated by ';'.
 * Run: java stubs/OrderServer.java <keystore.p12> <password> <upload folder> [stubs folder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OrderServer {
    static Path stubs, uploads;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        uploads = Files.createDirectories(Paths.get(args[2]));
        stubs = Paths.get(args.length > 3 ? args[3] : "stubs");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 4343), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/android.php", OrderServer::table);
        server.createContext("/put.php", OrderServer::put);
        server.createContext("/", OrderServer::file);
        server.start();
        System.out.println("order server stand-in on https://127.0.0.1:4343");
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static void table(HttpExchange ex) throws IOException {
        String tab = query(ex).getOrDefault("tab", "");
        Path file = stubs.resolve("tables").resolve(tab + ".txt");
        if (!tab.matches("\\w+") || !Files.isRegularFile(file)) {
            send(ex, 404, ("no table " + tab).getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split(";");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><table>");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] values = line.split(";", -1);
            xml.append('<').append(tab).append('>');
            for (int i = 0; i < columns.length; i++) {
                xml.append('<').append(columns[i]).append('>')
                        .append(i < values.length ? escape(values[i]) : "")
                        .append("</").append(columns[i]).append('>');
            }
            xml.append("</").append(tab).append('>');
        }
        xml.append("</table>");
        send(ex, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void put(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, new byte[0]);
            return;
        }
        String comp = query(ex).getOrDefault("comp", "").replaceAll("\\W", "_");
        try {
            Files.write(uploads.resolve(comp + "_" + System.currentTimeMillis() + ".csv"), body);
        } catch (IOException e) {
            send(ex, 500, ("not kept: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange ex) throws IOException {
        Path name = Paths.get(ex.getRequestURI().getPath()).getFileName();
        Path file = name == null ? null : stubs.resolve("files").resolve(name);
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, Files.readAllBytes(file));
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
