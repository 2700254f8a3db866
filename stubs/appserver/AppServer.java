/*
 * Answers HTTPS requests on port 50000 under /AppServer/notes/, choosing by path suffix, and gives
 * any other path a 404 with no body. The version reply is built once in the constructor. A code
 * request stores a six-digit code for the mobile, and registration succeeds only when the given
 * code equals that stored code, which it then removes so the code works once. start must run
 * before stop, which uses the server that start creates.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server, https://app-server.example:50000/AppServer/notes/, which can't be
 * had here. It answers the version query with the version it was started with, "sends" each
 * registration code as a line on its console and keeps the accounts in memory. Its key is
 * target/server.p12, made during the build. Usage: AppServer versionNumber apkAddress notes
 */
public class AppServer {
    /** The last code sent to each mobile. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Registered accounts: mobile to {password, job number}. */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String versionJson;
    private HttpsServer server;

    public AppServer(int versionNumber, String apkAddress, String notes) {
        versionJson = "{\"code\":1,\"version\":{\"v_number\":" + versionNumber + ",\"v_address\":"
                + quote(apkAddress) + ",\"v_meno\":" + quote(notes) + "}}";
    }

    public static void main(String[] args) throws Exception {
        new AppServer(Integer.parseInt(args[0]), args[1], args[2]).start();
        System.out.println("Listening on port 50000");
    }

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets SunJSSE up now: started in a test before Robolectric puts Conscrypt first, it would
        // otherwise reset every connection.
        ssl.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress(50000), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/AppServer/notes/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String mobile = query.get("mobile");
        String reply;
        if (path.endsWith("/QueryVersion")) {
            reply = versionJson;
        } else if (path.endsWith("/verifyRegistCode")) {
            reply = sendCode(mobile);
        } else if (path.endsWith("/NotNotesTellNo")) {
            reply = register(mobile, query);
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sendCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return reply(0, "No mobile given");
        }
        if (accounts.containsKey(mobile)) {
            return reply(2, "This mobile is already registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": your registration code is " + code);
        return reply(1, "The code has been sent to " + mobile);
    }

    private String register(String mobile, Map<String, String> query) {
        if (mobile != null && accounts.containsKey(mobile)) {
            return reply(2, "This mobile is already registered");
        }
        if (mobile == null || !codes.remove(mobile, query.get("code"))) {
            return reply(3, "Wrong verification code");
        }
        accounts.put(mobile, new String[] {query.get("password"), query.get("jobnumber")});
        return reply(1, "Registered " + mobile);
    }

    private static String reply(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
