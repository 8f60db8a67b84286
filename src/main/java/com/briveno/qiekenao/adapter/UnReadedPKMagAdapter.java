/*
 * List adapter that shows one row per PKInfo: a line joining game name, both nicknames and
 * pk_index, the creation time, and a status text whose colour follows the sign of pk_status. Rows
 * are reused: the first inflation stores a ViewHolder in the view's tag and later calls read it
 * back instead of searching the views again. The list is kept by reference, not copied, so the
 * caller's later changes to it show up once the adapter is told the data changed.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.PKInfo;

import java.util.List;

public class UnReadedPKMagAdapter extends BaseAdapter {
	public final static String TAG = "ChallengeMagAdapter";

	private Context mContext = null;
	private List<PKInfo> mlist;

	public UnReadedPKMagAdapter(Context context, List<PKInfo> list) {
		mContext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if the adapter was built with a null list.
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so layout parameters on the layout's root element are
			// not applied.
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.layout_unread_pk_msg_item, null);

			holder.tvChallenger = (TextView) convertView
					.findViewById(R.id.tv_challenger);
			holder.tvChallengeTime = (TextView) convertView
					.findViewById(R.id.iv_challenge_time);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_swipe_right);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PKInfo item = mlist.get(position);
		// With game "G", players "A" and "B" and pk_index 3, this gives "G[A VS B]-3"; a null
		// game_info, from_info or to_info throws here.
		String text = item.game_info.gamename + "[" + item.from_info.nickname
				+ " VS " + item.to_info.nickname + "]-" + item.pk_index;
		holder.tvChallenger.setText(text);
		holder.tvChallengeTime.setText(item.create_time);
		text = "";
		// Negative codes are settled outcomes and positive codes are still waiting; any other
		// value, including 0, leaves the status text empty.
		switch(item.pk_status){
		case -4:
			text = "WO已经拒绝";
			break;
		case -3:
			text = "WO已经接受";
			break;
		case -2:
			text = "TA已经拒绝";
			break;
		case -1:
			text = "TA已经接受";
			break;
		case 1:
			text = "等待TA处理";
			break;
		case 2:
			text = "等待WO处理";
			break;
		}
		holder.tvStatus.setText(text);
		// Waiting cases (positive codes) are blue; zero and negative codes are gray.
		if(item.pk_status > 0){
			holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.BLUE));
		}else{
			holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.SMALL_GRAY));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvChallengeTitle;
		TextView tvChallenger;
		TextView tvChallengeTime;
		TextView tvStatus;
		LinearLayout llChallengeTitle;

	}

	public interface IOnDownloadGame {
		public void downloadGame(GameEntity game);
	}
}
