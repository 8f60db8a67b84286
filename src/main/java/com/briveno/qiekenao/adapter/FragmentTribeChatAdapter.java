package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBCircleMessageApi;
import com.briveno.qiekenao.db.callback.ParamsDBCallback;
import com.briveno.qiekenao.db.callback.ParamsPageDBCallback;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.database.Page;
import common.database.PageQuery;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.single.DBChatRoomMessage;
import common.util.ICancelable;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.util.List;

/**
 * Row adapter for chat rooms. Each row shows the room's nickname, last message and avatar, plus an
 * unread badge and up to two recent circle messages that are loaded asynchronously from the local
 * database.
 */
public class FragmentTribeChatAdapter extends BaseAdapter {

    private Context mContext;
    private List<DBChatRoomMessage> mList;
    private onTribeRightItemClickListener mListener;
    private final static String TAG = "TribeExpandAdapter";

    /**
     * The list is kept by reference. The listener gets clicks on the right-hand area of each row.
     */
    public FragmentTribeChatAdapter(Context context, List<DBChatRoomMessage> list, onTribeRightItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // The list must be non-null here and in getView, which both index it directly.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TribeChatHolder tribeHolder = null;
        if (convertView == null) {
            tribeHolder = new TribeChatHolder();
            // With a null parent, the layout params of the inflated root are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_chat_circle_item, null);
            tribeHolder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
            tribeHolder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
            tribeHolder.rlHomeChat = (RelativeLayout) convertView.findViewById(R.id.rl_home_chat);
            tribeHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            tribeHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            tribeHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tribeHolder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            tribeHolder.ivGameIcon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
            tribeHolder.rlSecondChat = (RelativeLayout) convertView.findViewById(R.id.rl_second_chat);
            tribeHolder.ivSecondAvatar = (ImageView) convertView.findViewById(R.id.iv_second_avatar);
            tribeHolder.tvSecondName = (TextView) convertView.findViewById(R.id.tv_second_name);
            tribeHolder.tvSecondIntro = (TextView) convertView.findViewById(R.id.tv_second_intro);
            tribeHolder.ivSecondImage = (ImageView) convertView.findViewById(R.id.iv_second_image);
            tribeHolder.tvSecondTime = (TextView) convertView.findViewById(R.id.tv_second_time);
            tribeHolder.rlFirstChat = (RelativeLayout) convertView.findViewById(R.id.rl_first_chat);
            tribeHolder.ivFirstAvatar = (ImageView) convertView.findViewById(R.id.iv_first_avatar);
            tribeHolder.tvFirstName = (TextView) convertView.findViewById(R.id.tv_first_name);
            tribeHolder.tvFirstIntro = (TextView) convertView.findViewById(R.id.tv_first_intro);
            tribeHolder.ivFirstImage = (ImageView) convertView.findViewById(R.id.iv_first_image);
            tribeHolder.tvFirstNum = (TextView) convertView.findViewById(R.id.tv_first_num);
            tribeHolder.tvFirstTime = (TextView) convertView.findViewById(R.id.tv_first_time);
            tribeHolder.tvFirstDelete = (TextView) convertView.findViewById(R.id.tv_first_delete);
            // The holder is stored in the tag so recycled rows skip the findViewById calls.
            convertView.setTag(tribeHolder);
        } else {
            tribeHolder = (TribeChatHolder) convertView.getTag();
        }

        DBChatRoomMessage item = mList.get(position);
        tribeHolder.tvName.setText(item.nickname);
        tribeHolder.tvIntro.setText(item.lastMessage);
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(tribeHolder.ivAvatar, item.avatar);
        // The game icon is shown only when standby is non-empty; otherwise it is hidden.
        if (!TextUtils.isEmpty(item.standby)) {
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(tribeHolder.ivGameIcon, item.avatar);
        } else {
            tribeHolder.ivGameIcon.setVisibility(View.GONE);
        }

        // The room's userId serves as the circle id, so both database lookups below are keyed by
        // it.
        Circle circle = new Circle();
        circle.circleid = item.userId;
        circle.circlename = item.nickname;
        circle.icon = item.avatar;
        // Both lookups return asynchronously and write into this holder when they complete.
        getLastMessage(Users.getUserid(mContext), circle, 0, tribeHolder);
        getCircleunReadMessageCount(circle, tribeHolder);

        tribeHolder.itemRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position this row was bound with.
                mListener.onRightItemClick(v, position);
            }
        });
        return convertView;
    }

    /**
     * Views for one row, grouped as the home row, the second-newest message and the newest
     * message.
     */
    class TribeChatHolder {
        /*主页消息*/
        public LinearLayout ll_line;
        public RelativeLayout rlHomeChat, itemRight;
        public ImageView ivAvatar, ivGameIcon;
        public TextView tvNum;
        public TextView tvName, tvIntro;

        /*次新消息*/
        public RelativeLayout rlSecondChat;
        public ImageView ivSecondAvatar;
        public TextView tvSecondName, tvSecondIntro;
        public ImageView ivSecondImage;
        public TextView tvSecondTime;

        /*最新消息*/
        public RelativeLayout rlFirstChat;
        public ImageView ivFirstAvatar;
        public TextView tvFirstName, tvFirstIntro;
        public ImageView ivFirstImage;
        public TextView tvFirstNum, tvFirstTime, tvFirstDelete;

    }

    /*圈子最后一行消息*/
    public void getLastMessage(String uid, final Circle circle, int i, final TribeChatHolder holder) {
        Logger.d(TAG, "getLastMessage" + circle.circlename + "  circleid:" + circle.circleid);
        PageQuery page = new PageQuery();
        // Sorting descending by id puts the newest message at index 0 and the one before it at
        // index 1.
        page.ascById = false;
        page.page = 1;
        page.size = 2;
        DBCircleMessage param = new DBCircleMessage();
        param._uid = uid;
        param.circleid = circle.circleid;
        DBCircleMessageApi.getInstance().loadAll(DBCircleMessage.class, param, page, new ParamsPageDBCallback<DBCircleMessage, Integer>(new Integer[]{i}) {
            @Override
            public void onSuccess(Page<DBCircleMessage> page, ICancelable... cancelable) {
                super.onSuccess(page, cancelable);
                Integer i = getParams()[0];
                // A null page or list hides both message slots. A non-null empty list makes both
                // slots visible and fills neither.
                if (page == null || page.list == null) {
                    holder.rlSecondChat.setVisibility(View.GONE);
                    holder.rlFirstChat.setVisibility(View.GONE);
                } else {
                    holder.rlSecondChat.setVisibility(View.VISIBLE);
                    holder.rlFirstChat.setVisibility(View.VISIBLE);
                    int messageCount = page.list.size();
                    // With a single message only the newest slot is used, and the divider line is
                    // hidden.
                    if (messageCount == 1) {
                        DBCircleMessage message1 = page.list.get(0);
                        holder.rlSecondChat.setVisibility(View.GONE);
                        holder.ll_line.setVisibility(View.GONE);
                        setFirstMessage(circle, holder, message1);
                    }
                    if (messageCount == 2) {
                        DBCircleMessage message1 = page.list.get(0);
                        DBCircleMessage message2 = page.list.get(1);
                        holder.rlSecondChat.setVisibility(View.VISIBLE);
                        holder.rlFirstChat.setVisibility(View.VISIBLE);
                        // Index 1 is the older message, so it goes to the second slot.
                        setSecondMessage(circle, holder, message2);
                        setFirstMessage(circle, holder, message1);
                    }
                }
            }

            @Override
            public void onException(Exception exception, ICancelable... cancelable) {
            }

            @Override
            public void onCanceled() {
            }

            /*次新一条消息*/
            private void setSecondMessage(Circle circle, TribeChatHolder holder, DBCircleMessage param) {

                // Fills the second slot only when the message belongs to this circle. Type "1"
                // renders the body as text with faces, and type "2" loads the body as an image
                // URL. Any exception, for example a null circleid or userid, is printed, and the
                // views keep whatever was set before it.
                try {
                    if (circle.circleid.equals(param.circleid)) {
                        String msg = param.type + "";
                        int status = param.status;
                        if (param != null) {
                            String type = param.type + "";
                            if (param.circleid.equals(circle.circleid)) {
                                String avater;
                                // For messages sent by the current user, the locally stored avatar
                                // is used instead of the one carried in the message.
                                if (param.userid.equals(Users.getUserid(mContext))) {
                                    avater = Users.getAvatar(mContext);
                                } else {
                                    avater = param.avatar;
                                }
                                BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.ivSecondAvatar, avater);
                                holder.tvSecondName.setText(param.nickname);
                                if (!TextUtils.isEmpty(type)) {
                                    if (type.equals("1")) {
                                        holder.ivSecondImage.setVisibility(View.GONE);
                                        holder.tvSecondIntro.setVisibility(View.VISIBLE);
                                        holder.tvSecondIntro.setText(FaceUtil.textAddFace(mContext, param.body));
                                    } else if (type.equals("2")) {
                                        holder.tvSecondIntro.setVisibility(View.GONE);
                                        holder.ivSecondImage.setVisibility(View.VISIBLE);
                                        BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(holder.ivSecondImage,
                                                param.body);
                                    }
                                    holder.tvSecondTime.setText(StringUtil.fixTimeFormate(param.timestamp + ""));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /*最新一条消息*/
            private void setFirstMessage(Circle circle, TribeChatHolder holder, DBCircleMessage param) {
                // Same rules as the second slot. The newest slot also hides tvFirstNum.
                try { // 1为文本 2为图片
                    if (circle.circleid.equals(param.circleid)) {
                        String msg = param.type + "";
                        int status = param.status;
                        if (param != null) {
                            String type = param.type + "";
                            holder.tvFirstNum.setVisibility(View.GONE);
                            if (param.circleid.equals(circle.circleid)) {
                                String avater;
                                if (param.userid.equals(Users.getUserid(mContext))) {
                                    avater = Users.getAvatar(mContext);
                                } else {
                                    avater = param.avatar;
                                }
                                BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.ivFirstAvatar, avater);
                                holder.tvFirstName.setText(param.nickname);
                                if (!TextUtils.isEmpty(type)) {
                                    if (type.equals("1")) {
                                        holder.ivFirstImage.setVisibility(View.GONE);
                                        holder.tvFirstIntro.setVisibility(View.VISIBLE);
                                        holder.tvFirstIntro.setText(FaceUtil.textAddFace(mContext, param.body));
                                    } else if (type.equals("2")) {
                                        holder.tvFirstIntro.setVisibility(View.GONE);
                                        holder.ivFirstImage.setVisibility(View.VISIBLE);
                                        BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(holder.ivFirstImage,
                                                param.body);
                                    }
                                    holder.tvFirstTime.setText(StringUtil.fixTimeFormate(param.timestamp + ""));
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*未读消息*/
    public void getCircleunReadMessageCount(final Circle circle, final TribeChatHolder holder) {
        DBCircleMessage param = new DBCircleMessage();
        param._uid = Users.getUserid(mContext);
        param.circleid = circle.circleid;
        param.status = IXMPPMessage.STATUS_UNREAD;
        // The circle id travels with the callback and is compared with circle.circleid before the
        // badge is written.
        DBCircleMessageApi.getInstance().countOf(DBCircleMessage.class, param, new ParamsDBCallback<Long, String>(new String[]{circle.circleid}) {
            @Override
            public void onSuccess(Long count, ICancelable... cancelable) {
                Logger.e("unread", "success");
                if (count != null && holder != null) {
                    if (count > 0) {
                        String circleid = getParams()[0];
                        if (circleid != null && circle != null && circleid.equals(circle.circleid)) {
                            Logger.e("unread", "count:" + count);
                            holder.tvNum.setVisibility(View.VISIBLE);
                            if (count > 99) {
                                holder.tvNum.setText("99+");
                            } else {
                                holder.tvNum.setText(count + "");
                            }
                        }
                    } else {
                        holder.tvNum.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onException(Exception exception, ICancelable... cancelable) {

            }

            @Override
            public void onCanceled() {

            }
        });
    }


    /**
     * Receives the clicked view and the row position for taps on a row's right-hand area.
     */
    public interface onTribeRightItemClickListener {
        void onRightItemClick(View v, int pos);
    }
}
