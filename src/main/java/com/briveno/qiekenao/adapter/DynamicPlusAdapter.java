/*
 * Binds a list of Feed items to four row layouts for a pinned-section ListView, choosing each
 * row's layout in getItemViewType from the current tab number and the feed's flags. getView
 * inflates or reuses a row, then passes the cached child views to a chain of set* helpers that
 * fill the author header, text, images, link, app, forwarded card, client/time line and
 * like/comment block, and attach click handlers. Taps go through IonClinkLintener, which switches
 * on the tapped view's id and starts activities, opens popups and dialogs, or calls DynamicUtil
 * with the feed id, tab number, list position and the shared DynamicListener. Expand and collapse
 * state is kept on each Feed (isContentAll, isShowAll), so a toggle sets the flag and calls
 * notifyDataSetChanged to rebind.
 */
package com.briveno.qiekenao.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.DockDetailPageActivity;
import com.briveno.qiekenao.activity.dynamic.DynamicDetailsPlusActivity;
import com.briveno.qiekenao.activity.dynamic.DynamicHotHellActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.activity.tribe.AppDetailsActivity;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.DynamicUtil;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.LinkInfo;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.ui.widget.FixedListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.widget.PinnedSectionListView;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.util.Logger;

import java.util.List;

/**
 * Implements PinnedSectionListAdapter so the list can ask, per view type, whether rows of that
 * type stay pinned; see isItemViewTypePinned.
 */
public class DynamicPlusAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	public final static String TAG = "DynamicPlusAdapter";

	/**
	 * Used for inflating, reading resources, loading images, reading the current user and
	 * launching activities.
	 */
	private Context mContext;
	/**
	 * The caller's own list is held by reference, not copied, so changes the caller makes to it
	 * appear on the next notifyDataSetChanged.
	 */
	private List<Feed> mList;

	/**
	 * Holds the comment adapter created by the latest setCommentList call; the expand/collapse
	 * listener in setCommentList reads this field when tapped.
	 */
	private CommentListBakAdapter commentAdapter;
	/**
	 * Passed to every DynamicUtil call, to the comment adapter and to launched activities, so
	 * results of those actions reach the adapter's owner.
	 */
	private DynamicListener mIDynamicListener;
	/**
	 * Drives getItemViewType and is captured by click listeners; it starts at 1, which gives the
	 * normal layout until setTabType changes it.
	 */
	private int mTabType = 1;
	/**
	 * Position of the row whose forward icon was tapped last; written by IonClinkLintener just
	 * before transDialog reads it.
	 */
	private int mTransPosition;

	/**
	 * View type ids run 0 to 3 with no gaps because getViewTypeCount reports 4 and the ListView
	 * recycler keeps scrap views per type index.
	 */
	final int TYPE_DYNAMIC_NORMAL = 0;
	final int TYPE_DYNAMIC_PLUS = 1;
	final int TYPE_DYNAMIC_DOCK = 2;
	final int TYPE_DYNAMIC_DELETE = 3;

	/**
	 * Keeps the given context, list and listener as they are; a null list is allowed and gives an
	 * empty adapter.
	 */
	public DynamicPlusAdapter(Context mContext, List<Feed> mList, DynamicListener mIDynamicListener) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mIDynamicListener = mIDynamicListener;
	}

	/**
	 * Replaces the list and rebinds all visible rows; passing null makes getCount return 0.
	 */
	public void setDataList(List<Feed> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	/**
	 * Stores the tab number without calling notifyDataSetChanged, so rows keep their old layout
	 * until the next refresh.
	 */
	public void setTabType(int type) {
		this.mTabType = type;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1 only when the tab number falls outside 1 to 6.
		int type = -1;
		Feed mFeed = getItem(position);
		// Tabs 1, 2 and 3 use the normal layout for every feed, whatever its typeid.
		if (mTabType == 1 || mTabType == 2 || mTabType == 3) {
			type = TYPE_DYNAMIC_NORMAL;
		} else if (mTabType == 4 || mTabType == 6) {
			// A repost whose original is gone (transid above zero but no trans_info) gets the
			// delete layout. Example: transid "7" with trans_info null gives type 3.
			if (Integer.valueOf(mFeed.transid) > 0 && mFeed.trans_info == null) {
				type = TYPE_DYNAMIC_DELETE;
			} else {
				// typeid 3 always takes the dock layout; any other typeid first has the original
				// post's content copied onto this feed so the plus layout shows it.
				if (mFeed.typeid != 3) {
					setTransFeed(mFeed);
					type = TYPE_DYNAMIC_PLUS;
				} else {
					type = TYPE_DYNAMIC_DOCK;
				}
			}
		} else if (mTabType == 5) {
			// On tab 5 a status_flag or audit_flag of "-1" selects the delete layout, and the
			// repost check used on tabs 4 and 6 is not made.
			if ("-1".equals(mFeed.status_flag) || "-1".equals(mFeed.audit_flag)) {
				type = TYPE_DYNAMIC_DELETE;
			} else {
				if (mFeed.typeid != 3) {
					setTransFeed(mFeed);
					type = TYPE_DYNAMIC_PLUS;
				} else {
					type = TYPE_DYNAMIC_DOCK;
				}
			}
		}
		return type;
	}

	/**
	 * Copies each non-empty or non-null field of trans_info over the same field of the repost, so
	 * the row shows the original's text, link, pictures and app. The repost's own values are
	 * overwritten; because this runs from getItemViewType it runs on every bind, and copying the
	 * same values again leaves the feed as it was. Example: body "nice" with trans_info.body
	 * "hello" becomes "hello", while an empty trans_info.linkurl keeps the repost's own linkurl.
	 */
	private void setTransFeed(Feed feed) {
		Feed trans_info = feed.trans_info;
		if (Integer.valueOf(feed.transid) > 0 && trans_info != null) {// 转发动态
			if (!TextUtils.isEmpty(trans_info.body)) {
				feed.body = trans_info.body;
			}

			if (!TextUtils.isEmpty(trans_info.linkurl)) {
				feed.linkurl = trans_info.linkurl;
			}
			if (!TextUtils.isEmpty(trans_info.linkdesc)) {
				feed.linkdesc = trans_info.linkdesc;
			}
			if (!TextUtils.isEmpty(trans_info.keyid)) {
				feed.keyid = trans_info.keyid;
			}
			if (trans_info.pics != null) {
				feed.pics = trans_info.pics;
			}
			if (trans_info.link_info != null) {
				feed.link_info = trans_info.link_info;
			}
			if (trans_info.app_info != null) {
				feed.app_info = trans_info.app_info;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// The four layouts are normal, plus, dock and delete.
		return 4;
	}

	@Override
	public Feed getItem(int position) {
		// Returns null only when no list is set; getCount is then 0, so the ListView asks for no
		// items.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position and not the feed when
		// the list changes.
		return position;
	}

	/**
	 * Appends a page of comments to every feed whose feedid equals the threadid of the first
	 * comment, then rebinds. The list must hold at least one comment, and each matching feed needs
	 * a non-null cmtlist and cmtlist.list. Example: comments with threadid "88" go to the feed
	 * with feedid "88"; if no feed matches, nothing is added but rows are still refreshed.
	 */
	public void addFeedComment(List<Comment> com) {
		String feedid = com.get(0).threadid;
		for (int i = 0; i < mList.size(); i++) {
			Feed f = mList.get(i);
			if (f.feedid.equals(feedid)) {
				f.cmtlist.list.addAll(com);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		NormalViewHolder normalHolder = null;
		PlusViewHolder plusHolder = null;
		DockViewHolder dockHolder = null;
		DeleteViewHolder deleteHolder = null;

		// Computing the type also runs setTransFeed for plus rows, so the content helpers below
		// already see the original post's fields merged into the feed.
		int viewType = getItemViewType(position);
		Logger.d("DynamicPlusAdapter", "viewType:" + viewType + "position:" + position);
		// A null view means a fresh layout is inflated for this type and its children cached in a
		// holder stored as the tag; a non-null view comes from the recycler for the same type, so
		// its tag is cast to the matching holder.
		if (view == null) {
			switch (viewType) {
			case TYPE_DYNAMIC_NORMAL:
				normalHolder = new NormalViewHolder();
				// Inflating with a null parent means the root's layout params are not resolved
				// against the list.
				view = inflater.inflate(R.layout.layout_dynamic_item_view_normal, null);
				normalHolder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				normalHolder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
				normalHolder.iv_forward = (ImageView) view.findViewById(R.id.iv_forward);
				normalHolder.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
				normalHolder.tv_forward_tip = (TextView) view.findViewById(R.id.tv_forward_tip);
				normalHolder.tv_forward_from = (TextView) view.findViewById(R.id.tv_forward_from);
				normalHolder.ll_forward = (LinearLayout) view.findViewById(R.id.ll_forward);

				normalHolder.tv_text_content = (TextView) view.findViewById(R.id.tv_text_content);
				normalHolder.tv_full_text = (TextView) view.findViewById(R.id.tv_full_text);
				normalHolder.gv_dynamic_img = (FixedGridView) view.findViewById(R.id.gv_dynamic_img);
				normalHolder.rl_app_part = (RelativeLayout) view.findViewById(R.id.rl_app_part);
				normalHolder.ll_top_line = (LinearLayout) view.findViewById(R.id.ll_top_line);
				normalHolder.ll_bottom_line = (LinearLayout) view.findViewById(R.id.ll_bottom_line);
				normalHolder.iv_app_icon = (ImageView) view.findViewById(R.id.iv_app_icon);
				normalHolder.tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
				normalHolder.tv_app_desc = (TextView) view.findViewById(R.id.tv_app_desc);
				normalHolder.ll_link_part = (LinearLayout) view.findViewById(R.id.ll_link_part);
				normalHolder.tv_link = (TextView) view.findViewById(R.id.tv_link);
				normalHolder.tv_terminal = (TextView) view.findViewById(R.id.tv_terminal);
				normalHolder.tv_post_time = (TextView) view.findViewById(R.id.tv_post_time);
				normalHolder.tv_del_report = (TextView) view.findViewById(R.id.tv_del_report);
				normalHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
				view.setTag(normalHolder);
				break;
			case TYPE_DYNAMIC_PLUS:
				plusHolder = new PlusViewHolder();
				view = inflater.inflate(R.layout.layout_dynamic_item_view_plus, null);
				plusHolder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				plusHolder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
				plusHolder.iv_forward = (ImageView) view.findViewById(R.id.iv_forward);
				plusHolder.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
				plusHolder.ll_forward = (LinearLayout) view.findViewById(R.id.ll_forward);
				plusHolder.tv_forward_tip = (TextView) view.findViewById(R.id.tv_forward_tip);
				plusHolder.tv_forward_from = (TextView) view.findViewById(R.id.tv_forward_from);

				plusHolder.tv_text_content = (TextView) view.findViewById(R.id.tv_text_content);
				plusHolder.tv_full_text = (TextView) view.findViewById(R.id.tv_full_text);
				plusHolder.gv_dynamic_img = (FixedGridView) view.findViewById(R.id.gv_dynamic_img);
				plusHolder.rl_dock_content = (RelativeLayout) view.findViewById(R.id.rl_dock_content);
				plusHolder.tv_share_link = (TextView) view.findViewById(R.id.tv_share_link);
				plusHolder.iv_forward_img = (ImageView) view.findViewById(R.id.iv_forward_img);
				plusHolder.tv_forward_title = (TextView) view.findViewById(R.id.tv_forward_title);
				plusHolder.tv_forward_desc = (TextView) view.findViewById(R.id.tv_forward_desc);
				plusHolder.rl_app_part = (RelativeLayout) view.findViewById(R.id.rl_app_part);
				plusHolder.ll_top_line = (LinearLayout) view.findViewById(R.id.ll_top_line);
				plusHolder.ll_bottom_line = (LinearLayout) view.findViewById(R.id.ll_bottom_line);
				plusHolder.iv_app_icon = (ImageView) view.findViewById(R.id.iv_app_icon);
				plusHolder.tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
				plusHolder.tv_app_desc = (TextView) view.findViewById(R.id.tv_app_desc);
				plusHolder.ll_link_part = (LinearLayout) view.findViewById(R.id.ll_link_part);
				plusHolder.tv_link = (TextView) view.findViewById(R.id.tv_link);
				plusHolder.tv_terminal = (TextView) view.findViewById(R.id.tv_terminal);
				plusHolder.tv_post_time = (TextView) view.findViewById(R.id.tv_post_time);
				plusHolder.tv_del_report = (TextView) view.findViewById(R.id.tv_del_report);
				plusHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);

				plusHolder.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
				plusHolder.ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
				plusHolder.tv_like_names = (TextView) view.findViewById(R.id.tv_like_names);
				plusHolder.ll_like_divider = (LinearLayout) view.findViewById(R.id.ll_like_divider);
				plusHolder.ll_comment_divider = (LinearLayout) view.findViewById(R.id.ll_comment_divider);
				plusHolder.flv_comment_list = (FixedListView) view.findViewById(R.id.flv_comment_list);
				plusHolder.tv_open_close_comment = (TextView) view.findViewById(R.id.tv_open_close_comment);
				view.setTag(plusHolder);
				break;
			case TYPE_DYNAMIC_DOCK:
				dockHolder = new DockViewHolder();
				view = inflater.inflate(R.layout.layout_dynamic_item_view_dock, null);
				dockHolder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				dockHolder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
				dockHolder.iv_forward = (ImageView) view.findViewById(R.id.iv_forward);
				dockHolder.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
				dockHolder.ll_forward = (LinearLayout) view.findViewById(R.id.ll_forward);
				dockHolder.tv_forward_tip = (TextView) view.findViewById(R.id.tv_forward_tip);
				dockHolder.tv_forward_from = (TextView) view.findViewById(R.id.tv_forward_from);
				dockHolder.rl_dock_content = (RelativeLayout) view.findViewById(R.id.rl_dock_content);
				dockHolder.tv_share_link = (TextView) view.findViewById(R.id.tv_share_link);
				dockHolder.iv_forward_img = (ImageView) view.findViewById(R.id.iv_forward_img);
				dockHolder.tv_forward_title = (TextView) view.findViewById(R.id.tv_forward_title);
				dockHolder.tv_forward_desc = (TextView) view.findViewById(R.id.tv_forward_desc);
				dockHolder.tv_terminal = (TextView) view.findViewById(R.id.tv_terminal);
				dockHolder.tv_post_time = (TextView) view.findViewById(R.id.tv_post_time);
				dockHolder.tv_del_report = (TextView) view.findViewById(R.id.tv_del_report);
				dockHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);

				dockHolder.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
				dockHolder.ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
				dockHolder.tv_like_names = (TextView) view.findViewById(R.id.tv_like_names);
				dockHolder.ll_like_divider = (LinearLayout) view.findViewById(R.id.ll_like_divider);
				dockHolder.ll_comment_divider = (LinearLayout) view.findViewById(R.id.ll_comment_divider);
				dockHolder.flv_comment_list = (FixedListView) view.findViewById(R.id.flv_comment_list);
				dockHolder.tv_open_close_comment = (TextView) view.findViewById(R.id.tv_open_close_comment);

				view.setTag(dockHolder);
				break;
			case TYPE_DYNAMIC_DELETE:
				deleteHolder = new DeleteViewHolder();
				view = inflater.inflate(R.layout.layout_dynamic_item_view_delete, null);
				deleteHolder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				deleteHolder.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
				deleteHolder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
				deleteHolder.tv_forward_tip = (TextView) view.findViewById(R.id.tv_forward_tip);
				deleteHolder.ll_terminal_part = (LinearLayout) view.findViewById(R.id.ll_terminal_part);
				deleteHolder.tv_terminal = (TextView) view.findViewById(R.id.tv_terminal);
				deleteHolder.tv_post_time = (TextView) view.findViewById(R.id.tv_post_time);
				deleteHolder.tv_del_report = (TextView) view.findViewById(R.id.tv_del_report);
				view.setTag(deleteHolder);
				break;
			}
		} else {
			switch (viewType) {
			case TYPE_DYNAMIC_NORMAL:
				normalHolder = (NormalViewHolder) view.getTag();
				break;
			case TYPE_DYNAMIC_PLUS:
				plusHolder = (PlusViewHolder) view.getTag();
				break;
			case TYPE_DYNAMIC_DOCK:
				dockHolder = (DockViewHolder) view.getTag();
				break;
			case TYPE_DYNAMIC_DELETE:
				deleteHolder = (DeleteViewHolder) view.getTag();
				break;
			}
		}

		// Exactly one holder is non-null here, the one matching viewType, and only that branch
		// reads it.
		final Feed mFeed = getItem(position);
		int typeid = mFeed.typeid;
		switch (viewType) {
		case TYPE_DYNAMIC_NORMAL:
			// Normal rows skip setForward and setCommentList, so they show no forwarded card and
			// no like/comment block.
			setUserAndCollect(mFeed, typeid, normalHolder.iv_avatar, normalHolder.tv_nickname, normalHolder.iv_collect,
					normalHolder.iv_forward, normalHolder.tv_forward_from, position, mTabType);
			setContent(mFeed, normalHolder.tv_text_content, normalHolder.tv_full_text, normalHolder.gv_dynamic_img);
			setLinkInfo(mFeed, normalHolder.ll_link_part, normalHolder.tv_link);
			setAppInfo(mFeed, normalHolder.rl_app_part, normalHolder.ll_top_line, normalHolder.ll_bottom_line,
					normalHolder.iv_app_icon, normalHolder.tv_app_name, normalHolder.tv_app_desc);
			setTerminal(mFeed, normalHolder.tv_terminal, normalHolder.tv_post_time);
			setReportAndDelete(mFeed, normalHolder.tv_del_report, position, mTabType);
			setPostsAndFrom(mFeed, mFeed.privacy_flag, typeid, normalHolder.ll_forward, normalHolder.tv_forward_tip,
					normalHolder.tv_comment, normalHolder.iv_collect, normalHolder.iv_forward, position, mTabType);
			break;
		case TYPE_DYNAMIC_PLUS:
			setUserAndCollect(mFeed, typeid, plusHolder.iv_avatar, plusHolder.tv_nickname, plusHolder.iv_collect,
					plusHolder.iv_forward, plusHolder.tv_forward_from, position, mTabType);
			setContent(mFeed, plusHolder.tv_text_content, plusHolder.tv_full_text, plusHolder.gv_dynamic_img);
			// setForward only sets ll_forward's tags and click handler; its visibility comes from
			// setPostsAndFrom, so the two end in the same state whichever runs first, as the dock
			// branch shows.
			setForward(mFeed, plusHolder.rl_dock_content, plusHolder.ll_forward, typeid, plusHolder.tv_share_link,
					plusHolder.tv_forward_title, plusHolder.tv_forward_desc, plusHolder.iv_forward_img);
			setLinkInfo(mFeed, plusHolder.ll_link_part, plusHolder.tv_link);
			setAppInfo(mFeed, plusHolder.rl_app_part, plusHolder.ll_top_line, plusHolder.ll_bottom_line,
					plusHolder.iv_app_icon, plusHolder.tv_app_name, plusHolder.tv_app_desc);
			setTerminal(mFeed, plusHolder.tv_terminal, plusHolder.tv_post_time);
			setReportAndDelete(mFeed, plusHolder.tv_del_report, position, mTabType);
			setPostsAndFrom(mFeed, mFeed.privacy_flag, typeid, plusHolder.ll_forward, plusHolder.tv_forward_tip,
					plusHolder.tv_comment, plusHolder.iv_collect, plusHolder.iv_forward, position, mTabType);
			setCommentList(mFeed, plusHolder.ll_comment, plusHolder.ll_like, plusHolder.tv_like_names, position,
					mTabType, plusHolder.flv_comment_list, plusHolder.ll_like_divider, plusHolder.ll_comment_divider,
					plusHolder.tv_open_close_comment);
			break;
		// Dock rows get no body text, image grid, link or app part; the forwarded card carries the
		// content.
		case TYPE_DYNAMIC_DOCK:
			setUserAndCollect(mFeed, typeid, dockHolder.iv_avatar, dockHolder.tv_nickname, dockHolder.iv_collect,
					dockHolder.iv_forward, dockHolder.tv_forward_from, position, mTabType);
			setTerminal(mFeed, dockHolder.tv_terminal, dockHolder.tv_post_time);
			setReportAndDelete(mFeed, dockHolder.tv_del_report, position, mTabType);
			setPostsAndFrom(mFeed, mFeed.privacy_flag, typeid, dockHolder.ll_forward, dockHolder.tv_forward_tip,
					dockHolder.tv_comment, dockHolder.iv_collect, dockHolder.iv_forward, position, mTabType);
			setForward(mFeed, dockHolder.rl_dock_content, dockHolder.ll_forward, typeid, dockHolder.tv_share_link,
					dockHolder.tv_forward_title, dockHolder.tv_forward_desc, dockHolder.iv_forward_img);
			setCommentList(mFeed, dockHolder.ll_comment, dockHolder.ll_like, dockHolder.tv_like_names, position,
					mTabType, dockHolder.flv_comment_list, dockHolder.ll_like_divider, dockHolder.ll_comment_divider,
					dockHolder.tv_open_close_comment);
			break;
		case TYPE_DYNAMIC_DELETE:
			// Delete rows show only the author, a fixed notice and either the favorite icon or the
			// client/time/delete line.
			setDeleteFeedView(mFeed, deleteHolder.iv_avatar, deleteHolder.iv_collect, deleteHolder.tv_nickname,
					deleteHolder.tv_forward_tip, deleteHolder.ll_terminal_part, deleteHolder.tv_terminal,
					deleteHolder.tv_post_time, deleteHolder.tv_del_report, position, mTabType);
			break;
		}

		return view;
	}

	/**
	 * Binds a row whose content is gone: avatar and nickname, a fixed notice in tv_forward_tip,
	 * then either the favorite icon on tab 5 or the client name, time and delete/report label on
	 * every other tab.
	 */
	private void setDeleteFeedView(Feed mFeed, ImageView iv_avatar, ImageView iv_collect, TextView tv_nickname,
			TextView tv_forward_tip, LinearLayout ll_terminal_part, TextView tv_terminal, TextView tv_post_time,
			TextView tv_del_report, int position, int tabType) {

		User user_info = mFeed.userinfo;
		if (user_info != null) {
			// Replaces the first "small" in the avatar URL with "big" and writes it back into the
			// feed's User, so later binds load the same larger image. Example: a path containing
			// /small/a.png becomes /big/a.png.
			if (!TextUtils.isEmpty(user_info.avatar) && user_info.avatar.contains("small")) { // 大头像
				user_info.avatar = user_info.avatar.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(iv_avatar, user_info.avatar);
			tv_nickname.setText(user_info.nickname);
			// Uses the one-argument listener, so its position and tab stay 0; the avatar case
			// checks only that the tab is not 6, so the profile still opens.
			iv_avatar.setOnClickListener(new IonClinkLintener(mFeed));
		}
		tv_forward_tip.setText("原文内容已被删除!");

		if (tabType == 5) {
			iv_collect.setVisibility(View.VISIBLE);
			ll_terminal_part.setVisibility(View.GONE);
			// favorite_flag 0 shows the plain icon; any other value shows the selected icon.
			if (mFeed.favorite_flag == 0) {
				iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect));
			} else {
				iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect_click));
			}
			iv_collect.setOnClickListener(new IonClinkLintener(mFeed, position, tabType));
		} else {
			iv_collect.setVisibility(View.GONE);
			ll_terminal_part.setVisibility(View.VISIBLE);
			setTerminal(mFeed, tv_terminal, tv_post_time);
			setReportAndDelete(mFeed, tv_del_report, position, tabType);
		}
	}

	/**
	 * Fills the author header and decides whether the forward and favorite icons appear, then
	 * attaches the shared listener to avatar, favorite and forward.
	 */
	private void setUserAndCollect(final Feed mFeed, int typeId, ImageView iv_avatar, TextView tv_nickname,
			ImageView iv_collect, ImageView iv_forward, final TextView tv_forward_from, final int position,
			final int tabType) {

		User user_info = mFeed.userinfo;
		if (user_info != null) {
			if (!TextUtils.isEmpty(user_info.avatar) && user_info.avatar.contains("small")) { // 大头像
				user_info.avatar = user_info.avatar.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(iv_avatar, user_info.avatar);
			tv_nickname.setText(user_info.nickname);
		}

		// Compares the feed's userid, as a string, with the stored current-user id; the viewer's
		// own posts hide forward and favorite.
		if (!String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))) {// not posted by the current user
			iv_collect.setVisibility(View.VISIBLE);
			iv_forward.setVisibility(View.VISIBLE);
			if (mFeed.favorite_flag == 0) {
				iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect));
			} else {
				iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect_click));
			}
		} else {
			iv_collect.setVisibility(View.GONE);
			iv_forward.setVisibility(View.GONE);
		}
		// For typeid 3 or 4 the original poster's nickname is shown and their userid kept as the
		// tag, read back on tap to open that profile; when the original or its user is missing the
		// text is blanked so a recycled row does not keep an old name.
		if (mFeed.trans_info != null && mFeed.trans_info.userinfo != null) {
			if (typeId == 4 || typeId == 3) {
				tv_forward_from.setText(mFeed.trans_info.userinfo.nickname);
				tv_forward_from.setTag(mFeed.trans_info.userinfo.userid);
				tv_forward_from.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserInfoFragmentActivity.actionLaunch(mContext, (String) tv_forward_from.getTag());
					}
				});
			}
		} else {
			if (typeId == 4 || typeId == 3) {
				tv_forward_from.setText("");
			}
		}

		// All three icons share one listener class that switches on the tapped view's id, so each
		// must keep its layout id.
		iv_avatar.setOnClickListener(new IonClinkLintener(mFeed, position, tabType));
		iv_collect.setOnClickListener(new IonClinkLintener(mFeed, position, tabType));
		iv_forward.setOnClickListener(new IonClinkLintener(mFeed, position, tabType));
	}

	/**
	 * Shows the link row only when linkurl is non-empty, labelled with linkdesc; after
	 * setTransFeed a repost shows the original's link here.
	 */
	private void setLinkInfo(Feed feed, LinearLayout ll_link_part, TextView tv_link) {
		if (!TextUtils.isEmpty(feed.linkurl)) { // 网页
			ll_link_part.setVisibility(View.VISIBLE);
			tv_link.setText(feed.linkdesc);
			tv_link.setOnClickListener(new IonClinkLintener(feed));
		} else {
			ll_link_part.setVisibility(View.GONE);
		}
	}

	private void setAppInfo(Feed feed, RelativeLayout rl_app_part, LinearLayout ll_top_line,
			LinearLayout ll_bottom_line, ImageView iv_app_icon, TextView tv_app_name, TextView tv_app_desc) {

		AppInfo appinfo = feed.app_info;
		// With an icon URL the part shows name and detail; without one it falls back to the appkey
		// and a fixed hint, and loads an empty URL with the launcher icon as the default.
		if (appinfo != null) {// 应用
			ll_top_line.setVisibility(View.VISIBLE);
			ll_bottom_line.setVisibility(View.VISIBLE);
			rl_app_part.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(appinfo.appicon)) {
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(iv_app_icon, appinfo.appicon);
				tv_app_name.setText(appinfo.appname);
				tv_app_desc.setText(appinfo.appdetail);
			} else {
				tv_app_name.setText(appinfo.appkey);
				tv_app_desc.setText("猛戳我去商店找找吧");
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(iv_app_icon, "");
			}
			// The tap opens app details only when appurl is set; otherwise it shows a toast.
			rl_app_part.setOnClickListener(new IonClinkLintener(feed));
		} else {
			ll_top_line.setVisibility(View.GONE);
			ll_bottom_line.setVisibility(View.GONE);
			rl_app_part.setVisibility(View.GONE);
		}

	}

	/**
	 * Maps the client tag to a label: "aphone-ng" gives the Android label, "iphone-ng" the iPhone
	 * label, and every other value the wphone label. terminal must be non-null because equals is
	 * called on it.
	 */
	private void setTerminal(Feed feed, TextView tv_terminal, TextView tv_post_time) {
		String terminal = "";
		if (feed.terminal.equals("aphone-ng")) {
			terminal = mContext.getResources().getString(R.string.android_client);
		} else if (feed.terminal.equals("iphone-ng")) {
			terminal = mContext.getResources().getString(R.string.iphone_client);
		} else {
			terminal = mContext.getResources().getString(R.string.wphone_client);
		}
		tv_terminal.setText(terminal);
		// The post time comes from raw_add_time, formatted by StringUtil.
		tv_post_time.setText(StringUtil.fixTimeFormateFromYMD(feed.raw_add_time));
	}

	/**
	 * The label reads delete when the viewer wrote the post or has role id 1, and report
	 * otherwise; the click handler applies the same test to choose a dialog, so the two must
	 * change together.
	 */
	private void setReportAndDelete(Feed feed, TextView tv_del_report, final int position, final int tabType) {
		if (String.valueOf(feed.userid).equals(Users.getUserid(mContext)) || "1".equals("" + Users.getRoleid(mContext))) {
			tv_del_report.setText(mContext.getResources().getString(R.string.delete));
		} else {
			tv_del_report.setText(mContext.getResources().getString(R.string.report));
		}
		tv_del_report.setOnClickListener(new IonClinkLintener(feed, position, tabType));
	}

	/**
	 * type is the feed's privacy_flag: 0 gives an icon-only comment button that opens the
	 * like/comment popup, 1 gives the comment count plus a suffix and opens the thread activity.
	 * Example: cmtcnt 5 with type 1 shows "5" followed by the suffix.
	 */
	private void setPostsAndFrom(Feed feed, int type, int typeid, LinearLayout ll_forward, TextView tv_forward_tip,
			final TextView tv_comment, ImageView iv_collect, ImageView iv_forward, final int position, final int tabType) {

		if (type == 0) {
			tv_comment.setBackgroundResource(R.drawable.v2_dynamic_comment);
			tv_comment.setText("");
		} else if (type == 1) {// 跟帖
			tv_comment.setBackgroundResource(R.drawable.v2_comment);
			tv_comment.setText(feed.cmtcnt + "跟帖");
		}

		// Stores the flag on the view under the tv_comment id key, where IonClinkLintener reads it
		// back; the listener also gets tv_comment as the popup anchor.
		tv_comment.setTag(R.id.tv_comment, type);
		tv_comment.setOnClickListener(new IonClinkLintener(feed, position, tabType, tv_comment));
		// ll_forward shows only for reposts whose original is still present.
		if (feed.trans_info != null) {
			ll_forward.setVisibility(View.VISIBLE);
		} else {
			ll_forward.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the body with face codes turned into images, collapses long bodies behind a toggle,
	 * and shows a picture grid when pics is set.
	 */
	private void setContent(final Feed mFeed, TextView tv_text_content, TextView tv_full_text,
			FixedGridView gv_dynamic_img) {
		if (!TextUtils.isEmpty(mFeed.body)) {
			final String content = mFeed.body;
			tv_text_content.setVisibility(View.VISIBLE);
			tv_text_content.setText(FaceUtil.textAddFace(mContext, content));
			// The limit counts raw characters before FaceUtil converts codes. Example: a
			// 200-character body starts collapsed to 3 lines with the full-text label; a
			// 100-character body shows whole with no toggle.
			if (content.length() > 140) {
				tv_full_text.setVisibility(View.VISIBLE);
				if (mFeed.isContentAll) {
					// Expanded rows remove the line limit and offer the collapse label.
					tv_text_content.setMaxLines(Integer.MAX_VALUE);
					tv_full_text.setText(mContext.getResources().getString(R.string.part_text));
				} else {
					tv_text_content.setMaxLines(3);
					tv_full_text.setText(mContext.getResources().getString(R.string.click_full_text));
				}
				tv_full_text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Picks the new state from the label on screen, then stores it on the Feed
						// so the rebind started by notifyDataSetChanged sets the matching line
						// limit.
						TextView tv_full_text = (TextView) v;
						if (tv_full_text != null) {
							if (tv_full_text.getText().equals(mContext.getResources().getString(R.string.part_text))) {
								mFeed.isContentAll = false;
								((TextView) v).setText(mContext.getResources().getString(R.string.click_full_text));
							} else {
								mFeed.isContentAll = true;
								((TextView) v).setText(mContext.getResources().getString(R.string.part_text));
							}
							notifyDataSetChanged();
						}
					}
				});
			} else {
				// Resets the line limit so a recycled row that was collapsed shows a short body
				// whole.
				tv_full_text.setVisibility(View.GONE);
				tv_text_content.setMaxLines(Integer.MAX_VALUE);
			}
		} else {
			tv_text_content.setVisibility(View.GONE);
			tv_full_text.setVisibility(View.GONE);
		}

		List<String> imgs = null;

		// Any non-null pics shows the grid, even an empty list.
		if (mFeed.pics != null) {
			gv_dynamic_img.setVisibility(View.VISIBLE);
			imgs = mFeed.pics;
		} else {
			gv_dynamic_img.setVisibility(View.GONE);
		}

		if (imgs != null) {
			// A new image adapter is built on every bind; it serves as both the grid's data source
			// and its item-click handler.
			FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(imgs, mContext);
			gv_dynamic_img.setOnItemClickListener(img_adapter);
			gv_dynamic_img.setAdapter(img_adapter);
		}
	}

	/**
	 * Fills the forwarded link card from link_info: title, description and thumbnail, with taps on
	 * the card or on ll_forward opening DockDetailPageActivity with the link's url, title and the
	 * value 2.
	 */
	private void setForward(Feed feed, RelativeLayout rl_dock_content, LinearLayout ll_forward, int typeid,
			TextView tv_share_link, TextView tv_forward_title, TextView tv_forward_desc, ImageView iv_forward_img) {
		final LinkInfo link_infos = feed.link_info;
		if (link_infos != null) {
			rl_dock_content.setVisibility(View.VISIBLE);

			// The share label shows only for typeid 3; 4 and every other typeid hide it.
			if (typeid == 3) {
				tv_share_link.setVisibility(View.VISIBLE);
			} else if (typeid == 4) {
				tv_share_link.setVisibility(View.GONE);
			} else {
				tv_share_link.setVisibility(View.GONE);
			}

			// Title and description are cleared when empty.
			if (!TextUtils.isEmpty(link_infos.title)) {
				tv_forward_title.setText(link_infos.title);
			} else {
				tv_forward_title.setText("");
			}
			if (!TextUtils.isEmpty(link_infos.description)) {
				tv_forward_desc.setText(link_infos.description);
			} else {
				tv_forward_desc.setText("");
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(iv_forward_img, link_infos.thumb);
			// ll_forward carries url and title as tags under string-resource keys, so its listener
			// reads them from the tapped view, while the card listener captures link_infos
			// directly.
			ll_forward.setTag(R.string.link_matou_url, link_infos.url);
			ll_forward.setTag(R.string.link_matou_title, link_infos.title);
			ll_forward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DockDetailPageActivity.actionLaunch(mContext, (String) v.getTag(R.string.link_matou_url),
							(String) v.getTag(R.string.link_matou_title), 2);
				}
			});
			rl_dock_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DockDetailPageActivity.actionLaunch(mContext, link_infos.url, link_infos.title, 2);
				}
			});
		} else {
			rl_dock_content.setVisibility(View.GONE);
		}
	}

	private void setCommentList(final Feed mFeed, LinearLayout ll_comment, LinearLayout ll_like,
			TextView tv_like_names, final int position, final int type, FixedListView flv_comment_list,
			LinearLayout ll_like_divider, LinearLayout ll_comment_divider, final TextView tv_open_close_comment) {
		// The whole block hides when both parts are absent or have null lists; in every other case
		// it shows, even if both lists are empty.
		if (mFeed.cmtlist == null && mFeed.like_info == null) {
			ll_comment.setVisibility(View.GONE);
		} else if (mFeed.cmtlist != null && mFeed.cmtlist.list == null && mFeed.like_info != null
				&& mFeed.like_info.list == null) {
			ll_comment.setVisibility(View.GONE);
		} else if (mFeed.cmtlist != null && mFeed.cmtlist.list == null && mFeed.like_info == null) {
			ll_comment.setVisibility(View.GONE);
		} else {
			ll_comment.setVisibility(View.VISIBLE);
		}

		// The divider between likes and comments appears only when both lists hold at least one
		// entry.
		if (mFeed.like_info != null && mFeed.like_info.list != null && mFeed.like_info.list.size() > 0
				&& mFeed.cmtlist != null && mFeed.cmtlist.list != null && mFeed.cmtlist.list.size() > 0) {
			ll_like_divider.setVisibility(View.VISIBLE);
		} else {
			ll_like_divider.setVisibility(View.GONE);
		}

		if (mFeed.like_info != null && mFeed.like_info.list != null && mFeed.like_info.list.size() > 0) {
			ll_like.setVisibility(View.VISIBLE);
			StringBuilder b = new StringBuilder();

			// Joins nicknames with commas and drops the last character, the trailing comma; the
			// list is non-empty here, so one comma is always there to remove. Example: A and B
			// give "A,B," then "A,B".
			for (User user : mFeed.like_info.list) {
				b.append(user.nickname).append(",");
			}
			b.deleteCharAt(b.length() - 1);
			tv_like_names.setText(b.toString());

		} else {
			ll_like.setVisibility(View.GONE);
		}

		if (mFeed.cmtlist != null && mFeed.cmtlist.list != null) {
			flv_comment_list.setVisibility(View.VISIBLE);
			// A fresh CommentListBakAdapter is built on every bind with the row position, feed id
			// and tab, and stored in commentAdapter for the toggle listener below.
			commentAdapter = new CommentListBakAdapter(mContext, mFeed.cmtlist.list, mIDynamicListener, position,
					mFeed.feedid, type);
			flv_comment_list.setAdapter(commentAdapter);
			// isShowAll lives on the Feed, so the open state and toggle label survive row
			// recycling.
			if (mFeed.isShowAll) {
				commentAdapter.setIsOpenListener(true);
				tv_open_close_comment.setText("收起");
			} else {
				commentAdapter.setIsOpenListener(false);
				tv_open_close_comment.setText("查看全部");
			}

			// The toggle and its divider appear only when more than two comments are loaded.
			// Example: 3 comments show them, 2 hide them.
			if (mFeed.cmtlist.list.size() > 2) {
				ll_comment_divider.setVisibility(View.VISIBLE);
				tv_open_close_comment.setVisibility(View.VISIBLE);
			} else {
				ll_comment_divider.setVisibility(View.GONE);
				tv_open_close_comment.setVisibility(View.GONE);
			}

			tv_open_close_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Collapsing just clears the flag. Expanding also asks DynamicUtil for more
					// comments when the server total exceeds the loaded count, starting after the
					// last loaded comment's id; e.g. total 10 with 4 loaded requests from the 4th
					// comment's id. Either way the rebind follows the new flag.
					if (mFeed.isShowAll) {
						mFeed.isShowAll = false;
						commentAdapter.setIsOpenListener(false);
						tv_open_close_comment.setText("查看全部");
					} else {
						mFeed.isShowAll = true;
						if (mFeed.cmtlist.total > mFeed.cmtlist.list.size()) {
							String start_id = mFeed.cmtlist.list.get(mFeed.cmtlist.list.size() - 1).id;
							DynamicUtil.getMoreCommentList(mContext, type, mFeed.feedid, start_id, position,
									mIDynamicListener);
						}
						commentAdapter.setIsOpenListener(true);
						tv_open_close_comment.setText("收起");
					}
					notifyDataSetChanged();
				}
			});
		} else {
			flv_comment_list.setVisibility(View.GONE);
			tv_open_close_comment.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a small like/comment menu beside the comment button. The like entry follows
	 * like_info.self_like: no like_info or 0 offers like, 1 offers cancel.
	 */
	private void showPopWindow(View parent, final Feed feed, final int type, final int position) {

		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.layout_dynamic_comment, null);

		TextView tv_zan = (TextView) view.findViewById(R.id.tv_zan);
		ImageView icon_good = (ImageView) view.findViewById(R.id.icon_good);

		if (feed.like_info == null || (feed.like_info != null && feed.like_info.self_like == 0)) {
			tv_zan.setText(R.string.dynamic_zan);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_to_good));
		} else if (feed.like_info != null && feed.like_info.self_like == 1) {
			tv_zan.setText(R.string.dynamic_zan_cancel);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_good));
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The popup is a third by a ninth of the screen width; a 1080-pixel-wide screen gives 360
		// by 120 pixels.
		int width = wm.getDefaultDisplay().getWidth();

		final PopupWindow popupWindow = new PopupWindow(view, width / 3, width / 9);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so setOutsideTouchable takes effect and a tap outside
		// closes the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(view);

		// The negative x offset of the popup width plus 4 puts its right edge 4 pixels left of the
		// anchor's left edge, below the anchor.
		popupWindow.showAsDropDown(parent, -popupWindow.getWidth() - 4, 0);

		LinearLayout ll_good = (LinearLayout) view.findViewById(R.id.ll_good);
		ll_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each choice closes the popup first; the like branch reads self_like again at tap
				// time to pick like or cancel.
				popupWindow.dismiss();

				if (feed.like_info == null || (feed.like_info != null && feed.like_info.self_like == 0)) {
					DynamicUtil.like(mContext, feed.feedid, type, position, mIDynamicListener);
				} else if (feed.like_info != null && feed.like_info.self_like == 1) {
					DynamicUtil.cancelLike(mContext, feed.feedid, type, position, mIDynamicListener);
				}
			}
		});

		LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// The comment entry opens the detail screen with the feed id, tab and position, so
				// results go back through the listener.
				DynamicDetailsPlusActivity.actionLaunch(mContext, feed.feedid, type, position, mIDynamicListener);
			}
		});
	}

	/**
	 * One listener class for all row taps: it captures the feed, position and tab at bind time and
	 * dispatches on the clicked view's id, so it works across all four layouts. The one-argument
	 * constructor leaves position and tab at 0 and tv_comment null; it is used for delete-row
	 * avatars, links and the app part, and only the avatar case reads the tab.
	 */
	class IonClinkLintener implements View.OnClickListener {

		private Feed mFeed;
		private int mPosition;
		/**
		 * Shadows the adapter's mTabType, so cases here use the tab captured at bind time, not the
		 * adapter's current one.
		 */
		private int mTabType;
		private TextView tv_comment;

		private IonClinkLintener(Feed mFeed) {
			super();
			this.mFeed = mFeed;
		}

		private IonClinkLintener(Feed mFeed, int mPosition, int mTabType) {
			super();
			this.mFeed = mFeed;
			this.mPosition = mPosition;
			this.mTabType = mTabType;
		}

		private IonClinkLintener(Feed mFeed, int mPosition, int mTabType, TextView tv_comment) {
			super();
			this.mFeed = mFeed;
			this.mPosition = mPosition;
			this.mTabType = mTabType;
			this.tv_comment = tv_comment;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_avatar:
				if (mTabType != 6) {
					UserInfoFragmentActivity.actionLaunch(mContext, String.valueOf(mFeed.userid));
				}
				break;
			case R.id.tv_comment:// 跟帖
				// Reads the flag setPostsAndFrom stored; that method is where this view's listener
				// is attached, so the tag is set whenever this case runs.
				int type = (Integer) v.getTag(R.id.tv_comment);
				if (type == 0) {
					// The popup anchors on the tv_comment passed to the four-argument constructor.
					showPopWindow(tv_comment, mFeed, mTabType, mPosition);
				} else if (type == 1) {
					DynamicHotHellActivity.actionLaunch(mContext, mFeed.feedid, mPosition, mTabType, mIDynamicListener);
				}
				break;
			case R.id.tv_link:// 文章链接
				// Uses the feed's own link when present, otherwise the original post's.
				if (!TextUtils.isEmpty(mFeed.linkurl)) {
					PageWebViewActivity.actionLaunch(mContext, mFeed.linkdesc, 8, mFeed.linkurl);
				} else {// 分享他人链接
					PageWebViewActivity.actionLaunch(mContext, mFeed.trans_info.linkdesc, 8, mFeed.trans_info.linkurl);
				}
				break;
			case R.id.iv_forward:// 转发
				// The position goes into the adapter field first; transDialog copies it into a
				// final local at once, so a later tap on another row does not change which row the
				// open dialog forwards.
				mTransPosition = mPosition;
				transDialog(mFeed.feedid);
				break;
			case R.id.iv_collect:// 收藏
				// favorite_flag 0 adds a favorite, 1 removes it, any other value does nothing.
				if (mFeed != null) {
					if (mFeed.favorite_flag == 0) {
						DynamicUtil.favorite(mContext, mFeed.feedid, mTabType, mPosition, mIDynamicListener);
					} else if (mFeed.favorite_flag == 1) {
						DynamicUtil.cancelFavorite(mContext, mFeed.feedid, mTabType, mPosition, mIDynamicListener);
					}
				}
				break;
			case R.id.rl_app_part:// 应用
				if (mFeed.app_info != null && mFeed.app_info.appurl != null) {
					AppDetailsActivity.actionLaunch(mContext, mFeed.app_info, 3);
				} else {
					MessageToast.showToast(mContext.getString(R.string.not_game_address), Toast.LENGTH_SHORT);
				}
				break;
			case R.id.tv_del_report:// 删除、举报
				// Same owner-or-role-1 test as setReportAndDelete: another user's post seen by a
				// viewer without role 1 gets the report dialog, otherwise the delete dialog.
				if (mFeed != null && !String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))
						&& !"1".equals("" + Users.getRoleid(mContext))) {
					reportDialog(mFeed.feedid, mPosition, mTabType);
				} else if (mFeed != null) {
					delDynamicDialog(mFeed.feedid, mPosition, mTabType);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Leaves every field unset.
		 */
		private IonClinkLintener() {
		}
	}

	/**
	 * Child views of the normal layout, found once at inflate time so rebinding avoids
	 * findViewById.
	 */
	static class NormalViewHolder {
		ImageView iv_avatar;
		TextView tv_nickname;
		ImageView iv_forward;
		ImageView iv_collect;
		TextView tv_forward_tip;
		TextView tv_forward_from;
		LinearLayout ll_forward;

		TextView tv_text_content;
		TextView tv_full_text;
		FixedGridView gv_dynamic_img;
		RelativeLayout rl_app_part;
		LinearLayout ll_top_line;
		LinearLayout ll_bottom_line;
		ImageView iv_app_icon;
		TextView tv_app_name;
		TextView tv_app_desc;
		LinearLayout ll_link_part;
		TextView tv_link;
		TextView tv_terminal;
		TextView tv_post_time;
		TextView tv_del_report;
		TextView tv_comment;
	}

	/**
	 * The normal set plus the forwarded card and the like/comment block.
	 */
	static class PlusViewHolder {
		ImageView iv_avatar;
		TextView tv_nickname;
		ImageView iv_forward;
		ImageView iv_collect;
		LinearLayout ll_forward;
		TextView tv_forward_tip;
		TextView tv_forward_from;

		TextView tv_text_content;
		TextView tv_full_text;
		FixedGridView gv_dynamic_img;
		RelativeLayout rl_dock_content;
		TextView tv_share_link;
		ImageView iv_forward_img;
		TextView tv_forward_title;
		TextView tv_forward_desc;
		RelativeLayout rl_app_part;
		LinearLayout ll_top_line;
		LinearLayout ll_bottom_line;
		ImageView iv_app_icon;
		TextView tv_app_name;
		TextView tv_app_desc;
		LinearLayout ll_link_part;
		TextView tv_link;
		TextView tv_terminal;
		TextView tv_post_time;
		TextView tv_del_report;
		TextView tv_comment;

		LinearLayout ll_comment;

		LinearLayout ll_like;
		TextView tv_like_names;

		LinearLayout ll_like_divider;

		LinearLayout ll_comment_divider;
		FixedListView flv_comment_list;
		TextView tv_open_close_comment;
	}

	// 网页
	static class DockViewHolder {

		/**
		 * Dock rows have no body text, image grid, link or app views, only the header, forwarded
		 * card, client line and like/comment block.
		 */
		ImageView iv_avatar;
		TextView tv_nickname;
		ImageView iv_forward;
		ImageView iv_collect;
		LinearLayout ll_forward;
		TextView tv_forward_tip;
		TextView tv_forward_from;
		RelativeLayout rl_dock_content;
		TextView tv_share_link;
		ImageView iv_forward_img;
		TextView tv_forward_title;
		TextView tv_forward_desc;
		TextView tv_terminal;
		TextView tv_post_time;
		TextView tv_del_report;
		TextView tv_comment;

		LinearLayout ll_comment;

		LinearLayout ll_like;
		TextView tv_like_names;

		LinearLayout ll_like_divider;

		LinearLayout ll_comment_divider;
		FixedListView flv_comment_list;
		TextView tv_open_close_comment;
	}

	/**
	 * ll_terminal_part wraps client, time and delete/report so tab 5 can hide them together.
	 */
	static class DeleteViewHolder {
		ImageView iv_avatar;
		ImageView iv_collect;
		TextView tv_nickname;
		TextView tv_forward_tip;
		LinearLayout ll_terminal_part;
		TextView tv_terminal;
		TextView tv_post_time;
		TextView tv_del_report;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only plus rows stay pinned in PinnedSectionListView.
		return viewType == TYPE_DYNAMIC_PLUS;
	}

	/**
	 * Index 0 sends a report whose text is the same report_content string shown in the dialog; any
	 * other index just closes it.
	 */
	private void reportDialog(final String feedid, final int mPosition, final int mTabType) {
		CustomDialog dialog = new CustomDialog(mContext, mContext.getString(R.string.re_report_user), mContext
				.getResources().getString(R.string.report_content), false, new CustomDialog.IOnClickLinstener() {
			@Override
			public void onClick(Dialog dialog, int position) {
				dialog.dismiss();
				switch (position) {
				case 0:
					String content = mContext.getString(R.string.report_content);
					DynamicUtil.report(mContext, feedid, mTabType, mPosition, content, mIDynamicListener);
					break;
				default:
					break;
				}
			}
		});

		dialog.show();
	}

	private void transDialog(final String feedid) {
		// Copied at once so this dialog keeps the position that was current when it opened.
		final int transPosition = mTransPosition;
		// Forward sits at index 0 and cancel at 1; only index 0 acts.
		int items[] = { R.string.trans, R.string.cancel };
		SimpleListDialog dialog = new SimpleListDialog(mContext, R.string.trans_title, items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:// 转发
							DynamicUtil.trans(mContext, feedid, mTabType, transPosition, mIDynamicListener);
							break;
						default:
							break;
						}
					}
				});
		// The title style is changed after construction and before show.
		dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
		dialog.show();
	}

	/**
	 * Confirming at index 0 calls DynamicUtil.deleteSubject with the feed id, tab and position;
	 * cancel only closes the dialog.
	 */
	private void delDynamicDialog(final String feedid, final int mPosition, final int mTabType) {
		int items[] = { R.string.ok, R.string.cancel };
		SimpleListDialog dialog = new SimpleListDialog(mContext, R.string.clear_one_dynamic, items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:// 确定
							if (mTabType == 5) {
								DynamicUtil.deleteSubject(mContext, feedid, mTabType, mPosition, mIDynamicListener);
							} else {
								DynamicUtil.deleteSubject(mContext, feedid, mTabType, mPosition, mIDynamicListener);
							}
							break;
						default:
							break;
						}
					}
				});
		dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
		dialog.show();
	}

	/**
	 * Callback taking a single integer count.
	 */
	public interface onHotHellNumberListener {
		public void setHotHellNumber(int number);
	}
}
