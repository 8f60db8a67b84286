/*
 * Supplies the rows of a list of News items, using the same row layout as the side menu. getView
 * inflates a row or reuses a recycled one, keeps its two text views in a Holder stored as the
 * row's tag, then sets the title and shows or hides the unread marker from is_read. The
 * constructor keeps the caller's list reference rather than a copy.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.News;

import java.util.List;

/**
 * News and activities: each row shows the title, marked 新 until it has been read.
 */
public class NewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<News> mList;

	public NewsAdapter(Context context, List<News> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are only reached for positions below
		// a positive count.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public News getItem(int position) {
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
			holder.title = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.unread = (TextView) convertView.findViewById(R.id.tv_msg_num);
			// The icon is hidden once, when the row is inflated; nothing later shows it again, so
			// recycled rows keep it hidden.
			convertView.findViewById(R.id.iv_msg_icon).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		News news = mList.get(position);
		holder.title.setText(news.title);
		// Both branches set visibility because a recycled row may still show the marker from an
		// earlier item.
		if (news.is_read) {
			holder.unread.setVisibility(View.GONE);
		} else {
			holder.unread.setText(R.string.news_unread);
			holder.unread.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class Holder {
		TextView title;
		TextView unread;
	}
}
