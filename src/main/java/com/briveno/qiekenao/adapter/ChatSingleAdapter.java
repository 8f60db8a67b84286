/*
 * Binds single-chat message records to list rows, choosing one of three row layouts per message:
 * rows sent by the logged-in user, incoming rows, and incoming type "5" rows whose body is JSON
 * decoded into a GameChatMessage card. getItemViewType picks the layout, and getView inflates or
 * reuses the row, then fills in the timestamp, avatar, text or picture and send status, and
 * attaches click handlers. The listener passed to the constructor is called to hide the input when
 * a row is tapped. It also receives reSendMessage when the user confirms showResendDialog from a
 * failed outgoing row. Long-pressing an outgoing text row opens chatCopyDialog.
 */
package com.briveno.qiekenao.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.CustomDialog.IOnClickLinstener;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qiekenao.util.ViewHolder;
import com.briveno.qknbasic.api.entity.GameChatMessage;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.database.xmpp.single.DBSingleMessage;
import common.support.widget.ArrayAdapter;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class ChatSingleAdapter extends ArrayAdapter<DBSingleMessage> {
	private static final String TAG = "ChatSingleAdapter";
	/**
	 * Called by every row's click handler to hide the input, and by the resend dialog; only the
	 * resend path checks it for null, so it must be set before rows are tapped.
	 */
	private SendMessageListener messageListener = null;
	private Context mContext = null;
	
	public ChatSingleAdapter(Context context, SendMessageListener listener) {
		super(context, -1);
		messageListener = listener;
		mContext = context;
	}
	
	/**
	 * The three values 0, 1 and 2 must stay inside the range given by getViewTypeCount, because
	 * recycled rows are matched to positions by this type index.
	 */
	final int TYPE_SINGLE_FROM = 0;
	final int TYPE_SINGLE_TO = 1;
	final int TYPE_GAME_FROM = 2;

	@Override
	public int getItemViewType(int position) {
		// Sender is checked first, so a message whose userid equals the logged-in user's id always
		// uses the outgoing layout, even when its type is 5. Type is turned into a string by
		// concatenation, so type 5 compares as "5" and gives TYPE_GAME_FROM, while type 1 or 2
		// from someone else gives TYPE_SINGLE_FROM.
		DBSingleMessage chatEntity = getItem(position);
		final String msgFrom = chatEntity.userid;
		final String messagerType = chatEntity.type + "";

		return msgFrom.equals(UserHelper.mUser.userid) ? TYPE_SINGLE_TO : (messagerType.equals("5") ? TYPE_GAME_FROM :TYPE_SINGLE_FROM);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		int type = getItemViewType(position);
		Logger.d(TAG, "  type:" + type);
		// Inflation happens only for a fresh row; a recycled convertView already has the layout
		// for this type, because rows are recycled per view type.
		if (convertView == null) {
			switch (type) {
			case TYPE_SINGLE_FROM:
				convertView = inflater.inflate(
						R.layout.chat_item_for_single_from, null);
				break;
			case TYPE_SINGLE_TO:
				convertView = inflater.inflate(
						R.layout.chat_item_for_single_to, null);
				break;
			case TYPE_GAME_FROM:
				convertView = inflater.inflate(
						R.layout.chat_item_for_game_from, null);
				break;
			default:
				break;
			}
		}
		// 获取单聊信息实体
		final DBSingleMessage chatEntity = getItem(position);
		final String messagerType = chatEntity.type + "";
		final  long msgDate = chatEntity.timestamp;// 消息时间
		final String msgBody = chatEntity.body;// 发的消息
		final int mStatus = chatEntity.status;

		switch (type) {
		case TYPE_SINGLE_FROM:
			TextView tvOtherDate = ViewHolder.get(convertView, R.id.tv_other_date);
			TextView tvOtherNickname = ViewHolder.get(convertView, R.id.tv_other_nickname);
			TextView tvOtherMsg = ViewHolder.get(convertView, R.id.tv_other_msg);
			ImageView ivOtherAvatar = ViewHolder.get(convertView, R.id.iv_other_avatar);
			ImageView ivOtherPic = ViewHolder.get(convertView, R.id.iv_other_pic);

			Logger.d(TAG, "other msgBody->" + msgBody + chatEntity.type);
			// The timestamp is treated as epoch milliseconds and shown as a full date and time.
			tvOtherDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(msgDate)));
			// The entity's own avatar field is rewritten, swapping the first "small" for "big", so
			// a URL like ".../small/a.jpg" becomes ".../big/a.jpg" and later binds of the same
			// record load the rewritten URL.
			if(!TextUtils.isEmpty(chatEntity.avatar) && chatEntity.avatar.contains("small"))
				chatEntity.avatar = chatEntity.avatar.replaceFirst("small", "big");

			BitmapLoader loader = BitmapLoader.getInstance(
					mContext, R.drawable.default_user_icon, R.drawable.default_user_icon); // userIcon
			loader.loadImageView( ivOtherAvatar, chatEntity.avatar);
			
			// Type "2" treats the body as a picture URL and hides the text; type "1" shows the
			// body as text after FaceUtil.textAddFace.
			if (messagerType.equals("2")) { // 图片消息
				ivOtherPic.setVisibility(View.VISIBLE);
				tvOtherMsg.setVisibility(View.GONE);
				String picUrl = chatEntity.body;
				loader = BitmapLoader.getInstance(
						mContext, R.drawable.default_image, R.drawable.default_image, -1);
				loader.loadImageView( ivOtherPic, picUrl);
			} else if (messagerType.equals("1")) {// 正常消息类型

				ivOtherPic.setVisibility(View.GONE);
				tvOtherMsg.setVisibility(View.VISIBLE);
				tvOtherMsg.setText(FaceUtil.textAddFace(mContext, msgBody));
			}else if(messagerType.equals("5")){
				
			}

			ivOtherAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PersonalHomeActivity.actionLaunch(mContext, chatEntity.userid);
				}
			});

			// Opens the photo viewer with a one-element list holding the body URL; the picture is
			// visible, and so tappable, only for image messages.
			ivOtherPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = chatEntity.body;
					ArrayList<String> list = new ArrayList<String>();
					list.add(url);
					ViewPagerPhoteActivity.actionLaunch(mContext, list, "", 0, 1);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					messageListener.closeInput();
				}
			});

			break;
			//to
		case TYPE_SINGLE_TO:
			TextView tvSelfDate = ViewHolder.get(convertView, R.id.tv_self_date);
			TextView tvSelfNickname = ViewHolder.get(convertView, R.id.tv_self_nickname);
			TextView tvSelfMsg = ViewHolder.get(convertView, R.id.tv_self_msg);
			ImageView ivSelfAvatar = ViewHolder.get(convertView, R.id.iv_self_avatar);
			ImageView ivSelfPic = ViewHolder.get(convertView, R.id.iv_self_pic);
			final ProgressBar pbBar = ViewHolder.get( convertView, R.id.pb_bar);
			final ImageView btnSendFaile = ViewHolder.get(convertView, R.id.btn_send_error);

			Logger.d(TAG, "TYPE_SINGLE_TO msgBody->" + msgBody + " type:" + chatEntity.type + " mStatus:" + mStatus);
			// Outgoing rows take the avatar from the logged-in user, not from the message record.
			String selfAvatar = UserHelper.mUser.avatar;
			loader = BitmapLoader.getInstance(
					mContext, R.drawable.default_user_icon, R.drawable.default_user_icon); // userIcon
			loader.loadImageView( ivSelfAvatar, selfAvatar);

			tvSelfDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss",
					new Date(msgDate)));
			// Reset before the status checks so a recycled row does not keep a spinner; only an
			// image that is sending or prepared turns it back on.
			pbBar.setVisibility(View.GONE);

			if (messagerType.equals("2")) {// 发的是图片

				ivSelfPic.setVisibility(View.VISIBLE);
				tvSelfMsg.setVisibility(View.GONE);

				// Sending or prepared shows the spinner, success hides both indicators, and
				// failure shows the retry icon while the spinner stays hidden from the reset
				// above.
				if (mStatus == IXMPPMessage.STATUS_SEND_ING
						|| mStatus ==  IXMPPMessage.STATUS_SEND_PREPARED) {
					// 发送中...
					pbBar.setVisibility(View.VISIBLE);
					btnSendFaile.setVisibility(View.GONE);

				} else if (mStatus ==  IXMPPMessage.STATUS_SEND_SUCCESS) {
					// 发送消息成功
					pbBar.setVisibility(View.GONE);
					btnSendFaile.setVisibility(View.GONE);

				} else if (mStatus ==  IXMPPMessage.STATUS_SEND_FAIL) {
					// 发送消息失败
					btnSendFaile.setVisibility(View.VISIBLE);

				}

				String picUrl = chatEntity.body;
				// Loading is skipped when the body is empty.
				if(!TextUtils.isEmpty(picUrl)){
					loader = BitmapLoader.getInstance(
							mContext, R.drawable.default_image, R.drawable.default_image, -1);
					loader.loadImageView( ivSelfPic, picUrl);
				}
			} else if (messagerType.equals("1")) {// 正常消息类型

				ivSelfPic.setVisibility(View.GONE);
				tvSelfMsg.setVisibility(View.VISIBLE);

				// Text messages never show a spinner; the retry icon appears only on
				// STATUS_SEND_FAIL.
				if (mStatus == IXMPPMessage.STATUS_SEND_ING
						|| mStatus ==  IXMPPMessage.STATUS_SEND_PREPARED) {
					btnSendFaile.setVisibility(View.GONE);
				} else if (mStatus ==  IXMPPMessage.STATUS_SEND_SUCCESS) {
					// 发送消息成功
					btnSendFaile.setVisibility(View.GONE);
				} else if (mStatus ==  IXMPPMessage.STATUS_SEND_FAIL ) {
					// 发送消息失败
					btnSendFaile.setVisibility(View.VISIBLE);
				}

				// An empty body is shown as empty text without calling FaceUtil.
				if(TextUtils.isEmpty(msgBody))
					tvSelfMsg.setText("");
				else
					tvSelfMsg.setText(FaceUtil.textAddFace(mContext, msgBody));
			}else if(messagerType.equals("5")){
				
			}

			ivSelfAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PersonalHomeActivity.actionLaunch(mContext, UserHelper.mUser.userid);
				}
			});

			//查看图片
			ivSelfPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = chatEntity.body;

					// mStatus is the status captured at bind time, so after the message's status
					// changes this handler reacts differently only once the row is bound again.
					// Success opens the viewer; failure or sending shows a toast instead.
					if (mStatus ==  IXMPPMessage.STATUS_SEND_SUCCESS) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(url);
						ViewPagerPhoteActivity.actionLaunch(mContext, list, "", 0, 1);
					} else if (mStatus ==  IXMPPMessage.STATUS_SEND_FAIL) {
						
						
						Resources res = context.getResources();
						MessageToast.showToast(res.getString(R.string.send_image_fail), Toast.LENGTH_SHORT);

					} else if (mStatus == IXMPPMessage.STATUS_SEND_ING
							|| mStatus ==  IXMPPMessage.STATUS_SEND_PREPARED) {
						
						Resources res = context.getResources();
						MessageToast.showToast(res.getString(R.string.image_sending), Toast.LENGTH_SHORT);
						
					}
				}
			});

			// 补发消息
			btnSendFaile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The retry icon is visible only for failed outgoing messages, so this is how
					// a failed message gets resent.
					showResendDialog(chatEntity);
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Only text messages (type "1") offer copying. Returning false leaves the long
					// press unhandled, so the row's click listener can still run when the press is
					// released.
					if((chatEntity.type + "").equals("1")){
						chatCopyDialog(chatEntity);
					}
					return false;
				}
			});

			//点击空白处收起键盘
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					messageListener.closeInput();
				}
			});
			break;
		case TYPE_GAME_FROM:
			TextView tvGameDate = ViewHolder.get(convertView, R.id.tv_other_date);
			TextView tvGameNickname = ViewHolder.get(convertView, R.id.tv_other_nickname);
			TextView tvGameMsg = ViewHolder.get(convertView, R.id.tv_other_msg);
			TextView tvGameFromName = ViewHolder.get(convertView, R.id.tv_other_from_name);
			ImageView ivGameAvatar = ViewHolder.get(convertView, R.id.iv_other_avatar);
			ImageView ivGameFromIcon = (ImageView) convertView.findViewById(R.id.iv_other_from_icon);
			ImageView ivGamePic = ViewHolder.get(convertView, R.id.iv_other_pic);
			
			// Malformed JSON throws and is caught here, leaving item null. The null branch then
			// clears every field so a recycled row shows no stale card.
			GameChatMessage item = null;
			try {
				Gson gs = new Gson();
				// The token describes a single GameChatMessage object, not a list.
				Type type_List_GameChatMessage = new TypeToken<GameChatMessage>() {}.getType();
				item = gs.fromJson(msgBody, type_List_GameChatMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}	
				
			// Copied into a final local so the row click listener can capture it.
			final GameChatMessage gameChat = item;
			
			if(gameChat != null) {
				tvGameNickname.setText(gameChat.title);
				tvGameMsg.setText(gameChat.desc);
				
				String picUrl = gameChat.cover;
				BitmapLoader loader1 = BitmapLoader.getInstance(
						mContext, R.drawable.default_image, R.drawable.default_image);
				loader1.loadImageView( ivGamePic, picUrl);
				
				// game_info is optional. Without it the icon and game name are reset to blank.
				if (gameChat.game_info != null) {
					String gameIcon = gameChat.game_info.gameicon;
					BitmapLoader loader2 = BitmapLoader.getInstance(
							mContext, R.drawable.default_game_icon, R.drawable.default_game_icon);
					loader2.loadImageView( ivGameFromIcon, gameIcon);
					tvGameFromName.setText(gameChat.game_info.gamename);
				} else {
					ivGameFromIcon.setImageResource(R.drawable.default_game_icon);
					tvGameFromName.setText("");
				}
			} else {
				// Clears every card field to its blank or default state, matching the game_info
				// fallback below.
				tvGameNickname.setText("");
				tvGameMsg.setText("");
				ivGamePic.setImageResource(R.drawable.default_image);
				ivGameFromIcon.setImageResource(R.drawable.default_game_icon);
				tvGameFromName.setText("");
			}
			
			tvGameDate.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(msgDate)));
			// Same in-place small-to-big avatar rewrite as incoming rows.
			if(!TextUtils.isEmpty(chatEntity.avatar) && chatEntity.avatar.contains("small"))
				chatEntity.avatar = chatEntity.avatar.replaceFirst("small", "big");
			loader = BitmapLoader.getInstance(
					mContext, R.drawable.default_user_icon, R.drawable.default_user_icon); // userIcon
			loader.loadImageView( ivGameAvatar, chatEntity.avatar);

			ivGameAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			
			// Tapping a game card hides the input; the game id is read only when both the card and
			// its game_info are present.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					messageListener.closeInput();
					if(gameChat != null && gameChat.game_info != null){
						Logger.d(TAG, "gameChat:" + gameChat);
						String gameid = gameChat.game_info.gameid;
					}
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * 重发对话框
	 * 
	 * @param chatEntity
	 */
	public void showResendDialog(final DBSingleMessage chatEntity) {

		// The callback dismisses the dialog before acting, so both buttons close it. The message
		// text is the resend prompt and the record is passed through unchanged.
		final CustomDialog dialog = new CustomDialog(mContext,
				mContext.getString(R.string.prompt_dialog_title),
				mContext.getString(R.string.resend_message), true, new IOnClickLinstener() {

					@Override
					public void onClick(Dialog dialog, int Position) {
						dialog.dismiss();
						// Only position 0 triggers a resend; any other choice just closes the
						// dialog.
						if (Position == 0) {
							if (messageListener != null) {
								// 0表示重发
								messageListener.reSendMessage(chatEntity);
							}
						}
					}
				});

		dialog.show();
	}


	/**
	 * 复制文字对话框
	 * @param chatEntity
	 */
	private void chatCopyDialog(final DBSingleMessage chatEntity) {
		// Titled with the sender's nickname; items come from R.array.copy_array. Only item 0 acts,
		// copying the raw body; picking any item also closes the dialog, as AlertDialog item lists
		// do.
		final Context context = getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(chatEntity.nickname);
		builder.setItems(R.array.copy_array,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int select) {
				if(select == 0){
					StringUtil.copy(chatEntity.body, context);
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * reSendMessage receives the failed record the user confirmed in the dialog; closeInput is
	 * called on every row tap, whatever the row type.
	 */
	public interface SendMessageListener {
		void reSendMessage(DBSingleMessage mEntity);
		void closeInput();
	}
}
