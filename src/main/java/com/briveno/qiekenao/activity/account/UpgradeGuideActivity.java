/*
 * Shows a single introduction screen and closes the activity as soon as the start image is tapped.
 */
package com.briveno.qiekenao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

public class UpgradeGuideActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = UpgradeGuideActivity.class.getSimpleName();

    private ImageView ivStartApp;

    public static void actionLaunch(Context c) {
        Intent intent = new Intent(c, UpgradeGuideActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_intro);
        ivStartApp = (ImageView) findViewById(R.id.btn_start_app);
        ivStartApp.setOnClickListener(this);
    }

    /**
     * ivStartApp is the only view registered, so any click reaching here finishes the activity.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
