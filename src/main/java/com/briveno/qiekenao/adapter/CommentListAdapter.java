/*
 * Shows a feed's comments as text rows and handles taps on them. The row count is the num passed
 * in, while getItem and getView read feed.cmtlist.list by position. Row text is nickname, an
 * optional reply marker and reply nickname, " : " and the body, coloured by
 * FaceUtil.textAddFaceLightColor from nickname lengths, with no clickable spans. Tapping a comment
 * whose userid matches Users.getUserid opens a delete/cancel dialog; tapping any other sends a
 * broadcast with reply data. Both broadcasts get an action only when from is 1.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

public class CommentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private Context mContext;
	private Feed feed;
	private int num; // 评论数
	private int from; // if 1 : dynamic

	public CommentListAdapter(Feed feed, Context context, int num,
			int from) {
		this.mContext = context;
		this.feed = feed;
		this.num = num;
		this.from = from;
	}

	@Override
	public int getCount() {
		return num;
	}

	@Override
	public Comment getItem(int position) {
		// Returns null when cmtlist is null, and onItemClick checks for that before reading the
		// comment.
		return feed.cmtlist == null ? null : feed.cmtlist.list.get(position);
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
		Comment comment = feed.cmtlist.list.get(position);
		if (comment != null && comment.userinfo != null) {
			StringBuilder builder = new StringBuilder();
			// Null nicknames become "", so the lengths given to FaceUtil are 0; for example
			// nickname "Ann" with no reply passes 3, and -1 in the reply-length slot.
			String nickname = comment.userinfo.nickname == null ? "" : comment.userinfo.nickname;
			builder.append(nickname);
			if (comment.replayuser != null) {
				String replyNickname = comment.replayuser.nickname == null ? "" : comment.replayuser.nickname;
				builder.append("回复");
				builder.append(replyNickname);
				builder.append(" : " + comment.body);

				holder.comment_content
						.setText(FaceUtil.textAddFaceLightColor(
								mContext, builder.toString(), R.color.cyan,
								R.color.BLACK, nickname.length(),
								replyNickname.length()));
			} else {
				builder.append(" : " + comment.body);
				holder.comment_content.setText(FaceUtil.textAddFaceLightColor(
						mContext, builder.toString(), R.color.cyan, R.color.BLACK,
						nickname.length(), -1));
			}
		}
		return convertView;
	}

	static class Holder {
		TextView comment_content;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Comment comment = getItem(position);
		if (comment == null || comment.userinfo == null) {
			return;
		}
		// userid is compared without a null check, so a comment with userinfo must carry a userid
		// here.
		if (comment.userinfo.userid.equals(Users.getUserid(mContext))) {
			showDialog(comment);
		} else {
			Intent intent = new Intent();
			if(from == 1){
				intent.setAction("dynamic_add_reply");
			}else if(from == 2){
				
			}
			// The broadcast carries the commenter's userid as replyuserid, the comment's threadid
			// as feedid and its id as cmtid; the hint joins the reply string resource with the
			// commenter's nickname.
			intent.putExtra("replyuserid", comment.userid);
			intent.putExtra("feedid", comment.threadid);
			intent.putExtra("cmtid", comment.id);
			intent.putExtra("hint", mContext.getString(R.string.reply)
					+ comment.userinfo.nickname);
			mContext.sendBroadcast(intent);
		}
	}
	
	private void showDialog(final Comment comment) {
		// Dialog positions follow this array: 0 is delete and 1 is cancel, matching the switch
		// below.
		final int[] items = { R.string.delete, R.string.cancel };
		ListDialog.IOnListItemClickListener l = new ListDialog.IOnListItemClickListener() {

			@Override
			public void onListItemClick(ListDialog dialog, int position) {
				// The dialog is dismissed first, for either choice.
				dialog.dismiss();
				switch (position) {
				case 0:
					Intent intent = new Intent();
					if(from == 1){
						intent.setAction("dynamic_del_comment");
					}else if(from == 2){
						
					}
					// Only the comment id goes into the delete broadcast.
					intent.putExtra("cmtid", comment.id);
					mContext.sendBroadcast(intent);
					break;
				case 1:
					break;
				default:
					break;
				}
			}
		};
		SimpleListDialog dlg = new SimpleListDialog(mContext,
				R.string.select_comment_options, items, l);
		// The title is restyled through getTitleView after construction and before show.
		dlg.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
		dlg.show();
	}
}
