package com.briveno.qiekenao.ui.game.forum;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A tab page of GameForumActivitys. The host hands in its ScrollTabHolder, which the page passes
 * on to its list so that the list's scrolls move the shared header; the host calls adjustScroll
 * back on the page when its tab is selected.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	/**
	 * The page's list reports its scrolls to the host, not to the page itself.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}
}
