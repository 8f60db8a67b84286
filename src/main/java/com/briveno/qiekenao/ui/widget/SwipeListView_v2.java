/*
 * Turns list rows into swipeable items: a leftward horizontal drag on a row reveals its right-hand
 * panel with a shrinking animation, and later touches collapse it. onInterceptTouchEvent sees the
 * down event, stores the down point and moves the touched row into mCurrentItemView and the
 * earlier one into mPreItemView. onTouchEvent then measures moves from that point. The single
 * isShown flag, set by showRight and cleared by hiddenRight, is shared by the whole list and
 * decides whether collapsing animates.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import common.util.Logger;

public class SwipeListView_v2 extends ExpandListView {

	private final static String TAG = SwipeListView_v2.class.getSimpleName();
	/**
	 * 记录首次按下位置
	 */
	private float mFirstX;
	/**
	 * Y of the down point; onTouchEvent measures dy from it.
	 */
	private float mFirstY;
	/**
	 * Adapter position under the down point, or -1 when no row is hit.
	 */
	private int motionPosition;
	/**
	 * 是否水平滑动
	 */
	private boolean mIsHorizontal;
	
	/**
	 * One flag for the whole list, not per row.
	 */
	private boolean isShown;
	private View mCurrentItemView;//当前选中view
	private View mPreItemView;//上次选中view

	public SwipeListView_v2(Context context) {
		super(context);
	}

	public SwipeListView_v2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView_v2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	/**
	 * 拦截ListView本身的触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float lastX = ev.getX();
		float lastY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsHorizontal = false;
			mFirstX = lastX;
			mFirstY = lastY;
			// 获取当前滑动的View的点控件位置
			motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
			Logger.e(TAG, "onInterceptTouchEvent----->ACTION_DOWN position="+motionPosition);
			// Positions 1 and below, including -1, keep the old mCurrentItemView and clear
			// mPreItemView, so a later hiddenRight(mPreItemView) does nothing.
			if(motionPosition>1){
				// getChildAt counts only attached children, so the adapter position is offset by
				// the first visible one: position 7 with first visible 4 gives child 3.
				View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
				mPreItemView = mCurrentItemView;
				mCurrentItemView = currentItemView;
			}else{
				mPreItemView = null;
			}
			
			break;
		/*
		 * 如果是ACTION_MOVE并且dx、dy都不小于5的话则拦截ACTION_MOVE事件以及后续的事件
		 */
		case MotionEvent.ACTION_MOVE:
			float dx = lastX - mFirstX;
			float dy = lastY - mFirstY;
			// Both axes must move at least 5 px: dx=6, dy=2 is not intercepted; dx=6, dy=5 is.
			if (Math.abs(dx) >= 5.0f && Math.abs(dy) >= 5.0f) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// No break here, so UP runs on into the CANCEL branch; the first hiddenRight clears
			// isShown, so the check there does not collapse again.
			if(isShown && mPreItemView != mCurrentItemView){
				hiddenRight(mPreItemView);
			}
		case MotionEvent.ACTION_CANCEL:
			Logger.i(TAG, "onInterceptTouchEvent----->ACTION_UP");
			if(isShown){
				if(mPreItemView != mCurrentItemView){
					Logger.i(TAG, "1---> hiddenRight");
					hiddenRight(mPreItemView);
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float lastX = ev.getX();
		float lastY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.i(TAG, "---->ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			// Relies on onInterceptTouchEvent having stored mFirstX and mFirstY on the down event.
			float dx = lastX - mFirstX;
			float dy = lastY - mFirstY;
			Logger.i(TAG, "dx=" + dx + "  dy=" + dy);
			if (Math.abs(dx) <= 5.0f && Math.abs(dy) <= 5.0f) {
				hiddenRight(mPreItemView);
				return false;
			}
			// A move of 30 px or more in either direction returns before the direction test, so
			// mIsHorizontal keeps its value from an earlier move.
			if (Math.abs(dx) >= 30.0f) {
				hiddenRight(mPreItemView);
				return true;
			}
			
			mIsHorizontal = isHorizontalDirectionScroll(dx, dy);
			if (mIsHorizontal) {
				Logger.i(TAG, "onTouchEvent ACTION_MOVE");
				if (mIsHorizontal) {
					// During a horizontal drag, an open panel on a different row is collapsed.
					if(isShown){
						if(mPreItemView != mCurrentItemView){
							Logger.i(TAG, "2---> hiddenRight");
							hiddenRight(mPreItemView);
						}
					}
				} else {
					if(isShown){
						Logger.i(TAG, "3---> hiddenRight");
						hiddenRight(mPreItemView);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Logger.i(TAG, "============ACTION_UP");
			if(isShown){
				Logger.i(TAG, "4---> hiddenRight");
				hiddenRight(mPreItemView);
			}
			if (mIsHorizontal) {
				// Leftward distance from the down point: down at 200, up at 150 gives 50 and shows
				// the panel; up at 190 gives 10 and hides it. Either way the event is consumed
				// without ListView handling.
				if (mFirstX - lastX > 30.0f) {
					showRight(mCurrentItemView);
					return true;
				} else {
					Logger.i(TAG, "5---> hiddenRight");
					hiddenRight(mCurrentItemView);
					return true;
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Sets isShown as soon as the row is non-null, even if the back layout is missing.
	 */
	private void showRight(final View rightView){ 
    	if(rightView != null){
    		isShown = true;
    		final RelativeLayout rl_back = (RelativeLayout) rightView.findViewById(R.id.item_right_back);
    		if(rl_back !=null){
    			final RelativeLayout rl_right = (RelativeLayout) rightView.findViewById(R.id.item_right);
    			final TextView tvSwipeRight = (TextView) rightView.findViewById(R.id.tv_swipe_right);
    			if(tvSwipeRight != null){
    				tvSwipeRight.setVisibility(View.GONE);
    			}
    			rl_right.setVisibility(View.VISIBLE);
	    	    // Scales X from 1 to 0 around the default top-left pivot, so the back layout
	    	    // shrinks toward its left edge.
	    	    Animation scaleShowAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f);
	    	    scaleShowAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						rl_back.setVisibility(View.GONE);
					}
				});
	    	    scaleShowAnimation.setDuration(250);
	    	    rl_back.setAnimation(scaleShowAnimation);
	    	    rl_back.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * Leaves isShown unchanged when the row or its back layout is missing.
     */
    private void hiddenRight(View rightView){
    	if(rightView == null){
    		return;
    	}
    	final RelativeLayout rl_back = (RelativeLayout) rightView.findViewById(R.id.item_right_back);
    	if(rl_back == null){
    		return;
    	}
    	final RelativeLayout rl_right = (RelativeLayout) rightView.findViewById(R.id.item_right);
    	final TextView tvSwipeRight = (TextView) rightView.findViewById(R.id.tv_swipe_right);
    	// The reverse scale grows the back layout over the row again; when it ends, both layouts
    	// go GONE and tv_swipe_right reappears.
    	Animation scaleHideAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
		scaleHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				rl_back.setVisibility(View.GONE);
				rl_right.setVisibility(View.GONE);
				if(tvSwipeRight != null){
    				tvSwipeRight.setVisibility(View.VISIBLE);
    			}
			}
		});
		scaleHideAnimation.setDuration(250);
		// The animation runs only when a panel was open; otherwise the back layout is hidden at
		// once and item_right keeps its visibility.
		if(isShown){
			rl_back.setAnimation(scaleHideAnimation);
			rl_back.setVisibility(View.VISIBLE);
		}else{
			rl_back.setVisibility(View.GONE);
		}
		isShown = false;
    	Logger.i(TAG, "hiddenRight   isShown-->" + isShown);
    }

	/**
	 * Any move that is neither clearly horizontal nor clearly vertical counts as horizontal:
	 * dx=20, dy=35 gives true, since 35 is not above 40; dx=10, dy=40 gives false.
	 */
	private boolean isHorizontalDirectionScroll(float dx, float dy) {
		boolean mIsHorizontal = true;
		if (Math.abs(dx) > 30.0f && Math.abs(dx) > Math.abs(dy) * 2) {
			mIsHorizontal = true;
			System.out.println("mIsHorizontal---->" + mIsHorizontal);
		} else if (Math.abs(dy) > 30.0f && Math.abs(dy) > Math.abs(dx) * 2) {
			mIsHorizontal = false;
			System.out.println("mIsHorizontal---->" + mIsHorizontal);
		}
		return mIsHorizontal;
	}
}
