/*
 * Expandable list that adds pull-down-to-refresh above its first row and push-up-to-refresh below
 * its last row. Touch moves drive a small state machine for each end (DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH, REFRESHING). It reveals the hidden header or footer by shrinking a negative
 * padding, and a release past the panel height asks the OnRefreshListener to reload. onScroll
 * stores the visible-range fields that onTouchEvent reads to decide which end is being dragged,
 * and changeHeaderViewByState redraws both panels from both states. After a refresh the caller
 * must call onRefreshHeadComplete or onRefreshFootComplete to return to DONE, while panel slides
 * run on a worker thread that posts padding steps to a Handler.
 */
package com.briveno.qiekenao.view;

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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own scroll and item-click listener, so setting another OnScrollListener or
 * OnItemClickListener on it replaces the hooks that feed the refresh logic and the
 * OnRefreshListener.
 */
public class CustomExpandableListView extends ExpandableListView implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Pull states shared by mIntHeadState and mIntFootState; REFRESHING and LOADING both make drag
     * moves and releases leave the state alone, and NOWREFRESHING is set only for the header, by
     * toFreshHead.
     */
    private final static int RELEASE_To_REFRESH = 0;
    private final static int PULL_To_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;
    private final static int LOADING = 4;
    private final static int NOWREFRESHING = 5;
    /**
     * Divisor for finger travel: the panel moves half as far as the finger, so a 60px header needs
     * 120px of drag to reach RELEASE_To_REFRESH.
     */
    private final static int RATIO = 2;
    private LayoutInflater mInflater;
    private LinearLayout mHeadView;
    private LinearLayout mFooterView;
    private TextView mTxtHeadTip;
    private TextView mTxt_lastUpdatedTextView;
    private TextView mTxtFooterTip;
    private ImageView mHeaderArrowImageView;
    private ImageView mFooterArrowImageView;
    private ProgressBar mHeadProgressBar;
    private ProgressBar mFooterProgressBar;
    /**
     * Divisor of the header height that, with the loop's own increment, sets how far each step of
     * animation mode 1 advances.
     */
    private int iRefreshAnimSpeed = 20;
    /**
     * Milliseconds RefreshAnimThread sleeps before sending each step.
     */
    private int iRefreshAnimFps = 5;
    private RotateAnimation mAnimation;
    private RotateAnimation mReverseAnimation;
    /**
     * Set once a drag start Y has been taken for the current gesture, and cleared on ACTION_UP.
     */
    private boolean mBlHeadRecored;
    private boolean mBlFootRecored;
    /**
     * Set when a panel enters RELEASE_To_REFRESH, so the next PULL_To_REFRESH plays the arrow
     * rotation back and clears it.
     */
    private boolean mBlHeadBack = false;
    private boolean mBlFootBack = false;
    /**
     * Which end the current touch is at; also read by changeHeaderViewByState, onRefresh and
     * mHandler to pick the panel to act on.
     */
    private boolean mBlHead = false;
    private boolean mBlFoot = false;
    private int mIntHeadState;
    private int mIntFootState;
    /**
     * Whether each end reacts to drags at all; both stay false until setonRefreshListener,
     * setRefreshHead or setRefreshFoot enables them.
     */
    private boolean mBlRefreshHeadable = false;
    private boolean mBlRefreshFootable = false;
    /**
     * Finger Y at the start of a drag; 0 means not yet taken, and ACTION_MOVE takes the current Y
     * whenever it is 0.
     */
    private int mIntHeadStartY;
    private int mIntFootStartY;
    /**
     * Half the drag distance at ACTION_UP, later used as the end value of RefreshAnimThread; the
     * NOWREFRESHING path sets it to 180.
     */
    private int mIntMoveY;
    /**
     * Filled by onScroll: first visible row, one past the last visible row, and the row count, all
     * counting the header and footer views.
     */
    private int mIntFirstItemIndex;
    private int mIntLastItemIndex;
    private int mIntvTotalItemIndex;
    /**
     * Measured panel heights, taken once in init; a panel is hidden when its padding is minus this
     * height.
     */
    private int mIntHeadContentHeight;
    private int mIntFooterContentHeight;
    private OnRefreshListener onRefreshListener;
    private RefreshAnimThread mRefreshAnimThread;
    private Context mContext;

    public CustomExpandableListView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    /**
     * Builds and hides both panels and registers the listeners and animations; both constructors
     * run it, so the panel heights are known before any touch arrives.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);

        // Inflated with no parent, so the views carry no layout params and measureView falls back
        // to full width and wrapped height.
        mHeadView = (LinearLayout) mInflater.inflate(R.layout.head, null);
        mFooterView = (LinearLayout) mInflater.inflate(R.layout.foot, null);

        mHeaderArrowImageView = (ImageView) mHeadView
                .findViewById(R.id.head_arrowImageView);
        // The footer layout is searched with the same arrow and progress-bar ids as the header.
        mFooterArrowImageView = (ImageView) mFooterView
                .findViewById(R.id.head_arrowImageView);
        mHeadProgressBar = (ProgressBar) mHeadView
                .findViewById(R.id.head_progressBar);
        mFooterProgressBar = (ProgressBar) mFooterView
                .findViewById(R.id.head_progressBar);

        mTxtHeadTip = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mTxtFooterTip = (TextView) mFooterView.findViewById(R.id.foot_tipsTextView);
        mTxt_lastUpdatedTextView = (TextView) mHeadView
                .findViewById(R.id.head_lastUpdatedTextView);

        // Measured by hand because the view has not been laid out yet and getHeight would still
        // return 0.
        measureView(mHeadView);
        mIntHeadContentHeight = mHeadView.getMeasuredHeight();

        // A negative top padding equal to the height pushes all content above the row's top edge,
        // so the header row takes no visible space until a drag reduces it.
        mHeadView.setPadding(0, -1 * mIntHeadContentHeight, 0, 0);
        mHeadView.invalidate();

        // Added with selectable false, so the header row cannot be selected or clicked as an item.
        addHeaderView(mHeadView, null, false);

        measureView(mFooterView);
        mIntFooterContentHeight = mFooterView.getMeasuredHeight();
        // The footer is hidden the same way, with a negative top padding of its own height.
        mFooterView.setPadding(0, -1 * mIntFooterContentHeight, 0, 0);
        mFooterView.invalidate();

        addFooterView(mFooterView, null, false);

        // Routes item clicks to onItemClick, which forwards them to the OnRefreshListener.
        setOnItemClickListener(this);

        setOnScrollListener(this);

        // Arrow turn from 0 to -180 degrees about its centre in 250 ms; setFillAfter keeps the
        // arrow turned once the animation ends instead of snapping back.
        mAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(250);
        mAnimation.setFillAfter(true);

        // Opposite turn, -180 back to 0, in 200 ms, also held at its end.
        mReverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation.setDuration(200);
        mReverseAnimation.setFillAfter(true);

        mIntHeadState = DONE;
        mIntFootState = DONE;
        mBlRefreshHeadable = false;
        mBlRefreshFootable = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
                         int visibleItem, int totalItem) {
        // One past the last visible row: first 3 with 5 visible gives 8, which equals totalItem 8
        // exactly when the list is at its bottom.
        mIntFirstItemIndex = firstVisiableItem;
        mIntLastItemIndex = firstVisiableItem + visibleItem;
        mIntvTotalItemIndex = totalItem;
        // Every scroll is forwarded when a listener is set.
        if (onRefreshListener != null)
            onRefreshListener.onScrollListener(firstVisiableItem,visibleItem,totalItem);
    }


    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Picks the end from the last onScroll values; a list whose first row is visible counts as
        // at the top even if its last row is visible too, so only the header can be dragged then.
        if (mIntFirstItemIndex == 0) {
            mBlHead = true;
        } else if (mIntLastItemIndex == mIntvTotalItemIndex) {
            mBlFoot = true;
        } else {
            mBlHead = false;
            mBlFoot = false;
        }

        // 头部刷新
        if (mBlRefreshHeadable) {

            // Header drag: ACTION_DOWN takes the start Y, ACTION_MOVE drives the state machine and
            // padding, ACTION_UP commits or cancels.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mBlHead) {
                        mBlFoot = false;
                        mIntHeadStartY = (int) event.getY();
                    }

                    if (!mBlHeadRecored) {
                        mBlHeadRecored = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    if (mBlHead) {
                        mBlFoot = false;
                        // Stored for RefreshAnimThread as half the total drag, e.g. a 180px pull
                        // gives 90.
                        mIntMoveY = (int) ((event.getY() - mIntHeadStartY) / RATIO);
                        if (mIntHeadState != REFRESHING
                                && mIntHeadState != LOADING) {
                            if (mIntHeadState == DONE) {
                            }

                            // Released before the threshold: collapse back to DONE without
                            // refreshing.
                            if (mIntHeadState == PULL_To_REFRESH) {
                                mIntHeadState = DONE;
                                changeHeaderViewByState();
                            }

                            // Released past the threshold: show the refreshing panel first, then
                            // ask the listener to reload.
                            if (mIntHeadState == RELEASE_To_REFRESH) {
                                mIntHeadState = REFRESHING;
                                changeHeaderViewByState();

                                onRefresh();

                            }
                        }
                    }

                    // Clearing the start Y and recorded flag makes the next gesture take a fresh
                    // start Y.
                    mIntHeadStartY = 0;
                    mBlHeadRecored = false;
                    mBlHeadBack = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();

                    if (mBlHead) {
                        mBlFoot = false;

                        // Parsed as (not recorded and at top) or start still 0, so after the
                        // ACTION_UP reset the first move of any gesture at the top takes its Y as
                        // the start.
                        if (!mBlHeadRecored && mIntFirstItemIndex == 0 || mIntHeadStartY == 0) {
                            mBlHeadRecored = true;
                            mIntHeadStartY = tempY;
                        }
                        if (mIntHeadState != REFRESHING
                                && mBlHeadRecored && mIntHeadState != LOADING) {

                            if (mIntHeadState == RELEASE_To_REFRESH) {
                                // Keeps the list pinned to its first row while the header is
                                // pulled.
                                setSelection(0);
                                // Pulled back below the threshold but still downward returns to
                                // PULL_To_REFRESH; at or above the start returns to DONE.
                                if (((tempY - mIntHeadStartY) / RATIO < mIntHeadContentHeight)
                                        && (tempY - mIntHeadStartY) > 0) {
                                    mIntHeadState = PULL_To_REFRESH;
                                    changeHeaderViewByState();
                                } else if (tempY - mIntHeadStartY <= 0) {
                                    mIntHeadState = DONE;
                                    changeHeaderViewByState();
                                }
                            }

                            if (mIntHeadState == PULL_To_REFRESH) {
                                setSelection(0);
                                // Half the drag at or above the header height arms the refresh; a
                                // 60px header arms at 120px of finger travel.
                                if ((tempY - mIntHeadStartY) / RATIO >= mIntHeadContentHeight) {
                                    mIntHeadState = RELEASE_To_REFRESH;
                                    mBlHeadBack = true;
                                    changeHeaderViewByState();
                                } else if (tempY - mIntHeadStartY <= 0) {
                                    mIntHeadState = DONE;
                                    changeHeaderViewByState();
                                }
                            }

                            // A downward move from idle starts a pull; because this check follows
                            // the others, the padding below is applied in the same event.
                            if (mIntHeadState == DONE) {
                                if (tempY - mIntHeadStartY > 0) {
                                    mIntHeadState = PULL_To_REFRESH;
                                    changeHeaderViewByState();
                                }
                            }

                            // Top padding is half the drag minus the height: with a 60px header,
                            // 100px of drag gives -10, so 10px stays hidden, and 120px gives 0,
                            // fully shown.
                            if (mIntHeadState == PULL_To_REFRESH || mIntHeadState == RELEASE_To_REFRESH)
                                mHeadView.setPadding(0,
                                        (tempY - mIntHeadStartY) / RATIO - mIntHeadContentHeight, 0, 0);

                        }


                    }
                    break;
            }

        }

        // 底部刷新
        if (mBlRefreshFootable) {

            // Footer drag mirrors the header, with distance measured upward as start Y minus
            // current Y.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mBlFoot) {
                        mBlHead = false;
                        mIntFootStartY = (int) event.getY();
                    }

                    if (!mBlFootRecored) {
                        mBlFootRecored = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    if (mBlFoot) {
                        mBlHead = false;
                        mIntMoveY = (int) ((mIntFootStartY - event.getY()) / RATIO);
                        // Re-reads the measured height if the stored one is negative.
                        if (mIntFooterContentHeight < 0) {
                            mIntFooterContentHeight = mFooterView
                                    .getMeasuredHeight();
                        }
                        if (mIntFootState != REFRESHING
                                && mIntFootState != LOADING) {
                            if (mIntFootState == DONE) {
                            }

                            if (mIntFootState == PULL_To_REFRESH) {
                                mIntFootState = DONE;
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
                    mBlFootRecored = false;
                    mBlFootBack = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();

                    if (mBlFoot) {
                        mBlHead = false;

                        // Unlike the header check, any move while no start is recorded takes the
                        // current Y as the start.
                        if (!mBlFootRecored || mIntFootStartY == 0) {
                            mBlFootRecored = true;
                            mIntFootStartY = tempY;
                        }
                        if (mIntFootState != REFRESHING
                                && mBlFootRecored && mIntFootState != LOADING) {

                            if (mIntFootState == RELEASE_To_REFRESH) {

                                // Keeps the list at its last visible row while the footer is
                                // pushed.
                                setSelection(mIntLastItemIndex);

                                // 往上推了推，但是还没有推到顶部
                                if (((mIntFootStartY - tempY) / RATIO < mIntFooterContentHeight)
                                        && (mIntFootStartY - tempY) > 0) {
                                    mIntFootState = PULL_To_REFRESH;
                                    changeHeaderViewByState();
                                } else if (mIntFootStartY - tempY <= 0) {
                                    mIntFootState = DONE;
                                    changeHeaderViewByState();
                                }
                            }

                            // 往上刷新
                            if (mIntFootState == PULL_To_REFRESH) {
                                // 强制到最下面
                                setSelection(mIntLastItemIndex);
                                // 推到顶部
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

                            // Bottom padding is half the upward drag minus the footer height; a
                            // 50px footer pushed up 60px gets -20. The RELEASE_To_REFRESH branch
                            // below sets the same value.
                            if (mIntFootState == PULL_To_REFRESH) {
                                mFooterView.setPadding(0, 0, 0, -1
                                        * mIntFooterContentHeight
                                        + (mIntFootStartY - tempY) / RATIO);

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
        // The event is always passed on, so normal scrolling, flinging and clicks keep working
        // during a drag.
        return super.onTouchEvent(event);
    }

    // 改变view
    public void changeHeaderViewByState() {
        // Redraws the header from mIntHeadState, then the footer from mIntFootState; every state
        // change goes through here, so changing either state also reapplies the other panel's
        // current state.
        switch (mIntHeadState) {
            case RELEASE_To_REFRESH:
                mHeaderArrowImageView.setVisibility(View.VISIBLE);
                mHeadProgressBar.setVisibility(View.GONE);
                mTxtHeadTip.setVisibility(View.VISIBLE);
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);

                mHeaderArrowImageView.clearAnimation();
                // Armed: the arrow turns to -180 and the tip shows the header_touch_torefresh
                // text.
                mHeaderArrowImageView.startAnimation(mAnimation);
                mTxtHeadTip.setText(mContext.getString(R.string.header_touch_torefresh));
                break;
            case PULL_To_REFRESH:
                mHeadProgressBar.setVisibility(View.GONE);
                mTxtHeadTip.setVisibility(View.VISIBLE);
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);

                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (mBlHeadBack) {
                    mBlHeadBack = false;
                    mHeaderArrowImageView.clearAnimation();
                    mHeaderArrowImageView.startAnimation(mReverseAnimation);
                    mTxtHeadTip.setText(mContext.getString(R.string.header_bottom_refresh));
                } else {
                    mTxtHeadTip.setText(mContext.getString(R.string.header_bottom_refresh));
                }
                break;

            case REFRESHING:

                // Mode 1 with the mIntMoveY taken at release: for a 60px header and mIntMoveY 90
                // every step clamps to padding 0, so the header stays fully shown while
                // refreshing; if mIntMoveY is below the height the worker sends no steps.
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
            case DONE:

               Logger.d("完成", "==============>");
                // At the top, mode 2 slides the header up through mHandler; otherwise it is hidden
                // at once by the full negative padding.
                if (mBlHead) {
                    
                    if (mRefreshAnimThread != null) {
                        mRefreshAnimThread = null;
                    }
                    mRefreshAnimThread = new RefreshAnimThread(2);
                    mRefreshAnimThread.start();
                } else {
                    mHeadView.setPadding(0, -1 * mIntHeadContentHeight, 0, 0);

                }
                mHeadProgressBar.setVisibility(View.GONE);
                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setImageResource(R.drawable.arrow_down);
                mTxtHeadTip.setText(mContext.getString(R.string.header_bottom_refresh));
                mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;

            // Programmatic refresh from toFreshHead: with mIntMoveY 180 and a 60px header, mode 1
            // sets top padding to 120 minus the step, falling from 60 to 0, so the header drops in
            // with extra space above it and settles fully shown.
            case NOWREFRESHING:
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

        // Same states for the footer, using its own tip strings and bottom padding.
        switch (mIntFootState) {
            case RELEASE_To_REFRESH:
                mFooterArrowImageView.setVisibility(View.VISIBLE);
                mFooterProgressBar.setVisibility(View.GONE);
                mTxtFooterTip.setVisibility(View.VISIBLE);

                mFooterArrowImageView.clearAnimation();
                // The footer uses mReverseAnimation when arming and mAnimation when falling back,
                // the opposite roles from the header.
                mFooterArrowImageView.startAnimation(mReverseAnimation);
                mTxtFooterTip.setText(mContext.getString(R.string.header_touch_torefresh));
                break;
            case PULL_To_REFRESH:
                mFooterProgressBar.setVisibility(View.GONE);
                mTxtFooterTip.setVisibility(View.VISIBLE);

                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (mBlFootBack) {
                    mBlFootBack = false;
                    mFooterArrowImageView.clearAnimation();
                    mFooterArrowImageView.startAnimation(mAnimation);
                    mTxtFooterTip.setText(mContext.getString(R.string.footer_top_refresh));
                } else {
                    mTxtFooterTip.setText(mContext.getString(R.string.footer_top_refresh));
                }
                break;

            case REFRESHING:

                if (mRefreshAnimThread != null) {
                    mRefreshAnimThread = null;
                }
                mRefreshAnimThread = new RefreshAnimThread(1);
                mRefreshAnimThread.start();

                mFooterProgressBar.setVisibility(View.VISIBLE);
                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setVisibility(View.GONE);
                mTxtFooterTip.setText(mContext.getString(R.string.footer_refreshing));
                break;

            // At the bottom, mode 2 slides the footer through mHandler; otherwise the bottom
            // padding hides it at once.
            case DONE:
                if (mBlFoot) {
                    if(mRefreshAnimThread!=null){
                        mRefreshAnimThread = null;
                    }
                    mRefreshAnimThread = new RefreshAnimThread(2);
                    mRefreshAnimThread.start();
                } else {
                    mFooterView.setPadding(0, 0, 0, -1 * mIntFooterContentHeight);
                }
                mFooterProgressBar.setVisibility(View.GONE);
                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setImageResource(R.drawable.arrow_down);
                mTxtFooterTip.setText(mContext.getString(R.string.footer_top_refresh));
                break;
        }


    }

    /**
     * Sets the callback and which ends respond to drags; until it is called both ends stay
     * disabled and onRefresh has no one to call.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener,
                                     boolean isHeadable, boolean isFootable) {
        onRefreshListener = refreshListener;
        mBlRefreshHeadable = isHeadable;
        mBlRefreshFootable = isFootable;
    }

    /**
     * Callbacks from the list: a head or foot refresh request after a release past the threshold,
     * each onScroll, and each item click with its view and flat position.
     */
    public interface OnRefreshListener {
        public void onHeadRefresh();

        public void onFootRefresh();

        public void onScrollListener(int firstVisibleItem,int visibleItem,int totalItems);

        public void onItemClickListener(View v, int position);
    }

    /**
     * Call when a header refresh has finished: stamps the last-updated text with the current time
     * and returns the header to DONE, which slides it away or hides it.
     */
    public void onRefreshHeadComplete() {
        mIntHeadState = DONE;

        // Pattern puts the localized year, month and day strings after yyyy, MM and dd, followed
        // by HH:mm.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy"
                + mContext.getString(R.string.header_year) + "MM"
                + mContext.getString(R.string.header_month) + "dd" + mContext.getString(R.string.header_day)
                + "HH:mm");

        String date = sdf.format(new Date());
        mTxt_lastUpdatedTextView.setText(mContext.getString(R.string.header_last_update_tip) +date);

        changeHeaderViewByState();
    }

    /**
     * Footer counterpart; it leaves the last-updated text unchanged.
     */
    public void onRefreshFootComplete() {
        mIntFootState = DONE;
        changeHeaderViewByState();
    }

    /**
     * Calls onHeadRefresh and onFootRefresh for whichever end flags are set; nothing happens
     * without a listener.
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

    // 此处是“估计”headView的width以及height
    private void measureView(View child) {
        // An inflated view with no parent has no layout params, so full width and wrapped height
        // are assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so the width is left unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and get UNSPECIFIED, letting the view report its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 使用线程来控制动画
    class RefreshAnimThread extends Thread {
        /**
         * 1 runs the sequence that starts at the panel height, 2 the one that starts at 0; any
         * other value sends nothing.
         */
        int state;

        public RefreshAnimThread(int state) {
            this.state = state;
        }

        public void run() {
            // mIntMoveY is read once, so a later change does not alter a run in progress; each
            // Message carries the step in arg1, the mode in arg2 and this end value in what.
            int mY = mIntMoveY;
            switch (state) {
                case 1:
                    for (int i = mIntHeadContentHeight; i <= mY; i++) {
                        try {

                            Thread.sleep(iRefreshAnimFps);
                            Message message = new Message();
                            message.arg1 = i;
                            message.arg2 = state;
                            message.what = mY;
                            mHandler.sendMessage(message);
                            // Each pass advances by height / iRefreshAnimSpeed plus the loop's 1:
                            // a 60px header moves 4 per step, so 60 to 90 sends 8 messages at 60,
                            // 64, ..., 88.
                            i = i + mIntHeadContentHeight / iRefreshAnimSpeed;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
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
                            // With the loop's own increment this advances 2 per pass from 0
                            // through mY; mY 30 sends 16 messages at 0, 2, ..., 30.
                            i++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;

            }
            super.run();
        }

    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view,
     * and the padding changes run there rather than on the worker.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The panel is chosen by mBlHead and mBlFoot when each message is handled, not when
            // the worker started.
            if (mBlHead) {
                if (msg.arg2 == 1) {
                    // Mode 1: arg1 is clamped to what minus the height, so padding -(height - what
                    // + arg1) ends at 0; with height 60 and what 180, arg1 60 gives 60, and arg1
                    // 120 or more gives 0.
                    if (msg.arg1 >= msg.what - mIntHeadContentHeight)
                        msg.arg1 = msg.what - mIntHeadContentHeight;
                    // 顶部的高度
                    mHeadView.setPadding(0, -1
                            * (mIntHeadContentHeight - msg.what + msg.arg1), 0,
                            0);
                } else {
                    // Mode 2: what is capped at the height, so padding is -(height - min(what,
                    // height) + arg1); with height 60 and what 30 it runs from -30 to -60, fully
                    // hidden at the last step.
                    if (msg.what > mIntHeadContentHeight)
                        msg.what = mIntHeadContentHeight;

                    mHeadView.setPadding(0, -1
                            * (mIntHeadContentHeight - msg.what + msg.arg1), 0,
                            0);
                }
            }
            if (mBlFoot) {
                // Same arithmetic applied to the footer's bottom padding with the footer height.
                if (msg.arg2 == 1) {
                    if (msg.arg1 >= msg.what - mIntFooterContentHeight)
                        msg.arg1 = msg.what - mIntFooterContentHeight;
                    // 底部刷新面板高度
                    mFooterView.setPadding(0, 0, 0, -1
                            * (mIntFooterContentHeight - msg.what + msg.arg1));

                } else {
                    if (msg.what > mIntFooterContentHeight)
                        msg.what = mIntFooterContentHeight;
                    mFooterView.setPadding(0, 0, 0, -1
                            * (mIntFooterContentHeight - msg.what + msg.arg1));
                }
            }

        }
    };

    /**
     * Sets only the header state and does not redraw; call changeHeaderViewByState afterwards.
     */
    public void changeState(int s) {
        mIntHeadState = s;
    }

    /**
     * Starts a header refresh without a drag: marks the top as active, scrolls to the first row,
     * shows the header through NOWREFRESHING and calls onHeadRefresh directly, without consulting
     * mBlRefreshHeadable.
     */
    public void toFreshHead(){
        mBlHead = true;
        setSelection(0);
        changeState(NOWREFRESHING);
        changeHeaderViewByState();
        // The listener must be set before calling this, as it is used here without a null check.
        onRefreshListener.onHeadRefresh();
    }

    /**
     * Seeds the last-updated text with the current time each time an adapter is attached, then
     * attaches it as usual.
     */
    public void setAdapter(ExpandableListAdapter mAdapter) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy"
                + mContext.getString(R.string.header_year) + "MM"
                + mContext.getString(R.string.header_month) + "dd" + mContext.getString(R.string.header_day)
                + "HH:mm");

        String date = sdf.format(new Date());
        mTxt_lastUpdatedTextView.setText(mContext.getString(R.string.header_last_update_tip) + date);

        super.setAdapter(mAdapter);
    }

    /**
     * Turns header dragging on or off without touching the listener; setRefreshFoot does the same
     * for the footer.
     */
    public void setRefreshHead(boolean pBlRefreshHead){
        mBlRefreshHeadable = pBlRefreshHead;
     }

    public void setRefreshFoot(boolean pBlRefreshFoot){
        mBlRefreshFootable = pBlRefreshFoot;
     }

    /**
     * ExpandableListView hands a group or child row's click to its own group and child listeners,
     * never to the item click listener, so the row's click is passed to onItemClick here first.
     */
    @Override
    public boolean performItemClick(View v, int position, long id) {
        onItemClick(this, v, position, id);
        // Returning the parent result keeps the usual group expand and collapse and child click
        // handling.
        return super.performItemClick(v, position, id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        // Forwards the clicked row and its flat list position, which counts the header row added
        // in init; a null view is ignored.
        if(view==null){
            return ;
        }
        if (onRefreshListener != null) {
            onRefreshListener.onItemClickListener(view,position);
        }
    }

}
