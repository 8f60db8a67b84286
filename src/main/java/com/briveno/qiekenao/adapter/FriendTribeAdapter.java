/*
 * Binds a list of either users or tribes into rows that share one item layout. The flag passed to
 * the constructor decides, for every row, whether items are read as User or as Circle, so the list
 * must hold only that one type. getView reuses rows through a CircleHolder stored as the view tag
 * and fills in the name and intro. Before loading the image, it replaces the first "small" in the
 * image address with "big". In tribe mode it also makes the image open the tribe manager screen.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

public class FriendTribeAdapter<T> extends BaseAdapter {

	private List<T> mList;
	private Context mContext;
	/**
	 * A value of 1 means each item is a User; any other value means each item is a Circle.
	 */
	private int mFromFlag;

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public FriendTribeAdapter(Context context, List<T> list, int fromFlag) {
		this.mContext = context;
		this.mList = list;
		mFromFlag = fromFlag;
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_tribe_item, null);
			holder = new CircleHolder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.ivGameIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_icon);
			holder.btndelete = (Button) convertView
					.findViewById(R.id.btn_delete);
			// The delete button is hidden only when a row is first inflated, and no later bind in
			// this adapter shows it again.
			holder.btndelete.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (CircleHolder) convertView.getTag();
		}
		if (mFromFlag == 1) {
			//load user info
			try {
				// A failed cast or any other exception while binding a user row is caught below,
				// and the row is returned with whatever its views already held.
				final User item = (User) mList.get(position);
				if (item != null) {
					holder.tvName.setText(item.nickname);
					holder.tvIntro.setText(item.intro);
					if(!TextUtils.isEmpty(item.avatar)){
						if(item.avatar.contains("small")){
							// This rewrites the item itself, so later binds keep the larger image.
							// For example, img_small_1.png becomes img_big_1.png; only the first
							// match is replaced.
							item.avatar = item.avatar.replaceFirst("small", "big");
						}
					}
					BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
							R.drawable.default_user_icon).loadImageView(
									holder.ivAvatar, item.avatar);
				}
			} catch (Exception e) {
			}
		} else {
			final Circle item = (Circle) mList.get(position);
			if (item != null) {
				holder.tvName.setText(item.circlename);
				holder.tvIntro.setText(item.description);
				if(!TextUtils.isEmpty(item.icon)){
					if(item.icon.contains("small")){
						item.icon = item.icon.replaceFirst("small", "big");
					}
				}
				BitmapLoader.getInstance(mContext, R.drawable.default_tribe_icon,
						R.drawable.default_tribe_icon).loadImageView(
						holder.ivAvatar, item.icon);
			}
			// The listener is set on every bind so that a reused row opens the tribe it now shows;
			// it captures this position's Circle.
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TribeManagerActivity.actionLaunch(mContext, item, TribeManagerActivity.REQUESTCODE_FRIEND_TRIBE);
				}
			});
		}
		return convertView;
	}

	public static class CircleHolder {
		public ImageView ivAvatar;
		public TextView tvName;
		public TextView tvIntro;
		public ImageView ivGameIcon;
		public Button btndelete;
	}

}
