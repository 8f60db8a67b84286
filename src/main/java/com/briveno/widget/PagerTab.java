/*
 * Keeps a horizontal row of radio-button tabs in step with a ViewPager, one tab per page title. It
 * registers itself as the pager's page-change listener, so outside code must use
 * setOnPageChangeListener, whose listener receives every forwarded event. A tab click jumps to its
 * page, and a page selection checks its tab. Tabs are rebuilt by notifyDatasetChanged, so the
 * pager's adapter and any tab-create listener must be set before that call.
 */
package com.briveno.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * @Description: 标签控件
 */
public class PagerTab extends RadioGroup implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private OnPageChangeListener mOnPageChangeListener;
    private IOnTabItemCreateListener mOnTabItemCreateListener;

    public PagerTab(Context context) {
        this(context, null);
    }

    public PagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        // This replaces any listener already set on the pager; callers register theirs here
        // instead.
        this.mViewPager.setOnPageChangeListener(this);
        notifyDatasetChanged();
    }

    private void initTabTitle() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Page titles must be Strings, since any other CharSequence fails this cast.
                String title = (String) adapter.getPageTitle(i);
                addView(createTabTitle(title, i, count));
            }
        }
        // Checks the tab at the pager's current item, when the adapter provides one.
        onPageSelected(mViewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnTabItemCreateListener(IOnTabItemCreateListener listener) {
        mOnTabItemCreateListener = listener;
    }

    public void notifyDatasetChanged() {
        initTabTitle();
    }

    protected CompoundButton createTabTitle(String title, final int position, final int count) {
        RadioButton radioButton = new RadioButton(getContext(), null, 0);
        radioButton.setText(title);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setSingleLine();
        // Width 0 with weight 1 splits the row equally, for example four tabs each get a quarter.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        radioButton.setLayoutParams(params);
        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false switches pages without the smooth scroll animation.
                mViewPager.setCurrentItem(position, false);
            }
        });
        if (mOnTabItemCreateListener != null) {
            mOnTabItemCreateListener.onTabItemCreate(radioButton, title, position, count);
        }
        return radioButton;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // getChildAt returns null for a position with no tab, such as when the adapter is empty,
        // so nothing is checked.
        CompoundButton tab = (CompoundButton) getChildAt(position);
        if (tab != null) {
            tab.setChecked(true);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    public interface IOnTabItemCreateListener {
        void onTabItemCreate(RadioButton pagerTabItem, String title, int position, int count);
    }

}
