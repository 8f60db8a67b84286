/*
 * Lists challenge messages (PKInfo) with a title, creation time and status label, and reports taps
 * on each row's right-hand box through an optional listener. The list is the caller's own, held by
 * reference, so changes to it appear after notifyDataSetChanged. getView reuses recycled rows
 * through a ViewHolder.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.PKInfo;

import java.util.List;

public class ChallengeMsgAdapter extends BaseAdapter {
	public static final String TAG = "ChallengeMsgAdapter";
	private List<PKInfo> mlist;
	private Context mContext = null;
	private onRightItemClickListener mListener = null;

	public interface IOnDownloadGame {
		public void downloadGame(GameEntity gameInfo);
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public ChallengeMsgAdapter(Context context, List<PKInfo> datas) {
		this.mContext = context;
		mlist = datas;

	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_challenge_msg_item, null);
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			holder.item_right_back = (RelativeLayout) convertView
					.findViewById(R.id.item_right_back);
			holder.tvChallenger = (TextView) convertView
					.findViewById(R.id.tv_challenger);
			holder.tvChallengeTime = (TextView) convertView
					.findViewById(R.id.iv_challenge_time);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_swipe_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PKInfo pkInfo = mlist.get(position);
		// For game Chess, nicknames A and B and pk_index 3 this gives Chess[A VS B]-3; game_info,
		// from_info and to_info must be non-null.
		String challenger = pkInfo.game_info.gamename + "["
				+ pkInfo.from_info.nickname + " VS " + pkInfo.to_info.nickname
				+ "]-" + pkInfo.pk_index;
		holder.tvChallenger.setText(challenger);
		holder.tvChallengeTime.setText(pkInfo.create_time);
		// Status codes with no case, 0 among them, leave the label empty.
		String status = "";
		switch (pkInfo.pk_status) {
		case 1:
			status = "等待TA接受";
			break;
		case -1:
			status = "TA已经接受";
			break;
		case -2:
			status = "TA已经拒绝";
			break;
		case 2:
			status = "等待WO处理";
			break;
		case -3:
			status = "WO已经接受";
			break;
		case -4:
			status = "WO已经拒绝";
			break;
		default:
			break;
		}
		holder.tvStatus.setText(status);
		// Positive codes are drawn in blue, zero and negative ones in gray.
		if (pkInfo.pk_status > 0) {
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.BLUE));
		} else {
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.SMALL_GRAY));
		}

		// Clicks on the right-hand box are forwarded to the registered listener
		holder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setting it after rows are built still
				// works; with none set, taps are ignored.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Replaces any earlier listener; passing null turns the right-box taps off.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	class ViewHolder {
		RelativeLayout item_left, item_right;
		TextView item_right_txt;
		RelativeLayout item_right_back;
		LinearLayout llChallengeTitle;
		TextView tvChallengeTitle;
		TextView tvChallenger, tvChallengeTime;
		TextView tvStatus;
	}
}
