package com.briveno.qiekenao.ui.friends;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.briveno.qiekenao.Phone;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.Servers;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.util.UserHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Set-up for the friends jobs: the phone's user signs up through the app's own screens (quick
 * registration, one followed game) and lands on the main screen; other players act through the
 * replacement server's HTTP API, as their own phones would.
 */
final class Players {
    final String userid;
    final String nickname;
    final String token;

    private Players(String userid, String nickname, String token) {
        this.userid = userid;
        this.nickname = nickname;
        this.token = token;
    }

    /** A new player (quick registration), following forum 2. */
    static Players register() throws Exception {
        JsonObject t = Servers.call(null, "/reg/autoreg").get("data").getAsJsonObject();
        Players p = new Players(t.get("user_id").getAsString(), t.get("nickname").getAsString(),
                t.get("access_token").getAsString());
        p.call("/forum/addlist", "id", "2");
        return p;
    }

    /** Calls the API as this player; returns the reply's data, failing on an error code. */
    JsonElement call(String path, String... fields) throws Exception {
        JsonObject reply = Servers.call(token, path, fields);
        assertEquals(path + " " + reply, "00000", reply.get("error_code").getAsString());
        return reply.get("data");
    }

    /** Calls the API as this player; returns the reply's error code. */
    String error(String path, String... fields) throws Exception {
        return Servers.call(token, path, fields).get("error_code").getAsString();
    }

    /** How this player sees another: their User as /user/info gives it. */
    JsonObject view(Players other) throws Exception {
        return call("/user/info", "userid", other.userid, "types", "all").getAsJsonObject();
    }

    /** Starts the app and signs up a new user through its screens, ending on the main screen. */
    static Phone signUp() throws Exception {
        Servers.start();
        Phone phone = new Phone().launch();
        phone.settle(3000).tap("btn_start_app").tap("btn_login").tap("tv_quick_res");
        await(phone, "ok", 10000).tap("ok");
        await(phone, "btn_next", 10000).pick("mGridView", 0).tap("btn_next");
        assertEquals(MainActivity.class, phone.activity().getClass());
        return phone;
    }

    /** Lets the app work until the screen shows a view "id: ..." (at most ms), as a user waits for it. */
    static Phone await(Phone phone, String id, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!phone.screen().contains("\n" + id + ":") && System.currentTimeMillis() < end) {
            phone.settle(200);
        }
        return phone;
    }

    /** The Friends tab's page on the main screen. */
    static View friendsPage(Phone phone) {
        MainActivity main = (MainActivity) phone.activity();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
    }

    /** The shown row of a list at a list position (headers counted), to tap a view inside it. */
    static View row(Phone phone, String listId, int position) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) phone.view(listId);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row of the list dialog showing that label. */
    static Phone choose(Phone phone, String label) throws Exception {
        android.view.ViewGroup list = (android.view.ViewGroup) phone.view("list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof android.widget.TextView && label.equals(((android.widget.TextView) row).getText().toString())) {
                return phone.tap(row);
            }
        }
        throw new IllegalArgumentException("no row " + label);
    }

    /** Checks the screen (read once: a toast shows in one reading only) holds each text; returns it. */
    static String assertShows(Phone phone, String... texts) {
        String screen = phone.screen();
        for (String text : texts) {
            org.junit.Assert.assertTrue(screen, screen.contains(text));
        }
        return screen;
    }

    /** The texts shown under a view, as "idname: text" lines (as Phone.screen() shows them). */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            out.append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-").append(": ")
                    .append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The phone's user, for set-up the test makes through the API in their name. */
    static Players me() {
        return new Players(UserHelper.mUser.userid, UserHelper.mUser.nickname, common.Config.access_token);
    }

    /** Makes this player and the other friends: a request and its agreement. */
    void befriend(Players other) throws Exception {
        call("/friend/add", "userid", other.userid, "memo", "");
        other.call("/friend/add", "userid", userid, "memo", "");
    }
}
