package com.briveno.qiekenao.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import common.util.ICancelable;

/**
 * Base of the main screen's tabs and the profile-edit pages: the hosting activity as mContext and
 * the inflated page as mView.
 */
public class BaseFragment extends Fragment {
	protected Context mContext;
	protected View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	public Activity getContext() {
		return getActivity();
	}

	/**
	 * Whether the page's requests are no longer wanted: true once the fragment has left its
	 * activity. Pages that keep their own flag override it.
	 */
	public boolean isCanceled() {
		return getActivity() == null;
	}

	/**
	 * Hands a page's isCanceled to the calls that take an ICancelable.
	 */
	public static class SimpleCancelable implements ICancelable {
		private final BaseFragment mFragment;

		public SimpleCancelable(BaseFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public boolean isCanceled() {
			return mFragment.isCanceled();
		}
	}
}
