/*
 * Auto-scrolling banner pager that cycles every four seconds through either bundled drawable ids
 * or remote ad images, highlights the matching indicator dot and reports taps. startRoll installs
 * the adapter and page listener on its first call, then posts ViewPagerTask. That task advances
 * currentItem modulo the item count and messages the handler, which shows the page and calls
 * startRoll again, forming the loop. A touch on a page pauses the loop and restarts it on release.
 * dispatchTouchEvent keeps the activity's pager and the fragment's pull-to-refresh layout from
 * taking horizontal drags. Data, dots, activity and fragment must be set before startRoll runs or
 * a touch arrives.
 */
package com.briveno.qiekenao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.home.HomeFragment;
import com.briveno.qknbasic.api.entity.HomeAd;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RollViewPager extends ViewPager {
	public interface OnPagerClickCallback {

		void onPagerClick(int position);
	}

	private ArrayList<View> dots;
	private OnPagerClickCallback onPagerClickCallback;
	private String TAG = "RollViewPager";
	private int[] resImageIds;
	private int dot_focus_resId;
	private int dot_normal_resId;
	private boolean isShowResImage = false;
	private List<HomeAd> uriList;
	PointF downP = new PointF();
	PointF curP = new PointF();
	private int currentItem;
	private MainActivity mActivity;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Stays 1 while the current gesture may still be a horizontal swipe. It becomes 0 once a move
	 * is judged vertical and is reset on each down.
	 */
	private int maybeHorizontal = 1;
	/**
	 * Time of the last down on a page, used to tell a tap from a drag.
	 */
	private long start = 0;

	/**
	 * Each message shows currentItem and schedules the next step, so removing callbacks and
	 * messages stops the cycle.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			setCurrentItem(currentItem);
			startRoll();
		};
	};
	HomeFragment homeFragment;

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On down, both parents are told not to intercept, so this pager sees the first move.
			mActivity.mPager.requestDisallowInterceptTouchEvent(true);
			homeFragment.getmPullToRefreshLayout().requestDisallowInterceptTouchEvent(true);
			maybeHorizontal = 1;
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mActivity.mPager.requestDisallowInterceptTouchEvent(false);
			homeFragment.getmPullToRefreshLayout().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// Rechecked on every move until a move is judged vertical; after that the gesture is
			// left to the parents. Example: dx 3, dy 10 counts as vertical and releases the
			// parents, while dx 10, dy 3 keeps the drag here.
			if (maybeHorizontal == 1) {
				if (Math.abs(x - mLastMotionX) < Math.abs(y - mLastMotionY)) {
					maybeHorizontal = 0;
					mActivity.mPager.requestDisallowInterceptTouchEvent(false);
					homeFragment.getmPullToRefreshLayout().requestDisallowInterceptTouchEvent(false);
					Logger.d(TAG, "in listviewx---" + x + "---Y--" + y + "----mLastMotionX--" + mLastMotionX + "---mLastMotionY---" + mLastMotionY);
				} else {
					Logger.d(TAG, "in viewpagerx---" + x + "---Y--" + y + "----mLastMotionX--" + mLastMotionX + "---mLastMotionY---" + mLastMotionY);
					mActivity.mPager.requestDisallowInterceptTouchEvent(true);
					homeFragment.getmPullToRefreshLayout().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		}
		// The event is always passed on, so normal paging and the page touch listeners still run.
		return super.dispatchTouchEvent(ev);
	}

	public int getDot_focus_resId() {
		return dot_focus_resId;
	}

	public void setDot_focus_resId(int dot_focus_resId) {
		this.dot_focus_resId = dot_focus_resId;
	}

	public int getDot_normal_resId() {
		return dot_normal_resId;
	}

	public void setDot_normal_resId(int dot_normal_resId) {
		this.dot_normal_resId = dot_normal_resId;
	}

	public HomeFragment getHomeFragment() {
		return homeFragment;
	}

	public void setHomeFragment(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	public OnPagerClickCallback getOnPagerClickCallback() {
		return onPagerClickCallback;
	}

	public void setOnPagerClickCallback(OnPagerClickCallback onPagerClickCallback) {
		this.onPagerClickCallback = onPagerClickCallback;
	}

	/**
	 * Switches to remote mode, in which getCount uses this list's size.
	 */
	public void setUriList(List<HomeAd> uriList) {
		isShowResImage = false;
		this.uriList = uriList;
	}

	/**
	 * adapter is created in startRoll, so this call is valid only after startRoll has run.
	 */
	public void notifyDataChange() {
		adapter.notifyDataSetChanged();
	}

	public ArrayList<View> getDots() {
		return dots;
	}

	public void setDots(ArrayList<View> dots) {
		this.dots = dots;
	}

	/**
	 * Switches to drawable mode. Here the adapter counts pages by dots.size() while ViewPagerTask
	 * wraps at resImageIds.length, so the two lengths are expected to match.
	 */
	public void setResImageIds(int[] resImageIds) {
		isShowResImage = true;
		this.resImageIds = resImageIds;
	}

	/**
	 * hasSetAdapter ensures the adapter and listener are created only once. Each call posts
	 * another delayed task, so calling this while a task is pending makes two timers run side by
	 * side.
	 */
	public void startRoll() {
		if (!hasSetAdapter) {
			hasSetAdapter = true;
			setOnPageChangeListener(new MyOnPageChangeListener());
			adapter = new ViewPagerAdapter();
			setAdapter(adapter);
		}
		handler.postDelayed(viewPagerTask, 4000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears every pending task and message, which stops the loop once the view leaves the
		// window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	ViewPagerAdapter adapter;
	private boolean hasSetAdapter = false;
	ViewPagerTask viewPagerTask = new ViewPagerTask();
	MyOnTouchListener myOnTouchListener = new MyOnTouchListener();

	public MainActivity getmActivity() {
		return mActivity;
	}

	public void setmActivity(Activity mActivity) {
		// The cast throws ClassCastException for any activity that is not MainActivity;
		// dispatchTouchEvent reads its mPager field.
		this.mActivity = (MainActivity) mActivity;
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			// The position is clamped to the last dot, then the new dot is focused and the
			// previous one reset. With 3 dots, moving from page 2 to page 0 focuses dot 0 and
			// resets dot 2.
			currentItem = position;

			if (dots != null && position >= dots.size()) {
				currentItem = (dots.size() - 1);
			}

			if (dots != null && dots.size() > currentItem && dots.size() > oldPosition) {
				dots.get(currentItem).setBackgroundResource(dot_focus_resId);
				dots.get(oldPosition).setBackgroundResource(dot_normal_resId);
			}
			oldPosition = currentItem;
		}

		/**
		 * This method will be invoked when the current page is scrolled,
		 * either as part of a programmatically initiated smooth scroll or a
		 * user initiated touch scroll.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Called when the scroll state changes.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps to 0 after the last item: with 3 images, (2 + 1) % 3 = 0. An empty source
			// throws ArithmeticException, because the modulo divides by zero.
			currentItem = (currentItem + 1)
					% (isShowResImage ? resImageIds.length : uriList.size());
			// The message routes the page change through handleMessage, which also restarts the
			// timer.
			handler.obtainMessage().sendToTarget();
		}
	}

	public class MyOnTouchListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			curP.x = event.getX();
			curP.y = event.getY();
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Down cancels all pending rolling, so the page holds still while it is pressed.
				start = System.currentTimeMillis();
				handler.removeCallbacksAndMessages(null);
				downP.x = event.getX();
				downP.y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				handler.removeCallbacks(viewPagerTask);
				Logger.i("d", (curP.x - downP.x) + "----" + (curP.y - downP.y));
				break;
			case MotionEvent.ACTION_UP:
				curP.x = event.getX();
				curP.y = event.getY();
				// A tap is an up within 500 ms of down at exactly the same x; y is not compared.
				// onPagerClickCallback must be set, or this line throws.
				if (System.currentTimeMillis() - start <= 500 && downP.x == curP.x) {
					onPagerClickCallback.onPagerClick(currentItem);
				}
			// Up falls through to cancel, so both of them restart the rolling loop.
			case MotionEvent.ACTION_CANCEL:
				startRoll();
				break;
			default:
				break;
			}
			// Returning true consumes the event, so the page keeps receiving the rest of the
			// gesture.
			return true;
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View view = View.inflate(getContext(), R.layout.viewpager_item, null);
			((ViewPager) arg0).addView(view);
			// Each page gets the shared listener that drives tap detection and the pause and
			// resume of rolling.
			view.setOnTouchListener(myOnTouchListener);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);

			if (isShowResImage) {
				imageView.setImageResource(resImageIds[arg1]);
			} else if (uriList != null) {
				// Remote images load from each ad's thumb, with default_image passed for both
				// drawable arguments.
				BitmapLoader.getInstance(getContext(), R.drawable.default_image, R.drawable.default_image, -1)
						.loadImageView(imageView, uriList.get(arg1).thumb);
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// In drawable mode the count comes from dots, not from resImageIds.
			return isShowResImage? dots.size():uriList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		// 刷新所有页面：让getItemPosition()总是返回POSITION_NONE
		@Override
		public int getItemPosition(Object object) {
			// Because every page is rebuilt, instantiateItem runs again and rebinds images from
			// the current list or ids.
			return POSITION_NONE;
		}

	}
}
