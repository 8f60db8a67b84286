/*
 * Hosts one edit page, chosen by the "type" extra of the launching intent. Types 5, 6, 9, 14, 15
 * and 16 mount ModifyUserBaseInfoView, and type 8 mounts ModifyUserLocationView; each is passed
 * its data in a Bundle and placed in a container built in code. Any other type sets no content
 * view. The public setters each put one value in a result intent, with a result code equal to the
 * matching type, and finish the activity. The back key is handed to the location fragment in type
 * 8 and otherwise finishes the activity.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;

public class ModifyUserInfoActivity extends BaseFragmentActivity {
	// 定义传过来的页面类型，
	private int mIntPageType = 0;
	private ModifyUserLocationView mLocationView;
	/**
	 * "昵称"或"签名",或者群组宣言的内容
	 */
	private String content;
	private String circleid;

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
	 * 初始化数据
	 */
	protected void setUp(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mIntPageType = intent.getIntExtra("type", 0);
		content = intent.getStringExtra("content");
		circleid = intent.getStringExtra("circleid");
		switch (mIntPageType) {
		case 5: // 修改昵称
		case 6: // 修改性别
		case 9: // 修改签名
		case 14: // 添加群组描述
		case 15: // 群组战宣言
		case 16: // 群组宣言
			// The container is given the fixed fragment_container id because replace() finds the
			// target view by that id.
			FrameLayout fragmentContainer = new FrameLayout(this);
			fragmentContainer.setId(R.id.fragment_container);
			ModifyUserBaseInfoView modifyUserBaseInfoView = new ModifyUserBaseInfoView();
			Bundle bundle = new Bundle();
			bundle.putInt("type", mIntPageType);
			bundle.putString("content", content);
			bundle.putString("circleid", circleid);
			modifyUserBaseInfoView.setArguments(bundle);
			setContentView(fragmentContainer);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, modifyUserBaseInfoView).commit();
			break;
		case 8: // 设置地区
			FrameLayout fragmentLocation = new FrameLayout(this);
			fragmentLocation.setId(R.id.fragment_container);
			mLocationView = new ModifyUserLocationView();
			Bundle bundleLocation = new Bundle();
			// The location page gets only the type and content; circleid is not passed on.
			bundleLocation.putInt("type", mIntPageType);
			bundleLocation.putString("content", content);
			mLocationView.setArguments(bundleLocation);
			setContentView(fragmentLocation);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mLocationView).commit();
			break;
		}
	}

	/**
	 * 提交用户选择的性别
	 */
	public void setSex(String sex) {
		// "0" maps to index 0 of sex_array and "1" to index 1; any other value, including null,
		// maps to index 2. The extra carries the display name, not the code.
		String sexName = "0".equals(sex) ? mContext.getResources().getStringArray(R.array.sex_array)[0] : "1".equals(sex) ? mContext.getResources()
				.getStringArray(R.array.sex_array)[1] : mContext.getResources().getStringArray(R.array.sex_array)[2];
		Intent intent = new Intent();
		intent.putExtra("sex", sexName);
		setResult(6, intent);
		finish();
	}

	/**
	 * 提交用户修改的昵称
	 */
	public void setNickName(String nickname) {
		Intent intent = new Intent();
		intent.putExtra("nickname", nickname);
		setResult(5, intent);
		finish();
	}

	/**
	 * 提交用户修改的签名
	 */
	public void setIntro(String intro) {
		Intent intent = new Intent();
		intent.putExtra("intro", intro);
		setResult(9, intent);
		finish();
	}

	/**
	 * 返回选择的地址
	 */
	public void setLocation(String location) {
		Intent intent = new Intent();
		intent.putExtra("location", location);
		setResult(8, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as handled; keys other than back get the default handling. On
		// the location page, back is passed to the fragment instead of finishing here.
		if (mIntPageType == 8 && keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLocationView != null) {
				mLocationView.backMethod();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// True is returned for back in every mode, so the default back handling does not also run;
		// other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
