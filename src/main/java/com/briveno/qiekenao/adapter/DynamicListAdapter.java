/*
 * Binds a list of feed posts to rows of a pinned-section list view, and turns taps on those rows
 * into activity launches, dialogs and broadcasts. Callers fill the adapter through addData and
 * addFeedComment, and getView draws each Feed into a recycled row through a ViewHolder. A feed's
 * own fields are preferred, with its forwarded post (trans_info) as the fallback for text,
 * pictures, apps and links. The expanded state of each comment list lives in packlist, keyed by
 * feedid, and toggling it rebinds the rows. Like, favorite, report, forward and delete actions are
 * not applied here: they are sent as broadcasts carrying a "feedid" extra.
 */
package com.briveno.qiekenao.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.DockDetailPageActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.activity.tribe.AppDetailsActivity;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.ui.widget.FixedListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.widget.PinnedSectionListView;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import java.util.ArrayList;
import java.util.List;

public class DynamicListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Callback taking a single count; the adapter holds no instance of it.
	 */
	public static interface onHotHellNumberListener {
		public void setHotHellNumber(int number);
	}

	/**
	 * Delete callback supplied by the owner at construction time.
	 */
	private OnDeleteClickLinstener onClickListener;

	public static interface OnDeleteClickLinstener {
		public void onClick(String feedid, int position);
	}

	/**
	 * Both lists start empty rather than null, so getCount returns 0 until addData is called.
	 */
	public DynamicListAdapter(Context mContext, OnDeleteClickLinstener onClickListener) {
		super();
		this.mContext = mContext;
		this.onClickListener = onClickListener;
		this.packlist = new ArrayList<PackFeed>();
		this.list = new ArrayList<Feed>();
	}

	/**
	 * The count comes from list alone; packlist can hold more entries than list and does not
	 * affect it.
	 */
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	/**
	 * Unlike getCount, this has no bounds check: a position outside list throws from List.get.
	 */
	public Object getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	/**
	 * The row position doubles as the id, so ids are not stable across inserts.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends a page of comments to the feed they belong to, found by the threadid of the first
	 * comment. An empty list throws at get(0). Every feed whose feedid matches gets the whole
	 * batch, and the matching feed's cmtlist must be non-null. The refresh at the end rebinds the
	 * visible rows so the new comments appear.
	 */
	public void addFeedComment(List<Comment> comments) {
		String feedid = comments.get(0).threadid;
		for (int i = 0; i < list.size(); i++) {
			Feed feed = list.get(i);
			if (feed.feedid.equals(feedid)) {
				feed.cmtlist.list.addAll(comments);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Appends feeds, then wraps every entry of list, old and new, in a collapsed PackFeed. Two
	 * calls with 3 and then 2 feeds leave 5 in list and 3+5=8 in packlist. It does not call
	 * notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void addData(List<Feed> feeds) {
		list.addAll(feeds);
		for (int i = 0; i < list.size(); i++) {
			PackFeed packfeed = new PackFeed();
			packfeed.feed = list.get(i);
			packfeed.modify = false;
			this.packlist.add(packfeed);
		}
	}

	/**
	 * Empties only list. packlist keeps its entries, so a feedid that was expanded before the
	 * clear is still found expanded if it is loaded again.
	 */
	public void clearData() {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Reports the expanded flag of the first PackFeed whose feedid matches, and false when none
	 * matches. That first entry is enough because setMod writes the same flag to every duplicate.
	 */
	public boolean isMod(Feed feed) {
		boolean ismod = false;
		for (int i = 0; i < packlist.size(); i++) {
			PackFeed packfeed = packlist.get(i);
			if (packfeed.feed.feedid.equals(feed.feedid)) {
				if (packfeed.modify) {
					ismod = true;
				}
				break;
			}
		}
		return ismod;
	}

	/**
	 * Sets the expanded flag on every PackFeed with this feedid, then refreshes, so getView
	 * rebuilds the comment list with the new limit.
	 */
	public void setMod(Feed feed, boolean mod) {
		for (int i = 0; i < packlist.size(); i++) {
			PackFeed packfeed = packlist.get(i);
			if (packfeed.feed.feedid.equals(feed.feedid)) {
				packfeed.modify = mod;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Caches the child views found once per inflated row. It is stored as the row's tag so
	 * recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView userHead;
		TextView userName;
		TextView content;
		TextView tv_full_text;
		TextView postTime;
		TextView postFrom;
		TextView pop_btn;
		FixedListView commentLv;
		TextView showAllReply;
		TextView closeAllReply;
		TextView likeName;
		View divier, content_part;
		View comment_tip_divider;
		View ll_zan;
		View trans_from;
		View ll_zan_and_comment;
		TextView del_my_dynamic;
		TextView tv_article_from;
		TextView tv_link;
		TextView tv_post_num;
		ImageView iv_zhuanfa;
		ImageView iv_shoucang;
		TextView tv_inform;
		FixedGridView gv_dynamic_img;
		ImageView ivGameLogo;
		TextView trans_tip;
		TextView trans_name;
		ImageView matou_img;
		TextView matou_desc;
		View trans_matou;
		View app_part;
		View link_part;
		TextView app_name;
	}

	/**
	 * Pairs a feed with whether its comment list is shown in full ("modify"), as read by isMod and
	 * written by setMod.
	 */
	class PackFeed {
		Feed feed;
		boolean modify;
	}

	/**
	 * Comment adapter built most recently in getView; each row gets its own new instance.
	 */
	private CommentListAdapter cl_adapter;
	private Context mContext;
	/**
	 * Backing data for getCount and getItem.
	 */
	private List<Feed> list;
	/**
	 * Per-feed expand state, searched linearly by feedid.
	 */
	private List<PackFeed> packlist;
	/**
	 * One popup reused for every row's like/comment menu.
	 */
	private PopupWindow popupWindow;

	@SuppressLint("InflateParams")
	@SuppressWarnings("static-access")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// privacy_flag selects between the post-count badge and the popup button further down;
		// typeid controls the "forwarded from" line.
		final Feed mFeed = (Feed) getItem(position);
		final int type = mFeed.privacy_flag;
		final int typeid = mFeed.typeid;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The inflated root is cast to LinearLayout, so layout_dynamic_item must have one as
			// its root.
			convertView = (LinearLayout) inflater.inflate(R.layout.layout_dynamic_item, null);

			holder.userHead = (ImageView) convertView.findViewById(R.id.item_userHead);
			holder.ivGameLogo = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.userName = (TextView) convertView.findViewById(R.id.item_userName);
			holder.content = (TextView) convertView.findViewById(R.id.item_content);
			holder.tv_full_text = (TextView) convertView.findViewById(R.id.tv_full_text);
			holder.gv_dynamic_img = (FixedGridView) convertView.findViewById(R.id.gv_dynamic_img);
			holder.postTime = (TextView) convertView.findViewById(R.id.tv_postTime);
			holder.postFrom = (TextView) convertView.findViewById(R.id.tv_postFrom);
			holder.pop_btn = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.commentLv = (FixedListView) convertView.findViewById(R.id.lv_comment_list);
			holder.likeName = (TextView) convertView.findViewById(R.id.tv_zan_names);
			holder.comment_tip_divider = convertView.findViewById(R.id.comment_tip_divider);
			holder.showAllReply = (TextView) convertView.findViewById(R.id.show_all_comment);
			holder.closeAllReply = (TextView) convertView.findViewById(R.id.close_all_comment);
			holder.divier = convertView.findViewById(R.id.reply_zan_divider);
			holder.ll_zan = convertView.findViewById(R.id.ll_zan);
			holder.ll_zan_and_comment = convertView.findViewById(R.id.rl_comment);
			holder.del_my_dynamic = (TextView) convertView.findViewById(R.id.del_my_dynamic);
			holder.tv_article_from = (TextView) convertView.findViewById(R.id.tv_article_from);
			holder.tv_link = (TextView) convertView.findViewById(R.id.tv_link);
			holder.tv_post_num = (TextView) convertView.findViewById(R.id.tv_post_num);
			holder.iv_zhuanfa = (ImageView) convertView.findViewById(R.id.iv_zhuanfa);
			holder.iv_shoucang = (ImageView) convertView.findViewById(R.id.iv_shoucang);
			holder.tv_inform = (TextView) convertView.findViewById(R.id.tv_inform);
			holder.app_part = convertView.findViewById(R.id.app_part);
			holder.link_part = convertView.findViewById(R.id.link_part);
			holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			holder.trans_tip = (TextView) convertView.findViewById(R.id.trans_tip);
			holder.trans_name = (TextView) convertView.findViewById(R.id.trans_name);
			holder.trans_from = convertView.findViewById(R.id.trans_from);
			holder.content_part = convertView.findViewById(R.id.content_part);
			holder.trans_matou = convertView.findViewById(R.id.trans_matou);
			holder.matou_img = (ImageView) convertView.findViewById(R.id.matou_img);
			holder.matou_desc = (TextView) convertView.findViewById(R.id.matou_desc);

			convertView.setTag(holder);
		} else {
			// Detaching the nested comment and image adapters from a recycled row keeps the
			// previous feed's content from showing if binding stops early.
			holder = (ViewHolder) convertView.getTag();
			holder.commentLv.setAdapter(null);
			holder.gv_dynamic_img.setAdapter(null);
		}

		// Any exception or OutOfMemoryError below ends binding for this row and the partly bound
		// view is still returned. For example, a null terminal field throws at the equals call and
		// leaves the later sections unset.
		try {
			// 用户头像
			String avatarPath = mFeed.userinfo.avatar;
			// The tag first carries the avatar URL, rewritten from "small" to "big" when present,
			// so the loader fetches the larger image. It is then overwritten with the feed for the
			// click handler, so this order matters.
			holder.userHead.setTag(avatarPath);
			if (!TextUtils.isEmpty(avatarPath)) {
				if (avatarPath.contains("small")) {
					holder.userHead.setTag(avatarPath.replaceFirst("small", "big"));
				}
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.userHead, (String) holder.userHead.getTag());
			} else {
				holder.userHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_user_icon));
			}
			holder.userHead.setTag(mFeed);
			holder.userHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feed feed = (Feed) v.getTag();
					UserInfoFragmentActivity.actionLaunch(mContext, String.valueOf(feed.userid));
				}
			});
			// 用户名
			holder.userName.setText(mFeed.userinfo.nickname);

			String title_matou = null;
			// The card uses the feed's own link_info, or else the forwarded post's. Title and URL
			// are stored under resource-id tag keys so the shared click handler below can read
			// them from whichever branch ran.
			if (mFeed.link_info != null) {
				holder.trans_matou.setVisibility(View.VISIBLE);
				BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(holder.matou_img, mFeed.link_info.thumb);
				title_matou = mFeed.link_info.title;
				holder.trans_matou.setTag(R.string.link_matou_title, mFeed.link_info.title);
				holder.trans_matou.setTag(R.string.link_matou_url, mFeed.link_info.url);
			} else if (mFeed.link_info == null && mFeed.trans_info != null && mFeed.trans_info.link_info != null) {
				holder.trans_matou.setVisibility(View.VISIBLE);
				title_matou = mFeed.trans_info.link_info.title;
				holder.trans_matou.setTag(R.string.link_matou_title, mFeed.trans_info.link_info.title);
				holder.trans_matou.setTag(R.string.link_matou_url, mFeed.trans_info.link_info.url);
			} else {
				holder.trans_matou.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(title_matou)) {
				holder.matou_desc.setText(title_matou);
			} else {
				holder.matou_desc.setText("");
			}
			holder.trans_matou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DockDetailPageActivity.actionLaunch(mContext, (String) v.getTag(R.string.link_matou_url),
							(String) v.getTag(R.string.link_matou_title), 2);
				}
			});
			// typeid 1–3 hides the forwarded-from line. typeid 4 shows it only when the forwarded
			// author is known. Any other typeid leaves the visibility the recycled row already
			// had.
			if (typeid == 1 || typeid == 2 || typeid == 3) {
				holder.trans_from.setVisibility(View.GONE);
			} else if (typeid == 4) {
				if (mFeed.trans_info != null && mFeed.trans_info.userinfo != null) {
					holder.trans_from.setVisibility(View.VISIBLE);
					holder.trans_tip.setVisibility(View.VISIBLE);
					holder.trans_name.setText(mFeed.trans_info.userinfo.nickname);
				} else {
					holder.trans_from.setVisibility(View.GONE);
				}
			}
			
			
			// Forwarding and favoriting are offered only on other users' feeds; userid is compared
			// as a string with the stored user id.
			if (!String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))) {
				holder.iv_zhuanfa.setVisibility(View.VISIBLE);
				holder.iv_zhuanfa.setTag(mFeed);
				holder.iv_zhuanfa.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						transDialog(feed.feedid);
					}
				});
			} else {
				holder.iv_zhuanfa.setVisibility(View.GONE);
			}
			if (!String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))) {
				holder.iv_shoucang.setVisibility(View.VISIBLE);
				if (mFeed.favorite_flag == 1) {
					holder.iv_shoucang.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect_click));
				} else if (mFeed.favorite_flag == 0) {
					holder.iv_shoucang.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect));
				}

				holder.iv_shoucang.setTag(mFeed);
				// favorite_flag 1 broadcasts a cancel, 0 broadcasts a favorite, and any other
				// value does nothing. The flag is not changed here, so the icon changes only when
				// the feed data is updated and the row rebound.
				holder.iv_shoucang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						if (feed.favorite_flag == 1) {
							Intent intent = new Intent("dynamic_collect_cancel_feed");
							intent.putExtra("feedid", feed.feedid);
							mContext.sendBroadcast(intent);
						} else if (feed.favorite_flag == 0) {
							Intent intent = new Intent("dynamic_collect_feed");
							intent.putExtra("feedid", feed.feedid);
							mContext.sendBroadcast(intent);
						}
					}
				});
			} else {
				holder.iv_shoucang.setVisibility(View.GONE);
			}
			// 帖子文本内容
			String content = null;
			// Text comes from the feed body, or from the forwarded body when the own body is
			// empty.
			if (!TextUtils.isEmpty(mFeed.body)) {
				content = mFeed.body;
				holder.content.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(mFeed.body) && mFeed.trans_info != null && mFeed.trans_info.body != null) {
				content = mFeed.trans_info.body;
				holder.content.setVisibility(View.VISIBLE);
			} else {
				holder.content.setVisibility(View.GONE);
				holder.tv_full_text.setVisibility(View.GONE);
			}
			if (content != null) {
				// Over 140 characters, the whole text is still set, with "......" appended, and
				// the full-text button is shown. A 200-character body becomes 206 characters; a
				// 140-character body is shown as is, without the button.
				if (content.length() > 140) {
					holder.content.setText(FaceUtil.textAddFace(mContext, content + "......"));
					holder.tv_full_text.setVisibility(View.VISIBLE);
					holder.tv_full_text.setTag(mFeed);
				} else {
					holder.content.setText(FaceUtil.textAddFace(mContext, content));
					holder.tv_full_text.setVisibility(View.GONE);
				}
			}

			holder.tv_full_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feed tag = (Feed) v.getTag();
				}
			});

			// 帖子图片列表
			List<String> imgs = null;
			// Own pictures win whenever pics is non-null, even an empty list. Only a null pics
			// falls back to the forwarded post's pictures.
			if (mFeed.pics != null) {
				holder.gv_dynamic_img.setVisibility(View.VISIBLE);
				imgs = mFeed.pics;
			} else if (mFeed.pics == null && mFeed.trans_info != null && mFeed.trans_info.pics != null) {
				holder.gv_dynamic_img.setVisibility(View.VISIBLE);
				imgs = mFeed.trans_info.pics;
			} else {
				holder.gv_dynamic_img.setVisibility(View.GONE);
			}
			if (imgs != null) {
				// The same FeedContentImgAdapter serves as the grid's adapter and as its
				// item-click listener.
				FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(imgs, mContext);
				holder.gv_dynamic_img.setOnItemClickListener(img_adapter);
				holder.gv_dynamic_img.setAdapter(img_adapter);
			}

			// 发件时间
			holder.postTime.setText(StringUtil.fixTimeFormateFromYMD(mFeed.raw_add_time));
			// 发件来源
			String terminal;
			// Only the two exact terminal strings are recognised; every other value, including an
			// empty one, shows the third client label.
			if (mFeed.terminal.equals("aphone-ng")) {
				terminal = mContext.getResources().getString(R.string.android_client);
			} else if (mFeed.terminal.equals("iphone-ng")) {
				terminal = mContext.getResources().getString(R.string.iphone_client);
			} else {
				terminal = mContext.getResources().getString(R.string.wphone_client);
			}
			holder.postFrom.setText(terminal);
			holder.postFrom.setVisibility(View.VISIBLE);
			
			// 举报
			if (String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))) {
				holder.tv_inform.setVisibility(View.GONE);
			} else {
				holder.tv_inform.setVisibility(View.VISIBLE);
				holder.tv_inform.setTag(mFeed);
				holder.tv_inform.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						reportDialog(feed.feedid);
					}
				});
			}
			// Delete shows for the poster's own feeds, or for any feed when Users.getRoleid gives
			// 1.
			if (String.valueOf(mFeed.userid).equals(Users.getUserid(mContext)) || ("" + Users.getRoleid(mContext)).equals("1")) {
				holder.del_my_dynamic.setVisibility(View.VISIBLE);
				holder.del_my_dynamic.setTag(mFeed);
				holder.del_my_dynamic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						delDynamicDialog(feed.feedid);
					}
				});
			} else {
				holder.del_my_dynamic.setVisibility(View.GONE);
			}

			// 相关应用
			AppInfo appinfo = null;
			// The row's app name, icon and caption come from app_info or the forwarded app_info.
			// The tag, though, is set only when both appdetail and game_info are present, and the
			// click handler ignores a null tag. An app with appdetail but no game_info is
			// therefore shown but opens nothing.
			if (mFeed.app_info != null) {
				holder.app_part.setVisibility(View.VISIBLE);
				holder.app_name.setText(mFeed.app_info.appname);
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(holder.ivGameLogo, mFeed.app_info.appicon);
				if (mFeed.app_info.appdetail != null) {
					if (mFeed.app_info.game_info != null) {
						appinfo = mFeed.app_info;
					}
					holder.tv_article_from.setText(mFeed.app_info.appdetail);
				} else {
					holder.tv_article_from.setText(mFeed.app_info.appkey);
				}
			} else if (mFeed.app_info == null && mFeed.trans_info != null && mFeed.trans_info.app_info != null) {
				holder.app_part.setVisibility(View.VISIBLE);
				holder.app_name.setText(mFeed.trans_info.app_info.appname);
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(holder.ivGameLogo, mFeed.trans_info.app_info.appicon);
				if (mFeed.trans_info.app_info.appdetail != null) {
					if (mFeed.trans_info.app_info.game_info != null) {
						appinfo = mFeed.trans_info.app_info;
					}
					holder.tv_article_from.setText(mFeed.trans_info.app_info.appdetail);
				} else {
					holder.tv_article_from.setText(mFeed.trans_info.app_info.appkey);
				}
			} else {
				holder.app_part.setVisibility(View.GONE);
			}
			holder.app_part.setTag(appinfo);
			holder.app_part.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfo appInfo = (AppInfo) v.getTag();
					if (appInfo != null) {
						AppDetailsActivity.actionLaunch(mContext, appInfo, 3);
					}
				}
			});

			// 相关链接
			if (!TextUtils.isEmpty(mFeed.linkurl) && !TextUtils.isEmpty(mFeed.linkdesc)) {
				holder.link_part.setVisibility(View.VISIBLE);
				String title = mFeed.linkdesc;
				holder.tv_link.setText(title);
			} else if (TextUtils.isEmpty(mFeed.linkurl) && mFeed.trans_info != null
					&& !TextUtils.isEmpty(mFeed.trans_info.linkurl) && !TextUtils.isEmpty(mFeed.trans_info.linkdesc)) {
				holder.link_part.setVisibility(View.VISIBLE);
				String title = mFeed.trans_info.linkdesc;
				holder.tv_link.setText(title);
			} else {
				holder.link_part.setVisibility(View.GONE);
			}
			holder.tv_link.setTag(mFeed);
			holder.tv_link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feed feed = (Feed) v.getTag();
					// Mirrors the choice above: a non-empty own URL opens the feed's link,
					// otherwise the forwarded one is opened. This assumes trans_info is set
					// whenever the link row is visible without an own URL.
					if (!TextUtils.isEmpty(feed.linkurl)) {
						PageWebViewActivity.actionLaunch(mContext, feed.linkdesc, 8, feed.linkurl);
					} else {
						PageWebViewActivity.actionLaunch(mContext, feed.trans_info.linkdesc, 8, feed.trans_info.linkurl);
					}
				}
			});

			// 跟帖数量
			if (type == 0) {
				holder.tv_post_num.setVisibility(View.GONE);
			} else if (type == 1) {
				holder.tv_post_num.setVisibility(View.VISIBLE);
				// The count is followed by the "跟帖" (follow-up posts) suffix; a cmtcnt of 7 shows
				// "7跟帖".
				holder.tv_post_num.setText(mFeed.cmtcnt + "跟帖");
			}
			holder.tv_post_num.setTag(mFeed);
			holder.tv_post_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records which row's post count was tapped.
					mPosition = position;
					Feed tag = (Feed) v.getTag();
				}
			});

			// 弹出框按钮 点赞 评论
			if (type == 0) {
				holder.pop_btn.setVisibility(View.VISIBLE);
			} else if (type == 1) {
				holder.pop_btn.setVisibility(View.GONE);
			}
			holder.pop_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopWindow(v, position);
				}
			});

			// 评论列表
			if (mFeed.cmtlist != null) {
				if (mFeed.cmtlist.total > 2) {
					if (isMod(mFeed)) {
						cl_adapter = new CommentListAdapter(mFeed, mContext, mFeed.cmtlist.list.size(), 1);
						holder.commentLv.setOnItemClickListener(cl_adapter);
						holder.commentLv.setAdapter(cl_adapter);
						holder.closeAllReply.setVisibility(View.VISIBLE);
						holder.showAllReply.setVisibility(View.GONE);
						holder.closeAllReply.setTag(mFeed);
						holder.closeAllReply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Feed feed = (Feed) v.getTag();
								setMod(feed, false);
							}
						});
					} else {
						cl_adapter = new CommentListAdapter(mFeed, mContext, 2, 1);
						holder.commentLv.setOnItemClickListener(cl_adapter);
						holder.commentLv.setAdapter(cl_adapter);
						holder.showAllReply.setVisibility(View.VISIBLE);
						holder.closeAllReply.setVisibility(View.GONE);
						holder.showAllReply.setTag(mFeed);
						holder.showAllReply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Feed feed = (Feed) v.getTag();
								setMod(feed, true);
							}
						});
					}
					holder.comment_tip_divider.setVisibility(View.VISIBLE);
				} else {
					cl_adapter = new CommentListAdapter(mFeed, mContext, mFeed.cmtlist.total, 1);
					holder.commentLv.setOnItemClickListener(cl_adapter);
					holder.commentLv.setAdapter(cl_adapter);
					holder.showAllReply.setVisibility(View.GONE);
					holder.closeAllReply.setVisibility(View.GONE);
					holder.comment_tip_divider.setVisibility(View.GONE);
				}
			} else {
				holder.showAllReply.setVisibility(View.GONE);
				holder.closeAllReply.setVisibility(View.GONE);
				holder.comment_tip_divider.setVisibility(View.GONE);
			}

			// 赞人员列表
			if (mFeed.like_info != null && mFeed.like_info.total > 0) {
				holder.ll_zan.setVisibility(View.VISIBLE);
				// Nicknames are joined with "," and no trailing separator. Likers A, B, C give
				// "A,B,C"; a single liker gives "A".
				List<User> list = mFeed.like_info.list;
				int size = list.size();
				StringBuilder names = new StringBuilder();
				for (int i = 0; i < size; i++) {
					User user = list.get(i);
					if (size > 1) {
						if (i < size - 1) {
							names.append(user.nickname + ",");
						} else {
							names.append(user.nickname);
						}
					} else {
						names.append(user.nickname);
					}
				}
				if (holder.likeName != null) {
					holder.likeName.setText(names);
				}
			} else {
				holder.ll_zan.setVisibility(View.GONE);
			}

			// 当有赞且有评论时显示分割线
			if (mFeed.like_info != null && mFeed.like_info.total > 0 && mFeed.cmtlist != null
					&& mFeed.cmtlist.total > 0) {
				holder.divier.setVisibility(View.VISIBLE);
			} else {
				holder.divier.setVisibility(View.GONE);
			}
			// 没有赞也没有评论时隐藏点赞和评论区
			if ((mFeed.like_info != null && mFeed.like_info.total > 0)
					|| (mFeed.cmtlist != null && mFeed.cmtlist.total > 0)) {
				holder.ll_zan_and_comment.setVisibility(View.VISIBLE);
			} else {
				holder.ll_zan_and_comment.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feed item = (Feed) getItem(position);
				}
			});
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError is caught so one oversized image does not end the list. The row
			// is returned as far as it was bound.
			System.gc();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Written by the post-count click handler in getView.
	 */
	private int mPosition;

	/**
	 * Shows the like/comment menu next to the tapped button. The like label and action come from
	 * the feed's self_like at the time of opening: null like_info or 0 means "like", 1 means
	 * "cancel like". The feed is captured at this moment, so the broadcast sent matches the label
	 * shown.
	 */
	private void showPopWindow(View parent, int position) {
		final Feed feed = (Feed) getItem(position);
		/* 定义一个Popupwindow的布局文件 */
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.layout_dynamic_comment, null);
		TextView tv_zan = (TextView) view.findViewById(R.id.tv_zan);
		ImageView icon_good = (ImageView) view.findViewById(R.id.icon_good);
		if (feed.like_info == null || (feed.like_info != null && feed.like_info.self_like == 0)) {
			tv_zan.setText(R.string.dynamic_zan);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_to_good));
		} else if (feed.like_info != null && feed.like_info.self_like == 1) {
			tv_zan.setText(R.string.dynamic_zan_cancel);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_good));
		}

		// The window is sized once, on first use: a display 1080 px wide gives 360×120 px. Later
		// calls keep that size, close any open menu and swap in the new content view.
		if (popupWindow == null) {
			// 得到宽度
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();

			popupWindow = new PopupWindow(view, width / 3, width / 9);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			/** 点击其他地方消失 */
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow.setContentView(view);
		}
		// A negative x offset equal to the popup width plus 4 px opens the menu to the left of the
		// button.
		popupWindow.showAsDropDown(parent, -popupWindow.getWidth() - 4, 0);
		LinearLayout ll_good = (LinearLayout) view.findViewById(R.id.ll_good);
		ll_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends dynamic_add_like or dynamic_del_like and closes the menu. The like_info is
				// not changed here, so the label corrects itself only after the data is updated
				// and the menu reopened.
				if (feed.like_info == null || ((feed.like_info != null && feed.like_info.self_like == 0))) {
					Intent intent = new Intent("dynamic_add_like");
					intent.putExtra("feedid", feed.feedid);
					mContext.sendBroadcast(intent);
				} else if (feed.like_info != null && feed.like_info.self_like == 1) {
					Intent intent = new Intent("dynamic_del_like");
					intent.putExtra("feedid", feed.feedid);
					mContext.sendBroadcast(intent);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		// The comment entry only closes the menu.
		ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Only view type 1 would pin. The adapter keeps BaseAdapter's default view type of 0, so no
	 * row pins.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	/**
	 * Asks for confirmation before reporting. Button 0 broadcasts dynamic_jubao with the feedid,
	 * and button 1 only closes the dialog.
	 */
	private void reportDialog(final String feedid) {
		CustomDialog dialog = new CustomDialog(mContext, mContext.getString(R.string.re_report_user), mContext
				.getResources().getString(R.string.report_content), false, new CustomDialog.IOnClickLinstener() {

			@Override
			public void onClick(Dialog dialog, int position) {
				dialog.dismiss();
				switch (position) {
				// 确定：举报
				case 0:
					Intent intent = new Intent("dynamic_jubao");
					intent.putExtra("feedid", feedid);
					mContext.sendBroadcast(intent);
					break;
				// 取消
				case 1:
					break;
				}

			}
		});
		dialog.show();

	}

	/**
	 * Confirms a forward: item 0 of {trans, cancel} broadcasts dynamic_trans_feed with the feedid.
	 */
	private void transDialog(final String feedid) {
		int[] items = new int[] { R.string.trans, R.string.cancel };
		SimpleListDialog dialog = new SimpleListDialog(mContext, R.string.trans_title, items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						// 转发
						case 0:
							Intent intent = new Intent("dynamic_trans_feed");
							intent.putExtra("feedid", feedid);
							mContext.sendBroadcast(intent);
							break;
						// 取消
						case 1:
							break;
						}
					}
				});
		// The title is restyled after construction, so getTitleView must return the dialog's title
		// view.
		dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
		dialog.show();

	}

	/**
	 * Confirms a delete: item 0 of {ok, cancel} broadcasts dynamic_del_my_feed. The feed stays in
	 * list until the data is changed and the list refreshed.
	 */
	private void delDynamicDialog(final String feedid) {
		int[] items = new int[] { R.string.ok, R.string.cancel };
		SimpleListDialog dialog = new SimpleListDialog(mContext, R.string.clear_one_dynamic_message, items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						// 确定：删除
						case 0:
							Intent intent = new Intent("dynamic_del_my_feed");
							intent.putExtra("feedid", feedid);
							mContext.sendBroadcast(intent);
							break;
						// 取消
						case 1:
							break;
						}
					}
				});
		dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
		dialog.show();

	}
}
