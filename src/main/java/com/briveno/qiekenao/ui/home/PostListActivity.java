/*
 * Shows one post as a list header with its comments below, loaded in pages of 20. Comments can be
 * refreshed by pulling down and extended by loading more at the foot. onCreate injects views,
 * reads the post from the Intent, builds the header, then builds listeners and the adapter before
 * the first request, because the request callbacks use both. start_id is the paging cursor and
 * mList is the adapter's shared data. replyid/replyuserid hold the current reply target that the
 * send button reads. A lazily built popup holds the comment box and a four-page emoji pager.
 * Delete results and reply changes go to PostListListener, which forwards them to the static
 * listener given at launch.
 */
package com.briveno.qiekenao.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.DynamicDetailComAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.AutoCloseEditText;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.DynamicUtil;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.PostApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Post;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class PostListActivity extends BaseFlingBackActivity {
  @InjectView(R.id.mListView)
  ExpandListView mListView;
  @InjectView(R.id.mPullToRefreshLayout)
  SwipeRefreshLayout mPullToRefreshLayout;

  //接收从上一级传过来的帖子
  private Post mPost;
  //每条帖子布局
  private View headView;
  /**
   * Wraps headView's views and is created in initView before setHeadInfo and setCommentContent use
   * it.
   */
  ViewHolder holder;
  /**
   * Used by popupInputMethodWindow and replaced with a new Handler when the popup is first built.
   */
  private Handler handler;
  // 评论展示列表
  private List<Comment> mList;
  /**
   * Built in setOnClickListener over mList, so getCmtList must not run before it exists.
   */
  private DynamicDetailComAdapter mAdapter;
  /**
   * Re-registered after every page to switch load-more on or off.
   */
  private ExpandListView.OnRefreshListener refreshListener;
  private PostListListener postListListener;
  // 首次启动时start_id为0；加载更多时start_id为当前列表最后一条数据id
  private String start_id;
  /**
   * One click handler for back, the header comment icon, send and the emoji toggle; popup buttons
   * get it in initPopWindow, so it must be built first.
   */
  private View.OnClickListener listener;
  // 当前帖子在帖子列表中的位置，方便跟着帖子的变动而相应变动
  private int mPostPosition;
  // 当前登录用户的管理员级别
  private int admin_flag;

  // custom title bar UI
  @InjectView(R.id.tv_title)
  TextView tv_title;
  @InjectView(R.id.btn_back)
  Button btn_back;
  @InjectView(R.id.btn_option)
  Button btn_option;

  // 评论框
  private ImageView iv_toolbar_emoji;
  private Button btn_send;
  private SmileFacePagerView.SmileFaceListener smileFaceListener;
  private ViewPager vp_face;
  private ArrayList<View> mViewArrayList;
  private PopupWindow popupWindow;
  private AutoCloseEditText et_dynamic_feed;
  // 输入框输入的评论entity中的replyid
  private String replyid = "0";
  // 输入框输入的评论entity中的replyuserid
  private String replyuserid = "0";
  //删除 是否删除弹窗
  private SimpleListDialog isDelDialog;
  /**
   * The listener cannot travel in the Intent, so actionLaunch stores it here; a later launch
   * replaces it for every instance.
   */
  private static DynamicListener mDetailDyListener;

  /**
   * Post, list position and admin level go in as extras; the post must be serializable since
   * initView reads it with getSerializableExtra.
   */
  public static void actionLaunch(Context context,
                                  Post post,
                                  int postPosition,
                                  int admin_flag,
                                  DynamicListener listener) {
    Intent intent = new Intent(context, PostListActivity.class);
    intent.putExtra("post", post);
    intent.putExtra("admin_flag", admin_flag);
    intent.putExtra("mPostPosition", postPosition);
    mDetailDyListener = listener;
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.simple_title_listview);
    // Must run before initView, which writes tv_title and hides btn_option.
    ButterKnife.inject(this);
    // initView creates postListListener and holder; setOnClickListener then builds mAdapter and
    // refreshListener, which getCmtList's callbacks need.
    initView();
    setOnClickListener();
    getCmtList();
  }

  private void initView() {
    Intent intent = getIntent();
    // Every later method dereferences mPost, so the "post" extra is required.
    mPost = (Post) intent.getSerializableExtra("post");
    mPostPosition = intent.getIntExtra("mPostPosition", 0);
    admin_flag = intent.getIntExtra("admin_flag", 0);
    start_id = "0";
    postListListener = new PostListListener();
    tv_title.setText(mPost.floorindex + "楼");
    btn_option.setVisibility(View.INVISIBLE);
    // Inflated without a parent and attached as the list header in setOnClickListener.
    headView = LayoutInflater.from(mContext).inflate(R.layout.post_list, null);
    handler = new Handler();
    holder = new ViewHolder(headView);
    mList = new ArrayList<>();
    mViewArrayList = new ArrayList<>();
    setHeadInfo();
    setCommentContent();
  }

  /**
   * Requests up to 20 comments after start_id; "0" means first page, shown with the swipe spinner
   * and replacing the list, and any other id appends.
   */
  private void getCmtList() {
    // 首次启动 | 刷新
    if (("0").equals(start_id)) {
      mPullToRefreshLayout.setRefreshing(true);
    }
    // The callbacks read the start_id that was current when the request was sent.
    final String requestStartId = start_id;
    PostApi.getInstance(mContext).cmtlist(mPost.id, start_id, 20, new ResultCallback<Page<Comment>>() {
      @Override
      public void onEntitySuccess(Result<Page<Comment>> entity) {
        //首次启动 | 刷新都会清空列表
        if ("0".equals(requestStartId)) {
          // A first load or refresh replaces the list instead of appending to it.
          mList.clear();
          mAdapter.notifyDataSetChanged();
          mPullToRefreshLayout.setRefreshing(false);
        } else {
          // 加载更多
          mListView.onRefreshFootComplete();
        }
        if (entity.data != null) {
          if (entity.data.list != null && entity.data.list.size() > 0) {
            mList.addAll(entity.data.list);
            mAdapter.notifyDataSetChanged();
          }
          // 根据页数控制是否还能加载更多
          if (entity.data.page >= entity.data.page_total) {
            mListView.setonRefreshListener(refreshListener, false, false);
          } else {
            mListView.setonRefreshListener(refreshListener, false, true);
          }
        }
      }

      @Override
      public void onEntityError(Result<Page<Comment>> err) {
        // Stops whichever indicator this request started, chosen by the start id it was sent with.
        if (("0").equals(requestStartId))
          mPullToRefreshLayout.setRefreshing(false);
        else
          mListView.onRefreshFootComplete();
        MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
      }

      @Override
      public void onException(Result<Page<Comment>> e) {
        // 首次启动 | 刷新
        if (("0").equals(requestStartId))
          mPullToRefreshLayout.setRefreshing(false);
          // 加载更多
        else
          mListView.onRefreshFootComplete();
        MessageToast.showToast(getString(R.string.network_error), Toast.LENGTH_SHORT);
      }
    });
  }

  private void setOnClickListener() {
    // 刷新
    SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Resetting to "0" makes getCmtList show the spinner and makes its callback clear the
        // list.
        start_id = "0";
        getCmtList();
      }
    };
    // 上拉下拉
    refreshListener = new ExpandListView.OnRefreshListener() {
      @Override
      public void onHeadRefresh() {
      }

      @Override
      public void onFootRefresh() {
        // 以列表中最后一条数据的id作为启动条件
        start_id = mList.get((mList.size() - 1)).id;
        getCmtList();
      }

      @Override
      public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

      }

      @Override
      public void onItemClickListener(View v, int position) {
      }
    };
    // 表情选择：每页20个表情，下标为 页数*20+位置
    smileFaceListener = new SmileFacePagerView.SmileFaceListener() {
      @Override
      public void onSelectedFace(int viewPosition, int position) {
        // For example page 2, position 5 gives 2*20+5 = 45, used for both the face text and the
        // thumbnail table.
        int index = vp_face.getCurrentItem() * 20 + position;
        // Inserts the face at the cursor instead of appending it.
        et_dynamic_feed.getText().insert(et_dynamic_feed.getSelectionStart(),
                FeedUtil.getSpannableString(mContext,
                        ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[index],
                        FeedUtil.mThumbIds[index]));
      }
    };
    listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.btn_back:
            finish();
            break;
          case R.id.iv_comment:
            postListListener.commReplyClick(mPostPosition);
            break;
          case R.id.btn_send:
            String content = et_dynamic_feed.getText().toString();
            // Uses the reply target stored by the last reply click, or "0"/"0" if none was made.
            DynamicUtil.addComOrReply(mContext, mPost.id, content, replyid, replyuserid,
                    mPostPosition, postListListener);
            break;
          case R.id.iv_toolbar_emoji:
            // Hides the keyboard first so the face pager is not shown under it.
            DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
            if (vp_face.getVisibility() == View.VISIBLE) {
              vp_face.setVisibility(View.GONE);
            } else {
              vp_face.setVisibility(View.VISIBLE);
            }
            break;
        }
      }
    };
    btn_back.setOnClickListener(listener);
    holder.iv_comment.setOnClickListener(listener);

    // The adapter shares mList, so adds and removes here are followed by notifyDataSetChanged.
    mAdapter = new DynamicDetailComAdapter(mContext, mList, mPostPosition, postListListener, admin_flag);
    // 去除组件间上下都有分割线的：
    mListView.setDivider(null);
    // The card animation wraps mAdapter and needs the list view to drive its animations.
    AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
    animationAdapter.setAbsListView(mListView);
    // The header is added before setAdapter, which older ListView versions require.
    mListView.addHeaderView(headView);
    mListView.setAdapter(animationAdapter);
    // 默认没有更多了
    mListView.setonRefreshListener(refreshListener, false, false);
    mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue,
            R.color.Pull_Green, R.color.Pull_Yellow);
    mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);
  }

  // 设置帖子作者和内容
  private void setHeadInfo() {
    User user_info = mPost.userinfo;
    if (user_info != null) {
      if (!TextUtils.isEmpty(user_info.avatar) && user_info.avatar.contains("small")) {
        // Only the first "small" in the avatar address is replaced with "big", and the change is
        // written back into the post's user object.
        user_info.avatar = user_info.avatar.replaceFirst("small", "big");
      }
      BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).
              loadImageView(holder.iv_avatar, user_info.avatar);
      holder.tv_nickname.setText(user_info.nickname);
      holder.tv_post_time.setText(StringUtil.fixTimeFormateFromYMD(mPost.raw_add_time));
      holder.tv_floor.setText("第" + mPost.floorindex + "楼");
      // The tag carries the author id that the nickname click reads, while the avatar click uses
      // mPost.userid.
      holder.tv_nickname.setTag(user_info.userid);
      holder.tv_nickname.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PersonalHomeActivity.actionLaunch(mContext, (String) v.getTag());
        }
      });

      holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PersonalHomeActivity.actionLaunch(mContext, mPost.userid);
        }
      });
    }
  }

  private void setCommentContent() {
    // 帖子内容展示
    if (TextUtils.isEmpty(mPost.body)) {
      holder.tv_com_content.setVisibility(View.GONE);
    } else {
      holder.tv_com_content.setVisibility(View.VISIBLE);
      holder.tv_com_content.setMovementMethod(LinkMovementMethod.getInstance());
      // 有删除帖子等操作的权限
      if ((admin_flag == 1 || admin_flag == 2) || (mPost.userid.equals(UserHelper.mUser.userid))) {
        holder.tv_com_content.setText(FaceUtil.commentAddDelPic(mContext, mPost.body, mPostPosition, postListListener));
      } else {
        holder.tv_com_content.setText(FaceUtil.commentReply(mContext, mPost.body, mPostPosition, postListListener));
      }
    }
    // The "see pictures" label is always hidden here.
    holder.tv_see_pic.setVisibility(View.GONE);
    if (mPost.pic_flag == 1) {
      if (mPost.pics != null && mPost.pics.size() > 0) {
        // Only the first picture is shown; tapping it opens the whole list starting at index 0.
        BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image, -1).
                loadImageView(holder.iv_show_pic, mPost.pics.get(0));
      }
      holder.iv_show_pic.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ViewPagerPhoteActivity.actionLaunch(mContext, mPost.pics, "", 0, 1);
        }
      });
    } else {
      holder.iv_show_pic.setVisibility(View.GONE);
    }
  }

  // 帖子详情的评论监听器，删除结果转发给上级列表
  class PostListListener extends DynamicListener {
    // 删帖子 是否删除弹窗
    @Override
    public void commentDelClick(int postPosition) {
      // Flag 2 makes the dialog delete the whole post.
      showIsDelDialog(2, null, postPosition, 0);
    }

    @Override
    public void commentDelSuccess(int postPosition) {
      // The post no longer exists, so the result goes to the launching screen and this screen
      // closes.
      mDetailDyListener.commentDelSuccess(postPosition);
      finish();
    }

    // 回复评论
    @Override
    public void replyToReplyClick(int postPosition, String nickName, String postid, String replyid, String replyuserid) {
      // Stored for the send button, which reads these fields.
      PostListActivity.this.replyid = replyid;
      PostListActivity.this.replyuserid = replyuserid;
      // The popup must be built first because et_dynamic_feed, which setReplayHint writes, is
      // created there.
      initPopWindow();
      setReplayHint("回复:" + nickName);
      popupInputMethodWindow();
    }

    @Override
    public void replyToReplyDel(String cmtid, int postPosition, int commPosition) {
      showIsDelDialog(3, cmtid, postPosition, commPosition);
    }

    @Override
    public void comNickClick(String userId) {
      PersonalHomeActivity.actionLaunch(mContext, userId);
    }

    @Override
    public void comReplNickClick(String replyUserId) {
      PersonalHomeActivity.actionLaunch(mContext, replyUserId);
    }

    // 评论或回复成功
    @Override
    public void addComOrReplySuc(String replyid, String replyuserid, int postPosition, Comment comment) {
      // The new comment is appended at the end; popupWindow exists because sending is only
      // possible from it.
      mList.add(comment);
      mAdapter.notifyDataSetChanged();
      et_dynamic_feed.setText("");
      popupWindow.dismiss();
    }

    // 回复帖子作者
    @Override
    public void commReplyClick(int postPosition) {
      // Replying to the post uses the post id as replyid and the author as replyuserid.
      // Without mPost.userinfo, the hint shows no name.
      PostListActivity.this.replyid = mPost.id + "";
      PostListActivity.this.replyuserid = mPost.userid;
      initPopWindow();
      setReplayHint("回复:" + (mPost.userinfo != null ? mPost.userinfo.nickname : ""));
      popupInputMethodWindow();
    }

    @Override
    public void replyToReplyDelSuc(int postPosition, int commPosition) {
      // commPosition is an index into mList, removed here before the change is forwarded upward.
      mList.remove(commPosition);
      mAdapter.notifyDataSetChanged();
      mDetailDyListener.replyToReplyDelSuc(postPosition, commPosition);
    }
  }

  // 删帖子接口调用
  private void delPost() {
    // Success comes back through postListListener.commentDelSuccess.
    DynamicUtil.delPost(mContext, mPost.id, mPostPosition, postListListener);
  }

  // 删评论的评论接口调用
  private void replyToReplyDel_Dy(String cmtid, int postPosition, int commPosition) {
    DynamicUtil.replyToreplyDel(mContext, cmtid, postPosition, commPosition, postListListener);
  }

  // 取消、删除dialog(是否删除弹窗)，flag 2：删帖子 3：删回复
  private void showIsDelDialog(final int flag, final String cmtid, final int postPosition, final int commPosition) {
    // Flag 2 keeps the post title; only flag 3 switches to the reply title.
    String title = getString(R.string.whether_delete_hell);
    if (flag == 3) {
      title = getString(R.string.whether_delete_reply);
    }
    String[] items = {mContext.getResources().getString(R.string.ok),
            mContext.getResources().getString(R.string.cancel)};
    isDelDialog = new SimpleListDialog(mContext, title, items,
            new ListDialog.IOnListItemClickListener() {
              @Override
              public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                // Item 0 is confirm; item 1, cancel, only dismisses.
                switch (position) {
                  case 0: // 确定
                    if (flag == 2) {
                      delPost();
                    } else {
                      replyToReplyDel_Dy(cmtid, postPosition, commPosition);
                    }
                    break;
                }
              }
            });
    isDelDialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
    isDelDialog.show();
  }

  // 设置输入框提示
  private void setReplayHint(String hint) {
    et_dynamic_feed.setHint(hint);
  }

  // 弹出输入法
  private void popupInputMethodWindow() {
    // A zero delay still runs after the current message, so the popup is shown before the keyboard
    // toggles.
    handler.postDelayed(new Runnable() {
      public void run() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }, 0);
  }

  // 初始化回复评论PopView
  private void initPopWindow() {
    // Built once; later calls only set state and show the same popup again.
    if (popupWindow == null) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dynamic_feed_view, null);
      // Focusable so the edit text can take input; the background and outside touch let taps
      // outside dismiss it.
      popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      popupWindow.setBackgroundDrawable(new BitmapDrawable());
      popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      popupWindow.setOutsideTouchable(true);

      iv_toolbar_emoji = (ImageView) view.findViewById(R.id.iv_toolbar_emoji);
      iv_toolbar_emoji.setOnClickListener(listener);
      btn_send = (Button) view.findViewById(R.id.btn_send);
      btn_send.setOnClickListener(listener);
      et_dynamic_feed = (AutoCloseEditText) view.findViewById(R.id.et_dynamic_feed);
      vp_face = (ViewPager) view.findViewById(R.id.vp_face);

      // Four pages of 20 faces, matching the page*20+position index used by smileFaceListener.
      for (int i = 0; i < 4; i++) {
        SmileFacePagerView smileItem = new SmileFacePagerView(mContext, smileFaceListener, i);
        mViewArrayList.add(smileItem.mView);
      }
      vp_face.setAdapter(new FaceViewPagerAdapter(mViewArrayList));
      vp_face.setCurrentItem(0);

      handler = new Handler();
      // 控制点击edittext 隐藏表情
      et_dynamic_feed.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (vp_face.getVisibility() == View.VISIBLE) {
            vp_face.setVisibility(View.GONE);
          }
          return false;
        }
      });
      et_dynamic_feed.setOnBackEventListener(mContext, new AutoCloseEditText.OnBackEventListener() {
        @Override
        public void onBackEvent(AutoCloseEditText editText) {
          DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
        }
      });

      // Sending starts disabled and is turned on by the text watcher once the box has text.
      btn_send.setEnabled(false);

      // 监听输入框
      et_dynamic_feed.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // An empty box disables send and gives it a gray look; any text enables it with a blue
          // look.
          if (TextUtils.isEmpty(s)) {
            btn_send.setEnabled(false);
            btn_send.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
            btn_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_bg_selecter));
          } else {
            btn_send.setEnabled(true);
            btn_send.setTextColor(getResources().getColor(R.color.white));
            btn_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selector));
          }
        }
      });

      iv_toolbar_emoji.setOnClickListener(listener);
      btn_send.setOnClickListener(listener);
    }
    // Anchored to the bottom of the screen's root layout, centered horizontally.
    popupWindow.showAtLocation((View) findViewById(R.id.ll_simple_title_listview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  /**
   * Holds the header layout's views; the constructor injects them from the view it is given.
   */
  class ViewHolder {
    @InjectView(R.id.tv_floor)
    TextView tv_floor;
    @InjectView(R.id.tv_see_pic)
    TextView tv_see_pic;
    @InjectView(R.id.iv_avatar)
    ImageView iv_avatar;
    @InjectView(R.id.tv_com_content)
    TextView tv_com_content;
    @InjectView(R.id.iv_show_pic)
    ImageView iv_show_pic;
    @InjectView(R.id.iv_comment)
    ImageView iv_comment;
    @InjectView(R.id.tv_nickname)
    TextView tv_nickname;
    @InjectView(R.id.tv_post_time)
    TextView tv_post_time;

    public ViewHolder(View view) {
      ButterKnife.inject(this, view);
    }
  }
}
