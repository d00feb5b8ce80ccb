package cz.melrorex.orderkiss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's back office at https://app.vendor.example/orderkiss/, which UpdateApp
 * calls: versions_OK4.php answers the published RELEASE and DEBUG versions, activator.php answers
 * a known activation code with the unit's FTP account (FTP_DEST, FTP_LOGIN, FTP_PASS) and refuses
 * any other code (403), and the other names (orderkiss4_release.apk, orderkiss4_debug.apk,
 * manual.pdf) are served from the given folder. HTTPS on loopback port 443, with the certificate
 * of backoffice.p12 beside this class; the tests and the start resolve app.vendor.example to
 * loopback through the hosts file and trust that certificate (surefire's argLine in pom.xml).
 */
public final class BackOffice implements AutoCloseable {

    private static final String PATH = "/orderkiss/";

    private final HttpsServer server;
    private final File files;
    private final String versions;
    private final Map<String, String> activations = new ConcurrentHashMap<>();

    public BackOffice(File files, String release, String debug) throws Exception {
        this.files = files;
        versions = new JSONObject().put("RELEASE", release).put("DEBUG", debug).toString();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackOffice.class.getResourceAsStream("backoffice.p12")) {
            keys.load(in, "orderkiss".toCharArray());
        }
        KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManager.init(keys, "orderkiss".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManager.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Makes the code known: activating with it hands out this FTP account. */
    public void activation(String code, String ftpDest, String ftpLogin, String ftpPass) throws Exception {
        activations.put(code, new JSONObject().put("FTP_DEST", ftpDest).put("FTP_LOGIN", ftpLogin).put("FTP_PASS", ftpPass).toString());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (name.equals("versions_OK4.php")) {
            reply(exchange, 200, versions.getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("activator.php")) {
            String account = activations.get(form(body).getOrDefault("code", ""));
            reply(exchange, account == null ? 403 : 200, account == null ? new byte[0] : account.getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(files, name);
            reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        }
    }

    /** The fields of a form-encoded body (code=...). */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(field.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
