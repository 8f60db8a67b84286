/*
 * Hosts the editing page chosen by the integer "type" extra: types 5, 6, 9, 14 and 16 get a
 * ModifyUserBaseInfoView, and type 8 gets a ModifyUserLocationView, each receiving the type and
 * "content" as fragment arguments. The set methods send a value back to the caller with the result
 * code matching its type and finish the activity. onKeyDown sends the back key to the location
 * page while that page is shown.
 */
package com.briveno.qiekenao.ui.common.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

public class ModifyUserInfoActivity extends BaseFragmentActivity {
	private ModifyUserLocationView mLocationView;
	/**
	 * Stays 0 when the extra is missing, and then setUp sets no content view.
	 */
	private int mIntPageType = 0;
	private String content,circleid;
	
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

	protected void setUp(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mIntPageType = intent.getIntExtra("type", 0);
		content = intent.getStringExtra("content");
		circleid = intent.getStringExtra("circleid");
		switch (mIntPageType) {
		case 6://性别
		case 5://昵称
		case 9://个人简介
		case 14://群组简介
		case 16://创建群设置简介
			FrameLayout fragmentContainer = new FrameLayout(this);
			// The container gets R.id.fragment_container so that the replace call below can find
			// it once setContentView attaches it.
			fragmentContainer.setId(R.id.fragment_container);
			ModifyUserBaseInfoView modifyUserBaseInfoView = new ModifyUserBaseInfoView();
			Bundle bundle = new Bundle();
			bundle.putInt("type", mIntPageType);
			bundle.putString("content", content);
			bundle.putString("circleid", circleid);
			modifyUserBaseInfoView.setArguments(bundle);
			setContentView(fragmentContainer);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, modifyUserBaseInfoView).commit();
			break;

		case 8://所在地
			FrameLayout fragmentLocation = new FrameLayout(this);
			fragmentLocation.setId(R.id.fragment_container);
			// Kept in a field, unlike the other fragment, because onKeyDown forwards back presses
			// to it.
			mLocationView = new ModifyUserLocationView();
			Bundle bundle_ = new Bundle();
			bundle_.putInt("type", mIntPageType);
			bundle_.putString("content", content);
			mLocationView.setArguments(bundle_);
			setContentView(fragmentLocation);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, mLocationView).commit();
			break;

		}
	}

	/**
	 * 修改性别
	 * 
	 * @param str
	 */
	public void setSex(String str) {
		// Any value other than "0" or "1", null included, maps to the third entry of sex_array.
		String s = null;
		if ("0".equals(str)) {
			s = mContext.getResources().getStringArray(R.array.sex_array)[0];
		} else if ("1".equals(str)) {
			s = mContext.getResources().getStringArray(R.array.sex_array)[1];
		} else {
			s = mContext.getResources().getStringArray(R.array.sex_array)[2];
		}
		Intent intent = new Intent();
		intent.putExtra("sex", s);
		// Result code 6 matches the sex page type, as 5, 9 and 8 do in the methods below.
		setResult(6, intent);
		finish();
	}

	/**
	 * 修改昵称
	 * 
	 * @param str
	 */
	public void setNickName(String str) {
		Intent intent = new Intent();
		intent.putExtra("nickname", str);
		setResult(5, intent);
		finish();
	}

	public void setIntro(String str) {
		Intent intent = new Intent();
		intent.putExtra("intro", str);
		setResult(9, intent);
		finish();
	}

	/**
	 * 修改所在地
	 * 
	 * @param str
	 */
	public void setLocation(String str) {
		Intent intent = new Intent();
		intent.putExtra("location", str);
		setResult(8, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the location page, back is passed to the fragment; on other pages it finishes.
		// Back is consumed here; other keys go to the default handling.
		if (mIntPageType == 8 && keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLocationView != null) {
				mLocationView.backMethod();
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
