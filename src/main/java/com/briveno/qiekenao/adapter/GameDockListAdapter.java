package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

/**
 * The docks (official accounts of games) the user follows: avatar, name and introduction, in the
 * order of the caller's list, which it sorts by the latest message.
 */
public class GameDockListAdapter extends BaseAdapter {
	private Context mContext;
	private List<User> mList;

	public GameDockListAdapter(Context context, List<User> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public User getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tribe_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.findViewById(R.id.iv_game_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		User dock = mList.get(position);
		holder.avatar.setImageResource(R.drawable.default_user_icon);
		if (!TextUtils.isEmpty(dock.avatar)) {
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
					R.drawable.default_user_icon).loadImageView(holder.avatar, dock.avatar);
		}
		holder.name.setText(dock.nickname);
		holder.intro.setText(dock.intro);
		return convertView;
	}

	class Holder {
		ImageView avatar;
		TextView name;
		TextView intro;
	}
}
