/*
 * Binds feed notices to rows of the shared tribe layout: the sender's avatar and nickname, then
 * the notice memo. The game icon and delete button are hidden when a row is inflated. Every bind
 * resets the avatar and name first, because notices may lack sender info. setData swaps in a new
 * list by reference and redraws.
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
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

/**
 * Notices about the user's feeds: who sent it, with the avatar, and the notice text.
 */
public class DynamicMessageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Notice> mList;

	public DynamicMessageListAdapter(Context context, List<Notice> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * A null list shows an empty list, because getCount treats null as zero.
	 */
	public void setData(List<Notice> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Notice getItem(int position) {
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
			// Inflated with a null parent, so the list's default layout params replace the XML
			// root's.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tribe_item, null);
			holder = new Holder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMemo = (TextView) convertView.findViewById(R.id.tv_intro);
			// These parts of the shared row don't apply to notices. They are hidden once, and no
			// bind shows them again.
			convertView.findViewById(R.id.iv_game_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Notice notice = getItem(position);
		// The avatar and name are reset, so a notice without from_userinfo shows the default icon
		// and a blank name rather than a recycled row's sender.
		holder.ivAvatar.setImageResource(R.drawable.default_user_icon);
		holder.tvName.setText("");
		if (notice.from_userinfo != null) {
			// An empty avatar skips the load and keeps the default icon just set.
			if (!TextUtils.isEmpty(notice.from_userinfo.avatar)) {
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.ivAvatar,
						notice.from_userinfo.avatar);
			}
			holder.tvName.setText(notice.from_userinfo.nickname);
		}
		holder.tvMemo.setText(notice.memo);
		return convertView;
	}

	static class Holder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvMemo;
	}
}
