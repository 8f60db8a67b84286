/*
 * Binds a list of single-chat database messages to list rows, picking one of three row layouts for
 * each message. getItemViewType sorts messages by sender. Rows from the signed-in user, matched
 * through UserHelper.mUser.userid, use the outgoing layout. Other senders' text (type 1) and
 * picture (type 2) messages use a chat bubble, and everything else uses an article card, which
 * getView fills only for type 4. getView inflates or reuses a row, gets the matching holder from
 * the view tag, then fills it by message type; image taps open ViewPagerPhoteActivity and links in
 * text open PageWebViewActivity.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.LinkUtils;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.database.xmpp.single.DBSingleMessage;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 其他聊天信息列表
 */
public class DockListAdapter extends BaseAdapter {
    /**
     * Context used to inflate rows, load bitmaps and launch activities from click handlers.
     */
    private Context mContext;
    /**
     * The caller's list is held by reference, not copied. A null list is tolerated because
     * getCount then reports zero rows, so getItem and getItemViewType are never asked for a
     * position.
     */
    private List<DBSingleMessage> mList;
    private static final String TAG = "DockListAdapter";
    /**
     * ListView uses these ids to index its recycled-view pools, so they must stay within
     * 0..getViewTypeCount()-1. 0 is other users' non-chat messages, 1 is other users' text or
     * picture, and 2 is the user's own messages.
     */
    final int TYPE_SINGLE_FROM_All = 0;
    final int TYPE_SINGLE_FROM_TEXT = 1;
    final int TYPE_SINGLE_TO = 2;

    public DockListAdapter(Context mContext, List<DBSingleMessage> mList) {
        super();
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return (mList != null ? mList.size() : 0);
    }

    @Override
    public DBSingleMessage getItem(int position) {
        return (mList != null ? mList.get(position) : null);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids do not stay attached to a message when the list
        // changes.
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        DBSingleMessage chatEntity = getItem(position);
        Log.d(TAG, "chatEntity:" + chatEntity);
        String msgFrom = chatEntity.userid;
        // The sender id must be non-null here. A message whose userid equals the signed-in user's
        // id always gets the outgoing row type, whatever its message type.
        if (!msgFrom.equals(UserHelper.mUser.userid)) {// from
            // For sender "u2", type 2 gives TYPE_SINGLE_FROM_TEXT, while type 4 or a null type
            // gives TYPE_SINGLE_FROM_All, where getView stops before filling content for null.
            if (chatEntity.type != null) {
                if (chatEntity.type == 1 || chatEntity.type == 2) {
                    return TYPE_SINGLE_FROM_TEXT;
                } else {
                    return TYPE_SINGLE_FROM_All;
                }
            } else {
                return TYPE_SINGLE_FROM_All;
            }
        } else {// to
            return TYPE_SINGLE_TO;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0, 1, 2), so each
        // type gets its own recycling pool.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type is assigned; the other two stay null, and the
        // binding switch below never touches them.
        DockFromTextChatHolder fromTextHolder = null;
        DockFromChatHolder fromHolder = null;
        DockToChatHolder toHolder = null;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        int type = getItemViewType(position);

        Logger.d(TAG, "  type:" + type);
        // A recycled convertView always comes from the same type's pool, so its tag can be cast to
        // the holder class the inflate branch stored for that type.
        if (convertView == null) {
            switch (type) {
            case TYPE_SINGLE_FROM_TEXT:
                fromTextHolder = new DockFromTextChatHolder();
                convertView = inflater.inflate(R.layout.chat_item_for_single_from, null);
                fromTextHolder.tvOtherDate = (TextView) convertView.findViewById(R.id.tv_other_date);
                fromTextHolder.tvOtherNickname = (TextView) convertView.findViewById(R.id.tv_other_nickname);
                fromTextHolder.tvOtherMsg = (TextView) convertView.findViewById(R.id.tv_other_msg);
                fromTextHolder.ivOtherAvatar = (ImageView) convertView.findViewById(R.id.iv_other_avatar);
                fromTextHolder.ivOtherPic = (ImageView) convertView.findViewById(R.id.iv_other_pic);
                convertView.setTag(fromTextHolder);
                break;
            case TYPE_SINGLE_FROM_All:
                fromHolder = new DockFromChatHolder();
                convertView = (LinearLayout) inflater.inflate(R.layout.activity_dock_list_item, null);
                fromHolder.msgFromTime = (TextView) convertView.findViewById(R.id.tv_other_date);
                fromHolder.msgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
                fromHolder.msgImage = (ImageView) convertView.findViewById(R.id.iv_msg_image);
                fromHolder.magTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
                fromHolder.msgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
                fromHolder.layoutReadMore = (LinearLayout) convertView.findViewById(R.id.layout_read_more);
                fromHolder.layoutTitle = (LinearLayout) convertView.findViewById(R.id.layout_msg_title);
                fromHolder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_msg_content);
                fromHolder.layoutDockImage = (LinearLayout) convertView.findViewById(R.id.layout_dock_image);
                convertView.setTag(fromHolder);
                break;
            case TYPE_SINGLE_TO:
                toHolder = new DockToChatHolder();
                convertView = inflater.inflate(R.layout.chat_item_for_single_to, null);
                toHolder.tvSelfDate = (TextView) convertView.findViewById(R.id.tv_self_date);
                toHolder.tvSelfNickname = (TextView) convertView.findViewById(R.id.tv_self_nickname);
                toHolder.tvSelfMsg = (TextView) convertView.findViewById(R.id.tv_self_msg);
                toHolder.ivSelfAvatar = (ImageView) convertView.findViewById(R.id.iv_self_avatar);
                toHolder.ivSelfPic = (ImageView) convertView.findViewById(R.id.iv_self_pic);
                toHolder.pbBar = (ProgressBar) convertView.findViewById(R.id.pb_bar);
                toHolder.btnSendFaile = (ImageView) convertView.findViewById(R.id.btn_send_error);
                convertView.setTag(toHolder);
                break;
            default:
                break;
            }
        } else {
            switch (type) {
            case TYPE_SINGLE_FROM_TEXT:
                fromTextHolder = (DockFromTextChatHolder) convertView.getTag();
                break;
            case TYPE_SINGLE_FROM_All:
                fromHolder = (DockFromChatHolder) convertView.getTag();
                break;
            case TYPE_SINGLE_TO:
                toHolder = (DockToChatHolder) convertView.getTag();
                break;
            default:
                break;
            }
        }
        final DBSingleMessage message = getItem(position);
        // String concatenation turns a null type into "null", so the outgoing branch can compare
        // strings without unboxing. Own messages whose type is neither 1 nor 2 get only an avatar
        // and a date.
        String messagerType = message.type + "";
        switch (type) {
        case TYPE_SINGLE_FROM_TEXT:
            // Unboxing is safe here because getItemViewType returns this row type only when
            // message.type is 1 or 2.
            switch (message.type) {
            case 1:
                fromTextHolder.tvOtherMsg.setVisibility(View.VISIBLE);
                fromTextHolder.ivOtherPic.setVisibility(View.GONE);
                // Date(long) treats timestamp as epoch milliseconds, and the value is shown as a
                // full date-time.
                fromTextHolder.tvOtherDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss",
                        new Date(message.timestamp.longValue())));

                // The avatar URL is rewritten in the message object itself, so later binds reuse
                // the larger image. For example ".../small/a.jpg" becomes ".../big/a.jpg"; only
                // the first "small" is replaced.
                if (!TextUtils.isEmpty(message.avatar)) {
                    if (message.avatar.contains("small")) {
                        message.avatar = message.avatar.replaceFirst("small", "big");
                    }
                }
                BitmapLoader.getInstance(mContext, R.drawable.default_tribe_icon, R.drawable.default_tribe_icon)
                .loadImageView(fromTextHolder.ivOtherAvatar, message.avatar);
                // The text is cleared first because the row may be recycled; with an empty summary
                // the bubble stays blank instead of showing the previous row's text.
                fromTextHolder.tvOtherMsg.setText("");
                if (!TextUtils.isEmpty(message.summary)) {
                    fromTextHolder.tvOtherMsg.setText(message.summary);
                    // LinkUtils makes URLs in the summary clickable. A tapped link opens
                    // PageWebViewActivity with that URL, while a tap elsewhere on the text only
                    // logs.
                    LinkUtils.autoLink(fromTextHolder.tvOtherMsg, new LinkUtils.OnClickListener() {

                        @Override
                        public void onLinkClicked(String url) {
                            Logger.d(TAG, "onLinkClicked:" + url);
                            PageWebViewActivity.actionLaunch(mContext, "文章详情", 8, url);
                        }

                        @Override
                        public void onClicked() {
                            Logger.d(TAG, "onClicked");

                        }

                    });
                }

                break;
            case 2:
                // Picture messages set visibility the other way round, since a recycled bubble may
                // have shown text.
                fromTextHolder.ivOtherPic.setVisibility(View.VISIBLE);
                fromTextHolder.tvOtherMsg.setVisibility(View.GONE);
                fromTextHolder.tvOtherDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss",
                        new Date(message.timestamp.longValue())));
                if (!TextUtils.isEmpty(message.avatar)) {
                    if (message.avatar.contains("small")) {
                        message.avatar = message.avatar.replaceFirst("small", "big");
                    }
                }
                BitmapLoader.getInstance(mContext, R.drawable.default_tribe_icon, R.drawable.default_tribe_icon).loadImageView(
                        fromTextHolder.ivOtherAvatar, message.avatar);
                // For incoming pictures, cover holds the picture URL; the same URL goes to the
                // full-screen viewer on click.
                BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(fromTextHolder.ivOtherPic, message.cover);
                fromTextHolder.ivOtherPic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // message is final, so the listener captures this row's message. Setting a
                        // new listener on each bind replaces the one left by the recycled row.
                        String bigImage = message.cover;
                        ArrayList<String> imagUrlList = new ArrayList<String>();
                        imagUrlList.add(bigImage);
                        // Opens the viewer with a one-item list starting at index 0.
                        ViewPagerPhoteActivity.actionLaunch(mContext, imagUrlList, "", 0, 1);

                    }
                });

                break;
            default:
                break;
            }
            break;
        case TYPE_SINGLE_FROM_All:
            // Switching on a null Integer would throw when unboxing, so null-type messages leave
            // the row unfilled.
            if (message.type == null) {
                break;
            }
            switch (message.type) {
            case 4:
                fromHolder.msgTitle.setText(message.title);
                // The card shows both a full date-time and the StringUtil.fixTimeFormate rendering
                // of the raw timestamp string.
                fromHolder.msgFromTime.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(message.timestamp.longValue())));
                fromHolder.magTime.setText(StringUtil.fixTimeFormate("" + message.timestamp));
                fromHolder.msgContent.setText("");
                if (!TextUtils.isEmpty(message.summary)) {
                    // The summary is parsed as HTML, so markup in the article summary renders as
                    // styled text.
                    fromHolder.msgContent.setText(Html.fromHtml(message.summary));
                }
                // Without a cover the default image is set explicitly, so a recycled row does not
                // keep a previous article's picture.
                if (!TextUtils.isEmpty(message.cover)) {
                    BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(fromHolder.msgImage,
                            message.cover);
                } else {
                    fromHolder.msgImage.setImageResource(R.drawable.default_image);
                }

                break;

            default:
                break;
            }
            break;
        case TYPE_SINGLE_TO:
            String msgBody = message.body;
            int mStatus = message.status;
            // Own rows show the signed-in user's current avatar, not a value stored on the
            // message.
            String selfAvatar = UserHelper.mUser.avatar;
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(toHolder.ivSelfAvatar,
                    selfAvatar);
            toHolder.tvSelfDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(message.timestamp.longValue())));
            // The progress bar is hidden by default and shown again only for pictures that are
            // still sending or prepared.
            toHolder.pbBar.setVisibility(View.GONE);
            if (messagerType.equals("2")) {
                toHolder.ivSelfPic.setVisibility(View.VISIBLE);
                toHolder.tvSelfMsg.setVisibility(View.GONE);
                // Send status drives the indicators: sending or prepared shows the spinner,
                // success hides both spinner and failure icon, and failure shows the failure icon.
                if (mStatus == IXMPPMessage.STATUS_SEND_ING || mStatus == IXMPPMessage.STATUS_SEND_PREPARED) {
                    toHolder.pbBar.setVisibility(View.VISIBLE);
                    toHolder.btnSendFaile.setVisibility(View.GONE);
                } else {
                    if (mStatus == IXMPPMessage.STATUS_SEND_SUCCESS) {
                        toHolder.pbBar.setVisibility(View.GONE);
                        toHolder.btnSendFaile.setVisibility(View.GONE);
                    } else if (mStatus == IXMPPMessage.STATUS_SEND_FAIL) {
                        toHolder.btnSendFaile.setVisibility(View.VISIBLE);
                    }
                }
                // For outgoing pictures the body field holds the image URL rather than text.
                String picUrl = message.body;
                BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(toHolder.ivSelfPic, picUrl);
            } else if (messagerType.equals("1")) {
                toHolder.ivSelfPic.setVisibility(View.GONE);
                toHolder.tvSelfMsg.setVisibility(View.VISIBLE);
                // Text messages never show the spinner; only the failure icon follows the status.
                if (mStatus == IXMPPMessage.STATUS_SEND_ING || mStatus == IXMPPMessage.STATUS_SEND_PREPARED) {
                    toHolder.btnSendFaile.setVisibility(View.GONE);
                } else {
                    if (mStatus == IXMPPMessage.STATUS_SEND_SUCCESS) {
                        toHolder.btnSendFaile.setVisibility(View.GONE);
                    } else if (mStatus == IXMPPMessage.STATUS_SEND_FAIL) {
                        toHolder.btnSendFaile.setVisibility(View.VISIBLE);
                    }
                }
                if (TextUtils.isEmpty(msgBody)) {
                    toHolder.tvSelfMsg.setText("");
                } else {
                    // FaceUtil turns the body into displayable text with emoticons before it is
                    // set.
                    toHolder.tvSelfMsg.setText(FaceUtil.textAddFace(mContext, msgBody));
                }
            }
            // The listener is attached to every outgoing row and opens the viewer with
            // message.body, which is an image URL only for type 2 messages, where the picture is
            // visible.
            toHolder.ivSelfPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String bigImage = message.body;
                    ArrayList<String> imagUrlList = new ArrayList<String>();
                    imagUrlList.add(bigImage);
                    ViewPagerPhoteActivity.actionLaunch(mContext, imagUrlList, "", 0, 1);

                }
            });

            break;
        default:
            break;
        }

        return convertView;
    }

    /**
     * Cached views for the incoming text or picture bubble, stored in the row's tag.
     */
    public class DockFromTextChatHolder {
        public TextView tvOtherDate;
        public TextView tvOtherNickname;
        public TextView tvOtherMsg;
        public ImageView ivOtherAvatar;
        public ImageView ivOtherPic;
    }

    /**
     * Cached views for the outgoing bubble, including the send progress bar and the failure icon.
     */
    public class DockToChatHolder {
        public TextView tvSelfDate;
        public TextView tvSelfNickname;
        public TextView tvSelfMsg;
        public ImageView ivSelfAvatar;
        public ImageView ivSelfPic;
        public ProgressBar pbBar;
        public ImageView btnSendFaile;

    }

    /**
     * Cached views for the incoming article card; getView fills only the title, image, two time
     * views and content.
     */
    public class DockFromChatHolder {
        TextView msgFromTime;
        TextView msgTitle;
        ImageView msgImage;
        TextView magTime;
        TextView msgContent;
        LinearLayout layoutReadMore;
        LinearLayout layoutTitle;
        LinearLayout layoutDockImage;
        LinearLayout layoutContent;

    }

}
