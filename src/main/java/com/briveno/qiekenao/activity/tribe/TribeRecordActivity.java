/*
 * Shows a circle's records, loaded from ArmoryApi 20 per page, in a list that reloads from the
 * first page on pull-down or on a REFRESH_TRIBE_IMAGE broadcast and appends the next page on
 * pull-up. Paging state is currentPage, pageTotal from the last response and mAid, the aid of the
 * last loaded item sent as start_id; reloads reset mAid and currentPage together. imageListener
 * handles every request and closes both refresh indicators on each outcome.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.TribeRecordAdapter;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

import common.api.ResultCallback;
import common.api.impl.ArmoryApi;
import common.api.impl.entity.Armory;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.util.ICancelable;

import java.util.List;

public class TribeRecordActivity extends BaseFragmentActivity implements View.OnClickListener, ExpandListView.OnRefreshListener {

	/**
	 * onNewIntent reads the circle id only from intents carrying this action, which actionLaunch
	 * always sets.
	 */
	private static final String ACTION = "com.briveno.qiekenao.activity.BaseFragmentActivity.TribeRecordActivity";

	private static final String EXTRA_CIRCLE_ID = "CircleId";
	
	/**
	 * Broadcast action that makes an open screen reload from page 1.
	 */
	public static final String REFRESH_TRIBE_IMAGE = "refresh_tribe_image";

	private TextView tvTitle;
	private Button btnBack;
	private Button btnOption;
	private ExpandListView lvRecord;

	private String mCircleId = "";

	private TribeRecordAdapter mRecordAdapter = null;

	private List<Armory> imageData = null;

	/**
	 * Page count from the latest response; onFootRefresh requests more only while currentPage is
	 * below it.
	 */
	private int pageTotal = 1;

	private int currentPage = 1;

	/**
	 * Sent as start_id; "0" means start from the beginning, otherwise the aid of the last item
	 * loaded so far.
	 */
	private String mAid = "0";

	private RefreshUI refreshUi = null;
	private LoadingDialog dialog = null;

	public static void actionLaunch(Context context, String circleId) {
		Intent i = new Intent(context, TribeRecordActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE_ID, circleId);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tribe_record_view);
		// Runs before initLayout, because initLayout ends with the first request, which needs
		// mCircleId.
		onNewIntent(getIntent());
		this.initLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// With any other action mCircleId keeps its initial empty string.
		if (action != null && action.equals(ACTION)) {
			mCircleId = extras.getString(EXTRA_CIRCLE_ID);
		}
	}

	public void initLayout() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);

		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnOption.setVisibility(View.VISIBLE);
		btnOption.setBackgroundResource(R.drawable.score_selector);
		
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_TRIBE_IMAGE);
		// Registered here and unregistered in onDestroy; refreshUi is non-null only after this
		// point.
		registerReceiver(refreshUi, filter);

		tvTitle.setText(getString(R.string.tribe_record_title));

		lvRecord = (ExpandListView) findViewById(R.id.mListView);
		lvRecord.setDivider(null);
		lvRecord.setonRefreshListener(this, true, true);

		mRecordAdapter = new TribeRecordAdapter(this);
		lvRecord.setAdapter(mRecordAdapter);
		// Creates the dialog without showing it, so the first load runs without the loading
		// dialog.
		isShowDialog(false);
		taskRecord();
	}

	public void taskRecord() {
		ArmoryApi.ParamList param = new ArmoryApi.ParamList();
		param.access_token = Users.getAccessToken(this);
		param.circleid = mCircleId;
		param.start_id = mAid;
		param.page = currentPage + "";
		param.size = "20";

		ArmoryApi.list(param, imageListener, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshUi != null) {
			unregisterReceiver(refreshUi);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_option:
			ShowRecordActivity.actionLaunch(mContext, "3", mCircleId, false);
			break;
		default:
			break;
		}
	}

	private ResultCallback<Result<Page<Armory>>> imageListener = new ResultCallback<Result<Page<Armory>>>() {

		@Override
		protected void onEntitySuccess(Result<Page<Armory>> entity) {
			super.onEntitySuccess(entity);
			isShowDialog(false);
			lvRecord.onRefreshHeadComplete();
			lvRecord.onRefreshFootComplete();
			if (entity != null) {
				// A page_total of 0 shows a no-image toast but the list is still updated below.
				pageTotal = entity.data.page_total;
				if (pageTotal == 0) {
					Messager.showToast(mContext,
							mContext.getString(R.string.current_no_image) + "",
							Toast.LENGTH_SHORT);
				}
				// Page 1 replaces the adapter contents; later pages are appended to both imageData
				// and the adapter.
				if (currentPage == 1) {
					imageData = entity.data.list;

					if (imageData != null) {
						mRecordAdapter.clear();
						mRecordAdapter.addAll(imageData);
						mRecordAdapter.notifyDataSetChanged();
					}

				} else {
					// imageData keeps growing across pages, so its last element is the newest
					// item, whose aid onFootRefresh sends next.
					imageData.addAll(entity.data.list);
					mRecordAdapter.addAll(entity.data.list);
					mRecordAdapter.notifyDataSetChanged();
				}

			}
		}

		@Override
		protected void onException(Exception e, ICancelable... cancelables) {
			super.onException(e, cancelables);
			// Steps back the page onFootRefresh advanced, so the next pull-up asks for the same
			// page again.
			if (currentPage > 1) {
				currentPage--;
			}
			isShowDialog(false);
			lvRecord.onRefreshHeadComplete();
			lvRecord.onRefreshFootComplete();
			Toast.makeText(mContext,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCanceled() {
			super.onCanceled();
			if (currentPage > 1) {
				currentPage--;
			}
			isShowDialog(false);
			lvRecord.onRefreshHeadComplete();
			lvRecord.onRefreshFootComplete();
		}

		@Override
		protected void onEntityError(Result<Page<Armory>> entity) {
			super.onEntityError(entity);
			isShowDialog(false);
			lvRecord.onRefreshHeadComplete();
			lvRecord.onRefreshFootComplete();
			Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT)
					.show();
		}

	};

	@Override
	public void onHeadRefresh() {
		mAid = "0";
		currentPage = 1;
		taskRecord();
	}

	@Override
	public void onFootRefresh() {
		// For example with pageTotal 3 and currentPage 1, a pull-up sets currentPage to 2 and mAid
		// to the last loaded aid; at currentPage 3 it only closes the indicators and shows a
		// no-more-data toast.
		if (currentPage < pageTotal) {
			currentPage++;
			if ((imageData != null) && (imageData.size() > 0)) {
				mAid = imageData.get(imageData.size() - 1).aid;
			}
			taskRecord();
		} else {
			lvRecord.onRefreshHeadComplete();
			lvRecord.onRefreshFootComplete();
			Messager.showToast(mContext, getString(R.string.no_more_data),
					Toast.LENGTH_SHORT);
		}
	}

	class RefreshUI extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(REFRESH_TRIBE_IMAGE)) {
				// Reloads from page 1, resetting currentPage and mAid.
				mAid = "0";
				currentPage = 1;
				taskRecord();
			}
		}
	}

	public void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		if (!isFinishing()) {
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
	}

	@Override
	public void onItemClickListener(View v, int position) {
	}

}
