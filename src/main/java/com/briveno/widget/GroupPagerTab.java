/*
 * Shows one radio button per page group of a ViewPager and keeps buttons and pages in step.
 * Tapping a button jumps to the first page of its group, and selecting a page checks its group's
 * button. setViewPager makes this view the pager's page change listener and builds the buttons
 * from the adapter, which must implement IGroupPagerTitle; other code gets the pager events
 * through setOnPageChangeListener. notifyDatasetChanged rebuilds every button and needs
 * setViewPager to have run first. A tab creation listener only sees buttons built after it is set.
 */
package com.briveno.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.SlidingFragment;

/**
 *   分组页卡标题类，该类指导如何创建一个分组选项卡，
 *   并支持选项选中改变为ViewPager页面，
 *   及ViewPager页面改变时切换选项卡选中状态
 *   
 *   分组标题的实现要求对应的PagerAdapter实现IGroupPagerTitle接口
 */
public class GroupPagerTab extends RadioGroup implements OnPageChangeListener {
    private ViewPager mViewPager; 
    
    private OnPageChangeListener mOnPageChangeListener ;
    private IOnGroupTabItemCreateListener mOnTabItemCreateListener;
    
    public GroupPagerTab(Context context) {
        this(context, null);
    }
    
    public GroupPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(RadioGroup.HORIZONTAL);
    }
    
    public void setViewPager(ViewPager viewPager) {       
        mViewPager = viewPager;  
        // Replaces any listener already on the pager, so other code must register its page events
        // through this view.
        mViewPager.setOnPageChangeListener(this);
        notifyDatasetChanged();
    }
        
    private void initTabTitle() {        
        this.removeAllViews();
        ViewPager viewPager = mViewPager;
        // Throws ClassCastException when the adapter lacks IGroupPagerTitle; with no adapter the
        // old buttons are only removed.
        IGroupPagerTitle tabTitle = (IGroupPagerTitle)viewPager.getAdapter();
        if (tabTitle != null) {            
            int groupCount = tabTitle.getGroupCount();            
            for (int i =0; i < groupCount; i++) {
                String groupTitle =  tabTitle.getGroupTitle(i);
                CompoundButton com =  createTabTitle(groupTitle, i, groupCount);
                this.addView(com);
            }
            // Checks the button for the current page at once, since a rebuild brings no page
            // selection event; this also forwards onPageSelected to the outside listener.
            this.onPageSelected(viewPager.getCurrentItem());
        }
    }
           
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }
    
    public void setOnTabItemCreateListener(IOnGroupTabItemCreateListener onTabItemCreateListener) {
        mOnTabItemCreateListener = onTabItemCreateListener;
    }
    
    public void notifyDatasetChanged() {
        initTabTitle();
    }
               
    /**
     * 创建一个分组标题
     * @param groupTitle      分组标题
     * @param groupIndex      分组索引
     * @param totoalGroupSize 分组标题总数
     */
    protected CompoundButton createTabTitle(String groupTitle, final int groupIndex, int totoalGroupSize) {
            
        RadioButton radioButton = createRadioButton(groupTitle, groupIndex, totoalGroupSize);        
        // Zero width with weight 1 gives every group button an equal share of the row.
        LayoutParams p = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        radioButton.setLayoutParams(p);
        
        radioButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The adapter is read at click time. When the page changes, onPageSelected follows
                // and checks the group's button.
                IGroupPagerTitle tabTitle = (IGroupPagerTitle)mViewPager.getAdapter();
                int index = tabTitle.getGlobalIndex(groupIndex);
                mViewPager.setCurrentItem(index, false);
            }
        });   
        // Runs after layout and click handling are set, so the listener can still restyle or
        // replace them.
        if (mOnTabItemCreateListener !=null){
            mOnTabItemCreateListener.onGroupTabItemCreate(radioButton, groupTitle, groupIndex, totoalGroupSize);
        }
        return radioButton;
    } 
    
    protected RadioButton createRadioButton(String groupTitle, int groupIndex, int totoalGroupSize) {
        // A style attribute of 0 applies no theme default radio button style.
        RadioButton radioButton = new RadioButton(getContext(), null, 0);
        radioButton.setText(groupTitle);
        radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
        radioButton.setSingleLine();
        return radioButton;
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {        
        // Scroll events are only forwarded; only page selection changes the buttons.
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {  
        IGroupPagerTitle tabTitle = (IGroupPagerTitle)mViewPager.getAdapter();
        // Buttons are added in group order, so the child at the group index is that group's
        // button. Checking it makes the RadioGroup clear the previous one.
        int index = tabTitle.getGroupIndex(position);
        CompoundButton rb = (CompoundButton)this.getChildAt(index);
        // There is no child at that index when no button exists for the group, for example when
        // there are no groups.
        if (rb != null) {
            rb.setChecked(true);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }
    
    /**
     * Called once per button while it is built, with the title, index and count it was made from.
     */
    public static interface IOnGroupTabItemCreateListener {
        
        void onGroupTabItemCreate(RadioButton radioButton, String groupTitle, int groupIndex, int totoalGroupSize);
    }
    
    /**
     * 分组接口，表示该对象支持将ViewPage的真实索引转换对外界的组索引
     * ViewPage真实索引和组索引的区别就好比数组索引和屏幕行索引
     * GroupIndex根据的是幕布局，即一切都以视觉的来，数据的一切是明文或常识
     */
    public static interface IGroupPagerTitle {
        
        /**
         * 获取group组的总大小
         */
        public int getGroupCount();
        /**
         * 获取group组的标题
         */
        public String getGroupTitle(int index);
        /**
         * 获取 position 对应 Fragment 的组索引
         */
        public int getGroupIndex(int position);
        
        /**
         * 获取某个组的Fragment的总大小
         */
        public int getGroupSize(int group);
        
        /**
         * 获取 group 组第一个 Frgament 的 Index 
         */
        public int getGlobalIndex(int group);                
    }
    
    public static interface IPagerTitleCreator {
        
        void createPagerTitle(ViewPager viewPager, int position, ViewGroup container);
    }
    
    public interface IGroupTabTitleCreator {
        
        int TAG_TITLE = R.id.tag_group_tab_title;

        void createGroupTabTitle(ViewPager viewPager, ViewGroup container, SlidingFragment.IOnLayerClickLinstener iOnLayerClickLinstener, 
                GroupFragmentStatePagerAdapter groupFragmentStatePagerAdapter, int position);
    }
}
