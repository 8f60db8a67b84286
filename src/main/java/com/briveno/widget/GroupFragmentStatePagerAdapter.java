/*
 * Flattens groups of fragment class names into one page sequence for a ViewPager and keeps each
 * group's size, so that flat page positions and group indexes can be converted both ways. getItem
 * builds pages from the flat list. getGroupIndex, getGlobalIndex and getGroupSize answer a
 * GroupPagerTab through IGroupPagerTitle. When the pager makes a page primary, the optional
 * listener is told after the base class has handled it.
 */
package com.briveno.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>继承于FragmentStatePagerAdapter的Adapter类
 *    添加分组标题设置功能
 *    支持PagerTab根据当前选项卡切换分组标题
 *    支持PageTab显示与ViewPager真实的页码无关的页码信息
 * </p>
 *
 */
public class GroupFragmentStatePagerAdapter extends FragmentStatePagerAdapter 
     implements GroupPagerTab.IGroupPagerTitle {
    
    private static final String TAG = GroupFragmentStatePagerAdapter.class.getSimpleName();
        
    private Context mContext;

    /**
     * Class names of every page in flat order, each group's names appended in turn; its size is
     * the page count.
     */
    private List<String> mFragmentClasses = new ArrayList<String>();        
    private List<String> mFragmentTitles = new ArrayList<String>();        
    /**
     * Page count of each group, in group order; the index conversions below walk this list.
     */
    private List<Integer> mGroupFragmentItemCount = new ArrayList<Integer>();
    private List<String> mGroupFragmentTitles = new ArrayList<String>();
    
    private IOnPrimaryItemSetListener mOnPrimaryItemSetListener;

    public GroupFragmentStatePagerAdapter(Context context, List<String[]> groupFragmentClasses,
            List<String> groupFragmentTitles, List<String> fragmentTitles, FragmentManager fm) {
        super(fm);
        mContext = context;
        mGroupFragmentTitles.addAll(groupFragmentTitles);
        mFragmentTitles.addAll(fragmentTitles);
        // Groups {A,B} and {C,D,E} give classes [A,B,C,D,E] and counts [2,3]; an empty group adds
        // a count of 0 and no pages.
        for (String[] fragmentClasses : groupFragmentClasses) {
             Collections.addAll(mFragmentClasses, fragmentClasses);
             mGroupFragmentItemCount.add(fragmentClasses.length);
        }
    }
    
    public Context getContext() {
        return mContext;
    }
    
    @Override
    public int getGroupCount() {
        return mGroupFragmentTitles.size();
    }
    
    @Override
    public String getGroupTitle(int group) {                    
        return mGroupFragmentTitles.get(group);
    }
        
    @Override
    public int getCount() {
        return mFragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {        
        return mFragmentTitles.get(position);
    }
    
    public void setOnPrimaryItemSetListener(IOnPrimaryItemSetListener onPrimaryItemSetListener) {
        mOnPrimaryItemSetListener = onPrimaryItemSetListener;
    }
    
    
    /**
     * 获取 position 对应 Fragment 的组索引
     */
    @Override
    public int getGroupIndex(int position) {
        
        // Subtracts group sizes from position + 1 until the rest is zero or below. With counts
        // [2,3], position 3 gives 4, then 2, then -1, so group 1. A group of size 0 never ends the
        // walk, and with no groups 0 is returned.
        int globalIndex = position + 1;
        int size = mGroupFragmentItemCount.size();
        for (int i =0; i < size; i++) {
            
            int groupItemCount = mGroupFragmentItemCount.get(i);
            globalIndex -= groupItemCount;
            if (globalIndex <= 0) {                
                return i;
            }
            // A position past the last page still leaves a positive rest after the final group
            // (position 5 with counts [2,3] leaves 1) and fails here.
            if (i+1 == size) {
                throw new IllegalStateException();
            }
        }
        return 0;
    }
    
    /**
     * 获取 group 组第一个 Frgament 的 Index 
     */
    @Override
    public int getGlobalIndex(int group) {
        
        // Sums the sizes of the earlier groups: with counts [2,3], group 1 starts at 2.
        int globalIndex = 0;
        for (int i=0; i < group; i++) {            
            int groupItemCount = mGroupFragmentItemCount.get(i);
            globalIndex += groupItemCount;
        }
        return globalIndex;
    }
       
    @Override
    public int getGroupSize(int group) {
        return mGroupFragmentItemCount.get(group);
    }
            
    @Override
    public Fragment getItem(int position) {                        
        // Makes a new instance by class name whenever the base adapter has no saved fragment for
        // the position; the class must be a Fragment with a public no-argument constructor.
        return Fragment.instantiate(getContext(), mFragmentClasses.get(position));        
    }
        
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {        
        // Base handling runs first, so the fragment is already primary when the listener sees it;
        // the same position may be reported repeatedly.
        super.setPrimaryItem(container, position, object);
        
        if (mOnPrimaryItemSetListener != null ) {
            mOnPrimaryItemSetListener.onPrimaryItemSet((ViewPager)container, position, (Fragment)object);
        }
    }

    /**
     * Fragment设置为primary item时的回调
     */
    public interface IOnPrimaryItemSetListener {
        
        void onPrimaryItemSet(ViewPager viewPager, int position, Fragment primaryItem);
    }
}
