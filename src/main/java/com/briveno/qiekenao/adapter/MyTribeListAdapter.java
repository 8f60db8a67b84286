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
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.api.impl.entity.Circle;

import java.util.HashMap;
import java.util.List;

/**
 * The user's tribes: icon, name with its unread message count, description and game icon.
 * The unread counts are keyed by circle id.
 */
public class MyTribeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Circle> mList;
	private HashMap<Integer, Long> mUnReadMsg;

	public MyTribeListAdapter(Context context, List<Circle> list) {
		mContext = context;
		mList = list;
	}

	public void setUnReadMsg(HashMap<Integer, Long> unReadMsg) {
		mUnReadMsg = unReadMsg;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Circle getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tribe_item, null);
			holder = new Holder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.ivGameIcon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
			holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.btnDelete.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Circle circle = getItem(position);
		holder.ivAvatar.setImageResource(R.drawable.default_user_icon);
		if (!TextUtils.isEmpty(circle.icon)) {
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.ivAvatar, circle.icon);
		}
		long unread = 0;
		if (mUnReadMsg != null && !TextUtils.isEmpty(circle.circleid)) {
			Long count = mUnReadMsg.get(Integer.valueOf(circle.circleid));
			unread = count == null ? 0 : count;
		}
		holder.tvName.setText(unread > 0 ? circle.circlename + " (" + unread + ")" : circle.circlename);
		holder.tvIntro.setText(circle.description);
		if (circle.appinfo != null && !TextUtils.isEmpty(circle.appinfo.appicon)) {
			holder.ivGameIcon.setVisibility(View.VISIBLE);
			BitmapLoader.getInstance(mContext).loadImageView(holder.ivGameIcon, circle.appinfo.appicon);
		} else {
			holder.ivGameIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class Holder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvIntro;
		ImageView ivGameIcon;
		Button btnDelete;
	}
}
