/*
 * Supplies list rows for a set of AppKey entries, each row showing the key name and an icon. The
 * list is held by reference and can be swapped with setGameListData; while it is null, getCount,
 * getItem and getItemId return 0 or null. getView reuses recycled rows through a tag-held
 * ViewHolder, resets the icon to the default drawable, then asks BitmapLoader to load the entry's
 * icon URL, after rewriting the first "small" in it to "big".
 */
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
import com.briveno.qknbasic.api.entity.AppKey;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.ArrayList;

public class ChooseGameListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<AppKey> gameList = null;

	@SuppressWarnings("unused")
	class ViewHolder {
		private ImageView ivGameIcon;
		private TextView tvGameName;
	}

	public ChooseGameListAdapter(Context context, ArrayList<AppKey> _gameList) {
		this.mContext = context;
		this.gameList = _gameList;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger a
	 * refresh before the new entries show.
	 */
	public void setGameListData(ArrayList<AppKey> _gameList) {
		this.gameList = _gameList;
	}

	@Override
	public int getCount() {
		return gameList == null ? 0 : gameList.size();
	}

	@Override
	public Object getItem(int position) {
		return gameList == null ? null : gameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return gameList == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_choose_game_list_item, null);
			mHolder.ivGameIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_image);
			mHolder.tvGameName = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		AppKey appKey = gameList.get(position);
		
		mHolder.tvGameName.setText(appKey.keyname);
		// The default icon is set before any load, so a recycled row does not keep the previous
		// game's picture when this entry has no icon URL.
		mHolder.ivGameIcon.setImageResource(R.drawable.default_game_icon);
		if (appKey.appInfo != null) {
			if (!TextUtils.isEmpty(appKey.appInfo.appicon)) {
				if (appKey.appInfo.appicon.contains("small")) {
					// The rewrite is stored back into the AppKey; for example a path segment
					// "small" becomes "big", and only the first match changes.
					appKey.appInfo.appicon = appKey.appInfo.appicon.replaceFirst("small", "big");
				}

				BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(
						mHolder.ivGameIcon, appKey.appInfo.appicon);
			}
		}
		
		return convertView;
	}

}
