/*
 * Binds Comment objects into text rows with clickable nickname spans, as CommentDetailListAdapter
 * does, but every row reports to the DynamicListener with the feedId and feedPosition given at
 * construction instead of values taken from each comment. Only the first two comments show until
 * setIsOpenListener(true) expands the list. setData swaps the data, turning null into an empty
 * list, and both methods refresh the view.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qknbasic.api.entity.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentListBakAdapter extends BaseAdapter {
	private Context mContext;
	private List<Comment> mList;
	private DynamicListener listener;
	private boolean mIsOpen = false;
	/**
	 * feedPosition and feedId identify the owning feed for the span callbacks of every row in this
	 * list.
	 */
	private int feedPosition;
	private String feedId;
	private int type;

	public CommentListBakAdapter(Context context, List<Comment> list,
			DynamicListener listener,int feedPosition,String feedId,int type) {
		this.mContext = context;
		// A null list becomes an empty one, so getCount and getView need no null check.
		if (list == null) {
			mList = new ArrayList<Comment>();
		} else
			mList = list;
		this.listener = listener;
		this.feedPosition = feedPosition;
		this.feedId = feedId;
		this.type = type;
	}

	public void setData(List<Comment> data) {
		if (data == null) {
			mList = new ArrayList<Comment>();
		} else
			mList = data;
		notifyDataSetChanged();
	}

	public void setIsOpenListener(boolean b) {
		mIsOpen = b;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Collapsed, the count is capped at two: 4 comments give 2 rows and 0 give 0; when open,
		// all 4 show.
		return mIsOpen ? mList.size() : (mList.size() > 2 ? 2 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_dynamic_comment_detail_item, null);
			holder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comment comment = mList.get(position);
		if (comment != null && comment.userinfo != null) {
			StringBuilder builder = new StringBuilder();
			builder.append(comment.userinfo.nickname);
			if (comment.replayuser != null) {
				builder.append("回复");
				builder.append(comment.replayuser.nickname);
				builder.append(" : " + comment.body);

				// Clickable spans are added only when both nicknames are non-null, because their
				// lengths are read; otherwise plain text is set.
				if (comment.userinfo.nickname != null
						&& comment.replayuser.nickname != null) {
					// The reply branch passes the feed's id and position but not this row's
					// position.
					holder.comment_content
							.setText(FaceUtil.textAddNickAndReplyClick(
									mContext, builder.toString(), comment,
									R.color.cyan, listener, feedId, feedPosition));
				} else {
					holder.comment_content.setText(builder.toString());
				}
			} else {
				builder.append(" : " + comment.body);
				// This branch passes both feedPosition and this row's position, where the reply
				// branch passes only feedPosition.
				holder.comment_content.setText(FaceUtil.textAddNickClick(
						mContext, builder.toString(), comment,
						R.color.cyan, listener, feedId, feedPosition, position));
			}
			// The link colour and movement method are set on every bind, so the FaceUtil spans are
			// tinted and respond to taps.
			holder.comment_content.setLinkTextColor(mContext.getResources()
					.getColor(R.color.cyan));
			holder.comment_content.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
		return convertView;
	}

	static class Holder {
		TextView comment_content;
	}
}
