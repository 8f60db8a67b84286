/*
 * Launches and hosts the PageWebView fragment. actionLaunch passes the title and URL as intent
 * extras. onCreate builds the content view in code and hands the extras to a new fragment as its
 * arguments.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;

public class PageWebViewActivity extends BaseFragmentActivity {

	private String mTitle;
	private String mUrl;
	
	/**
	 * The "title" and "url" keys must match the keys read in onNewIntent and by PageWebView.
	 */
	public static void actionLaunch(Context context,String title,String url){
		Intent i = new Intent(context, PageWebViewActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mTitle = intent.getStringExtra("title");
		mUrl = intent.getStringExtra("url");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		// Reuses onNewIntent to copy the launch extras into mTitle and mUrl before the fragment is
		// built. A later onNewIntent call only overwrites these fields and does not rebuild the
		// fragment.
		onNewIntent(getIntent());
		FrameLayout fragmentContainer = new FrameLayout(this);
        // The container needs this id so that the replace call below can find it once it becomes
        // the content view.
        fragmentContainer.setId(R.id.fragment_container);
        
		PageWebView mPageWebView = new PageWebView();
		Bundle bundle = new Bundle();
		bundle.putString("title", mTitle);
		bundle.putString("url", mUrl);
		mPageWebView.setArguments(bundle);
		setContentView(fragmentContainer);
		
		// setContentView runs before this transaction, so the target container already exists when
		// the commit is executed.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mPageWebView).commit();
	}
}
