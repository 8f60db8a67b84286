package com.briveno.qiekenao.ui.game.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.Random;

/**
 * Forum header picture with a slow "Ken Burns" motion: the picture is zoomed and panned a little
 * at random, and every SWAP_INTERVAL it cross-fades into the next picture (or the same one again)
 * with a new motion. Two image views of view_kenburns take turns. The motion runs only while the
 * view is attached to a window.
 */
public class KenBurnsSupportView extends FrameLayout {

	private static final int SWAP_INTERVAL = 10000;
	private static final int FADE_DURATION = 500;
	private static final float MIN_SCALE = 1.1f;
	private static final float MAX_SCALE = 1.4f;

	private final Handler mHandler = new Handler();
	private final Random mRandom = new Random();
	private ImageView[] mImageViews;
	private Drawable[] mDrawables = new Drawable[0];
	/** Which of the two image views shows now; -1 before the first picture. */
	private int mActiveImageIndex = -1;
	/** The picture the next swap shows. */
	private int mDrawableIndex;
	private boolean mAttached;

	private final Runnable mSwapImageRunnable = new Runnable() {
		@Override
		public void run() {
			swapImage();
		}
	};

	public KenBurnsSupportView(Context context) {
		this(context, null);
	}

	public KenBurnsSupportView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KenBurnsSupportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_kenburns, this);
		mImageViews = new ImageView[] { (ImageView) findViewById(R.id.image0), (ImageView) findViewById(R.id.image1) };
	}

	/**
	 * Shows the given drawable resources in turn, starting with the first.
	 */
	public void setResourceIds(Context context, int... resourceIds) {
		Drawable[] drawables = new Drawable[resourceIds.length];
		for (int i = 0; i < resourceIds.length; i++) {
			drawables[i] = context.getResources().getDrawable(resourceIds[i]);
		}
		setDrawables(drawables);
	}

	/**
	 * Shows defaultResId at once and replaces it with the picture at url once that has loaded. An
	 * empty url, or one that fails to load, leaves the default picture.
	 */
	public void setHttpImages(Context context, String url, int defaultResId) {
		setResourceIds(context, defaultResId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		BitmapLoader.getInstance(context).loadBitmap(url, new BitmapLoader.LoadBitmapLinstener() {
			@Override
			public void onLoadingComplete(Bitmap bitmap) {
				if (bitmap != null) {
					setDrawables(new BitmapDrawable(getResources(), bitmap));
				}
			}

			@Override
			public void onLoadingComplete(File file) {
			}

			@Override
			public void onLoadingFailed(Bitmap bitmap) {
			}
		});
	}

	private void setDrawables(Drawable... drawables) {
		mDrawables = drawables;
		mDrawableIndex = 0;
		mHandler.removeCallbacks(mSwapImageRunnable);
		swapImage();
	}

	/**
	 * Puts the next picture in the hidden image view, starts its motion and fades it in over the
	 * shown one, then schedules the next swap.
	 */
	private void swapImage() {
		if (mDrawables.length == 0) {
			return;
		}
		int inactiveIndex = mActiveImageIndex == 0 ? 1 : 0;
		ImageView next = mImageViews[inactiveIndex];
		next.setImageDrawable(mDrawables[mDrawableIndex]);
		mDrawableIndex = (mDrawableIndex + 1) % mDrawables.length;
		animateMotion(next);
		if (mActiveImageIndex == -1) {
			// The first picture shows at once; the other view stays transparent until its turn.
			ViewHelper.setAlpha(mImageViews[1 - inactiveIndex], 0f);
			ViewHelper.setAlpha(next, 1f);
		} else {
			AnimatorSet fade = new AnimatorSet();
			fade.playTogether(ObjectAnimator.ofFloat(next, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(mImageViews[mActiveImageIndex], "alpha", 1f, 0f));
			fade.setDuration(FADE_DURATION);
			fade.start();
		}
		mActiveImageIndex = inactiveIndex;
		if (mAttached) {
			mHandler.postDelayed(mSwapImageRunnable, SWAP_INTERVAL);
		}
	}

	/**
	 * Zooms and pans the view between two random framings. The pan stays within the margin the
	 * zoom adds, so the picture's edges never come into view.
	 */
	private void animateMotion(ImageView view) {
		float fromScale = randomScale();
		float toScale = randomScale();
		AnimatorSet motion = new AnimatorSet();
		motion.playTogether(ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale),
				ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale),
				ObjectAnimator.ofFloat(view, "translationX", randomShift(getWidth(), fromScale), randomShift(getWidth(), toScale)),
				ObjectAnimator.ofFloat(view, "translationY", randomShift(getHeight(), fromScale), randomShift(getHeight(), toScale)));
		motion.setDuration(SWAP_INTERVAL + FADE_DURATION);
		motion.start();
	}

	private float randomScale() {
		return MIN_SCALE + mRandom.nextFloat() * (MAX_SCALE - MIN_SCALE);
	}

	private float randomShift(int size, float scale) {
		float margin = size * (scale - 1) / 2;
		return (mRandom.nextFloat() * 2 - 1) * margin;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		mHandler.removeCallbacks(mSwapImageRunnable);
		if (mDrawables.length > 0) {
			mHandler.postDelayed(mSwapImageRunnable, SWAP_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
		mHandler.removeCallbacks(mSwapImageRunnable);
	}
}
