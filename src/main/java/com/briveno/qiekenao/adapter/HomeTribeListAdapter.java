/*
 * Fills tribe list rows from User items held by the ArrayAdapter base, showing the avatar and
 * nickname. Tapping the join button opens DockDetailInfoActivity for that row's user. Row views
 * are inflated once and their children cached in a Holder kept as the view's tag.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.DockDetailInfoActivity;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.support.widget.ArrayAdapter;

public class HomeTribeListAdapter extends ArrayAdapter<User> {

	private Context mContext;

	public HomeTribeListAdapter(Context context) {
		super(context, 0);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_info_tribe_list_item, null);
			holder = new Holder();

			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_tribe_item_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_tribe_item_name);
			holder.tipNum = (TextView) convertView.findViewById(R.id.tv_tribe_item_num);
			holder.content = (TextView) convertView.findViewById(R.id.tv_tribe_item_content);
			holder.btnJoin = (ImageView) convertView.findViewById(R.id.iv_tribe_item_join);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final User user = getItem(position);

		// The default icon is set first so a recycled row does not show the previous user's avatar
		// while a new one loads, or at all when the user has no avatar URL.
		holder.avatar.setImageResource(R.drawable.default_user_icon);

		if (null != user) {
			if (!TextUtils.isEmpty(user.avatar)) {
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.avatar, user.avatar);
			}

			holder.userName.setText(user.nickname);
		}

		// The count and content fields are hidden on every row regardless of the item.
		holder.tipNum.setVisibility(View.GONE);
		holder.content.setVisibility(View.GONE);

		// Rebound on each call so the click captures the user at the current position.
		holder.btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DockDetailInfoActivity.actionLaunch(context, user);
			}
		});

		return convertView;
	}

	class Holder {
		ImageView avatar;
		TextView userName;
		TextView tipNum;
		TextView content;
		ImageView btnJoin;
	}
}
