/*
 * Binds a list of Feed objects to rows of a pinned-section list, inflating one row layout per feed
 * and filling in its avatar, name, text, pictures, app, link, forwarded-post, comment and like
 * parts. Most parts prefer the feed's own field and fall back to the forwarded post in trans_info
 * when that field is absent. A parallel packlist of PackFeed wrappers, filled by addData, records
 * by feedid whether each feed's comment list is expanded. getView reads that flag through isMod,
 * and the show/close buttons write it through setMod, which rebinds the list. Row buttons open one
 * shared popup for like and reply, or dialogs for forward, report and delete, and launch profile,
 * link, app and web screens from values stored as view tags.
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
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.DockDetailPageActivity;
import com.briveno.qiekenao.ui.info.EditUserInfoActivity;
import com.briveno.qiekenao.activity.info.OtherInfoActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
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

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态适配器
 */
public class UserDynamicListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Backing feed list shared with the caller. addData, addFeedComment and clearData change it in
	 * place, and getCount treats null as empty.
	 */
	private List<Feed> list;
	private Context mContext;
	/**
	 * Comment adapter most recently built by getView. Each bound row replaces it, so it refers to
	 * the last row bound.
	 */
	private CommentListAdapter cl_adapter;
	private OnDeleteClickLinstener onClickListener;
	/**
	 * One popup shared by all rows. The first showPopWindow call creates it and later calls reuse
	 * it, so its size stays fixed from the screen width at that first call.
	 */
	private PopupWindow popupWindow;

	/**
	 * Holds the position of the row whose follow-up count was tapped last.
	 */
	private int mPosition;
	/**
	 * Expansion state per feed, matched by feedid rather than by position. isMod returns false for
	 * a feed that has no entry here.
	 */
	private List<PackFeed> packlist;
	
	/**
	 * packlist starts empty even when list is not, so feeds passed here have no expansion entry
	 * until addData runs.
	 */
	public UserDynamicListAdapter(Context context, List<Feed> list,
			OnDeleteClickLinstener deleteColorLinstener) {
		this.mContext = context;
		this.onClickListener = deleteColorLinstener;
		this.list = list;
		packlist = new ArrayList<PackFeed>();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// getView casts this result and reads its fields before its try block, so a missing feed
		// fails there rather than inside the catch.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted ahead of a row.
		return position;
	}
	
	/**
	 * The whole batch is appended to every feed whose feedid equals the threadid of the first
	 * comment, so all comments are taken as one thread. The batch must be non-empty because get(0)
	 * throws on an empty list. For example, comments with threadid "42" go into the cmtlist of
	 * feed "42".
	 */
	public void addFeedComment(List<Comment> comments) {
		String feedid = comments.get(0).threadid;
		for (int i = 0; i < list.size(); i++) {
			Feed feed = list.get(i);
			if (feed.feedid.equals(feedid))
				feed.cmtlist.list.addAll(comments);
		}
		// Rebinding is needed because getView rebuilds each row's comment adapter from
		// feed.cmtlist.
		notifyDataSetChanged();
	}

	/**
	 * After the append it walks the whole list, not only the new items, and adds a wrapper with
	 * modify false for each feed. With 2 existing and 3 new feeds it adds 5 wrappers. isMod reads
	 * the first wrapper that matches a feedid, and setMod updates every match.
	 */
	public void addData(List<Feed> data) {
		list.addAll(data);
		for(int i = 0; i < list.size(); i++){
			PackFeed packfeed = new PackFeed();
			packfeed.feed = list.get(i);
			packfeed.modify = false;
			packlist.add(packfeed);
		}
	}

	/**
	 * Empties the shared feed list in place. packlist is left as it is.
	 */
	public void clearData() {
		if (list != null)
			list.clear();
	}

	/**
	 * Linear search by feedid that returns the modify flag of the first matching wrapper, or false
	 * when none matches. A feed that never went through addData therefore renders collapsed.
	 */
	public boolean isMod(Feed feed) {
		boolean mod = false;
		for (int i = 0; i < packlist.size(); i++) {
			PackFeed item = packlist.get(i);
			if (item.feed.feedid.equals(feed.feedid)) {
				mod = item.modify;
				break;
			}
		}
		return mod;
	}

	/**
	 * Updates every wrapper with this feedid, then rebinds so that getView chooses between the
	 * full and the two-item comment list on the next pass.
	 */
	public void setMod(Feed feed,boolean mod) {
		for (int i = 0; i < packlist.size(); i++) {
			PackFeed item = packlist.get(i);
			if (item.feed.feedid.equals(feed.feedid)) {
				item.modify = mod;
			}
		}
		notifyDataSetChanged();
	}


	/**
	 * Pairs a feed with whether its comment list is shown in full.
	 */
	class PackFeed {
		Feed feed;
		boolean modify;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Feed mFeed = (Feed) getItem(position);
		/**
		 * 内容类
		 */
		final int title = 0;
		// privacy_flag is compared with these two constants. 0 shows the popup button and hides
		// the follow-up count, 1 does the opposite, and any other value leaves both as the
		// recycled row had them.
		final int content = 1;
		int type = mFeed.privacy_flag;
		int typeid = mFeed.typeid;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		// A new row inflates the layout and caches each child view in a ViewHolder stored as the
		// view's tag. A recycled row gets the holder back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LinearLayout) inflater.inflate(
					R.layout.layout_dynamic_item, null);
			holder.userHead = (ImageView) convertView
					.findViewById(R.id.item_userHead);
			holder.ivGameLogo = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.userName = (TextView) convertView
					.findViewById(R.id.item_userName);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_content);
			holder.tv_full_text = (TextView) convertView
					.findViewById(R.id.tv_full_text);
			holder.gv_dynamic_img = (FixedGridView) convertView
					.findViewById(R.id.gv_dynamic_img);
			holder.postTime = (TextView) convertView
					.findViewById(R.id.tv_postTime);
			holder.postFrom = (TextView) convertView
					.findViewById(R.id.tv_postFrom);
			holder.pop_btn = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.commentLv = (FixedListView) convertView
					.findViewById(R.id.lv_comment_list);
			holder.likeName = (TextView) convertView
					.findViewById(R.id.tv_zan_names);
			holder.comment_tip_divider = convertView
					.findViewById(R.id.comment_tip_divider);
			holder.showAllReply = (TextView) convertView
					.findViewById(R.id.show_all_comment);
			holder.closeAllReply = (TextView) convertView
					.findViewById(R.id.close_all_comment);
			holder.divier = convertView.findViewById(R.id.reply_zan_divider);
			holder.ll_zan = convertView.findViewById(R.id.ll_zan);
			holder.ll_zan_and_comment = convertView.findViewById(R.id.rl_comment);
			holder.del_my_dynamic = (TextView) convertView
					.findViewById(R.id.del_my_dynamic);
			holder.tv_article_from = (TextView) convertView
					.findViewById(R.id.tv_article_from);
			holder.tv_link = (TextView) convertView.findViewById(R.id.tv_link);
			holder.tv_post_num = (TextView) convertView
					.findViewById(R.id.tv_post_num);
			holder.iv_zhuanfa = (ImageView) convertView
					.findViewById(R.id.iv_zhuanfa);
			holder.iv_shoucang = (ImageView) convertView
					.findViewById(R.id.iv_shoucang);
			holder.tv_inform = (TextView) convertView
					.findViewById(R.id.tv_inform);
			holder.app_part = convertView.findViewById(R.id.app_part);
			holder.link_part = convertView.findViewById(R.id.link_part);
			holder.app_name = (TextView) convertView
					.findViewById(R.id.app_name);

			holder.trans_tip = (TextView) convertView
					.findViewById(R.id.trans_tip);
			// The tip's layout text is kept in its own tag, so a recycled row can restore it after
			// the text was replaced with the deleted-original message.
			holder.trans_tip.setTag(holder.trans_tip.getText());
			holder.trans_name = (TextView) convertView
					.findViewById(R.id.trans_name);
			holder.trans_from = convertView.findViewById(R.id.trans_from);

			holder.content_part = convertView.findViewById(R.id.content_part);
			holder.trans_matou = convertView.findViewById(R.id.trans_matou);
			holder.matou_img = (ImageView) convertView
					.findViewById(R.id.matou_img);
			holder.matou_desc = (TextView) convertView
					.findViewById(R.id.matou_desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycled rows drop their old comment and image adapters, so a feed without comments
			// does not show the previous feed's list.
			holder.commentLv.setAdapter(null);
			holder.gv_dynamic_img.setAdapter(null);
		}

		// If an OutOfMemoryError or any exception is thrown, the rest of this row is not bound,
		// and the partly filled view is still returned.
		try {
			String avatarPath = mFeed.userinfo.avatar;
			if (!TextUtils.isEmpty(avatarPath)) {
				// Only the first "small" is swapped for "big", so ".../small/a.jpg" becomes
				// ".../big/a.jpg".
				if (avatarPath.contains("small")) {
					avatarPath = avatarPath.replaceFirst("small", "big");
				}
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(
						holder.userHead, avatarPath);
			} else {
				holder.userHead.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.default_user_icon));
			}

			// 到个人界面
			holder.userHead.setTag(mFeed);
			holder.userHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feed feed = (Feed) v.getTag();
					// The feed's userid is compared as a string with the logged-in id. Your own
					// avatar opens the edit-profile screen, and any other avatar opens that user's
					// profile with "1".
					if (!String.valueOf(feed.userid).equals(Users.getUserid(mContext))) {
						OtherInfoActivity.actionLaunch(mContext,
								feed.userinfo, "1");
					} else {
						EditUserInfoActivity.actionLaunch(mContext,
								feed.userinfo, 1);
					}
				}
			});

			holder.userName.setText(mFeed.userinfo.nickname);
			// 设置转发的马头图信息
			String title_matou = null;
			// The feed's own link comes first, then the forwarded feed's link. Either link loads
			// a thumbnail.
			if (mFeed.link_info != null) {
				holder.trans_matou.setVisibility(View.VISIBLE);
				BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(
						holder.matou_img, mFeed.link_info.thumb);
				title_matou = mFeed.link_info.title;
				// The URL and title are stored under resource-id keys, so the click listener reads
				// them from the view instead of holding on to this feed.
				holder.trans_matou.setTag(R.string.link_matou_title,
						mFeed.link_info.title);
				holder.trans_matou.setTag(R.string.link_matou_url,
						mFeed.link_info.url);
			} else if (mFeed.link_info == null && mFeed.trans_info != null
					&& mFeed.trans_info.link_info != null) {
				holder.trans_matou.setVisibility(View.VISIBLE);
				BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(
						holder.matou_img, mFeed.trans_info.link_info.thumb);
				title_matou = mFeed.trans_info.link_info.title;
				holder.trans_matou.setTag(R.string.link_matou_title,
						mFeed.trans_info.link_info.title);
				holder.trans_matou.setTag(R.string.link_matou_url,
						mFeed.trans_info.link_info.url);
			} else {
				holder.trans_matou.setVisibility(View.GONE);
			}
			// With an empty title the description keeps whatever text the view already had.
			if (!TextUtils.isEmpty(title_matou)) {
				holder.matou_desc.setText(title_matou);
			}
			holder.trans_matou.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DockDetailPageActivity.actionLaunch(mContext,
							(String) v.getTag(R.string.link_matou_url),
							(String) v.getTag(R.string.link_matou_title), 2);
				}
			});
			// typeid 1 to 3 hides the forwarded-from bar. 4 shows the original author, or the
			// deleted-original message when trans_info or its userinfo is missing. Other values
			// leave the bar as it was.
			if (typeid == 1 || typeid == 2 || typeid == 3) {
				holder.trans_from.setVisibility(View.GONE);
			} else if (typeid == 4) {
				if (mFeed.trans_info != null && mFeed.trans_info.userinfo!=null) {
					holder.trans_from.setVisibility(View.VISIBLE);
					holder.trans_name.setText(mFeed.trans_info.userinfo.nickname);
					holder.trans_tip.setText((CharSequence) holder.trans_tip.getTag());
				} else {
					// On this branch the visibility of trans_from is not changed.
					holder.trans_tip.setText("原文已经被删除");
				}

			}

			// 不是我转发
			if (!String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))) {
				// The forward button appears only on feeds posted by other users, and its listener
				// reads the feedid from the tag.
				holder.iv_zhuanfa.setVisibility(View.VISIBLE);
				holder.iv_zhuanfa.setTag(mFeed);
				holder.iv_zhuanfa.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						transDialog(feed.feedid);
					}
				});
			} else {
				holder.iv_zhuanfa.setVisibility(View.GONE);
			}

			// 不是我收藏
			if (!String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))) {
				holder.iv_shoucang.setVisibility(View.VISIBLE);
				// favorite_flag 1 shows the filled icon and 0 the outline icon. Any other value
				// keeps the icon of the recycled row.
				if (mFeed.favorite_flag == 1) {
					holder.iv_shoucang.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.v2_collect_click));
				} else if (mFeed.favorite_flag == 0) {
					holder.iv_shoucang.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.v2_collect));
				}
				holder.iv_shoucang.setTag(mFeed);
				holder.iv_shoucang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						if (feed.favorite_flag == 1) {

						} else if (feed.favorite_flag == 0) {

						}
					}
				});
			} else {
				holder.iv_shoucang.setVisibility(View.GONE);
			}

			// 设置动态内容
			String spannableText = null;
			// The feed's own body is used when it is non-empty. Otherwise the forwarded body is
			// used when it is non-null. If neither exists, both the text and the full-text button
			// are hidden.
			if (!TextUtils.isEmpty(mFeed.body)) {
				spannableText = mFeed.body;
				holder.content.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(mFeed.body)
					&& mFeed.trans_info != null
					&& mFeed.trans_info.body != null) {
				spannableText = mFeed.trans_info.body;
				holder.content.setVisibility(View.VISIBLE);
			} else {
				holder.content.setVisibility(View.GONE);
				holder.tv_full_text.setVisibility(View.GONE);
			}
			if (spannableText != null) {
				// Text over 140 characters is cut to its first 140, "......" is appended and the
				// full-text button is shown.
				if (spannableText.length() > 140) {
					// For example, a 200-character body becomes its first 140 characters plus
					// "......", which is 146 characters, before FaceUtil turns it into styled
					// text.
					holder.content.setText(FaceUtil.textAddFace(mContext,
							spannableText.substring(0, 140) + "......"));
					holder.tv_full_text.setVisibility(View.VISIBLE);
					holder.tv_full_text.setTag(mFeed);
				} else {
					holder.content.setText(FaceUtil.textAddFace(mContext,
							spannableText));
					holder.tv_full_text.setVisibility(View.GONE);
				}
			}

			holder.tv_full_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feed mFeed = (Feed) v.getTag();
				}
			});

			// 加载图片
			List<String> imgData = null;
			// The feed's own pics list wins when it is non-null. Otherwise the forwarded post's
			// pics are used, and with neither the grid is hidden.
			if (mFeed.pics != null) {
				holder.gv_dynamic_img.setVisibility(View.VISIBLE);
				imgData = mFeed.pics;
			} else if (mFeed.pics == null && mFeed.trans_info != null
					&& mFeed.trans_info.pics != null) {
				holder.gv_dynamic_img.setVisibility(View.VISIBLE);
				imgData = mFeed.trans_info.pics;
			} else {
				holder.gv_dynamic_img.setVisibility(View.GONE);
			}
			if (imgData != null) {
				// The image adapter serves both as the grid's adapter and as its item click
				// listener.
				FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(
						imgData, mContext);
				holder.gv_dynamic_img.setOnItemClickListener(img_adapter);
				holder.gv_dynamic_img.setAdapter(img_adapter);
			}

			holder.postTime.setText(StringUtil.fixTimeFormateFromYMD(mFeed.raw_add_time));
			String terminal;
			// "aphone-ng" maps to the Android client label and "iphone-ng" to the iPhone label.
			// Any other value gets the third label. A null terminal throws here, and the generic
			// catch then stops binding the row.
			if (mFeed.terminal.equals("aphone-ng")) {
				terminal = mContext.getResources().getString(
						R.string.android_client);
			} else if (mFeed.terminal.equals("iphone-ng")) {
				terminal = mContext.getResources().getString(
						R.string.iphone_client);
			} else {
				terminal = mContext.getResources().getString(
						R.string.wphone_client);
			}
			holder.postFrom.setText(terminal);
			holder.postFrom.setVisibility(View.VISIBLE);

			// 是否是自己发表的 显示举报按钮
			if (String.valueOf(mFeed.userid).equals(Users.getUserid(mContext))) {
				// The report button shows only on other users' feeds.
				holder.tv_inform.setVisibility(View.GONE);
			} else {
				holder.tv_inform.setVisibility(View.VISIBLE);
				holder.tv_inform.setTag(mFeed);
				holder.tv_inform.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						reportDialog(feed.feedid);
					}
				});
			}
			// 自己修改 或者管理员身份删除
			if (String.valueOf(mFeed.userid).equals(Users.getUserid(mContext)) || "1".equals(""
					+ Users.getRoleid(mContext))) {
				// Delete shows when the feed belongs to the current user or when the role id,
				// turned into text with ""+, equals "1".
				holder.del_my_dynamic.setVisibility(View.VISIBLE);
				holder.del_my_dynamic.setTag(mFeed);
				holder.del_my_dynamic.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Feed feed = (Feed) v.getTag();
						delDynamicDialog(feed.feedid);
					}
				});

			} else {
				holder.del_my_dynamic.setVisibility(View.GONE);
			}

			// 设置appInfo
			AppInfo appinfo = null;
			// The app part uses the feed's own app_info, or else the forwarded one, and loads its
			// icon into ivGameLogo with the launcher icon as placeholder.
			if (mFeed.app_info != null) {
				holder.app_part.setVisibility(View.VISIBLE);
				holder.app_name.setText(mFeed.app_info.appname);
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(
						holder.ivGameLogo, mFeed.app_info.appicon);

				// The info is kept for the click only when both appdetail and game_info are
				// non-null. Otherwise the tag stays null and taps are ignored. The subtitle shows
				// appdetail, or appkey when appdetail is null.
				if (mFeed.app_info.appdetail != null) {
					appinfo = mFeed.app_info.game_info != null ? mFeed.app_info
							: null;
					holder.tv_article_from.setText(mFeed.app_info.appdetail);
				} else {
					holder.tv_article_from.setText(mFeed.app_info.appkey);
				}
			} else if (mFeed.app_info == null && mFeed.trans_info != null
					&& mFeed.trans_info.app_info != null) {
				holder.app_part.setVisibility(View.VISIBLE);
				holder.app_name.setText(mFeed.trans_info.app_info.appname);
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(
						holder.ivGameLogo, mFeed.trans_info.app_info.appicon);

				if (mFeed.trans_info.app_info.appdetail != null) {

					appinfo = mFeed.trans_info.app_info.game_info != null ? mFeed.trans_info.app_info
							: null;
					holder.tv_article_from
							.setText(mFeed.trans_info.app_info.appdetail);
				} else {
					holder.tv_article_from
							.setText(mFeed.trans_info.app_info.appkey);
				}
			} else {
				holder.app_part.setVisibility(View.GONE);
			}
			// The tag is set even when the part is hidden, so a null here clears the app kept by a
			// recycled row.
			holder.app_part.setTag(appinfo);
			holder.app_part.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfo appinfo = (AppInfo) v.getTag();
					if (appinfo != null) {
						AppDetailsActivity.actionLaunch(mContext, appinfo, 3);
					}
				}
			});

			// link
			String linkStr = null;
			// The feed's own link needs both a non-empty URL and a non-empty description. The
			// forwarded link is used only when the own URL is empty. An own URL with an empty
			// description hides the link.
			if ((!TextUtils.isEmpty(mFeed.linkurl) && !TextUtils
					.isEmpty(mFeed.linkdesc))) {
				holder.link_part.setVisibility(View.VISIBLE);
				linkStr = mFeed.linkdesc;
				holder.tv_link.setText(linkStr);
			} else if (TextUtils.isEmpty(mFeed.linkurl)
					&& mFeed.trans_info != null
					&& !TextUtils.isEmpty(mFeed.trans_info.linkurl)
					&& !TextUtils.isEmpty(mFeed.trans_info.linkdesc)) {
				holder.link_part.setVisibility(View.VISIBLE);
				linkStr = mFeed.trans_info.linkdesc;
				holder.tv_link.setText(linkStr);
			} else {
				holder.link_part.setVisibility(View.GONE);
			}
			holder.tv_link.setTag(mFeed);
			holder.tv_link.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Feed mFeed = (Feed) v.getTag();
					// The same own-then-forwarded order picks the page that opens. The view is
					// visible only when one of the two links passed the checks above.
					if (!TextUtils.isEmpty(mFeed.linkurl)) {
						PageWebViewActivity.actionLaunch(mContext,
								mFeed.linkdesc, 8, mFeed.linkurl);
					} else {
						PageWebViewActivity.actionLaunch(mContext,
								mFeed.trans_info.linkdesc, 8,
								mFeed.trans_info.linkurl);
					}

				}
			});

			// 查看跟帖
			if (type == title) {
				holder.tv_post_num.setVisibility(View.GONE);
			} else if (type == content) {
				holder.tv_post_num.setVisibility(View.VISIBLE);
				// For example, a cmtcnt of 5 shows "5跟帖".
				holder.tv_post_num.setText(mFeed.cmtcnt + "跟帖");
			}

			holder.tv_post_num.setTag(mFeed);
			holder.tv_post_num.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Records which row was tapped in the shared field.
					mPosition = position;
					Feed mFeed = (Feed) v.getTag();
				}
			});

			// 弹出popupWindow
			if (type == title) {
				holder.pop_btn.setVisibility(View.VISIBLE);
			} else if (type == content) {
				holder.pop_btn.setVisibility(View.GONE);
			}
			holder.pop_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Logger.d("onItemClick", "showPopWindow");
					// Opens the like/reply popup anchored to the tapped button for this row's
					// feed.
					showPopWindow(arg0, position);
				}
			});

			// 评论
			if (mFeed.cmtlist != null) {
				// With more than two comments, the collapsed view shows 2 and the expanded view
				// shows every comment loaded in cmtlist.list, with a close or show toggle that
				// calls setMod. With a total of 5 and 3 loaded, it shows 2 collapsed and 3
				// expanded.
				if (mFeed.cmtlist.total.intValue() > 2) {
					if (isMod(mFeed)) {
						cl_adapter = new CommentListAdapter(mFeed, mContext,
								mFeed.cmtlist.list.size(), 2);
						holder.commentLv.setOnItemClickListener(cl_adapter);
						holder.commentLv.setAdapter(cl_adapter);
						holder.closeAllReply.setVisibility(View.VISIBLE);
						holder.showAllReply.setVisibility(View.GONE);

						holder.closeAllReply.setTag(mFeed);
						holder.closeAllReply
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Feed feed = (Feed) v.getTag();
										setMod(feed, false);
									}
								});
					} else {
						cl_adapter = new CommentListAdapter(mFeed, mContext, 2,
								2);
						holder.commentLv.setOnItemClickListener(cl_adapter);
						holder.commentLv.setAdapter(cl_adapter);
						holder.showAllReply.setVisibility(View.VISIBLE);
						holder.closeAllReply.setVisibility(View.GONE);

						holder.showAllReply.setTag(mFeed);
						holder.showAllReply
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Feed feed = (Feed) v.getTag();
										setMod(feed, true);
									}
								});
					}
					holder.comment_tip_divider.setVisibility(View.VISIBLE);
				} else {
					// With two or fewer comments, the total itself is the count shown, and neither
					// toggle nor the tip divider appears.
					cl_adapter = new CommentListAdapter(mFeed, mContext,
							mFeed.cmtlist.total, 2);
					holder.commentLv.setOnItemClickListener(cl_adapter);
					holder.commentLv.setAdapter(cl_adapter);
					holder.showAllReply.setVisibility(View.GONE);
					holder.closeAllReply.setVisibility(View.GONE);
					holder.comment_tip_divider.setVisibility(View.GONE);
				}
			} else {
				// The comment list stays empty here because the recycled row's adapter was cleared
				// above.
				holder.showAllReply.setVisibility(View.GONE);
				holder.closeAllReply.setVisibility(View.GONE);
				holder.comment_tip_divider.setVisibility(View.GONE);
			}

			// zan
			if (mFeed.like_info != null && mFeed.like_info.total > 0) {
				holder.ll_zan.setVisibility(View.VISIBLE);
				List<User> user_list = mFeed.like_info.list;
				int len = user_list.size();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < len; i++) {
					User user_info = user_list.get(i);
					if (len > 1) {
						if (i < len - 1) {
							sb.append(user_info.nickname + ",");
						} else {
							sb.append(user_info.nickname);
						}
					} else {
						sb.append(user_info.nickname);

					}
				}
				if (null != holder.likeName) {
					holder.likeName.setText(sb);
				}

			} else {
				holder.ll_zan.setVisibility(View.GONE);
			}

			// The divider between likes and comments needs both. The surrounding block needs
			// either one.
			if ((mFeed.like_info != null && mFeed.like_info.total > 0)
					&& (mFeed.cmtlist != null && mFeed.cmtlist.total > 0)) {
				holder.divier.setVisibility(View.VISIBLE);
			} else {
				holder.divier.setVisibility(View.GONE);
			}
			if ((mFeed.like_info != null && mFeed.like_info.total > 0)
					|| (mFeed.cmtlist != null && mFeed.cmtlist.total > 0)) {
				holder.ll_zan_and_comment.setVisibility(View.VISIBLE);
			} else {
				holder.ll_zan_and_comment.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Feed item = (Feed) getItem(position);
				}
			});

		} catch (OutOfMemoryError oome) {
			// The error is absorbed: the collector is asked to run, the trace is logged, and the
			// row is returned partly bound.
			System.gc();
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches one inflated row's child views so recycled rows skip the lookups. ivGameLogo holds
	 * the view with id iv_delete, which shows the app icon.
	 */
	class ViewHolder {
		ImageView userHead, iv_zhuanfa, iv_shoucang;
		ImageView ivGameLogo, matou_img;
		TextView userName, pop_btn, postTime, postFrom;
		TextView del_my_dynamic, content, likeName, showAllReply,
				closeAllReply, tv_full_text, tv_article_from, tv_link,
				tv_post_num, tv_inform,app_name,trans_tip,trans_name,matou_desc;
		FixedListView commentLv;
		FixedGridView gv_dynamic_img;
		View ll_zan, divier, ll_zan_and_comment,
				comment_tip_divider, app_part, link_part,trans_from,trans_matou,content_part;
	}

	/**
	 * 设置评论弹出窗
	 * 
	 * @param view
	 */
	private void showPopWindow(View view, final int position) {
		// Content is inflated fresh on every call. The like label and icon follow
		// like_info.self_like: a null like_info or 0 offers to like, and 1 offers to cancel the
		// like.
		final Feed feed = (Feed) getItem(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.layout_dynamic_comment, null);
		TextView tv_zan = (TextView) rootView.findViewById(R.id.tv_zan);

		// 获取点赞、取消点赞、回复的按钮
		ImageView icon_good = (ImageView) rootView.findViewById(R.id.icon_good);
		if (feed.like_info == null
				|| (feed.like_info != null && feed.like_info.self_like == 0)) {
			tv_zan.setText(R.string.dynamic_zan);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.v2_to_good));
		} else if (feed.like_info != null
				&& feed.like_info.self_like == 1) {
			tv_zan.setText(R.string.dynamic_zan_cancel);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_good));
		}

		// The first call sizes the popup from the default display width, so 1080 px gives 360 by
		// 120. The focus, outside-touch and background settings let a tap outside close it. Later
		// calls close any showing popup and swap in the new content.
		if (popupWindow == null) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			popupWindow = new PopupWindow(rootView, width / 3, width / 9);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow.setContentView(rootView);
		}
		// The negative x offset of its width plus 4 places the popup below the button's bottom
		// edge, ending 4 px left of the button.
		popupWindow.showAsDropDown(view, -popupWindow.getWidth() - 4, 0);

		// 点赞 or 取消点赞
		LinearLayout ll_good = (LinearLayout) rootView
				.findViewById(R.id.ll_good);
		ll_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                if (feed.like_info == null
                        || (feed.like_info != null && feed.like_info.self_like == 0)) {
                } else if (feed.like_info != null
                        && feed.like_info.self_like == 1) {
                }
				// The popup closes after the like tap is handled.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// 回复
		LinearLayout ll_comment = (LinearLayout) rootView
				.findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Callback type the constructor receives, taking a tag string and an int flag.
	 */
	public interface OnDeleteClickLinstener {
		public void onClick(String tag, int flag);
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only view type SECTION (1) is pinned. getItemViewType is not overridden here, so
		// BaseAdapter reports type 0 for each row.
		return viewType == ViewType.SECTION;
	}
	/**
	 *  列表项类型
	 */
	private interface ViewType {
		int SECTION = 1;
	}
	/**
	 * 举报框
	 * 
	 * @param tag
	 */
	private void reportDialog(final String tag) {
		// Shows the report title and text, and its button only dismisses the dialog. The feedid
		// passed in is kept as tag.
		CustomDialog dialog = new CustomDialog(mContext,
				mContext.getString(R.string.re_report_user), mContext
						.getResources().getString(R.string.report_content),
				false, new CustomDialog.IOnClickLinstener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 转发dialog
	 * 
	 * @param tag
	 */
	private void transDialog(final String tag) {
		// A two-entry list of forward and cancel. Each choice closes the dialog first, and
		// position 0 is the forward entry.
		int[] items = { R.string.trans, R.string.cancel };
		SimpleListDialog dialog = new SimpleListDialog(mContext,
				R.string.trans_title, items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:
							break;
						}
					}
				});
		// The title style is changed after the dialog is built and before it is shown.
		dialog.getTitleView().setTextAppearance(mContext,
				R.style.Text_Gray_Slight);
		dialog.show();
	}

	/**
	 * 删除动态dialog
	 * 
	 * @param tag
	 */
	private void delDynamicDialog(final String tag) {
		// A two-entry confirm list of OK and cancel for deleting the given feedid. Position 0 is
		// OK, and each choice closes the dialog first.
		int[] items = { R.string.ok, R.string.cancel };
		SimpleListDialog dialog = new SimpleListDialog(mContext,
				R.string.clear_one_dynamic, items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:
							break;
						}
					}
				});
		dialog.getTitleView().setTextAppearance(mContext,
				R.style.Text_Gray_Slight);
		dialog.show();
	}


}
