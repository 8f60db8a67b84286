/*
 * Binds a list of User entries into ranking rows, inflating each row once and caching its child
 * views in a ViewHolder stored as the view's tag so recycled rows skip the lookups. The first row
 * is styled in red and numbered from the user's own rank field, while every other row is numbered
 * by its position. Taps on a row's right-hand area go to the listener set through
 * setOnRightItemClickListener, along with the row position. The listener can be set or replaced at
 * any time, because each click reads the field when it fires.
 */
package com.briveno.qiekenao.adapter;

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
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

public class GameRankingAdapter_v3 extends BaseAdapter {
	private Context context;

	/**
	 * Null until a listener is registered; taps are ignored while it is null.
	 */
	private onRightItemClickListener mListener = null;

	public List<User> mList;

	public GameRankingAdapter_v3(List<User> mList, Context context) {
		this.mList = mList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any position.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on every call before
	 * using it.
	 */
	ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_game_ranking_listview_item_v3, null);

			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
			holder.item_right_back = (RelativeLayout) convertView.findViewById(R.id.item_right_back);

			holder.userId = (TextView) convertView.findViewById(R.id.user_id_item);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon_item);
			holder.ivPkIcon = (ImageView) convertView.findViewById(R.id.iv_pk_icon);
			holder.maxScore = (TextView) convertView.findViewById(R.id.tv_swipe_right);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name_item);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = mList.get(position);

		// A pk_flag of 0 hides the icon and any other value shows it. Both branches set
		// visibility, so a recycled row never keeps the previous user's state.
		if (user.pk_flag == 0) {

			holder.ivPkIcon.setVisibility(View.GONE);
		} else {
			holder.ivPkIcon.setVisibility(View.VISIBLE);
		}

		// Row 0 is highlighted and numbered from myrank, so a myrank of 7 shows "7" and a myrank
		// of 0 shows a single space instead of a number.
		if (position == 0) {
			holder.userId.setTextColor(context.getResources().getColor(R.color.RED));
			holder.userName.setTextColor(context.getResources().getColor(R.color.RED));
			holder.maxScore.setTextColor(context.getResources().getColor(R.color.RED));

			if (user.myrank == 0) {
				holder.userId.setText(" ");
			} else {
				holder.userId.setText(user.myrank + "");
			}

		} else {
			// Colours are reset to black here because a recycled view may have been row 0 before.
			holder.userId.setTextColor(context.getResources().getColor(R.color.BLACK));
			holder.userName.setTextColor(context.getResources().getColor(R.color.BLACK));
			holder.maxScore.setTextColor(context.getResources().getColor(R.color.BLACK));
			// Other rows are numbered by adapter position, so position 3 shows "3" whatever the
			// user's own rank field holds.
			holder.userId.setText(position + "");
		}

		/********* 处理 头像 并 显示 ***********/
		String avatar = user.avatar;
		// Only the first "small" is swapped, so ".../small/a.png" becomes ".../big/a.png". Empty
		// or null URLs go to the loader unchanged, with the default icon given here.
		if (!TextUtils.isEmpty(avatar) && avatar.contains("small")) {
			avatar = avatar.replaceFirst("small", "big");
		}
		BitmapLoader.getInstance(context, R.drawable.default_user_icon,
				R.drawable.default_user_icon).loadImageView(holder.userIcon, avatar);

		holder.maxScore.setText(user.maxscore);
		holder.userName.setText(user.nickname);

		// A new listener is attached on each bind so it captures this row's current position
		// rather than the one the recycled view had before.
		holder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {

		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView item_right_txt;
		RelativeLayout item_right_back;

		TextView userId;
		ImageView userIcon;
		ImageView ivPkIcon;
		TextView maxScore;
		TextView userName;
	}

	/**
	 * 条目内右侧按钮的点击事件
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * 条目内右侧按钮的点击事件
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

}
