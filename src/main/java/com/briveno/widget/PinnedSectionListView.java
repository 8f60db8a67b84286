package com.briveno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.briveno.qiekenao.ui.widget.ExpandListView;

/**
 * A pull-to-refresh list that keeps a section row at its top: the last row of a pinned view type
 * (PinnedSectionListAdapter.isItemViewTypePinned) that has scrolled up to or past the top is drawn
 * over the top of the list, and the next such row pushes it up as it arrives. Nothing is pinned
 * while the list's own head view (setHeadView) still shows.
 */
public class PinnedSectionListView extends ExpandListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mHeadView;
	private View mPinnedView;
	private int mPinnedPosition = INVALID_POSITION;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadView(View headView) {
		mHeadView = headView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		if (getChildCount() == 0 || (mHeadView != null && mHeadView.getParent() == this && mHeadView.getBottom() > 0)) {
			return;
		}
		int position = first;
		while (position >= 0 && !isPinned(position)) {
			position--;
		}
		if (position < 0 || (position == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		View pinned = obtainPinnedView(position);
		// The next pinned row below pushes this one up once it reaches its bottom edge.
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < pinned.getHeight()) {
					offset = top - pinned.getHeight();
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
		pinned.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		// The rows may have changed, so the pinned one is made again at its next draw.
		mPinnedView = null;
	}

	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || position >= adapter.getCount()) {
			return false;
		}
		ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		int type = adapter.getItemViewType(position);
		return type >= 0 && wrapped instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(type);
	}

	private View obtainPinnedView(int position) {
		if (mPinnedView == null || position != mPinnedPosition) {
			mPinnedView = getAdapter().getView(position, null, this);
			mPinnedPosition = position;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		return mPinnedView;
	}
}
