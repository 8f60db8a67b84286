package com.briveno.qiekenao.db.api;

import android.content.Context;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.util.UserHelper;

import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

/**
 * The signed-in token and user, each kept as JSON in one DBString row, so that they come back
 * when the app starts again; the token is set in QKNApp's data too, as the callers that save the
 * user set it there themselves. Every call runs on the caller's thread.
 */
public class DBTokenApi {
    private static final String KEY_TOKEN = "data.token";
    private static final String KEY_USER = "data.user";

    public static Token getTokenFromCache() {
        return DBStringCache.load(null, KEY_TOKEN, Token.class);
    }

    public static User getUserFromCache() {
        return DBStringCache.load(null, KEY_USER, User.class);
    }

    public static void saveTokenToCache(Token token) {
        DBStringCache.save(null, KEY_TOKEN, token, Token.class);
        QKNApp.INSTANCE.putData(KEY_TOKEN, token);
    }

    public static void saveUserToCache(User user) {
        DBStringCache.save(null, KEY_USER, user, User.class);
    }

    public static void deleteTokenUserFromCache(Context context) {
        DBStringCache.delete(null, KEY_TOKEN);
        DBStringCache.delete(null, KEY_USER);
        // and the copies held in memory; the login screen's last name and avatar stay
        QKNApp.INSTANCE.removeData(KEY_TOKEN);
        QKNApp.INSTANCE.removeData(KEY_USER);
        UserHelper.getInstance(context).clearBindInfo();
    }
}
