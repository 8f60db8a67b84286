/*
 * Lists PK challenge notices page by page and opens a challenge screen when one is tapped.
 * initView builds the list and loads page 1 behind a loading dialog. Head and foot refreshes
 * reload page 1 or fetch the next page, and each reply is filtered into mList, which backs the
 * adapter. When a challenge screen returns RESULT_CHALLENGE, the list reloads from page 1 behind
 * the same dialog.
 */
package com.briveno.qiekenao.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.game.GameChallengeActivity;
import com.briveno.qiekenao.adapter.UnReadedPKMagAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class UnReadPKFragment extends BaseFragment {
	/**
	 * Page size sent with every notice request.
	 */
	public static final int size = 20;
	private Context mContext;
	private ExpandListView mListView;
	private List<PKInfo> mList;

	private UnReadedPKMagAdapter adapter;
	private int page = 1;
	private LoadingDialog dialog;
    public static final int RESULT_GAMECENTER = 1000;

	/**
	 * Opens PKMessageActivity rather than this fragment directly.
	 */
	public static void actionLaunch(Context context, BaseFragment fragment) {
		Intent i = new Intent(context, PKMessageActivity.class);
        context.startActivity(i);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContext is set here, before onCreateView runs, and the adapter, the requests and the
		// dialog all use it.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pk_message_view, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CHALLENGE reloads the list from the first page behind the loading dialog.
		if(resultCode == GameChallengeActivity.RESULT_CHALLENGE){
			isShowDialog(true);
			page = 1;
			taskChallengeNoticeList(page,size);
		}
	}

	private void initView(View view) {
		mList = new ArrayList<PKInfo>();
		
		// Only the expandable list from this layout is used; the swipe list is hidden.
		view.findViewById(R.id.mSwipeListView).setVisibility(View.GONE);
		
		mListView = (ExpandListView) view.findViewById(R.id.mListView);
		adapter = new UnReadedPKMagAdapter(mContext, mList);
		mListView.setAdapter(adapter);
		mListView.setonRefreshListener(refreshListener, true, true);
		
		isShowDialog(true);
		taskChallengeNoticeList(page, size);
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem,
				int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
			// The reported position is one ahead of the mList index, so position 1 reads
			// mList.get(0).
			PKInfo pkInfo = mList.get(position-1);
			if(pkInfo.pk_status > 0){
				// Status 1 opens the challenge screen with mode 3 and an empty string; any other
				// positive status passes mode 2 and this fragment instead.
				if(pkInfo.pk_status == 1){
					GameChallengeActivity.actionLaunch(mContext, 
							3, pkInfo,"");
				}else{
					GameChallengeActivity.actionLaunch(mContext,
							2, pkInfo, UnReadPKFragment.this);
				}
			}
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskChallengeNoticeList(page, size);
		}

		@Override
		public void onFootRefresh() {
			page = page + 1;
			taskChallengeNoticeList(page, size);
		}
	};

	/**
	 * The parameter shadows the page field, so the page-1 clearing depends on the page this
	 * request asked for.
	 */
	private void taskChallengeNoticeList(final int page, int size) {
		PKApi.getInstance(mContext).noticelist(page+"", size+"", new ResultCallback<Page<PKInfo>>() {
			@Override
			public void onEntitySuccess(Result<Page<PKInfo>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				
				if (entity.data.list != null && entity.data.list.size() > 0) {
					if (page == 1) {
						mList.clear();
					}
					// Only notices with pk_status above zero are kept, so a page of twenty may add
					// fewer rows or none at all.
					for(int i=0; i < entity.data.list.size();i++){
						PKInfo item = entity.data.list.get(i);
						if(item.pk_status > 0){
							mList.add(item);
						}
					}
					adapter.notifyDataSetChanged();
					// Foot loading stays on until the reply's page reaches page_total; for
					// example, page 2 of 2 turns it off.
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true,
								false);
					} else {
						mListView.setonRefreshListener(refreshListener, true,
								true);
					}
				} else {
					// An empty or null list clears all rows whatever page was requested, and no
					// toast is shown here.
					mList.clear();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onEntityError(Result<Page<PKInfo>> err) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
			}

			@Override
			public void onException(Result<Page<PKInfo>> e) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, "" +mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	/**
	 * Creates the dialog on first use and reuses it, so later show and dismiss calls act on the
	 * same instance.
	 */
	private void isShowDialog(boolean flag){
		if(dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		if(flag){
			dialog.show();
		}else{
			dialog.dismiss();
		}
	}

}
