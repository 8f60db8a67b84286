/*
 * Downloads a file into an "upgrade" folder under the app's external cache, shows progress through
 * MessageNotification and forwards every event to registered listeners. Each url maps to a file
 * named by the MD5 of the url plus the url's extension, and a sibling ".cfg" file marks an
 * unfinished download: file without cfg counts as finished, file with cfg as partial. downloadApk,
 * removeDownloadAsUrl, install and checkDownloadStatus each rebuild that same path, so a change to
 * the naming must be made in all four. Listeners live in a static list guarded by DC_LOCK and are
 * notified by one shared GlobalDownloadCallback.
 */
package com.briveno.qiekenao.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.MessageNotification;

import common.download.Download;
import common.download.Download.IDownloadCallback;
import common.util.FileUtil;
import common.util.FilenameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {
	
	private static final String TAG = "DownloadUtil";
	/**
	 * Downloads posted under this id show a fixed downloading text in progress updates instead of
	 * the title.
	 */
	public static int mNotificationId = 0x100002;
	
	
	/**
	 * Values passed as the notification's progress argument here are -1 while preparing, the
	 * percent during download, 100 when complete, 101 for a missing url or a cancel, and 102 for
	 * an error.
	 */
	public static void downloadApk(final Context mContext,final int id,final String title,final String url){
		
		String content = "";
		// An empty url posts code 101 and returns without starting any download.
		if (TextUtils.isEmpty(url)) {
			content = mContext.getString(R.string.not_find_download_url);
			MessageNotification.updateDownloadNotify(id,title,  content,101, null);
			return;
		}
		// Without mounted external storage no notification is posted; only the toast in the else
		// branch appears.
		boolean isExist = isExistSDCard();
		if (isExist) {
			File saveDir = new File(mContext.getExternalCacheDir(),
					"upgrade");
			// A url ending in "app.apk" gives the hash plus ".apk"; a url with no extension gives
			// just the hash.
			String saveName = MD5Util.md5(url);
			String extension = FilenameUtil.getExtension(url);
			if (!TextUtils.isEmpty(extension)) {
				saveName += "." + extension;
			}
			final File file = new File(saveDir, saveName);
			File fileCfg = new File(saveDir, saveName + ".cfg");
			final String savePath = file.getAbsolutePath();
			// A file present without its .cfg is taken as already complete: code 100 is posted and
			// nothing is downloaded. A file that still has its .cfg falls through and is
			// downloaded again to the same path.
			if (file.exists() && !fileCfg.exists()) {
				content = mContext.getString(R.string.download_complete);
				MessageNotification.updateDownloadNotify(id, title, content,100, savePath);
				return;
			}
			content = mContext.getString(R.string.prepare_download);
			MessageNotification.updateDownloadNotify(id, title, content,-1, savePath);
			Download.download(url, false, savePath,
					new IDownloadCallback.SimpleUIDownloadCallback() {
						// Per-download text; onErrorOnUI does not set it, so an error notification
						// carries whatever text was stored last.
						String content = "";
						// Starts at 0 and holds the last percent that was posted.
						int mLastPercent;
						@Override
						public void onCanceledOnUI(String url, String path) {
							Log.d(TAG, String.format("onCanceled %s->%s",url, path));
							content = mContext.getString(R.string.download_cancel);
							MessageNotification.updateDownloadNotify(id, title, content,101, path);	
							// Listeners get the savePath built here, not the path the downloader
							// passed in.
							getGlobalDownloadCallback().onCanceledOnUI(url,savePath);
						}

						@Override
						public void onCompleteOnUI(String url, String path) {
							Log.d(TAG, String.format("onComplete %s->%s",url, path));
							content = mContext.getString(R.string.download_complete);
							MessageNotification.updateDownloadNotify(id, title, content,100, path);	
							getGlobalDownloadCallback().onCompleteOnUI(url,savePath);
						}

						@Override
						public void onErrorOnUI(String url, String path,
								String msg) {
							Log.d(TAG, String.format("onError %s->%s %s",url, path, msg));
							MessageNotification.updateDownloadNotify(id, title, content,102, path);	
							getGlobalDownloadCallback().onErrorOnUI(url,savePath, msg);
						}

						@Override
						public void onUpdatePercentOnUI(String url,
								String path, long downloadLength,
								long contentLength) {
							// percent stays 0 when the length is unknown (0 or less) or the
							// downloaded bytes reach the total, so the last step is left to
							// onCompleteOnUI.
							int percent=0;
							if(contentLength>0 && contentLength>downloadLength){
								// The double is turned into a string and back, and intValue
								// truncates: 2,997 of 10,000 bytes gives 29.97 and then 29.
								percent=Double.valueOf(downloadLength*1.0/contentLength*100+"").intValue();
							}
							// Only a rise of more than 5 points is posted: from 0 the first update
							// is at 6 or above, then above 11, so notifications and listener
							// updates are throttled.
							if((percent-mLastPercent)>5){
								mLastPercent=percent;
								Log.d(TAG, "percent"+percent);
								if(id==mNotificationId){
									content = mContext.getString(R.string.downloading_check_it_out);
								}else{
									content = title;
								}
								MessageNotification.updateDownloadNotify(id, title, content,percent, path);	
								getGlobalDownloadCallback().onUpdatePercentOnUI(url,savePath, downloadLength, contentLength);
							}
						}

					});
		} else {
			Messager.showToast(mContext, mContext.getString(R.string.space_no_full) + "", Toast.LENGTH_SHORT);
		}
	
		
	}
	
	/**
	 * Deletes the file and its .cfg for this url; does nothing for an empty url or without mounted
	 * storage.
	 */
	public static void removeDownloadAsUrl(String url){
		if (TextUtils.isEmpty(url)) {
			return;
		}
		boolean isExist = isExistSDCard();
		if (isExist) {
			// The application context is used, so callers need no Context of their own.
			Context context = IndexApplication.INSTANCE;
			File saveDir = new File(context.getExternalCacheDir(),
					"upgrade");
			String saveName = MD5Util.md5(url);
			String extension = FilenameUtil.getExtension(url);
			if (!TextUtils.isEmpty(extension)) {
				saveName += "." + extension;
			}
			final File file = new File(saveDir, saveName);
			removeDownload(file.getAbsolutePath());
		}
	}
	
	public static void install(String url){
		if (TextUtils.isEmpty(url)) {
			return;
		}
		boolean isExist = isExistSDCard();
		if (isExist) {
			Context context = IndexApplication.INSTANCE;
			File saveDir = new File(context.getExternalCacheDir(),
					"upgrade");
			String saveName = MD5Util.md5(url);
			String extension = FilenameUtil.getExtension(url);
			if (!TextUtils.isEmpty(extension)) {
				saveName += "." + extension;
			}
			final File file = new File(saveDir, saveName);
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context, not from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("apk_from", "briveno");
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(file),
					type);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Removes the .cfg too, so checkDownloadStatus returns 0 for this url afterwards.
	 */
	public static void removeDownload(String path){
		FileUtil.deleteQuietly(new File(path));
		FileUtil.deleteQuietly(new File(path + ".cfg"));
	}
	
	/**
	 * Returns 0 for an empty url, missing storage or no file, 1 when the file and its .cfg exist
	 * (partial), and 2 when only the file exists (complete).
	 */
	public static int checkDownloadStatus(String url){
		if (TextUtils.isEmpty(url)) {
			return 0;
		}
		boolean isExist = isExistSDCard();
		if (isExist) {
			Context context = IndexApplication.INSTANCE;
			File saveDir = new File(context.getExternalCacheDir(),
					"upgrade");
			String saveName = MD5Util.md5(url);
			String extension = FilenameUtil.getExtension(url);
			if (!TextUtils.isEmpty(extension)) {
				saveName += "." + extension;
			}
			final File file = new File(saveDir, saveName);
			File fileCfg = new File(saveDir, saveName + ".cfg");
			if(file.exists()){
				//有cfg文件没有下载完
				if(fileCfg.exists()){
					//下载未完成
					return 1;
				}else{
					//下载完成
					return 2;
				}
			}else 
				return 0;
		}else{
			//存储卡不存在
			return 0;
		}
		
	}
	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount is treated as absent.
	 */
	private static boolean isExistSDCard() {
		boolean isExist = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			isExist = true;
		}
		return isExist;

	}
	
	
	/*
	 * 全局下载回调的监听列表
	 */
	private static final List<IDownloadCallback.SimpleUIDownloadCallback> downloadCallbackList = new ArrayList<IDownloadCallback.SimpleUIDownloadCallback>();
	
	private static final Object DC_LOCK = new Object();
	
	/**
	 * A null callback is ignored; the same callback registered twice is stored and notified twice,
	 * and each unregister removes one copy.
	 */
	public static void registerDownloadCallback(
			IDownloadCallback.SimpleUIDownloadCallback callback) {
		if (callback != null) {
			synchronized (DC_LOCK) {
				downloadCallbackList.add(callback);
			}
		}
	}

	public static void unregisterDownloadCallback(
			IDownloadCallback.SimpleUIDownloadCallback callback) {
		if (callback != null) {
			synchronized (DC_LOCK) {
				downloadCallbackList.remove(callback);
			}
		}
	}

	/**
	 * Each method copies the list under DC_LOCK and calls listeners outside the lock, so a
	 * listener may register or unregister during dispatch without a
	 * ConcurrentModificationException and without holding the lock.
	 */
	static class GlobalDownloadCallback extends
			IDownloadCallback.SimpleUIDownloadCallback {

		@Override
		public void onCanceledOnUI(String url, String path) {
			List<IDownloadCallback.SimpleUIDownloadCallback> list;
			synchronized (DC_LOCK) {
				list = new ArrayList<IDownloadCallback.SimpleUIDownloadCallback>(
						downloadCallbackList);
			}
			for (IDownloadCallback.SimpleUIDownloadCallback item : list) {
				item.onCanceledOnUI(url, path);
			}
		}

		@Override
		public void onCompleteOnUI(String url, String path) {
			List<IDownloadCallback.SimpleUIDownloadCallback> list;
			synchronized (DC_LOCK) {
				list = new ArrayList<IDownloadCallback.SimpleUIDownloadCallback>(
						downloadCallbackList);
			}
			for (IDownloadCallback.SimpleUIDownloadCallback item : list) {
				item.onCompleteOnUI(url, path);
			}
		}

		@Override
		public void onErrorOnUI(String url, String path, String msg) {
			List<IDownloadCallback.SimpleUIDownloadCallback> list;
			synchronized (DC_LOCK) {
				list = new ArrayList<IDownloadCallback.SimpleUIDownloadCallback>(
						downloadCallbackList);
			}
			for (IDownloadCallback.SimpleUIDownloadCallback item : list) {
				item.onErrorOnUI(url, path, msg);
			}
		}

		@Override
		public void onUpdatePercentOnUI(String url, String path,
				long downloadLength, long contentLength) {
			List<IDownloadCallback.SimpleUIDownloadCallback> list;
			synchronized (DC_LOCK) {
				list = new ArrayList<IDownloadCallback.SimpleUIDownloadCallback>(
						downloadCallbackList);
			}
			for (IDownloadCallback.SimpleUIDownloadCallback item : list) {
				item.onUpdatePercentOnUI(url, path, downloadLength,
						contentLength);
			}
		}
	}

	/**
	 * One shared instance receives the events of every download started by downloadApk.
	 */
	private static GlobalDownloadCallback globalDownloadCallback = new GlobalDownloadCallback();

	static GlobalDownloadCallback getGlobalDownloadCallback() {
		return globalDownloadCallback;
	}
}
