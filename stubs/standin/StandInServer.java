/*
 * Plain stand-in for the game's server (www.studio.example) and the two geo-IP services
 * (api.myip.com, api.ip.sb), which are not reachable here. It answers over HTTPS on 127.0.0.1:443
 * from its own settings and from what it was sent: it records every request (events and crash
 * reports among them), answers InitVariable with the settings line it is given and the geo-IP
 * paths with the country it is given. The app's host names reach it by settings, not by code:
 * jdk.net.hosts.file maps them to 127.0.0.1 and javax.net.ssl.trustStore trusts its certificate,
 * whose key store the system property standin.keystore names (password standin.storepass).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {
    private static StandInServer running;
    private final List<String> requests = new ArrayList<String>();
    private String initVariable = "0,0,0,0,0,0";
    private String country = null;
    private boolean answering = true;

    /** Starts the stand-in once for this process; later calls return the one running. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            char[] password = System.getProperty("standin.storepass", "standin").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            running = new StandInServer();
            server.createContext("/", running);
            server.start();
        }
        return running;
    }

    /** The reply to InitVariable: six comma-separated fields. */
    public synchronized void setInitVariable(String line) {
        initVariable = line;
    }

    /** The two-letter code the geo-IP services report; null for a reply without one. */
    public synchronized void setCountry(String code) {
        country = code;
    }

    /** When false, requests are recorded and the connection closed with no answer. */
    public synchronized void setAnswering(boolean answer) {
        answering = answer;
    }

    /** Every request so far, as "host/path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public synchronized void clear() {
        requests.clear();
    }

    private synchronized String answer(String host, String path, String client) {
        switch (host + path) {
            case "www.studio.example/Game/MergeBox/getdata.aspx":
            case "www.studio.example/Android/CrashLog/getdata.aspx":
                return "OK";
            case "www.studio.example/Game/Report/InitVariable.aspx":
                return initVariable;
            case "api.myip.com/":
                return "{\"ip\":\"" + client + "\"" + (country == null ? "" : ",\"country\":\""
                        + new Locale("", country).getDisplayCountry(Locale.US) + "\",\"cc\":\"" + country + "\"") + "}";
            case "api.ip.sb/geoip":
                return "{\"ip\":\"" + client + "\"" + (country == null ? "" : ",\"country_code\":\"" + country
                        + "\",\"country\":\"" + new Locale("", country).getDisplayCountry(Locale.US) + "\"") + "}";
            default:
                return null;
        }
    }

    public void handle(HttpExchange exchange) throws java.io.IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            requests.add(host + path + (query == null ? "" : "?" + query));
            if (!answering) {
                exchange.close();
                return;
            }
        }
        String body = answer(host, path, exchange.getRemoteAddress().getAddress().getHostAddress());
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
