/*
 * Binds tribes (Circle objects) to rows of the shared tribe layout: icon, name, description and,
 * when there is one, the game's icon. The delete button is hidden once, when a row is inflated.
 * Each bind resets state that a recycled row could carry over from an earlier tribe. nameOf lets a
 * subclass change the name a row shows without touching the binding.
 */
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

import java.util.List;

/**
 * Tribes to pick from: icon, name, description and game icon.
 */
public class ChooseTribeAdapter extends BaseAdapter {

	private Context mContext;
	private List<Circle> mList;

	public ChooseTribeAdapter(Context context, List<Circle> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem still reads the list directly, so it works only for
		// positions below getCount.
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
			// Inflating with a null parent drops the XML root's layout params, so the list's
			// defaults apply.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tribe_item, null);
			holder = new Holder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.ivGameIcon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
			holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
			// Nothing in a bind shows the button again, so hiding it here once keeps it hidden on
			// recycled rows too.
			holder.btnDelete.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Circle circle = getItem(position);
		// The reset comes first. Without it, a recycled row would keep the previous tribe's icon
		// when this tribe has no icon.
		holder.ivAvatar.setImageResource(R.drawable.default_user_icon);
		if (!TextUtils.isEmpty(circle.icon)) {
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.ivAvatar, circle.icon);
		}
		holder.tvName.setText(nameOf(circle));
		holder.tvIntro.setText(circle.description);
		// A null appinfo and an empty appicon both hide the game icon, which also clears one left
		// visible on a recycled row.
		if (circle.appinfo != null && !TextUtils.isEmpty(circle.appinfo.appicon)) {
			holder.ivGameIcon.setVisibility(View.VISIBLE);
			BitmapLoader.getInstance(mContext).loadImageView(holder.ivGameIcon, circle.appinfo.appicon);
		} else {
			holder.ivGameIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** The name a row shows for the tribe. */
	protected String nameOf(Circle circle) {
		return circle.circlename;
	}

	static class Holder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvIntro;
		ImageView ivGameIcon;
		Button btnDelete;
	}
}
