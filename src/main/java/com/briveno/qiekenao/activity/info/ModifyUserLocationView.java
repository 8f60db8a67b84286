/*
 * A fragment that lets the user pick a location by drilling down through a city hierarchy loaded
 * from DBCityApi, starting from the list whose parent id is "1". Tapping an entry that has
 * children loads those children and extends the path in mSelectCity. Tapping a leaf sends its id
 * through UserApi edit. On success the full path is stored in Users, copied into the cached user
 * under "data.user", and returned to the host activity as its result. All requests share one
 * loading dialog, and the back button either finishes the host or starts again from the top level.
 */
package com.briveno.qiekenao.activity.info;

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

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragment;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.tribe.TribeMemberActivity;
import com.briveno.qiekenao.adapter.ModifyUserLocationAdapter;
import com.briveno.qiekenao.support.api.DBCityApi;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.LoadingDialog;
import com.briveno.widget.MessageToast;

import common.http.IApiProCallback;
import common.http.entry.CityInfo;
import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ModifyUserLocationView extends BaseFragment implements View.OnClickListener {

	/**
	 * 切换进入还是其他入口
	 */
	private boolean mIsIndex = true;

	/** 返回键 **/
	private Button mBtnBack, btnOption;
	/** 位置ListView **/
	private ListView mLocationListView;

	/**
	 * Each successful load replaces this with a new adapter over the new list, and refreshCity
	 * installs it.
	 */
	private ModifyUserLocationAdapter mModifyUserLocationAdapter = null;

	/**
	 * Holds the rows currently shown, so the list positions in the item click index straight into
	 * it.
	 */
	private List<CityInfo> mCityInfoData = null;

	private TextView tvTitle;

	/**
	 * The drilled-down path so far, written as the country string followed by one name and a space
	 * for each level entered.
	 */
	private String mSelectCity;

	/**
	 * The entry tapped last, or null while the top-level list is shown; backMethod uses that null
	 * to choose between finishing and resetting.
	 */
	private CityInfo mCityInfo = null;

	/**
	 * Created on first use by isShowDialog and reused for every request.
	 */
	private LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path restarts from the country string; backMethod resets it to the same value.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout is wrapped in a FrameLayout, and mView must be assigned before
		// findViewById runs because every lookup goes through mView.
		FrameLayout FrameLayout = new FrameLayout(getContext());

		mView = inflater.inflate(R.layout.change_location_view, null);

		// Besides binding the views, this starts the first city request.
		findViewById();

		FrameLayout.addView(mView);

		return FrameLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every branch dismisses the loading dialog. A success whose entity or data is null keeps the
	 * previous list on screen.
	 */
	private ResultCallback<List<CityInfo>> cityCallBack = new ResultCallback<List<CityInfo>>() {

		@Override
		public void onEntityError(Result<List<CityInfo>> entity) {
			isShowDialog(false);
			Logger.e("城市信息", "onEntityError");
			Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEntitySuccess(Result<List<CityInfo>> entity) {
			isShowDialog(false);
			Logger.e("城市信息", "onEntitySuccess");

			if (entity != null && entity.data != null) {
				mCityInfoData = entity.data;
				mModifyUserLocationAdapter = new ModifyUserLocationAdapter(mContext, mCityInfoData);
				// The adapter is installed through runOnUiThread, so the ListView is changed on
				// the main thread whichever thread delivers the callback.
				ModifyUserLocationView.this.refreshCity();
			}
		}

		@Override
		public void onException(Result<List<CityInfo>> e) {
			isShowDialog(false);
			MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			Logger.e("城市信息", "onException");
		}

	};

	/**
	 * Loads the children of the given parent id; "1" is the top level used at start and after
	 * going back. The dialog is shown before the request and dismissed in cityCallBack.
	 */
	private void getCityList(String id) {
		DBCityApi.ParamCity param = new DBCityApi.ParamCity();
		param.parent_id = id;
		param._uid = Users.getUserid(mContext);

		isShowDialog(true);
		DBCityApi.city(param, cityCallBack);
	}

	protected void findViewById() {
		mLocationListView = (ListView) mView.findViewById(R.id.location_listview);
		mBtnBack = ((Button) mView.findViewById(R.id.btn_back));
		tvTitle = ((TextView) mView.findViewById(R.id.tv_title));
		btnOption = ((Button) mView.findViewById(R.id.btn_option));
		btnOption.setVisibility(View.GONE);
		tvTitle.setText(R.string.location);

		// An empty adapter is attached right away, so the list has an adapter before the first
		// load finishes.
		mCityInfoData = new ArrayList<CityInfo>();
		mModifyUserLocationAdapter = new ModifyUserLocationAdapter(mContext, mCityInfoData);
		mLocationListView.setAdapter(mModifyUserLocationAdapter);

		setListener();

		getCityList("1");
	}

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

	/**
	 * to set listener
	 **/
	protected void setListener() {
		mBtnBack.setOnClickListener(this);
		mLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIsIndex) {
					CityInfo city = mCityInfoData.get(position);
					mCityInfo = city;
					// Each drill-down tap appends the chosen name and a space to the path that
					// starts as the country name; the leaf name is added when saving, so the saved
					// path is "country province city " with a trailing space; backMethod resets it.

					if (Integer.parseInt(city.scount) > 0) {
						// A positive scount means the entry has children. For example, scount "3"
						// adds the name to the path and loads that entry's children, while "0"
						// saves the entry as the final choice.
						mSelectCity += mCityInfo.name + " ";
						getCityList(city.id + "");

					} else {
						taskEditUserInfo(mCityInfo.id);
					}
				}
			}
		});
	}

	/**
	 * This does not step back one level. After going from a province into its cities, back reloads
	 * the top-level list with the path reset. Only when no entry has been tapped does it finish
	 * the host activity.
	 */
	public void backMethod() {
		mSelectCity = mContext.getResources().getString(R.string.china);
		if (mCityInfo == null) {
			((BaseFragmentActivity) mContext).finish();
		} else {
			mCityInfo = null;
			getCityList("1");
		}
	}

	private void taskEditUserInfo(String cityId) {
		UserApi.ParamEdit param = new UserApi.ParamEdit();
		param.cityid = cityId;
		// The path is fixed here when the leaf is tapped, so the callback uses this value even if
		// mSelectCity changes later.
		final String location = mSelectCity + mCityInfo.name + " ";
		isShowDialog(true);
		UserApi.getInstance(mContext).edit(param, new IApiProCallback<User>() {
			
			@Override
			public void onSuccess(Result<User> obj) {
				isShowDialog(false);
				// The result intent carries the path under "location" and is set before the host
				// finishes, so the caller receives it in onActivityResult.
				Intent intent = new Intent(mContext, TribeMemberActivity.class);
				Users.setLocation(mContext, location);
				intent.putExtra("location", location);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();

				// The shared user object under "data.user" is updated too, so screens that read it
				// see the new location.
				User mUser = (User) IndexApplication.INSTANCE.getData("data.user");
				mUser.location = location;
				IndexApplication.INSTANCE.putData("data.user", mUser);
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
			}
			
			@Override
			public void onError(Result<User> err) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * true shows the single shared dialog and false dismisses it; the dialog is built on the first
	 * call.
	 */
	private void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		if (flag) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
}
