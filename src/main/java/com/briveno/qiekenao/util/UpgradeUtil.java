/*
 * Checks the server for a newer app build, then either shows a download dialog or broadcasts the
 * result, and later hands the downloaded APK to the installer. taskCheckVersion fetches the
 * upgrade record and stores it in mUpgrade, and showUpdateVersion fills centerDialog from it. The
 * dialog's download button builds a DownloadTask in onDownloadAPK and starts DownLoadService. When
 * the download finishes, the listener posts the file path to mHandler, which launches the install
 * only after matchesInstalledPackage accepts the archive. Both dialogs are built once in the
 * constructor, so taskCheckVersion and showUpdateVersion rely on it having run.
 */
package com.briveno.qiekenao.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.download.DownLoadService;
import com.briveno.qiekenao.ui.common.download.DownloadListener;
import com.briveno.qiekenao.ui.common.download.DownloadOpenFile;
import com.briveno.qiekenao.ui.common.download.DownloadState;
import com.briveno.qiekenao.ui.common.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.CommonApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Upgrade;

import common.http.entry.Result;
import common.util.Logger;

import java.util.Arrays;

public class UpgradeUtil {
	
	private static final String TAG = "UpgradeUtil";
	private Context mContext;
	/**
	 * Last upgrade record received or passed in; the dialog click handler reads it, so it must be
	 * set before the download button is pressed.
	 */
	private Upgrade mUpgrade = null;
	/**
	 * Installed version code as a string, refreshed at the start of each check and parsed back to
	 * a double for the comparison.
	 */
	private String mVersionCode = "";
	private CustomDialog centerDialog;
	private LoadingDialog loadingDialog;
	private int mfromFlag;// 0 发送广播通知, 1 直接弹出更新对话框
	/**
	 * fromFlag picks how a found update is surfaced while in the foreground; values other than 0
	 * and 1 surface nothing, though the new-version flag is still saved.
	 */
	public UpgradeUtil(Context mContext,int fromFlag) {
		this.mContext = mContext;
		this.mfromFlag = fromFlag;
		initDialog();
	}

	private void initDialog(){
		 loadingDialog=new LoadingDialog(mContext, mContext.getString(R.string.check_update), false);
		 loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		 centerDialog = new CustomDialog(mContext, mContext.getString(R.string.check_update),"", true, new CustomDialog.IOnClickLinstener() {
				@Override
				public void onClick(Dialog dialog, int position) {
					dialog.dismiss();
					
					// Only position 0 starts any work; other positions just close the dialog.
					switch (position) {
					case 0:
						try {
							// An existing task for the same file path means a download is already
							// queued, so the user gets a toast instead of a second service start.
							// Any exception here, including one from a null mUpgrade, is printed
							// and swallowed.
							DownloadTask task = DownloadTaskManager.getInstance(mContext).queryDownloadTask(mUpgrade.filepath);
							if (null != task) {
								MessageToast.showToast(R.string.update_apk_to_download, Toast.LENGTH_SHORT);
							} else {
								String apkName = mContext.getString(R.string.version_update);
								Intent intent = new Intent(mContext, DownLoadService.class);
								DownloadTask downloadTask = onDownloadAPK(mUpgrade.filepath, apkName);
								intent.putExtra("downloadTask", downloadTask);
								mContext.startService(intent);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			});
			
			centerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
			// Width is the screen width minus 60 pixels, e.g. 1080 becomes 1020, and the height
			// fits the content.
			centerDialog.getWindow().setLayout(DeviceUtil.getScreenWidth(mContext) - 60, LayoutParams.WRAP_CONTENT);
	}

	public void taskCheckVersion(final boolean isShow) {
		// The code from ClientUtil becomes a string here and is parsed back below, e.g. 104
		// becomes "104" and then 104.0.
		mVersionCode = ClientUtil.getVersionCode(mContext)+"";
		if (isShow) {
			loadingDialog.show();
		}
		CommonApi.getInstance(mContext).upgrade(new ResultCallback<Upgrade>(){
			@Override
			public void onEntityError(final Result<Upgrade> entity) {
				if (isShow) {
					loadingDialog.dismiss();
				}
				// Error toasts appear even when isShow is false, unlike the up-to-date toast
				// further down.
				MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
			}
			  @Override
			 public void onException(final Result<Upgrade> e) {
				if (isShow) {
					loadingDialog.dismiss();
				}
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			 }
			  @Override
			public void onEntitySuccess(final Result<Upgrade> entity) {
				if (isShow) {
					loadingDialog.dismiss();
				}
				// No data means the server reports nothing newer, so the flag is cleared and the
				// toast is shown only for a user-started check.
				if (entity.data == null) {
					if (isShow) {
						MessageToast.showToast(mContext.getResources().getString(R.string.best_new_version), Toast.LENGTH_SHORT);
					}
					UserHelper.getInstance(mContext).setNewVersion(false);
				} else {
					mUpgrade = entity.data;
					String version = mUpgrade.version_code;
					
					if (!TextUtils.isEmpty(version)) {
						// Both codes are compared as doubles, e.g. server "105" against installed
						// "104" gives 105.0 > 104.0, so an update is offered; an equal or lower
						// code falls to the up-to-date branch.
						if (Double.parseDouble(version) > Double.parseDouble(mVersionCode)) {
							// UI is surfaced only while the app is in the foreground, but the
							// new-version flag below is saved either way.
							if (!MessageNotification.isBackground(mContext)) {
								if (mfromFlag == 1) {
									showUpdateVersion(mUpgrade);
								}else if (mfromFlag == 0) {
									// 通过广播通知有新版本
									Intent intent = new Intent("update_version");
									// Receivers of the "update_version" action get the record as
									// the Serializable extra "mUpgrade".
									Bundle bundle = new Bundle();
									bundle.putSerializable("mUpgrade", mUpgrade);
									intent.putExtras(bundle);
									mContext.sendBroadcast(intent);
								}
								
							}
							UserHelper.getInstance(mContext).setNewVersion(true);
						} else {
							if (isShow) {
								MessageToast.showToast(mContext.getResources().getString(R.string.best_new_version), Toast.LENGTH_SHORT);
							}
							UserHelper.getInstance(mContext).setNewVersion(false);
						}
					} else {
						if (isShow) {
							MessageToast.showToast(mContext.getResources().getString(R.string.best_new_version), Toast.LENGTH_SHORT);
						}
						UserHelper.getInstance(mContext).setNewVersion(false);
					}
				}
				
			}}
		
		);
		
	}


	/**
	 * Replaces mUpgrade with the given record, so the download button uses this record even when
	 * it came from somewhere other than taskCheckVersion.
	 */
	public void showUpdateVersion(Upgrade upgrade) {
		mUpgrade = upgrade;
		centerDialog.setCustomContent(mUpgrade.upgrade_desc);
		centerDialog.setPositiveButton(mContext.getString(R.string.download));
		centerDialog.show();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created this UpgradeUtil, whatever thread reports download completion.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String filepath = (String) msg.obj;
			// Uses the application-wide context rather than mContext for both the package check
			// and the install activity.
			Context context = QKNApp.INSTANCE;
			if (!matchesInstalledPackage(context, filepath)) {
				Logger.d(TAG, "apk package or signature mismatch:" + filepath);
				MessageToast.showToast(R.string.download_failed, Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = DownloadOpenFile.getApkFileIntent(filepath);
			context.startActivity(intent);

		}

	};

	/**
	 * True only when the APK at filepath parses, carries at least one signature, declares this
	 * app's package name, and has a signature array equal element by element to the installed
	 * app's; any exception also yields false.
	 */
	private static boolean matchesInstalledPackage(Context context, String filepath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filepath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			String packageName = context.getPackageName();
			if (!packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	private DownloadTask onDownloadAPK(String url, String title) {

		String urlFileName = DownloadOpenFile.getFileName(url);
		String urlIcon = "http://static.example/themes/default/images/LOGO120.png";
		DownloadTask task = null;
		// The file name is taken from the URL, and the file goes to the DownloadTaskManager.SDCARD
		// location.
		task = new DownloadTask(url, DownloadTaskManager.SDCARD, urlFileName, title, urlIcon, "com.briveno.qiekenao");
		// The listener is registered before the task is returned and handed to the service, so
		// completion is routed back here.
		DownloadTaskManager.getInstance(mContext).registerListener(task, new DownloadListener() {
			public void onDownloadStart() {
				Logger.d(TAG, "onDownloadStart");
			}

			public void onDownloadProgress(int fileSizeDownoaded, int fileSize, int percent) {
			}

			public void onDownloadFinish(String filepath) {
				// 下载成功
				Logger.d(TAG, "onDownloadFinish filepath:" + filepath);
				// The path is posted to mHandler rather than installed here, so the install step
				// runs on the handler's looper thread.
				Message msg = mHandler.obtainMessage();
				msg.obj = filepath;
				mHandler.sendMessage(msg);

			}

			public void onDownloadPause() {
				// 下载暂停
				Logger.d(TAG, "onDownloadPause");
			}

			public void onDownloadStop() {
				// 下载停止
				Logger.d(TAG, "onDownloadStop");
			}

			public void onDownloadFail() {
				// 下载失败
				Logger.d(TAG, "onDownloadFail");
				MessageToast.showToast(R.string.download_failed,
						Toast.LENGTH_SHORT);

			}
		});
		Logger.d(TAG, "getInstance");
		// The task leaves here already in START state, which is how DownLoadService receives it.
		task.setDownloadState(DownloadState.START);
		return task;
	}
}
