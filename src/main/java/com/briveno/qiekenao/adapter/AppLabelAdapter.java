/*
 * Shows app labels in a grid followed by two placeholder entries, "+" to add and "-" to toggle
 * delete mode. The adapter keeps its own copy of the items plus these placeholders, and every copy
 * handed out, whether through getData or to the listener, has the placeholders stripped. Tapping
 * "+" passes the real items to the listener's actionLaunch and leaves delete mode. Tapping a
 * delete icon passes the listener a copy without that item; the adapter's own list changes only
 * through setData.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class AppLabelAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<AppInfo> mData;

	/**
	 * When true, each real item shows its delete icon; placeholders never do.
	 */
	private boolean mVisibleDelIcon;
	private OnDelAPPLableLinstener mOnDelAppLinstener;

	public AppLabelAdapter(Context context, List<AppInfo> data,
			OnDelAPPLableLinstener onDelLinstener) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mOnDelAppLinstener = onDelLinstener;
		// Copied so the placeholders added next don't end up in the caller's list.
		mData = new ArrayList<AppInfo>(data);

		appendSuffix();
	}

	// Appends the "+" (add) and "-" (delete) placeholder items
	private void appendSuffix() {
		AppInfo addEntity = new AppInfo();
		addEntity.appname = "+";
		AppInfo delEntity = new AppInfo();
		delEntity.appname = "-";
		mData.add(addEntity);
		mData.add(delEntity);
	}

	/**
	 * Drops the last two entries, the placeholders: for size 5 it removes index 4 and then index
	 * 3, the new last. Lists of size 0 or 1 are left as they are.
	 */
	private static void removeSuffix(ArrayList<AppInfo> data) {
		int size = data.size();
		if (size > 1) {
			data.remove(size - 1);
			data.remove(size - 2);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Replaces the items and re-adds the placeholders, but does not call notifyDataSetChanged, so
	 * the caller must call it for the grid to redraw.
	 */
	public void setData(List<AppInfo> data) {
		mData.clear();
		mData.addAll(data);

		appendSuffix();
	}

	/**
	 * Returns a fresh copy holding only the real items.
	 */
	public List<AppInfo> getData() {
		ArrayList<AppInfo> data = new ArrayList<AppInfo>(mData);
		removeSuffix(data);
		return data;
	}

	@Override
	public AppInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_label_item_view, null);
			holder = new ViewHolder();

			holder.rlAppItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_app_item);
			holder.ivAppIcon = (ImageView) convertView
					.findViewById(R.id.img_app_icon);
			holder.ivDel = (ImageView) convertView
					.findViewById(R.id.img_app_icon_del);
			holder.ivDel.setVisibility(View.GONE);
			holder.tvAppName = (TextView) convertView
					.findViewById(R.id.tv_app_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppInfo appEntity = getItem(position);
		if (appEntity != null) {
			String appName = appEntity.appname;
			// Items are told apart only by appname, with the texts + and - marking placeholders.
			// Each branch sets ivDel and the name's visibility so a recycled view keeps nothing
			// from its last item.
			if ((appName != null) && !appName.equals("+")
					&& !appName.equals("-")) {
				holder.tvAppName.setVisibility(View.VISIBLE);
				if (mVisibleDelIcon) {
					holder.ivDel.setVisibility(View.VISIBLE);
				} else {
					holder.ivDel.setVisibility(View.GONE);
				}

				BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(holder.ivAppIcon,
						appEntity.appicon);
				
				holder.tvAppName.setText(appEntity.appname);
			} else if ("+".equals(appName)) {
				holder.ivDel.setVisibility(View.GONE);
				holder.tvAppName.setVisibility(View.INVISIBLE);
				holder.ivAppIcon.setTag(R.id.tag_first, "+");
				holder.ivAppIcon
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.btn_add_label_selector));
			} else if ("-".equals(appName)) {
				holder.ivDel.setVisibility(View.GONE);
				holder.tvAppName.setVisibility(View.INVISIBLE);
				holder.ivAppIcon.setTag(R.id.tag_first, "-");
				holder.ivAppIcon
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.btn_del_label_selector));
			}
		}

		holder.rlAppItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appEntity != null) {
					if ("+".equals(appEntity.appname)) {
						ArrayList<AppInfo> data = new ArrayList<AppInfo>(mData);
						removeSuffix(data);
						// mOnDelAppLinstener is called without a null check, so the constructor
						// must be given a listener.
						mOnDelAppLinstener.actionLaunch(data);
						updateAppStatus(false);
					} else if ("-".equals(appEntity.appname)) {
						mVisibleDelIcon = !mVisibleDelIcon ? true : false;
						updateAppStatus(mVisibleDelIcon);
					}
				}
			}
		});
		holder.ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<AppInfo> data = new ArrayList<AppInfo>(mData);
				removeSuffix(data);
				// The position also fits the stripped copy, because the placeholders sit after
				// every real item and only real items show the delete icon.
				data.remove(position);
				mOnDelAppLinstener.delAppLabel(data);
			}
		});

		return convertView;
	}

	/**
	 * Sets delete mode and redraws the visible items so the icons follow it.
	 */
	private void updateAppStatus(boolean showDel) {
		mVisibleDelIcon = showDel;
		notifyDataSetChanged();
	}

	class ViewHolder {
		RelativeLayout rlAppItem;
		ImageView ivAppIcon;
		ImageView ivDel;
		TextView tvAppName;
	}

	public interface OnDelAPPLableLinstener {
		public void delAppLabel(List<AppInfo> data);

		public void actionLaunch(List<AppInfo> data);
	}
}
