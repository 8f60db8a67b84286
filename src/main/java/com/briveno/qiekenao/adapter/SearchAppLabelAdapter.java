/*
 * Shows app entries as an icon plus a name in a list. The constructor casts the context to
 * Activity to get its inflater. getView casts each BaseEntity to AppLabelEntity, so both the
 * context type and the element type are preconditions. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.briveno.qiekenao.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.AppLabelEntity;
import com.briveno.qiekenao.bean.BaseEntity;

import common.cache.bitmap.display.BitmapLoader;

import java.util.ArrayList;

public class SearchAppLabelAdapter extends BaseAdapter {

	private ArrayList<BaseEntity> appListData = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	public SearchAppLabelAdapter(Context context, ArrayList<BaseEntity> appListData) {
		mContext = context;
		this.appListData = appListData;
		// A context that is not an Activity makes this cast throw a ClassCastException while the
		// adapter is being built.
		mInflater = ((Activity) mContext).getLayoutInflater();
	}

	/**
	 * @param appListData
	 *            the appListData to set
	 */
	public void setAppListData(ArrayList<BaseEntity> appListData) {
		// Replacing the list does not redraw; notifyDataSetChanged has to follow.
		this.appListData = appListData;
	}

	/**
	 * @return the appListData
	 */
	public ArrayList<BaseEntity> getAppListData() {
		return appListData;
	}

	public int getCount() {
		return appListData == null ? 0 : appListData.size();
	}

	@Override
	public Object getItem(int position) {
		return appListData == null ? null : appListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is always the position, even when no list is set.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_app_item_view, null);
			mHolder.ivAppImage = (ImageView) convertView.findViewById(R.id.iv_app_image);
			mHolder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
			convertView.setTag(mHolder);
		}
		else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Every element must really be an AppLabelEntity, although the list is declared as
		// BaseEntity.
		AppLabelEntity entity = (AppLabelEntity) appListData.get(position);
		mHolder.tvAppName.setText(entity.getAppName());
		// Setting the default first matters for recycled rows: an entry with an empty icon would
		// otherwise keep the icon of the row's previous entry.
		mHolder.ivAppImage.setImageResource(R.drawable.default_user_icon);
		// A remote load happens only for a non-empty icon string, so null and "" both keep the
		// default icon.
		if (!TextUtils.isEmpty(entity.getAppIcon())) {
			BitmapLoader.load(entity.getAppIcon(), mHolder.ivAppImage, R.drawable.default_user_icon, R.drawable.default_user_icon,
			    65);
		}
		return convertView;
	}

	class ViewHolder {

		ImageView ivAppImage;
		TextView tvAppName;

	}
}
