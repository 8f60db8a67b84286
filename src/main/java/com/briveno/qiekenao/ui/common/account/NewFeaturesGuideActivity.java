/*
 * Shows the new-features guide and waits for a tap on its start image. If the user is logged in,
 * it opens the main screen at the given tab; otherwise it opens the login/register selection
 * screen. In both cases it then closes itself.
 */
package com.briveno.qiekenao.ui.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.MainActivity;

import common.util.Logger;

public class NewFeaturesGuideActivity extends BaseFlingBackActivity implements
		View.OnClickListener {
	private static final String TAG = NewFeaturesGuideActivity.class
			.getSimpleName();

	private ImageView ivStartApp;

	private int tabIndex;

	private boolean isLogin;

	/**
	 * The flag is stored as isLogin and index as tabIndex, under the keys that onCreate reads.
	 */
	public static void actionLaunch(Context context, boolean is, int index) {
		Intent intent = new Intent(context, NewFeaturesGuideActivity.class);
		intent.putExtra("tabIndex", index);
		intent.putExtra("isLogin", is);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to tab 0 and not logged in, so the start tap then leads to login
		// selection.
		tabIndex = getIntent().getIntExtra("tabIndex", 0);
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		Logger.d(TAG, "tabIndex:" + tabIndex + " isLogin:" + isLogin);
		setContentView(R.layout.activity_new_intro);

		ivStartApp = (ImageView) findViewById(R.id.btn_start_app);
		ivStartApp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (isLogin) {
			MainActivity.actionLaunch(NewFeaturesGuideActivity.this, tabIndex);
		} else {
			LoginRegSelectActivity.launch(mContext);
		}
		// finish runs after either launch, so the guide does not stay on the back stack.
		finish();
	}
}
