/*
 * Shows the challenge-message screen as two tabs in a FragmentTabHost. One tab holds
 * UnReadPKFragment and the other ReadedPKFragment, and each tab uses its own inflated indicator
 * view. onCreate sets the layout, then initView wires the title bar before initTab builds the
 * tabs. The back button and the hardware back key both go through onBack, which sends the
 * "refresh_push_message_count" broadcast to receivers of that action before the activity finishes.
 */
package com.briveno.qiekenao.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

public class PKMessageActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "PKMessageActivity";
    private TextView tvTitle;
    private Button btnBack;
    private FragmentTabHost mTabHost;

    /**
     * @param context  调用 context
     */
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, PKMessageActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_msg);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        // The title bar's option button is hidden, so only the back button and the title are used
        // on this screen.
        findViewById(R.id.btn_option).setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(this);

        tvTitle.setText(R.string.pk_message);

        initTab();
    }

    private void initTab() {
        // setup must run before any addTab call; R.id.realtabcontent is the container that the tab
        // fragments are placed into.
        mTabHost.setup(mContext, getSupportFragmentManager(), R.id.realtabcontent);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, 20 on each side of the tab strip, and are not scaled for
        // screen density.
        param.leftMargin = 20;
        param.rightMargin = 20;
        mTabHost.getTabWidget().setLayoutParams(param);

        // Each indicator is inflated separately because a view can belong to only one tab; the
        // left and right selector backgrounds style the pair differently.
        View unReadTabView = LayoutInflater.from(mContext).inflate(R.layout.layout_tabhost_item, null);
        TextView tv1 = (TextView) unReadTabView.findViewById(R.id.tv_tabhost_item);
        tv1.setText("待处理挑战");
        unReadTabView.setBackgroundResource(R.drawable.tabhost_left_item_selecter);

        View readedTabView = LayoutInflater.from(mContext).inflate(R.layout.layout_tabhost_item, null);
        TextView tv2 = (TextView) readedTabView.findViewById(R.id.tv_tabhost_item);
        tv2.setText("已处理挑战");
        readedTabView.setBackgroundResource(R.drawable.tabhost_right_item_selecter);

        // The second setIndicator call replaces the "one" label, so only the custom view shows;
        // the tag "one" still identifies the tab.
        mTabHost.addTab(mTabHost.newTabSpec("one").setIndicator("one")
                .setIndicator(unReadTabView), UnReadPKFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("two").setIndicator("two")
                .setIndicator(readedTabView), ReadedPKFragment.class, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onBack() {
        Intent intent = new Intent("refresh_push_message_count");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back runs onBack, but the event still goes on to super, and super's result is returned
        // for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
