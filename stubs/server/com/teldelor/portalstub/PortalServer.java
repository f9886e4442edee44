// Stand-in for the portal's server (the e-learning portal behind <sub>.lms-host.example and
// <sub>.portal.example), used by the tests and the start command. It answers, over HTTPS on
// 127.0.0.1:443, every endpoint the app's own HTTP code calls, from stubs/server/portal-data.json.
// Settings: -Dportal.keystore, -Dportal.keystore.password (made by build/portal-cert.sh),
// -Dportal.data (default stubs/server/portal-data.json), -Dportal.port (default 443), -Dportal.log.
package com.teldelor.portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in once per JVM and offers the test hooks. Robolectric loads classes anew in each
 * sandbox, so the running server is found through a JVM-wide MBean, never through a static field:
 * the hooks below work from any sandbox.
 */
public final class PortalServer {

    /** The JVM-wide handle of the running server. */
    public interface Control {
        void failNext(String path, int status);

        void reset();

        String sessionCookie(String subdomain, String login);

        Map<String, String> registrationTokens(String subdomain, String login);
    }

    private static final String MBEAN = "com.teldelor.portalstub:type=PortalServer";

    private PortalServer() {
    }

    /** Binds 127.0.0.1:443 (or -Dportal.port) once per JVM; later calls do nothing. */
    public static void start() {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (beans) {
            try {
                ObjectName name = new ObjectName(MBEAN);
                if (beans.isRegistered(name)) return;
                Portal portal = new Portal();
                HttpsServer server = bind(portal);
                beans.registerMBean(new StandardMBean(portal, Control.class), name);
                System.setProperty("portalstub.address", "https://127.0.0.1:" + server.getAddress().getPort());
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Portal stand-in could not start: " + e, e);
            }
        }
    }

    /** The next request to this path (query left out) gets this status instead of its answer. */
    public static void failNext(String path, int status) {
        call("failNext", new Object[]{path, status}, String.class.getName(), "int");
    }

    /** Forgets sessions, favourites, plans, course states, push tokens and sign-ups. */
    public static void reset() {
        call("reset", new Object[0]);
    }

    /** A signed-in session for a member of an organization, as the Cookie header value. */
    public static String sessionCookie(String subdomain, String login) {
        return (String) call("sessionCookie", new Object[]{subdomain, login},
                String.class.getName(), String.class.getName());
    }

    /** The push tokens the user registered in that organization: device id to token. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> registrationTokens(String subdomain, String login) {
        return (Map<String, String>) call("registrationTokens", new Object[]{subdomain, login},
                String.class.getName(), String.class.getName());
    }

    /** Runs the stand-in by itself until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Portal stand-in on " + System.getProperty("portalstub.address"));
        new CountDownLatch(1).await();
    }

    private static Object call(String operation, Object[] args, String... signature) {
        start();
        try {
            return ManagementFactory.getPlatformMBeanServer()
                    .invoke(new ObjectName(MBEAN), operation, args, signature);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Portal stand-in hook " + operation + " failed: " + cause, cause);
        }
    }

    private static HttpsServer bind(Portal portal) throws Exception {
        String path = System.getProperty("portal.keystore", "target/portal-cert/portal-keystore.p12");
        char[] password = System.getProperty("portal.keystore.password", "portalstub").toCharArray();
        if (!new File(path).isFile()) {
            throw new IllegalStateException("No keystore at " + path + ": run build/portal-cert.sh <target-dir>"
                    + " and set -Dportal.keystore");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        // The first TLS provider: under Robolectric that is Conscrypt, whose engine works here, while
        // the JDK's own engine fails there (Conscrypt's EC parameters reject the JDK's curve list).
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        int port = Integer.parseInt(System.getProperty("portal.port", "443"));
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "portalstub-worker");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> serve(portal, exchange));
        // The dispatcher thread takes the daemon flag of the thread that starts the server, so a
        // daemon starts it: the stand-in never keeps a JVM alive.
        Thread starter = new Thread(server::start, "portalstub-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return server;
    }

    private static void serve(Portal portal, HttpExchange exchange) {
        try (exchange) {
            Req req = new Req(exchange);
            Res res;
            try {
                res = portal.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = Res.json(500, "{\"error\":\"Internal server error\"}");
            }
            if (Boolean.getBoolean("portal.log")) {
                System.err.println("portalstub: " + req.method + " " + req.host + req.rawTarget + " -> " + res.status);
            }
            for (Map.Entry<String, List<String>> header : res.headers.entrySet()) {
                for (String value : header.getValue()) exchange.getResponseHeaders().add(header.getKey(), value);
            }
            boolean empty = res.body.length == 0 || req.method.equals("HEAD") || res.status == 204 || res.status == 304;
            exchange.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One request: host, path (slashes collapsed, so "//neeman/x" is "/neeman/x"), query, cookies, form. */
    static final class Req {
        final String method;
        final String host;
        final String rawTarget;
        final String path;
        final Map<String, String> query;
        final Map<String, List<String>> cookies = new HashMap<>();
        final byte[] body;
        private final HttpExchange exchange;

        Req(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String h = hostHeader == null ? "" : hostHeader.trim().toLowerCase(Locale.ROOT);
            host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            // URI("//neeman/x") would read "neeman" as an authority, so the raw target is used.
            String target = exchange.getRequestURI().toString();
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            rawTarget = target;
            int q = target.indexOf('?');
            String rawPath = q < 0 ? target : target.substring(0, q);
            String decoded = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
            String collapsed = decoded.replaceAll("/{2,}", "/");
            path = collapsed.length() > 1 && collapsed.endsWith("/")
                    ? collapsed.substring(0, collapsed.length() - 1) : (collapsed.isEmpty() ? "/" : collapsed);
            query = parsePairs(q < 0 ? "" : target.substring(q + 1));
            List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String line : cookieHeaders) {
                    for (String part : line.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq <= 0) continue;
                        cookies.computeIfAbsent(part.substring(0, eq).trim(), k -> new ArrayList<>())
                                .add(part.substring(eq + 1).trim());
                    }
                }
            }
            body = exchange.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Form fields of a url-encoded body (whatever its declared type), else empty. */
        Map<String, String> form() {
            String text = bodyText().trim();
            return text.startsWith("{") || text.startsWith("[") ? new HashMap<>() : parsePairs(text);
        }

        boolean wantsJson() {
            String accept = header("Accept");
            return (accept != null && accept.contains("json")) || header("X-Requested-With") != null
                    || path.endsWith(".json");
        }

        static Map<String, String> parsePairs(String text) {
            Map<String, String> pairs = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) return pairs;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                pairs.putIfAbsent(key, value);
            }
            return pairs;
        }
    }

    /** One answer. */
    static final class Res {
        final int status;
        final byte[] body;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Res(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) header("Content-Type", contentType);
        }

        static Res json(int status, String json) {
            return new Res(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Res html(int status, String html) {
            return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Res redirect(String location) {
            return new Res(302, null, new byte[0]).header("Location", location);
        }

        Res header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }

        Res cookie(String name, String value) {
            return header("Set-Cookie", name + "=" + value + "; path=/; HttpOnly");
        }
    }
}
