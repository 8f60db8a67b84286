/*
 * Shows a list of AppInfo entries and lets the user toggle each one as selected, marking selected
 * rows with the delete icon. Two maps keyed by position carry the state: one holds each row's
 * selected flag, and the static one holds the app id of every selected row. Because that second
 * map is static, other code can read the selection without the adapter. dealWithData rebuilds both
 * maps with every row unselected, and the number of selections is capped by the count passed at
 * construction.
 */
package com.briveno.qiekenao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 功能 App列表 适配器
 */
@SuppressLint("UseSparseArrays")
public class ManagerAppLabelAdapter extends BaseAdapter {
	public static final String TAG = "AppLabelAdapter";
	private List<AppInfo> mArrayList;
	private LayoutInflater mInflater = null;
	private Context mContext;

	// 各位置是否已选中
	private HashMap<Integer, Boolean> hmSelectApp;
	
	/**
	 * Number of apps already held; selections made here are limited to 15 minus this value.
	 */
	int currentAppSize;
	
	/**
	 * Static, so every instance shares it, and each run of dealWithData replaces it with an empty
	 * map.
	 */
	public static HashMap<Integer, String> savaAppMap;

	public ManagerAppLabelAdapter(Context context, List<AppInfo> arrayList,int currentAppSize) {
		this.mContext = context;
		this.mArrayList = arrayList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mInflater = LayoutInflater.from(mContext);
		this.currentAppSize=currentAppSize;
		dealWithData();
	}

	/**
	 * Called from the constructor. With a null list neither map is created, and no row is ever
	 * bound or clicked, because getCount then returns 0.
	 */
	public void dealWithData() {
		if (mArrayList != null) {
			hmSelectApp = new HashMap<Integer, Boolean>();
			savaAppMap=new HashMap<Integer,String>();
			for (int i = 0; i < mArrayList.size(); i++) {
				hmSelectApp.put(i, false);// 用于记录某位置checkBox的选中状态
			}
		}
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mArrayList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int mPositon = position;
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.manager_app_label_item_view, null);
			mHolder = new ViewHolder();
			mHolder.rlAppItem = (RelativeLayout) convertView.findViewById(R.id.rl_app_item);
			mHolder.ivAppIcon = (ImageView) convertView.findViewById(R.id.img_app_icon);
			mHolder.ivDel = (ImageView) convertView.findViewById(R.id.img_app_icon_del);
			mHolder.ivDel.setVisibility(View.GONE);
			mHolder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder=mHolder;
		AppInfo appEntity = mArrayList.get(position);
		if (appEntity != null) {
			mHolder.tvAppName.setVisibility(View.VISIBLE);
			mHolder.tvAppName.setText(appEntity.appname);
			BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(holder.ivAppIcon, appEntity.appicon);

			if (hmSelectApp.size() > 0) {
				if (hmSelectApp.get(position)) {
					mHolder.ivDel.setVisibility(View.VISIBLE);
				} else {
					mHolder.ivDel.setVisibility(View.GONE);
				}
			}
			// The click handler captures this row's position and toggles it through
			// updateSelectStatus, which then redraws every row.
			mHolder.rlAppItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSelectStatus(mPositon,holder);
				}
			});
		}

		return convertView;

	}
	/**
	 * With currentAppSize 12 the cap is 3. While fewer than 3 are selected, any row toggles. Once
	 * 3 are selected, a selected row can still be cleared, but tapping an unselected one only
	 * shows a toast.
	 */
	private void updateSelectStatus(int mPositon,ViewHolder mHolder){
	
		if (hmSelectApp.size() > 0) {
			if (savaAppMap.size() == 15-currentAppSize) {
				if (savaAppMap.get(mPositon) != null) {
					updateViewStatus(mPositon);
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.have_six_tags), Toast.LENGTH_SHORT).show();
				}
			} else {
				updateViewStatus(mPositon);
			}
		}
		// Runs even when a toggle was refused, so the list is redrawn and each row's delete icon
		// follows its flag.
		notifyDataSetChanged();
	}
/**
 * Flips the row's flag and keeps the id map in step: selecting stores the row's appid under its
 * position, and clearing removes it.
 */
private void updateViewStatus(int mPositon){
	boolean isCheck=hmSelectApp.get(mPositon);
	if (isCheck == false) {
		isCheck = true;
	}else {
		isCheck=false;
	}
	hmSelectApp.put(mPositon, isCheck);
	if(isCheck){
		savaAppMap.put(mPositon,mArrayList.get(mPositon).appid);
	}else{
		savaAppMap.remove(mPositon);
	}
}
	class ViewHolder {
		RelativeLayout rlAppItem;
		ImageView ivAppIcon;
		TextView tvAppName;
		ImageView ivDel;
	}

}
