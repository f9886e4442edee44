// Stand-in for the portal's server, used by the tests and the start command: the portal's web
// pages (sign-in, sign-up, catalog, lists, course, profile, set-up forms), built from the data file.
package com.teldelor.portalstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldelor.portalstub.Portal.Call;
import com.teldelor.portalstub.PortalServer.Res;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;

import static com.teldelor.portalstub.PortalData.str;
import static com.teldelor.portalstub.PortalData.strings;

/** HTML pages; the csrf token sits in a meta tag and a hidden form input, each ending in '" />'. */
final class Pages {
    private final Portal portal;

    Pages(Portal portal) {
        this.portal = portal;
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String layout(String title, String body) {
        return layout(title, null, body);
    }

    static String layout(String title, String csrf, String body) {
        String meta = csrf == null ? "" : "<meta name=\"csrf-param\" content=\"authenticity_token\" />\n"
                + "<meta name=\"csrf-token\" content=\"" + csrf + "\" />\n";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" />\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n" + meta
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String errors(String message) {
        return message == null ? "" : "<div class=\"errors\">" + esc(message) + "</div>\n";
    }

    private static String form(String action, String csrf, String fields, String button) {
        return "<form action=\"" + action + "\" method=\"post\">\n"
                + (csrf == null ? "" : hidden("authenticity_token", csrf))
                + fields + "<button type=\"submit\">" + esc(button) + "</button>\n</form>\n";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\" />\n";
    }

    private static String input(String label, String type, String id, String name, String value) {
        return "<label>" + esc(label) + " <input type=\"" + type + "\" id=\"" + id + "\" name=\"" + name
                + "\" value=\"" + esc(value) + "\" /></label>\n";
    }

    // ---------------------------------------------------------------- signed-out pages

    String signIn(JsonObject org, String csrf, String flash) {
        List<String> methods = strings(org.getAsJsonArray("authentication_methods"));
        StringBuilder body = new StringBuilder(errors(flash));
        if (methods.contains("password")) {
            body.append(form("/student/authentication", csrf, input("Login", "text", "user_login", "login", "")
                    + input("Password", "password", "user_password", "password", ""), "Sign in"));
        }
        if (methods.contains("saml") || methods.contains("oauth")) body.append("<p><a href=\"/auth/saml\">Single sign-on</a></p>\n");
        if (methods.contains("google")) body.append("<p><a href=\"/auth/google_oauth2\">Sign in with Google</a></p>\n");
        if (methods.contains("facebook")) body.append("<p><a href=\"/auth/facebook\">Sign in with Facebook</a></p>\n");
        if (Portal.bool(org, "allow_signup")) body.append("<p><a href=\"/student/authentication/register\">Sign up</a></p>\n");
        return layout("Sign in to " + str(org, "name"), csrf, body.toString());
    }

    /** The identity provider's sign-on form (on its own host), posting back there. */
    String identityProvider(JsonObject org, String acs, String flash) {
        return layout("Single sign-on for " + str(org, "name"), errors(flash) + form("/sso", null,
                hidden("org", str(org, "subdomain")) + hidden("acs", acs)
                        + input("User", "text", "idp_login", "login", "") + input("Password", "password", "idp_password", "password", ""),
                "Continue"));
    }

    String signUp(JsonObject org, String csrf, String problem) {
        return layout("Sign up to " + str(org, "name"), csrf, errors(problem) + form("/student/authentication/register", csrf,
                input("Login", "text", "user_login", "login", "") + input("E-mail", "email", "user_email", "email", "")
                        + input("Name", "text", "user_name", "name", "")
                        + input("Password", "password", "user_password", "password", ""), "Sign up"));
    }

    // ---------------------------------------------------------------- set-up and profile forms

    /** The post-login company page and the profile editor: GET shows, POST saves. */
    Res form(Call c) {
        boolean company = c.req.path.equals("/student/home/edit_company_info");
        JsonObject profile = portal.profile(c.userId());
        if (!company && !c.req.path.equals("/student/users/" + c.userId() + "/edit")) {
            return portal.notFound(c.req, "No such user");
        }
        String problem = null;
        if (c.req.method.equals("POST")) {
            Map<String, String> form = c.req.form();
            if (!c.session.csrf.equals(form.get("authenticity_token"))) {
                return Res.html(422, layout("Rejected", errors("Invalid authenticity token.")));
            }
            String[] fields = company ? new String[]{"company", "user[custom_b]", "timezone", "user[tzid]"}
                    : new String[]{"name", "user[name]"};
            for (int i = 0; i < fields.length; i += 2) {
                String value = form.getOrDefault(fields[i + 1], "").trim();
                if (value.isEmpty()) problem = "Please fill in every field.";
                else profile.addProperty(fields[i], value);
            }
            if (problem == null) return Res.redirect(c.url(company ? "/student/catalog" : "/student/profile"));
        }
        if (company) {
            // The app checks this page with jQuery-style calls; a small $ keeps them working without jQuery.
            String shim = "<script>window.$ = window.$ || function (s) { var e = document.querySelectorAll(s); return {"
                    + "length: e.length, val: function () { return e.length ? e[0].value : ''; } }; };</script>\n";
            return Res.html(200, layout("Tell us about your company", c.session.csrf, errors(problem) + shim
                    + form("/student/home/edit_company_info", c.session.csrf,
                    input("Company", "text", "user_custom_b", "user[custom_b]", str(profile, "company"))
                            + input("Time zone", "text", "user_tzid", "user[tzid]", str(profile, "timezone")), "Save")));
        }
        return Res.html(200, layout("Edit profile", c.session.csrf, errors(problem) + form(c.req.path, c.session.csrf,
                input("Name", "text", "user_name", "user[name]", str(profile, "name")), "Save")));
    }

    // ---------------------------------------------------------------- signed-in pages

    Res page(Call c) {
        String p = c.req.path;
        Map<String, String> q = c.req.query;
        List<JsonObject> all = portal.data().courses(c.org);
        Matcher m;
        if (p.equals("/student/catalog") && q.isEmpty()) return ok(str(c.org, "name") + " catalog", list(all));
        if (p.equals("/student/catalog/browse") || p.equals("/student/categories/menu")) {
            TreeSet<String> categories = new TreeSet<>();
            for (JsonObject course : all) categories.add(str(course, "category"));
            StringBuilder body = new StringBuilder("<ul class=\"topics\">\n");
            for (String category : categories) {
                body.append("<li><a href=\"/student/catalog/list?category=").append(esc(category.replace(" ", "+")))
                        .append("\">").append(esc(category)).append("</a></li>\n");
            }
            return ok(p.endsWith("menu") ? "Topics" : "Browse", body + "</ul>");
        }
        // The catalog with query parameters (the app's filters) is filtered like the list.
        if (p.equals("/student/catalog/list") || p.equals("/student/catalog")) {
            List<JsonObject> found = new ArrayList<>();
            String search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            for (JsonObject course : all) {
                boolean keep = (str(course, "name") + " " + str(course, "description")).toLowerCase(Locale.ROOT).contains(search);
                for (String filter : new String[]{"category", "locale", "duration", "difficulty", "content_type"}) {
                    String wanted = q.getOrDefault(filter, "");
                    String field = filter.equals("content_type") ? "type" : filter;
                    keep &= wanted.isEmpty() || wanted.equals(str(course, field));
                }
                if (keep) found.add(course);
            }
            if ("new".equals(q.get("sort"))) found.sort((a, b) -> str(b, "id").compareTo(str(a, "id")));
            return ok(search.isEmpty() ? "Courses" : "Results for " + q.get("search"), list(found));
        }
        if (p.equals("/student/home") || p.equals("/student/plan")) return ok(p.endsWith("plan") ? "Plan" : "My List", list(byIds(c, portal.plan(c))));
        if (p.equals("/student/favorites")) return ok("Favorites", list(byIds(c, portal.favourites(c))));
        if (p.equals("/student/home/history")) {
            List<String> ids = new ArrayList<>();
            portal.history(c).forEach((id, status) -> {
                // By status (history types) or by content type (the app's history filter).
                JsonObject course = portal.data().course(c.org, id);
                String filter = q.getOrDefault("filter", "");
                if (filter.isEmpty() || filter.equals(status) || course != null && filter.equals(str(course, "type"))) ids.add(id);
            });
            return ok("History", list(byIds(c, ids)));
        }
        if (p.equals("/student/user_mentor_cards") || p.equals("/student/notifications")) {
            StringBuilder body = new StringBuilder("<ul class=\"notifications\">\n");
            for (JsonElement n : Portal.arrayOf(c.membership, "notifications")) {
                body.append("<li><b>").append(esc(str(n.getAsJsonObject(), "title"))).append("</b> ")
                        .append(esc(str(n.getAsJsonObject(), "body"))).append("</li>\n");
            }
            return ok("Notifications", body + "</ul>");
        }
        if (p.equals("/student/profile")) {
            JsonObject profile = portal.profile(c.userId());
            StringBuilder body = new StringBuilder("<p class=\"name\">" + esc(str(profile, "name")) + "</p>\n<p>"
                    + esc(str(profile, "email")) + " · " + esc(str(profile, "company")) + "</p>\n<p><a href=\"/student/users/"
                    + c.userId() + "/edit\">Edit profile</a></p>\n<ul class=\"awards\">\n");
            for (JsonObject course : all) {
                if (!str(course, "certificate_id").isEmpty() && "completed".equals(portal.history(c).get(str(course, "id")))) {
                    body.append("<li><a href=\"/student/award/").append(str(course, "certificate_id")).append("\">")
                            .append(esc(str(course, "name"))).append(" certificate</a></li>\n");
                }
            }
            return ok("Profile", body + "</ul>");
        }
        if (p.equals("/student/home/welcome_page")) return ok("Welcome, " + str(portal.profile(c.userId()), "name"), list(all));
        if ((m = Portal.match("/student/award/([^/]+)(/icon\\.svg)?", p)) != null) {
            for (JsonObject course : all) {
                if (str(course, "certificate_id").equals(m.group(1)) && "completed".equals(portal.history(c).get(str(course, "id")))) {
                    if (m.group(2) == null) return ok("Certificate: " + str(course, "name"), "<p>Awarded to " + esc(str(portal.profile(c.userId()), "name")) + ".</p>");
                    return new Res(200, "image/svg+xml", ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\">"
                            + "<circle cx=\"24\" cy=\"24\" r=\"20\" fill=\"#FFC107\"/></svg>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            return portal.notFound(c.req, "No such award");
        }
        if ((m = Portal.match("/student/(?:[a-z_]+/[^/]+/)*(activity|path|collection|page)/([^/]+)", p)) != null) {
            JsonObject course = portal.data().course(c.org, m.group(2));
            return course == null ? portal.notFound(c.req, "No such activity") : ok(str(course, "name"), coursePage(c, course));
        }
        // Any other screen of the user gets a page with its label.
        for (String list : new String[]{"screens", "more"}) {
            for (JsonElement screen : Portal.arrayOf(c.membership.getAsJsonObject("who_am_i"), list)) {
                if (p.equals(str(screen.getAsJsonObject(), "url"))) {
                    String label = str(screen.getAsJsonObject(), "label");
                    return ok(label.isEmpty() ? str(screen.getAsJsonObject(), "id") : label, "<p>" + esc(label) + "</p>");
                }
            }
        }
        return portal.notFound(c.req, "No page at " + p);
    }

    private String coursePage(Call c, JsonObject course) {
        String id = str(course, "id");
        StringBuilder body = new StringBuilder("<p class=\"type\">" + esc(str(course, "type")) + "</p>\n<p>"
                + esc(str(course, "description")) + "</p>\n");
        if (course.has("evolve")) {
            body.append("<p><a href=\"/evolve/api/v1/enrollment_course_activities/launch/").append(c.userId()).append('-')
                    .append(id).append("?_courseId=").append(id).append("\">Start</a></p>\n");
        }
        List<String> children = strings(course.getAsJsonArray("children"));
        if (!children.isEmpty()) {
            body.append("<ol class=\"path\">\n");
            for (JsonObject child : byIds(c, children)) {
                body.append("<li><a href=\"/student/path/").append(id).append("/activity/").append(str(child, "id"))
                        .append("\">").append(esc(str(child, "name"))).append("</a></li>\n");
            }
            body.append("</ol>\n");
        }
        return body.toString();
    }

    private List<JsonObject> byIds(Call c, Collection<String> ids) {
        List<JsonObject> courses = new ArrayList<>();
        for (String id : ids) {
            JsonObject course = portal.data().course(c.org, id);
            if (course != null) courses.add(course);
        }
        return courses;
    }

    private static String list(List<JsonObject> courses) {
        if (courses.isEmpty()) return "<p class=\"empty\">Nothing here yet.</p>";
        StringBuilder body = new StringBuilder("<ul class=\"courses\">\n");
        for (JsonObject course : courses) {
            String kind = str(course, "type").equals("Path") ? "path" : "activity";
            body.append("<li><a href=\"/student/").append(kind).append('/').append(str(course, "id")).append("\">")
                    .append(esc(str(course, "name"))).append("</a> <span class=\"type\">").append(esc(str(course, "type")))
                    .append("</span></li>\n");
        }
        return body + "</ul>";
    }

    private static Res ok(String title, String body) {
        return Res.html(200, layout(title, body));
    }
}
