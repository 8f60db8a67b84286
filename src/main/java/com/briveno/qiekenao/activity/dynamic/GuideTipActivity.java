/*
 * Shows a static guide screen whose image and title depend on the fromFlag extra: 0, which is also
 * the default, shows the copy-link tip, and 1 shows the screenshot tip. Any other value leaves the
 * layout's defaults. The option button is hidden and back closes the screen.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;

public class GuideTipActivity extends BaseFragmentActivity {
	private TextView tvTitle;
	private Button btnBack;
	private ImageView iv_guidetip;
	private int fromFlag;

	/**
	 * fromFlag picks which tip onCreate shows.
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

		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		iv_guidetip = (ImageView) findViewById(R.id.iv_guidetip);
		if (fromFlag == 0) {
			iv_guidetip.setImageResource(R.drawable.guide_tip_link);
			tvTitle.setText(R.string.tip_copy_link);
		} else if (fromFlag ==1) {
			iv_guidetip.setImageResource(R.drawable.guide_tip_screenshot);
			tvTitle.setText(R.string.tip_screenshot);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
