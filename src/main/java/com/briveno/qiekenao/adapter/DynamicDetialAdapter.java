package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qiekenao.ui.home.PostListActivity;
import com.briveno.qiekenao.ui.widget.FixedListView;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Post;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

/**
 * The floors (posts) of a thread's detail screen. A live floor shows its author, floor number,
 * time, body, a picture and its first two comments; the rest of the comments open in
 * PostListActivity. A floor deleted on this screen (del_flag -1) shows only its number and the
 * deletion message. Every action goes to the listener with the floor's position in the list.
 */
public class DynamicDetialAdapter extends BaseAdapter {

	/** Comments shown inside a floor; DynamicDetailActivity keeps its cmtlist edits to these. */
	private static final int INLINE_COMMENTS = 2;

	private static final int TYPE_POST = 0;
	private static final int TYPE_DELETED = 1;

	private Context mContext;
	private List<Post> mList;
	private Feed mFeed;
	private DynamicListener mListener;

	public DynamicDetialAdapter(Context context, List<Post> list, Feed feed, DynamicListener listener) {
		mContext = context;
		mList = list;
		mFeed = feed;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Post getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).del_flag == -1 ? TYPE_DELETED : TYPE_POST;
	}

	/** The signed-in user's admin level in the thread's forum: 1 or 2 for an admin. */
	private int getAdminFlag() {
		Forum forum = mFeed.foruminfo;
		return forum == null ? 0 : forum.admin_flag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Post post = getItem(position);
		if (getItemViewType(position) == TYPE_DELETED) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_com_item_del, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_floor)).setText("第" + post.floorindex + "楼");
			((TextView) convertView.findViewById(R.id.tv_com_content)).setText(post.body);
			return convertView;
		}
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_detail_com_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setPostHead(holder, post);
		setPostContent(holder, post, position);
		setPostPicture(holder, post);
		setComments(holder, post, position);
		return convertView;
	}

	private void setPostHead(ViewHolder holder, final Post post) {
		if (post.userinfo != null) {
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
					.loadImageView(holder.iv_avatar, post.userinfo.avatar);
			holder.tv_nickname.setText(post.userinfo.nickname);
		} else {
			holder.iv_avatar.setImageResource(R.drawable.default_user_icon);
			holder.tv_nickname.setText("");
		}
		View.OnClickListener openAuthor = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.comNickClick(post.userid);
			}
		};
		holder.iv_avatar.setOnClickListener(openAuthor);
		holder.tv_nickname.setOnClickListener(openAuthor);
		holder.tv_floor.setText("第" + post.floorindex + "楼");
		holder.tv_post_time.setText(StringUtil.fixTimeFormateFromYMD(post.raw_add_time));
	}

	/**
	 * Tapping the body replies to the floor. A forum admin or the floor's author also gets a delete
	 * mark after the body.
	 */
	private void setPostContent(ViewHolder holder, Post post, final int position) {
		if (TextUtils.isEmpty(post.body)) {
			holder.tv_com_content.setVisibility(View.GONE);
		} else {
			holder.tv_com_content.setVisibility(View.VISIBLE);
			int admin = getAdminFlag();
			if (admin == 1 || admin == 2 || TextUtils.equals(post.userid, UserHelper.mUser.userid)) {
				holder.tv_com_content.setText(FaceUtil.commentAddDelPic(mContext, post.body, position, mListener));
			} else {
				holder.tv_com_content.setText(FaceUtil.commentReply(mContext, post.body, position, mListener));
			}
		}
		holder.iv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.commReplyClick(position);
			}
		});
	}

	/**
	 * A floor's picture waits behind a "see picture" entry until tapped (post.isShowPic); then its
	 * first picture shows, and tapping it opens all of them in the viewer.
	 */
	private void setPostPicture(ViewHolder holder, final Post post) {
		if (post.pic_flag != 1 || post.pics == null || post.pics.isEmpty()) {
			holder.tv_see_pic.setVisibility(View.GONE);
			holder.iv_show_pic.setVisibility(View.GONE);
			return;
		}
		if (post.isShowPic) {
			holder.tv_see_pic.setVisibility(View.GONE);
			holder.iv_show_pic.setVisibility(View.VISIBLE);
			BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image, -1)
					.loadImageView(holder.iv_show_pic, post.pics.get(0));
			holder.iv_show_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewPagerPhoteActivity.actionLaunch(mContext, post.pics, "", 0, 1);
				}
			});
		} else {
			holder.iv_show_pic.setVisibility(View.GONE);
			holder.tv_see_pic.setVisibility(View.VISIBLE);
			holder.tv_see_pic.setText("查看图片");
			holder.tv_see_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					post.isShowPic = true;
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The first INLINE_COMMENTS of post.cmtlist, indexed as in cmtlist; when the floor has more
	 * (commentcnt), an entry opens them all in PostListActivity.
	 */
	private void setComments(ViewHolder holder, final Post post, final int position) {
		List<Comment> comments = post.cmtlist;
		int shown = 0;
		if (comments != null && !comments.isEmpty()) {
			shown = Math.min(comments.size(), INLINE_COMMENTS);
			holder.mFixedlistView.setVisibility(View.VISIBLE);
			holder.mFixedlistView.setAdapter(new DynamicDetailComAdapter(mContext,
					comments.subList(0, shown), position, mListener, getAdminFlag()));
		} else {
			holder.mFixedlistView.setVisibility(View.GONE);
		}
		if (post.commentcnt > shown) {
			holder.tv_more_com.setVisibility(View.VISIBLE);
			holder.tv_more_com.setText("查看全部" + post.commentcnt + "条回复");
			holder.tv_more_com.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostListActivity.actionLaunch(mContext, post, position, getAdminFlag(), mListener);
				}
			});
		} else {
			holder.tv_more_com.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		ImageView iv_avatar;
		TextView tv_nickname;
		TextView tv_floor;
		TextView tv_post_time;
		TextView tv_com_content;
		TextView tv_see_pic;
		ImageView iv_show_pic;
		ImageView iv_comment;
		FixedListView mFixedlistView;
		TextView tv_more_com;

		ViewHolder(View view) {
			iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			tv_floor = (TextView) view.findViewById(R.id.tv_floor);
			tv_post_time = (TextView) view.findViewById(R.id.tv_post_time);
			tv_com_content = (TextView) view.findViewById(R.id.tv_com_content);
			// The body's reply and delete parts are click spans.
			tv_com_content.setMovementMethod(LinkMovementMethod.getInstance());
			tv_see_pic = (TextView) view.findViewById(R.id.tv_see_pic);
			iv_show_pic = (ImageView) view.findViewById(R.id.iv_show_pic);
			iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
			mFixedlistView = (FixedListView) view.findViewById(R.id.mFixedlistView);
			tv_more_com = (TextView) view.findViewById(R.id.tv_more_com);
		}
	}
}
