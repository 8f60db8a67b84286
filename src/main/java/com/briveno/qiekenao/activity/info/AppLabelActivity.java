/*
 * Shows the signed-in user's app labels in a four-column grid and sends every change to the server
 * as one full replacement list. The starting list is fetched from the QKNApp data store with
 * removeData under "appInfo". Adapter callbacks either open ManagerAppLabelActivity or send a
 * shortened list. Apps picked on another screen arrive in onActivityResult through the store key
 * "apps". taskModifyAppLabel sends the list. On success it puts the same list into the adapter and
 * into the cached user under "data.user", so both stay in step with what the server accepted.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.AppLabelAdapter;
import com.briveno.qknbasic.api.UserAppsApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用标签
 *
 */
public class AppLabelActivity extends BaseFragmentActivity implements View.OnClickListener, AppLabelAdapter.OnDelAPPLableLinstener {

    private TextView tvTitle;
    private Button mBtnBack;
    private Button mBtnOption;
    private GridView mGridApp;
    private AppLabelAdapter mAppLabelAdapter;
    /**
     * Holds the list last handed to taskModifyAppLabel: it is the adapter's own list in
     * onActivityResult, and it becomes the adapter data again once the server accepts it.
     */
    private List<AppInfo> current;
    public static final int REQUESTCODE_APP = 1000;
    private boolean isModifyAPPLabel;
    private List<AppInfo> appList;

    /**
     * The intent is started through the fragment, so the result returns to that fragment's
     * onActivityResult and not to the activity that owns it; the context only builds the intent.
     */
    public static void actionLaunch(BaseFragment fragment, Context context, int requestCode) {
        Intent intent = new Intent(context, AppLabelActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.app_label_view);
        mGridApp = (GridView) findViewById(R.id.grid_app);
        mGridApp.setNumColumns(4);

        mBtnBack = (Button) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnOption = (Button) findViewById(R.id.btn_option);
        mBtnOption.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.app_lable_title));
        mBtnBack.setOnClickListener(this);
        //app列表数据通过应用程序间传递
        appList = (List<AppInfo>) QKNApp.INSTANCE.removeData("appInfo");
        // If the store holds nothing under "appInfo", an empty list is used so the adapter always
        // gets a non-null list and the grid simply starts empty.
        if (appList == null) {
            appList = new ArrayList<>();
        }
        mAppLabelAdapter = new AppLabelAdapter(mContext, appList, this);
        mGridApp.setAdapter(mAppLabelAdapter);
        mGridApp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: // 返回
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Joins the appid of each entry with commas and puts no comma after the last one; appids 3, 7
     * and 9 give "3,7,9", one entry gives just its id, and an empty list gives an empty string.
     */
    private String getAppIds(List<AppInfo> mArrayList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mArrayList.size(); i++) {
            if (i == mArrayList.size() - 1) {
                builder.append(mArrayList.get(i).appid);
            } else {
                builder.append(mArrayList.get(i).appid).append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public void actionLaunch(List<AppInfo> data) {
        // The adapter's list goes to the management screen through the shared store under
        // "appList", and only the context goes into the launch call.
        QKNApp.INSTANCE.putData("appList", data);
        ManagerAppLabelActivity.actionLaunch(mContext);
    }

    @Override
    public void delAppLabel(List<AppInfo> arrayList) {
        taskModifyAppLabel(arrayList);
    }

    /**
     * Sends the joined ids through UserAppsApi.override as the complete new set. The progress
     * dialog opens before the call and each of the three callbacks closes it, so every outcome
     * ends the wait.
     */
    private void taskModifyAppLabel(List<AppInfo> mCurrent) {
        isShowDialog(true);
        UserAppsApi.getInstance(mContext).override(getAppIds(mCurrent), new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isModifyAPPLabel = true;
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                // Only the success path points the adapter at the sent list and redraws it; after
                // an error or exception the adapter data is left as it was.
                current = mCurrent;
                mAppLabelAdapter.setData(current);
                mAppLabelAdapter.notifyDataSetChanged();
                // Writes the new list into the cached user's apps and stores the object back under
                // the same key, so other screens that read "data.user" see the labels the server
                // now holds.
                User mUser = (User) QKNApp.INSTANCE.getData("data.user");
                mUser.apps = current;
                QKNApp.INSTANCE.putData("data.user", mUser);
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is sent unless the result is RESULT_OK and an intent came back; the picked apps
        // are still read from the store under "apps", not from that intent.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<AppInfo> app = (ArrayList<AppInfo>) QKNApp.INSTANCE.removeData("apps");
            // The newly picked apps are added in place to the adapter's own list, and the combined
            // list is sent; two shown labels plus one picked app send three ids.
            current = mAppLabelAdapter.getData();
            current.addAll(app);
            taskModifyAppLabel(current);
        }
    }


}
