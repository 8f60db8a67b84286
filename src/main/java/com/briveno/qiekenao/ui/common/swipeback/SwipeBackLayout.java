/*
 * attachToActivity puts this layout between the window's decor view and its content.
 * ViewDragHelper then moves only that content view, which only a drag from the left edge captures.
 * On release, the content settles either at the right edge or back at 0, and computeScroll drives
 * the settling frame by frame. When the drag goes idle with mFinishing set, the activity finishes
 * with no transition.
 */
package com.briveno.qiekenao.ui.common.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: a drag from the left edge slides the content away, and a drag
 * past a third of the width (or a fling) finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	/**
	 * On a 1080 px wide layout, a release past left 360 finishes the activity.
	 */
	private static final float FINISH_FRACTION = 1 / 3f;

	private Activity mActivity;
	private View mContentView;
	private final ViewDragHelper mDragHelper;
	private boolean mEnable = true;
	private boolean mFinishing;

	public SwipeBackLayout(Context context) {
		super(context);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	/** Moves the activity's content into this layout. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Slides the content out to the right, then finishes the activity. */
	public void scrollToFinishActivity() {
		mFinishing = true;
		// smoothSlideViewTo returns false when there is nothing to move, so the activity is
		// finished at once rather than waiting for an idle state that won't come.
		if (mContentView == null || !mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0)) {
			mActivity.finish();
		} else {
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With the gesture off, children receive every touch.
		return mEnable && mDragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return super.onTouchEvent(event);
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to the drag helper.
		return true;
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// A plain touch never captures the content; only onEdgeDragStarted does.
			return false;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			mDragHelper.captureChildView(mContentView, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the content between its own place and the right edge, so it can never be
			// dragged left of 0.
			return Math.min(getWidth(), Math.max(0, left));
		}

		@Override
		public void onViewReleased(View child, float xvel, float yvel) {
			// Any rightward fling finishes, even a short one; a release at left 200 of 1080 with
			// no fling slides back.
			boolean finish = xvel > 0 || child.getLeft() > getWidth() * FINISH_FRACTION;
			mFinishing = finish;
			mDragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			// The isFinishing check stops a second finish call once the activity is already
			// closing.
			if (state == ViewDragHelper.STATE_IDLE && mFinishing && !mActivity.isFinishing()) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}
	}
}
