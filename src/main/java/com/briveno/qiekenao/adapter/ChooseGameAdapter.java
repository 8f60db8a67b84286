/*
 * Shows games as an icon and name, loading large icons through BitmapLoader. The list is held by
 * reference and may be null, which counts as empty. Rows get a tap handler only when fromFlag is
 * 1.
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
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import common.api.impl.entity.AppInfo;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.ArrayList;

/**
 * Lists games. With fromFlag 1, a tap opens CreateGameTribeActivity, with no game: it takes a forum
 * id, which AppInfo doesn't hold.
 */
public class ChooseGameAdapter extends BaseAdapter {
	private Context mContext = null;
	private int fromFlag;
	private ArrayList<AppInfo> gameList;

	public ChooseGameAdapter(Context context, ArrayList<AppInfo> list,
			int fromFlag) {
		this.mContext = context;
		this.gameList = list;
		this.fromFlag = fromFlag;

	}

	/**
	 * Swaps the list reference without notifying, so callers need to call notifyDataSetChanged
	 * afterward.
	 */
	public void setGameListData(ArrayList<AppInfo> gameList) {
		this.gameList = gameList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView, which reads gameList without a check, is only
		// reached when a list is set.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_choose_game_list_item1, null);
			mHolder.ivGameIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_image);
			mHolder.tvGameName = (TextView) convertView
					.findViewById(R.id.tv_game_name);

			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final AppInfo appInfo = gameList.get(position);
		mHolder.tvGameName.setText(appInfo.appname);
		// 使用大尺寸图标
		if (!TextUtils.isEmpty(appInfo.appicon)) {
			// Rewrites the AppInfo itself, first match only: .../small/a.png becomes
			// .../big/a.png, and the change stays in the shared list for later passes.
			if (appInfo.appicon.contains("small")) {
				appInfo.appicon = appInfo.appicon.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(mHolder.ivGameIcon,
					appInfo.appicon);
		} else {
			// A null or empty icon shows the default image, which also replaces any icon left from
			// a recycled row.
			mHolder.ivGameIcon.setImageResource(R.drawable.default_user_icon);
		}

		// The flag is fixed for the adapter's life, so either every row gets the listener or no
		// row does.
		if (fromFlag == 1) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CreateGameTribeActivity.actionLaunch(mContext, null);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivGameIcon;
		private TextView tvGameName;
	}
}
