/*
 * Binds a list of stored circle chat messages to Android list rows, picking one of three row
 * layouts per message: the current user's own messages, other users' messages, and other users'
 * game messages (type code 5). getItemViewType picks the layout by comparing the sender id with
 * UserHelper.mUser.userid and then checking the type code. getView inflates a row or reuses one,
 * caches its child views in a holder stored as the row's tag, and then fills in the date,
 * nickname, avatar and either text (type 1) or a picture (type 2). Taps open profile and photo
 * screens, a long press on a text message opens a copy dialog, and the failure icon opens a resend
 * prompt that passes the message back through SendMessageListener.
 */
package com.briveno.qiekenao.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.database.xmpp.circle.DBCircleMessage;
import common.support.widget.ArrayAdapter;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rows come from the DBCircleMessage items held by the base ArrayAdapter. This class keeps only
 * the listener and context that row taps and dialogs need.
 */
public class ChatTribeAdapter extends ArrayAdapter<DBCircleMessage>
{
    private static final String TAG = "ChatTribeAdapter";

    /**
     * ListView uses these values as indexes into its view recycler, so they must stay within 0 to
     * getViewTypeCount() - 1 and be distinct.
     */
    final int TYPE_TRIBE_FROM = 0;
    final int TYPE_TRIBE_TO = 1;
    final int TYPE_GAME_FROM = 2;

    /**
     * Row taps call closeInput on this without a null check, so a listener must be supplied
     * whenever rows can be tapped. showResendDialog does check it for null.
     */
    private SendMessageListener messageListener = null;
    /**
     * Used for image loading, launching screens and building the resend dialog. Inflation and
     * toasts use the inherited context field instead.
     */
    private Context mContext = null;


    public ChatTribeAdapter(Context context, SendMessageListener listener)
    {
        super(context, 0);
        this.messageListener = listener;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The sender test comes first, so a type 5 message from the current user still gets
        // TYPE_TRIBE_TO (1). Only type 5 messages from others get TYPE_GAME_FROM (2). equals is
        // called on the message's userid, and UserHelper.mUser must already be set.
        DBCircleMessage chatEntity = getItem(position);
        String msgFrom = chatEntity.userid;
        // The numeric type is turned into a string for the comparisons below; for example, type 5
        // becomes "5".
        String messagerType = chatEntity.type + "";


        if (msgFrom.equals(UserHelper.mUser.userid))
        {
            return TYPE_TRIBE_TO;// 自己发出的消息
        } else
        {
            if (messagerType.equals("5"))// 游戏消息
            {
                return TYPE_GAME_FROM;
            }
            return TYPE_TRIBE_FROM;// 接
        }

    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the number of distinct values getItemViewType can return (0, 1 and 2), or
        // recycling would hand back rows of the wrong layout.
        return 3;// 三种消息布局
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        TribeFromChatHolder tribeFromChatHolder = null;
        TribeToChatHolder tribeToChatHolder = null;
        GameFromChatHolder gameFromChatHolder = null;

        // The view type decides both which layout is inflated and which holder cast is safe when a
        // row is reused.
        int type = getItemViewType(position);
        Logger.d(TAG, "  type:" + type);


        // A new row looks up each child view once and keeps it in a holder set as the tag, so
        // later binds skip findViewById.
        if (convertView == null)
        {
            switch (type)
            {
                case TYPE_TRIBE_FROM:
                    tribeFromChatHolder = new TribeFromChatHolder();
                    convertView = inflater.inflate(R.layout.chat_item_for_single_from, null);
                    // 时间
                    tribeFromChatHolder.tvOtherDate = (TextView) convertView.findViewById(R.id.tv_other_date);
                    // 昵称
                    tribeFromChatHolder.tvOtherNickname = (TextView) convertView.findViewById(R.id.tv_other_nickname);
                    // 内容
                    tribeFromChatHolder.tvOtherMsg = (TextView) convertView.findViewById(R.id.tv_other_msg);
                    // 头像
                    tribeFromChatHolder.ivOtherAvatar = (ImageView) convertView.findViewById(R.id.iv_other_avatar);
                    // 图片
                    tribeFromChatHolder.ivOtherPic = (ImageView) convertView.findViewById(R.id.iv_other_pic);
                    convertView.setTag(tribeFromChatHolder);

                    break;
                case TYPE_TRIBE_TO:
                    tribeToChatHolder = new TribeToChatHolder();
                    convertView = inflater.inflate(R.layout.chat_item_for_single_to, null);
                    // 时间
                    tribeToChatHolder.tvSelfDate = (TextView) convertView.findViewById(R.id.tv_self_date);
                    // 昵称
                    tribeToChatHolder.tvSelfNickname = (TextView) convertView.findViewById(R.id.tv_self_nickname);
                    // 内容
                    tribeToChatHolder.tvSelfMsg = (TextView) convertView.findViewById(R.id.tv_self_msg);
                    // 自己
                    tribeToChatHolder.ivSelfAvatar = (ImageView) convertView.findViewById(R.id.iv_self_avatar);
                    // 图片
                    tribeToChatHolder.ivSelfPic = (ImageView) convertView.findViewById(R.id.iv_self_pic);
                    // 进度条
                    tribeToChatHolder.pbBar = (ProgressBar) convertView.findViewById(R.id.pb_bar);
                    // 失败重发
                    tribeToChatHolder.btnSendFaile = (ImageView) convertView.findViewById(R.id.btn_send_error);

                    convertView.setTag(tribeToChatHolder);
                    break;
                case TYPE_GAME_FROM:
                    gameFromChatHolder = new GameFromChatHolder();
                    convertView = inflater.inflate(R.layout.chat_item_for_game_from, null);

                    gameFromChatHolder.tvOtherDate = (TextView) convertView.findViewById(R.id.tv_other_date);
                    gameFromChatHolder.tvOtherNickname = (TextView) convertView.findViewById(R.id.tv_other_nickname);
                    gameFromChatHolder.tvOtherMsg = (TextView) convertView.findViewById(R.id.tv_other_msg);
                    gameFromChatHolder.tvOtherFromName = (TextView) convertView.findViewById(R.id.tv_other_from_name);

                    gameFromChatHolder.ivOtherAvatar = (ImageView) convertView.findViewById(R.id.iv_other_avatar);
                    gameFromChatHolder.ivOtherFromIcon = (ImageView) convertView.findViewById(R.id.iv_other_from_icon);
                    gameFromChatHolder.ivOtherPic = (ImageView) convertView.findViewById(R.id.iv_other_pic);
                    convertView.setTag(gameFromChatHolder);

                    break;
            }
        } else
        {
            // ListView only passes back a convertView created for the same view type, so the tag
            // here is the holder built for this type in the branch above.
            switch (type)
            {
                case TYPE_TRIBE_FROM:
                    tribeFromChatHolder = (TribeFromChatHolder) convertView.getTag();
                    break;
                case TYPE_TRIBE_TO:
                    tribeToChatHolder = (TribeToChatHolder) convertView.getTag();
                    break;
                case TYPE_GAME_FROM:
                    gameFromChatHolder = (GameFromChatHolder) convertView.getTag();

                    break;
            }
        }

        // The message is read after holder setup. Its fields are copied into locals, and the click
        // listeners below capture the message itself.
        final DBCircleMessage chatEntity = getItem(position);
        String messagerType = chatEntity.type + "";
        long msgDate = chatEntity.timestamp;
        String msgBody = chatEntity.body;
        // Declared final so the picture click listener captures the status at bind time. A later
        // status change shows only after the row is bound again.
        final int mStatus = chatEntity.status;

        switch (type)
        {
            case TYPE_TRIBE_FROM:// 对方的message
                Logger.d(TAG, "other msgBody->" + msgBody + chatEntity.type);
                // 时间
                tribeFromChatHolder.tvOtherDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(
                        msgDate)));
                // 昵称
                tribeFromChatHolder.tvOtherNickname.setVisibility(View.VISIBLE);
                // Incoming rows show the nickname stored on the message, not a value looked up
                // elsewhere.
                tribeFromChatHolder.tvOtherNickname.setText(chatEntity.nickname);
                // Rewrites the stored item's avatar URL in place, replacing only the first "small"
                // with "big"; for example, ".../small/a.jpg" becomes ".../big/a.jpg". The change
                // stays on the item after this bind.
                if(!TextUtils.isEmpty(chatEntity.avatar) && chatEntity.avatar.contains("small")){
                    chatEntity.avatar = chatEntity.avatar.replaceFirst("small", "big");
                }
                // Both drawable arguments are the default user icon, so that image is used
                // whichever of the two roles the loader gives them.
                BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                        .loadImageView(tribeFromChatHolder.ivOtherAvatar,  chatEntity.avatar);

                // For type "2" the body holds the picture URL rather than text. For type "1" the
                // body is text whose face markup is turned into images by FaceUtil.textAddFace.
                if (messagerType.equals("2"))
                { // 图片
                    tribeFromChatHolder.ivOtherPic.setVisibility(View.VISIBLE);
                    tribeFromChatHolder.tvOtherMsg.setVisibility(View.GONE);
                    String picUrl = chatEntity.body;
                    BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image,-1)
                            .loadImageView(tribeFromChatHolder.ivOtherPic, picUrl);
                } else if (messagerType.equals("1"))
                {
                    tribeFromChatHolder.ivOtherPic.setVisibility(View.GONE);
                    tribeFromChatHolder.tvOtherMsg.setVisibility(View.VISIBLE);
                    tribeFromChatHolder.tvOtherMsg.setText(FaceUtil.textAddFace(mContext, msgBody));// 文本或者
                }

                // Listeners are set again on every bind so a reused row opens the profile of the
                // message it now shows, not the one it showed first.
                tribeFromChatHolder.ivOtherAvatar.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        PersonalHomeActivity.actionLaunch(mContext, chatEntity.userid);
                    }
                });

                // Opens the photo viewer with a one-item list built from the body. The listener is
                // attached even on text rows, where the picture view is hidden.
                tribeFromChatHolder.ivOtherPic.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String url = chatEntity.body;
                        {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(url);
                            ViewPagerPhoteActivity.actionLaunch(mContext, urls, "", 0, 1);
                        }
                    }
                });

                break;

            // Game rows have their views looked up at inflation, but no field is filled here. Only
            // the row-wide long-press and tap listeners below apply to them.
            case TYPE_GAME_FROM://游戏结果
                break;

            case TYPE_TRIBE_TO:
                Logger.d(TAG, "TYPE_SINGLE_TO msgBody->" + msgBody + " type:" + chatEntity.type + " mStatus:" + mStatus);
                // 个人图像
                String selfAvatar = UserHelper.mUser.avatar;
                // Own rows take the avatar from the logged-in user, not from the message, so it
                // tracks the current profile picture.
                BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                        .loadImageView(tribeToChatHolder.ivSelfAvatar, selfAvatar);

                // 时间
                tribeToChatHolder.tvSelfDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(
                        msgDate)));
                // 昵称
                tribeToChatHolder.tvSelfNickname.setVisibility(View.VISIBLE);
                tribeToChatHolder.tvSelfNickname.setText(chatEntity.nickname);
                // The progress bar is hidden first, and only an image message that is still
                // sending or prepared shows it again. Text messages never show it, and a failed
                // image keeps it hidden while the retry icon appears.
                tribeToChatHolder.pbBar.setVisibility(View.GONE);// 设置进度条
                if (messagerType.equals("2"))
                {// 图片消息
                    tribeToChatHolder.ivSelfPic.setVisibility(View.VISIBLE);
                    tribeToChatHolder.tvSelfMsg.setVisibility(View.GONE);
                    // Maps send status to indicators. Sending or prepared shows the spinner,
                    // success shows neither indicator, and failure shows the retry icon. Any other
                    // status leaves the retry icon as the reused row had it.
                    if (mStatus == IXMPPMessage.STATUS_SEND_ING || mStatus == IXMPPMessage.STATUS_SEND_PREPARED)
                    {
                        tribeToChatHolder.pbBar.setVisibility(View.VISIBLE);
                        tribeToChatHolder.btnSendFaile.setVisibility(View.GONE);
                    } else if (mStatus == IXMPPMessage.STATUS_SEND_SUCCESS)
                    {
                        tribeToChatHolder.pbBar.setVisibility(View.GONE);
                        tribeToChatHolder.btnSendFaile.setVisibility(View.GONE);
                    } else if (mStatus == IXMPPMessage.STATUS_SEND_FAIL)
                    {
                        tribeToChatHolder.btnSendFaile.setVisibility(View.VISIBLE);
                    }
                    String picUrl = chatEntity.body;
                    // An empty URL skips the load entirely rather than passing an empty path to
                    // the loader.
                    if (!TextUtils.isEmpty(picUrl)) {
                        BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image,-1)
                                .loadImageView(tribeToChatHolder.ivSelfPic, picUrl);
                    }
                } else if (messagerType.equals("1"))
                {
                    tribeToChatHolder.ivSelfPic.setVisibility(View.GONE);
                    tribeToChatHolder.tvSelfMsg.setVisibility(View.VISIBLE);
                    // Same status mapping as for images, minus the spinner: only failure makes the
                    // retry icon visible.
                    if (mStatus == IXMPPMessage.STATUS_SEND_ING || mStatus == IXMPPMessage.STATUS_SEND_PREPARED)
                    {// 发送中
                        tribeToChatHolder.btnSendFaile.setVisibility(View.GONE);
                    } else if (mStatus == IXMPPMessage.STATUS_SEND_SUCCESS)
                    {
                        tribeToChatHolder.btnSendFaile.setVisibility(View.GONE);
                    } else if (mStatus == IXMPPMessage.STATUS_SEND_FAIL)
                    {// 发送失败
                        tribeToChatHolder.btnSendFaile.setVisibility(View.VISIBLE);
                    }
                    // An empty body is set to "" explicitly so a reused TextView does not keep the
                    // previous message's text.
                    if (TextUtils.isEmpty(msgBody)) {
                        tribeToChatHolder.tvSelfMsg.setText("");
                    } else {
                        tribeToChatHolder.tvSelfMsg.setText(FaceUtil.textAddFace(mContext, msgBody));
                    }
                }

                tribeToChatHolder.ivSelfAvatar.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        PersonalHomeActivity.actionLaunch(mContext, UserHelper.mUser.userid);
                    }
                });

                // The action depends on the status captured at bind time. Success opens the
                // viewer, failure shows a send-failed toast, and sending or prepared shows an
                // image-sending toast.
                tribeToChatHolder.ivSelfPic.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String url = chatEntity.body;
                        if (mStatus == IXMPPMessage.STATUS_SEND_SUCCESS)
                        {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(url);
                            ViewPagerPhoteActivity.actionLaunch(mContext, urls, "", 0, 1);
                        } else if (mStatus == IXMPPMessage.STATUS_SEND_FAIL)
                        {
                            MessageToast.showToast(context.getResources().getString(R.string.send_image_fail),
                                    Toast.LENGTH_SHORT);
                        } else if (mStatus == IXMPPMessage.STATUS_SEND_ING || mStatus == IXMPPMessage.STATUS_SEND_PREPARED)
                        {
                            MessageToast.showToast(context.getResources().getString(R.string.image_sending),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });

                // The retry icon does not resend directly. It first asks for confirmation through
                // showResendDialog.
                tribeToChatHolder.btnSendFaile.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showResendDialog(chatEntity);
                    }
                });
                break;
        }

        // Only text messages (type code 1) offer the copy dialog. Returning false leaves the long
        // press unconsumed, so on release the row's click handler below can also fire.
        convertView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if ((chatEntity.type + "").equals("1"))
                {
                    chatCopyDialog(chatEntity);
                }
                return false;
            }
        });
        // A tap anywhere on the row asks the host to close its input, for example to dismiss the
        // keyboard while reading.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                messageListener.closeInput();
            }
        });

        return convertView;
    }

    /**
     * Builds a list dialog titled with the sender's nickname from the copy_array items. Only the
     * first item (index 0) does anything: it copies the raw body, without face conversion, through
     * StringUtil.copy.
     */
    private void chatCopyDialog(final DBCircleMessage mCircle)
    {
        final Context context = getContext();
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(mCircle.nickname)
                .setItems(R.array.copy_array, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        if (which == 0)
                        {
                            StringUtil.copy(mCircle.body, context);
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Holds the child views of an incoming row. It is stored as the row's tag so reused rows skip
     * view lookups.
     */
    public class TribeFromChatHolder
    {
        public TextView tvOtherDate; // 时间
        public TextView tvOtherNickname;// 昵称
        public TextView tvOtherMsg;// 内容
        public ImageView ivOtherAvatar;// 头像
        public ImageView ivOtherPic;// 图片
    }

    /**
     * Holds the child views of an own-message row, including the send progress and retry
     * indicators driven by message status.
     */
    public class TribeToChatHolder
    {
        public TextView tvSelfDate; // 时间
        public TextView tvSelfNickname;// 昵称
        public TextView tvSelfMsg;// 内容
        public ImageView ivSelfAvatar;// 头像
        public ImageView ivSelfPic;// 图片
        public ProgressBar pbBar; // 进度条
        public ImageView btnSendFaile; // 失败重发
    }

    /**
     * Holds the child views of an incoming game row. They are filled in at inflation, but getView
     * currently reads none of them when binding.
     */
    public class GameFromChatHolder
    {
        public TextView tvOtherDate; // 时间
        public TextView tvOtherNickname;// 昵称
        public TextView tvOtherMsg;// 内容
        public TextView tvOtherFromName;
        public ImageView ivOtherAvatar;// 头像
        public ImageView ivOtherFromIcon;
        public ImageView ivOtherPic;// 图片

    }

    /**
     * Implemented by the host screen. The adapter calls closeInput on row taps and reSendMessage
     * after the user confirms a resend.
     */
    public interface SendMessageListener
    {
        /**
         * 重新发送
         *
         * @param mCircle
         */
        void reSendMessage(DBCircleMessage mCircle);

        /**
         * 关闭输入
         */
        void closeInput();
    }


    /**
     * The dialog is dismissed before any action runs. Only button position 0 triggers a resend,
     * and only when a listener is present; every other choice simply closes the dialog.
     */
    public void showResendDialog(final DBCircleMessage chatEntity)
    {
        CustomDialog customDialog = new CustomDialog(mContext,mContext.getString(R.string.prompt_dialog_title),
                mContext.getString(R.string.resend_message), true, new CustomDialog.IOnClickLinstener()
        {
            @Override
            public void onClick(Dialog dialog, int position)
            {
                dialog.dismiss();
                if (position == 0)
                {
                    if (messageListener != null)
                    {
                        messageListener.reSendMessage(chatEntity);
                    }
                }
            }
        });

        customDialog.show();

    }
}
