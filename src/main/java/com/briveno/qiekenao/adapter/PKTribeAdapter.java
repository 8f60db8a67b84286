/*
 * Lists Circle entries as PK rows. getView inflates or reuses a history-record row, and
 * PKRowHolder keeps its four text views on the row's tag. When the circle has pk_info, bind fills
 * those views from it. When it has none, the row shows only circlename.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qiekenao.R;

import java.util.List;

/**
 * 我的PK部落列表：每行显示PK的游戏、双方昵称、比分和PK的状态。
 */
public class PKTribeAdapter extends BaseAdapter {
	private Context mContext;
	private List<Circle> mList;

	public PKTribeAdapter(Context context, List<Circle> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		PKRowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_history_record_item_view, null);
			holder = new PKRowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PKRowHolder) convertView.getTag();
		}
		Circle circle = mList.get(position);
		// The else branch blanks the other three views so that a recycled row shows nothing left
		// over from an earlier PK.
		if (circle.pk_info != null) {
			holder.bind(circle.pk_info);
		} else {
			holder.mGameName.setText(circle.circlename);
			holder.mVsUser.setText("");
			holder.mScore.setText("");
			holder.mStatus.setText("");
		}
		return convertView;
	}

	/** 一行PK：游戏名、"[ A VS B ]"、比分、状态(进行中/已结束) */
	static class PKRowHolder {
		TextView mGameName;
		TextView mVsUser;
		TextView mScore;
		TextView mStatus;

		PKRowHolder(View view) {
			mGameName = (TextView) view.findViewById(R.id.tv_game_name);
			mVsUser = (TextView) view.findViewById(R.id.tv_vs_name);
			mScore = (TextView) view.findViewById(R.id.tv_support);
			mStatus = (TextView) view.findViewById(R.id.tv_swipe_right);
		}

		void bind(PKInfo pk) {
			// Missing game, challenger or opponent info becomes an empty name or a score of 0. For
			// example, a PK with only from_info and a maxscore of 12 reads "比分: 12 : 0".
			mGameName.setText(pk.game_info == null ? "" : pk.game_info.gamename);
			String from = pk.from_info == null ? "" : pk.from_info.nickname;
			String to = pk.to_info == null ? "" : pk.to_info.nickname;
			// When one side is missing its name is empty; with no to_info the text is "[ A VS  ]".
			mVsUser.setText("[ " + from + " VS " + to + " ]");
			int fromScore = pk.from_info == null ? 0 : pk.from_info.maxscore;
			int toScore = pk.to_info == null ? 0 : pk.to_info.maxscore;
			mScore.setText("比分: " + fromScore + " : " + toScore);
			// surplus_time: PK剩余的时间，大于0表示还在进行
			mStatus.setText(pk.surplus_time > 0 ? "进行中" : "已结束");
		}
	}
}
