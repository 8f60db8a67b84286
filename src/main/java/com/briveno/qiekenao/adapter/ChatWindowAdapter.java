/*
 * Shows the messages of a circle chat, one `DBCircleMessage` per row. Each row inflates a single
 * layout that has both a "self" half and an "other" half. The half is chosen by comparing the
 * message's `userid` with the current user's id. The string form of `type` picks text (`"1"`) or
 * picture (`"2"`), and the send `status` of your own messages drives the progress bar and the
 * resend button. Resend requests and input closing go to the `SendMessageListener` passed to the
 * constructor, and a resend only happens after a confirmation dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.activity.tribe.ShowImageActivity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.CustomDialog;

import common.cache.bitmap.display.BitmapLoader;
import common.database.xmpp.circle.DBCircleMessage;
import common.support.widget.ArrayAdapter;
import common.xmpp.IXMPPMessage;

import java.io.File;
import java.util.Date;
import com.briveno.qiekenao.util.FaceUtil;
import common.util.Logger;

/**
 * @description 聊天窗口适配器
 */
public class ChatWindowAdapter extends ArrayAdapter<DBCircleMessage> {

	/**
	 * Gets `reSendMessage` from the resend dialog and `closeInput` when a row is tapped.
	 */
	private SendMessageListener messageListener = null;
	private Context mContext = null;
	
	public ChatWindowAdapter(Context context,SendMessageListener listener) {
		super(context, 0);
		this.messageListener = listener;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This local shadows the `mContext` field. The anonymous listeners created later in this
		// method capture this local, not the field.
		Context mContext = getContext();
		ChatHolder holder = null;
		// A new row inflates the layout and caches its views in a `ChatHolder` stored as the view
		// tag. Recycled rows read the holder back from the tag, which avoids repeated
		// `findViewById` lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_item_view, null);
			holder = new ChatHolder();
			// `errorButton` and `btnSendFaile` are looked up by the same id, so both fields refer
			// to one `Button`. Any visibility change or click listener set on either field applies
			// to that one view.
			holder.errorButton = ( Button ) convertView.findViewById(R.id.send_msg_error_btn);
			holder.otherDateTv = ( TextView ) convertView.findViewById(R.id.other_date);
			holder.otherLayout = ( RelativeLayout ) convertView.findViewById(R.id.other_part);
			holder.otherMsgTv = ( TextView ) convertView.findViewById(R.id.other_msg);
			holder.otherNicknameTv = ( TextView ) convertView.findViewById(R.id.other_nickname);
			holder.selfDateTv = ( TextView ) convertView.findViewById(R.id.me_date);
			holder.selfLayout = ( RelativeLayout ) convertView.findViewById(R.id.me_part);
			holder.selfMsgTv = ( TextView ) convertView.findViewById(R.id.me_msg);
			holder.selfNicknameTv = ( TextView ) convertView.findViewById(R.id.me_nickname);
			
			//图片
			holder.self_icon = ( ImageView ) convertView.findViewById(R.id.self_icon);
			holder.other_icon = ( ImageView ) convertView.findViewById(R.id.other_user_icon);
			holder.self_pic = ( ImageView ) convertView.findViewById(R.id.self_pic);
			holder.other_pic = ( ImageView ) convertView.findViewById(R.id.other_pic);
			holder.pbBar = ( ProgressBar ) convertView.findViewById(R.id.pb_bar);
			holder.btnSendFaile = ( Button ) convertView.findViewById(R.id.send_msg_error_btn);
			holder.tvOtherName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.tvMineName = (TextView)convertView.findViewById(R.id.tv_mine_name);
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		/**
		 * 初始化一些布局
		 */
	    holder.pbBar.setVisibility(View.GONE);
		// A recycled row keeps the visibility left by its previous message. So every view that the
		// branches below toggle is first put back to its default state here.
		holder.btnSendFaile.setVisibility(View.GONE);
		
		holder.otherLayout.setVisibility(View.VISIBLE);
		holder.selfLayout.setVisibility(View.VISIBLE);
		holder.errorButton.setVisibility(View.GONE);
		holder.self_pic.setVisibility(View.GONE);
		holder.selfMsgTv.setVisibility(View.VISIBLE);
		holder.other_pic.setVisibility(View.GONE);
		holder.otherMsgTv.setVisibility(View.VISIBLE);
		
		// 一些数据显示处理
		final DBCircleMessage chatEntity = getItem(position);
		String msgFrom = chatEntity.userid;			// 发送人id
		long msgDate = chatEntity.timestamp;		// 时间戳
		final String msgBody = chatEntity.body;		// 内容
		// `"2"` marks a picture, whose `body` holds the image location, and `"1"` marks text. Any
		// other type keeps the text view, which shows the body.
		final String messagerType = chatEntity.type + ""; // 消息类型
		final String mNickname = chatEntity.nickname;
		
		Logger.e("圈子消息","circleid:"+chatEntity.circleid +",body:"+chatEntity.body);
		String selfJid = Users.getUserid(mContext);
		// A message counts as your own only when its sender id equals the id that `Users` stores
		// for the current user.
		if (msgFrom.equals(selfJid)) {
			holder.self_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			//自己的消息
			String isError = chatEntity.status + "";  //消息状态
			Logger.i("ZQ", chatEntity.body+"____自己发的===>"+chatEntity.type);
			if (messagerType.equals("2")) {
				//图片
				Logger.e("ZQ", "自己发的图");
				holder.self_pic.setVisibility(View.VISIBLE);
				holder.selfMsgTv.setVisibility(View.GONE);
				final String picUrl = chatEntity.body;
				// The placeholder is set before loading, so a recycled row never shows the
				// previous picture. Loading is skipped when the body is empty.
				holder.self_pic.setBackgroundResource(R.drawable.default_image);
				if (!TextUtils.isEmpty(picUrl)) {
					BitmapLoader.load(picUrl, holder.self_pic, R.drawable.default_image, R.drawable.default_image);
				}
			} else if (messagerType.equals("1")) {
				// 文字消息
				if (isError.equals("1")) {
					// A failed text message (status string `"1"`) shows the error button. The
					// click listener set later in this method on the same `Button` replaces this
					// one.
					holder.errorButton.setVisibility(View.VISIBLE);
					holder.errorButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
				}
			}
			
			//自己的头像昵称显示
			String myIconPath = Users.getAvatar(mContext);

			// The avatar is reset to the default first, so a recycled row does not show the
			// previous sender's icon while the new one loads or when no avatar path is stored.
			holder.self_icon.setImageResource(R.drawable.default_user_icon);
			holder.tvMineName.setText(Users.getNickName(mContext)+":");
			holder.tvMineName.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(myIconPath)) {
				BitmapLoader.load(myIconPath, holder.self_icon, R.drawable.default_user_icon, R.drawable.default_user_icon,65);
			} 
			
			// Hides the other party's half, so only your own bubble is visible.
			holder.otherLayout.setVisibility(View.GONE);
			
			holder.selfDateTv.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(msgDate)));

			// An empty body clears the text. Otherwise the body goes through
			// `FaceUtil.textAddFace` before display.
			if (TextUtils.isEmpty(msgBody)) {
				holder.selfMsgTv.setText("");
			} else {
				holder.selfMsgTv.setText(FaceUtil.textAddFace(mContext, msgBody));
			}
			holder.selfNicknameTv.setText(mNickname);
			
			//根据消息状态信号动画
			int status = chatEntity.status;
			// The progress bar is only shown or hidden for pictures, and the resend button for
			// every type. A status that matches none of the three constants leaves the defaults
			// from the top, plus the error button that may have been shown above for failed text.
			if (status == IXMPPMessage.STATUS_SEND_ING) {
				//发送中
				if (messagerType.equals("2")) {
					holder.pbBar.setVisibility(View.VISIBLE);
				}
				holder.btnSendFaile.setVisibility(View.GONE);
			}else if (status == IXMPPMessage.STATUS_SEND_SUCCESS) {
				//发送成功
				if (messagerType.equals("2")) {
					holder.pbBar.setVisibility(View.GONE);
				}
				holder.btnSendFaile.setVisibility(View.GONE);
			}else if (status == IXMPPMessage.STATUS_SEND_FAIL) {
				//发送失败
				if (messagerType.equals("2")) {
					holder.pbBar.setVisibility(View.GONE);
				}
				holder.btnSendFaile.setVisibility(View.VISIBLE);
			}
		
		} else {
			//对方的
			holder.selfLayout.setVisibility(View.GONE);
			// In this branch your own half is hidden, and the sender's name is shown with a
			// trailing colon.
			holder.tvOtherName.setVisibility(View.VISIBLE);
			holder.tvOtherName.setText(chatEntity.nickname+":");
			if (messagerType.equals("2")) {
				
				//图片
				holder.other_pic.setVisibility(View.VISIBLE);
				holder.otherMsgTv.setVisibility(View.GONE);
			
				String picUrl = chatEntity.body;
				
				Logger.i("ZQ", "别人发的图");
				
				holder.other_pic.setBackgroundResource(R.drawable.default_image);
				// Unlike the own-message branch, the load runs here even when the body is empty.
				BitmapLoader.load(picUrl, holder.other_pic, R.drawable.default_image, R.drawable.default_image);
				
				
				Logger.i("ZQ", "图片地址==>"+chatEntity.body);
				// The existence check only writes a log line. It does not change what is
				// displayed.
				if(new File(chatEntity.body).exists()){
					Logger.i("ZQ", "存在图片地址==>"+chatEntity.body);
				}
			} else if (messagerType.equals("1")) {
				//文字消息
			}

			// Tapping the sender's avatar opens that sender's user info page, using the message's
			// `userid`.
			holder.other_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserInfoFragmentActivity.actionLaunch(mContext,chatEntity.userid);
					
				}
			});
			// The text is set even for pictures, where `otherMsgTv` has already been hidden above.
			holder.otherMsgTv.setText(FaceUtil.textAddFace(mContext, msgBody));
			holder.otherDateTv.setText(StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date(msgDate)));

			String userPicPath = chatEntity.avatar;
			holder.other_icon.setImageResource(R.drawable.default_user_icon);
			if (!TextUtils.isEmpty(userPicPath)) {
				BitmapLoader.load(userPicPath, holder.other_icon, R.drawable.default_user_icon, R.drawable.default_user_icon,65);
			}
			
			holder.otherNicknameTv.setText(mNickname);
		}
		
		// 背景长按
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						return false;
					}
				});
		
		// A picture that is still sending shows a toast instead of opening the viewer. Any other
		// status opens the viewer with the body as the image location.
		holder.self_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						String url = chatEntity.body;
					
						if(chatEntity.status != IXMPPMessage.STATUS_SEND_ING ){
							ShowImageActivity.actionLaunch(mContext, url, null, false, "no");
						}else{
							Messager.showToast(mContext, mContext.getResources().getString(R.string.image_sending),Toast.LENGTH_SHORT);
						}
						
					}
				});
		
		// Pictures from others always open the viewer, because they carry no sending state.
		holder.other_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						String url = chatEntity.body;
						ShowImageActivity.actionLaunch(mContext, url, null, false, "no");
					}
				});
		
		//复制
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
					// A view holds only one long-click listener, so this replaces the one set
					// above. Only text messages (type `"1"`) open the copy dialog. Returning
					// `false` leaves the long press unconsumed.
					@Override
					public boolean onLongClick(View arg0) {
						String type = chatEntity.type + "";
						if(type.equals("1")){
							chatCopyDialog(chatEntity);
						}
						return false;
					}
				});
		
		//发送失败时重新发送
		
		holder.btnSendFaile.setOnClickListener(new View.OnClickListener() {
					// Because this is the same `Button` as `errorButton`, tapping it for any
					// failed message goes through the resend confirmation.
					@SuppressWarnings("static-access")
					@Override
					public void onClick(View arg0) {
						showResendDialog(chatEntity);
					}
				});
		
		//关闭当前输入对话框
		// 聊天内容区域点击隐藏输入面板
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere on a row asks the listener to close the input panel.
				messageListener.closeInput();
			}
		});
		
		// The message `_id` is stored under the `R.id.about` key. This is separate from the
		// untagged slot that holds the `ChatHolder`.
		convertView.setTag(R.id.about, chatEntity._id);
		return convertView;
	}
	
	/**
	 * Builds a list dialog titled with the sender's nickname, with items from
	 * `R.array.copy_array`. Only index 0 does anything: it copies the message body through
	 * `StringUtil.copy`. Other indexes close the dialog without action.
	 */
	private void chatCopyDialog(final DBCircleMessage mCircle){
		 final Context context = getContext();
		 new AlertDialog.Builder(context)
         .setTitle(mCircle.nickname)
         .setItems(R.array.copy_array,
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         switch (which) {
                             case 0: {
                            	 StringUtil.copy(mCircle.body, context);
                                 break;
                             }
                         }
                     }
                 }
         ).create()
         .show();
	}
	
	/**
	 * 再次发送对话框
	 */
	public void showResendDialog(final DBCircleMessage chatEntity) {
		// The dialog is dismissed on any button. `reSendMessage` is only called for position 0 and
		// only when a listener was supplied.
		CustomDialog dialog = new CustomDialog(mContext, mContext.getString(R.string.prompt_dialog_title),
				mContext.getString(R.string.resend_message), true, new CustomDialog.IOnClickLinstener() {

					@Override
					public void onClick(Dialog dialog, int position) {
						dialog.dismiss();
						if (0 == position&&messageListener!=null) {
							messageListener.reSendMessage(chatEntity);
						} 
					}
				});
		dialog.show();
	}

	/**
	 * Caches the views of one row so they are looked up only once per inflated layout.
	 */
	public static class ChatHolder {
		public Button errorButton;
		public TextView otherDateTv;
		public RelativeLayout otherLayout;
		public TextView otherMsgTv;
		public TextView otherNicknameTv;
		public TextView selfDateTv;
		public RelativeLayout selfLayout;
		public TextView selfMsgTv;
		public TextView selfNicknameTv;
		public ImageView self_icon;
		public ImageView other_icon;
		public ImageView self_pic;
		public ImageView other_pic;
		public Button btnSendFaile;
		public ProgressBar pbBar;
		public TextView tvOtherName;
		public TextView tvMineName;
	}
	
	
	
	/**
	 * Implemented by the screen hosting the list. It performs the actual resend and hides the
	 * input panel.
	 */
	public interface SendMessageListener{
		public void reSendMessage(DBCircleMessage chatEntity);
		public void closeInput();
	}
}
