/*
 * Shows a screen of five feature entries that act like tabs: tapping one marks it selected, clears
 * the selection on the other four, and fills a shared title and body text with that entry's
 * strings. setUp must run first, because it binds every view that the click listener touches. The
 * screen opens with the game entry selected and described. The back button closes the screen.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

/**
 * @Description 热门功能
 */
public class HotFunctionActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * The five entry views below are the tappable tabs; llcontent is the panel made visible on any
	 * entry tap.
	 */
	private LinearLayout lldock, llcontent;
	private LinearLayout llpk, llgame, lltribe, lladdfriend;
	private TextView tvTitle, tvContentTitle, tvContent;
	private Button btnBack, btnOption;

	/**
	 * Starts the screen with no extras, so nothing is passed in and no result comes back.
	 */
	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, HotFunctionActivity.class);
		context.startActivity(i);
	}

	/**
	 * Shared by all five entries. Each branch selects exactly one entry, clears the other four,
	 * and loads that entry's title and body strings into the same two TextViews.
	 */
	private OnClickListener functionclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This runs before the switch, so the content panel is shown for any tap routed here,
			// even one that falls to the default branch.
			llcontent.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			case R.id.llpk:
				llpk.setSelected(true);
				llgame.setSelected(false);
				lldock.setSelected(false);
				lltribe.setSelected(false);
				lladdfriend.setSelected(false);
				tvContentTitle.setText(getResources().getString(
						R.string.functionpk));
				tvContent.setText(getResources().getString(
						R.string.functionpkcontent));
				break;
			case R.id.llgame:
				llpk.setSelected(false);
				llgame.setSelected(true);
				lldock.setSelected(false);
				lltribe.setSelected(false);
				lladdfriend.setSelected(false);
				tvContentTitle.setText(getResources().getString(
						R.string.functiongametitle));
				tvContent.setText(getResources().getString(
						R.string.functiongamecontent));
				break;
			case R.id.lltribe:
				llpk.setSelected(false);
				llgame.setSelected(false);
				lldock.setSelected(false);
				lltribe.setSelected(true);
				lladdfriend.setSelected(false);
				tvContentTitle.setText(getResources().getString(
						R.string.functiontribe));
				tvContent.setText(getResources().getString(
						R.string.functiontribecontent));
				break;
			case R.id.lldock:
				llpk.setSelected(false);
				llgame.setSelected(false);
				lldock.setSelected(true);
				lltribe.setSelected(false);
				lladdfriend.setSelected(false);
				tvContentTitle.setText(getResources().getString(
						R.string.functiondocktitle));
				tvContent.setText(getResources().getString(
						R.string.functiondockcontent));
				break;
			case R.id.lladdfriend:
				llpk.setSelected(false);
				llgame.setSelected(false);
				lldock.setSelected(false);
				lltribe.setSelected(false);
				lladdfriend.setSelected(true);
				tvContentTitle.setText(getResources().getString(
						R.string.friend));
				tvContent.setText(getResources().getString(
						R.string.functionfriendconent));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(savedInstanceState);
	}

	protected void setUp(Bundle savedInstanceState) {
		// The views must be looked up after setContentView. The fields filled here are later read
		// by both click listeners.
		setContentView(R.layout.activity_hotfunction);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		// The shared header's option button is removed from layout on this screen.
		btnOption.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(R.string.hot_function));
		llpk = (LinearLayout) findViewById(R.id.llpk);
		llgame = (LinearLayout) findViewById(R.id.llgame);
		lltribe = (LinearLayout) findViewById(R.id.lltribe);
		lladdfriend = (LinearLayout) findViewById(R.id.lladdfriend);
		llcontent = (LinearLayout) findViewById(R.id.llcontent);
		tvContentTitle = (TextView) findViewById(R.id.tv_content_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lldock = (LinearLayout) findViewById(R.id.lldock);
		llpk.setOnClickListener(functionclickListener);
		lldock.setOnClickListener(functionclickListener);
		lltribe.setOnClickListener(functionclickListener);
		llgame.setOnClickListener(functionclickListener);
		lladdfriend.setOnClickListener(functionclickListener);
		btnBack.setOnClickListener(this);
		// The initial state mirrors the llgame branch of the click listener, so the screen opens
		// as if the game entry had been tapped. The exception is llcontent, whose visibility is
		// left to the layout.
		llgame.setSelected(true);
		tvContentTitle.setText(getResources()
				.getString(R.string.functiongametitle));
		tvContent.setText(getResources()
				.getString(R.string.functiongamecontent));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed to this listener; entry taps go to functionclickListener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
