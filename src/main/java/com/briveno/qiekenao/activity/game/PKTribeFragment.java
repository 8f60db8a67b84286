/*
 * Shows the current user's PK circles in a pull-to-refresh list and opens a PK chat when one is
 * tapped. initView builds an empty list that it shares with PKTribeAdapter, shows a loading dialog
 * and asks CircleApi for the user's "pk" circles. The callback fills that same list, notifies the
 * adapter and toggles the empty-message view. Head refresh sets page to 1 so the next success
 * replaces the list; foot refresh re-requests without changing page. When ChatPKActivity returns
 * its RESULT_CODE, initView runs again on the saved root view to rebuild and reload.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.chat.ChatPKActivity;
import com.briveno.qiekenao.adapter.PKTribeAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PKTribeFragment extends BaseFragment {

	private static final String TAG=PKTribeFragment.class.getSimpleName();
	private List<Circle>  mList;
	private ExpandListView mListView;
	private PKTribeAdapter mAdapter; 
	/**
	 * Only head refresh sets this, to 1. On a non-empty reply, taskGetListByUser clears mList
	 * first only when page is 1; otherwise the results are appended.
	 */
	private int page;
	/**
	 * The inflated root is kept so that onActivityResult can rerun initView on it.
	 */
	View view;
	private TextView tvNoMessage; 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_tribe_pk_tirbe, null);
		initView(view);
		return view;
	}

	private void initView(View view) {

		// Every call makes a new list and adapter, including the rerun from onActivityResult, so
		// the ListView gets a fresh adapter instead of keeping the old rows.
		mList = new ArrayList<Circle>();
		mListView = (ExpandListView) view.findViewById(R.id.lv_ListView);
		tvNoMessage=(TextView)view.findViewById(R.id.tv_no_message);
		mListView.setonRefreshListener(refreshListener, true, false);
		mAdapter = new PKTribeAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		isShowDialog(true);
		taskGetListByUser();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any request that returns ChatPKActivity.RESULT_CODE
		// rebuilds and reloads the list.
		if (resultCode == ChatPKActivity.RESULT_CODE) {
			initView(view);
		}
	}

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem,
				int totalitem) {

		}
		@Override
		public void onItemClickListener(View v, int position) {
			// position counts the list header row
			circle = mList.get(position-1);
			if(circle!=null){
				ChatPKActivity.actionLaunch(mContext ,circle,  PKTribeFragment.this);
			}
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskGetListByUser();
		}

		@Override
		public void onFootRefresh() {
			taskGetListByUser();
		}
	};

	
	
	
	private void taskGetListByUser(){
		// Asks for circles of type "pk" for the logged-in user id. Every outcome hides the dialog
		// and ends both the header and footer refresh animations, because either one may have
		// started this request.
		CircleApi.getInstance(mContext).listByUser( Users.getUserid(mContext),"pk",  new ResultCallback<Page<Circle>>() {	
			@Override
			public void onException(Result<Page<Circle>> e) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onException");
			}
			@Override
			public void onEntitySuccess(Result<Page<Circle>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (entity.data != null) {
					if (entity.data.list.size() > 0) {
						if (page == 1) {
							mList.clear();
						}
						mList.addAll( entity.data.list);
						mAdapter.notifyDataSetChanged();
					} else {
						mList.clear();
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mList.clear();
					mAdapter.notifyDataSetChanged();
				}
				if (mList.size() > 0) {
					showNoMessageView(false);
				} else {
					showNoMessageView(true);
				}
			}

			@Override
			public void onEntityError(Result<Page<Circle>> err) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onEntityError");
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	private LoadingDialog dialog;
	private Circle circle;
	
	/**
	 * Creates the LoadingDialog on first use and reuses that one instance afterwards; true shows
	 * it and false dismisses it.
	 */
	private void isShowDialog(boolean flag){
		if(dialog == null){
			dialog = new LoadingDialog(mContext,getString(R.string.main_loading_tips),false);
		}
		if(flag){
			dialog.show();
		}
		else{
			dialog.dismiss();
		}
	}
	
	/**
	 * Replaces the whole list with result on the UI thread. A null or empty result leaves the list
	 * empty and shows the no-message view.
	 */
	private void notifyDataSetChanged(final List<Circle> result) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mList.clear();
				if (result != null && result.size() > 0) {
					mList.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
				if (mList.size() > 0) {
					showNoMessageView(false);
				} else {
					showNoMessageView(true);
				}

			}
		});
	}
	
	private void showNoMessageView(final boolean isShown) {
		Activity activity = getActivity();
		// Returns without touching the view while the fragment is detached, because getActivity is
		// then null.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvNoMessage.setVisibility(isShown ? View.VISIBLE : View.GONE);
			}

		});
	}
	

}
