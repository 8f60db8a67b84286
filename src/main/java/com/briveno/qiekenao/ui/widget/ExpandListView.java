/*
 * A ListView with a pull-down header and a pull-up footer, each hidden by negative padding equal
 * to its measured height. onTouchEvent turns the finger's drag, divided by RATIO, into a state for
 * the head and one for the foot: DONE, PULL_To_REFRESH and RELEASE_To_REFRESH, then REFRESHING
 * once the finger lifts past the threshold. It also moves the matching view's padding as the
 * finger drags. changeHeaderViewByState redraws both views from those states and starts a
 * RefreshAnimThread, which posts padding steps to mHandler to settle or close the view. The owner
 * enables each end, receives the refresh callbacks and must call onRefreshHeadComplete or
 * onRefreshFootComplete to return that end to DONE.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.game.forum.ScrollTabHolder;

import common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpandListView extends ListView implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * States of the head and foot machines, held in mIntHeadState and mIntFootState; NOWREFRESHING
     * is set only by toFreshHead and is handled only by the header switch.
     */
    private final static int RELEASE_To_REFRESH = 0;
    private final static int PULL_To_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;
    private final static int LOADING = 4;
    private final static int NOWREFRESHING = 5;// 头部直接刷新

    /**
     * With RATIO 2, a finger drag of 300 px counts as 150 px, so a 100 px header needs a 200 px
     * drag to reach RELEASE_To_REFRESH.
     */
    private final static int RATIO = 2;// 拖动距离的缩小系数

    private LayoutInflater mInflater;

    /**
     * Inflated in init and attached as the list's own header and footer rows; they stay in the
     * list and are shown or hidden only through their padding.
     */
    private LinearLayout mHeadView, mFooterView;

    private TextView mTxtHeadTip, mTxtFooterTip, mTxt_lastUpdatedTextView;
    private ImageView mHeaderArrowImageView, mFooterArrowImageView;
    private ProgressBar mHeadProgressBar, mFooterProgressBar;

    private RotateAnimation mAnimation;
    private RotateAnimation mReverseAnimation;

    private int mIntHeadState;
    private int mIntFootState;

    /**
     * Set on ACTION_DOWN, or on the first ACTION_MOVE that records a start Y, and cleared on
     * ACTION_UP and ACTION_CANCEL so the next gesture records a fresh start.
     */
    private boolean mBlHeadRecored;
    private boolean mBlFootRecored;

    /**
     * Set on entering RELEASE_To_REFRESH so that a later return to PULL_To_REFRESH plays the
     * arrow's opposite rotation; cleared after use and at the end of each gesture.
     */
    private boolean mBlHeadBack;
    private boolean mBlFootBack;

    private boolean mBlRefreshHeadable;// 是否开启下拉刷新
    private boolean mBlRefreshFootable;// 是否开启上拉刷新

    /**
     * Recomputed at the start of each onTouchEvent from the scroll indices; they also choose which
     * view mHandler animates and which callback onRefresh fires.
     */
    private boolean mBlHead;
    private boolean mBlFoot;

    /**
     * Measured once in init; each serves both as the hiding offset and as the scaled drag distance
     * that switches PULL_To_REFRESH to RELEASE_To_REFRESH.
     */
    private int mIntHeadContentHeight;
    private int mIntFooterContentHeight;

    /**
     * Finger Y where the current drag began; 0 means not yet recorded, and ACTION_MOVE then
     * records the current Y instead.
     */
    private int mIntHeadStartY;
    private int mIntFootStartY;

    private int mIntFirstItemIndex;
    /**
     * first plus visible count, so it is one past the last visible position and equals
     * mIntvTotalItemIndex exactly when the list's last row, the footer, is on screen.
     */
    private int mIntLastItemIndex;
    private int mIntvTotalItemIndex;

    /**
     * Scaled drag distance taken at ACTION_UP or ACTION_CANCEL, or fixed by NOWREFRESHING;
     * RefreshAnimThread reads it once as its target.
     */
    private int mIntMoveY;

    private RefreshAnimThread mRefreshAnimThread;// 刷新动画线程

    private OnRefreshListener onRefreshListener;

    /**
     * The forum pages hand on every scroll, with their tab position, to the host's header.
     */
    private ScrollTabHolder mScrollTabHolder;
    /**
     * Passed unchanged to mScrollTabHolder with every scroll event.
     */
    private int mPagePosition;

    /**
     * In mode 1 the thread advances by mIntHeadContentHeight / iRefreshAnimSpeed plus one per
     * frame, so a 100 px header moves in steps of 6 every 5 ms.
     */
    private int iRefreshAnimSpeed = 20;// 数字越大越慢
    private int iRefreshAnimFps = 5;// 每帧间隔(毫秒)

    private Context mContext;

    public ExpandListView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    /**
     * Inflation constructor; like the code constructor it stores the context, which
     * changeHeaderViewByState and the date stamps use for strings, before init builds the rows.
     */
    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    /**
     * Builds both rows, hides them, registers this view as its own scroll and item listener and
     * prepares the arrow animations; both ends start in DONE and disabled.
     */
    private void init(Context context) {

        mInflater = LayoutInflater.from(context);

        // Inflated without a parent, so the roots carry no layout params and measureView falls
        // back to MATCH_PARENT by WRAP_CONTENT.
        mHeadView = (LinearLayout) mInflater.inflate(R.layout.head, null);
        mFooterView = (LinearLayout) mInflater.inflate(R.layout.foot, null);

        mHeaderArrowImageView = (ImageView) mHeadView
                .findViewById(R.id.head_arrowImageView);
        // The footer is searched for the same ids as the header's arrow and progress bar, so the
        // foot layout must define those ids.
        mFooterArrowImageView = (ImageView) mFooterView
                .findViewById(R.id.head_arrowImageView);

        mHeadProgressBar = (ProgressBar) mHeadView
                .findViewById(R.id.head_progressBar);
        mFooterProgressBar = (ProgressBar) mFooterView
                .findViewById(R.id.head_progressBar);

        mTxtHeadTip = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mTxtFooterTip = (TextView) mFooterView
                .findViewById(R.id.foot_tipsTextView);
        mTxt_lastUpdatedTextView = (TextView) mHeadView
                .findViewById(R.id.head_lastUpdatedTextView);

        
        // The row is not laid out yet, so it is measured by hand; a 100 px header then gets top
        // padding -100, which pushes its content out of view.
        measureView(mHeadView);
        mIntHeadContentHeight = mHeadView.getMeasuredHeight();
        mHeadView.setPadding(0, -1 * mIntHeadContentHeight, 0, 0);
        mHeadView.invalidate();

        // Added as a non-selectable row with no data, from the constructor, so before any adapter;
        // older ListView versions accept header rows only before setAdapter.
        addHeaderView(mHeadView, null, false);

        measureView(mFooterView);
        mIntFooterContentHeight = mFooterView.getMeasuredHeight();// 获取footer的高度
        // Hidden through top padding here, while the foot drag and the foot DONE branch later set
        // bottom padding and a top of 0.
        mFooterView.setPadding(0, -1 * mIntFooterContentHeight, 0, 0);
        mFooterView.invalidate();
        addFooterView(mFooterView, null, false);

        // The view listens to itself; a later outside setOnScrollListener or
        // setOnItemClickListener replaces these, and onScroll then no longer updates the indices
        // that onTouchEvent relies on.
        setOnItemClickListener(this);
        setOnScrollListener(this);

        // Turns the arrow from 0 to -180 degrees about its centre in 250 ms; fillAfter keeps the
        // final angle until clearAnimation resets it.
        mAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(250);
        mAnimation.setFillAfter(true);

        // Turns the arrow back from -180 to 0 degrees in 200 ms, also keeping the final angle.
        mReverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation.setDuration(200);
        mReverseAnimation.setFillAfter(true);

        mIntHeadState = DONE;
        mIntFootState = DONE;

        mBlRefreshHeadable = false;// 设为不能下拉刷新
        mBlRefreshFootable = false;// 设为不能上拉刷新

    }

    /**
     * Stores the scroll position read by onTouchEvent, then forwards it to the listener and, with
     * the page position, to the tab holder.
     */
    public void onScroll(AbsListView view, int firstVisiableItem,
                         int visibleItem, int totalItem) {
        mIntFirstItemIndex = firstVisiableItem;
        mIntLastItemIndex = firstVisiableItem + visibleItem;
        mIntvTotalItemIndex = totalItem;
        if (onRefreshListener != null) {
            onRefreshListener.onScrollListener(firstVisiableItem, visibleItem,
                    totalItem);
        }
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisiableItem, visibleItem,
                    totalItem, mPagePosition);
        }
    }

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    public void setPagePostion(int position) {
        mPagePosition = position;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Each event first sets mBlHead and mBlFoot from the last scroll position, then runs the head
     * machine and the foot machine when each is enabled, and finally always hands the event to
     * ListView so normal scrolling continues.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The top test wins; in that branch mBlFoot keeps its previous value, so a list that fits
        // on screen stays in whichever foot mode it last had.
        if (mIntFirstItemIndex == 0) {
            mBlHead = true;
        } else if (mIntLastItemIndex == mIntvTotalItemIndex) {
            mBlHead = false;
            mBlFoot = true;
        } else {
            mBlHead = false;
            mBlFoot = false;
        }

        // 头部刷新
        if (mBlRefreshHeadable) {
            // getAction is compared unmasked, so secondary-pointer down and up events match none
            // of the cases.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mBlHead) {
                        mBlFoot = false;
                        // A start Y is recorded only when the drag begins with the list at its
                        // top.
                        mIntHeadStartY = (int) event.getY();
                    }
                    if (mBlHeadRecored == false) {
                        mBlHeadRecored = true;
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    if (mBlHead) {
                        mBlFoot = false;
                        // 记录缩小后的拖动距离，供刷新动画使用
                        mIntMoveY = (int) ((event.getY() - mIntHeadStartY) / RATIO);

                        // Lifting in PULL_To_REFRESH snaps back to DONE; lifting in
                        // RELEASE_To_REFRESH starts the refresh. The first branch leaves DONE, so
                        // the second cannot also fire.
                        if (mIntHeadState != REFRESHING
                                && mIntHeadState != LOADING) {
                            if (mIntHeadState == PULL_To_REFRESH) {
                                mIntHeadState = DONE;
                                changeHeaderViewByState();
                            }
                            if (mIntHeadState == RELEASE_To_REFRESH) {
                                mIntHeadState = REFRESHING;
                                changeHeaderViewByState();
                                onRefresh();
                            }
                        }
                    }
                    // Clearing the start and recorded flags makes the next gesture record its own
                    // start point.
                    mIntHeadStartY = 0;
                    this.mBlHeadRecored = false;
                    mBlHeadBack = false;

                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops any pull to DONE without calling the listener.
                    if (mBlHead) {
                        mIntMoveY = (int) ((event.getY() - mIntHeadStartY) / RATIO);
                        if (mIntHeadState == PULL_To_REFRESH
                                || mIntHeadState == RELEASE_To_REFRESH) {
                            mIntHeadState = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    mIntHeadStartY = 0;
                    this.mBlHeadRecored = false;
                    mBlHeadBack = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    if (mBlHead) {
                        mBlFoot = false;

                        // && binds tighter than ||, so this reads (!recorded && at top) || start
                        // is 0; a drag that began below the top records its start once the list
                        // reaches the top.
                        if (!this.mBlHeadRecored
                                && this.mIntFirstItemIndex == 0
                                || mIntHeadStartY == 0) {
                            this.mBlHeadRecored = true;
                            mIntHeadStartY = tempY;
                        }
                        // While a refresh runs, drags are ignored so the header is not moved under
                        // the running animation.
                        if (mIntHeadState != REFRESHING && mBlHeadRecored
                                && mIntHeadState != LOADING) {
                            // Going back from RELEASE_To_REFRESH: with a 100 px header, a 150 px
                            // drag scales to 75, below 100 but positive, so PULL_To_REFRESH; a
                            // drag at or above the start gives DONE.
                            if (mIntHeadState == RELEASE_To_REFRESH) {

                                // Keeps position 0 selected while pulling so the list stays at its
                                // top instead of scrolling its rows.
                                setSelection(0);

                                if (((tempY - mIntHeadStartY) / RATIO < mIntHeadContentHeight)
                                        && (tempY - mIntHeadStartY) > 0) {
                                    mIntHeadState = PULL_To_REFRESH;
                                    changeHeaderViewByState();

                                } else if (tempY - mIntHeadStartY <= 0) {
                                    mIntMoveY = 0;
                                    mIntHeadState = DONE;
                                    changeHeaderViewByState();

                                }
                            }
                            if (mIntHeadState == PULL_To_REFRESH) {

                                setSelection(0);

                                // With a 100 px header, a drag of 200 px or more scales to at
                                // least 100 and arms the release; mBlHeadBack marks the arrow as
                                // turned.
                                if ((tempY - mIntHeadStartY) / RATIO >= mIntHeadContentHeight) {
                                    mIntHeadState = RELEASE_To_REFRESH;
                                    mBlHeadBack = true;
                                    changeHeaderViewByState();

                                } else if (tempY - mIntHeadStartY <= 0) {
                                    mIntMoveY = 0;
                                    mIntHeadState = DONE;
                                    changeHeaderViewByState();

                                }
                            }
                            // Checked last, so one move event can go from DONE to PULL_To_REFRESH
                            // but needs another event to reach RELEASE_To_REFRESH.
                            if (mIntHeadState == DONE) {
                                if (tempY - mIntHeadStartY > 0) {
                                    mIntHeadState = PULL_To_REFRESH;
                                    changeHeaderViewByState();

                                }
                            }

                            if (mIntHeadState == PULL_To_REFRESH
                                    || mIntHeadState == RELEASE_To_REFRESH) {
                                // Top padding is scaled drag minus height: with a 100 px header, a
                                // 120 px drag gives -40 so 40 px show, 200 px gives 0, and more
                                // adds space above.
                                mHeadView
                                        .setPadding(
                                                0,
                                                (tempY - mIntHeadStartY)
                                                        / RATIO
                                                        - mIntHeadContentHeight,
                                                0, 0);
                            }
                        }

                    }
                    break;
            }
        }

        // 尾部刷新
        if (mBlRefreshFootable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mBlFoot) {
                        mBlHead = false;
                        mIntFootStartY = (int) event.getY();
                    }
                    if (mBlFootRecored == false) {
                        mBlFootRecored = true;
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    if (mBlFoot) {
                        mBlHead = false;
                        mIntMoveY = (int) ((mIntFootStartY - event.getY()) / RATIO);
                        // Re-reads the measured height if the stored footer height is negative.
                        if (mIntFooterContentHeight < 0) {
                            mIntFooterContentHeight = mFooterView
                                    .getMeasuredHeight();
                        }

                        if (mIntFootState != REFRESHING
                                && mIntFootState != LOADING) {
                            if (mIntFootState == PULL_To_REFRESH) {
                                mIntFootState = DONE;
                                // changeHeaderViewByState redraws the head and the foot together,
                                // whichever state changed.
                                changeHeaderViewByState();
                            }
                            if (mIntFootState == RELEASE_To_REFRESH) {
                                mIntFootState = REFRESHING;
                                changeHeaderViewByState();
                                onRefresh();

                            }
                        }
                    }

                    mIntFootStartY = 0;
                    this.mBlFootRecored = false;
                    mBlFootBack = false;

                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (mBlFoot) {
                        mIntMoveY = (int) ((mIntFootStartY - event.getY()) / RATIO);
                        if (mIntFootState == PULL_To_REFRESH
                                || mIntFootState == RELEASE_To_REFRESH) {
                            mIntFootState = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    mIntFootStartY = 0;
                    this.mBlFootRecored = false;
                    mBlFootBack = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    if (mBlFoot) {
                        mBlHead = false;

                        // Unlike the head, the foot records its start on the first move of any
                        // unrecorded gesture, without checking the scroll position.
                        if (!this.mBlFootRecored || mIntFootStartY == 0) {
                            this.mBlFootRecored = true;
                            mIntFootStartY = tempY;

                        }
                        if (mIntFootState != REFRESHING && mBlFootRecored
                                && mIntFootState != LOADING) {

                            if (mIntFootState == RELEASE_To_REFRESH) {

                                // Selects the position one past the last visible item, which keeps
                                // the end of the list in view while pulling.
                                setSelection(mIntLastItemIndex);

                                // Distances run upward here, start minus current Y; with a 100 px
                                // footer, an upward drag of 150 px scales to 75 and returns to
                                // PULL_To_REFRESH.
                                if (((mIntFootStartY - tempY) / RATIO < mIntFooterContentHeight)
                                        && (mIntFootStartY - tempY) > 0) {
                                    mIntFootState = PULL_To_REFRESH;
                                    changeHeaderViewByState();

                                } else if (mIntFootStartY - tempY <= 0) {
                                    mIntFootState = DONE;
                                    changeHeaderViewByState();

                                }
                            }
                            if (mIntFootState == PULL_To_REFRESH) {

                                setSelection(mIntLastItemIndex);

                                if ((mIntFootStartY - tempY) / RATIO >= mIntFooterContentHeight) {
                                    mIntFootState = RELEASE_To_REFRESH;
                                    mBlFootBack = true;
                                    changeHeaderViewByState();
                                } else if (mIntFootStartY - tempY <= 0) {
                                    mIntFootState = DONE;
                                    changeHeaderViewByState();

                                }
                            }

                            if (mIntFootState == DONE) {
                                if (mIntFootStartY - tempY > 0) {
                                    mIntFootState = PULL_To_REFRESH;
                                    changeHeaderViewByState();
                                }
                            }

                            if (mIntFootState == PULL_To_REFRESH) {
                                // Bottom padding is scaled drag minus height: a 100 px footer and
                                // a 120 px upward drag give -40; the RELEASE_To_REFRESH branch
                                // below computes the same value.
                                mFooterView
                                        .setPadding(
                                                0,
                                                0,
                                                0,
                                                -1
                                                        * mIntFooterContentHeight
                                                        + (mIntFootStartY - tempY)
                                                        / RATIO);

                            }
                            if (mIntFootState == RELEASE_To_REFRESH) {
                                mFooterView.setPadding(0, 0, 0,
                                        (mIntFootStartY - tempY) / RATIO
                                                - mIntFooterContentHeight);
                            }
                        }
                    }
                    break;
            }
        }

        // The event always reaches ListView, and its result is what this method returns.
        return super.onTouchEvent(event);
    }

    /**
     * Created in a field initializer, so it runs on the looper of the thread that builds the view.
     * Each message carries the step in arg1, the mode (1 settle, 2 close) in arg2 and the target
     * distance in what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mBlHead) {
                if (msg.arg2 == 1) {
                    // Mode 1 sets padding what - height - arg1, with arg1 capped at what - height.
                    // With a 100 px header and target 250, steps 100, 106, and on give padding 50,
                    // 44, and so down to 0, the header fully shown.
                    if (msg.arg1 >= msg.what - mIntHeadContentHeight) {
                        msg.arg1 = msg.what - mIntHeadContentHeight;
                    }
                    mHeadView
                            .setPadding(
                                    0,
                                    -1 * (mIntHeadContentHeight - msg.what
                                            + msg.arg1), 0, 0);

                } else {
                    // Mode 2 caps the target at the header height. With target 80 and a 100 px
                    // header, padding is -20 - arg1, going from -20 to -100 as arg1 runs 0 to 80
                    // by twos, which hides the header.
                    if (msg.what > mIntHeadContentHeight) {
                        msg.what = mIntHeadContentHeight;
                    }
                    mHeadView
                            .setPadding(
                                    0,
                                    -1 * (mIntHeadContentHeight - msg.what
                                            + msg.arg1), 0, 0);
                }
            }
            // The same arithmetic moves the footer through its bottom padding; if mBlHead and
            // mBlFoot are both set, one message moves both rows.
            if (mBlFoot) {
                if (msg.arg2 == 1) {
                    if (msg.arg1 >= msg.what - mIntFooterContentHeight) {
                        msg.arg1 = msg.what - mIntFooterContentHeight;
                    }
                    mFooterView
                            .setPadding(
                                    0,
                                    0,
                                    0,
                                    -1 * (mIntFooterContentHeight - msg.what
                                            + msg.arg1));
                } else {
                    if (msg.what > mIntFooterContentHeight) {
                        msg.what = mIntFooterContentHeight;
                    }
                    mFooterView
                            .setPadding(
                                    0,
                                    0,
                                    0,
                                    -1 * (mIntFooterContentHeight - msg.what
                                            + msg.arg1));
                }
            }
        }
    };

    /**
     * Runs the header switch for mIntHeadState, then the footer switch for mIntFootState, on every
     * call; the REFRESHING, NOWREFRESHING and DONE branches each start a new RefreshAnimThread.
     */
    public void changeHeaderViewByState() {
        switch (mIntHeadState) {
            case RELEASE_To_REFRESH:
                mHeaderArrowImageView.setVisibility(View.VISIBLE);
                mHeadProgressBar.setVisibility(View.GONE);
                mTxtHeadTip.setVisibility(View.VISIBLE);
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);

                mHeaderArrowImageView.clearAnimation();
                // Entering the release state turns the arrow by 180 degrees.
                mHeaderArrowImageView.startAnimation(mAnimation);

                mTxtHeadTip.setText(mContext
                        .getString(R.string.header_touch_torefresh));

                break;
            case PULL_To_REFRESH:
                mHeadProgressBar.setVisibility(View.GONE);
                mTxtHeadTip.setVisibility(View.VISIBLE);
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);
                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setVisibility(View.VISIBLE);

                // mBlHeadBack means the drag came back from RELEASE_To_REFRESH, so the reverse
                // rotation brings the arrow back to its resting angle.
                if (mBlHeadBack) {

                    mBlHeadBack = false;
                    mHeaderArrowImageView.clearAnimation();
                    mHeaderArrowImageView.startAnimation(mReverseAnimation);

                    mTxtHeadTip.setText(mContext
                            .getString(R.string.header_bottom_refresh));
                } else {

                    mTxtHeadTip.setText(mContext
                            .getString(R.string.header_bottom_refresh));
                }
                break;

            case REFRESHING:
                if (mRefreshAnimThread != null) {
                    mRefreshAnimThread = null;
                }
                // Mode 1 settles the header from the released drag distance in mIntMoveY down to
                // its full height.
                mRefreshAnimThread = new RefreshAnimThread(1);
                mRefreshAnimThread.start();

                mHeadProgressBar.setVisibility(View.VISIBLE);
                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setVisibility(View.GONE);

                mTxtHeadTip.setText(mContext.getString(R.string.header_refreshing));
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;
            case DONE:

                Logger.d("完成", "==============>");
                // At the top, the header closes through a mode 2 animation; interrupting the
                // previous thread ends its sleep, and its run method returns. Away from the top it
                // is hidden at once.
                if (mBlHead) {

                    if (mRefreshAnimThread != null) {
                        mRefreshAnimThread.interrupt();
                        mRefreshAnimThread = null;
                    }
                    mRefreshAnimThread = new RefreshAnimThread(2);
                    mRefreshAnimThread.start();

                } else {
                    mHeadView.setPadding(0, -1 * mIntHeadContentHeight, 0, 0);
                }
                mHeadProgressBar.setVisibility(View.GONE);
                mHeaderArrowImageView.clearAnimation();
                // Resets the arrow image so the next pull starts from the same picture.
                mHeaderArrowImageView.setImageResource(R.drawable.arrow_down);
                mTxtHeadTip.setText(mContext
                        .getString(R.string.header_bottom_refresh));
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;

            case NOWREFRESHING:
                // Shows the whole header at once and fixes the target at 180; for a header of 90
                // px or more every mode 1 step then computes top padding 0, so it stays fully
                // shown.
                mHeadView.setPadding(0, 0, 0, 0);
                mIntMoveY = 180;

                if (mRefreshAnimThread != null) {
                    mRefreshAnimThread = null;
                }

                mRefreshAnimThread = new RefreshAnimThread(1);
                mRefreshAnimThread.start();

                mHeadProgressBar.setVisibility(View.VISIBLE);
                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setVisibility(View.GONE);

                mTxtHeadTip.setText(mContext.getString(R.string.header_refreshing));
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;
        }

        switch (mIntFootState) {
            case RELEASE_To_REFRESH:

                mFooterArrowImageView.setVisibility(View.VISIBLE);
                mFooterProgressBar.setVisibility(View.GONE);
                mTxtFooterTip.setVisibility(View.VISIBLE);

                mFooterArrowImageView.clearAnimation();
                // The footer's rotations are the reverse of the header's: reverse rotation on
                // release, forward rotation on coming back to pull.
                mFooterArrowImageView.startAnimation(mReverseAnimation);

                mTxtFooterTip.setText(mContext
                        .getString(R.string.footer_top_refresh));
                break;
            case PULL_To_REFRESH:
                mFooterProgressBar.setVisibility(View.GONE);
                mTxtFooterTip.setVisibility(View.VISIBLE);
                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setVisibility(View.VISIBLE);

                if (mBlFootBack) {
                    mBlFootBack = false;
                    mFooterArrowImageView.clearAnimation();
                    mFooterArrowImageView.startAnimation(mAnimation);

                    mTxtFooterTip.setText(mContext
                            .getString(R.string.footer_top_refresh));
                } else {
                    mTxtFooterTip.setText(mContext
                            .getString(R.string.footer_top_refresh));
                }
                break;
            case REFRESHING:
                if (mRefreshAnimThread != null) {
                    mRefreshAnimThread = null;
                }
                // mHandler picks the footer through mBlFoot, so this animation moves the footer
                // only while the list rests at its bottom.
                mRefreshAnimThread = new RefreshAnimThread(1);
                mRefreshAnimThread.start();
                mFooterProgressBar.setVisibility(View.VISIBLE);
                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setVisibility(View.GONE);
                mTxtFooterTip.setText(mContext.getString(R.string.footer_refreshing));
                break;
            case DONE:
                if (mBlFoot) {
                    if (mRefreshAnimThread != null) {
                        mRefreshAnimThread = null;
                    }
                    mRefreshAnimThread = new RefreshAnimThread(2);
                    mRefreshAnimThread.start();
                } else {
                    mFooterView.setPadding(0, 0, 0, -1
                            * mIntFooterContentHeight);
                }
                mFooterProgressBar.setVisibility(View.GONE);
                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setImageResource(R.drawable.arrow_down);
                mTxtFooterTip.setText(mContext
                        .getString(R.string.footer_top_refresh));
                break;
        }

    }

    /**
     * Sets the listener and turns each end's gesture on or off; both ends start off, so neither
     * responds to drags before this call or the setters below.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener,
                                     boolean isHeadable, boolean isFootable) {
        onRefreshListener = refreshListener;
        mBlRefreshHeadable = isHeadable;
        mBlRefreshFootable = isFootable;
    }

    /**
     * Head and foot callbacks fire when a release passes the threshold; scroll and item events are
     * forwarded from this view's own listeners.
     */
    public interface OnRefreshListener {
        public void onHeadRefresh();

        public void onFootRefresh();

        public void onScrollListener(int firstVisibleItem, int visibleItem,
                                     int totalItem);

        public void onItemClickListener(View view, int position);
    }

    /**
     * The owner calls this when a head refresh ends; it stamps the last-update text with the
     * current time and runs the DONE branch to close the header.
     */
    public void onRefreshHeadComplete() {
        mIntHeadState = DONE;
        // The year, month and day strings are placed in the pattern unquoted, so they must not
        // contain ASCII letters, which SimpleDateFormat would read as pattern fields.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"
                + mContext.getString(R.string.header_year) + "MM"
                + mContext.getString(R.string.header_month) + "dd"
                + mContext.getString(R.string.header_day) + "HH:mm");
        String time = dateFormat.format(new Date());
        mTxt_lastUpdatedTextView.setText(mContext.getString(R.string.header_last_update_tip) + time);
        changeHeaderViewByState();
    }

    /**
     * Closes the footer the same way, without a time stamp.
     */
    public void onRefreshFootComplete() {
        mIntFootState = DONE;
        changeHeaderViewByState();
    }

    /**
     * Fires the callback for the end the list rests at; if both flags are set, both callbacks run.
     */
    public void onRefresh() {
        if (onRefreshListener != null) {
            if (mBlHead) {
                onRefreshListener.onHeadRefresh();
            }
            if (mBlFoot) {
                onRefreshListener.onFootRefresh();
            }

        }
    }

    /**
     * Measures a row that has no parent yet: the width is measured without limit, and the height
     * uses the layout height if it is fixed, otherwise its natural content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 改变头部当前状态
     *
     * @param state 新的头部状态
     */
    public void changeState(int state) {
        // Only stores the state; the header is not redrawn until changeHeaderViewByState runs.
        mIntHeadState = state;
    }

    /**
     * 触发头部刷新
     */
    public void toFreshHead() {
        // Starts a head refresh from code, without a drag; a listener must already be set, because
        // onHeadRefresh is called without a null check.
        mBlHead = true;
        setSelection(0);
        mIntHeadState = NOWREFRESHING;
        changeHeaderViewByState();
        onRefreshListener.onHeadRefresh();// 立即刷新
    }

    /**
     * An overload taking BaseAdapter, not an override of ListView.setAdapter(ListAdapter), so the
     * time stamp is set only when the argument's static type is BaseAdapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"
                + mContext.getString(R.string.header_year) + "MM"
                + mContext.getString(R.string.header_month) + "dd"
                + mContext.getString(R.string.header_day) + "HH:mm");
        String time = dateFormat.format(new Date());
        mTxt_lastUpdatedTextView.setText(mContext.getString(R.string.header_last_update_tip) + time);
        super.setAdapter(adapter);
    }

    /**
     * Background stepper for the header and footer padding: it sleeps iRefreshAnimFps ms per frame
     * and sends a Message per step to mHandler, which changes the views on its own thread. Mode 1
     * settles a row at full height and mode 2 closes it.
     */
    class RefreshAnimThread extends Thread {

        int state;

        public RefreshAnimThread(int state) {
            this.state = state;
        }

        @Override
        public void run() {
            // The target is read once, so later changes to mIntMoveY do not affect a running
            // animation.
            int mY = mIntMoveY;
            switch (state) {
                case 1:
                    // Starts at the header height, so a target below it sends no messages; with a
                    // 100 px header and target 250, the steps are 100, 106, 112 and on, while at
                    // most 250.
                    for (int i = mIntHeadContentHeight; i <= mY; i++) {
                        try {
                            Thread.sleep(iRefreshAnimFps);
                            Message message = new Message();
                            message.arg1 = i;
                            message.arg2 = state;
                            message.what = mY;
                            mHandler.sendMessage(message);
                            i += (mIntHeadContentHeight / iRefreshAnimSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i <= mY; i++) {
                        try {
                            Thread.sleep(iRefreshAnimFps);
                            Message message = new Message();
                            message.arg1 = i;
                            message.arg2 = state;
                            message.what = mY;
                            mHandler.sendMessage(message);
                            // Together with the loop's own increment, the step grows by 2 per
                            // frame.
                            i++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;

                default:
                    break;
            }

            // Thread.run does nothing unless a Runnable target was given, and this thread has
            // none.
            super.run();
        }
    }

    /**
     * Toggles the head gesture on its own, leaving the listener unchanged.
     */
    public void setRefreshHead(boolean isRefreshHeadable) {
        this.mBlRefreshHeadable = isRefreshHeadable;
    }

    public void setRefreshFoot(boolean isRefreshFootable) {
        this.mBlRefreshFootable = isRefreshFootable;
    }

    /**
     * The position counts the header row, so the first adapter item arrives as 1.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (view != null && onRefreshListener != null) {
            onRefreshListener.onItemClickListener(view, position);
        }
    }

    public void removeHeadView() {
        this.removeHeaderView(mHeadView);
    }

    /**
     * 按全部内容的高度测量列表
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a size that fits the MeasureSpec size bits makes ListView measure every row
        // and report their total height, so the list does not scroll on its own.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
