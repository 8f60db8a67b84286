/*
 * Keeps one status-bar notification per download and rewrites it as the download reports events.
 * The constructor builds a custom RemoteViews notification keyed by the URL's hash, and start
 * posts it. Progress changes the text and bar only when the percent rises by more than one; pause,
 * finish and fail rewrite and repost it; stop changes only the stored text. Resource ids, layouts
 * and strings are looked up by name through Res.
 */
package com.briveno.qiekenao.ui.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.briveno.qiekenao.R;

import common.util.Logger;

public class DownloadNotificationListener implements DownloadListener {

    private static final String TAG = "DownloadNotificationListener";
    private Context          mContext;
    private Notification     mNotification;
    private NotificationManager mNotificationManager;
    private int mId;
    /**
     * Last percent drawn, starting at 0, used to throttle progress updates.
     */
    private int mProgress = 0;

    /**
     * 下载通知
     * 
     * @param context
     * @param downloadTask
     */
    public DownloadNotificationListener(Context context, DownloadTask downloadTask) {
        this.mContext = context;
        // The notification id is the URL's hashCode, so every event for the same URL updates the
        // same notification.
        this.mId = downloadTask.getUrl().hashCode();
        mNotificationManager =
                (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = initNotifiction(downloadTask.getTitle());
    }

    public Notification initNotifiction(String filename) {
        Logger.d(TAG, "initNotifiction  title:" + filename);
        // The ticker text is the "download" string followed by the file name.
        Notification notification = new Notification(R.drawable.notiction_icon, 
                new StringBuilder(mContext.getString(Res.getInstance(mContext).getString("download"))).append(filename).toString(),
                System.currentTimeMillis());

        notification.contentView =
                new RemoteViews(mContext.getPackageName(), Res.getInstance(mContext).getLayout("layout_notification_download"));
        // The bar starts determinate at 0 out of 100.
        notification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"), 100, 0, false);
        notification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"), mContext.getString(Res.getInstance(mContext).getString("downloading")));
        notification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_title"), filename);
        notification.contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        return notification;
    }

    @Override
    public void onDownloadStop() {
        Logger.d(TAG, "onDownloadStop");
        mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"), mContext.getString(Res.getInstance(mContext).getString("download_stopped"))); //下载已停止
    }

    @Override
    public void onDownloadStart() {
        Logger.d(TAG, "onDownloadStart");
        mNotificationManager.notify(mId, mNotification);
    }

    @Override
    public void onDownloadProgress(int finishedLength, int totalLength, int speed) {
        // Multiplying in long keeps large byte counts from overflowing, and a zero total gives 0.
        // For example, 300 of 1000 gives 30.
        int percent = totalLength == 0 ? 0 : (int) ((long) finishedLength * 100 / totalLength);

        // Only a rise of more than one point repaints; from 10, an update at 11 is skipped and one
        // at 12 redraws, which keeps notify calls few.
        if (percent - mProgress > 1) {
            mProgress = percent;
            mNotification
                    .contentView
                    .setTextViewText(
                            Res.getInstance(mContext).getId("tv_content"),
                            String.format(
                                    mContext.getString(Res.getInstance(
                                            mContext)
                                            .getString(
                                                    "download_speed")),
                                    mProgress, "%", speed));

            mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"), 100, percent, false);
            mNotificationManager.notify(mId, mNotification);
        }
    }

    @Override
    public void onDownloadPause() {
        Logger.d(TAG, "onDownloadPause");
        mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"), mContext.getString(Res.getInstance(mContext).getString("download_paused")));// 下载已暂停
        // The bar turns indeterminate while paused.
        mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"), 100, 0, true);
        mNotificationManager.notify(mId, mNotification);
    }

    @Override
    public void onDownloadFinish(String filepath) {
        Logger.d(TAG, "onDownloadFinish");

        mNotification.icon = R.drawable.notiction_icon;
        mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"), mContext.getString(Res.getInstance(mContext).getString("download_finished"))); // 下载完成
        mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"), 100, 100, false);
        // FLAG_AUTO_CANCEL removes the finished notification when it is tapped, and sound and
        // lights are added for this final post.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotificationManager.notify(mId, mNotification);

    }

    @Override
    public void onDownloadFail() {
        Logger.d(TAG, "onDownloadFail");
        mNotification.contentView.setTextViewText(Res.getInstance(mContext).getId("tv_content"), mContext.getString(Res.getInstance(mContext).getString("download_failed")));// 下载失败
        mNotification.contentView.setProgressBar(Res.getInstance(mContext).getId("pb_progress"), 100, 0, false);
        mNotificationManager.notify(mId, mNotification);

    }
}
