/*
 * Application entry point that loads configuration, runs one-time startup work in the background
 * and then releases queued start callbacks. onCreate sets INSTANCE and loads the conf/prop.conf
 * asset into a private default table and into the JVM system properties. Values saved in the
 * "prop" SharedPreferences then override those properties. An AsyncTask runs onInit for at least
 * TIME_INIT_MIN_DUR, and post either queues an IStartRunable until that finishes or runs it at
 * once. The class also holds a concurrent key-value map for shared objects and writes chosen
 * system properties back to preferences on a single background thread.
 */
package com.briveno.qiekenao;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

import common.core.CoreApplication;
import common.Config;
import common.http.entry.Result;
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

public class IndexApplication extends Application {
	
	/**
	 * Assigned in onCreate, so it stays null until the application object has been created.
	 */
	public static IndexApplication INSTANCE;
	/**
	 * Marker type, so that post and remove accept only runnables meant for the startup queue.
	 */
	public static interface IStartRunable extends Runnable {
		
	}
	
	private static final String TAG = IndexApplication.class.getSimpleName();
	private SharedPreferences mSharedPref;
	private Properties mDefaultProp;
	
	/**
	 * Guarded by this object's lock. post fills it while mInit is false, and onPostExecute drains
	 * it once. Because it is a set, posting the same runnable twice before init queues it only
	 * once.
	 */
	private Set<IStartRunable> mStartRunables = new HashSet<IndexApplication.IStartRunable>();
	private boolean mInit;
	/**
	 * Holds shared objects, such as the restored token under "data.token" and the user under
	 * "data.user".
	 */
	private ConcurrentHashMap<String, Object> mData = new ConcurrentHashMap<String, Object>();
	/**
	 * A single thread, so saveProp writes are applied in the order they were called.
	 */
	private ExecutorService mBackgroundService = Executors.newFixedThreadPool(1);
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before startInit, so code that runs during init can already reach INSTANCE.
		INSTANCE = this;
		CoreApplication.init(this);
		startInit();
	}
	
	public boolean isInit() {
		return mInit;
	}
	/**
	 * Locks the same object as the drain in onPostExecute. A runnable is therefore either queued
	 * before the drain or run directly after mInit is set. When run directly, it executes on the
	 * caller's thread.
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
		mData.put(key, value);
	}
	
	/**
	 * The cast is unchecked. A value of the wrong type fails with ClassCastException at the
	 * caller's assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getData(String key) {
		return (T)mData.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T removeData(String key) {
		return (T)mData.remove(key);
	}
	
	private void startInit() {
		preInit();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Exceptions from onInit are printed and swallowed so startup still completes. The
				// sleep pads the total time to TIME_INIT_MIN_DUR; for example, a 300 ms init then
				// sleeps 700 ms.
				long time = System.currentTimeMillis();
				try {
					onInit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				long timeDur = System.currentTimeMillis() - time;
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
				// The queue is copied and cleared under the lock, then run outside it. Runnables
				// that call post or remove therefore cannot change the set while it is being
				// iterated.
				IStartRunable[] pending;
				synchronized (IndexApplication.this) {
					mInit = true;
					pending = mStartRunables.toArray(new IStartRunable[0]);
					mStartRunables.clear();
				}
				for (IStartRunable runable : pending) {
					runable.run();
				}
			}
			
		}.execute();
	}
	
	/**
	 * Reads the asset twice. The first copy is kept unchanged for getPropDefault and resetProp;
	 * the second goes into the system properties, which the saved preferences then override key by
	 * key. A failed read is printed and leaves that table empty.
	 */
	private void preInit() {
		mDefaultProp = new Properties();
		InputStream is = null;
		try {

			is = getAssets().open("conf/prop.conf");
			mDefaultProp.load(is);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(is);
		}
		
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
		try {
			mSharedPref = getSharedPreferences("prop", MODE_PRIVATE);
			Map<String, ?> map = mSharedPref.getAll();
			// Saved values override the asset defaults because they are put last. Preference
			// values that are not strings enter the table, but getProperty returns null for them.
			prop.putAll(map);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 最小初始化时间
	 */
	public static final Long TIME_INIT_MIN_DUR = 1000L;

	/**
	 * Runs on the AsyncTask's background thread, not the main thread.
	 */
	protected void onInit() {
		initDatabasePath();
		// Heap limit in megabytes. One eighth of it becomes the bitmap cache size; for example, a
		// 256 MB heap gives 32.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;

		System.setProperty("bitmap.cacheSize", "" + (maxMemory / 8));
		System.setProperty("bitmap.defaultResId", "" + R.drawable.default_banner);
		System.setProperty("bitmap.failResId", "" + R.drawable.default_banner);
		restoreToken();
		deleteOldChatMessage();
		Intent intent = new Intent();
		intent.setAction("com.briveno.qiekenao.MessageService");
		// Limiting the intent to this package makes the action resolve only to this app's own
		// service.
		intent.setPackage(getPackageName());
		startService(intent);
	}
	
	/**
	 * Resolves the database directory through a file name and creates that directory, so later
	 * database opens find the folder already present.
	 */
	private void initDatabasePath() {
		File path = getDatabasePath("test.db");
		File parent = path.getParentFile();
		if(parent != null) FileUtil.forceMkdir(parent);
	}
	
	private void deleteOldChatMessage() {
		DBChatRoomMessageApi.getInstance().deleteOldChatMessage(new IDBCallback.SimpleDBCallback<>());
	}
	
	/**
	 * Copies the cached token and user into mData and sets the global access token. Any failure is
	 * printed and leaves them unset, which IndexActivity then treats as logged out.
	 */
	private void restoreToken() {
		try {
			Token token = DBTokenApi.getTokenFromCache();
			Logger.d(TAG, "restoreToken:" + token);
			if(token != null) {
				putData("data.token", token);
				Config.access_token = token.access_token;
			}
			User user = DBTokenApi.getUserFromCache();
			if(user != null) {
				putData("data.user", user);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs taskGetUserInfo on a new thread.
	 */
	public void refreshToken(String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				taskGetUserInfo();
			}
		}).start();
	}
	
	/**
	 * 描述：获取个人信息.
	 *
	 */
	public void taskGetUserInfo() {
		// A non-null user is saved through Users; exceptions and error results are ignored.
		UserApi.getInstance(getApplicationContext()).me(new ResultCallback<User>() {

			@Override
			public void onEntitySuccess(Result<User> entity) {
				if (entity.data != null) {
					Users.SaveUserInfo(IndexApplication.INSTANCE, entity.data);
				}
			}

			@Override
			public void onException(Result<User> e) {
				
			}

			@Override
			public void onEntityError(Result<User> err) {
			}
			
		});
	}
		
	/**
	 * Copies the current system property values for the given keys into the "prop" preferences on
	 * the background thread. A key with no property is removed, so the next preInit keeps its
	 * asset default. commit runs in finally, so edits made before an exception are still written.
	 */
	public void saveProp(final String ... keys) {
		mBackgroundService.execute(new Runnable() {

			@Override
			public void run() {
				SharedPreferences.Editor editor = null;
				try {
					editor = mSharedPref.edit();
					for (String key : keys) {
						String value = System.getProperty(key, null);
						if (value != null) {
							editor.putString(key, value);
						} else {
							editor.remove(key);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (editor != null) {
						try {
							editor.commit();
						} catch(Exception e) {
							//Ignore
						}
					}
				}
			}
			
		});
	}
	
	public String getPropDefault(String key) {
		return mDefaultProp.getProperty(key);
	}
	
	public String getProp(String key) {
		return System.getProperty(key);
	}
	
	/**
	 * Restores each key from the asset defaults, or clears it when the asset has no value, then
	 * persists the result through saveProp.
	 */
	public void resetProp(String ... keys) {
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
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
