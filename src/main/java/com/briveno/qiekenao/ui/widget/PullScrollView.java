package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * ScrollView whose header stretches when the content is pulled down past its top. The header grows
 * by half the finger's travel, up to twice its own height, and springs back when the finger
 * lifts. While the header is stretched the content does not scroll, and the gesture is cancelled
 * for the children so that no click fires.
 */
public class PullScrollView extends ScrollView {

    private static final float DAMPING = 0.5f;
    private static final int ROLL_BACK_DURATION = 200;

    private View mHeader;
    /**
     * The header's laid-out height and layout height when the pull began; the layout height is put
     * back once the header is at rest again.
     */
    private int mHeaderHeight;
    private int mHeaderLayoutHeight;
    /** How far the header is stretched now, in pixels; 0 at rest. */
    private float mPullOffset;
    private float mLastY;
    private ValueAnimator mRollBack;

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mHeader != null) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - mLastY;
                    mLastY = ev.getY();
                    // A pull starts only from the top with a downward move, and goes on until the
                    // header is back at its own height.
                    if (mPullOffset > 0 || mRollBack != null || (getScrollY() == 0 && dy > 0)) {
                        startPull();
                        float offset = Math.max(0, Math.min(mPullOffset + dy * DAMPING, mHeaderHeight));
                        applyOffset(offset);
                        if (offset > 0) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPullOffset > 0) {
                        rollBack();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the header's resting size at the first move of a pull. A pull that catches the header
     * springing back stops the spring and goes on from the current stretch.
     */
    private void startPull() {
        if (mRollBack != null) {
            mRollBack.removeAllListeners();
            mRollBack.cancel();
            mRollBack = null;
        } else if (mPullOffset == 0) {
            mHeaderHeight = mHeader.getHeight();
            mHeaderLayoutHeight = mHeader.getLayoutParams().height;
        }
    }

    private void applyOffset(float offset) {
        mPullOffset = offset;
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = offset > 0 ? mHeaderHeight + (int) offset : mHeaderLayoutHeight;
        mHeader.setLayoutParams(lp);
    }

    private void rollBack() {
        if (mRollBack != null) {
            return;
        }
        mRollBack = ValueAnimator.ofFloat(mPullOffset, 0);
        mRollBack.setDuration(ROLL_BACK_DURATION);
        mRollBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mRollBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRollBack = null;
                applyOffset(0);
            }
        });
        mRollBack.start();
    }
}
