package com.briveno.qiekenao.ui.home;

import com.briveno.qiekenao.Servers;
import com.google.gson.JsonObject;

/** Another player on the replacement server, calling its API as their own phone would. */
final class Other {
    final String userid;
    final String token;
    final String nickname;

    Other() throws Exception {
        JsonObject t = call(null, "/reg/autoreg").getAsJsonObject("data");
        userid = t.get("user_id").getAsString();
        token = t.get("access_token").getAsString();
        nickname = t.get("nickname").getAsString();
    }

    /**
     * Posts a thread in a forum section and returns its id; the title is made unique, so the thread
     * is found by it among the threads earlier tests left on the server.
     */
    int thread(int forumid, int sysid, String title, String body) throws Exception {
        String unique = title + Long.toString(System.nanoTime(), 36);
        post("/post/add", "sysid", String.valueOf(sysid), "forumid", String.valueOf(forumid), "title", unique,
                "body", body);
        return post("/thread/list", "type", "all", "keywords", unique).getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * The player with this token applies to moderate a game forum and is granted it; returns the
     * forum (a forum takes two admins at once, so earlier tests may have filled some).
     */
    static int moderator(String token) throws Exception {
        for (int forumid = 2; forumid <= 5; forumid++) {
            call(token, "/forum/applyadmin", "id", String.valueOf(forumid));
            if (call(token, "/forum/info", "id", String.valueOf(forumid)).getAsJsonObject("data").get("admin_flag")
                    .getAsInt() > 0) {
                return forumid;
            }
        }
        throw new AssertionError("no game forum takes another admin");
    }

    /** Calls path with these name, value pairs; returns the Result's JSON, failing on an error code. */
    JsonObject post(String path, String... pairs) throws Exception {
        JsonObject r = call(token, path, pairs);
        if (!"00000".equals(r.get("error_code").getAsString())) {
            throw new AssertionError(path + " -> " + r);
        }
        return r;
    }

    static JsonObject call(String token, String path, String... pairs) throws Exception {
        String[] fields = new String[pairs.length + 2];
        fields[0] = "terminal";
        fields[1] = "aphone-ng";
        System.arraycopy(pairs, 0, fields, 2, pairs.length);
        return Servers.call(token, path, fields);
    }
}
