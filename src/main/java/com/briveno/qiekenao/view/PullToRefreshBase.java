package com.briveno.qiekenao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

/**
 * A scrolling view (getRefreshableView) that loads more when pulled past its end: once it shows
 * its last item, a pull upwards shows the loading bar (layout foot) under it and calls
 * OnRefreshListener.onRefresh; the caller ends it with onRefreshComplete when its data came.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private T mRefreshableView;
	private View mFooterView;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private float mDownY;
	private int mPullDistance;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mFooterView = LayoutInflater.from(context).inflate(R.layout.foot, this, false);
		mFooterView.findViewById(R.id.head_arrowImageView).setVisibility(View.GONE);
		((TextView) mFooterView.findViewById(R.id.foot_tipsTextView)).setText(R.string.footer_refreshing);
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Makes the scrolling view, taking the attributes given to this view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the scrolling view shows its end, so that a further pull loads more. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Watches every touch, even those the scrolling view keeps for itself, and passes it on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && mOnRefreshListener != null && mDownY - ev.getY() > mPullDistance
					&& isReadyForPull()) {
				mRefreshing = true;
				mFooterView.setVisibility(View.VISIBLE);
				mOnRefreshListener.onRefresh();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
