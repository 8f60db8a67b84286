/*
 * Shows one forum as a screen with a header of forum details above a tab strip and ViewPager of
 * list fragments. A launcher puts the forum id and an optional message flag into the intent and
 * keeps a refresh listener in a static field; onCreate reads the intent, builds the pager when the
 * id is already known and then fetches the forum info, whose reply fills the header and builds the
 * pager if the id was only learned from the server. Each page fragment reports its list scrolling
 * back through onScroll, which slides the header up, and switching pages asks the new page to line
 * up with the header's visible height. The follow button adds or removes the follow on the server,
 * then updates the local counts and calls the stored listener.
 */
package com.briveno.qiekenao.ui.game.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.game.ForumRuleActivity;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.PagerSlidingTabStrip;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.nineoldandroids.view.ViewHelper;

import common.http.entry.Result;

public class GameForumActivitys extends BaseFragmentActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener {

    /**
     * Static so that the listener given to actionLaunch is still reachable by the activity
     * instance that the intent later creates; it is called after each successful follow or
     * unfollow.
     */
    private static SwipeRefreshLayout.OnRefreshListener onGameListener;
    @InjectView(R.id.tv_rule)
    TextView tvRule;
    @InjectView(R.id.iv_game_icon)
    ImageView ivForumIcon;
    /**
     * Same view id as ivForumIcon, so both fields hold one ImageView.
     */
    @InjectView(R.id.iv_game_icon)
    ImageView mHeaderLogo;
    @InjectView(R.id.tv_women)
    TextView tvWomenNum;
    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.tv_man)
    TextView tvManNum;
    @InjectView(R.id.btn_back)
    Button btnBack;
    @InjectView(R.id.tv_game_name)
    TextView tvForumName;
    @InjectView(R.id.btn_option)
    Button btnOption;
    @InjectView(R.id.header_picture)
    KenBurnsSupportView mHeaderPicture;
    @InjectView(R.id.tv_follow)
    TextView tvFollow;
    @InjectView(R.id.header)
    View mHeader;
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip mPagerSlidingTabStrip;
    @InjectView(R.id.tv_man_name)
    TextView tvManName;

    /**
     * Built in setPagerAdapter with two or four tabs depending on the forum id.
     */
    private PagerAdapter mPagerAdapter;
    private int mMinHeaderHeight;
    private int mHeaderHeight;
    /**
     * Set to minus the minimum header height; it is the lowest translation onScroll lets the
     * header reach.
     */
    private int mMinHeaderTranslation;
    private DisplayMetrics dm;
    private SimpleListDialog listDialog;
    /**
     * The four page fragments are cached on the activity so getItem hands back the same instance;
     * playerFragment sits at position 1 for forum id 1 and at position 2 otherwise.
     */
    private ScrollTabHolderFragment plateFragment;
    private ScrollTabHolderFragment playerFragment;
    private ScrollTabHolderFragment circleFragment;
    private ScrollTabHolderFragment detailFragment;
    private Forum forum;
    /**
     * Zero when the intent carried no id; it is then taken from the forum returned by taskInfo.
     */
    private int id;
    private int showMsgFlag;

    /**
     * Tab titles for most forums; title2 is used only for forum id 1, which gets just two pages.
     */
    private String[] title1 = { "板块", "群组", "玩家", "详情" };
    private String[] title2 = { "板块", "玩家" };

    public static void actionLaunch(Context context, int id, int showMsgFlag, SwipeRefreshLayout.OnRefreshListener listener) {
        Intent intent = new Intent(context, GameForumActivitys.class);
        // Stored before startActivity so the new activity can call it once it is created.
        onGameListener = listener;
        intent.putExtra("forumId", id);
        intent.putExtra("showMsgFlag", showMsgFlag);
        context.startActivity(intent);
    }

    public static void actionLaunch(Context context, int id, SwipeRefreshLayout.OnRefreshListener listener) {
        Intent intent = new Intent(context, GameForumActivitys.class);
        onGameListener = listener;
        // No showMsgFlag extra is added here, so onNewIntent reads its default of 0.
        intent.putExtra("forumId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only overwrites the fields and rebuilds no views; forum stays null unless the intent
        // carries a serialized Forum.
        forum = (Forum) intent.getSerializableExtra("forum");
        id = intent.getIntExtra("forumId", 0);
        showMsgFlag = intent.getIntExtra("showMsgFlag", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the pager is built below, because setPagerAdapter and the fragments depend
        // on id and showMsgFlag.
        onNewIntent(getIntent());
        setContentView(R.layout.activity_game_forum_view);
        ButterKnife.inject(this);
        // Shows the local background image until initForum supplies the forum cover.
        mHeaderPicture.setResourceIds(mContext, R.drawable.v2_forum_header_bg);
        dm = getResources().getDisplayMetrics();
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        mMinHeaderTranslation = -mMinHeaderHeight;
        // With no id yet, building the pager waits for the taskInfo reply.
        if (id > 0) setPagerAdapter(id);
        taskInfo(id);
    }

    private void taskInfo(final int id) {
        // The reply runs the view updates in initForum, so the views must already be bound before
        // this call.
        ForumApi.getInstance(mContext).info(id, 0, new ResultCallback<Forum>() {
            @Override
            public void onException(Result<Forum> e) {
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Forum> entity) {
                if (entity.data != null) {
                    forum = entity.data;
                    // Builds the pager here only when onCreate could not, so an adapter is never
                    // set twice from these two paths.
                    if (GameForumActivitys.this.id <= 0) {
                        GameForumActivitys.this.id = forum.id;
                        setPagerAdapter(GameForumActivitys.this.id);
                    }
                    initForum(forum);
                }
            }

            @Override
            public void onEntityError(Result<Forum> err) {
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void setPagerAdapter(int id) {
        // Forum id 1 gets two tabs, an offscreen limit of 2 and no follow button; other forums
        // keep all four pages alive with a limit of 4.
        if (id == 1) {
            mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), title2);
            mViewPager.setOffscreenPageLimit(2);
            tvFollow.setVisibility(View.GONE);

        } else {
            mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), title1);
            mViewPager.setOffscreenPageLimit(4);
        }
        // Registers the activity with the adapter so every fragment reports its scrolling to
        // onScroll.
        mPagerAdapter.setTabHolderScrollingContent(GameForumActivitys.this);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // The page change listener goes to the tab strip, which is expected to pass page changes
        // on to onPageSelected.
        mPagerSlidingTabStrip.setOnPageChangeListener(this);
        setTabsValue();
    }

    private void initForum(Forum forum) {
        if (null != forum) {
            // Rebuilds the option dialog on every successful info load, replacing any earlier one.
            showBottomDialog();
            tvForumName.setText(forum.name);
            mHeaderPicture.setHttpImages(mContext, forum.cover, R.drawable.v2_forum_header_bg);
            BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(ivForumIcon, forum.icon);
            tvManNum.setText(String.valueOf(forum.male_cnt) + "人");
            tvWomenNum.setText(String.valueOf(forum.female_cnt) + "人");
            // A follow_flag of 1 means the user already follows, so the button offers to unfollow.
            tvFollow.setText(forum.follow_flag == 1 ? R.string.unfollowing : R.string.add_concerns);
            tvFollow.setBackgroundResource(forum.follow_flag == 1 ? R.drawable.btn_cancel_follow_selector : R.drawable.btn_follow_selector);
            // With no admins the manager name keeps whatever the layout shows.
            if (forum.admin_list == null || forum.admin_list.size() == 0) return;
            String nikName = "";
            // The first admin with roleid 1 supplies the name; later ones are ignored.
            for (User user : forum.admin_list) {
                if (user.roleid == 1) {
                    nikName = user.nickname;
                    break;
                }
            }
            if (!TextUtils.isEmpty(nikName)) tvManName.setText(getResources().getString(R.string.managers) + nikName);
        }
    }

    private void setTabsValue() {
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        // Sizes are converted from dp or sp to pixels with the screen metrics; on a density of 2.0
        // the 4 dp indicator becomes 8 px.
        mPagerSlidingTabStrip.setUnderlineHeight(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm)));
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        mPagerSlidingTabStrip.setIndicatorColor(Color.parseColor("#2093d5"));
        mPagerSlidingTabStrip.setTabBackground(0);
        if (id == 1) {
            mPagerSlidingTabStrip.setDistance(3);
        } else {
            mPagerSlidingTabStrip.setDistance(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
        ScrollTabHolder currentHolder = scrollTabHolders.get(position);
        // Passes the header's visible height, its height plus a translation that is zero or
        // negative; a 600 px header moved by -200 gives 400.
        currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the page on screen moves the header, so scroll events from offscreen fragments are
        // ignored.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // The header moves up by the list's scroll but not past mMinHeaderTranslation; with a
            // 300 px minimum header, a scroll of 100 gives -100 and a scroll of 900 gives -300.
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    /**
     * Estimates how far the list has scrolled, taking every row to be as tall as the first visible
     * child. With the first visible position 3, a top of -20, rows of 100 px and mHeaderHeight
     * 500: position 2, so 20 + 200 + 500 = 720. An empty list counts as 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) return 0;
        int firstVisiblePosition = view.getFirstVisiblePosition() - 1;
        int top = c.getTop();
        int headerHeight = 0;
        // The header height is added only once the adjusted first position reaches 1.
        if (firstVisiblePosition >= 1) headerHeight = mHeaderHeight;
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * min is the lower bound and max the upper bound. For example, clamp(5, 0, 3) returns 3.
     */
    public static float clamp(float value, float min, float max) {
        // If min is greater than max, the result is min.
        return Math.max(Math.min(value, max), min);
    }

    private void taskAddFollow(final int id) {
        // Shows the progress dialog; each of the three callbacks hides it again.
        isShowDialog(true);
        ForumApi.getInstance(mContext).add(id, new ResultCallback<Void>() {
            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast(R.string.follow_success, Toast.LENGTH_SHORT);
                tvFollow.setBackgroundResource(R.drawable.btn_cancel_follow_selector);
                tvFollow.setText(R.string.unfollowing);
                // Sex "1" or "0" counts toward the male total and "2" toward the female total; any
                // other value changes neither count.
                if ("1".equals(UserHelper.mUser.sex) || "0".equals(UserHelper.mUser.sex)) {
                    forum.male_cnt++;
                    tvManNum.setText(forum.male_cnt + "");
                } else if ("2".equals(UserHelper.mUser.sex)) {
                    forum.female_cnt++;
                    tvWomenNum.setText(forum.female_cnt + "");
                }
                // Marks the forum as followed so the next tap on the button goes to taskDelFollow.
                forum.follow_flag = 1;
                if (onGameListener != null) onGameListener.onRefresh();
            }

            @Override
            public void onEntityError(Result<Void> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void taskDelFollow(final int forumId) {
        isShowDialog(true);
        ForumApi.getInstance(mContext).del(forumId, new ResultCallback<Void>() {
            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast(R.string.cancel_follow_successful, Toast.LENGTH_SHORT);
                tvFollow.setBackgroundResource(R.drawable.btn_follow_selector);
                tvFollow.setText(R.string.add_follow);
                // Counts are never taken below zero; when the sex matches neither group the forum
                // info is fetched again from the server instead.
                if ("1".equals(UserHelper.mUser.sex) || "0".equals(UserHelper.mUser.sex)) {
                    if (forum.male_cnt > 0) {
                        forum.male_cnt--;
                        tvManNum.setText(forum.male_cnt + "");
                    }
                } else if ("2".equals(UserHelper.mUser.sex)) {
                    if (forum.female_cnt > 0) {
                        forum.female_cnt--;
                        tvWomenNum.setText(forum.female_cnt + "");
                    }
                } else {
                    taskInfo(id);
                }
                // -1 marks not following; onClick acts only on a flag of 1 or -1.
                forum.follow_flag = -1;
                if (onGameListener != null) onGameListener.onRefresh();
            }

            @Override
            public void onEntityError(Result<Void> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @OnClick({ R.id.btn_back, R.id.btn_option, R.id.tv_rule, R.id.tv_follow })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_option:
            // The dialog exists only once showBottomDialog has run, either from initForum or here.
            if (listDialog == null) {
                showBottomDialog();
                listDialog.show();
            } else {
                listDialog.show();
            }
            break;
        case R.id.tv_rule:
            ForumRuleActivity.actionLaunch(mContext, forum);
            break;
        case R.id.tv_follow:
            if (forum != null) {
                if (1 == forum.follow_flag) {
                    // Admin flags 1 and 2 block unfollowing and show a notice instead of calling
                    // the server.
                    if (1 == forum.admin_flag || 2 == forum.admin_flag) {
                        MessageToast.showToast(R.string.alert_no_cancel_follow, Toast.LENGTH_SHORT);
                    } else taskDelFollow(forum.id);
                } else if (-1 == forum.follow_flag) {
                    taskAddFollow(forum.id);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handed to every page fragment; it reloads the forum info only while no forum has been
     * loaded.
     */
    private IZOnRefreshListener listener = new IZOnRefreshListener() {

        @Override
        public void onRefresh() {
            if (forum == null) {
                taskInfo(id);
            }
        }
    };

    /**
     * An inner class, so it reads and fills the activity's fragment fields and passes the
     * activity's current forum, id and showMsgFlag to new fragments.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private String[] TITLES;
        /**
         * Maps page position to fragment, filled in getItem and instantiateItem and read by
         * onPageSelected.
         */
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
        private ScrollTabHolder mListener;

        public PagerAdapter(FragmentManager fm, String[] string) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<>();
            TITLES = string;
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments get the forum as it stands when they are made, which is null if the info
            // reply has not arrived yet.
            ScrollTabHolderFragment fragment = null;
            switch (position) {
            case 0:
                if (plateFragment == null) {
                    plateFragment = (ScrollTabHolderFragment) PlateFragment.actionLaunch(position, forum, id, showMsgFlag, listener);
                    mScrollTabHolders.put(position, plateFragment);
                }
                // The listener is set again on each call, so a cached fragment keeps reporting
                // scrolling to the activity.
                if (mListener != null) {
                    plateFragment.setScrollTabHolder(mListener);
                }
                fragment = plateFragment;
                break;
            case 1:
                // Position 1 is the player page for forum id 1 and the circle page for every other
                // forum.
                if (id == 1) {
                    if (playerFragment == null) {
                        playerFragment = (ScrollTabHolderFragment) PlayerFragment.actionLaunch(position, forum, id, listener);
                        mScrollTabHolders.put(position, playerFragment);
                    }
                    if (mListener != null) {
                        playerFragment.setScrollTabHolder(mListener);
                    }
                    fragment = playerFragment;
                } else {
                    if (circleFragment == null) {
                        circleFragment = (ScrollTabHolderFragment) CircleFragment.actionLaunch(position, forum, id, listener);
                        mScrollTabHolders.put(position, circleFragment);
                    }
                    if (mListener != null) {
                        circleFragment.setScrollTabHolder(mListener);
                    }
                    fragment = circleFragment;
                }
                break;
            case 2:
                if (playerFragment == null) {
                    playerFragment = (ScrollTabHolderFragment) PlayerFragment.actionLaunch(position, forum, id, listener);
                    mScrollTabHolders.put(position, playerFragment);
                }
                if (mListener != null) {
                    playerFragment.setScrollTabHolder(mListener);
                }
                fragment = playerFragment;
                break;
            case 3:
                if (detailFragment == null) {
                    detailFragment = (ScrollTabHolderFragment) DetailsFragment.actionLaunch(position, forum, id, listener);
                    mScrollTabHolders.put(position, detailFragment);
                }
                if (mListener != null) {
                    detailFragment.setScrollTabHolder(mListener);
                }
                fragment = detailFragment;
                break;
            }
            return fragment;
        }

        /**
         * A fragment the manager restores after the screen is recreated comes back without getItem,
         * so each page's fragment is registered here as well.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) super.instantiateItem(container, position);
            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }
            return fragment;
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
    }

    public interface IZOnRefreshListener {
        public void onRefresh();
    }

    /**
     * Builds a two-item dialog: the first item opens the main screen with argument 1 and closes
     * this activity, and the second only dismisses the dialog, as every item click does.
     */
    public void showBottomDialog() {
        String[] items = { getString(R.string.back_home), getString(R.string.cancel) };
        listDialog = new SimpleListDialog(mContext, items, new ListDialog.IOnListItemClickListener() {

            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                switch (position) {
                case 0:
                    MainActivity.launch(mContext, 1);
                    finish();
                    break;
                default:
                    break;
                }
            }
        });
        // The title is set after construction through the dialog's own title view.
        listDialog.getTitleView().setText(getString(R.string.choose_operator));
    }
}
