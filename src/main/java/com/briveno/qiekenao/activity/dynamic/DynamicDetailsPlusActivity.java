/*
 * Shows one feed post in full, loaded by id through FeedApi, and lets the user like, comment,
 * reply, forward, favorite, report or delete it. Screens launch it through actionLaunch, which
 * puts the caller's DynamicListener in a static field and passes the feed id, tab and list
 * position as extras. onCreate binds views, installs handlers, reads the extras and builds the
 * emoji pager, then initData fetches the feed. When the feed arrives, initDataCompView runs a
 * fixed series of setters that fill the views from the shared feed object, and later setters may
 * override earlier ones. Most actions change the local feed and views first, then call DynamicUtil
 * with the tab and position so the caller's list can mirror the change through the static
 * listener.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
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
import com.briveno.qknbasic.api.entity.LikeInfo;
import com.briveno.qknbasic.api.entity.LinkInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.AutoCloseEditText;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.ui.widget.FixedListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.bean.FaceEntity;

public class DynamicDetailsPlusActivity extends BaseFragmentActivity {
    /**
     * Log tag passed to Logger in taskDelLike.
     */
    public static final String TAG = "DynamicDetailsActivity";
    public static final int INFO_DYNAMIC = 1010;
    public static final int TRIBE_DYNAMIC = 1011;
    public static final int FEED_DYNAMIC_PAGE = 1012;
    private SmileFacePagerView.SmileFaceListener smileFaceListener;
    private Feed feed;
    /**
     * Position and tab of the post in the caller's list, read from the intent with a default of 0
     * and passed unchanged to every DynamicUtil call and listener callback so the caller can find
     * the matching row.
     */
    private int mPosition;
    private int mTab;
    /**
     * 1 while the current user has liked the post, 0 otherwise. setPostsAndFrom sets it from
     * feed.like_info and the popup's like item flips it; it picks between taskAddLike and
     * taskDelLike and sets which label and icon the popup shows.
     */
    private int like_flag = 0;
    private ViewPager vp_face;
    private ArrayList<View> mViewArrayList;
    private TextView tv_title;
    private Button btn_back;
    private Button btn_option;
    private TextView tv_open_close_comment;
    private String feedId;
    /**
     * Static, so every instance shares it and it outlives each one; each actionLaunch call
     * overwrites it just before starting the activity. It receives like, favorite, comment,
     * report, delete and count updates so the launching list stays in step.
     */
    private static DynamicListener mDdynamicListener;
    /**
     * Local listener given to the comment adapter and to the DynamicUtil calls whose results must
     * also act on this screen, such as finishing after the post is deleted.
     */
    private DynamicDetailListener mDynamicDetailListener;
    private LinearLayout ll_bottom;
    private ScrollView sv_dynamic_detail_content;
    private CommentDetailListAdapter adapter;
    private AutoCloseEditText et_dynamic_feed;
    /**
     * After a load that carries comments, this is the same list object as feed.cmtlist.list, so an
     * insert or removal here also changes the feed's comment page. ComContentClick indexes into it
     * by adapter position.
     */
    private List<Comment> commentList;
    private ImageView iv_toolbar_emoji;
    private Button btn_send;
    /**
     * Target of the next send. An empty cmtid sends a top-level comment and a non-empty one makes
     * it a reply to that comment. Both start from the intent and every setCommentHint call
     * overwrites them.
     */
    private String cmtid = "";
    private String replyuserid = "";
    /**
     * Mirrors feed.favorite_flag, where 0 means not favorited, and flips on each tap of
     * iv_collect.
     */
    private int favorite_flag = 0;
    /**
     * Copied from the feed in setPostsAndFrom. 0 shows comments inline with a like/comment popup;
     * 1 shows a count label and sends taps to DynamicHotHellActivity.
     */
    private int privacy_flag;
    /**
     * Comment count as text, shown with a suffix on tv_comment when privacy_flag is 1. It must
     * parse as an int because taskAddComment increments it.
     */
    private String hotHellTotal;
    private boolean isOpenAll;

    /**
     * App shown in rl_app_part, taken from the feed or else from the forwarded feed; the
     * rl_app_part tap handler reads it to open the app page.
     */
    private AppInfo appinfo = null;
    /**
     * Link target and label opened by ll_link_part and tv_link. setForward sets them from the
     * feed, or from the forwarded post for typeid 4 when the source user is known.
     */
    String linkurl = null;
    String linkdesc = null;
    FixedListView flv_comment_list;
    TextView tv_nickname;
    TextView tv_post_time;
    TextView tv_del_report;
    TextView tv_link;
    LinearLayout ll_comment;
    TextView tv_comment;
    LinearLayout ll_comment_divider;
    ImageView iv_avatar;
    TextView tv_text_content;
    RelativeLayout rl_app_part;
    ImageView iv_collect;
    TextView tv_app_name;
    TextView tv_app_desc;
    ImageView iv_forward;
    TextView tv_terminal;
    LinearLayout ll_top_line;
    LinearLayout ll_bottom_line;
    TextView tv_full_text;
    LinearLayout ll_content_part;
    TextView tv_forward_tip;
    LinearLayout ll_forward;
    RelativeLayout rl_dock_content;
    ImageView iv_forward_img;
    TextView tv_forward_title;
    TextView tv_forward_desc;
    ImageView iv_app_icon;
    LinearLayout ll_like;
    TextView tv_like_names;
    LinearLayout ll_like_divider;
    TextView tv_forward_from;
    FixedGridView gv_dynamic_img;
    LinearLayout ll_link_part;
    TextView tv_share_link;
    /**
     * User named in the reply hint on first display, taken from the intent when launched as a
     * reply; when it is null the post's author is named instead.
     */
    private User commUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail_plus);
        // The order matters. Views must be bound before handlers are attached, and
        // setOnClickListener must run before InitView because it creates smileFaceListener, which
        // the emoji pages receive when InitView builds them.
        findViewById();
        setOnClickListener();
        InitView();
        initData(true);
    }

    /**
     * Binds every view field from activity_dynamic_detail_plus. All later methods assume these
     * fields are set, so this runs first.
     */
    private void findViewById() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_option = (Button) findViewById(R.id.btn_option);
        btn_send = (Button) findViewById(R.id.btn_send);
        /* 标题 */
        tv_title = (TextView) findViewById(R.id.tv_title);
        vp_face = (ViewPager) findViewById(R.id.vp_face);
        et_dynamic_feed = (AutoCloseEditText) findViewById(R.id.et_dynamic_feed);
        iv_toolbar_emoji = (ImageView) findViewById(R.id.iv_toolbar_emoji);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        sv_dynamic_detail_content = (ScrollView) findViewById(R.id.sv_dynamic_detail_content);

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        iv_forward = (ImageView) findViewById(R.id.iv_forward);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        ll_forward = (LinearLayout) findViewById(R.id.ll_forward);
        tv_forward_from = (TextView) findViewById(R.id.tv_forward_from);
        tv_forward_tip = (TextView) findViewById(R.id.tv_forward_tip);
        ll_content_part = (LinearLayout) findViewById(R.id.ll_content_part);
        tv_text_content = (TextView) findViewById(R.id.tv_text_content);
        tv_full_text = (TextView) findViewById(R.id.tv_full_text);

        gv_dynamic_img = (FixedGridView) findViewById(R.id.gv_dynamic_img);
        rl_dock_content = (RelativeLayout) findViewById(R.id.rl_dock_content);
        tv_share_link = (TextView) findViewById(R.id.tv_share_link);
        iv_forward_img = (ImageView) findViewById(R.id.iv_forward_img);
        tv_forward_desc = (TextView) findViewById(R.id.tv_forward_desc);
        tv_forward_title = (TextView) findViewById(R.id.tv_forward_title);
        rl_app_part = (RelativeLayout) findViewById(R.id.rl_app_part);
        ll_top_line = (LinearLayout) findViewById(R.id.ll_top_line);
        ll_bottom_line = (LinearLayout) findViewById(R.id.ll_bottom_line);
        iv_app_icon = (ImageView) findViewById(R.id.iv_app_icon);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_app_desc = (TextView) findViewById(R.id.tv_app_desc);

        ll_link_part = (LinearLayout) findViewById(R.id.ll_link_part);
        tv_link = (TextView) findViewById(R.id.tv_link);

        tv_terminal = (TextView) findViewById(R.id.tv_terminal);
        tv_post_time = (TextView) findViewById(R.id.tv_post_time);
        tv_del_report = (TextView) findViewById(R.id.tv_del_report);

        tv_comment = (TextView) findViewById(R.id.tv_comment);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_like = (LinearLayout) findViewById(R.id.ll_like);
        tv_like_names = (TextView) findViewById(R.id.tv_like_names);
        ll_like_divider = (LinearLayout) findViewById(R.id.ll_like_divider);
        ll_comment_divider = (LinearLayout) findViewById(R.id.ll_comment_divider);
        flv_comment_list = (FixedListView) findViewById(R.id.flv_comment_list);


        tv_open_close_comment = (TextView) findViewById(R.id.tv_open_close_comment);
    }

    /**
     * Reads the launch extras and prepares the emoji pager and a first, empty comment adapter.
     * Content and the input bar stay hidden until initData receives a feed, so a failed load
     * leaves only the title bar.
     */
    private void InitView() {
        mDynamicDetailListener = new DynamicDetailListener();
        ll_bottom.setVisibility(View.GONE);
        sv_dynamic_detail_content.setVisibility(View.GONE);
        feedId = getIntent().getStringExtra("feedId");
        mPosition = getIntent().getIntExtra("position", 0);
        mTab = getIntent().getIntExtra("tab", 0);
        // getStringExtra returns null when the shorter actionLaunch was used. setCommentHint then
        // treats a null cmtid like an empty one and gives a plain comment hint.
        cmtid = getIntent().getStringExtra("cmtid");
        replyuserid = getIntent().getStringExtra("replyuserid");
        commUser = (User) getIntent().getSerializableExtra("commUser");

        tv_title.setText(getResources().getString(R.string.dynamic_details_title));
        btn_option.setVisibility(View.GONE);
        // 构建表情
        mViewArrayList = new ArrayList<View>();
        // Four pages, indexes 0 to 3, each given the same smileFaceListener, which is already set
        // because setOnClickListener ran first.
        SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext, smileFaceListener, 0);
        SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext, smileFaceListener, 1);
        SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext, smileFaceListener, 2);
        SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext, smileFaceListener, 3);
        mViewArrayList.add(smileOneItem.mView);
        mViewArrayList.add(smileTwoItem.mView);
        mViewArrayList.add(smileThreeItem.mView);
        mViewArrayList.add(smileFourItem.mView);
        // 设置适配器(默认显示第一页)
        vp_face.setAdapter(new FaceViewPagerAdapter(mViewArrayList));
        vp_face.setCurrentItem(0);
        commentList = new ArrayList<Comment>();
        // This adapter wraps the still-empty list and is not attached here; setCommentList
        // attaches a fresh adapter once a feed with comments loads.
        adapter = new CommentDetailListAdapter(mContext, commentList, mDynamicDetailListener);
    }

    /**
     * 设置表情选择和点击事件
     */
    private void setOnClickListener() {
        // Inserts the chosen face at the cursor. Each page holds 20 faces, so the flat index is
        // page * 20 + position. On the third page (page 2), slot 5 picks entry 45 of both the face
        // name array and mThumbIds. The page comes from the pager's current item, not from
        // viewPosition.
        smileFaceListener = new SmileFacePagerView.SmileFaceListener() {
            @Override
            public void onSelectedFace(int viewPosition, int position) {
                int page = vp_face.getCurrentItem();
                // 构建spannableString
                et_dynamic_feed.getText().insert(et_dynamic_feed.getSelectionStart(),
                        FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position], FeedUtil.mThumbIds[page * 20 + position]));
            }
        };
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the soft keyboard tied to the input field before finishing.
                DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
                finish();
            }
        });
        iv_toolbar_emoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is closed before the pager toggles, so the pager opens without the
                // keyboard.
                DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
                if (vp_face.getVisibility() == View.VISIBLE) {
                    vp_face.setVisibility(View.GONE);
                } else {
                    vp_face.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored until the feed has loaded.
                if (feed != null) {
                    UserInfoFragmentActivity.actionLaunch(mContext, String.valueOf(feed.userid));
                }

            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends with the current cmtid and replyuserid, so the target last set by
                // setCommentHint decides whether this is a comment or a reply.
                taskAddComment(feedId, cmtid, replyuserid);
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // privacy_flag 0 opens the like/comment popup beside this view. Any other value
                // opens DynamicHotHellActivity with the local listener, whose onHotHellNumber
                // callback updates the count here.
                if (privacy_flag == 0) {
                    showPopWindow();
                }
                /* 点击跳转到热话活动界面 */
                else {
                    DynamicHotHellActivity.actionLaunch(mContext, feedId,
                            mPosition, mTab, mDynamicDetailListener);
                }
            }
        });
        // Once setCommentList runs with comments, it installs its own listener on this view, which
        // replaces this one.
        tv_open_close_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOpenAll) {
                    adapter.setIsOpenListener(false);
                    tv_open_close_comment.setText("查看全部");
                } else {
                    adapter.setIsOpenListener(true);
                    tv_open_close_comment.setText("收起");
                }
            }
        });
        iv_forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation with transDialog type 0; the comment id and position
                // arguments are only read for type 2.
                transDialog(0, "", 0);
            }
        });
        iv_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon and favorite_flag change before the request is sent. favorite_flag
                // starts at the feed's value, set in setUserAndCollect.
                if (favorite_flag == 0) {
                    favorite_flag = 1;
                    iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect_click));
                    // The request goes out after the icon and flag have already changed.
                    // DynamicUtil reports its result to the static listener.
                    taskAddFavorite();
                } else {
                    favorite_flag = 0;
                    iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect));
                    taskDelfavoriteFeed();
                }
            }
        });

        rl_app_part.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the app page only when setAppInfo found an app that has a URL; otherwise a
                // toast says there is no address.
                if (appinfo != null && appinfo.appurl != null) {
                    AppDetailsActivity.actionLaunch(mContext, appinfo, 3);
                } else {
                    MessageToast.showToast(getString(R.string.not_game_address), Toast.LENGTH_SHORT);
                }
            }
        });

        rl_dock_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the post's own link first and falls back to the forwarded post's link, the
                // same choice setForward displays. Does nothing when neither exists.
                LinkInfo link = feed.link_info;
                if (link == null && feed.trans_info != null) {
                    link = feed.trans_info.link_info;
                }
                if (link != null) {
                    DockDetailPageActivity.actionLaunch(mContext, link.url, link.title, 2);
                }
            }
        });

        tv_del_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same test as setReportAndDelete, which sets this view's label. The author or a
                // user with role id 1 gets the delete confirmation (transDialog type 1); anyone
                // else gets the report dialog. The two conditions must stay identical.
                if (String.valueOf(feed.userid).equals(Users.getUserid(mContext))
                        || ("" + Users.getRoleid(mContext)).equals("1")) {
                    transDialog(1, "", 0);
                } else {
                    reportDialog(feedId);
                }
            }
        });

        ll_link_part.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both link views open the same web page, and nothing happens while linkurl is
                // null or empty.
                if (linkurl != null && !TextUtils.isEmpty(linkurl)) {
                    PageWebViewActivity.actionLaunch(mContext, linkdesc, 8, linkurl);
                }
            }

        });
        tv_link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linkurl != null && !TextUtils.isEmpty(linkurl)) {
                    PageWebViewActivity.actionLaunch(mContext, linkdesc, 8, linkurl);
                }
            }
        });
    }

    /**
     * Fetches the post by feedId behind a loading dialog that every callback dismisses. On success
     * it stores the feed, reveals the content and input bar, adopts the server's comment list as
     * commentList and renders everything. A null data payload leaves the screen hidden, and errors
     * only show a toast.
     */
    private void initData(final boolean isFirst) {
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
                if (feed != null) {
                    ll_bottom.setVisibility(View.VISIBLE);
                    sv_dynamic_detail_content.setVisibility(View.VISIBLE);
                    if (feed.cmtlist != null && feed.cmtlist.list != null) {
                        // Shares the list object instead of copying it, which keeps commentList
                        // and feed.cmtlist.list in step for later inserts and removals.
                        commentList = feed.cmtlist.list;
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
     * Several setters touch the same views, so order matters. setForward runs after setContent and
     * may replace the text, and after setLinkInfo, whose link visibility it recomputes.
     * setPostsAndFrom sets like_flag and privacy_flag before any tap can use them. setLike runs
     * before setCommentList, which can hide ll_comment again when there are no comments.
     */
    private void initDataCompView() {
        setUserAndCollect();
        setContent();
        setLinkInfo();
        setAppInfo();
        setTerminal();
        setForward();
        setReportAndDelete();
        setPostsAndFrom();
        setLike();
        setCommentList();
    }

    /**
     * Builds a two-item confirm dialog whose title depends on type: 0 asks to forward, 1 asks to
     * delete the post, and any other value asks to delete a comment. Only item 0 acts; the other
     * item just dismisses. cmtid and feedComPosition are used only for type 2, which
     * ComContentClick passes for the user's own comment.
     */
    private void transDialog(final int type, final String cmtid,
                             final int feedComPosition) {
        final String[] items;
        final String title;
        if (type == 0) {
            items = new String[]{getResources().getString(R.string.trans),
                    getResources().getString(R.string.cancel)};
            title = getResources().getString(R.string.trans_title);
        } else if (type == 1) {
            items = new String[]{getResources().getString(R.string.ok),
                    getResources().getString(R.string.cancel)};
            title = getResources().getString(R.string.confirm_delete_dynamic);
        } else {
            items = new String[]{getResources().getString(R.string.ok),
                    getResources().getString(R.string.cancel)};
            title = getResources().getString(R.string.confirm_delete_comment);
        }
        SimpleListDialog dialog = new SimpleListDialog(mContext, title, items,
                new ListDialog.IOnListItemClickListener() {

                    @Override
                    public void onListItemClick(ListDialog dialog, int position) {
                        dialog.dismiss();
                        // 确定
                        switch (position) {
                            case 0:
                                if (type == 0) {
                                    taskTrans();
                                } else if (type == 1) {
                                    taskDel();
                                } else if (type == 2) {
                                    taskDelComment(cmtid, feedComPosition);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
        // The title is applied again on the dialog's title view, along with the gray text style.
        dialog.getTitleView().setText(title);
        dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
        dialog.show();
    }

    private void reportDialog(final String feedid) {
        // Confirms a report. Item 0 sends it through taskReportUser, which reports the feedId
        // field with the fixed report_content text.
        CustomDialog dialog = new CustomDialog(mContext,
                mContext.getString(R.string.re_report_user),
                mContext.getResources().getString(R.string.report_content),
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
     * 处理转发
     */
    private void taskTrans() {
        // The result goes to the static caller listener, not to this screen, so nothing here
        // changes after forwarding.
        DynamicUtil.trans(mContext, feedId, mTab, mPosition, mDdynamicListener);
    }

    /**
     * tv_comment点击事件
     */
    @SuppressWarnings("deprecation")
    private void showPopWindow() {
        // Shows a small popup beside tv_comment with a like toggle and a comment item. Its size
        // comes from the display width: on a 1080-pixel-wide screen it is 360 by 120, and the x
        // offset of -(360 + 4) places it to the left of the anchor's left edge, with its top at
        // the anchor's bottom.
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_dynamic_comment,
                null);
        TextView tv_zan = (TextView) view.findViewById(R.id.tv_zan);
        ImageView icon_good = (ImageView) view.findViewById(R.id.icon_good);
        // The label and icon reflect like_flag at the moment the popup opens.
        if (like_flag == 0) {
            tv_zan.setText(R.string.dynamic_zan);
            icon_good.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.v2_to_good));
        } else {
            tv_zan.setText(R.string.dynamic_zan_cancel);
            icon_good.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.icon_good));
        }
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth is deprecated, which the SuppressWarnings annotation on this method
        // covers.
        int width = wm.getDefaultDisplay().getWidth();
        final PopupWindow popupWindow = new PopupWindow(view, width / 3,
                width / 9);
        // Focusable and outside-touchable with a background drawable set, so a tap outside
        // dismisses the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(tv_comment, -popupWindow.getWidth() - 4, 0);
        LinearLayout ll_good = (LinearLayout) view.findViewById(R.id.ll_good);
        ll_good.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // like_flag changes together with the request, so the next popup offers the
                // opposite action.
                if (like_flag == 0) {
                    taskAddLike();
                    like_flag = 1;
                } else {
                    like_flag = 0;
                    taskDelLike();
                }
            }
        });
        LinearLayout ll_comment = (LinearLayout) view
                .findViewById(R.id.ll_comment);
        ll_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Resets the reply target so the next send is a top-level comment naming the
                // post's author.
                setCommentHint("", "", feed.userinfo);
                DeviceUtil.openKeyboard(mContext, et_dynamic_feed);
            }
        });
    }

    /**
     * Adds the current user, read from app-wide data under data.user, to the feed's like list. It
     * creates like_info when that or its list is missing, marks self_like, redraws the like row,
     * then sends the request. The screen updates first, without waiting for the server.
     */
    private void taskAddLike() {
        // 做到feed里面去
        if (feed.like_info != null && feed.like_info.list != null) {
            feed.like_info.list.add((User) QKNApp.INSTANCE
                    .getData("data.user"));
        } else {
            LikeInfo likeInfo = new LikeInfo();
            List<User> likeUserList = new ArrayList<User>();
            likeUserList.add((User) QKNApp.INSTANCE
                    .getData("data.user"));
            likeInfo.list = likeUserList;
            feed.like_info = likeInfo;
        }

        feed.like_info.self_like = 1;
        setLike();
        DynamicUtil.like(mContext, feedId, mTab, mPosition, mDdynamicListener);
    }

    private void taskDelLike() {
        // Undoes taskAddLike locally. It clears self_like, removes the first liker whose userid
        // equals the current user's id, and sets the list to null when it empties so setLike hides
        // the like row. It needs feed.like_info and its list to be non-null.
        List<User> likeUsers = feed.like_info.list;
        feed.like_info.self_like = 0;
        int k = 0;
        for (int i = 0; i < likeUsers.size(); i++) {
            if (!likeUsers.get(i).userid
                    .equals(Users.getUserid(mContext))) {
                continue;
            } else {
                k = i;
                break;
            }
        }
        likeUsers.remove(k);
        if (likeUsers.size() == 0) {
            feed.like_info.list = null;
        } else {
            feed.like_info.list = likeUsers;
        }
        Logger.d(TAG, "likeUsers:" + likeUsers.size());
        setLike();
        DynamicUtil.cancelLike(mContext, feedId, mTab, mPosition,
                mDdynamicListener);
    }

    private void taskAddComment(final String feedid, final String cmtid,
                                String replyuserid) {
        // Checks the trimmed input. Empty text or more than 100 characters is rejected with a
        // toast, and exactly 100 is sent. cmtid and replyuserid come from the fields that
        // setCommentHint sets, so the same call sends either a comment or a reply.
        String content = et_dynamic_feed.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MessageToast.showToast(R.string.no_null_content, Toast.LENGTH_SHORT);
        } else if (content.length() > 100) {
            MessageToast.showToast(getResources().getString(R.string.limt_100), Toast.LENGTH_SHORT);
        } else {
            isShowDialog(true);
            FeedApi.ParamFeedAddComment param = new FeedApi.ParamFeedAddComment();
            param.content = content;
            param.feedid = feedid;
            param.cmtid = cmtid;
            param.replyuserid = replyuserid;

            FeedApi.getInstance(mContext).addcomment(param,
                    new ResultCallback<Comment>() {

                        @Override
                        public void onEntitySuccess(Result<Comment> entity) {
                            isShowDialog(false);
                            // On success, the input is cleared and the target resets to a plain
                            // comment on the author.
                            et_dynamic_feed.setText("");
                            setCommentHint("", "", feed.userinfo);
                            if (privacy_flag == 0) {
                                // The new comment goes to the top of the shared list. When the
                                // feed had no comment page, a one-page wrapper with total 1 and
                                // size 20 is built around the same list so setCommentList can show
                                // it.
                                commentList.add(0, entity.data);
                                adapter.setData(commentList);
                                if (feed.cmtlist != null) {
                                    feed.cmtlist.list = commentList;
                                } else {
                                    Page<Comment> pageCmtListPage = new Page<Comment>();
                                    pageCmtListPage.page_total = 1;
                                    pageCmtListPage.total = 1;
                                    pageCmtListPage.size = 20;
                                    pageCmtListPage.list = commentList;
                                    feed.cmtlist = pageCmtListPage;
                                }
                                setCommentList();
                                // The caller's list receives the same comment at the stored tab
                                // and position.
                                mDdynamicListener.addCommentOrReply(mTab, mPosition, entity.data);
                            } else if (privacy_flag == 1) {
                                // Count-only mode: the text count is parsed and incremented, so 12
                                // becomes 13, and setHotNumberCall shows and forwards it.
                                // hotHellTotal must hold a number here.
                                hotHellTotal = ""
                                        + (Integer.parseInt(hotHellTotal) + 1);
                                setHotNumberCall(hotHellTotal);
                            }
                        }

                        @Override
                        public void onEntityError(Result<Comment> err) {
                            isShowDialog(false);
                            Toast.makeText(mContext, err.error_msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onException(Result<Comment> e) {
                            isShowDialog(false);
                            Toast.makeText(mContext, e.error_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 举报用户
     */
    private void taskReportUser() {
        // The feedId field, not the dialog's argument, identifies the post being reported.
        String content = mContext.getString(R.string.report_content);
        DynamicUtil.report(mContext, feedId, mTab, mPosition, content, mDdynamicListener);
    }

    /**
     * 处理添加到收藏
     */
    private void taskAddFavorite() {
        // The star icon and favorite_flag were already switched by the iv_collect handler.
        DynamicUtil.favorite(mContext, feedId, mTab, mPosition, mDdynamicListener);
    }

    /**
     * 处理删除
     */
    private void taskDel() {
        // Uses the local listener so a successful delete reaches deleteSubject below, which
        // finishes this screen and informs the caller.
        DynamicUtil.deleteSubject(mContext, feedId, mTab, mPosition, mDynamicDetailListener);
    }

    /**
     * 处理删除评论
     */
    private void taskDelComment(String cmtid, int feedComPosition) {
        // Removes the comment locally, at the position the adapter reported, before the request is
        // sent. feed.cmtlist must be non-null here. An emptied list becomes null so setCommentList
        // and setLike treat the post as having no comments.
        commentList.remove(feedComPosition);
        adapter.setData(commentList);
        if (commentList.size() == 0) {
            feed.cmtlist.list = null;
        } else {
            feed.cmtlist.list = commentList;
        }
        setCommentList();
        // The local listener passes the result on to the static caller listener with the same
        // positions.
        DynamicUtil.deleteComment(mContext, cmtid, mTab, mPosition, feedComPosition, mDynamicDetailListener);
    }

    /**
     * 处理取消收藏
     */
    private void taskDelfavoriteFeed() {
        DynamicUtil.cancelFavorite(mContext, feedId, mTab, mPosition, mDdynamicListener);
    }

    /**
     * Stores the target of the next send and sets the input hint to the target user's nickname,
     * with the comment prefix for an empty or null cmtid and the reply prefix otherwise. With a
     * null user only the target fields change and the old hint stays.
     */
    private void setCommentHint(String cmtid, String replyuserid, User user) {
        this.cmtid = cmtid;
        this.replyuserid = replyuserid;
        if (user != null) {
            if (TextUtils.isEmpty(cmtid)) {
                et_dynamic_feed.setHint("评论:" + user.nickname);

            } else {
                et_dynamic_feed.setHint("回复:" + user.nickname);
            }
        }
    }

    /**
     * 设置用户头像,昵称,收藏图标
     */
    private void setUserAndCollect() {
        // 用户头像
        User user_info = feed.userinfo;
        // Replaces the first "small" in the avatar URL with "big", so .../small/a.png becomes
        // .../big/a.png. The change is written back into feed.userinfo, so later reads see the new
        // URL.
        if (user_info != null) {
            if (!TextUtils.isEmpty(user_info.avatar) && user_info.avatar.contains("small")) {
                user_info.avatar = user_info.avatar.replaceFirst("small", "big");
            }
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(iv_avatar,
                    user_info.avatar);
            tv_nickname.setText(user_info.nickname);
        }

        // 如果不是自己的动态就显示收藏图标
        if (!String.valueOf(feed.userid).equals(Users.getUserid(mContext))) {
            iv_collect.setVisibility(View.VISIBLE);
            iv_forward.setVisibility(View.VISIBLE);
            // Seeds favorite_flag so the first tap of iv_collect toggles from the server's state.
            // For the user's own post, collect and forward are hidden and favorite_flag is left as
            // it was.
            favorite_flag = feed.favorite_flag;
            if (feed.favorite_flag == 0) {
                iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect));
            } else {
                iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.v2_collect_click));
            }
        } else {
            iv_collect.setVisibility(View.GONE);
            iv_forward.setVisibility(View.GONE);
        }
        // Only for typeid 3 or 4: shows the forwarded post's author with a tap to their profile,
        // or clears and hides the row when there is no source user. setForward later sets
        // ll_forward again by typeid, and its choice is what stays.
        if (feed.trans_info != null && feed.trans_info.userinfo != null) {
            if (feed.typeid == 4 || feed.typeid == 3) {
                ll_forward.setVisibility(View.VISIBLE);
                tv_forward_from.setText(feed.trans_info.userinfo.nickname);
                tv_forward_from.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserInfoFragmentActivity.actionLaunch(mContext, feed.trans_info.userinfo.userid);
                    }
                });
            }
        } else {
            if (feed.typeid == 4 || feed.typeid == 3) {
                tv_forward_from.setText("");
                ll_forward.setVisibility(View.GONE);
            }
        }
    }

    private void setLinkInfo() {
        // setForward runs later and repeats this check with a link that may come from the
        // forwarded post, so its result is what stays on screen.
        if (!TextUtils.isEmpty(feed.linkurl)) {
            ll_link_part.setVisibility(View.VISIBLE);
            tv_link.setText(feed.linkdesc);
        } else {
            ll_link_part.setVisibility(View.GONE);
        }
    }

    /**
     * 设置Dock的游戏信息
     */
    private void setAppInfo() {
        // Uses the post's app first, then the forwarded post's app.
        appinfo = feed.app_info;
        if (appinfo == null && feed.trans_info != null
                && feed.trans_info.app_info != null) {
            appinfo = feed.trans_info.app_info;
        }

        if (appinfo != null) {
            rl_app_part.setVisibility(View.VISIBLE);
            tv_app_name.setText(appinfo.appname);
            ll_top_line.setVisibility(View.VISIBLE);
            BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher).loadImageView(iv_app_icon,
                    appinfo.appicon);
            // Without appdetail, the name row shows appkey instead of appname and a fixed prompt
            // replaces the description.
            if (appinfo.appdetail != null) {
                tv_app_desc.setText(appinfo.appdetail);
            } else {
                tv_app_name.setText(appinfo.appkey);
                tv_app_desc.setText("猛戳我去商店找找吧");
            }
        } else {
            rl_app_part.setVisibility(View.GONE);
            ll_top_line.setVisibility(View.GONE);
            ll_bottom_line.setVisibility(View.GONE);
        }
    }

    private void setTerminal() {
        /* 设置终端和时间 */
        String terminal = null;
        // feed.terminal must be non-null because equals is called on it. The two listed codes map
        // to their client strings, and any other value falls back to wphone_client.
        if (feed.terminal.equals("aphone-ng")) {
            terminal = mContext.getResources().getString(
                    R.string.android_client);
        } else if (feed.terminal.equals("iphone-ng")) {
            terminal = mContext.getResources()
                    .getString(R.string.iphone_client);
        } else {
            terminal = mContext.getResources().getString(
                    R.string.wphone_client);
        }
        tv_terminal.setText(terminal);
        tv_post_time.setText(StringUtil.fixTimeFormateFromYMD(feed.raw_add_time));
    }

    private void setReportAndDelete() {
        // 举报按钮,
        if (String.valueOf(feed.userid).equals(Users.getUserid(mContext))
                || ("" + Users.getRoleid(mContext)).equals("1")) {
            tv_del_report.setText(mContext.getResources().getString(
                    R.string.delete));
        } else {
            tv_del_report.setText(mContext.getResources().getString(
                    R.string.report));
        }
    }

    private void setPostsAndFrom() {
        // In inline mode (0), the hint uses the reply target from the intent and names commUser
        // when present, else the author. In count mode (1), the count from cmtcnt is shown and the
        // hint targets the author.
        privacy_flag = feed.privacy_flag;
        /* 设置评论样式和用户名 */
        if (privacy_flag == 0) {
            tv_comment.setBackgroundResource(R.drawable.v2_dynamic_comment);
            tv_comment.setText("");
            if (commUser != null) {
                setCommentHint(cmtid, replyuserid, commUser);
            } else {
                setCommentHint(cmtid, replyuserid, feed.userinfo);
            }
        } else if (privacy_flag == 1) {
            tv_comment.setBackgroundResource(R.drawable.v2_comment);
            hotHellTotal = feed.cmtcnt;
            tv_comment.setText(hotHellTotal + "跟贴");
            setCommentHint("", "", feed.userinfo);
        }
        // like_flag becomes 1 only when like_info exists with self_like 1. A missing like_info or
        // self_like 0 gives 0, and any other self_like value leaves like_flag as it was.
        if ((feed.like_info == null)
                || ((feed.like_info != null) && (feed.like_info.self_like == 0))) {
            like_flag = 0;
        } else if ((feed.like_info != null) && (feed.like_info.self_like == 1)) {
            like_flag = 1;
        }

    }

    private void setContent() {
        /* 设置图片内容 */
        List<String> imgs = null;
        // Images come from the post, else from the forwarded post. The adapter also serves as the
        // grid's item click listener.
        if (feed.pics != null && feed.pics.size() > 0) {
            gv_dynamic_img.setVisibility(View.VISIBLE);
            imgs = feed.pics;
        } else if (feed.trans_info != null && feed.trans_info.pics != null) {
            gv_dynamic_img.setVisibility(View.VISIBLE);
            imgs = feed.trans_info.pics;
        } else {
            gv_dynamic_img.setVisibility(View.GONE);
        }
        if (imgs != null) {
            FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(
                    imgs, mContext);
            gv_dynamic_img.setOnItemClickListener(img_adapter);
            gv_dynamic_img.setAdapter(img_adapter);
        }

        /* 设置文本内容 */
        String content = null;
        // Text comes from body, else from the forwarded body. FaceUtil turns face codes into
        // images before display.
        if (feed.body == null || TextUtils.isEmpty(feed.body)) {
            if (feed.trans_info != null && feed.trans_info.body != null) {
                content = feed.trans_info.body;
                tv_text_content.setVisibility(View.VISIBLE);
            }
        } else {
            content = feed.body;
            tv_text_content.setVisibility(View.VISIBLE);
        }

        if (content == null) {
            tv_text_content.setVisibility(View.GONE);
            tv_full_text.setVisibility(View.GONE);
        } else {
            // Over 140 characters, the whole text is shown with "......" appended, plus a toggle
            // that only changes the line limit. A 150-character body gets the toggle, and one of
            // 140 or fewer is shown plain without it.
            if (content.length() > 140) {
                tv_text_content.setText(FaceUtil.textAddFace(mContext,
                        content + "......"));
                tv_full_text.setVisibility(View.VISIBLE);
                // The content view is stored as the toggle's tag so the handler can reach it from
                // the clicked view.
                tv_full_text.setTag(tv_text_content);
                tv_full_text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TextView tv_full_text = (TextView) v;
                        TextView tv_text_content = (TextView) v.getTag();
                        if (tv_full_text != null) {
                            // The current label decides the direction. If it reads part_text, the
                            // text collapses to 3 lines and the label becomes click_full_text;
                            // otherwise the text expands and the label becomes part_text.
                            if (tv_full_text
                                    .getText()
                                    .equals(mContext.getResources().getString(
                                            R.string.part_text))) {
                                tv_text_content.setMaxLines(3);
                                ((TextView) v)
                                        .setText(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.click_full_text));
                            } else {
                                tv_text_content.setMaxLines(Integer.MAX_VALUE);
                                ((TextView) v).setText(mContext.getResources()
                                        .getString(R.string.part_text));
                            }
                        }
                    }
                });
            } else {
                tv_text_content.setText(FaceUtil.textAddFace(mContext, content));
                tv_full_text.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs after setContent and setLinkInfo and may override both. A forwarded post without its
     * own link_info shows the forwarded body, or hides the text when that body is empty. The link
     * card uses the post's link_info, else the forwarded one.
     */
    private void setForward() {
        /* 设置link和图片信息 */
        String description = null;
        String title = null;
        int typeid = feed.typeid;
        linkurl = feed.linkurl;
        linkdesc = feed.linkdesc;
        LinkInfo link_info = feed.link_info;
        if (link_info == null && feed.trans_info != null) {
            if (feed.trans_info.body != null && !"".equals(feed.trans_info.body)) {
                tv_text_content.setVisibility(View.VISIBLE);
                tv_text_content.setText(FaceUtil.textAddFace(mContext,
                        feed.trans_info.body));
            } else {
                tv_text_content.setVisibility(View.GONE);
            }
        }

        if (link_info == null && feed.trans_info != null
                && feed.trans_info.link_info != null) {
            link_info = feed.trans_info.link_info;
        }
        if (link_info != null) {
            rl_dock_content.setVisibility(View.VISIBLE);
            BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(iv_forward_img, link_info.thumb);
            description = link_info.description;
            title = link_info.title;
        } else {
            rl_dock_content.setVisibility(View.GONE);
        }
        // description and title stay null when there is no link, which clears both texts.
        tv_forward_desc.setText(description);
        tv_forward_title.setText(title);

        // typeid 1 to 3 hide the forward row. For typeid 4, a transid other than "0" with no
        // trans_info replaces the text with content_delete_end, and a known source user switches
        // the link row to the forwarded post's link.
        if (typeid == 1 || typeid == 2 || typeid == 3) {
            ll_forward.setVisibility(View.GONE);
        } else if (typeid == 4) {
            if (!"0".equals(feed.transid) && feed.trans_info == null) {
                tv_text_content.setText(getResources().getString(R.string.content_delete_end));
                tv_text_content.setVisibility(View.VISIBLE);
            }
            if ((feed.trans_info != null) && feed.trans_info.userinfo != null) {
                ll_forward.setVisibility(View.VISIBLE);
                tv_forward_tip.setVisibility(View.VISIBLE);
                tv_forward_from.setText(feed.trans_info.userinfo.nickname);
                linkdesc = feed.trans_info.linkdesc;
                linkurl = feed.trans_info.linkurl;
            } else {
                ll_forward.setVisibility(View.GONE);
                tv_forward_tip.setVisibility(View.GONE);
            }
        }

        // Final visibility of the link row, after linkurl may have been replaced by the forwarded
        // link.
        if (linkurl != null && !TextUtils.isEmpty(linkurl)) {
            ll_link_part.setVisibility(View.VISIBLE);
            tv_link.setText(linkdesc);
        } else {
            ll_link_part.setVisibility(View.GONE);
        }
    }

    /**
     * 设置点赞列表
     */
    private void setLike() {
        // 没有点赞和评论时隐藏评论区
        if (feed.cmtlist == null && feed.like_info == null) {
            // ll_comment is hidden when there is neither a comment page nor like info, when both
            // exist with null lists, or when only a comment page with a null list exists.
            // Otherwise it is shown, and setCommentList may hide it again.
            ll_comment.setVisibility(View.GONE);
        } else if (feed.cmtlist != null && feed.cmtlist.list == null
                && feed.like_info != null && feed.like_info.list == null) {
            ll_comment.setVisibility(View.GONE);
        } else if (feed.cmtlist != null && feed.cmtlist.list == null
                && feed.like_info == null) {
            ll_comment.setVisibility(View.GONE);
        } else {
            ll_comment.setVisibility(View.VISIBLE);
        }

        // 有点赞和评论时显示分割线
        if (feed.like_info != null && feed.like_info.list != null
                && feed.like_info.list.size() > 0 && feed.cmtlist != null && feed.cmtlist.list != null) {
            ll_like_divider.setVisibility(View.VISIBLE);
        } else {
            ll_like_divider.setVisibility(View.GONE);
        }

        // 设置点赞人昵称
        if (feed.like_info != null && feed.like_info.list != null
                && feed.like_info.list.size() > 0) {
            ll_like.setVisibility(View.VISIBLE);
            // Joins nicknames with commas and drops the trailing one: likers A and B give "A,B,"
            // and then "A,B". The list is non-empty here, so there is always a character to
            // delete.
            StringBuilder sb = new StringBuilder();
            for (User user : feed.like_info.list) {
                sb.append(user.nickname).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            tv_like_names.setText(sb.toString());
        } else {
            // 隐藏点赞
            ll_like.setVisibility(View.GONE);
        }
    }

    /**
     * 设置评论列表
     */
    private void setCommentList() {
        // Rebuilds the adapter over feed.cmtlist.list on each call and restores the expanded state
        // from feed.isShowAll. The expanded or collapsed state therefore survives re-renders after
        // a new or deleted comment.
        if (feed.cmtlist != null && feed.cmtlist.list != null) {
            flv_comment_list.setVisibility(View.VISIBLE);
            ll_comment.setVisibility(View.VISIBLE);
            adapter = new CommentDetailListAdapter(mContext, feed.cmtlist.list,
                    mDynamicDetailListener);
            flv_comment_list.setAdapter(adapter);
            if (feed.isShowAll) {
                adapter.setIsOpenListener(true);
            } else {
                adapter.setIsOpenListener(false);
            }

            if (feed.cmtlist.list.size() > 2) {
                // 评论列表超过2条才显示查看全部
                ll_comment_divider.setVisibility(View.VISIBLE);
                tv_open_close_comment.setVisibility(View.VISIBLE);
            } else {
                ll_comment_divider.setVisibility(View.GONE);
                tv_open_close_comment.setVisibility(View.GONE);
            }
            if (feed.isShowAll) {
                tv_open_close_comment.setText("收起");
            } else {
                tv_open_close_comment.setText("查看全部");
            }

            // Replaces the listener set in setOnClickListener. Expanding with fewer comments
            // loaded than feed.cmtlist.total requests more, starting after the last loaded
            // comment's id: with total 10 and 3 loaded, start_id is the third comment's id. The
            // request uses the local listener, and the adapter opens at once either way.
            tv_open_close_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (feed.isShowAll) {
                        feed.isShowAll = false;
                        adapter.setIsOpenListener(false);
                        tv_open_close_comment.setText("查看全部");
                    } else {
                        feed.isShowAll = true;
                        if ((feed.cmtlist.total > feed.cmtlist.list.size())) {
                            String start_id = feed.cmtlist.list
                                    .get(feed.cmtlist.list.size() - 1).id;
                            DynamicUtil.getMoreCommentList(mContext, mTab,
                                    feed.feedid, start_id, mPosition,
                                    mDynamicDetailListener);
                        }
                        adapter.setIsOpenListener(true);
                        tv_open_close_comment.setText("收起");
                    }
                }
            });

        } else {
            // With no comments, ll_comment is hidden only when there is no like info or its list
            // is null; otherwise setLike's choice stands.
            if (feed.like_info == null) {
                ll_comment.setVisibility(View.GONE);
            } else if (feed.like_info != null && feed.like_info.list == null) {
                ll_comment.setVisibility(View.GONE);
            }
            flv_comment_list.setVisibility(View.GONE);
            tv_open_close_comment.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides the emoji pager if it is showing, and only a later back closes the
        // keyboard and finishes. Returning true consumes the back key, and other keys go to the
        // superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vp_face.isShown()) {
                vp_face.setVisibility(View.GONE);
            } else {
                DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Receives events from the comment adapter, from DynamicHotHellActivity and from the
     * DynamicUtil calls given the local listener. It forwards the results the launching list needs
     * to the static listener.
     */
    class DynamicDetailListener extends DynamicListener {
        @Override
        public void deleteSubject(int type, int position, String feedId) {
            super.deleteSubject(type, position, feedId);
            // After a successful delete, this screen finishes and the caller is told to drop the
            // post at its position.
            DynamicDetailsPlusActivity.this.finish();
            mDdynamicListener.deleteSubject(type, position, feedId);
        }

        @Override
        public void deleteComment(int type, int feedPosition,
                                  int feedComPosition, String cmtId) {
            super.deleteComment(type, feedPosition, feedComPosition, cmtId);
            mDdynamicListener.deleteComment(type, feedPosition, feedComPosition, cmtId);
        }

        @Override
        public void comNickClick(String userId) {
            UserInfoFragmentActivity.actionLaunch(mContext, userId);
        }

        @Override
        public void comReplNickClick(String replyUserId) {
            UserInfoFragmentActivity.actionLaunch(mContext, replyUserId);
        }

        @Override
        public void onHotHellNumber(int type, int position,
                                    String totalComment, String feedId) {
            // Counts from DynamicHotHellActivity go through setHotNumberCall, which also notifies
            // the caller.
            setHotNumberCall(totalComment);
        }

        @Override
        public void ComContentClick(int type, String feedId, int feedPositon,
                                    int feedCommPosition, String feedCommUserId) {
            // feedCommPosition indexes commentList, which is the list the adapter shows. Tapping
            // the user's own comment offers to delete it (transDialog type 2). Tapping anyone
            // else's sets a reply to that comment naming its author and opens the keyboard.
            // comment.userinfo must be non-null.
            Comment comment = commentList.get(feedCommPosition);
            if (comment.userinfo.userid.equals(Users.getUserid(mContext))) {
                transDialog(2, comment.id, feedCommPosition);
            } else {
                setCommentHint(comment.id, comment.userid, comment.userinfo);
                DeviceUtil.openKeyboard(mContext, et_dynamic_feed);
            }
        }
    }

    private void setHotNumberCall(String totalComment) {
        // Stores and shows the count with its suffix, then passes it to the static listener with
        // this screen's tab and position.
        hotHellTotal = totalComment;
        tv_comment.setText(hotHellTotal + "跟贴");
        mDdynamicListener.onHotHellNumber(mTab, mPosition, hotHellTotal, feedId);
    }

    public static void actionLaunch(Context context, String feedId, int tab,
                                    int position, DynamicListener dynamicListener) {
        // The listener is stored in the static field before the start, so it is in place when
        // onCreate runs, and a later launch replaces it. context must be an Activity, since it is
        // cast to one to start the screen.
        Intent i = new Intent(context, DynamicDetailsPlusActivity.class);
        i.putExtra("feedId", feedId);
        i.putExtra("position", position);
        i.putExtra("tab", tab);
        DynamicDetailsPlusActivity.mDdynamicListener = dynamicListener;
        ((Activity) context).startActivity(i);
    }

    public static void actionLaunch(Context context, String feedId, int tab,
                                    int position, String cmtid, String replyuserid,
                                    User commUser, DynamicListener dynamicListener) {
        // Reply variant: it also passes the comment id, the reply user id and the user to name in
        // the hint, which setPostsAndFrom applies in inline mode once the post loads. commUser
        // travels as a Serializable extra.
        Intent i = new Intent(context, DynamicDetailsPlusActivity.class);
        i.putExtra("feedId", feedId);
        i.putExtra("position", position);
        i.putExtra("tab", tab);
        i.putExtra("cmtid", cmtid);
        i.putExtra("replyuserid", replyuserid);
        i.putExtra("commUser", commUser);
        DynamicDetailsPlusActivity.mDdynamicListener = dynamicListener;
        ((Activity) context).startActivity(i);
    }
}
