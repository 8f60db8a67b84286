package com.briveno.qiekenao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.api.entity.GameChatMessage;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.database.xmpp.single.DBChatRoomMessage;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Lists conversations. A roomType of "-1" marks a system entry and every other value a chat. There
 * are two view types so that recycled views match their layout.
 */
@SuppressLint("UseSparseArrays")
public class MsgHomeAdapter extends BaseAdapter {
	private Context context;
	private List<DBChatRoomMessage> mList;

	final int TYPE_SYSTEM_ITEM = 0;// 系统消息
	final int TYPE_CHAT_ITEM = 1;// 聊天

	public MsgHomeAdapter(Context context, List<DBChatRoomMessage> list) {
		super();
		this.context = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem is never asked for a row.
		return mList == null ? 0 : mList.size();
	}
    
	@Override
	public int getItemViewType(int position) {
		DBChatRoomMessage itemEntity = getItem(position);
		// The constant comes first, so a null roomType counts as a chat row.
		if ("-1".equals(itemEntity.roomType)) {
			return TYPE_SYSTEM_ITEM;
		} else {
			return TYPE_CHAT_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType returns (0 and 1). ListView then hands
		// back only a convertView of the same type, which lets the tag be cast by type below.
		return 2;
	}

	@Override
	public DBChatRoomMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemViewHolder systemViewHolder = null;
		SingleChatHolder singleChatHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_SYSTEM_ITEM:
				systemViewHolder = new SystemViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_msg_home_item, null);
				systemViewHolder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_msg_icon);
				systemViewHolder.msgNum = (TextView) convertView.findViewById(R.id.tv_msg_num);
				systemViewHolder.msgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
				convertView.setTag(systemViewHolder);
				break;
			case TYPE_CHAT_ITEM:
				singleChatHolder = new SingleChatHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_chat_single_item, null);
				singleChatHolder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
				singleChatHolder.ivFirstAvatar = (ImageView) convertView
						.findViewById(R.id.iv_first_avatar);
				singleChatHolder.tvFirstName = (TextView) convertView
						.findViewById(R.id.tv_first_name);
				singleChatHolder.tvFirstIntro = (TextView) convertView
						.findViewById(R.id.tv_first_intro);
				singleChatHolder.ivFirstImage = (ImageView) convertView
						.findViewById(R.id.iv_first_image);
				singleChatHolder.tvFirstNum = (TextView) convertView
						.findViewById(R.id.tv_first_num);
				singleChatHolder.tvFirstTime = (TextView) convertView
						.findViewById(R.id.tv_swipe_right);
				singleChatHolder.tvFirstDelete = (TextView) convertView
						.findViewById(R.id.tv_first_delete);
				convertView.setTag(singleChatHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_SYSTEM_ITEM:
				systemViewHolder = (SystemViewHolder) convertView.getTag();
				break;
			case TYPE_CHAT_ITEM:
				singleChatHolder = (SingleChatHolder) convertView.getTag();
				break;
			}
		}
		DBChatRoomMessage itemEntity = mList.get(position);

		switch (type) {
		case TYPE_SYSTEM_ITEM:
			// For system rows, avatar holds a drawable resource id as a string, and
			// Integer.valueOf throws if it is not numeric. nickname is shown as the content text.
			systemViewHolder.msgIcon.setImageResource(Integer.valueOf(itemEntity.avatar));
			systemViewHolder.msgContent.setText(itemEntity.nickname);
			// The badge shows only for a positive count and is capped: 42 shows "42", 150 shows
			// "99+".
			if(itemEntity.newCount>0){
				systemViewHolder.msgNum.setVisibility(View.VISIBLE);
				if(itemEntity.newCount>99){
					systemViewHolder.msgNum.setText("99+");
				}else{
					systemViewHolder.msgNum.setText(""+itemEntity.newCount);
				}
			}else{
				systemViewHolder.msgNum.setVisibility(View.GONE);
			}

			break;
		case TYPE_CHAT_ITEM:
			singleChatHolder.tvFirstName.setText(itemEntity.nickname);
			singleChatHolder.tvFirstTime.setText(StringUtil
					.fixTimeFormate(itemEntity.timestamp+""));
			BitmapLoader imgLoader = null;
			int defaultImage = 0;
			int loadingImage = 0;
			// Placeholder depends on room type: "1" gets the user icon and "2" the tribe icon. Any
			// other type passes 0 for both images.
			if ("1".equals(itemEntity.roomType)) {
				defaultImage = R.drawable.default_user_icon;
				loadingImage = R.drawable.default_user_icon;
			} else if ("2".equals(itemEntity.roomType)) {
				defaultImage = R.drawable.default_tribe_icon;
				loadingImage = R.drawable.default_tribe_icon;
			}
			imgLoader = BitmapLoader.getInstance(context, defaultImage, loadingImage);
			imgLoader.loadImageView(singleChatHolder.ivFirstAvatar, itemEntity.avatar);

			if(itemEntity.newCount>0){
				singleChatHolder.tvFirstNum.setVisibility(View.VISIBLE);
				if(itemEntity.newCount>99){
					singleChatHolder.tvFirstNum.setText("99+");
				}else{
					singleChatHolder.tvFirstNum.setText(""+itemEntity.newCount);
				}
			}else{
				singleChatHolder.tvFirstNum.setVisibility(View.GONE);
			}

			
			/**
			 * 1: 文本 2: 图片 5: 游戏邀请
			 */
			String msgType = itemEntity.type + "";
			if (!TextUtils.isEmpty(msgType)) {
				if (msgType.equals("1")) {
					singleChatHolder.tvFirstIntro.setVisibility(View.VISIBLE);
					// An empty lastMessage leaves the intro text unchanged.
					if (!TextUtils.isEmpty(itemEntity.lastMessage)) {
						String lastmsg = "";
						// Room type "1" shows the bare message. Other rooms prefix standby and a
						// colon, so standby "A" with message "hi" gives "A:hi".
						if ("1".equals(itemEntity.roomType)) {
							lastmsg = itemEntity.lastMessage;
						} else {
							lastmsg = itemEntity.standby + ":" + itemEntity.lastMessage;
						}
						singleChatHolder.tvFirstIntro.setText(FaceUtil
								.textAddFace(context, lastmsg));
					}
				} else if (msgType.equals("2")) {
					singleChatHolder.tvFirstIntro.setVisibility(View.VISIBLE);
					if ("1".equals(itemEntity.roomType)) {
						singleChatHolder.tvFirstIntro.setText("【图片】");
					} else {
						singleChatHolder.tvFirstIntro
								.setText(itemEntity.standby + ":" + "【图片】");
					}
				} else if (msgType.equals("5")) {
					singleChatHolder.tvFirstIntro.setVisibility(View.VISIBLE);
					String content = "";
					GameChatMessage mGameChatMessage = null;
					// The invite body is JSON in lastMessage. If parsing fails, mGameChatMessage
					// stays null and the intro is set to an empty string.
					try {
						Gson gson = new Gson();
						Type gsonType = new TypeToken<GameChatMessage>() {
						}.getType();
						mGameChatMessage = gson.fromJson(
								itemEntity.lastMessage, gsonType);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mGameChatMessage != null) {
						// The game name goes in square brackets inside the invite sentence.
						content = "来玩玩" + "[" + mGameChatMessage.game_info.gamename + "]" + "吧!";
					}
					singleChatHolder.tvFirstIntro.setText(content);
				}
			}

			break;
		}

		return convertView;
	}

	class SystemViewHolder {
		ImageView msgIcon;
		TextView msgNum;
		TextView msgContent;
	}

	class SingleChatHolder {
		public RelativeLayout itemRight;
		public ImageView ivFirstAvatar;// 头像
		public ImageView ivFirstImage;
		public TextView tvFirstDelete;// 删除
		public TextView tvFirstNum;// 条数
		public TextView tvFirstTime;// 时间
		public TextView tvFirstName;// 昵称
		public TextView tvFirstIntro;// 内容
	}
}
