/*
 * Shows one status-bar notification per download and updates it from each DownloadListener
 * callback. The constructor builds the notification from the task's title but does not post it;
 * every callback then re-posts the same Notification object under the same id, so it changes in
 * place. The id is the hash of the task URL, so two tasks with the same URL share one
 * notification. Layouts, view ids and strings are looked up by name through Res, and progress
 * redraws are throttled through mProgress.
 */
package com.briveno.qiekenao.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.briveno.qiekenao.R;

import common.util.Logger;

/**
 * 用于监听Notification下载
 */
public class DownloadNotificationListener implements DownloadListener {
	private final static String TAG = "DownloadNotificationListener";
	private Context mContext;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	
	private int mId;
	
	/**
	 * Last percentage drawn; set only in onDownloadProgress and never reset, so after a pause or
	 * failure a restarted download is not redrawn until it passes this value by more than one
	 * point.
	 */
	private int mProgress = 0;

	public DownloadNotificationListener(Context context, DownloadTask task) {
		mContext = context;
		mId = task.getUrl().hashCode();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = initNotifiction(task.getTitle());
	}

	/**
	 * Ticker text is the "download" string followed by the title; the bar starts at 0 of 100 and
	 * the content intent wraps an empty Intent.
	 */
	public Notification initNotifiction(String title) {
		Logger.d(TAG, "initNotifiction  title:"+title);
		Notification notification = new Notification(
				R.drawable.notiction_icon,
				mContext.getString(Res.getInstance(mContext).getString("download"))+title,
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				Res.getInstance(mContext).getLayout("layout_notification_download"));
		notification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"), 100, 0,
				false);
		notification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"),
				mContext.getString(Res.getInstance(mContext).getString("downloading")));
		notification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_title"),
				title);
		notification.contentIntent = PendingIntent.getActivity(mContext,0,new Intent(),PendingIntent.FLAG_UPDATE_CURRENT);
		return notification;
	}

	@Override
	public void onDownloadStop() {
		Logger.d(TAG, "onDownloadStop");
		mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"),
				mContext.getString(Res.getInstance(mContext).getString("download_stopped")));
		mNotificationManager.notify(mId, mNotification);
	}

	@Override
	public void onDownloadStart() {
		Logger.d(TAG, "onDownloadStart");
		mNotificationManager.notify(mId, mNotification);
	}

	@Override
	public void onDownloadProgress(int current, int total, int speed) {
		// current is widened to long before multiplying, because current * 100 overflows int once
		// current passes about 21.4 million; for example 3,000,000 of 10,000,000 gives 30. A total
		// of 0 throws ArithmeticException.
		int progress = (int) ((long) current * 100 / total);
		// Redraws only when the percentage moves more than one point past the last drawn value:
		// from 30, a reading of 31 is skipped and 32 is drawn, which limits how often notify is
		// called.
		if (progress - mProgress > 1) {
			mProgress = progress;
			mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"),
					String.format(mContext.getString(Res.getInstance(mContext)
									.getString("download_speed")),
							mProgress, "%", speed));
			mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"),
					100, progress, false);
			mNotificationManager.notify(mId, mNotification);
		}
	}

	@Override
	public void onDownloadPause() {
		Logger.d(TAG, "onDownloadPause");
		mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"),
				mContext.getString(Res.getInstance(mContext).getString("download_paused")));
		// The last argument true turns the bar indeterminate while paused.
		mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"),
				100, 0, true);
		mNotificationManager.notify(mId, mNotification);
	}

	@Override
	public void onDownloadFinish(String target) {
		Logger.d(TAG, "onDownloadFinish");
		mNotification.icon = R.drawable.notiction_icon;
		mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"),
				mContext.getString(Res.getInstance(mContext).getString("download_finished")));
		mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"),
				100, 100, false);
		// On finish the notification clears itself when tapped and plays the default sound and
		// lights.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotificationManager.notify(mId, mNotification);
	}

	@Override
	public void onDownloadFail() {
		Logger.d(TAG, "onDownloadFail");
		mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"),
				mContext.getString(Res.getInstance(mContext).getString("download_failed")));
		// Failure resets the bar to an empty, determinate 0 of 100.
		mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"),
				100, 0, false);
		mNotificationManager.notify(mId, mNotification);
	}

}
