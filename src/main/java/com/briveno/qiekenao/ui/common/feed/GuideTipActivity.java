/*
 * Shows a tip page whose picture and title are chosen by an integer flag from the launching
 * intent, with the option button hidden and the back button closing the page.
 */
package com.briveno.qiekenao.ui.common.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;

public class GuideTipActivity extends BaseFlingBackActivity {
	private TextView tvTitle;
	private Button btnBack;
	private ImageView iv_guidetip;
	/**
	 * 来源标识
	 */
	private int fromFlag;

	/**
	 * The flag travels under the extra "fromFlag"; onCreate reads it back with a default of 0, so
	 * an intent without it shows the copy-link tip.
	 */
	public static void actionLaunch(Context context, int fromFlag) {
		Intent i = new Intent(context, GuideTipActivity.class);
		i.putExtra("fromFlag", fromFlag);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_guidetip);
		Intent mIntent = getIntent();
		fromFlag = mIntent.getIntExtra("fromFlag", 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		iv_guidetip = (ImageView) findViewById(R.id.iv_guidetip);
		// 0 selects the copy-link guide and 1 the screenshot guide; any other value leaves the
		// image and title as the layout defines them.
		if (fromFlag == 0) {
			iv_guidetip.setImageResource(R.drawable.guide_tip_link);
			tvTitle.setText(R.string.tip_copy_link);
		} else if (fromFlag == 1) {
			iv_guidetip.setImageResource(R.drawable.guide_tip_screenshot);
			tvTitle.setText(R.string.tip_screenshot);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
