/*
 * Shows one feed post in full. It reads a feed id, list position and tab from the launching
 * intent, fetches the post through FeedApi, and fills in the author, body, pictures, app card,
 * links, forward source, likes and comments. onCreate must bind the views, then build the click
 * handlers and emoji listener, then build the emoji pager, and only then start the load. After
 * each successful load, initDataFirstView fills the one-time parts (first load only) and
 * initDataCompView fills the counts, likes and comments. Like, favourite, forward, report and
 * delete go through DynamicUtil with the tab, position and static listener. The cmtid and
 * replyuserid fields, set through setCommentHint, decide whether a send posts a top-level comment
 * or a reply.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.info.DockDetailPageActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.activity.tribe.AppDetailsActivity;
import com.briveno.qiekenao.adapter.CommentDetailListAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.adapter.FeedContentImgAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.DynamicUtil;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qknbasic.api.FeedApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.AutoCloseEditText;
import com.briveno.widget.CollapsibleTextView;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.ui.widget.FixedListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.widget.RoundImageView;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情
 *
 */
public class DynamicDetailsActivity extends BaseFragmentActivity{
	
	public static final String TAG = DynamicDetailsActivity.class.getSimpleName();
	private Button btn_back,btn_option,btn_send;
	private RoundImageView iv_avatar;//用户头像
	private ImageView iv_zhuanfa,iv_shoucang,iv_delete;//转发，收藏，游戏图标
	private ImageView iv_toolbar_emoji;//表情
	private TextView del_my_dynamic;
	private TextView tv_title,item_userName;//用户昵称
	private CollapsibleTextView item_content;//文字内容
	private TextView app_name,tv_article_from;//游戏名称和版本
	private TextView tv_comment;
	private TextView tv_link;//动态内容中包含的链接
	private TextView tv_inform;
	private TextView tv_post_num;//跟帖数量
	private TextView tv_postTime;//提交时间
	private TextView tv_zan_names,show_all_comment,close_all_comment;//赞人名和查看更多评论
	private LinearLayout rl_comment,ll_zan,app_part,link_part;//评论列表，赞人名列表，游戏版本，链接列表
	private View comment_tip_divider;//评论列表上面的分割线
	private View reply_zan_divider;//点赞和评论列表间的分割线
	
	private FixedGridView gv_dynamic_img;//图片列表
	private FixedListView lv_comment_list;//评论列表
	private AutoCloseEditText et_dynamic_feed;//添加评论输入框
	private ViewPager vp_face;
	private RelativeLayout rl_dynamic_content;
	private LinearLayout ll_bottom;
	private TextView tv_postFrom;
	
	/**
	 * Position and tab from the intent are never used for layout here; they are only passed on to
	 * DynamicUtil, the static listener and DynamicHotHellActivity.
	 */
	private int mPosition;
	private int mTab;
	private String feedId;//动态id
	/**
	 * Static, so one listener is shared by every instance of this screen; it is null-checked where
	 * called directly, and handed as is to DynamicUtil and DynamicHotHellActivity.
	 */
	private static DynamicListener mDdynamicListener;
	/**
	 * Target of the next send. When both cmtid and replyuserid are empty, the send posts a
	 * top-level comment on the post; setCommentHint fills them with a comment id and its author id
	 * to make the next send a reply.
	 */
	private String cmtid = "";
	private String replyuserid = "";
	public static final int INFO_DYNAMIC = 1010;
	public static final int TRIBE_DYNAMIC = 1011;
	public static final int FEED_DYNAMIC_PAGE = 1012;
	
	private CommentDetailListAdapter adapter;
	private ArrayList<View> mViewArrayList;
	
	/**
	 * 0 means not favourited and 1 means favourited; it is seeded from the server in
	 * initDataFirstView and flipped locally on each tap before the request goes out.
	 */
	private int favorite_flag = 0;
	/**
	 * 0 means the current user has not liked the post and 1 means they have; it picks the label of
	 * the popup's like entry and which request that entry sends.
	 */
	private int like_flag = 0;
	private List<Comment> commentList;
	/**
	 * Nicknames of users who liked the post; rebuilt from the server list in initDataCompView and
	 * edited locally by like and unlike so the names line changes without a reload.
	 */
	private List<String> likeUserList = new ArrayList<String>();
	private Feed feed;
	private SmileFacePagerView.SmileFaceListener smileFaceListener;

	private TextView trans_tip,trans_name;
	private LinearLayout trans_from;
	
	private RelativeLayout trans_matou;
	private TextView matou_desc;
	private ImageView matou_img;
	
	/**
	 * Set only when the shown app card has an appdetail (and, for a forwarded post, also a
	 * game_info); the app card click opens the app page only when this and its appurl are set,
	 * otherwise it shows a toast.
	 */
	private AppInfo appinfo = null;
	
	/**
	 * Order matters here: setOnClickListener creates smileFaceListener, which InitView hands to
	 * each emoji page, and InitView reads the feed id that initData then requests.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dynamic_detail);
		findViewById();
		setOnClickListener();
		InitView();
		initData(true);
		
	}
	
	/**
	 * Binds every widget field from the layout; all later setup uses these fields, so this runs
	 * first.
	 */
	private void findViewById(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_option = (Button) findViewById(R.id.btn_option);
		btn_send = (Button) findViewById(R.id.btn_send);
		
		iv_avatar = (RoundImageView) findViewById(R.id.item_userHead);
		iv_zhuanfa = (ImageView) findViewById(R.id.iv_zhuanfa);
		iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_toolbar_emoji = (ImageView) findViewById(R.id.iv_toolbar_emoji);
		del_my_dynamic = (TextView) findViewById(R.id.del_my_dynamic);
		tv_title = (TextView) findViewById(R.id.tv_title);
		item_userName = (TextView) findViewById(R.id.item_userName);
		item_content = (CollapsibleTextView) findViewById(R.id.item_content);
		app_name = (TextView) findViewById(R.id.app_name);
		tv_article_from = (TextView) findViewById(R.id.tv_article_from);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_link = (TextView) findViewById(R.id.tv_link);
		tv_inform = (TextView) findViewById(R.id.tv_inform);
		tv_post_num = (TextView) findViewById(R.id.tv_post_num);
		tv_postTime = (TextView) findViewById(R.id.tv_postTime);
		tv_zan_names = (TextView) findViewById(R.id.tv_zan_names);
		show_all_comment = (TextView) findViewById(R.id.show_all_comment);
		close_all_comment= (TextView) findViewById(R.id.close_all_comment);
		rl_comment = (LinearLayout) findViewById(R.id.rl_comment);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		app_part = (LinearLayout) findViewById(R.id.app_part);
		link_part = (LinearLayout) findViewById(R.id.link_part);
		comment_tip_divider = findViewById(R.id.comment_tip_divider);
		reply_zan_divider = findViewById(R.id.reply_zan_divider);
		
		gv_dynamic_img = (FixedGridView) findViewById(R.id.gv_dynamic_img);
		lv_comment_list = (FixedListView) findViewById(R.id.lv_comment_list);
		et_dynamic_feed = (AutoCloseEditText) findViewById(R.id.et_dynamic_feed);
		vp_face = (ViewPager) findViewById(R.id.vp_face);
		
		trans_matou = (RelativeLayout) findViewById(R.id.trans_matou);
		matou_desc = (TextView) findViewById(R.id.matou_desc);
		matou_img = (ImageView) findViewById(R.id.matou_img);
		
		trans_from = (LinearLayout) findViewById(R.id.trans_from);
		trans_tip = (TextView) findViewById(R.id.trans_tip);
		trans_name = (TextView) findViewById(R.id.trans_name);
		rl_dynamic_content = (RelativeLayout) findViewById(R.id.rl_dynamic_content);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tv_postFrom = (TextView) findViewById(R.id.tv_postFrom);
	}
	
	/**
	 * Hides the content and bottom bar until a load succeeds, reads the intent extras (a missing
	 * position or tab defaults to 0) and builds a four-page emoji pager.
	 */
	private void InitView(){
		rl_dynamic_content.setVisibility(View.GONE);
		ll_bottom.setVisibility(View.GONE);
		feedId = getIntent().getStringExtra("feedId");
		mPosition = getIntent().getIntExtra("position", 0);
		mTab = getIntent().getIntExtra("tab", 0);
		tv_title.setText(getResources().getString(R.string.dynamic_details_title));
		btn_option.setVisibility(View.GONE);
		mViewArrayList = new ArrayList<View>();
		// Each page gets its index 0 to 3 and the listener already created in setOnClickListener;
		// all four share it.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext,smileFaceListener,0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext,smileFaceListener,1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext,smileFaceListener,2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext,smileFaceListener,3);
		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);
		vp_face.setAdapter(new FaceViewPagerAdapter(mViewArrayList));
		vp_face.setCurrentItem(0);
	}
	
	/**
	 * Creates the emoji listener and one click listener that dispatches on view id, attaches that
	 * listener to each clickable view, and adds the comment-row tap handler.
	 */
	private void setOnClickListener(){
		smileFaceListener = new SmileFacePagerView.SmileFaceListener() {
			@Override
			public void onSelectedFace(int viewPosition, int position) {
				// The face index comes from the pager's current page, not viewPosition, with 20
				// faces per page assumed: page 2, position 5 gives index 45, used for both the
				// face text and its thumbnail, and the span goes in at the cursor.
				int page = vp_face.getCurrentItem();
				et_dynamic_feed
						.getText()
						.insert(et_dynamic_feed.getSelectionStart(),
								FeedUtil.getSpannableString(
										mContext,
										((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20+ position],
										FeedUtil.mThumbIds[page * 20 + position]));
			}
		};
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
					finish();
					break;
				// The keyboard is closed first so it and the emoji panel are not open together;
				// the panel then toggles.
				case R.id.iv_toolbar_emoji:
					DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
					if(vp_face.getVisibility() == View.VISIBLE){
						vp_face.setVisibility(View.GONE);
					}else{
						vp_face.setVisibility(View.VISIBLE);
					}
					break;
				// Sends to whatever target setCommentHint last stored in cmtid and replyuserid.
				case R.id.btn_send://发送评论
					taskAddComment(feedId, cmtid, replyuserid);
					break;
				case R.id.tv_comment://评论
					showPopWindow();
					break;
				case R.id.item_userHead:
					if(feed != null)
						UserInfoFragmentActivity.actionLaunch(mContext, String.valueOf(feed.userid));
					break;
				case R.id.iv_zhuanfa:
					transDialog(0,"",0);
					break;
				// The flag and icon flip before the request is sent, so the new state shows at
				// once.
				case R.id.iv_shoucang://收藏
					if(0 == favorite_flag){
						favorite_flag = 1;
						iv_shoucang.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect_click));
						taskAddFavorite();
					}else{
						favorite_flag = 0;
						iv_shoucang.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect));
						taskDelfavoriteFeed();
					}
					break;
				// Prefers the post's own link card and falls back to the forwarded post's card;
				// with neither, the tap does nothing.
				case R.id.trans_matou:
					if(feed.link_info != null)
						DockDetailPageActivity.actionLaunch(mContext, feed.link_info.url, feed.link_info.title, 2);
					else if(feed.trans_info != null && feed.trans_info.link_info != null)
						DockDetailPageActivity.actionLaunch(mContext, feed.trans_info.link_info.url, feed.trans_info.link_info.title, 2);
					break;
				case R.id.app_part:
					if(appinfo != null && appinfo.appurl != null){
						AppDetailsActivity.actionLaunch(mContext, appinfo, 3);
					}else{
						MessageToast.showToast(getString(R.string.not_game_address), Toast.LENGTH_SHORT);
					}
					break;
				// Uses the post's own link when linkurl is non-empty, otherwise the forwarded
				// post's link, in the same order initDataFirstView used to fill tv_link.
				case R.id.link_part:
				case R.id.tv_link:
					if(!TextUtils.isEmpty(feed.linkurl)){//链接地址不为空
						PageWebViewActivity.actionLaunch(mContext, feed.linkdesc, 8, feed.linkurl);
					}else{//链接地址为空，取转发动态的链接地址
						PageWebViewActivity.actionLaunch(mContext, feed.trans_info.linkdesc, 8, feed.trans_info.linkurl);
					}
					break;
				// Type 1 asks for confirmation before deleting the whole post.
				case R.id.del_my_dynamic:
					transDialog(1,"",0);
					break;
				case R.id.tv_inform:
					reportDialog(feedId);
					break;
				// Opens the follow-up thread screen, passing the tab, position and static listener
				// along.
				case R.id.tv_post_num:
					DynamicHotHellActivity.actionLaunch(mContext,feedId,mPosition,mTab,mDdynamicListener);
					break;
				// Expanding and collapsing only switch the adapter's open state and swap which of
				// the two toggle labels is visible.
				case R.id.show_all_comment:
					adapter.setIsOpenListener(true);
					show_all_comment.setVisibility(View.GONE);
					close_all_comment.setVisibility(View.VISIBLE);
					break;
				case R.id.close_all_comment:
					adapter.setIsOpenListener(false);
					show_all_comment.setVisibility(View.VISIBLE);
					close_all_comment.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		btn_back.setOnClickListener(listener);
		iv_zhuanfa.setOnClickListener(listener);
		link_part.setOnClickListener(listener);
		tv_link.setOnClickListener(listener);
		
		close_all_comment.setOnClickListener(listener);
		show_all_comment.setOnClickListener(listener);
		iv_toolbar_emoji.setOnClickListener(listener);
		iv_shoucang.setOnClickListener(listener);
		btn_send.setOnClickListener(listener);
		tv_comment.setOnClickListener(listener);
		del_my_dynamic.setOnClickListener(listener);
		tv_post_num.setOnClickListener(listener);
		tv_inform.setOnClickListener(listener);
		iv_avatar.setOnClickListener(listener);
		app_part.setOnClickListener(listener);
		
		trans_matou.setOnClickListener(listener);
		
		lv_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				// Taps are ignored until comments exist; the tapped row index is used directly as
				// the index into commentList.
				if(null != commentList && commentList.size() > 0){
					Comment comment = commentList.get(position);
					// Tapping one's own comment offers to delete it, passing its row index;
					// tapping someone else's makes the next send a reply to that comment and opens
					// the keyboard.
					if(comment.userinfo.userid.equals(Users.getUserid(mContext))){
						transDialog(2,comment.id,position);
					}else{
						setCommentHint(comment.id,comment.userid,comment.userinfo);
						DeviceUtil.openKeyboard(mContext, et_dynamic_feed);
					}
				}
			}
		});
	}
	
	/**
	 * When isFirst is true, the content and bottom bar are revealed and the one-time views are
	 * built. Either way, the counts, comments and likes are refreshed from the fresh feed.
	 */
	private void initData(final boolean isFirst){
		// The loading dialog is closed in each of the three callbacks. A success whose data is
		// null changes nothing, so on the first load the content stays hidden.
		isShowDialog(true);
		FeedApi.getInstance(mContext).getDynamicDetail(feedId, new ResultCallback<Feed>() {
			@Override
			public void onException(Result<Feed> e) {
				isShowDialog(false);
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
			@Override
			public void onEntitySuccess(Result<Feed> entity) {
				isShowDialog(false);
				feed = entity.data;
				if(null != feed){
					if(isFirst){
						rl_dynamic_content.setVisibility(View.VISIBLE);
						ll_bottom.setVisibility(View.VISIBLE);
						initDataFirstView();
					}
					initDataCompView();
				}
			}
			@Override
			public void onEntityError(Result<Feed> err) {
				isShowDialog(false);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Fills the parts set once per screen. Many parts fall back from the post's own data to its
	 * forwarded post in trans_info, and later blocks can overwrite what earlier ones set, so the
	 * order of the blocks decides what is finally shown.
	 */
	private void initDataFirstView(){
		User user_info = feed.userinfo;
		if(null != user_info && !TextUtils.isEmpty(user_info.avatar)){
			// Requests a larger avatar by swapping the first "small" in the URL for "big", so
			// .../small/a.jpg becomes .../big/a.jpg; this also changes the string stored in
			// feed.userinfo.
			if(user_info.avatar.contains("small")){
				user_info.avatar = user_info.avatar.replaceFirst("small","big");
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(iv_avatar, user_info.avatar);
		}else{
			iv_avatar.setBackgroundResource(R.drawable.default_user_icon);
		}
		if(null != user_info)
			item_userName.setText(user_info.nickname);
			
		/* 收藏标识 */
		favorite_flag = feed.favorite_flag;
		// Any value other than 0 shows the favourited icon.
		if(feed.favorite_flag == 0){
			iv_shoucang.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect));
		}else{
			iv_shoucang.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect_click));
		}
		/* 图片列表 */
		if(null != feed.pics && feed.pics.size() > 0){
			// The adapter also handles picture taps. An empty own picture list falls through to
			// the forwarded post's pictures; with neither, the grid gets no adapter.
			FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(feed.pics,mContext);
			gv_dynamic_img.setAdapter(img_adapter);
			gv_dynamic_img.setOnItemClickListener(img_adapter);
		}else if(null != feed.trans_info && feed.trans_info.pics != null){
			FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(feed.trans_info.pics, mContext);
			gv_dynamic_img.setAdapter(img_adapter);
			gv_dynamic_img.setOnItemClickListener(img_adapter);
		}
		/* 文字内容 */
		if(feed.body != null && !TextUtils.isEmpty(feed.body)){
			// Own body first, then the forwarded body; this text may still be replaced by the
			// link-card block and the forward-type switch below.
			item_content.setVisibility(View.VISIBLE);
			item_content.setFullDesc(FaceUtil.textAddFace(mContext, feed.body), TextView.BufferType.NORMAL);
		}else if(null != feed.trans_info && feed.trans_info.body != null){
			item_content.setVisibility(View.VISIBLE);
			item_content.setFullDesc(FaceUtil.textAddFace(mContext,feed.trans_info.body), TextView.BufferType.NORMAL);
		}else{
			item_content.setVisibility(View.GONE);
		}
		
			
			  /** app */ 
			 if(feed.app_info != null){//动态
				app_part.setVisibility(View.VISIBLE);
				app_name.setText(feed.app_info.appname);
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(iv_delete, feed.app_info.appicon);
				if(null != feed.app_info.appdetail){
					// An own app becomes clickable through appinfo only when it has an appdetail;
					// without one, its appkey is shown as the second line instead.
					appinfo = feed.app_info;
					tv_article_from.setText(feed.app_info.appdetail);
				}else{
					tv_article_from.setText(feed.app_info.appkey);
				}
				/* 转发动态游戏信息 */
			}else if(feed.app_info == null && feed.trans_info != null && feed.trans_info.app_info != null){
				// For a forwarded app the card is shown, but appinfo is set only if both appdetail
				// and game_info exist.
				app_part.setVisibility(View.VISIBLE);
				app_name.setText(feed.trans_info.app_info.appname);
				BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(iv_delete, feed.trans_info.app_info.appicon);
				if(null != feed.trans_info.app_info.appdetail){
					if(null != feed.trans_info.app_info.game_info){
						appinfo = feed.trans_info.app_info;
					}
					tv_article_from.setText(feed.trans_info.app_info.appdetail);
				}else{
					tv_article_from.setText(feed.trans_info.app_info.appkey);
				}
			}else{
				app_part.setVisibility(View.GONE);
			}
			
			 /** 客户端 */ 
			 if(feed.terminal.equals("aphone-ng")){//安卓
				// Only the two exact terminal strings are matched; every other value, including an
				// empty one, shows the third client label.
				tv_postFrom.setText(mContext.getResources().getString(R.string.android_client));
			}else if(feed.terminal.equals("iphone-ng")){//iphone
				tv_postFrom.setText(mContext.getResources().getString(R.string.iphone_client));
			}else{//wphone
				tv_postFrom.setText(mContext.getResources().getString(R.string.wphone_client));
			}
			
			/** 链接地址 */ 
			if(feed.link_info != null){
				// This visibility and text are overwritten by the linkurl block right after, which
				// alone decides the final state: a post with link_info but no linkurl or linkdesc
				// ends with link_part hidden.
				link_part.setVisibility(View.VISIBLE);
				tv_link.setText(feed.link_info.url);
			}else{
				link_part.setVisibility(View.GONE);
			}
			
			// Both url and description must be non-empty; the forwarded link is used only when the
			// post has no linkurl of its own.
			if(!TextUtils.isEmpty(feed.linkurl) && !TextUtils.isEmpty(feed.linkdesc)){
				link_part.setVisibility(View.VISIBLE);
				tv_link.setText(feed.linkdesc);
			}else if(TextUtils.isEmpty(feed.linkurl) && feed.trans_info != null && !TextUtils.isEmpty(feed.trans_info.linkurl) && !TextUtils.isEmpty(feed.trans_info.linkdesc)){
				link_part.setVisibility(View.VISIBLE);
				tv_link.setText(feed.trans_info.linkdesc);
			}else{
				link_part.setVisibility(View.GONE);
			}
			
			tv_postTime.setText(StringUtil.fixTimeFormateFromYMD(feed.raw_add_time));
			int typeid = feed.typeid;
			String description = null;
			if(feed.link_info != null){//本动态的link_info
				// The link card follows the same own-then-forwarded order as the click handler on
				// trans_matou.
				trans_matou.setVisibility(View.VISIBLE);
				BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(matou_img, feed.link_info.thumb);
				description = feed.link_info.title;
			}else if(feed.link_info == null && feed.trans_info != null && feed.trans_info.link_info != null){//转发动态的 trans_info.link_info
				// For a forwarded link card, the body shown is forced to the forwarded post's
				// body, replacing any own body set above, or hidden when that body is empty.
				trans_matou.setVisibility(View.VISIBLE);
				BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(matou_img, feed.trans_info.link_info.thumb);
				description = feed.trans_info.link_info.title;
				if(feed.trans_info.body != null && !"".equals(feed.trans_info.body)){
					item_content.setVisibility(View.VISIBLE);
					item_content.setFullDesc(FaceUtil.textAddFace(mContext, feed.trans_info.body), TextView.BufferType.NORMAL);
				}else{
					item_content.setVisibility(View.GONE);
				}
			}else{//默认直接隐藏
				trans_matou.setVisibility(View.GONE);
			}
			// An empty title leaves matou_desc with whatever text it already had.
			if(!TextUtils.isEmpty(description)){
				matou_desc.setText(description);
			}
			switch (typeid) {
			// Types 1 to 3 hide the forward source; types other than 1 to 4 leave it as the layout
			// set it.
			case 1:
			case 2:
			case 3:
				trans_from.setVisibility(View.GONE);
				break;
			case 4:
						// A transid other than "0" with no trans_info shows the deleted-content
						// notice, which overrides any body set above; a null transid also passes
						// this test.
						if(!"0".equals(feed.transid) && feed.trans_info == null){
								item_content.setFullDesc(getResources().getString(R.string.content_delete_end), TextView.BufferType.NORMAL);
								item_content.setVisibility(View.VISIBLE);
						}
						if(feed.trans_info != null && feed.trans_info.userinfo != null){
							trans_from.setVisibility(View.VISIBLE);
							trans_tip.setVisibility(View.VISIBLE);
							trans_name.setText(feed.trans_info.userinfo.nickname);
						}else{
							trans_from.setVisibility(View.GONE);
							trans_tip.setVisibility(View.GONE);
						}
				break;
			default:
				break;
			}
			
			/** 举报 收藏 转发*/
			if(String.valueOf(feed.userid).equals(Users.getUserid(mContext))){//是自己的
				tv_inform.setVisibility(View.GONE);
				iv_shoucang.setVisibility(View.GONE);
				iv_zhuanfa.setVisibility(View.GONE);
			}else{
				tv_inform.setVisibility(View.VISIBLE);
				iv_shoucang.setVisibility(View.VISIBLE);
				iv_zhuanfa.setVisibility(View.VISIBLE);
			}
			
			/** 删除  */
			if(String.valueOf(feed.userid).equals(Users.getUserid(mContext)) || "1".equals(""+Users.getRoleid(mContext))){//是自己发的帖或角色为1，显示删除
				// Delete is offered to the author or to a user whose roleid is 1, both compared as
				// text.
				del_my_dynamic.setVisibility(View.VISIBLE);
			}else{//否则隐藏删除
				del_my_dynamic.setVisibility(View.GONE);
			}
			//表示默认未点赞
			if(null == feed.like_info || (feed.like_info != null && feed.like_info.self_like == 0)){
				// A missing like_info counts as not liked; a self_like other than 0 or 1 leaves
				// like_flag unchanged.
				like_flag = 0;
			}else if(feed.like_info != null && feed.like_info.self_like == 1){
				like_flag = 1;
			}
	}
	
	/**
	 * Redraws the likes line after a local like or unlike. List.toString gives "[a, b]", and
	 * cutting off the first and last characters leaves "a, b". With no likes left, the whole
	 * likes-and-comments block hides only if the post had no comment list at all.
	 */
	private void updataLikeUser(){
		if(likeUserList.size() > 0){//点赞人数大于0
			ll_zan.setVisibility(View.VISIBLE);
			rl_comment.setVisibility(View.VISIBLE);
			String str = likeUserList.toString(); 
			String likeUser = str.substring(1, str.length()-1);
			tv_zan_names.setText(likeUser);
			reply_zan_divider.setVisibility(View.VISIBLE);
		}else{
			ll_zan.setVisibility(View.GONE);
			reply_zan_divider.setVisibility(View.GONE);
			if(feed.cmtlist == null)
				rl_comment.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs after every successful load, so it replaces the comment adapter and the like names each
	 * time rather than appending to them.
	 */
	private void initDataCompView(){
		/*1：回帖数
		  2:点赞数
		 * 3：评论数
		 **/
		if(feed.privacy_flag == 0){//不是回复帖
			// privacy_flag 0 shows the plain comment entry and resets the input to a top-level
			// comment; any other value shows the follow-up count instead and hides the comment
			// entry.
			tv_post_num.setVisibility(View.GONE);
			tv_comment.setVisibility(View.VISIBLE);
			setCommentHint("","",feed.userinfo);
		}else{//is 回复帖
			/* 回复帖数 */
			tv_post_num.setText(feed.cmtcnt+"跟贴");
			// The follow-up count is also reported to the static listener with the tab and
			// position.
			if(null != mDdynamicListener)
				mDdynamicListener.onHotHellNumber(mTab, mPosition, feed.cmtcnt,feedId);
			tv_post_num.setVisibility(View.VISIBLE);
			tv_comment.setVisibility(View.GONE);
			if(null != feed.userinfo)
			et_dynamic_feed.setHint("跟帖:" + feed.userinfo.nickname);
		}
			/* 评论列表 */
			if(null != feed.cmtlist){
				// The expand label appears only when the server total exceeds 2: a total of 3
				// shows it, while 2 hides both labels. The list starts collapsed.
				if(feed.cmtlist.total > 2){//评论列表大于2条的时候
					close_all_comment.setVisibility(View.GONE);
					show_all_comment.setVisibility(View.VISIBLE);
					comment_tip_divider.setVisibility(View.VISIBLE);
				}else{
					show_all_comment.setVisibility(View.GONE);
					close_all_comment.setVisibility(View.GONE);
					comment_tip_divider.setVisibility(View.GONE);
				}
				// commentList refers to the same list object as feed.cmtlist.list, so later local
				// adds and removes change the list the adapter was built with.
				commentList = feed.cmtlist.list;
				adapter = new CommentDetailListAdapter(mContext, commentList, new DynamicDetailListener());
				lv_comment_list.setAdapter(adapter);
			}
			
			/* 点赞人数列表 */
			if(null != feed.like_info && feed.like_info.total > 0){
				// Only the nicknames in like_info.list are used; the names line is set only when
				// at least one name came back.
				ll_zan.setVisibility(View.VISIBLE);
				final List<User> list = feed.like_info.list;
				likeUserList.clear();
				for(User user : list){
					likeUserList.add(user.nickname);
				}
				if(likeUserList.size() > 0){
					String str = likeUserList.toString(); 
					String likeUser = str.substring(1, str.length()-1);
					tv_zan_names.setText(likeUser);
				}
			}else{
				ll_zan.setVisibility(View.GONE);
			}
			
			/* 控制点赞和评论的分割线是否显示 */
			if(null != feed.like_info 
					&& null != feed.cmtlist 
					&& null != feed.cmtlist.list){
				// The divider needs both a like_info and a comment list; whether either is empty
				// is not checked.
				reply_zan_divider.setVisibility(View.VISIBLE);
			}else{
				reply_zan_divider.setVisibility(View.GONE);
			}
			
			/* 控制点赞评论区域 */
			if(null == feed.like_info && 
					(null == feed.cmtlist || 
					null == feed.cmtlist.list)){
				// The block hides only when there is neither like info nor a comment list.
				rl_comment.setVisibility(View.GONE);
			}else{
				rl_comment.setVisibility(View.VISIBLE);
			}
			
	}
	
	/**
	 * Type 0 is forward, 1 deletes the post, and any other value deletes a comment; here cmtid and
	 * mPosition are the comment's id and row index, and they shadow the fields of the same names.
	 */
	private void transDialog(final int type,final String cmtid,final int mPosition) {
		String contents[] = null;
		String title = "";
		if (type == 0) {
			contents = new String[] { getResources().getString(R.string.trans),getResources().getString(R.string.cancel) };
			title = getResources().getString(R.string.trans_title);
		} else if (type == 1) {
			contents = new String[] { getResources().getString(R.string.ok),getResources().getString(R.string.cancel) };
			title = getResources().getString(R.string.confirm_delete_dynamic);
		} else {
			contents = new String[] { getResources().getString(R.string.ok),getResources().getString(R.string.cancel) };
			title = getResources().getString(R.string.confirm_delete_comment);
		}

		SimpleListDialog dialog = new SimpleListDialog(mContext, title,contents, new ListDialog.IOnListItemClickListener() {
			@Override
			public void onListItemClick(ListDialog dialog, int position) {
				dialog.dismiss();
				// Only the first entry acts; the second is cancel and just closes the dialog.
				switch (position) {
				case 0:
					if (type == 0) {
						taskTrans();
					} else if (type == 1) {
						taskDel();
					} else if (type == 2) {
						taskDelComment(cmtid,mPosition);
					}
					break;
				default:
					break;
				}
			}
		});
		dialog.getTitleView().setText(title);
		dialog.getTitleView().setTextAppearance(mContext,
				R.style.Text_Gray_Slight);
		dialog.show();
	}
	
	
	/**
	 * The first button sends the report through taskReportUser, which reports the post by the
	 * feedId field with the fixed report_content text.
	 */
	private void reportDialog(final String feedid) {
		CustomDialog dialog = new CustomDialog(mContext,
				mContext.getString(R.string.re_report_user), mContext
						.getResources().getString(R.string.report_content),
				false, new CustomDialog.IOnClickLinstener() {
					@Override
					public void onClick(Dialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							taskReportUser();
						}
					}
				});
		dialog.show();
	}
	
	/**
	 * 转发
	 */
	private void taskTrans() {
		DynamicUtil.trans(mContext, feedId, mTab,mPosition, mDdynamicListener);
	}
	
	/**
	 * Pops a small like/comment menu next to tv_comment, labelled from like_flag.
	 */
	private void showPopWindow(){
		LayoutInflater inflater = (LayoutInflater) mContext  
        .getSystemService(LAYOUT_INFLATER_SERVICE);  
		// 获取弹出框的布局View  
		View view = inflater.inflate(R.layout.layout_dynamic_comment, null);
		TextView tv_zan = (TextView) view.findViewById(R.id.tv_zan);
		ImageView icon_good = (ImageView) view.findViewById(R.id.icon_good);
		if(like_flag == 0){
			tv_zan.setText(R.string.dynamic_zan);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_to_good));
		}else{
			tv_zan.setText(R.string.dynamic_zan_cancel);
			icon_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_good));
		}
		// 获取屏幕的宽度像素  
		WindowManager wm = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);  
		// The popup is a third of the screen width wide and a ninth of it tall: on a screen 1080
		// px wide that is 360 by 120.
		int width = wm.getDefaultDisplay().getWidth();
		// 创建PopuWindow对象  
		final PopupWindow popupWindow = new PopupWindow(view, width/3, width/9);  
		// 设置PopuWindow的属性  
		popupWindow.setFocusable(true);// 取得焦点  
		// 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的  
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		popupWindow.setContentView(view);
		// A negative x offset shifts it left by its own width plus 4 px, e.g. -364 for a popup 360
		// px wide.
		int xOff = -popupWindow.getWidth()-4; 
	    popupWindow.showAsDropDown(tv_comment,xOff,0);
	    LinearLayout ll_good = (LinearLayout) view.findViewById(R.id.ll_good);
	    ll_good.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View arg0) { 
	            popupWindow.dismiss();
	            // like_flag flips along with the request, so reopening the popup right away offers
	            // the opposite action.
	            if(like_flag == 0){//未赞状态，点赞
	            	taskAddLike();
	            	like_flag = 1;
	            }else{//已赞状态，取消赞
	            	like_flag = 0;
	            	taskDelLike();
	            }
	        } 
	    }); 
	    LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
	    ll_comment.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View arg0) { 
	            popupWindow.dismiss();
	            // Resets the target to a top-level comment on the post before showing the
	            // keyboard.
	            setCommentHint("","",feed.userinfo);
				DeviceUtil.openKeyboard(mContext, et_dynamic_feed);
	        } 
	    }); 
	}
	
	/**
	 * 点赞
	 */
	private void taskAddLike() {
		// The current user's nickname is added and the names are redrawn before the request,
		// without waiting for its result.
		likeUserList.add(Users.getNickName(mContext));
		updataLikeUser();
		DynamicUtil.like(mContext, feedId, mTab,mPosition, mDdynamicListener);
	}
	
	/**
	 * 取消点赞
	 */
	private void taskDelLike() {
		// Removes the first entry equal to the current nickname and redraws the names before the
		// request.
		likeUserList.remove(Users.getNickName(mContext));
		updataLikeUser();
		DynamicUtil.cancelLike(mContext, feedId, mTab,mPosition, mDdynamicListener);
	}
	
	/**
	 * 评论
	 */
	private void taskAddComment(String feedid,final String cmtid,final String replyuserid) {
		// Input is trimmed before the checks: empty text and text longer than 100 characters each
		// only show a toast, and nothing is sent.
		String content = et_dynamic_feed.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			MessageToast.showToast(R.string.no_null_content, Toast.LENGTH_SHORT); 
		}else if(content.length() > 100){
			MessageToast.showToast(getResources().getString(R.string.limt_100), Toast.LENGTH_SHORT);
		}else{
			isShowDialog(true);
			FeedApi.ParamFeedAddComment param = new FeedApi.ParamFeedAddComment();
			param.content = content;
			param.feedid = feedid;
			param.cmtid = cmtid;
			param.replyuserid = replyuserid;
			FeedApi.getInstance(mContext).addcomment(param, new ResultCallback<Comment>() {
				@Override
				public void onException(Result<Comment> e) {
					isShowDialog(false);
					Toast.makeText(mContext, e.error_msg, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onEntitySuccess(Result<Comment> entity) {
					isShowDialog(false);
					// On success the input is cleared and the returned comment goes to the top of
					// the list; the adapter is created here if the post had no comment list when
					// loaded.
					et_dynamic_feed.setText("");
					if(commentList == null){
						commentList = new ArrayList<Comment>();
					}
					commentList.add(0,entity.data);
					if(null == adapter){
						adapter = new CommentDetailListAdapter(mContext, commentList, new DynamicDetailListener());
						lv_comment_list.setAdapter(adapter);
					}else
						adapter.setData(commentList);
					// Clears cmtid and replyuserid so the next send is a top-level comment again.
					setCommentHint("","",feed.userinfo);
				}
				@Override
				public void onEntityError(Result<Comment> err) {
					isShowDialog(false);
					Toast.makeText(mContext, err.error_msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 举报
	 */
	 private void taskReportUser() {
		 String content = mContext.getString(R.string.report_content);
		 DynamicUtil.report(mContext, feedId, mTab, mPosition, content, mDdynamicListener);
	}
	
	private void taskAddFavorite(){
		DynamicUtil.favorite(mContext, feedId, mTab, mPosition, mDdynamicListener);
	}
	/**
	 * 删除动态
	 */
	private void taskDel() {
		// Uses a local listener rather than the static one, so this screen finishes after the
		// delete; that listener then forwards to the static listener.
		DynamicUtil.deleteSubject(mContext, feedId, mTab, mPosition, new DynamicDetailListener());
	}
	
	private void taskDelfavoriteFeed() {
		DynamicUtil.cancelFavorite(mContext, feedId, mTab, mPosition, mDdynamicListener);
	}

	/**
	 * Handles the post delete: runs the base handling, closes this screen, then passes the same
	 * arguments to the static listener if one is set.
	 */
	class DynamicDetailListener extends DynamicListener{
		@Override
		public void deleteSubject(int type,int position,String feedId) {
			super.deleteSubject(type, position, feedId);
			finish();
			if(null != mDdynamicListener)
				mDdynamicListener.deleteSubject(type, position, feedId);
		}
	}

	/** 删除评论 */
	private void taskDelComment(String cmtid,int position) {
		// The row leaves the list before the request is sent. Labels change only when nobody likes
		// the post: with no comments left the whole block hides, and with more than 2 left both
		// the expand and collapse labels are shown.
		commentList.remove(position);
		adapter.setData(commentList);
		if(null == likeUserList || likeUserList.size() <= 0){
			if(null != commentList && commentList.size() == 0){//评论内容0条，点赞0人，没有展示分割线,隐藏点赞评论区域
				rl_comment.setVisibility(View.GONE);
				show_all_comment.setVisibility(View.GONE);
				close_all_comment.setVisibility(View.GONE);
			}else if(commentList.size() > 2){
				show_all_comment.setVisibility(View.VISIBLE);
				close_all_comment.setVisibility(View.VISIBLE);
			}
		}
		// position is the row index from the list tap; it is passed on with the comment id.
		DynamicUtil.deleteComment(mContext, cmtid, mTab,mPosition, position, mDdynamicListener);
	}
	
	/**
	 * Stores the reply target that the send button reads. An empty cmtid gives a "评论" (comment)
	 * hint and a non-empty one a "回复" (reply) hint with the user's nickname; a null user leaves
	 * the hint as it was but the ids are still stored.
	 */
	private void setCommentHint(String cmtid,String replyuserid,User user){
		this.cmtid = cmtid;
		this.replyuserid = replyuserid;
		if(user != null){
			if(TextUtils.isEmpty(cmtid)){
				et_dynamic_feed.setHint("评论:" + user.nickname);
			}else{
				et_dynamic_feed.setHint("回复:" + user.nickname);
			}
		}
	}
	
		/*** 用于完成返回功能 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back first closes the emoji panel if it is shown; only a second back closes the
			// keyboard and finishes. Either way the back key is consumed, and other keys go to the
			// superclass.
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (vp_face.isShown()) {
					vp_face.setVisibility(View.GONE);
				} else{
					DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
					finish();
				}
				consumed = true;
			} else {
				consumed = super.onKeyDown(keyCode, event);
			}
			return consumed;
		}
}
