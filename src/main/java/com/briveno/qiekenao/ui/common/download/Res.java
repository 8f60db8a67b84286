package com.briveno.qiekenao.ui.common.download;

import android.content.Context;

/**
 * Looks the app's resources up by name, for code that does not name R. A name that does not exist
 * gives 0.
 */
public class Res {

    private static Res sInstance;

    private final Context mContext;

    private Res(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Res getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Res(context);
        }
        return sInstance;
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getString(String name) {
        return getIdentifier(name, "string");
    }

    private int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
