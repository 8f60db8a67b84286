/*
 * Process-wide singleton that posts and cancels one general download notification under a fixed
 * id. showNotifiction posts a plain notification whose tap opens DownloadManagerActivity, and
 * clearNotifiction cancels it by the same id. initNotifiction prepares a NotificationCompat
 * builder with the custom download layout in mBuilder, but does not post anything itself.
 */
package com.briveno.qiekenao.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.game.DownloadManagerActivity;

public class DownloadNotificationManager {
	private Context mContext;
	private NotificationManager mNotificationManager;
	private RemoteViews contentView;
	/**
	 * Fixed for every instance, so each show replaces the previous notification and clear removes
	 * whichever one is showing.
	 */
	private int notifyId = "DownloadNotificationManager".hashCode();
	private static DownloadNotificationManager dNM;
	
	/**
	 * notification
	 */
	private NotificationCompat.Builder mBuilder;
	
	private DownloadNotificationManager(Context context){
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Synchronized lazy creation; the Context from the first call is kept for the life of the
	 * process and later contexts are ignored.
	 */
	public static synchronized DownloadNotificationManager getInstance(Context context){
		if(dNM==null){
			dNM = new DownloadNotificationManager(context);
		}
		return dNM;
	}
	
	public void showNotifiction(String title){
		initNotifiction2(title);
	}
	
	public void clearNotifiction(){
		mNotificationManager.cancel(notifyId);
	}
	
	public void initNotifiction(String title){
		contentView = new RemoteViews(mContext.getPackageName(),
				Res.getInstance(mContext).getLayout("layout_notification_download"));
		contentView.setTextViewText(Res.getInstance(mContext).getId("tv_title"), title);
		Intent notificationIntent = new Intent(mContext, DownloadManagerActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Not auto-cancelled on tap and uses the default vibration; the builder is only stored in
		// mBuilder here.
		mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.ic_launcher).setTicker(title);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContent(contentView);
		mBuilder.setAutoCancel(false);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
	}
	
	public void initNotifiction2(String title){
		int icon = R.drawable.ic_launcher; 
	    long when = System.currentTimeMillis(); 
	    Notification notification = new Notification(icon, title, when);  
	     
	    Intent notificationIntent = new Intent(mContext, DownloadManagerActivity.class);
	    // Flags 0 on the PendingIntent, unlike the FLAG_UPDATE_CURRENT used in initNotifiction.
	    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);  
	    // 设置通知信息 
	    notification.setLatestEventInfo(mContext, title,
	    		mContext.getResources().getString(R.string.download_click_view),contentIntent);  
	    // Posting under the fixed notifyId replaces any notification already showing from this
	    // class.
	    mNotificationManager.notify(notifyId, notification);  
	}
}
