/*
 * Renders a list of Feed posts as rows. getView reuses or inflates a row with its
 * ButterKnife-bound ViewHolder, then fills four parts in order: the author header, the title and
 * body with images, the forum section, and the like, reply and view counters. Each clickable part
 * gets an IonClinkLintener holding the row position; its onClick branches on the clicked view's id
 * to open a personal page, a forum page or the post detail, or to send a like or unlike request.
 * The list is kept by reference and swapped through setDataList. The DynamicListener passed in is
 * forwarded to like requests and to the detail screen.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.game.forum.GameForumActivitys;
import com.briveno.qiekenao.ui.home.DynamicDetailActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.DrawableLeftTextView;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.DynamicUtil;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.util.Logger;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {
	private Context mContext;
	private DynamicListener mIDynamicListener;
	/**
	 * Kept by reference, not copied; getCount, getItem, getView and every click read it, so caller
	 * changes show up after notifyDataSetChanged.
	 */
	private List<Feed> mList;
	// 为true时点击头像或昵称不跳转个人主页
	public boolean isOtherFlag;
	/**
	 * Set through setTabType and handed to each click listener; it stays 0 until setTabType is
	 * called.
	 */
	private int mTabType;
	public static final String TAG = "DynamicAdapter";

	public DynamicAdapter(Context context, List<Feed> dlist, DynamicListener iDynamicListener) {
		init(context, dlist, false, iDynamicListener);
	}

	public DynamicAdapter(Context context, List<Feed> dlist, boolean isOtherFlag, DynamicListener iDynamicListener) {
		init(context, dlist, isOtherFlag, iDynamicListener);
	}

	/**
	 * The third parameter becomes isOtherFlag; the constructor without it passes false, so by
	 * default avatar and nickname taps open the personal page.
	 */
	private void init(Context c, List<Feed> dlist, boolean isFollow, DynamicListener iDynamicListener) {
		mContext = c;
		mList = dlist;
		isOtherFlag = isFollow;
		mIDynamicListener = iDynamicListener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void setDataList(List<Feed> dlist) {
		mList = dlist;
		notifyDataSetChanged();
	}

	/**
	 * 刷新data，让listview回到顶部
	 */
	public void setDataList(List<Feed> dlist, ExpandListView mListView) {
		mList = dlist;
		notifyDataSetChanged();
		// 刷新后让listview回到顶部
		mListView.requestFocusFromTouch();
		mListView.setSelection(0);
	}

	/**
	 * 设置当前页面的频道类型
	 */
	public void setTabType(int tabType) {
		mTabType = tabType;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the Feed, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its holder as its tag; only a freshly inflated row
		// builds a ViewHolder, whose constructor binds the child views once.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		Feed mFeed = mList.get(position);
		// Each setter overwrites or hides every view it handles, so nothing from the previously
		// bound Feed stays visible on a recycled row.
		setHeadInfo(holder, mFeed, position, mTabType);
		setContent(holder, mFeed);
		setGamePrefecture(holder, mFeed, position, mTabType);
		setPraiseAndComNum(holder, mFeed, position, mTabType);
		return convertView;
	}

	/**
	 * 头部用户基本信息
	 */
	private void setHeadInfo(ViewHolder holder, final Feed mFeed, final int mPosition, final int mTabType) {
		User user_info = mFeed.userinfo;
		String terminal;
		if (user_info != null) {
			// 把small替换成big
			if (!TextUtils.isEmpty(user_info.avatar)) {
				if (user_info.avatar.contains("small")) {
					user_info.avatar = user_info.avatar.replaceFirst("small", "big");
				}
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.iv_avatar, user_info.avatar);
			holder.tv_nickname.setText(user_info.nickname);

		} else {
			// Without userinfo, the avatar and nickname are reset so a recycled row does not show
			// another author.
			holder.iv_avatar.setImageResource(R.drawable.default_user_icon);
			holder.tv_nickname.setText("");
		}
		// Only the two exact terminal strings map to the Android and iPhone labels; any other
		// value, null included, shows the wphone_client string.
		if ("aphone-ng".equals(mFeed.terminal)) {
			terminal = mContext.getResources().getString(R.string.android_client);
		} else if ("iphone-ng".equals(mFeed.terminal)) {
			terminal = mContext.getResources().getString(R.string.iphone_client);
		} else {
			terminal = mContext.getResources().getString(R.string.wphone_client);
		}
		holder.tv_terminal.setText(terminal);
		holder.tv_post_time.setText(StringUtil.fixTimeFormateFromYMD(mFeed.raw_add_time));
		// These listeners carry no ImageView; only listeners built with the three-argument
		// constructor may go on praise views, because that branch of onClick animates iv_praise.
		holder.iv_avatar.setOnClickListener(new IonClinkLintener(mPosition, mTabType));
		holder.tv_nickname.setOnClickListener(new IonClinkLintener(mPosition, mTabType));
	}

	/**
	 * 内容包括标题\内容\图片
	 */
	private void setContent(final ViewHolder holder, Feed mFeed) {
		holder.tv_title.setText(FaceUtil.textAddFaceTitle(mContext, mFeed));
		// 添加表情
		holder.tv_content.setText(FaceUtil.textAddFace(mContext, mFeed.body));
		// The line count is read in a posted Runnable rather than during this bind; 7 or more
		// lines show the show-all link, 6 or fewer hide it.
		holder.tv_content.post(new Runnable() {
			@Override
			public void run() {
				Logger.i(TAG, "line---" + holder.tv_content.getLineCount());
				if (holder.tv_content.getLineCount() > 6) {
					holder.tv_content_show_all.setVisibility(View.VISIBLE);
				} else {
					holder.tv_content_show_all.setVisibility(View.GONE);
				}
			}
		});
		// 动态内容大于6行折叠显示
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_content.getLayoutParams();
		// Without pics the grid is hidden and the dynamic_buttom margin goes below the show-all
		// link when more than 6 lines are counted, otherwise below the body; with pics the same
		// margin is set to 0 instead.
		if (mFeed.pics == null) {
			holder.gv_dynamic_img.setVisibility(View.GONE);
			// 根据条目是否显示折叠这个入口 更改隔条间距
			if (holder.tv_content.getLineCount() > 6) {
				// 现在只有文字内容需要添加margin值
				lp = (LinearLayout.LayoutParams) holder.tv_content_show_all.getLayoutParams();
				lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dynamic_buttom);
				holder.tv_content_show_all.setLayoutParams(lp);
			} else {
				lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dynamic_buttom);
				holder.tv_content.setLayoutParams(lp);
			}
		} else {
			holder.gv_dynamic_img.setVisibility(View.VISIBLE);
			// A new FeedContentImgAdapter is made on every bind and serves both as the grid's
			// adapter and as its item click listener.
			FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(mFeed.pics, mContext);
			holder.gv_dynamic_img.setOnItemClickListener(img_adapter);
			holder.gv_dynamic_img.setAdapter(img_adapter);
			// 当有图片时 再次判断是否折叠显示 并恢复间距为0
			if (holder.tv_content.getLineCount() > 6) {
				lp = (LinearLayout.LayoutParams) holder.tv_content_show_all.getLayoutParams();
				lp.bottomMargin = 0;
				holder.tv_content_show_all.setLayoutParams(lp);
			} else {
				lp.bottomMargin = 0;
				holder.tv_content.setLayoutParams(lp);
			}
		}
	}

	/**
	 * 游戏专区
	 */
	private void setGamePrefecture(ViewHolder holder, Feed mFeed, int mPosition, int mTabType) {
		Forum forum = mFeed.foruminfo;
		// When foruminfo is null the section is hidden and no listener is attached, so onClick's
		// forum branch only runs for rows bound with a forum.
		if (forum != null) {
			holder.rl_app_part.setVisibility(View.VISIBLE);
			BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(holder.iv_app_icon, forum.icon);
			holder.tv_from_game.setText("来自：" + forum.name + "游戏专区");
			holder.rl_app_part.setOnClickListener(new IonClinkLintener(mPosition, mTabType));
		} else {
			holder.rl_app_part.setVisibility(View.GONE);
		}

	}

	/**
	 * 点赞与评论数量
	 */
	private void setPraiseAndComNum(ViewHolder holder, Feed mFeed, int mPosition, int mTabType) {
		// A count of 0 hides the number; any other value is shown with the suffix.
		if (mFeed.likecnt == 0) {
			holder.tv_praise_number.setText("");
		} else {
			// For example, likecnt 12 shows "12" followed by the suffix.
			holder.tv_praise_number.setText(new StringBuilder(String.valueOf(mFeed.likecnt)).append("赞").toString());
		}
		Drawable praise;
		// A like_flag of -1 selects laud_f with the dynamic_title_bottom color, and onClick then
		// sends addLike; any other value selects laud_t with red text, and onClick sends delLike.
		if (mFeed.like_flag == -1) {
			praise = mContext.getResources().getDrawable(R.drawable.laud_f);
			holder.tv_praise_number.setTextColor(mContext.getResources().getColor(R.color.dynamic_title_bottom));
		} else {
			praise = mContext.getResources().getDrawable(R.drawable.laud_t);
			holder.tv_praise_number.setTextColor(mContext.getResources().getColor(R.color.RED));
		}
		holder.iv_praise.setImageDrawable(praise);
		// Reply and view counts are always shown, zero included; replycnt 0 gives "0" followed by
		// the suffix.
		holder.tv_comment.setText(new StringBuilder(String.valueOf(mFeed.replycnt)).append("跟贴").toString());
		holder.tv_chat_number.setText(new StringBuilder(String.valueOf(mFeed.viewcnt)).append("浏览").toString());

		// Both praise targets get the three-argument listener, so a click animates this row's
		// iv_praise.
		holder.tv_praise_number.setOnClickListener(new IonClinkLintener(mPosition, mTabType, holder.iv_praise));
		holder.ll_praise.setOnClickListener(new IonClinkLintener(mPosition, mTabType, holder.iv_praise));
		holder.tv_comment.setOnClickListener(new IonClinkLintener(mPosition, mTabType));
		holder.tv_chat_number.setOnClickListener(new IonClinkLintener(mPosition, mTabType));
	}

	/**
	 * Each instance keeps the row position from bind time, and onClick looks up mList at that
	 * position, so the list must not shrink before a click unless the rows are rebound.
	 */
	class IonClinkLintener implements View.OnClickListener {
		private int mPosition;
		private int mTabType;
		private ImageView iv_praise;

		public IonClinkLintener(int position, int tabType) {
			mPosition = position;
			mTabType = tabType;
		}

		public IonClinkLintener(int position, int tabType, ImageView iv) {
			mPosition = position;
			mTabType = tabType;
			iv_praise = iv;
		}

		@Override
		public void onClick(View v) {
			Feed feed;
			// One listener class serves every row part by switching on the clicked view's id; an
			// id not listed does nothing.
			switch (v.getId()) {
			case R.id.iv_avatar:// 头像
			case R.id.tv_nickname:// 用户名
				// 个人中心
				if (!isOtherFlag) {
					PersonalHomeActivity.actionLaunch(mContext,new StringBuilder(String.valueOf(mList.get(mPosition).userid)).toString());
				}
				break;
			case R.id.rl_app_part:// 游戏专区
				// 某游戏详情
				GameForumActivitys.actionLaunch(mContext, mList.get(mPosition).foruminfo.id, null);
				break;
			case R.id.ll_praise:// 赞
			case R.id.tv_praise_number://点赞数
				feed = mList.get(mPosition);
				// The animation starts before the request is sent, so it plays whatever the
				// request's outcome.
				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.praise_scale);
				iv_praise.startAnimation(anim);
				// 点赞跟取消点赞请求
				if (feed.like_flag == -1) {
					// The feed id is sent as a string together with the position and
					// mIDynamicListener; like_flag and likecnt are not changed here, so the row's
					// display changes only when it is bound again.
					DynamicUtil.addLike(mContext, String.valueOf(feed.id), mPosition, mIDynamicListener);
				} else {
					DynamicUtil.delLike(mContext, String.valueOf(feed.id), mPosition, mIDynamicListener);
				}
				break;
			case R.id.tv_comment:// 跟贴数
			case R.id.tv_chat_number:// 浏览数目
				// 动态内容详情
				DynamicDetailActivity.actionLaunch(mContext, mList.get(mPosition), mPosition, mIDynamicListener);
				break;
			default:
				break;
			}
		}
	}
	/** 以下下键用于优化容器里的视图的效率和缓存 **/
	static class ViewHolder {
		@InjectView(R.id.tv_title)
		TextView tv_title;// 标题
		@InjectView(R.id.tv_chat_number)
		DrawableLeftTextView tv_chat_number;// 浏览数目
		@InjectView(R.id.tv_from_game)
		TextView tv_from_game;// 来自：游戏
		@InjectView(R.id.gv_dynamic_img)
		FixedGridView gv_dynamic_img;// 内容图片
		@InjectView(R.id.tv_terminal)
		TextView tv_terminal;// 发帖机型
		@InjectView(R.id.tv_post_time)
		TextView tv_post_time;// 发帖时间
		@InjectView(R.id.tv_content)
		TextView tv_content;// 内容
		@InjectView(R.id.tv_praise_number)
		TextView tv_praise_number;// 获赞数
		@InjectView(R.id.iv_avatar)
		ImageView iv_avatar;// 头像
		@InjectView(R.id.ll_praise)
		LinearLayout ll_praise;// 点赞
		@InjectView(R.id.rl_app_part)
		RelativeLayout rl_app_part;// 游戏专区
		@InjectView(R.id.iv_app_icon)
		ImageView iv_app_icon;// 游戏图标
		@InjectView(R.id.tv_comment)
		DrawableLeftTextView tv_comment;// 跟贴数
		@InjectView(R.id.tv_content_show_all)
		TextView tv_content_show_all;// 查看更多内容
		@InjectView(R.id.iv_praise)
		ImageView iv_praise;// 点赞图标
		@InjectView(R.id.tv_nickname)
		TextView tv_nickname;// 昵称

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
