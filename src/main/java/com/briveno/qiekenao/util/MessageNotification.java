/*
 * Posts and cancels status-bar notifications through one static NotificationManager, which is
 * taken from CommonLib.sAppContext when the class loads. The progress overload of notify and
 * updateDownloadNotify read small integer codes to pick a notification style or to cancel. The
 * Intent overload of notify is throttled by the shared lastTime field. showNotification and
 * showChatNotification go through that overload only when isBackground reports the app process is
 * not foreground. showChatNotification builds the title and text from the message kind.
 */
package com.briveno.qiekenao.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.briveno.qiekenao.MessageService;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBCircleApi;
import com.briveno.qiekenao.ui.info.DraftBoxActivity;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.GameChatMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.CommonLib;
import common.database.xmpp.AbsXMPPMessage;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.single.DBSingleMessage;
import common.util.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**消息通知
 * @ClassName: MessageNotification
 */
public class MessageNotification {
    public static final String TAG = "MessageNotification";
    /**
     * CommonLib.sAppContext must already be set when this class is first used, because both static
     * fields are initialised from it at class load.
     */
    private static Context sContext = CommonLib.sAppContext;
    private static NotificationManager sNotificationManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);

    public static void notify(int notificationId, final String title, String text, int progress) {

        long when = System.currentTimeMillis();
        // The two-argument-plus-time Notification constructor and setLatestEventInfo are the
        // legacy API, so every notification here is built without a builder.
        Notification n = new Notification(R.drawable.notiction_icon, title, when);
        n.flags = Notification.FLAG_AUTO_CANCEL;
        PendingIntent pi = null;
        // Progress codes: -1 posts with sound and lights and opens DraftBoxActivity; 1 cancels and
        // posts nothing; any other value posts with lights only and an empty intent.
        if (progress != -1) {
            if (progress == 1) { //1时为删除通知
                sNotificationManager.cancel(notificationId);
                return;
            }

            n.defaults = Notification.DEFAULT_LIGHTS;
            Intent notificationIntent = new Intent();
            // Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent
            // slot per intent match, and later calls overwrite its extras.
            pi = PendingIntent.getActivity(sContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            Intent notificationIntent = new Intent(sContext, DraftBoxActivity.class);
            pi = PendingIntent.getActivity(sContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // -1 equals Notification.STREAM_DEFAULT, so any sound plays on the default notification
        // stream.
        n.audioStreamType = -1;
        n.setLatestEventInfo(sContext, title, text, pi);
        sNotificationManager.notify(notificationId, n);
    }

    /**
     * Progress codes: -1 starts an indeterminate bar; 0 to 99 draws that percentage and hides the
     * content text. 100 cancels the notification and launches the installer for path. 102 shows
     * the failure text. Any other value, such as 101 or -5, falls back to an indeterminate bar.
     */
    public static void updateDownloadNotify(int notifyId, String title, String text, int progress, String path) {

        long when = System.currentTimeMillis();
        Notification n = new Notification(R.drawable.notiction_icon, title, when);
        n.defaults = Notification.DEFAULT_LIGHTS;

        // Ongoing, so the user cannot swipe the download away; only the failure branch switches
        // this to auto-cancel.
        n.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews view = new RemoteViews(sContext.getPackageName(), R.layout.layout_bottom);
        view.setTextViewText(R.id.tv_title, title);
        n.contentView = view;
        n.contentIntent = PendingIntent.getActivity(sContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        if (progress == -1) {
            view.setProgressBar(R.id.pb_progress, 100, 0, true); //刚下载的进度框
        } else if (progress == 100) {
            sNotificationManager.cancel(notifyId);
            Intent intent = new Intent();
            File mFile = new File(path);
            // The start happens from the application context, outside any activity task, so
            // FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("apk_from", "briveno");
            // This MIME type makes the system route the file URI to the package installer.
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.fromFile(mFile), type);
            sContext.startActivity(intent);
            return;
        } else if (progress > -1 && progress < 100) {// 中间的进度显示

            view.setTextViewText(R.id.tv_title, title);
            view.setProgressBar(R.id.pb_progress, 100, progress, false);
            view.setViewVisibility(R.id.content, View.GONE);
        } else if (progress == 102) { //失败
            n.flags = Notification.FLAG_AUTO_CANCEL;
            view.setTextViewText(R.id.tv_title, title);
            view.setTextViewText(R.id.content, sContext.getString(R.string.download_fail));
            view.setViewVisibility(R.id.pb_progress, View.GONE);
        } else {
            view.setProgressBar(R.id.pb_progress, 100, 0, true);
        }

        sNotificationManager.notify(notifyId, n);
    }


    /**
     * Shared by all calls of the Intent overload. Its initial value 0 lets the first call always
     * pass the 2000 ms gap check.
     */
    private static long lastTime;

    public static void notify(int notificationId, final String title, String text, Intent intent) {
        long now = System.currentTimeMillis();
        long pxTime = now - lastTime;
        Logger.d(TAG, "pxTime:" + pxTime);
        // lastTime moves only when a notification is posted. Example: after a post at 10000, a
        // call at 11500 (gap 1500) is dropped, and one at 12000 (gap 2000) posts.
        if (pxTime >= 2000) {
            lastTime = now;
            long when = System.currentTimeMillis();
            Notification n = new Notification(R.drawable.notiction_icon, title, when);
            n.flags = Notification.FLAG_AUTO_CANCEL;
            n.defaults = Notification.DEFAULT_LIGHTS;
            int isSound = UserHelper.getInstance(sContext).getNotice_sound(); //获取是否接受声音
            Logger.d(TAG, "声音status:" + isSound);
            // When the sound setting is 0, defaults becomes DEFAULT_SOUND alone, replacing the
            // lights default set just above.
            if (isSound == 0) {
                n.defaults = Notification.DEFAULT_SOUND;
            }
            n.audioStreamType = -1;
            Logger.d(TAG, "intent:" + intent);
            PendingIntent pi = PendingIntent.getActivity(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(sContext, title, text, pi);
            sNotificationManager.notify(notificationId, n);
        }
    }

    /**
     * Posts a generic title with empty text under MessageService.NotificationId, only while the
     * app is in the background.
     */
    public static void showNotification(AbsXMPPMessage imXmppMessage, int iconId, Intent i,
                                        Context context) {
        String strTitle = "";
        String strContent = "";
        if (isBackground(context)) {
            strTitle = sContext.getResources().getString(R.string.have_new_qiekenao_message);
            notify(MessageService.NotificationId, strTitle, strContent, i);
        }
    }

    /**
     * type 1 is a single chat. Types 2 and 4 are circle messages titled with the cached circle
     * name. Type 3 uses the generic title. Other types post with empty title and text.
     */
    public static void showChatNotification(int iconId, int type, Intent i,
                                            Context context, AbsXMPPMessage absMessage
    ) {
        String strTitle = "";
        String mContent = "";
        if (isBackground(context)) {
            int isReceiveMsg = UserHelper.mUser.notice_disable;
            boolean isExit = UserHelper.mUser.isExit;
            Logger.d(TAG, "聊天status:" + isReceiveMsg);
            // Suppresses the notification only when both isExit is true and notice_disable equals
            // 1.
            if (isExit && isReceiveMsg == 1) {
                return;
            }

            switch (type) {

                case 1:{
                    DBSingleMessage msg = (DBSingleMessage) absMessage;
                    strTitle = msg.nickname;
                    // Message kinds are compared as strings: "2" gives an image placeholder, "1"
                    // the text body, and "5" a JSON game invite. Any other kind leaves the text
                    // empty.
                    if(msg.type.toString().equals("2")) { //图片
                        mContent = strTitle + ":[" + "图片" + "]";
                    }else if(msg.type.toString().equals("1")){ //文字
                        mContent = strTitle  + ":" + msg.body;
                    }else if(msg.type.toString().equals("5")){ //游戏翻译过来
                        GameChatMessage gameChatMessage = null;
                        // A parse failure leaves gameChatMessage null, which selects the generic
                        // game invite text below.
                        try{
                            Gson gson = new Gson();
                            Type targetClassType = new TypeToken<GameChatMessage>() {}.getType();
                            gameChatMessage = gson.fromJson(msg.body,targetClassType);

                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        if(gameChatMessage != null) {
                            mContent = "来玩玩[" + gameChatMessage.game_info.gamename + "]吧!";
                        }else {
                            mContent = "来玩玩游戏吧!";
                        }
                    }
                }break;
                case 2:
                case 4:{
                    String userName = ((DBCircleMessage) absMessage).nickname;
                    String circleId = ((DBCircleMessage) absMessage).circleid;
                    // The lookup is keyed by the current user's id and the circle id; a cache miss
                    // falls back to a fixed group title.
                    Circle tempCircle =  DBCircleApi.getInstance().getCircleFromCache(UserHelper.mUser.userid, circleId, "db.string.circles");
                    if (tempCircle == null) {
                        strTitle = "群组消息";
                    } else {
                        strTitle = tempCircle.circlename;
                    }

                    if (((DBCircleMessage) absMessage).type.toString().equals("2")) { //图片
                        mContent = userName + ":[" + "图片" + "]";
                    } else if (((DBCircleMessage) absMessage).type.toString().equals("1")) { //文字
                        mContent = userName + ":" + ((DBCircleMessage) absMessage).body;
                    }

                }break;
                case 3:{
                    strTitle = sContext.getResources().getString(R.string.have_new_qiekenao_message);
                }break;
            }
            // iconId is passed as the notification id, so all chat notifications share the 2000 ms
            // throttle with other Intent-based posts.
            notify(iconId, strTitle, mContent, i);
        }
    }

    public static void cancelNotification(int notifyId) {
        sNotificationManager.cancel(notifyId);
    }

    public static void cancelAllNotification() {
        NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Scans running processes for one named exactly as this package. Any importance other than
     * IMPORTANCE_FOREGROUND, for example IMPORTANCE_VISIBLE, counts as background.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
               return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

            }
        }

        //未找到本应用进程时返回false
        return false;
    }

}
