/*
 * Static helpers that ask a view, or the children of a group, whether horizontal scrolling is
 * possible through IScrollHorizontallySupport.
 */
package com.briveno.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * <p>IScrollHorizontallySupport的适配类</p>
 *
 */
public class HorizontalScrollViewCompat {
            
    /**
     * <p>如果当前view是支持横向滚动，针对本身直接判断是否支持横向滚动</p>
     * <p>否则，不支持横向滚动</p>
     */
    public static boolean canScrollHorizontallySupport(View view, int direction) {       
        // A view without the interface answers false, and its children are not looked at.
        if (view instanceof IScrollHorizontallySupport) {
            
            return ((IScrollHorizontallySupport)view).canScrollHorizontallySupport(direction);
        }
        return false;
    }

    /**
     * <p>判断当前view下是否有支持横线滚动的View</p>
     * <p> 寻找支持横向滚动的子View，有则直接返回true，便利子View</p>
     * <p>如果子View不支持横向滚动，判断子View下是否有支持横向滚动的View</p>
     */
    public static boolean canScrollHorizontallySupport(ViewGroup group, int direction) {
        boolean result = false;
        
        // A group without the interface answers false even if its children would say true. Each
        // child is passed as a View and so answers through its own implementation. After the first
        // true the loop keeps running but asks no more children.
        if(group instanceof IScrollHorizontallySupport) {
            final int count = group.getChildCount();
            for (int i=0; i<count; i++) {
                final View child = group.getChildAt(i);
                if (!result) {
                    
                    if(canScrollHorizontallySupport(child, direction)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
