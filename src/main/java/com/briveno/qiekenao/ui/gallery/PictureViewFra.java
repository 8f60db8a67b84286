/*
 * Builds a MyGallery in code to fill a FrameLayout, with a centred ProgressBar over it.
 * GalleryAdapter gets the list of pictures and reports download progress back through
 * updateProgress and loadFail. mPosition follows each selection and is saved in the instance
 * state, so a recreated fragment reopens at the same picture. The listener comes from the
 * constructor or, after recreation through the no-argument constructor, from an activity that
 * implements OnItemSelectLinstener.
 */
package com.briveno.qiekenao.ui.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.briveno.qiekenao.view.MyGallery;

import java.util.ArrayList;

/**
 * The picture viewer's pages: the pictures of the argument "mList", one per page and one page per
 * fling, opened at the given position. A spinner shows while a full-size picture downloads, and
 * the listener hears which picture is on screen.
 */
public class PictureViewFra extends Fragment implements AdapterView.OnItemSelectedListener,
		GalleryAdapter.OnProgressLinstener {

	public interface OnItemSelectLinstener {
		void onItemSelect(int position);
	}

	private OnItemSelectLinstener mListener;
	private int mPosition;
	private GalleryAdapter mAdapter;
	private ProgressBar mProgressBar;

	/** For the fragment manager, which makes the fragment again when its activity is recreated. */
	public PictureViewFra() {
	}

	public PictureViewFra(OnItemSelectLinstener listener, int position) {
		mListener = listener;
		mPosition = position;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is used only when the constructor gave no listener.
		if (mListener == null && activity instanceof OnItemSelectLinstener) {
			mListener = (OnItemSelectLinstener) activity;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mPosition", mPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A saved position overrides the constructor's; a missing key keeps the current value.
			mPosition = savedInstanceState.getInt("mPosition", mPosition);
		}
		// Without an argument bundle the list is null, and it is passed to GalleryAdapter as it
		// is.
		ArrayList<String> list = getArguments() == null ? null : getArguments().getStringArrayList("mList");
		FrameLayout layout = new FrameLayout(getActivity());
		MyGallery gallery = new MyGallery(getActivity());
		mAdapter = new GalleryAdapter(getActivity(), list, this);
		gallery.setAdapter(mAdapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setSelection(mPosition);
		layout.addView(gallery, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(getActivity());
		mProgressBar.setVisibility(View.GONE);
		layout.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}

	/**
	 * Returns null until onCreateView has run.
	 */
	public GalleryAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		mPosition = position;
		if (mListener != null) {
			mListener.onItemSelect(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void updateProgress(int progress) {
		// Any value below 100 shows the spinner and 100 or more hides it: 40 shows it, 100 hides
		// it.
		mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void loadFail() {
		mProgressBar.setVisibility(View.GONE);
	}
}
