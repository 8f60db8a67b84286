/*
 * Shows a title and a block of text, both passed in as extras by actionLaunch, in a field that
 * can't be edited; the back button is the only action.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

public class ShowContentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button  btnBack, btnSave;
    private EditText mEtIntro;
    private TextView tvTitle;
    private String  content, title, fromFlag;

    /**
     * Started with startActivity, so no result comes back and any Context may be passed. fromFlag
     * travels as an extra alongside the title and text.
     */
    public static void actionLaunch(Context c, String fromFlag, String title, String content) {
        Intent i = new Intent(c, ShowContentActivity.class);
        i.putExtra("fromFlag", fromFlag);
        i.putExtra("title", title);
        i.putExtra("content", content);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_content);
        initView();
    }

    protected void initView() {
        content = getIntent().getStringExtra("content");
        title = getIntent().getStringExtra("title");
        fromFlag = getIntent().getStringExtra("fromFlag");
        btnBack = (Button) this.findViewById(R.id.btn_back);
        btnSave = (Button) this.findViewById(R.id.btn_option);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        mEtIntro = (EditText) this.findViewById(R.id.et_intro);
        // Not focusable, so the text can't be edited. The option button is hidden, leaving only
        // the back button active.
        mEtIntro.setFocusable(false);
        btnSave.setVisibility(View.GONE);
        tvTitle.setText(title);
        mEtIntro.setText(content);

        btnBack.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Only btn_back is registered with this listener, so it is the only case handled.
        int id = v.getId();
        switch (id) {
        case R.id.btn_back:
            this.finish();
            break;
        }
    }

}
