/*
 * Lets the user pick apps to add as labels from a grid that is first filled with recommended apps
 * and can be replaced by search results. setUp takes the apps that already have labels from QKNApp
 * and keeps their appids in haveLabel. Both network callbacks drop any app in that set before
 * building a fresh adapter. isSearchList records which list the current adapter was built on, and
 * getApps uses it to turn the adapter's selected positions back into AppInfo objects. Confirming
 * with a selection hands those apps back through QKNApp under "apps".
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.ManagerAppLabelAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qknbasic.api.AppApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * @Description 标签管理添加应用类
 */
public class ManagerAppLabelActivity extends BaseFragmentActivity implements
		OnClickListener {
	/***1、推荐应用应用列表**/
	private List<AppInfo> appList;
	/***已有的应用标签列表***/
	private List<AppInfo> currentAppList;
	/***2、应用搜索列表列表**/
	private List<AppInfo> appListTemp;
	/****已有的应用标签数量****/
	private int currentAppSize;
	/****应用搜索成功状态**/
	private boolean isSearchList;
	/**
	 * This adapter is replaced each time a list loads or the search is cleared, and onClick and
	 * getApps always read the current one.
	 */
	private ManagerAppLabelAdapter appAdapter = null;

	private EditText etSearch;
	private TextView tvTitle;
	private Button btnSearch;
	private Button btnBack, btnOk;
	private GridView gvAppLabel;
	private ImageView ivClear;

	/**
	 * Both the recommend and search callbacks check appids against this set.
	 */
	private HashSet<String> haveLabel;

	/**
	 * The context must be an Activity, or the cast throws. The result arrives in the caller's
	 * onActivityResult under request code 0.
	 */
	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, ManagerAppLabelActivity.class);
		((Activity) context).startActivityForResult(i, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Existing labels arrive through QKNApp under "appList". When that is null,
	 * haveLabel stays null and no app is filtered out of the results.
	 */
	protected void setUp(Bundle savedInstanceState) {
		//已创建的应用标签
		currentAppList = (List<AppInfo>) QKNApp.INSTANCE.removeData("appList");
		//标签应用剔除
		if (null != currentAppList) {
			// This stays 0 when no existing list was supplied, and it is passed to every adapter
			// built on this screen.
			currentAppSize = currentAppList.size();
			haveLabel = new HashSet<String>();
			for (int i = 0; i < currentAppSize; i++) {
				haveLabel.add(currentAppList.get(i).appid);
			}
		}
		setContentView(R.layout.manager_app_label_activity_view);
		appList = new ArrayList<AppInfo>();
		// 头部布局
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.add_app_lable));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_option);
		// 应用标签GrideView
		gvAppLabel = (GridView) findViewById(R.id.grid_app);
		etSearch = (EditText) findViewById(R.id.et_search);
		btnSearch = (Button) findViewById(R.id.btn_search);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		// The grid gets an adapter over the still-empty appList right away. The grid is hidden
		// until the recommendation call returns apps.
		appAdapter = new ManagerAppLabelAdapter(mContext, appList,
					currentAppSize);
		gvAppLabel.setAdapter(appAdapter);
		ivClear.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setBackgroundResource(R.drawable.btn_save_icon_selector);
		btnOk.setText("");
		gvAppLabel.setVisibility(View.GONE);

		etSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Returning false leaves the key event unconsumed, so the editor's default
				// handling still runs after the search starts.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					onSeachClick();
				}
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The recommended list is restored only when leaving search mode. For example,
				// after searching "abc" and deleting every character, isSearchList turns false and
				// the grid shows appList again, so getApps indexes appList.
				if (TextUtils.isEmpty(s) && isSearchList) {
					isSearchList = false;
					appAdapter = new ManagerAppLabelAdapter(mContext, ManagerAppLabelActivity.this.appList, currentAppSize);
					gvAppLabel.setAdapter(appAdapter);
				}
			}
		});

		btnSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		ivClear.setOnClickListener(this);

		teskRecommendAppList();
	}

	private ArrayList<AppInfo> getApps() {
		ArrayList<AppInfo> app = new ArrayList<AppInfo>();
		// The keys are grid positions in whichever list the current adapter was built on.
		Iterator<Integer> iterator = appAdapter.savaAppMap.keySet().iterator();
		while (iterator.hasNext()) {
			int position = (int) iterator.next();
			if (isSearchList) {
				app.add(appListTemp.get(position));
			} else {
				app.add(appList.get(position));
			}
		}
		return app;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			finish();
			break;
		case R.id.btn_option:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			// With nothing selected, the screen finishes without calling setResult, so the caller
			// receives the default RESULT_CANCELED.
			if (appAdapter.savaAppMap.size() > 0) {
				// The intent only carries the result code back; its target class is not started.
				Intent i = new Intent(mContext, AppLabelActivity.class);
				// The chosen apps travel through QKNApp under "apps"; the intent itself
				// only carries RESULT_OK.
				QKNApp.INSTANCE.putData("apps", getApps());
				setResult(RESULT_OK, i);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.iv_clear:
			etSearch.setText("");
			break;
		case R.id.btn_search:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			onSeachClick();
			break;
		default:
			break;
		}
	}
	
	private void onSeachClick(){
		// Trimming makes a whitespace-only query count as empty.
		String key = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(mContext,
					getResources().getString(R.string.tip_input_content),
					Toast.LENGTH_SHORT).show();
			etSearch.requestFocus();
		} else {
			taskAppSearch(key);
		}
	}
	
	/** 
	 * 推荐应用列表
	 */
	private void teskRecommendAppList() {
		// Both values are sent to the API as strings.
		String type = "1";
		String size = "20";
		isShowDialog(true);
		AppApi.getInstance(mContext).recommend(size, type ,new ResultCallback<List<AppInfo>>() {

			@Override
			public void onEntityError(Result<List<AppInfo>> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<List<AppInfo>> entity) {
				isShowDialog(false);
				// A null or empty reply leaves appList, the adapter and the hidden grid untouched
				// and only shows a toast.
				if (entity.data != null && entity.data.size() > 0) {
					// Clearing keeps the list the adapter indexes limited to this reply.
					appList.clear();
		            for(int i=0;i<entity.data.size();i++)
		            {
		                AppInfo appInfo =  entity.data.get(i);
		                // For example, with haveLabel {a, b} and a reply of [a, c], appList
		                // becomes [c].
		                if(haveLabel == null || !haveLabel.contains(appInfo.appid))
		                {
		                    appList.add(appInfo);
		                }
		            }
					
					gvAppLabel.setVisibility(View.VISIBLE);
					appAdapter = new ManagerAppLabelAdapter(mContext, appList,
							currentAppSize);
					gvAppLabel.setAdapter(appAdapter);
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.no_recommend_app),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException(Result<List<AppInfo>> e) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/** 
	 * 查询应用列表
	 */
	private void taskAppSearch(String key) {
		isShowDialog(true);
		AppApi.getInstance(mContext).search(key, ""
				,new ResultCallback<Page<AppInfo>>() {

			@Override
			public void onEntityError(Result<Page<AppInfo>> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<AppInfo>> entity) {
				isShowDialog(false);
				// An empty result keeps the previous grid and leaves isSearchList unchanged.
				if (entity.data.list != null && entity.data.list.size() > 0) {
					
					// A new list is made for each search, so earlier search results are not
					// modified.
					appListTemp = new ArrayList<AppInfo>();
					
					appListTemp.clear();
		            for(int i=0;i<entity.data.list.size();i++)
		            {
		                AppInfo appInfo =  entity.data.list.get(i);
		                if(haveLabel == null || !haveLabel.contains(appInfo.appid))
		                {
		                    appListTemp.add(appInfo);
		                }
		            }
					// The flag is set before the adapter swap, so getApps and the text watcher
					// both treat positions as indexes into appListTemp.
					isSearchList = true;
					appAdapter = new ManagerAppLabelAdapter(mContext,
							appListTemp, currentAppSize);
					gvAppLabel.setAdapter(appAdapter);
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.no_find_lable),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException(Result<Page<AppInfo>> e) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		});
	}
}
