/*
 * Shows one image file sized to the screen and tells the launching activity whether the image was
 * kept. actionLaunch passes the path under "imagepath" and starts this activity for a result with
 * request code 9000. onCreate inflates the layout, injects the views, and then initView decodes
 * the bitmap. The back button returns the path unchanged and the delete button returns a null
 * path, both with RESULT_OK.
 */
package com.briveno.qiekenao.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qkn.floatwidget.util.Util;

public class SeePictureActivity extends BaseFlingBackActivity{

    @InjectView(R.id.btn_option)
    Button btn_option;
    @InjectView(R.id.btn_back)
    Button btn_back;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.iv_pictrue)
    ImageView iv_pictrue;
    @InjectView(R.id.ib_delete_pictrue)
    ImageButton ib_delete_pictrue;
    private String image_path;
    public static void actionLaunch(Context context, String str)
    {
        Intent i = new Intent(context, SeePictureActivity.class);
        // The cast requires an Activity context, because startActivityForResult is only available
        // there; an application context would throw ClassCastException.
        i.putExtra("imagepath", str);
        ((Activity)context).startActivityForResult(i,9000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.see_picture);
        // Injection has to come after setContentView, since the views are found in the inflated
        // layout, and before initView, which uses the injected fields.
        ButterKnife.inject(this);
        initView();
    }
    private void initView()
    {
        image_path = getIntent().getStringExtra("imagepath");
        btn_option.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.view));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // readBitmap is given the display width and height in pixels, e.g. 1080 and 1920, along
        // with the path.
        iv_pictrue.setImageBitmap(Util.readBitmap(image_path,dm.widthPixels,dm.heightPixels));
    }

    @OnClick({R.id.btn_back,R.id.ib_delete_pictrue})
    void setOnClickListener(View view){
        Intent i = new Intent();
        switch (view.getId())
        {
            case R.id.btn_back:
                i.putExtra("imagepath",image_path);
                setResult(RESULT_OK,i);
                finish();
                break;
            case R.id.ib_delete_pictrue:
                // Both buttons return RESULT_OK, so the caller can only detect a deletion by the
                // null "imagepath" extra.
                image_path = null;
                i.putExtra("imagepath", image_path);
                setResult(RESULT_OK,i);
                finish();
                break;
        }
    }

}
