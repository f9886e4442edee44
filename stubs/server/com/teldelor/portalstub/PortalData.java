// Stand-in for the portal's server, used by the tests and the start command: reads the data file
// (stubs/server/portal-data.json, or -Dportal.data) of organizations, courses and users.
package com.teldelor.portalstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The data file, with lookups. Users who sign up are added to it in memory. */
final class PortalData {
    final JsonObject root;
    final List<JsonObject> users = new ArrayList<>();

    PortalData() {
        File file = locate();
        try {
            root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read portal data " + file + ": " + e, e);
        }
        for (JsonElement user : root.getAsJsonArray("users")) users.add(user.getAsJsonObject());
    }

    private static File locate() {
        String path = System.getProperty("portal.data");
        if (path != null) return new File(path);
        // The working directory or one of its parents holds stubs/server/portal-data.json.
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/portal-data.json");
            if (candidate.isFile()) return candidate;
        }
        throw new IllegalStateException("No stubs/server/portal-data.json found; set -Dportal.data");
    }

    List<String> baseDomains() {
        return strings(root.getAsJsonArray("base_domains"));
    }

    JsonObject org(String subdomain) {
        if (subdomain == null) return null;
        for (JsonElement org : root.getAsJsonArray("organizations")) {
            if (str(org.getAsJsonObject(), "subdomain").equals(subdomain)) return org.getAsJsonObject();
        }
        return null;
    }

    /** A course of the organization, or null when it has none of that id. */
    JsonObject course(JsonObject org, String id) {
        if (!strings(org.getAsJsonArray("courses")).contains(id)) return null;
        for (JsonElement course : root.getAsJsonArray("courses")) {
            if (str(course.getAsJsonObject(), "id").equals(id)) return course.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> courses(JsonObject org) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : strings(org.getAsJsonArray("courses"))) {
            JsonObject course = course(org, id);
            if (course != null) list.add(course);
        }
        return list;
    }

    JsonObject user(String id) {
        for (JsonObject user : users) if (str(user, "id").equals(id)) return user;
        return null;
    }

    /** A member of the organization by login or e-mail. */
    JsonObject member(String org, String loginOrEmail) {
        if (loginOrEmail == null) return null;
        for (JsonObject user : users) {
            if (membership(user, org) != null && (loginOrEmail.equalsIgnoreCase(str(user, "login"))
                    || loginOrEmail.equalsIgnoreCase(str(user, "email")))) {
                return user;
            }
        }
        return null;
    }

    JsonObject membership(JsonObject user, String org) {
        JsonObject memberships = user.getAsJsonObject("memberships");
        return memberships != null && memberships.has(org) ? memberships.getAsJsonObject(org) : null;
    }

    static String str(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }
}
