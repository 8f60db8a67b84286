/*
 * Lists friend User entries for a challenge, showing avatar, nickname and best score with its
 * unit. Tapping a row's button passes that user and the button to the listener given at
 * construction. Rows are inflated once and reused through a static ViewHolder stored as the view's
 * tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

public class LaunchChallengeFriendAdapter extends BaseAdapter {

	private Context mContext;
	private List<User> list;
	private IOnLaunchChallengeListener listener;


	public interface IOnLaunchChallengeListener {
		void onLaunchChallenge(User mUser, View v);
	}

	public LaunchChallengeFriendAdapter(Context context, List<User> list,
			IOnLaunchChallengeListener listener) {
		mContext = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, and getItem returns null in that case instead of indexing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched on every call, though it is only used when no recycled view is
		// supplied.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.activity_game_launch_challenge_friend_item, null);

			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tvChievement = (TextView) convertView
					.findViewById(R.id.tv_chievement);
			holder.launchChallenge = (Button) convertView
					.findViewById(R.id.tv_launch_challenge);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User mUser = list.get(position);

		String avatar = mUser.avatar;
		// Swaps the first "small" in the URL for "big", so ".../small/u.jpg" loads
		// ".../big/u.jpg". Only the local copy is rewritten, so the user's own field keeps its
		// original value.
		if (!TextUtils.isEmpty(avatar) && avatar.contains("small")) {
			avatar = avatar.replaceFirst("small", "big");
		}

		BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
				R.drawable.default_user_icon).loadImageView(holder.userIcon,
				avatar);

		holder.userName.setText(mUser.nickname);
		// Score and unit are joined without a space, so a score "120" with unit "s" shows "成绩:
		// 120s".
		holder.tvChievement.setText("成绩: " + mUser.maxscore
				+ mUser.maxscore_unit);

		// A fresh listener on each bind captures this row's user, not the one a recycled view held
		// before.
		holder.launchChallenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onLaunchChallenge(mUser,v);
			}
		});

		return convertView;
	}
	
	static class ViewHolder {
		
		ImageView userIcon;
		TextView userName;
		TextView tvChievement;
		Button launchChallenge;
	}
}
