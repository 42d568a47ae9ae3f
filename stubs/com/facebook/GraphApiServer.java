// Stand-in for Facebook's Graph API (part of the Facebook stand-in, see CallbackManager): an HTTPS
// server on 127.0.0.1:443 that whatever runs the Graph jobs starts. The JVM's settings bring the
// code's fixed https://graph.facebook.com here: -Djdk.net.hosts.file points the host at 127.0.0.1,
// and the key store of javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword) holds
// the certificate for that host that the server shows and the client trusts. It serves
//   GET /me/apprequests?access_token=T         -> {"data":[{"id":…,"message":…,"data":…}, …]}, T's user's requests
//   GET /{id}?method=delete&access_token=T     -> {"success":true}, that request deleted
// from the tokens that logins gave and the requests that game request dialogs sent, held in memory.
package com.facebook;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GraphApiServer {
    private static final Map<String, String> usersByToken = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Map<String, String>>> requestsByUser = new ConcurrentHashMap<>();
    private static final AtomicLong nextRequestId = new AtomicLong(1000);
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GraphApiServer::handle);
        server.start();
    }

    public static void addToken(String token, String userId) {
        usersByToken.put(token, userId);
    }

    /** Stores one request for each recipient, with ids "{requestId}_{recipient}"; returns the request id. */
    public static String addRequest(String fromUserId, List<String> recipients, String message, String data) {
        String requestId = String.valueOf(nextRequestId.incrementAndGet());
        for (String recipient : recipients) {
            Map<String, String> request = new HashMap<>();
            request.put("id", requestId + "_" + recipient);
            request.put("from", fromUserId);
            request.put("message", message);
            request.put("data", data);
            requestsByUser.computeIfAbsent(recipient, user -> new ConcurrentHashMap<>()).put(request.get("id"), request);
        }
        return requestId;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        // The token is read from the query only; the Graph API also takes it from an Authorization
        // header.
        String user = usersByToken.get(String.valueOf(query.get("access_token")));
        String path = exchange.getRequestURI().getPath();

        int status = 200;
        Object body;
        Map<String, Map<String, String>> requests = user == null ? null
                : requestsByUser.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        if (requests == null) {
            status = 400;
            // The Graph API answers errors as an object with message, type and code, not as a bare
            // string.
            body = Collections.singletonMap("error", "Invalid OAuth access token");
        } else if (path.equals("/me/apprequests")) {
            // Each request's from field is the sender's id string, whereas the Graph API gives an
            // object with id and name; no paging block is added.
            body = Collections.singletonMap("data", new ArrayList<>(requests.values()));
        } else if ("delete".equals(query.get("method")) && requests.remove(path.substring(1)) != null) {
            body = Collections.singletonMap("success", true);
        } else {
            // A GET of /{id} without method=delete also ends here, whereas the Graph API would
            // return that request.
            status = 404;
            body = Collections.singletonMap("error", "Unknown path components: " + path);
        }

        byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
