/*
 * Keeps a horizontal RadioGroup of tab titles in step with a ViewPager. setViewPager registers
 * this group as the pager's page listener and builds one RadioButton per adapter page. Clicking a
 * button moves the pager, and each page selection checks the button at the same index. The text
 * size, the color selector and an optional hook method on the context shape each button when it is
 * built, so setViewPager must come before notifyDatasetChanged.
 */
package com.briveno.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briveno.qiekenao.R;

import java.lang.reflect.Method;

public class ViewPagerTabTitle extends RadioGroup implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;

	private int mTabItemTextSize;
	private ColorStateList mTabItemTextColorSelector;
	// Optional method of the context, called as (RadioButton, String title, int position, int count) for each tab
	private Method mMethodItemCreate;

	public ViewPagerTabTitle(Context context) {
		this(context, null);
	}

	public ViewPagerTabTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Item, 0, 0);

		try {
			// A size of 0 means unset, and createTabTitle then keeps the button's default size.
			mTabItemTextSize = a.getDimensionPixelSize(0, 0);
			mTabItemTextColorSelector = a.getColorStateList(1);
			String itemCreateMethodName = a.getNonResourceString(2);
			if (itemCreateMethodName != null) {
				try {
					// getDeclaredMethod searches only the context's own class, so a hook that is
					// merely inherited fails here and inflation throws.
					this.mMethodItemCreate = context.getClass().getDeclaredMethod(itemCreateMethodName, RadioButton.class, String.class, int.class, int.class);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(context.getString(R.string.methord_error_info)
							+ itemCreateMethodName + "@" + context.getClass().getName());
				}
			}
		} finally {
			// Runs even when the lookup above throws, so the TypedArray is always recycled.
			a.recycle();
		}

		setOrientation(HORIZONTAL);
	}

	/**
	 * Stored in pixels and used only for buttons built later; for example, 14 SP at a scaled
	 * density of 2 becomes 28 px.
	 */
	public void setTabItemTextSize(int unit, float textSize){
		mTabItemTextSize = (int) TypedValue.applyDimension(unit, textSize
				, getContext().getResources().getDisplayMetrics());
	}

	public void setTabItemTextColorSelector(ColorStateList colorStateList){
		mTabItemTextColorSelector = colorStateList;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		notifyDatasetChanged();
	}

	private void initTabTitle() {

		removeAllViews();

		PagerAdapter pagerAdapter = mViewPager.getAdapter();
		if (pagerAdapter != null) {
			int count = pagerAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// The adapter's titles must be Strings or null, or this cast throws.
				String title = (String) pagerAdapter.getPageTitle(i);
				addView(createTabTitle(title, i, count));
			}
		}

		// Rebuilt buttons start unchecked, and the pager does not re-announce its current page, so
		// the current page is checked by hand.
		onPageSelected(mViewPager.getCurrentItem());
	}

	public void setMethodItemCreate(String methodItemCreate){
		try {
			mMethodItemCreate = getContext().getClass().getDeclaredMethod(methodItemCreate, RadioButton.class, String.class, int.class, int.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("找不到方法或者方法的参数不正确 " + methodItemCreate + "@" + getContext().getClass().getName());
		}
	}

	public void notifyDatasetChanged(){
		initTabTitle();
	}

	protected CompoundButton createTabTitle(String title, final int position, int count) {
		RadioButton tabTitle = new RadioButton(getContext(), null, 0);
		tabTitle.setText(title);
		LayoutParams layoutParams = new LayoutParams(getContext(), null);
		// An equal weight in a horizontal group gives every tab the same share of the width.
		layoutParams.weight = 1;
		tabTitle.setLayoutParams(layoutParams);
		tabTitle.setGravity(Gravity.CENTER);
		if(mTabItemTextSize > 0) {
			tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabItemTextSize);
		}
		if(mTabItemTextColorSelector != null) {
			tabTitle.setTextColor(mTabItemTextColorSelector);
		}

		tabTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is checked later, when the pager reports the page through
				// onPageSelected.
				mViewPager.setCurrentItem(position, true);
			}
		});

		if (mMethodItemCreate != null) {
			try {
				// Runs after the defaults are set, so the hook can override text, size or color.
				mMethodItemCreate.invoke(getContext(), tabTitle, title, position, count);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("调用方法失败 " + mMethodItemCreate);
			}
		}

		return tabTitle;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// The child index equals the page index because buttons are added in page order; the child
		// is null for an empty adapter.
		CompoundButton radioButton = (CompoundButton) getChildAt(position);
		if (radioButton != null) {
			radioButton.setChecked(true);
		}
	}
}
