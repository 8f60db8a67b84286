/*
 * Answers whether a view can scroll sideways by walking down through views that implement
 * IScrollHorizontallySupport. Any view without the interface counts as unable.
 */
package com.briveno.qiekenao.ui.widget;

import android.view.View;
import android.view.ViewGroup;

public class HorizontalScrollViewCompat {
    public static boolean canScrollHorizontallySupport(View view, int direction) {
        if(view instanceof IScrollHorizontallySupport) {
            IScrollHorizontallySupport sup = (IScrollHorizontallySupport) view;
            return sup.canScrollHorizontallySupport(direction);
        }
        return false;
    }

    public static boolean canScrollHorizontallySupport(ViewGroup view, int direction) {
        boolean ret = false;
        // A group without the interface is false without its children being checked. Otherwise the
        // answer becomes true at the first child that says yes, and later children are not asked.
        if(view instanceof IScrollHorizontallySupport) {
            int count = view.getChildCount();
            for(int i = 0; i < count; i++) {
                View child = view.getChildAt(i);
                if(!ret) {
                    // The child's static type is View, so this calls the single-view overload,
                    // which asks the child itself.
                    ret = canScrollHorizontallySupport(child, direction);
                }
            }
        }
        return ret;
    }
}
