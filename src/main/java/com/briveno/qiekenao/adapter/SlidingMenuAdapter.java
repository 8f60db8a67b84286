/*
 * Feeds SlidingFragment.MenuItem entries into the side menu, using the message-home row layout
 * with its count view hidden. getView inflates or reuses the row, keeps the icon and name views in
 * a Holder on the row's tag, and sets them from the item's itemResource and itemName.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.SlidingFragment;

import java.util.List;

/**
 * The side menu's entries: each shows its icon and name.
 */
public class SlidingMenuAdapter extends BaseAdapter {
	private Context mContext;
	private List<SlidingFragment.MenuItem> mList;

	public SlidingMenuAdapter(Context context, List<SlidingFragment.MenuItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public SlidingFragment.MenuItem getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_msg_home_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_msg_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_msg_content);
			// Hidden once at inflation; nothing here shows it again, so recycled rows keep it
			// hidden.
			convertView.findViewById(R.id.tv_msg_num).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SlidingFragment.MenuItem item = mList.get(position);
		// Both views are set on every bind, so a recycled row keeps nothing from its earlier item.
		holder.icon.setImageResource(item.itemResource);
		holder.name.setText(item.itemName);
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView name;
	}
}
