/*
 * Shows a list of picture URLs full screen in a PictureViewFra and returns the possibly shortened
 * list to the caller. Launch extras are read in onNewIntent before the view is built. fromFlag
 * sets the bottom button's role: 0 deletes the current picture, and any other value reports the
 * download state of the selected picture from the fragment's adapter. The fragment reports page
 * changes through onItemSelect, which keeps position current for deletion. A back press, or
 * deleting the last picture, finishes with RESULT_OK and the list.
 */
package com.briveno.qiekenao.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.Messager;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PictureViewerActivity extends BaseFragmentActivity implements View.OnClickListener,
        PictureViewFra.OnItemSelectLinstener {

    private static final String TAG = PictureViewerActivity.class.getSimpleName();

    /* Request Code */
    public static final int PICTURE_REQUEST_CODE = 200;

    private ArrayList<String> mList;

    private String title;

    private int position;

    private Button btnSave;

    private PictureViewFra pictureView;

    private TextView tvDesc, tvPage;

    IOnDeleteAppListener listener;

    private int fromFlag;

    /**
     * The context is cast to Activity and items to ArrayList, so callers must pass both; the
     * result comes back with PICTURE_REQUEST_CODE.
     */
    public static void actionLaunch(Context context, List<String> items, String title,
            int position, int flag) {
        Intent intent = new Intent(context, PictureViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", (ArrayList<String>) items);
        bundle.putString("title", title);
        bundle.putInt("position", position);
        bundle.putInt("fromFlag", flag);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, PICTURE_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Extras are read first because initView uses mList, title, position and fromFlag.
        onNewIntent(getIntent());
        setContentView(R.layout.picture_view_activity);
        initView();
    }

    private void initView() {
        // Each call builds a new fragment from the current list and position and replaces the
        // previous one, which is how a deletion refreshes the pages.
        pictureView = new PictureViewFra(this, position);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("mList", mList);
        pictureView.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.temp_fragment, pictureView)
                .commit();
        btnSave = (Button) findViewById(R.id.btn_save);
        tvPage = (TextView) findViewById(R.id.tv_page);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDesc.setText(FaceUtil.textAddFace(mContext, title));
        btnSave.setOnClickListener(this);
        Logger.d(TAG, "fromFlag---->" + fromFlag);
        if (fromFlag == 0) {
            btnSave.setBackgroundResource(R.drawable.delete_all_selector);
        } else {
            btnSave.setBackgroundResource(R.drawable.btn_save_icon_selct);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Without extras, the fields keep their previous values.
        if (null != bundle) {
            mList = bundle.getStringArrayList("list");
            title = bundle.getString("title");
            position = bundle.getInt("position");
            fromFlag = bundle.getInt("fromFlag");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (fromFlag == 0) {
                    if (mList.size() > 1) {
                        // Uses the index last reported by onItemSelect, or the launch position if
                        // no page change has been reported.
                        mList.remove(position);
                        // after deleting the last picture, continue from the first one
                        if (position >= mList.size()) {
                            // Example: deleting index 2 from three pictures leaves two, so 2 >= 2
                            // and position becomes 0.
                            position = 0;
                        }
                        initView();
                    } else {
                        // Removing the only picture returns an empty list to the caller.
                        mList.remove(position);
                        onBack();
                    }

                } else {
                    int progress = pictureView.getAdapter().getDownLoadProgress();
                    String savePath = pictureView.getAdapter().getDownLoadPath();
                    // 100 means the file is on disk, either found in the cache or downloaded.
                    if (progress == 100) {
                        Messager.showToast(PictureViewerActivity.this,
                                getResources().getString(R.string.image_saved_to)
                                        + savePath, Toast.LENGTH_SHORT);
                    } else if (progress == -1) {
                        // With -1, the failure toast is shown only when no path is stored for the
                        // selected picture.
                        if (TextUtils.isEmpty(savePath)) {
                            Messager.showToast(PictureViewerActivity.this,
                                    getResources().getString(R.string.photo_download_fail), Toast.LENGTH_SHORT);
                        }

                    } else {
                        // Any other value, including 0 when nothing is recorded, is treated as
                        // still downloading.
                        Messager.showToast(PictureViewerActivity.this,
                                getResources().getString(R.string.photo_downloading), Toast.LENGTH_SHORT);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onBack() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("list", mList);
        // A plain back press produces the same RESULT_OK and "list" extra as deleting the last
        // picture.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            // Returning false after onBack keeps the default back handling from running as well.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onItemSelect(int position) {
        this.position = position;
        // Shows a 1-based page number, so position 1 of 5 pictures reads 2/5.
        tvPage.setText((position + 1) + "/" + mList.size());
    }

    public interface IOnDeleteAppListener {
        void onDeleteApp(int position);
    }
}
