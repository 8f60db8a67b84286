/*
 * Sets up the application: process-wide statics, startup configuration, a shared key/value store
 * and reaction to token errors. onCreate first runs preInit on the main thread. preInit loads
 * conf/prop.conf as defaults and into the system properties, then applies saved SharedPreferences
 * values over them. onInit then runs on a background AsyncTask and takes at least
 * TIME_INIT_MIN_DUR. Runnables passed to post before that finishes are queued and run on the main
 * thread in onPostExecute, which also sets mInit. After that point post runs them at once. putData
 * with KEY_TOKEN re-arms the token-error listener, so it reacts once per stored token.
 */
package com.briveno.qiekenao;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.common.account.LoginActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.base.VolleyRestClient;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

import common.CommonLib;
import common.Config;
import common.core.CoreApplication;
import android.os.AsyncTask;
import common.util.FileUtil;
import common.util.IoUtils;
import common.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class QKNApp extends Application {
    private static final String TAG = QKNApp.class.getSimpleName();
    public static final String KEY_TOKEN = "data.token";
    public static final String KEY_USER = "data.user";
    public static final Long TIME_INIT_MIN_DUR = 1000L;
    private static Context sContext;
    public static QKNApp INSTANCE;
    private boolean mInit;
    private Properties mDefaultProp;
    private SharedPreferences mSharedPref;
    private Set<IStartRunable> mStartRunables = new HashSet<IStartRunable>();
    /**
     * In-memory store shared across the app through INSTANCE; getData and removeData cast without
     * checking, so a caller asking for the wrong type fails at its own assignment.
     */
    private ConcurrentHashMap<String, Object> mData = new ConcurrentHashMap<String, Object>();
    /**
     * A single thread, so saveProp writes run one after another in submission order.
     */
    private ExecutorService mBackgroundService = Executors
            .newFixedThreadPool(1);

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        // These statics must be set before the library init calls and startInit, because later
        // code reaches the app through getContext and INSTANCE.
        sContext = QKNApp.this.getApplicationContext();
        INSTANCE = QKNApp.this;
        CommonLib.init(this);
        // the first API generation (common.cache, common.download) reads the application from here
        CoreApplication.init(this);
        UserHelper.getInstance(sContext);

        startInit();
        VolleyRestClient.setOnTokenErrorlistener(listener);
    }

    /**
     * False until the first token error; reset by putData(KEY_TOKEN), so only the first error
     * after each stored token shows the toast and opens login.
     */
    private boolean isFirstReceiver;
    private VolleyRestClient.onTokenErrorlistener listener = new VolleyRestClient.onTokenErrorlistener() {

        @Override
        public void onTokenError() {
            Logger.d(TAG, "onTokenError:");
            if (!isFirstReceiver) {
                isFirstReceiver = true;
                MessageToast.showToast(R.string.oauth_expired_in,
                        Toast.LENGTH_SHORT);
                // Broadcasts "refresh_exit" and clears the cached token before opening login, so
                // listeners can close their screens and the stale token is not restored.
                Intent intentExit = new Intent(
                        "refresh_exit");
                INSTANCE.sendBroadcast(intentExit);
                DBTokenApi.deleteTokenUserFromCache(INSTANCE);
                LoginActivity.launch(INSTANCE, false);
            }
        }
    };

    public static Context getContext() {
        return sContext;
    }

    public boolean isInit() {
        return mInit;
    }

    public static interface IStartRunable extends Runnable {
    }

    /**
     * Synchronized with the drain in onPostExecute, so a runnable is either run now or queued
     * before the drain, never lost between the check and the clear. Because the queue is a
     * HashSet, the same runnable posted twice runs once.
     */
    public synchronized void post(IStartRunable runnable) {
        if (mInit) {
            runnable.run();
        } else {
            mStartRunables.add(runnable);
        }
    }

    public synchronized void remove(IStartRunable runable) {
        mStartRunables.remove(runable);
    }

    public <T> void putData(String key, T value) {
        if (KEY_TOKEN.equals(key)) {
            isFirstReceiver = false;
        }
        mData.put(key, value);
    }

    public <T> T getData(String key) {
        return (T) mData.get(key);
    }

    public <T> T removeData(String key) {
        return (T) mData.remove(key);
    }

    /**
     * preInit runs on the calling thread before the AsyncTask, so system properties are loaded
     * before onInit reads them.
     */
    private void startInit() {

        preInit();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long time = System.currentTimeMillis();
                try {
                    onInit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long timeDur = System.currentTimeMillis() - time;
                // Pads startup to the minimum: if onInit took 300 ms, the thread sleeps 700 ms. An
                // exception in onInit is printed, and the padding and mInit still follow.
                if (timeDur < TIME_INIT_MIN_DUR) {
                    try {
                        Thread.sleep(TIME_INIT_MIN_DUR - timeDur);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread; the lock matches post and remove so the queue is not
                // changed while it is iterated.
                synchronized (QKNApp.this) {
                    mInit = true;
                    for (IStartRunable runable : mStartRunables) {
                        runable.run();
                    }
                    mStartRunables.clear();
                }
            }

        }.execute();
    }

    private void preInit() {
        // Kept apart from the system properties as the source that resetProp and getPropDefault
        // read.
        mDefaultProp = new Properties();
        InputStream is = null;
        try {
            is = getAssets().open("conf/prop.conf");
            mDefaultProp.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }

        // The same file is read a second time into the system properties; a missing or unreadable
        // file is only printed and leaves them as they were.
        Properties prop = System.getProperties();
        is = null;
        try {
            is = getAssets().open("conf/prop.conf");
            prop.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }

        // 用 SharedPreferences 中保存的值覆盖系统属性
        try {
            mSharedPref = getSharedPreferences("prop", Context.MODE_PRIVATE);
            Map<String, ?> map = mSharedPref.getAll();
            prop.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onInit() {
        // Uses a placeholder database name only to find the databases directory and create it.
        initDatabasePath();

        // Cache size in MB is one eighth of the heap limit: with maxMemory of 256 MB,
        // "bitmap.cacheSize" becomes "32".
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        System.setProperty("bitmap.cacheSize", (maxMemory / 8) + "");
        System.setProperty("bitmap.defaultResId",
                "" + R.drawable.default_user_icon);
        System.setProperty("bitmap.failResId", "" + R.drawable.default_user_icon);

        // Storing the token through putData also resets isFirstReceiver, and Config.access_token
        // receives the same value.
        restoreToken();

        deleteOldChatMessage();
        // The package is set on the intent so the service action resolves only inside this app.
        Intent intent = new Intent();
        intent.setAction("com.briveno.qiekenao.MessageService");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    private void initDatabasePath() {
        File path = QKNApp.this.getDatabasePath("test.db");
        File parent = path.getParentFile();
        if (parent != null) {
            FileUtil.forceMkdir(parent);
        }
    }

    private void deleteOldChatMessage() {
        DBChatRoomMessageApi.getInstance().deleteOldChatMessage(
                new IDBCallback.SimpleDBCallback<>());
    }

    private void restoreToken() {
        try {
            Token token = DBTokenApi.getTokenFromCache();
            Logger.d(TAG, "restoreToken:" + token);
            // A missing token or user is skipped; any exception from the cache is printed, so
            // startup continues without a session.
            if (token != null) {
                QKNApp.INSTANCE.putData(QKNApp.KEY_TOKEN, token);
                Config.access_token = token.access_token;
            }

            User user = DBTokenApi.getUserFromCache();
            if (user != null) {
                QKNApp.INSTANCE.putData(QKNApp.KEY_USER, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current system property values for the given keys to SharedPreferences on the
     * background thread; a key with no value is removed, so it will not be applied over the
     * defaults at the next start.
     */
    private void saveProp(final String... keys) {
        mBackgroundService.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = null;
                try {
                    editor = mSharedPref.edit();
                    for (String key : keys) {
                        String value = System.getProperty(key, null);
                        // commit runs in finally, so edits made before an exception are still
                        // written.
                        if (value != null) {
                            editor.putString(key, value);
                        } else {
                            editor.remove(key);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (editor != null) {
                            editor.commit();
                        }
                    } catch (Exception e) {

                    }
                }
            }

        });
    }

    private String getPropDefault(String key) {
        return mDefaultProp.getProperty(key);
    }

    private String getProp(String key) {
        return System.getProperty(key);
    }

    /**
     * Puts each key back to its conf/prop.conf value, or clears it when the defaults lack it, then
     * persists the result through saveProp.
     */
    private void resetProp(String... keys) {
        try {
            for (String key : keys) {
                String value = mDefaultProp.getProperty(key, null);
                if (value != null) {
                    System.setProperty(key, value);
                } else {
                    System.clearProperty(key);
                }
            }
            saveProp(keys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
