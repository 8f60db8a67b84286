/*
 * Serves a ViewPager whose pages are split into named groups. The constructor flattens each
 * group's array of fragment class names into one page list and records each group's length, so
 * page positions run through group 0, then group 1, and so on. The length list converts a flat
 * page position to its group and back, for GroupPagerTab. Pages are created from class names on
 * demand, and each change of the primary page is reported to an optional listener.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupFragmentStatePagerAdapter extends FragmentStatePagerAdapter
        implements GroupPagerTab.IGroupPagerTitle {

    private static final String TAG = GroupFragmentStatePagerAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Flat page list whose index equals the ViewPager position; mFragmentTitles is indexed the
     * same way, so it needs one title per entry.
     */
    private List<String> mFragmentClasses = new ArrayList<String>();
    private List<String> mFragmentTitles = new ArrayList<String>();
    /**
     * Length of each group in group order; the lengths sum to getCount(). GroupPagerTab builds one
     * button per entry of mGroupFragmentTitles but maps positions through this list, so both lists
     * need the same length.
     */
    private List<Integer> mGroupFragmentItemCount = new ArrayList<Integer>();
    private List<String> mGroupFragmentTitles = new ArrayList<String>();
    private IOnPrimaryItemSetListener mOnPrimaryItemSetListener;

    public GroupFragmentStatePagerAdapter(Context context,
                                          List<String[]> groupFragmentClasses,
                                          List<String> groupFragmentTitles,
                                          List<String> fragmentTitles,
                                          FragmentManager fm) {
        super(fm);
        mContext = context;
        mGroupFragmentTitles.addAll(groupFragmentTitles);
        mFragmentTitles.addAll(fragmentTitles);

        for(String[] item : groupFragmentClasses) {
            Collections.addAll(mFragmentClasses, item);
            mGroupFragmentItemCount.add(item.length);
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

    public void setOnPrimaryItemSetListener(IOnPrimaryItemSetListener listener) {
        mOnPrimaryItemSetListener = listener;
    }

    @Override
    public int getGroupIndex(int position) {
        // Subtracts group lengths from position + 1 until the remainder drops to zero or below.
        // With lengths [2, 3], position 3 starts at 4, falls to 2 after group 0 and to -1 after
        // group 1, giving group 1; position 1 reaches 0 in group 0. A position past the last page,
        // such as 5 here, throws IllegalStateException, and an empty length list returns 0.
        int group = 0;
        int pos = position + 1;
        for(int i = 0, groupCount = mGroupFragmentItemCount.size(); i < groupCount; i++) {
            int itemNum = mGroupFragmentItemCount.get(i);
            pos -= itemNum;
            if(pos <= 0) {
                group = i;
                break;
            }

            if(i + 1 == groupCount) {
                throw new IllegalStateException();
            }
        }
        return group;
    }

    @Override
    public int getGlobalIndex(int group) {
        // First flat position of a group, the sum of the lengths before it: with lengths [2, 3],
        // group 1 starts at 2 and group 0 at 0.
        int  globalIndex = 0;
        for(int i = 0; i < group; i++) {
            int itemNum = mGroupFragmentItemCount.get(i);
            globalIndex += itemNum;
        }
        return globalIndex;
    }

    @Override
    public int getGroupSize(int group) {
        return mGroupFragmentItemCount.get(group);
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment from the stored class name each time the base adapter asks for
        // one.
        return Fragment.instantiate(getContext(), mFragmentClasses.get(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs the base behavior first, then reports. The container is cast to ViewPager and the
        // object to Fragment, so the adapter must be attached to a ViewPager.
        super.setPrimaryItem(container, position, object);
        if(mOnPrimaryItemSetListener != null) {
            mOnPrimaryItemSetListener.onPrimaryItemSet((ViewPager) container, position, (Fragment) object);
        }
    }

    public interface IOnPrimaryItemSetListener {
        void onPrimaryItemSet(ViewPager container, int position, Fragment object);
    }
}
