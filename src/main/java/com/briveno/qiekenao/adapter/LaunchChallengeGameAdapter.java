/*
 * Shows GameEntity rows with an icon, a name and the count of waiting friends, and can slide an
 * arrow into one chosen row. A caller sets the public pos field to a row index and triggers a
 * redraw. The next bind of that row plays the animation and resets pos, so the arrow is shown once
 * per request.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

public class LaunchChallengeGameAdapter extends BaseAdapter {

	private Context mContext;
	private List<GameEntity> list;

	/**
	 * Starting x offset in pixels for the arrow slide, given by the caller.
	 */
	int width;

	/**
	 * Index of the row whose arrow should animate on its next bind; -1 means none.
	 */
	public int pos = -1;

	public interface onFollowLinstener {
		void teskFollowPublic(User user, View v);
	}

	public LaunchChallengeGameAdapter(Context context, List<GameEntity> list,
			int width) {
		mContext = context;
		this.list = list;
		this.width = width;
	}

	@Override
	public int getCount() {
		// Unlike getItem, this assumes a non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0l : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.activity_game_create_pk_view_item, null);
			holder.gameIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_icon);
			holder.gameArraw = (ImageView) convertView
					.findViewById(R.id.iv_game_arraw);
			holder.gameName = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.friendChalleg = (TextView) convertView
					.findViewById(R.id.tv_friend);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GameEntity gameEntity = list.get(position);

		// Once the flagged row is bound, pos goes back to -1. A later bind of the same row, such
		// as after scrolling, hides the arrow again.
		if (pos == position) {
			// Coordinates are absolute: x moves from width to 0.1 pixels and y stays at 0.1, over
			// 500 ms. With width 300 the arrow starts 300 pixels to the right of its place.
			Animation translateAni = new TranslateAnimation(width, 0.1f, 0.1f,
					0.1f);
			translateAni.setDuration(500);
			translateAni.setFillEnabled(true);
			holder.gameArraw.setAnimation(translateAni);
			holder.gameArraw.setVisibility(View.VISIBLE);
			pos = -1;
		} else {
			holder.gameArraw.setVisibility(View.GONE);
		}

		holder.gameName.setText(gameEntity.gamename);

		holder.friendChalleg.setText(gameEntity.friendcnt + "个好友在等你挑战");

		// This rewrites the entity's own gameicon field, so the "big" URL stays in the list after
		// this bind.
		if (gameEntity.gameicon.contains("small")) {
			gameEntity.gameicon = gameEntity.gameicon.replaceFirst("small",
					"big");
		}

		BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
				R.drawable.default_user_icon).loadImageView(holder.gameIcon,
				gameEntity.gameicon);
		return convertView;
	}

	static class ViewHolder {

		ImageView gameIcon;
		ImageView gameArraw;
		TextView gameName;
		TextView friendChalleg;

	}

}
