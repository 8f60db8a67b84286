/*
 * Binds the Circle items held by the support ArrayAdapter into tribe rows. getView inflates or
 * reuses the tribe item layout, hides its game icon and delete button, keeps the avatar, name and
 * description views in a Holder, then fills them from getItem. The avatar falls back to the
 * default drawable, and BitmapLoader is asked for the circle's icon only when one is set.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.support.widget.ArrayAdapter;

/**
 * Recommended tribes: icon, name with the member count, and description.
 */
public class RecommendTribeAdapter extends ArrayAdapter<Circle> {

	private Context mContext;

	public RecommendTribeAdapter(Context context) {
		// Resource 0 is passed because getView inflates its own row layout.
		super(context, 0);
		mContext = context;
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
			// The game icon and delete button are hidden only at inflation; nothing shows them
			// again, so recycled rows keep them hidden.
			convertView.findViewById(R.id.iv_game_icon).setVisibility(View.GONE);
			((Button) convertView.findViewById(R.id.btn_delete)).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Circle circle = getItem(position);
		// The default is set on every bind, so a recycled row whose circle has no icon does not
		// keep an earlier circle's picture.
		holder.ivAvatar.setImageResource(R.drawable.default_user_icon);
		if (!TextUtils.isEmpty(circle.icon)) {
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.ivAvatar, circle.icon);
		}
		// An empty or null membercnt shows the name alone. Otherwise a circle named Tribe with
		// membercnt "12" reads "Tribe (12)".
		holder.tvName.setText(TextUtils.isEmpty(circle.membercnt) ? circle.circlename
				: circle.circlename + " (" + circle.membercnt + ")");
		holder.tvIntro.setText(circle.description);
		return convertView;
	}

	static class Holder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvIntro;
	}
}
