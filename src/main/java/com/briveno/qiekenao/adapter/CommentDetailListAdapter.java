/*
 * Binds Comment objects into single-text rows that read nickname, an optional reply marker and
 * target nickname, then " : " and the body. FaceUtil builds the row text with clickable nickname
 * spans that report to the shared DynamicListener, and LinkMovementMethod is installed so those
 * spans receive taps. A collapsed state shows at most the first two comments; setIsOpenListener
 * toggles it and setData swaps the list, both refreshing the view.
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

public class CommentDetailListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Comment> mList;
	private DynamicListener listener;
	private boolean mIsOpen = false;

	public CommentDetailListAdapter(Context context, List<Comment> list,
			DynamicListener listener) {
		this.mContext = context;
		// A null list becomes an empty one, so getCount and getView never meet a null list.
		if (list == null) {
			mList = new ArrayList<Comment>();
		} else
			mList = list;
		this.listener = listener;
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
		// Collapsed, the count is capped at two: 5 comments give 2 rows and 1 comment gives 1;
		// when open, all 5 show.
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

				// Clickable text is set only when both nicknames are non-null, because their
				// lengths are read; otherwise the plain text is set.
				if (comment.userinfo.nickname != null
						&& comment.replayuser.nickname != null) {
					// The argument slots that CommentListBakAdapter fills with its fixed feedId
					// and feedPosition receive this comment's threadid and this row's position
					// here.
					holder.comment_content
							.setText(FaceUtil.textAddNickAndReplyClick(
									mContext, builder.toString(), comment,
									R.color.cyan, listener, comment.threadid, position));
				} else {
					holder.comment_content.setText(builder.toString());
				}
			} else {
				builder.append(" : " + comment.body);
				// The row position is passed twice: once in the slot the other adapter uses for
				// feedPosition and once as the row index.
				holder.comment_content.setText(FaceUtil.textAddNickClick(
						mContext, builder.toString(), comment,
						R.color.cyan, listener, comment.threadid, position, position));
			}
			// The cyan link colour and the movement method are applied on every bind, so the spans
			// from FaceUtil are tinted and can be tapped.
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
