package com.briveno.qiekenao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that loads the next page when pulled up past its last row (PullToRefreshBase).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		// The attributes carry this view's id, which stays with this view alone.
		grid.setId(View.NO_ID);
		return grid;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
		if (count == 0) {
			return true;
		}
		if (grid.getLastVisiblePosition() < count - 1) {
			return false;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return last != null && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
