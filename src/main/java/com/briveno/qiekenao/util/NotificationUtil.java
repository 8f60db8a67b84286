/*
 * Builds and posts a status-bar notification for one incoming circle or single chat message, and
 * cancels notifications by id. The message and its type come from the constructor;
 * showNotification casts the message by that type, takes title, text and notification id from it,
 * swaps in generic text when Users.getExit is true, and picks the screen to open by type. The
 * notification id is the circle or user id parsed as an int, so cancelNotification with that same
 * id removes it.
 */
package com.briveno.qiekenao.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.activity.info.MyFriendsListActivity;
import com.briveno.qiekenao.support.api.CircleApi;

import common.api.impl.entity.Circle;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.single.DBSingleMessage;

public class NotificationUtil {
	private Context context = null;
	/**
	 * Must be a DBCircleMessage for NOTIFICATION_CIRCLE or a DBSingleMessage for
	 * NOTIFICATION_SINGLE; the one-argument constructor leaves it null, so only the cancel methods
	 * work then.
	 */
	private Object mMessage = null;
	public static final int NOTIFICATION_CIRCLE = 1;
	public static final int NOTIFICATION_SINGLE = 2;
	private int mNotificationType = NOTIFICATION_CIRCLE;

	public NotificationUtil(Context context) {
		this.context = context;
	}

	public NotificationUtil(Context context, Object message,
			int notificationType) {
		this.context = context;
		this.mMessage = message;
		mNotificationType = notificationType;
	}

	@SuppressWarnings("deprecation")
	public void showNotification() {
		// 在Android进行通知处理，首先需要重系统哪里获得通知管理器NotificationManager，它是一个系统Service。
		String mTitle = "";
		String mId = "";
		String mContent = "";
		String userName = "";
		// Circle: the title is the cached circle name, with a fixed text when the circle is not
		// cached, and the text is "nickname:" plus the body for type "1" or an image marker for
		// type "2". Single: the title is the sender's nickname. Any other type leaves the text
		// empty.
		switch (mNotificationType) {
		case NOTIFICATION_CIRCLE:

			userName = ((DBCircleMessage) mMessage).nickname;
			mId = ((DBCircleMessage) mMessage).circleid;
			Circle tempCircle = CircleApi.getCircleFromCache(
					Users.getUserid(context), mId);
			if (tempCircle == null) {
				mTitle = "圈子消息";
			} else {
				mTitle = tempCircle.circlename;
			}
			if (((DBCircleMessage) mMessage).type.toString().equals("2")) {
				mContent = userName + ":[图片]";
			} else if (((DBCircleMessage) mMessage).type.toString().equals("1")) {
				mContent = userName + ":" + ((DBCircleMessage) mMessage).body;
			}

			break;

		case NOTIFICATION_SINGLE:
			mTitle = ((DBSingleMessage) mMessage).nickname;
			mId = ((DBSingleMessage) mMessage).userid;
			if (((DBSingleMessage) mMessage).type.toString().equals("2")) {
				mContent = "[图片]";
			} else if (((DBSingleMessage) mMessage).type.toString().equals("1")) {
				mContent = ((DBSingleMessage) mMessage).body;
			}
			break;
		default:
			break;
		}

		// mTitle becomes the ticker text passed to the Notification constructor, so in this case
		// the ticker shows the unread-message string.
		if(Users.getExit(context)){
			mTitle = context.getString(R.string.unread_message);
		}
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 定义通知.参数一为icon。参数二为右边的文本，参数三是提示文本显示的时间
		Notification notification = new Notification(R.drawable.ic_launcher,
				mTitle, System.currentTimeMillis()); // 创建Notification对象
		// Ongoing plus auto-cancel, the default sound, and lights set to opaque blue with a 5000
		// ms on time.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;// 只要点击后就会消失
		notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

		notification.ledARGB = 0xff0000ff;
		notification.ledOnMS = 5000;
		String notificationTitle = "" + mTitle;
		String notificationContent = "" + mContent;
		// In this case title and text are both replaced by generic strings, hiding the sender and
		// the message.
		if(Users.getExit(context)){
			notificationTitle = context.getString(R.string.app_name);
			notificationContent = context.getString(R.string.unread_message);
		}
		// A type other than circle or single leaves the intent null.
		Intent notificationIntent = null;
		if (mNotificationType == NOTIFICATION_CIRCLE) {
			notificationIntent = MainActivity.actionIntentLaunch(context, 1);
		} else if (mNotificationType == NOTIFICATION_SINGLE) {
			notificationIntent = MyFriendsListActivity
					.actionIntentLaunch(context);
		}

		// With request code 0 and FLAG_UPDATE_CURRENT, notifications that open the same activity
		// share one PendingIntent, whose extras are replaced by the newest intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The notification is then posted under mId parsed as an int; a non-numeric id throws
		// NumberFormatException, and a second message from the same circle or user replaces the
		// earlier notification.
		notification.setLatestEventInfo(context, notificationTitle,
				notificationContent, contentIntent);
		// 将Notification添加到NotificationManager管理
		notificationManager.notify(Integer.parseInt(mId), notification);
	}

	/**
	 * 取消对应ID的通知
	 * 
	 * @param circleId
	 */
	public void cancelNotification(String circleId) {
		// An empty id is ignored; otherwise it must be the same numeric id used to post.
		if (TextUtils.isEmpty(circleId)) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(Integer.parseInt(circleId));
	}

	/**
	 * 取消所有消息通知栏
	 */
	public void cancelAllNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

}
