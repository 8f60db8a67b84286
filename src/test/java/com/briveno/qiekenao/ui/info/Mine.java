package com.briveno.qiekenao.ui.info;

import android.widget.TextView;

import com.briveno.qiekenao.Phone;
import com.briveno.qiekenao.Servers;
import com.briveno.qiekenao.util.UserHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** For the Mine tab's tests: a new user on the Mine tab, and the server as that user asks it. */
public final class Mine {
    /** The password the quick registration gave the user, as its dialog showed it. */
    public static String password;

    private Mine() {
    }

    /** A new user (quick registration, a game followed) on the main screen's Mine tab. */
    public static Phone open() throws Exception {
        Servers.start();
        Phone phone = new Phone().launch();
        phone.settle(3000).tap("btn_start_app").tap("btn_login").tap("tv_quick_res");
        password = ((TextView) phone.view("text_password")).getText().toString();
        return phone.tap("ok").pick("mGridView", 0).tap("btn_next").tap("rl_mine");
    }

    /** The data of the server's reply to path (fields as name, value pairs), asked as the phone's user. */
    public static JsonElement call(String path, String... fields) throws Exception {
        String[] form = new String[fields.length + 2];
        form[0] = "access_token";
        form[1] = UserHelper.mUser.access_token;
        System.arraycopy(fields, 0, form, 2, fields.length);
        JsonObject reply = new JsonParser().parse(Servers.post(path, form)).getAsJsonObject();
        return reply.get("data");
    }
}
