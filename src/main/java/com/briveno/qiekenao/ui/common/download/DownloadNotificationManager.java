/*
 * Shows one status-bar notification for running downloads that opens DownloadManagerActivity when
 * tapped. getInstance keeps a single shared instance built from the first context passed;
 * showNotifiction turns a count into a title and posts it through initNotifiction2 under notifyId,
 * and clearNotifiction removes it under the same id. initNotifiction only fills contentView and
 * mBuilder with a custom layout and does not post anything itself.
 */
package com.briveno.qiekenao.ui.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.briveno.qiekenao.R;

/**
 * 通知栏管理类
 */
public class DownloadNotificationManager {

    private static DownloadNotificationManager dNM;
    private NotificationManager mNotificationManager;
    /**
     * The id comes from the class name's hash, so it is the same on every call; each post replaces
     * the previous notification, and cancel finds it.
     */
    private int notifyId = DownloadNotificationManager.class.getSimpleName().hashCode();
    private NotificationCompat.Builder mBuilder;
    private Context mContext;

    private RemoteViews contentView;

    private DownloadNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; contexts passed
     * on later calls are ignored.
     */
    public static synchronized DownloadNotificationManager getInstance(Context context) {
        if (dNM == null)
            dNM = new DownloadNotificationManager(context);
        return dNM;
    }

    /**
     * For example, a number of 3 gives the title "有3款软件正在进行".
     */
    public void showNotifiction(int number) {
        // 显示正在下载的软件数量
        String title = "有" + number + "款软件正在进行";

        initNotifiction2(title);
    }

    public void clearNotifiction() {
        this.mNotificationManager.cancel(this.notifyId);
    }

    public void initNotifiction(String title) {
        // 定义Notification的各种属性  
        contentView = new RemoteViews(mContext.getPackageName(), Res.getInstance(mContext).getLayout("layout_notification_download"));
        contentView.setTextViewText(Res.getInstance(mContext).getId("tv_title"), title);
        Intent notificationIntent = new Intent(mContext, DownloadManagerActivity.class);
        // 将PendingIntent作为参数传入  
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.ic_launcher).setTicker(title);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContent(contentView);
        // The notification stays after a tap.
        mBuilder.setAutoCancel(false);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

    }

    public void initNotifiction2(String title) {

        // 定义Notification的各种属性  
        int icon = R.drawable.ic_launcher;
        // 在状态栏显示的通知文本提示  
        CharSequence tickerText = title;
        // The timestamp shown on the notification and used to order it.
        long when = System.currentTimeMillis();
        // 创建Notification对象  
        Notification notification = new Notification(icon, tickerText, when);
        Intent notificationIntent = new Intent(mContext, DownloadManagerActivity.class);
        // 将PendingIntent作为参数传入  
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 设置详细信息界面的单击事件  
        notification.setLatestEventInfo(mContext, title, mContext.getResources().getString(R.string.download_click_view),
                                        contentIntent);
        // 将创建的通知在NotificationManager实例中显示出来  
        mNotificationManager.notify(notifyId, notification);
    }

}
