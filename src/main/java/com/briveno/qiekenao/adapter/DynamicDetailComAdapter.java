package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.entity.Comment;

import java.util.List;

/**
 * The comments of one floor (post) of a thread, one line each: "nickname：body" or, for a reply to
 * another comment, "nickname回复nickname：body", then the time. Tapping a nickname opens that
 * user, tapping the rest replies to the comment, and a forum admin or the comment's author also
 * gets a delete mark. The callbacks carry the floor's position and the comment's index in the
 * list.
 */
public class DynamicDetailComAdapter extends BaseAdapter {

	private static final String REPLY = "回复";
	private static final String COLON = "：";

	private Context mContext;
	private List<Comment> mList;
	private int mPostPosition;
	private DynamicListener mListener;
	private int mAdminFlag;

	public DynamicDetailComAdapter(Context context, List<Comment> list, int postPosition,
			DynamicListener listener, int admin_flag) {
		mContext = context;
		mList = list;
		mPostPosition = postPosition;
		mListener = listener;
		mAdminFlag = admin_flag;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Comment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvContent;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_detail_com_item_item, parent, false);
			tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			// The nickname, reply and delete parts are click spans.
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			convertView.setTag(tvContent);
		} else {
			tvContent = (TextView) convertView.getTag();
		}
		Comment comment = getItem(position);
		boolean canDelete = mAdminFlag == 1 || mAdminFlag == 2
				|| TextUtils.equals(UserHelper.mUser.userid, comment.userid);
		if (isReplyToComment(comment)) {
			String content = comment.userinfo.nickname + REPLY + comment.replayuser.nickname + COLON
					+ comment.body;
			tvContent.setText(canDelete
					? FaceUtil.textAddNickAndReplyDelClick(mContext, content, comment, R.color.cyan,
							mListener, comment.postid, mPostPosition, position)
					: FaceUtil.textAddNickAndReplyClick(mContext, content, comment, R.color.cyan,
							mListener, comment.postid, mPostPosition));
		} else {
			String content = comment.userinfo.nickname + COLON + comment.body;
			tvContent.setText(canDelete
					? FaceUtil.textAddNickDelClick(mContext, content, comment, R.color.cyan,
							mListener, comment.postid, mPostPosition, position)
					: FaceUtil.textAddNickClick(mContext, content, comment, R.color.cyan,
							mListener, comment.postid, mPostPosition, position));
		}
		return convertView;
	}

	/**
	 * A comment on the floor itself carries the floor's id (or "0") as replyid; a reply to another
	 * comment carries that comment's id and names its author in replayuser.
	 */
	static boolean isReplyToComment(Comment comment) {
		return comment.replayuser != null && !TextUtils.isEmpty(comment.replyid)
				&& !"0".equals(comment.replyid) && !comment.replyid.equals(comment.postid);
	}
}
