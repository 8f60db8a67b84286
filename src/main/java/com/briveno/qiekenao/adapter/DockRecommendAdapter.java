/*
 * Lists recommended users, each row with an avatar, a nickname and a follow button. Rows are
 * reused through a tag-held ViewHolder. Each bind rewrites the first "small" in the User's avatar
 * URL to "big" in place, loads it through BitmapLoader, sets the button label from friend_flag and
 * installs a click listener that hands the bound User to the FollowListener. The list is held by
 * reference, so changes to it show only after the owner calls notifyDataSetChanged.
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
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

/**
 * 推荐达人列表适配器
 * 
 */
public class DockRecommendAdapter extends BaseAdapter {

	private List<User> mListData = null;
	private Context mContext = null;
	/**
	 * Created once from the context and reused to inflate each new row.
	 */
	private LayoutInflater mInflater = null;
	private FollowListener mListener = null;

	class ViewHolder {
		private ImageView ivAvatar;
		private TextView tvDockName;
		private Button btnFollow;
	}

	public DockRecommendAdapter(Context mContext, List<User> mListData, FollowListener listener) {
		this.mContext = mContext;
		this.mListData = mListData;
		this.mInflater = LayoutInflater.from(mContext);
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData == null ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dock_recommend_item_view,
					null);
			mHolder = new ViewHolder();
			mHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			mHolder.tvDockName = (TextView) convertView
					.findViewById(R.id.iv_dock_name);
			mHolder.btnFollow = (Button) convertView
					.findViewById(R.id.btn_follow);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final User user = mListData.get(position);
		// avatar is read without a null check, so each User given to this adapter needs a non-null
		// avatar.
		if (user.avatar.contains("small")) {
			// The new URL is stored back on the User; for example a segment "small" becomes "big",
			// and only the first match changes.
			user.avatar = user.avatar.replaceFirst("small", "big");
		}
		BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(mHolder.ivAvatar,
				user.avatar);
		mHolder.tvDockName.setText(user.nickname);
		String following = user.friend_flag;
		// An empty friend_flag or "-1" shows the unfollow label, and "1" shows followed. Any other
		// value clears the button text.
		if (TextUtils.isEmpty(following)) {
			mHolder.btnFollow.setText(mContext.getResources().getString(
					R.string.unfollow));
		} else {
			if (following.equals("-1")) {
				mHolder.btnFollow.setText(mContext.getResources().getString(
						R.string.unfollow));
			} else if (following.equals("1")) {
				mHolder.btnFollow.setText(mContext.getResources().getString(
						R.string.followed));
			} else {
				mHolder.btnFollow.setText("");
			}
		}
		// A fresh listener is set on every bind, so a recycled button reports the User of its
		// current row, not the row it was first made for.
		mHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mListener must be non-null by the time a button is tapped.
				mListener.onFollow(user);
			}
		});

		return convertView;
	}

	/**
	 * Callback for follow-button taps; it receives the User bound to the tapped row.
	 */
	public interface FollowListener {
		public void onFollow(User user);
	}
}
