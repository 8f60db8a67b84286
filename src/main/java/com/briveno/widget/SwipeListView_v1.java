package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

/**
 * A pull-to-refresh list whose rows open to the left: swiping a row leftwards shows its right
 * part (item_right, such as a delete button) in place of its label (tv_swipe_right) and cover
 * (item_right_back); a swipe back, or a touch on another row, closes it again. One row is open at
 * a time. Header and footer rows do not open.
 */
public class SwipeListView_v1 extends ExpandListView {

	/** Pixels a finger must travel sideways, and at least twice as far as up or down. */
	private static final float SWIPE_MIN = 30.0f;

	private float mDownX;
	private float mDownY;
	private View mDownRow;
	private View mOpenRow;
	private boolean mSwiping;

	public SwipeListView_v1(Context context) {
		super(context);
	}

	public SwipeListView_v1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView_v1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSideways(ev)) {
			mSwiping = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (!mSwiping && action == MotionEvent.ACTION_MOVE && isSideways(ev)) {
			// The list stops its own press and scroll here; the rest of the gesture is the swipe.
			mSwiping = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (mSwiping) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwiping = false;
				if (ev.getX() - mDownX < -SWIPE_MIN) {
					showRight(mDownRow);
				} else {
					hideRight(mDownRow);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		int position = pointToPosition((int) mDownX, (int) mDownY);
		boolean isRow = position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
		mDownRow = isRow ? getChildAt(position - getFirstVisiblePosition()) : null;
		if (mOpenRow != null && mOpenRow != mDownRow) {
			hideRight(mOpenRow);
		}
	}

	private boolean isSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		return mDownRow != null && dx > SWIPE_MIN && dx > dy * 2;
	}

	private void showRight(View row) {
		View right = row == null ? null : row.findViewById(R.id.item_right);
		if (right == null) {
			return;
		}
		right.setVisibility(View.VISIBLE);
		setVisibility(row, R.id.item_right_back, View.GONE);
		setVisibility(row, R.id.tv_swipe_right, View.GONE);
		mOpenRow = row;
	}

	private void hideRight(View row) {
		if (row == null) {
			return;
		}
		setVisibility(row, R.id.item_right, View.GONE);
		setVisibility(row, R.id.item_right_back, View.GONE);
		setVisibility(row, R.id.tv_swipe_right, View.VISIBLE);
		if (row == mOpenRow) {
			mOpenRow = null;
		}
	}

	private static void setVisibility(View row, int id, int visibility) {
		View view = row.findViewById(id);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
