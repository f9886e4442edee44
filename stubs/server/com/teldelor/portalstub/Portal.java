// Stand-in for the portal's server, used by the tests and the start command: the endpoints the
// app calls, answered from the data file (PortalData) and the request, with state kept in memory.
package com.teldelor.portalstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.teldelor.portalstub.PortalServer.Req;
import com.teldelor.portalstub.PortalServer.Res;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.teldelor.portalstub.PortalData.str;
import static com.teldelor.portalstub.PortalData.strings;

/** The portal: routes each request by host and path. Every public method runs under the lock. */
final class Portal implements PortalServer.Control {
    static final String SESSION = "_base_session";
    /** The organizations' identity provider for single sign-on, off the portal's domains. */
    static final String IDENTITY_PROVIDER = "idp.example";
    private static final String EVOLVE = "/evolve/api/v1/enrollment_course_activities/";
    private static final String TARGETS = "/uploads/resource_courses/targets/";
    private static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** A browser session: anonymous (csrf token only) until someone signs in. */
    static final class Session {
        final String id;
        final String org;
        final String userId;
        final String csrf;
        String flash;
        String rAuth;

        Session(String id, String org, String userId, String csrf) {
            this.id = id;
            this.org = org;
            this.userId = userId;
            this.csrf = csrf;
        }
    }

    /** Everything the portal remembers; keyed by "org/userId" where per member. */
    static final class State {
        final Map<String, Session> sessions = new HashMap<>();
        final Map<String, String[]> appSessions = new HashMap<>();
        final Map<String, Set<String>> favorites = new HashMap<>();
        final Map<String, Set<String>> plans = new HashMap<>();
        final Map<String, Map<String, String>> history = new HashMap<>();
        final Map<String, Map<String, String>> devices = new HashMap<>();
        final Map<String, JsonObject> evolve = new HashMap<>();
        final Map<String, JsonObject> profiles = new HashMap<>();
        final Map<String, Deque<Integer>> failures = new HashMap<>();
        /** Single sign-on tickets the identity provider issued: {org, userId}, each used once. */
        final Map<String, String[]> ssoTickets = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    private PortalData data = new PortalData();
    private State state = new State();
    private final Pages pages = new Pages(this);

    // ---------------------------------------------------------------- hooks (PortalServer.Control)

    @Override
    public synchronized void failNext(String path, int status) {
        state.failures.computeIfAbsent(path.replaceAll("/{2,}", "/"), k -> new ArrayDeque<>()).add(status);
    }

    @Override
    public synchronized void reset() {
        data = new PortalData();
        state = new State();
    }

    @Override
    public synchronized String sessionCookie(String subdomain, String login) {
        JsonObject user = data.member(subdomain, login);
        if (user == null) throw new IllegalArgumentException("No member " + login + " in " + subdomain);
        return SESSION + "=" + newSession(subdomain, str(user, "id")).id;
    }

    @Override
    public synchronized Map<String, String> registrationTokens(String subdomain, String login) {
        JsonObject user = data.member(subdomain, login);
        return user == null ? new HashMap<>() : new TreeMap<>(devices(subdomain, str(user, "id")));
    }

    // ---------------------------------------------------------------- routing

    /** One request in the context of its organization. */
    final class Call {
        final Req req;
        final JsonObject org;
        final String sub;
        final Session session;
        final JsonObject user;
        final JsonObject membership;

        Call(Req req, JsonObject org) {
            this.req = req;
            this.org = org;
            this.sub = str(org, "subdomain");
            // Package files also let in the r_auth cookie that the Evolve auth answer sets.
            Session s = signedIn(req, sub);
            for (String token : req.path.startsWith(TARGETS) ? req.cookies.getOrDefault("r_auth", List.of()) : List.<String>of()) {
                for (Session other : state.sessions.values()) {
                    if (s == null && token.equals(other.rAuth) && other.org.equals(sub)) s = other;
                }
            }
            this.session = s;
            this.user = session == null ? null : data.user(session.userId);
            this.membership = user == null ? null : data.membership(user, sub);
        }

        String userId() {
            return str(user, "id");
        }

        String url(String path) {
            return "https://" + req.host + (path.startsWith("/") ? path : "/" + path);
        }

        String postLogin() {
            return str(membership.getAsJsonObject("who_am_i"), "post_login_location");
        }
    }

    synchronized Res handle(Req req) {
        Deque<Integer> refusals = state.failures.get(req.path);
        if (refusals != null && !refusals.isEmpty()) {
            return Res.json(refusals.poll(), "{\"error\":\"Refused once by the test hook\"}");
        }
        if (req.host.equals(IDENTITY_PROVIDER)) return identityProvider(req);
        JsonObject apps = data.root.getAsJsonObject("partner_apps");
        for (String key : apps.keySet()) {
            JsonObject app = apps.getAsJsonObject(key);
            String suffix = "." + str(app, "domain");
            if (req.host.endsWith(suffix)) {
                return partnerApp(req, key, app, req.host.substring(0, req.host.length() - suffix.length()));
            }
        }
        String sub = null;
        for (String base : data.baseDomains()) {
            if (req.host.endsWith("." + base)) sub = req.host.substring(0, req.host.length() - base.length() - 1);
        }
        JsonObject org = sub == null || sub.contains(".") ? null : data.org(sub);
        if (org == null) return notFound(req, "Unknown organization " + req.host);
        return route(new Call(req, org));
    }

    private Res route(Call c) {
        Req r = c.req;
        String p = r.path;
        boolean get = r.method.equals("GET") || r.method.equals("HEAD");
        boolean post = r.method.equals("POST");
        Matcher m;
        if (get && (p.equals("/neeman/info") || p.equals("/neeman/info.json"))) return Res.json(200, orgInfo(c.org).toString());
        if (get && p.equals("/student") && r.query.containsKey("app")) return jwtForm(c, r.query.get("app"));
        if (get && (p.equals("/student") || p.equals("/student/authentication"))) return signInPage(c);
        if (post && p.equals("/student/authentication")) return passwordLogin(c);
        if (p.equals("/student/authentication/register")) return signUp(c);
        if (get && p.equals("/student/authentication/logout")) return logout(c);
        if (p.equals("/auth/saml") || p.equals("/auth/saml/callback")) return saml(c);
        if (get && p.equals("/auth/google_oauth2/callback")) {
            String token = r.query.containsKey("access_token") ? r.query.get("access_token") : r.query.get("code");
            return tokenLogin(c, "google", token);
        }
        if (get && p.equals("/authentication/fb_callback")) return tokenLogin(c, "facebook", r.query.get("access_token"));
        if (get && p.equals("/neeman/launch")) return launch(c);
        if (get && p.equals("/")) {
            if (c.membership != null) return Res.redirect(c.url(c.postLogin()));
            List<String> methods = strings(c.org.getAsJsonArray("authentication_methods"));
            return Res.redirect(c.url(methods.contains("password") ? "/student/authentication" : "/auth/saml"));
        }
        // Everything below needs a signed-in member of this organization.
        if (c.membership == null) return unauthorized(r);
        if (get && p.equals("/neeman/who_am_i.json")) return Res.json(200, whoAmI(c).toString());
        if (get && p.equals("/neeman/content_type_filters.json")) return Res.json(200, orBlank(c.org.get("content_filters"), "[[],[]]"));
        if (get && p.equals("/student/history/types.json")) return Res.json(200, orBlank(c.org.get("history_filters"), "[]"));
        if (get && p.equals("/neeman/switchable_organizations.json")) return Res.json(200, switchable(c).toString());
        if (p.equals("/android_registration_tokens")) return registrationToken(c);
        if (get && (m = match("/student/activity/([^/]+)/detail", p)) != null) return detail(c, m.group(1));
        if ((m = match("/student/course_favorites/([^/]+)/(favorite|unfavorite)", p)) != null) {
            return favourite(c, m.group(1), m.group(2).equals("favorite"));
        }
        if ((m = match("/student/plan_enrollments/(add|remove)/([^/]+)", p)) != null) {
            boolean add = m.group(1).equals("add");
            boolean allowed = r.method.equals("PUT") || (add ? post : r.method.equals("DELETE"));
            return allowed ? plan(c, m.group(2), add) : Res.json(405, "{\"status\":\"failed\"}");
        }
        if (p.startsWith(EVOLVE)) return evolve(c, p.substring(EVOLVE.length()));
        if (get && p.startsWith(TARGETS)) return upload(c, p.substring(TARGETS.length()));
        if (p.equals("/student/home/edit_company_info") || match("/student/users/[^/]+/edit", p) != null) {
            return pages.form(c);
        }
        if (get) return pages.page(c);
        return notFound(r, "No route for " + r.method + " " + p);
    }

    // ---------------------------------------------------------------- sessions and sign-in

    Session newSession(String org, String userId) {
        Session s = new Session(token(24), org, userId, token(24));
        state.sessions.put(s.id, s);
        return s;
    }

    /** The request's session for this organization (anonymous or not). */
    private Session session(Req req, String org) {
        for (String id : req.cookies.getOrDefault(SESSION, List.of())) {
            Session s = state.sessions.get(id);
            if (s != null && s.org.equals(org)) return s;
        }
        return null;
    }

    private Session signedIn(Req req, String org) {
        for (String id : req.cookies.getOrDefault(SESSION, List.of())) {
            Session s = state.sessions.get(id);
            if (s != null && s.org.equals(org) && s.userId != null) return s;
        }
        return null;
    }

    private static boolean isApi(Req r) {
        String p = r.path;
        return r.wantsJson() || p.startsWith("/neeman/") || p.startsWith("/evolve/") || p.startsWith("/uploads/")
                || p.startsWith("/android_registration_tokens") || p.startsWith("/student/course_favorites")
                || p.startsWith("/student/plan_enrollments") || p.endsWith("/detail");
    }

    private Res unauthorized(Req r) {
        if (isApi(r)) return Res.json(401, "{\"error\":\"You need to sign in before continuing.\"}");
        return Res.redirect("https://" + r.host + "/student/authentication");
    }

    Res notFound(Req r, String message) {
        if (isApi(r) || r.path.startsWith("/student/authentication")) return Res.json(404, error(message));
        return Res.html(404, Pages.layout("Not found", "<p class=\"errors\">" + Pages.esc(message) + "</p>"));
    }

    private Res signInPage(Call c) {
        return formPage(c, (csrf, flash) -> pages.signIn(c.org, csrf, flash));
    }

    /** A form page of the request's session (a new anonymous one if none), its flash shown once. */
    private Res formPage(Call c, BiFunction<String, String, String> page) {
        Session s = session(c.req, c.sub);
        boolean fresh = s == null;
        if (fresh) s = newSession(c.sub, null);
        String flash = s.flash;
        s.flash = null;
        Res res = Res.html(200, page.apply(s.csrf, flash));
        return fresh ? res.cookie(SESSION, s.id) : res;
    }

    /** Null when the form carries the csrf token of the request's session, else the refusal. */
    private Res csrfRefusal(Call c, Map<String, String> form) {
        Session s = session(c.req, c.sub);
        if (s == null || !s.csrf.equals(form.get("authenticity_token"))) {
            return Res.html(422, Pages.layout("Rejected", "<p class=\"errors\">Invalid authenticity token.</p>"));
        }
        return null;
    }

    /** Signs the user in: a new session cookie and a redirect to the post-login location. */
    private Res signIn(Call c, JsonObject user) {
        Session old = session(c.req, c.sub);
        if (old != null) state.sessions.remove(old.id);
        Session s = newSession(c.sub, str(user, "id"));
        String location = str(data.membership(user, c.sub).getAsJsonObject("who_am_i"), "post_login_location");
        return Res.redirect(c.url(location)).cookie(SESSION, s.id);
    }

    private boolean passwordMatches(JsonObject user, String org, String password) {
        return user != null && password != null && password.equals(str(data.membership(user, org), "password"));
    }

    private Res passwordLogin(Call c) {
        Map<String, String> form = c.req.form();
        Res refusal = csrfRefusal(c, form);
        if (refusal != null) return refusal;
        JsonObject user = data.member(c.sub, form.get("login"));
        boolean enabled = strings(c.org.getAsJsonArray("authentication_methods")).contains("password");
        if (enabled && passwordMatches(user, c.sub, form.get("password"))) return signIn(c, user);
        session(c.req, c.sub).flash = enabled ? "Invalid login or password." : "Password sign-in is not enabled.";
        return Res.redirect(c.url("/student/authentication"));
    }

    private Res saml(Call c) {
        List<String> methods = strings(c.org.getAsJsonArray("authentication_methods"));
        if (!methods.contains("saml") && !methods.contains("oauth")) return notFound(c.req, "No single sign-on");
        if (c.req.path.equals("/auth/saml")) {
            return Res.redirect("https://" + IDENTITY_PROVIDER + "/sso?org=" + c.sub + "&acs="
                    + URLEncoder.encode(c.url("/auth/saml/callback"), StandardCharsets.UTF_8));
        }
        String[] ticket = state.ssoTickets.remove(c.req.query.getOrDefault("ticket", ""));
        if (ticket == null || !ticket[0].equals(c.sub)) {
            return Res.html(401, Pages.layout("Rejected", "<p class=\"errors\">Invalid single sign-on ticket.</p>"));
        }
        return signIn(c, data.user(ticket[1]));
    }

    /**
     * The identity provider: its sign-on form for an organization's callback (acs) on the portal; a
     * right password returns there with a one-time ticket, a wrong one shows the form again.
     */
    private Res identityProvider(Req r) {
        Map<String, String> in = r.method.equals("POST") ? r.form() : r.query;
        String sub = in.get("org");
        String acs = in.getOrDefault("acs", "");
        JsonObject org = data.org(sub);
        boolean known = org != null && data.baseDomains().stream()
                .anyMatch(base -> acs.equals("https://" + sub + "." + base + "/auth/saml/callback"));
        if (!r.path.equals("/sso") || !known) return notFound(r, "Unknown service provider");
        String flash = null;
        if (r.method.equals("POST")) {
            JsonObject user = data.member(sub, in.get("login"));
            if (passwordMatches(user, sub, in.get("password"))) {
                String ticket = token(24);
                state.ssoTickets.put(ticket, new String[]{sub, str(user, "id")});
                return Res.redirect(acs + "?ticket=" + ticket);
            }
            flash = "Invalid login or password.";
        }
        return Res.html(200, pages.identityProvider(org, acs, flash));
    }

    /** Google and Facebook: a token "<provider>-...-<email>" issued for a member signs that member in. */
    private Res tokenLogin(Call c, String provider, String token) {
        if (!strings(c.org.getAsJsonArray("authentication_methods")).contains(provider)) {
            return Res.json(403, error(provider + " sign-in is not enabled for " + c.sub));
        }
        JsonObject found = null;
        // Unlike real Google or Facebook sign-in, neither provider is asked to check the token; a
        // token passes on its shape alone, by its provider prefix and a member's e-mail at its
        // end.
        for (JsonObject user : data.users) {
            String email = str(user, "email");
            if (token != null && !email.isEmpty() && token.startsWith(provider + "-") && token.endsWith("-" + email)
                    && data.membership(user, c.sub) != null) {
                found = user;
            }
        }
        if (found == null) return Res.json(401, error("Invalid " + provider + " token"));
        Session s = newSession(c.sub, str(found, "id"));
        String location = str(data.membership(found, c.sub).getAsJsonObject("who_am_i"), "post_login_location");
        Res res = c.req.wantsJson()
                ? Res.json(200, "{\"status\":\"ok\",\"post_login_location\":" + new JsonPrimitive(location) + "}")
                : Res.redirect(c.url(location));
        return res.cookie(SESSION, s.id);
    }

    private Res signUp(Call c) {
        if (!c.org.has("allow_signup") || !c.org.get("allow_signup").getAsBoolean()) {
            return notFound(c.req, "Sign-up is closed");
        }
        Session s = session(c.req, c.sub);
        if (!c.req.method.equals("POST")) {
            boolean fresh = s == null;
            if (fresh) s = newSession(c.sub, null);
            Res res = Res.html(200, pages.signUp(c.org, s.csrf, null));
            return fresh ? res.cookie(SESSION, s.id) : res;
        }
        Map<String, String> form = c.req.form();
        Res refusal = csrfRefusal(c, form);
        if (refusal != null) return refusal;
        String login = form.getOrDefault("login", "").trim();
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        String problem = login.isEmpty() || !email.contains("@") ? "Login and a valid e-mail are needed."
                : password.length() < 6 ? "The password needs at least 6 characters."
                : data.member(c.sub, login) != null || data.member(c.sub, email) != null ? "That login is taken." : null;
        if (problem != null) return Res.html(200, pages.signUp(c.org, s.csrf, problem));
        int id = 1000;
        for (JsonObject user : data.users) id = Math.max(id, Integer.parseInt(str(user, "id")));
        JsonObject membership = new JsonObject();
        membership.addProperty("password", password);
        JsonObject who = c.org.has("signup") ? c.org.getAsJsonObject("signup").deepCopy() : new JsonObject();
        if (!who.has("post_login_location")) who.addProperty("post_login_location", "/student/catalog");
        membership.add("who_am_i", who);
        JsonObject memberships = new JsonObject();
        memberships.add(c.sub, membership);
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id + 1));
        user.addProperty("login", login);
        user.addProperty("email", email);
        user.addProperty("name", form.getOrDefault("name", login));
        user.add("memberships", memberships);
        data.users.add(user);
        return signIn(c, user);
    }

    private Res logout(Call c) {
        for (String id : c.req.cookies.getOrDefault(SESSION, List.of())) state.sessions.remove(id);
        return Res.redirect(c.url("/student/authentication")).header("Set-Cookie", SESSION + "=; path=/; Max-Age=0");
    }

    /** An organization switcher's launch URL: the session of one organization signs in to another. */
    private Res launch(Call c) {
        for (String id : c.req.cookies.getOrDefault(SESSION, List.of())) {
            Session from = state.sessions.get(id);
            if (from == null || from.userId == null) continue;
            JsonObject user = data.user(from.userId);
            boolean allowed = from.org.equals(c.sub);
            for (JsonElement item : arrayOf(data.membership(user, from.org), "switchable_organizations")) {
                allowed |= str(item.getAsJsonObject(), "subdomain").equals(c.sub);
            }
            if (!allowed || data.membership(user, c.sub) == null) {
                return Res.json(403, error("You cannot switch to " + c.sub));
            }
            Session s = newSession(c.sub, from.userId);
            String location = str(data.membership(user, c.sub).getAsJsonObject("who_am_i"), "post_login_location");
            return Res.redirect(c.url(location)).cookie(SESSION, s.id);
        }
        return Res.json(401, error("You need to sign in before continuing."));
    }

    // ---------------------------------------------------------------- partner app (JWT)

    private Res jwtForm(Call c, String appKey) {
        if (c.membership == null) return Res.json(401, error("You need to sign in before continuing."));
        JsonObject app = data.root.getAsJsonObject("partner_apps").getAsJsonObject(appKey);
        if (app == null) return Res.json(404, error("Unknown app " + appKey));
        long now = Instant.now().getEpochSecond();
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", c.sub);
        claims.addProperty("sub", c.userId());
        claims.addProperty("aud", appKey);
        claims.addProperty("email", str(c.user, "email"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 300);
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject form = new JsonObject();
        form.addProperty("jwt", unsigned + "." + b64(hmac(str(app, "secret"), unsigned)));
        form.addProperty("url", "https://" + c.sub + "." + str(app, "domain") + str(app, "login_path"));
        return Res.json(200, form.toString());
    }

    private Res partnerApp(Req r, String appKey, JsonObject app, String sub) {
        if (data.org(sub) == null) return notFound(r, "Unknown organization " + r.host);
        String cookie = str(app, "session_cookie");
        if (r.method.equals("POST") && r.path.equals(str(app, "login_path"))) {
            String token = r.form().get("token");
            if (token == null && r.bodyText().trim().startsWith("{")) {
                token = str(new JsonParser().parse(r.bodyText()).getAsJsonObject(), "token");
            }
            String userId = verifyJwt(token, str(app, "secret"), appKey, sub);
            if (userId == null) return Res.json(401, error("Invalid or expired token"));
            String id = token(24);
            state.appSessions.put(id, new String[]{appKey, sub, userId});
            return Res.redirect("https://" + r.host + "/home").cookie(cookie, id);
        }
        if (r.method.equals("GET") && (r.path.equals("/home") || r.path.equals("/"))) {
            for (String id : r.cookies.getOrDefault(cookie, List.of())) {
                String[] s = state.appSessions.get(id);
                if (s != null && s[0].equals(appKey) && s[1].equals(sub)) {
                    return Res.html(200, Pages.layout(appKey, "<p>Signed in to " + Pages.esc(appKey) + " as "
                            + Pages.esc(str(data.user(s[2]), "name")) + ".</p>"));
                }
            }
            return Res.json(401, error("Not signed in to " + appKey));
        }
        return notFound(r, "No route for " + r.method + " " + r.path);
    }

    /** The user id of a valid HS256 token for this app and organization, else null. */
    private String verifyJwt(String token, String secret, String appKey, String sub) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = hmac(secret, parts[0] + "." + parts[1]);
        try {
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) return null;
            JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            boolean valid = str(claims, "aud").equals(appKey) && str(claims, "iss").equals(sub)
                    && claims.get("exp").getAsLong() > Instant.now().getEpochSecond();
            JsonObject user = data.user(str(claims, "sub"));
            return valid && user != null && data.membership(user, sub) != null ? str(user, "id") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON API

    private static JsonObject orgInfo(JsonObject org) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"name", "subdomain", "authentication_methods", "allow_signup", "theme",
                "google_oauth_params"}) {
            if (org.has(key)) info.add(key, org.get(key).deepCopy());
        }
        return info;
    }

    private JsonObject whoAmI(Call c) {
        JsonObject who = c.membership.getAsJsonObject("who_am_i").deepCopy();
        JsonObject profile = profile(c.userId());
        who.addProperty("id", c.userId());
        who.addProperty("login", str(c.user, "login"));
        who.addProperty("email", str(c.user, "email"));
        who.addProperty("name", str(profile, "name"));
        // The app reads these lists without a null check.
        if (!who.has("features")) who.add("features", new JsonArray());
        if (!who.has("more")) who.add("more", new JsonArray());
        JsonArray devices = new JsonArray();
        for (String device : devices(c.sub, c.userId()).keySet()) devices.add(device);
        who.add("android_devices", devices);
        return who;
    }

    private JsonArray switchable(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement element : arrayOf(c.membership, "switchable_organizations")) {
            JsonObject item = element.getAsJsonObject();
            String sub = str(item, "subdomain");
            JsonObject org = data.org(sub);
            if (org == null || data.membership(c.user, sub) == null) continue;
            String launch = str(item, "launch_url");
            String host = launch.replaceFirst("^https?://", "").replaceFirst("[/:?].*$", "");
            JsonObject out = new JsonObject();
            out.addProperty("name", str(org, "name"));
            out.addProperty("launch_url", launch);
            out.addProperty("domain", host.startsWith(sub + ".") ? host.substring(sub.length() + 1) : host);
            out.addProperty("subdomain", sub);
            list.add(out);
        }
        return list;
    }

    private Res registrationToken(Call c) {
        Map<String, String> devices = devices(c.sub, c.userId());
        if (c.req.method.equals("GET")) {
            JsonArray list = new JsonArray();
            devices.forEach((device, token) -> list.add(deviceJson(c, device, token)));
            return Res.json(200, list.toString());
        }
        if (!c.req.method.equals("POST")) return Res.json(405, error("Use POST"));
        JsonObject body;
        try {
            body = new JsonParser().parse(c.req.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
            c.req.form().forEach(body::addProperty);
        }
        String device = str(body, "device_id");
        String token = str(body, "registration_token");
        if (device.isEmpty() || token.isEmpty()) {
            return Res.json(422, error("device_id and registration_token are required"));
        }
        devices.put(device, token);
        return Res.json(201, deviceJson(c, device, token).toString());
    }

    private JsonObject deviceJson(Call c, String device, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("device_id", device);
        json.addProperty("registration_token", token);
        json.addProperty("user_id", c.userId());
        return json;
    }

    private Res detail(Call c, String id) {
        JsonObject course = data.course(c.org, id);
        if (course == null) return Res.json(404, error("No activity " + id));
        String enrollment = c.userId() + "-" + id;
        boolean done = "completed".equals(history(c).get(id));
        String certificate = str(course, "certificate_id");
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("type", str(course, "type"));
        d.addProperty("name", str(course, "name"));
        d.addProperty("is_favorited", favourites(c).contains(id));
        d.addProperty("allow_favorites", bool(course, "allow_favorites"));
        d.addProperty("social_sharing", bool(course, "social_sharing"));
        d.addProperty("is_in_plan", plan(c).contains(id));
        d.addProperty("add_to_plan_url", c.url("/student/plan_enrollments/add/" + enrollment));
        d.addProperty("remove_from_plan_url", c.url("/student/plan_enrollments/remove/" + enrollment));
        d.addProperty("level_xp", course.has("level_xp") ? course.get("level_xp").getAsInt() : 0);
        d.addProperty("level_xp_achieved", done);
        if (!certificate.isEmpty()) {
            d.addProperty("certificate_id", certificate);
            d.addProperty("award_url", c.url("/student/award/" + certificate));
            d.addProperty("certification_icon_url", c.url("/student/award/" + certificate + "/icon.svg"));
            d.addProperty("is_certification_achieved", done);
        }
        return Res.json(200, d.toString());
    }

    private Res favourite(Call c, String id, boolean favourite) {
        JsonObject course = data.course(c.org, id);
        if (course == null) return Res.json(404, error("No activity " + id));
        Set<String> favourites = favourites(c);
        JsonObject out = new JsonObject();
        if (!bool(course, "allow_favorites")) {
            JsonArray errors = new JsonArray();
            errors.add("Favorites are not allowed for " + str(course, "name"));
            out.add("errors", errors);
        } else if (favourite) {
            favourites.add(id);
        } else {
            favourites.remove(id);
        }
        out.addProperty("favorited", favourites.contains(id));
        return Res.json(200, out.toString());
    }

    private Res plan(Call c, String enrollment, boolean add) {
        String[] parts = enrollment.split("-", 2);
        if (parts.length != 2 || !parts[0].equals(c.userId())) {
            return Res.json(403, "{\"status\":\"failed\",\"errors\":[\"Not your enrollment\"]}");
        }
        if (data.course(c.org, parts[1]) == null) return Res.json(404, "{\"status\":\"failed\",\"errors\":[\"No activity\"]}");
        Set<String> plan = plan(c);
        if (add) plan.add(parts[1]);
        else plan.remove(parts[1]);
        return Res.json(200, "{\"status\":\"ok\",\"is_in_plan\":" + plan.contains(parts[1]) + "}");
    }

    // ---------------------------------------------------------------- Evolve (offline courses)

    /** An Evolve course of the organization by its activity or resource id. */
    JsonObject evolveCourse(JsonObject org, String id) {
        for (JsonObject course : data.courses(org)) {
            String resource = course.has("resource_id") ? str(course, "resource_id") : str(course, "id");
            if (course.has("evolve") && (str(course, "id").equals(id) || resource.equals(id))) return course;
        }
        return null;
    }

    private Res evolve(Call c, String rest) {
        Req r = c.req;
        if (rest.equals("auth") && r.method.equals("GET")) {
            String id = r.query.getOrDefault("course_id", "");
            JsonObject course = evolveCourse(c.org, id);
            if (course == null) return Res.json(404, error("No Evolve course " + id));
            String courseId = str(course, "id");
            String resource = course.has("resource_id") ? str(course, "resource_id") : courseId;
            JsonObject evolve = course.getAsJsonObject("evolve");
            JsonObject auth = new JsonObject();
            auth.addProperty("course_id", courseId);
            auth.addProperty("enrollment_course_activity_id", c.userId() + "-" + courseId);
            auth.addProperty("user_id", c.userId());
            auth.addProperty("css_path", str(evolve, "css_path"));
            auth.addProperty("is_neeman", true);
            auth.addProperty("resource_id", resource);
            auth.addProperty("package_zip_path", "uploads/resource_courses/targets/" + resource + "/package.zip");
            if (c.session.rAuth == null) c.session.rAuth = token(16);
            return Res.json(200, auth.toString()).cookie("r_auth", c.session.rAuth);
        }
        Matcher m = match("(launch/)?([^/]+)(/decorator\\.js)?", rest);
        String[] parts = m == null ? new String[0] : m.group(2).split("-", 2);
        JsonObject course = parts.length == 2 ? evolveCourse(c.org, parts[1]) : null;
        if (course == null) return Res.json(404, error("No enrollment " + rest));
        if (!parts[0].equals(c.userId())) return Res.json(403, error("Not your enrollment"));
        String enrollment = m.group(2);
        if (m.group(1) != null) {
            String resource = course.has("resource_id") ? str(course, "resource_id") : str(course, "id");
            return Res.redirect(c.url(TARGETS + resource + "/original/index.html?_courseId=" + str(course, "id")));
        }
        JsonObject current = state.evolve.computeIfAbsent(enrollment, k -> initialState(c, course));
        if (m.group(3) != null) {
            String js = "window.EXCEED_ENROLLMENT = {id: \"" + enrollment + "\", stateUrl: \"" + EVOLVE + enrollment
                    + "\", state: " + current + "};\n";
            return new Res(200, "application/javascript; charset=utf-8", js.getBytes(StandardCharsets.UTF_8));
        }
        if (r.method.equals("GET")) return Res.json(200, current.toString());
        if (!r.method.equals("PUT") && !r.method.equals("POST")) return Res.json(405, error("Use GET or PUT"));
        JsonObject next;
        try {
            next = new JsonParser().parse(r.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Res.json(400, error("The state must be a JSON object"));
        }
        if (next.has("_user") && !str(next, "_user").equals(c.userId())) return Res.json(422, error("Wrong user"));
        next.addProperty("_user", c.userId());
        if (!next.has("_updatedAt")) next.addProperty("_updatedAt", LocalDateTime.now().format(API_DATE));
        state.evolve.put(enrollment, next);
        return Res.json(200, next.toString());
    }

    private JsonObject initialState(Call c, JsonObject course) {
        JsonObject initial = course.getAsJsonObject("evolve").has("state")
                ? course.getAsJsonObject("evolve").getAsJsonObject("state").deepCopy() : new JsonObject();
        initial.addProperty("_user", c.userId());
        if (!initial.has("_updatedAt")) initial.addProperty("_updatedAt", LocalDateTime.now().format(API_DATE));
        return initial;
    }

    /** Course package files and the zip built from them; a session or the r_auth cookie lets in. */
    private Res upload(Call c, String rest) {
        int slash = rest.indexOf('/');
        JsonObject course = slash < 0 ? null : evolveCourse(c.org, rest.substring(0, slash));
        if (course == null) return Res.json(404, error("No package " + rest));
        JsonObject files = course.getAsJsonObject("evolve").getAsJsonObject("files");
        String file = rest.substring(slash + 1);
        if (file.equals("package.zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String name : new java.util.TreeSet<>(files.keySet())) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(fileContent(course, name).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return new Res(200, "application/zip", bytes.toByteArray());
        }
        if (!file.startsWith("original/") || !files.has(file.substring(9))) return Res.json(404, error("No file " + rest));
        String name = file.substring(9);
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".css") ? "text/css"
                : name.endsWith(".js") ? "application/javascript" : name.endsWith(".json") ? "application/json"
                : "application/octet-stream";
        return new Res(200, type + "; charset=utf-8", fileContent(course, name).getBytes(StandardCharsets.UTF_8));
    }

    /** A package file; course/config.json gets the course id and tracker of this portal. */
    private String fileContent(JsonObject course, String name) {
        String content = course.getAsJsonObject("evolve").getAsJsonObject("files").get(name).getAsString();
        if (!name.equals("course/config.json")) return content;
        JsonObject config = new JsonParser().parse(content).getAsJsonObject();
        JsonObject tracker = new JsonObject();
        tracker.addProperty("_auth", EVOLVE + "auth?course_id=" + str(course, "id"));
        config.addProperty("_courseId", str(course, "id"));
        config.add("_tracker", tracker);
        return config.toString();
    }

    // ---------------------------------------------------------------- member state

    private static String key(Call c) {
        return c.sub + "/" + c.userId();
    }

    Set<String> favourites(Call c) {
        return state.favorites.computeIfAbsent(key(c), k -> new LinkedHashSet<>(strings(c.membership.getAsJsonArray("favorites"))));
    }

    Set<String> plan(Call c) {
        return state.plans.computeIfAbsent(key(c), k -> new LinkedHashSet<>(strings(c.membership.getAsJsonArray("plan"))));
    }

    Map<String, String> history(Call c) {
        return state.history.computeIfAbsent(key(c), k -> {
            Map<String, String> history = new LinkedHashMap<>();
            JsonObject given = c.membership.getAsJsonObject("history");
            if (given != null) for (String id : given.keySet()) history.put(id, given.get(id).getAsString());
            return history;
        });
    }

    private Map<String, String> devices(String org, String userId) {
        return state.devices.computeIfAbsent(org + "/" + userId, k -> new LinkedHashMap<>());
    }

    /** Name, company and time zone: the data file's, as edited since. */
    JsonObject profile(String userId) {
        return state.profiles.computeIfAbsent(userId, k -> {
            JsonObject user = data.user(userId);
            JsonObject profile = new JsonObject();
            for (String field : new String[]{"name", "email", "company", "timezone"}) profile.addProperty(field, str(user, field));
            return profile;
        });
    }

    PortalData data() {
        return data;
    }

    // ---------------------------------------------------------------- helpers

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static JsonArray arrayOf(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static String orBlank(JsonElement element, String blank) {
        return element == null ? blank : element.toString();
    }

    static String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json.toString();
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
