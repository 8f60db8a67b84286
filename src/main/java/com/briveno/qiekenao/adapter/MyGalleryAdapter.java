/*
 * Supplies rounded 80 by 80 pixel image cells for a Gallery from a list of AppInfo entries. An
 * entry named "+" is drawn as an add button, and every other entry shows its icon. setListData
 * swaps the list and asks the view to redraw.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.RoundImageView;

import java.util.List;

public class MyGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<AppInfo> list;

	public MyGalleryAdapter(Context mContext, List<AppInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setListData(List<AppInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Assumes the list is non-null, whether it came from the constructor or from setListData.
		return list.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is not reused, so each cell starts
		// with no earlier image.
		RoundImageView image = new RoundImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setAdjustViewBounds(false);
		image.setLayoutParams(new Gallery.LayoutParams(80, 80));
		AppInfo appInfo = list.get(position);
		if (appInfo.appname!=null&&appInfo.appname.equals("+")) {
		image.setBackgroundResource(R.drawable.btn_label_add_selector);
		} else {
			String url=appInfo.appicon;
			// The placeholder covers entries with an empty URL, which skip the loader.
			image.setImageResource(R.drawable.default_user_icon);
			
			if (!TextUtils.isEmpty(url)) {
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(image, url);
			}
		}
		return image;
	}

}
