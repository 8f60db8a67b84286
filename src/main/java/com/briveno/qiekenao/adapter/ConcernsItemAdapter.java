/*
 * Lists users with their avatar and nickname, plus a follow or unfollow label chosen from each
 * user's `friend_flag`. Tapping the label hands the `User` and the tapped view to the
 * `onFollowLinstener` given at construction, which does the follow work. The list is used as
 * passed in and is read directly by position.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import common.api.impl.entity.User;
import common.cache.bitmap.display.BitmapLoader;

import java.util.List;

public class ConcernsItemAdapter extends BaseAdapter {

	private List<User> list;
	private Context context;

	private onFollowLinstener followListener;

	public ConcernsItemAdapter(Context mContext, List<User> users,
			onFollowLinstener followListener) {
		this.list = users;
		this.context = mContext;
		this.followListener = followListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return list == null ? null : list.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return list == null ? 0 : paramInt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LinearLayout) inflater.inflate(
					R.layout.activity_recommend_item, null);
			holder.gameIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_icon);
			holder.gameName = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.concerns = (TextView) convertView
					.findViewById(R.id.tv_btn_concerns);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = list.get(position);
		holder.gameName.setText(user.nickname);

		String imagePath = user.avatar;
		// The default icon is set first, so a recycled row does not keep the previous user's
		// avatar while loading or when `avatar` is empty.
		holder.gameIcon.setImageResource(R.drawable.default_user_icon);
		if (!TextUtils.isEmpty(imagePath)) {
			BitmapLoader.load(imagePath, holder.gameIcon, R.drawable.default_user_icon,
					R.drawable.default_user_icon,65);
		} 
		
		// `friend_flag` is parsed as an integer. `-1` shows the "add" label and any other number
		// shows the "cancel" label, while a non-numeric value throws `NumberFormatException`.
		if(Integer.parseInt(user.friend_flag) == -1){
			holder.concerns.setText(context.getResources().getString(R.string.add_concerns));
		}else{
			holder.concerns.setText(context.getResources().getString(R.string.cancle_concerns));
		}
		
		// Stores the user id on the button, keyed by its own view id, for the listener to read
		// from the view if needed.
		holder.concerns.setTag(R.id.tv_btn_concerns, user.userid);
		holder.concerns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener gets both the `User` and the button, so it can act on the user and
				// update the label.
				followListener.teskFollowPublic(user, v);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView gameIcon;
		TextView gameName;
		TextView concerns;
	}
	
	public interface onFollowLinstener {
		void teskFollowPublic(User user, View v);
	};

}
