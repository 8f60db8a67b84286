/*
 * Lets the user pick a location by drilling down a city hierarchy, then saves the picked city to
 * the user profile. Each load asks DBCityApi for the children of a parent id and swaps in a new
 * adapter. Tapping a row appends its name to a space-separated path string, then either loads that
 * row's children or, for a leaf, sends the city id to UserApi. A successful save stores the path
 * text, returns it to the caller as the "location" result extra and finishes the activity. On
 * failure, the path string is rolled back one step.
 */
package com.briveno.qiekenao.ui.common.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.ModifyUserLocationAdapter;
import com.briveno.qiekenao.db.api.DBCityApi;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;

import common.http.IApiProCallback;
import common.http.entry.CityInfo;
import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 修改城市
 * 
 */
public class ModifyUserLocationView extends BaseFragment implements View.OnClickListener {

	private ListView mLocationListView;
	private Button mBtnBack;
	private TextView tvTitle;
	private Button btnOption;
	private boolean mIsIndex = true;
	private ModifyUserLocationAdapter mModifyUserLocationAdapter = null;
	private List<CityInfo> mCityInfoData = null;
	private CityInfo mCityInfo = null;
	private String mSelectCity;
	private String mPrevSelectCity;
	private LoadingDialog dialog;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root label seeds the path string that each tap extends.
		mSelectCity = mContext.getResources().getString(R.string.china);
	}

	@Override
	public Activity getContext() {
		return super.getContext();
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getContext());
		// findViewById reads mView, so mView must be assigned before that call.
		mView = inflater.inflate(R.layout.change_location_view, null);
		findViewById();
		layout.addView(mView);
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the loading dialog; each of cityCallBack's three outcomes hides it again.
	 */
	private void getCityList(String id) {
		DBCityApi.ParamCity paramDetail = new DBCityApi.ParamCity();
		paramDetail.parent_id = id;
		paramDetail._uid = UserHelper.mUser.userid;
		isShowDialog(true);
		DBCityApi.city(paramDetail, cityCallBack);
	}

	protected void findViewById() {
		mLocationListView = (ListView) mView.findViewById(R.id.location_listview);
		mBtnBack = (Button) mView.findViewById(R.id.btn_back);
		tvTitle = (TextView) mView.findViewById(R.id.tv_title);
		btnOption = (Button) mView.findViewById(R.id.btn_option);
		btnOption.setVisibility(View.INVISIBLE);
		tvTitle.setText(R.string.location);
		// The list starts empty until the first load succeeds and replaces it.
		mCityInfoData = new ArrayList<CityInfo>();
		mModifyUserLocationAdapter = new ModifyUserLocationAdapter(mContext, mCityInfoData);
		mLocationListView.setAdapter(mModifyUserLocationAdapter);
		setListener();
		// "1" is also the id that backMethod reloads, so this is the top-level list.
		getCityList("1");
	}

	/**
	 * Posts the adapter swap through runOnUiThread, so it works from whichever thread the callback
	 * runs on.
	 */
	public void refreshCity() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLocationListView.setAdapter(mModifyUserLocationAdapter);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backMethod();
			break;
		}
	}

	protected void setListener() {
		mBtnBack.setOnClickListener(this);
		mLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIsIndex) {
					// Positions match mCityInfoData because the success callback replaces the list
					// and its adapter together.
					final CityInfo info = mCityInfoData.get(position);
					mCityInfo = info;
					// Keeps only the string from before this tap, so restoreSelectCity can undo a
					// single step.
					mPrevSelectCity = mSelectCity;
					// Each picked level's name is appended after a space, so the final string is
					// the root name followed by every chosen level: "中国 广东 深圳".
					mSelectCity = mSelectCity + " " + mCityInfo.name;
					// scount is text and is parsed here. For example, "3" loads this city's
					// children, while "0" treats it as a leaf and saves it.
					if (Integer.parseInt(info.scount) > 0) {
						getCityList("" + info.id);
					} else {
						taskEditUserInfo(mCityInfo.id);
					}
				}
			}
		});
	}

	/**
	 * Resets the path to the root label. If nothing has been picked, it closes the activity;
	 * otherwise it returns to the top-level list rather than going up one level.
	 */
	public void backMethod() {
		mSelectCity = mContext.getResources().getString(R.string.china);
		if (mCityInfo == null) {
			((BaseFragmentActivity) mContext).finish();
		} else {
			mCityInfo = null;
			mPrevSelectCity = null;
			getCityList("1");
		}
	}

	/**
	 * This callback is shared by every list load, whether from the root or from a picked parent.
	 */
	private ResultCallback<List<CityInfo>> cityCallBack = new ResultCallback<List<CityInfo>>() {

		@Override
		public void onEntitySuccess(Result<List<CityInfo>> entity) {
			isShowDialog(false);
			Logger.e("城市信息", "onEntitySuccess");
			// A null result or null data keeps the current list on screen.
			if (entity != null && entity.data != null) {
				mCityInfoData = entity.data;
				mModifyUserLocationAdapter = new ModifyUserLocationAdapter(mContext, mCityInfoData);
				refreshCity();
			}
		}

		@Override
		public void onEntityError(Result<List<CityInfo>> entity) {
			isShowDialog(false);
			Logger.e("城市信息", "onEntityError");
			// The failed tap's name is removed from the path, so a retry does not append twice.
			restoreSelectCity();
			Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onException(Result<List<CityInfo>> e) {
			isShowDialog(false);
			MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			Logger.e("城市信息", "onException");
			restoreSelectCity();
		}
	};

	/**
	 * Only the city id is sent to the server; the readable path is stored locally once the server
	 * accepts the change.
	 */
	private void taskEditUserInfo(String cityid) {
		UserApi.ParamEdit paramEdit = new UserApi.ParamEdit();
		paramEdit.cityid = cityid;
		isShowDialog(true);
		UserApi.getInstance(mContext).edit(paramEdit, new IApiProCallback<User>() {

			@Override
			public void onSuccess(Result<User> obj) {
				isShowDialog(false);
				Intent intent = new Intent();
				// The path string, not the id, becomes the stored location and the value passed
				// back to the caller.
				UserHelper.getInstance(mContext).setLocation(mSelectCity);
				intent.putExtra("location", mSelectCity);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
				// The cached user under "data.user" is updated too, so other screens reading that
				// cache see the new location.
				User data = (User) QKNApp.INSTANCE.getData("data.user");
				data.location = mSelectCity;
				QKNApp.INSTANCE.putData("data.user", data);
			}

			@Override
			public void onProgress(int progress, int total) {

			}

			@Override
			public void onError(Result<User> err) {
				isShowDialog(false);
				restoreSelectCity();
				Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Does nothing when no previous value is saved, for example after backMethod has cleared it.
	 */
	private void restoreSelectCity() {
		if (mPrevSelectCity != null) {
			mSelectCity = mPrevSelectCity;
		}
	}

	/**
	 * The dialog is created on first use and then reused for every later show and dismiss.
	 */
	private void isShowDialog(boolean isShow) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
}
