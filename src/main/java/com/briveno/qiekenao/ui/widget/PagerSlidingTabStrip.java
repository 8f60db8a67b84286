package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * com.astuetz.PagerSlidingTabStrip with a narrower indicator. setDistance(d) insets the indicator
 * by d tenths of the tab's width on each side, so with tabs of equal width, 2 tabs at distance 3
 * and 4 tabs at distance 1 give indicators of the same length. At distance 0 the indicator spans
 * the whole tab, as in the library.
 *
 * The indicator is drawn here: the library's own is kept at height 0, and the position it slides
 * with is taken from the pager's scroll events, which this class hears before the listener that
 * setOnPageChangeListener gives.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    private int mDistance;
    private int mIndicatorHeight;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private ViewPager.OnPageChangeListener mDelegate;
    private final Paint mIndicatorPaint = new Paint();

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            if (mDelegate != null) {
                mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mDelegate != null) {
                mDelegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegate != null) {
                mDelegate.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIndicatorHeight = super.getIndicatorHeight();
        super.setIndicatorHeight(0);
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setDistance(int distance) {
        mDistance = distance;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0;
        super.setOnPageChangeListener(mPageListener);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
        super.setOnPageChangeListener(mPageListener);
    }

    @Override
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        mIndicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    @Override
    public int getIndicatorHeight() {
        return mIndicatorHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LinearLayout tabsContainer = (LinearLayout) getChildAt(0);
        int tabCount = tabsContainer.getChildCount();
        if (isInEditMode() || mIndicatorHeight <= 0 || mCurrentPosition >= tabCount) {
            return;
        }
        // Between two tabs the indicator slides from one to the other with the pager's offset.
        View currentTab = tabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        float inset = (lineRight - lineLeft) * mDistance / 10f;
        int height = getHeight();
        mIndicatorPaint.setColor(getIndicatorColor());
        canvas.drawRect(lineLeft + inset, height - mIndicatorHeight, lineRight - inset, height, mIndicatorPaint);
    }
}
