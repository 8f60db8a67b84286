/*
 * Lists FeedReply entries as rows with a round avatar, nickname, formatted time, content with
 * faces rendered by FaceUtil, and a "#" floor number. The list given to the constructor is used as
 * is; setData replaces it and refreshes. getCount reads list.size() directly, so a null list from
 * the constructor must be replaced before the list view asks for a count. Tapping an avatar opens
 * UserInfoFragmentActivity for that reply's userid.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.api.entity.FeedReply;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DynamicHotHellAdapter extends BaseAdapter {
	private Context mContext = null;

	private List<FeedReply> list;

	/**
	 * The list is kept as given, null included; only setData turns null into an empty list.
	 */
	public DynamicHotHellAdapter(Context mContext, List<FeedReply> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setData(List<FeedReply> mlist) {
		// The list is always replaced by mlist; a null mlist becomes an empty list for getCount.
		if (mlist == null) {
			mlist = new ArrayList<FeedReply>();
		}
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dynamic_hot_heel_stick_item, null);
			mHolder.iv_avatar = (RoundImageView) convertView
					.findViewById(R.id.iv_avatar);
			mHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			mHolder.tv_comment_time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			mHolder.tv_comment_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			mHolder.tv_floor_number = (TextView) convertView
					.findViewById(R.id.tv_floor_number);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		FeedReply feedReply = list.get(position);
		User commentUserInfo=feedReply.user_info;
		if (commentUserInfo!=null) {
			// An empty or null avatar URL sets the default drawable directly, without going
			// through BitmapLoader.
			if (TextUtils.isEmpty(commentUserInfo.avatar)) {
				mHolder.iv_avatar.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.default_user_icon));
			}else {
				String avatar = commentUserInfo.avatar;
				if (avatar.contains("small")) {
					// For example a segment "small" becomes "big"; the result is stored on the
					// User, so later binds of the same reply find it already rewritten.
					avatar = avatar.replaceFirst("small", "big");
					commentUserInfo.avatar = avatar;
				}
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(mHolder.iv_avatar,
						commentUserInfo.avatar);
			}
		}else {
			// With no user_info the avatar falls back to the default, and the null nickname set
			// below leaves the name view empty.
			mHolder.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_user_icon));
		}
		mHolder.tv_nickname.setText(commentUserInfo != null ? commentUserInfo.nickname : null);
		mHolder.tv_comment_content.setText(FaceUtil.textAddFace(mContext, feedReply.content));
		// The raw time string is turned into display form by StringUtil.fixTimeFormateFromYMD.
		mHolder.tv_comment_time.setText(StringUtil.fixTimeFormateFromYMD(feedReply.raw_add_time));
		
		// The floor number is prefixed with "#", so floorid 12 shows as "#12".
		mHolder.tv_floor_number.setText("#"+feedReply.floorid);
		
		// The listener is replaced on each bind and captures the final position; at tap time it
		// reads list.get(position), so it uses whichever list is current then.
		mHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoFragmentActivity.actionLaunch(mContext,
						list.get(position).userid);
			}
		});
		return convertView;
	}

	/**
	 * The fields are filled once per inflated row and read back from the view tag when the row is
	 * recycled.
	 */
	static class ViewHolder {
		private RoundImageView iv_avatar;
		private TextView tv_nickname;
		private TextView tv_comment_time;
		private TextView tv_comment_content;
		private TextView tv_floor_number;
	}

}
