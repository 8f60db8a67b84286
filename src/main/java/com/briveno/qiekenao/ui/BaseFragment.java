package com.briveno.qiekenao.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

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
}
