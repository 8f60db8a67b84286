package com.briveno.qiekenao.ui.info;

import com.briveno.qiekenao.Phone;
import com.briveno.qiekenao.Servers;
import com.briveno.qiekenao.util.UserHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** For the Mine tab's tests: a new user on the Mine tab, and the server as another phone asks it. */
public final class Mine {
    private Mine() {
    }

    /** A new user (quick registration, a game followed) on the main screen's Mine tab. */
    public static Phone open() throws Exception {
        Servers.start();
        Phone phone = new Phone().launch();
        return phone.settle(3000).tap("btn_start_app").tap("btn_login").tap("tv_quick_res").tap("ok")
                .pick("mGridView", 0).tap("btn_next").tap("rl_mine");
    }

    /** The server's reply to path with the form (name=value&...), asked with token. */
    public static JsonObject post(String token, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Servers.start() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("access_token=" + token + "&" + form).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** The server's reply to path, asked with the app's token. */
    public static JsonObject post(String path, String form) throws Exception {
        return post(UserHelper.mUser.access_token, path, form);
    }

    /** Another player, registered from another phone: their token. */
    public static String otherPlayer() throws Exception {
        return post("", "/reg/autoreg", "").getAsJsonObject("data").get("access_token").getAsString();
    }
}
