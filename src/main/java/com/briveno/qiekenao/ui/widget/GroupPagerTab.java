/*
 * Shows one equal-width radio button per group of a ViewPager's pages and keeps the checked button
 * in step with the current page. setViewPager makes the bar the pager's page change listener and
 * builds the buttons from the adapter, which must implement IGroupPagerTitle. Selecting a page
 * checks its group's button. Clicking a button jumps to the first page of that group, and the
 * resulting onPageSelected updates the check.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briveno.qiekenao.R;

import common.util.Logger;

public class GroupPagerTab extends RadioGroup implements ViewPager.OnPageChangeListener {

    public String TAG = GroupPagerTab.class.getSimpleName();

    /**
     * Group layout of a pager adapter, mapping between flat page positions and groups.
     */
    public interface IGroupPagerTitle {
        int getGroupCount();
        String getGroupTitle(int position);
        int getGroupIndex(int globalIndex);
        int getGlobalIndex(int group);
        int getGroupSize(int group);
    }

    public static interface IPagerTitleCreator {
        void createPagerTitle(ViewPager viewPager, int pagerIndex, ViewGroup parent);
    }

    public static interface IGroupTabTitleCreator {
        public static final int TAG_TITLE = R.id.tag_title;
        void createGroupTabTitle(ViewPager viewPager, ViewGroup parent, GroupFragmentStatePagerAdapter statePagerAdapter, int globalIndex);
    }

    private ViewPager mViewPager;
    private IOnGroupTabItemCreateListener mOnTabItemCreateListener;

    public GroupPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public GroupPagerTab(Context context) {
        this(context, null);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Uses the pager's single-listener setter, replacing any listener set the same way. The
        // adapter must already be set, because the buttons are built from it right away.
        viewPager.setOnPageChangeListener(this);
        notifyDatasetChanged();
    }

    private void initTabTitle() {
        removeAllViews();
        // The cast throws ClassCastException if the adapter lacks IGroupPagerTitle; with no
        // adapter, the bar stays empty.
        IGroupPagerTitle pagerTitle = (IGroupPagerTitle) mViewPager.getAdapter();
        if(pagerTitle != null) {
            int groupCount = pagerTitle.getGroupCount();
            for(int i = 0; i < groupCount; i++) {
                String title = pagerTitle.getGroupTitle(i);

                addView(createTabTitle(title, i, groupCount));
            }
            // Checks the button for the page already shown, since no selection event arrives for
            // it.
            onPageSelected(mViewPager.getCurrentItem());
        }
    }

    /**
     * Set this before setViewPager or notifyDatasetChanged, because the callback runs only while
     * buttons are being created.
     */
    public void setOnTabItemCreateListener(IOnGroupTabItemCreateListener listener) {
        mOnTabItemCreateListener = listener;
    }

    public static interface IOnGroupTabItemCreateListener {
        void onGroupTabItemCreate(RadioButton tabItem, String groupTitle, int groupIndex, int groupCount);
    }

    /**
     * Call after the adapter's groups change; every button is rebuilt from scratch.
     */
    public void notifyDatasetChanged() {
        initTabTitle();
    }

    protected CompoundButton createTabTitle(String title, final int groupIndex, int groupCount) {
        RadioButton rb = createRadioButton(title, groupIndex, groupCount);
        // Zero width with weight 1 splits the bar evenly between all buttons.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        rb.setLayoutParams(lp);
        rb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG,"onClick:"+groupIndex);
                IGroupPagerTitle groupTitle = (IGroupPagerTitle) mViewPager.getAdapter();
                // Jumps without animation to the group's first page; for example, group 1 of
                // lengths [2, 3] goes to page 2.
                mViewPager.setCurrentItem(groupTitle.getGlobalIndex(groupIndex), false);
            }
        });
        if (mOnTabItemCreateListener != null) {
            mOnTabItemCreateListener.onGroupTabItemCreate(rb, title, groupIndex, groupCount);
        }
        return rb;
    }

    protected RadioButton createRadioButton(String title, int groupIndex, int groupCount) {
        // Style attribute 0 skips the theme's default radio button style.
        RadioButton rb = new RadioButton(getContext(), null, 0);
        rb.setText(title);
        rb.setGravity(Gravity.CENTER_HORIZONTAL);
        rb.setSingleLine();
        return rb;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.d(TAG, "position:"+position);
        IGroupPagerTitle pagerTitle = (IGroupPagerTitle) mViewPager.getAdapter();
        // Turns the flat position into a group; getChildAt gives null when no button exists at
        // that index, and that case is skipped.
        int group = pagerTitle.getGroupIndex(position);
        CompoundButton rb = (CompoundButton) getChildAt(group);
        if (rb != null) {
            rb.setChecked(true);
        }
    }
}
