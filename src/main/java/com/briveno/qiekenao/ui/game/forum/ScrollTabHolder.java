/*
 * Callbacks linking a tab list's scrolling with a shared header's scroll offset.
 */
package com.briveno.qiekenao.ui.game.forum;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

    public void adjustScroll(int scrollHeight);

}
