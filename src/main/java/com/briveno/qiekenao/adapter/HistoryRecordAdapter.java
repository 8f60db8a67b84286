/*
 * Turns a list of Circle records into history rows showing the game name, the two players, the
 * support share for the current user's side and a win, draw or loss mark. Row views are inflated
 * once and reused through a ViewHolder tag. The current user's id is read through Users on each
 * bind to decide the outcome.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.entity.Circle;

import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<Circle> mList;

	public HistoryRecordAdapter(Context context, List<Circle> data) {
		mContext = context;
		mList = data;
	}

	@Override
	public int getCount() {
		// Assumes a non-null list; the constructor stores whatever it is given.
		return mList.size();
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
		ViewHolder holder;

		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_history_record_item_view, null);

			holder.mGameName = (TextView) convertView.findViewById(R.id.tv_game_name);
			holder.mVsUser = (TextView) convertView.findViewById(R.id.tv_vs_name);
			holder.mMark = (TextView) convertView.findViewById(R.id.tv_swipe_right);
			holder.mSupport = (TextView) convertView.findViewById(R.id.tv_support);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Circle circle = mList.get(position);

		// Prefixing with "" turns the name into a String, so a null name shows as "null" rather
		// than throwing.
		holder.mGameName.setText("" + circle.pk_info.game_info.gamename);

		String vsUser = "[ " + circle.pk_info.from_info.nickname + " VS " + circle.pk_info.to_info.nickname + " ]";
		holder.mVsUser.setText(vsUser);

		String supportLevel;
		// A total of zero supports is handled on its own, so the percentage helper is never called
		// with a zero divisor.
		int supportSum = circle.pk_info.from_info.supportcnt + circle.pk_info.to_info.supportcnt;
		if (supportSum == 0) {
			supportLevel = "0%";
		} else {
			// my_role "1" selects the from side's count and any other value the to side's. With
			// from 3 and to 1 the sum is 4: role "1" passes 3 and 4, while role "2" passes 1 and
			// 4.
			if ("1".equals(circle.pk_info.my_role)) {
				supportLevel = StringUtil.getPercentage(circle.pk_info.from_info.supportcnt, supportSum);
			} else {
				supportLevel = StringUtil.getPercentage(circle.pk_info.to_info.supportcnt, supportSum);
			}
		}

		holder.mSupport.setText("支持率: " + supportLevel);

		Drawable img_left = null;
		Resources res = mContext.getResources();

		// A winner id of 0 means a draw. Otherwise the id is compared with the current user's id,
		// parsed from its string form, and any other id counts as a loss.
		if (circle.pk_info.winner_userid == 0) {
			// The text appearance is set on every branch because a recycled row may still carry
			// the other style.
			holder.mMark.setTextAppearance(mContext, R.style.Text_Red_Slight);
			holder.mMark.setText("平局");
		} else if (circle.pk_info.winner_userid == Integer.valueOf(Users.getUserid(mContext))) {
			holder.mMark.setTextAppearance(mContext, R.style.Text_Red_Slight);
			holder.mMark.setText("胜出");

			img_left = res.getDrawable(R.drawable.v2_pk_success);
		} else {
			holder.mMark.setTextAppearance(mContext, R.style.Text_Gray_Slight);
			holder.mMark.setText("失败");

			img_left = res.getDrawable(R.drawable.v2_pk_fail);
		}

		// A draw shows no icon, clearing a recycled row's. setCompoundDrawables does not size the
		// drawable, so its bounds must be set first or it will not show.
		if (null != img_left) {
			img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
		}
		holder.mMark.setCompoundDrawables(img_left, null, null, null);

		return convertView;
	}

	class ViewHolder {
		TextView mGameName;
		TextView mVsUser;
		TextView mMark;
		TextView mSupport;
	}
}
