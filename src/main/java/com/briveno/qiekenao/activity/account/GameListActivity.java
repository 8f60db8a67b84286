/*
 * Lets the user pick a game for creating a tribe, starting from a recommended list and switching
 * to keyword search. Two backing lists are kept: appList for recommendations and appListTemp for
 * search results, and isSearchList chooses which one the adapter, item clicks and refreshes use.
 * Search results are paged: a new page number is committed only after its request succeeds, page 1
 * replaces the results and later pages are appended. A tapped game is handed back through the
 * global "appKey" entry. Leaving with back instead returns the typed text as "gameName" if the
 * checkbox is checked, otherwise an empty name.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import com.briveno.qiekenao.adapter.ChooseGameListAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.AppApi;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.AppKey;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class GameListActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Passed to setResult in backFinish as the result code, not as a request code.
     */
    public static final int REQUESTCODE_CHOOSE = 110;
    private TextView tvTitle;
    private TextView tvTipContent;
    private Button btnBack;
    private Button btnOption;
    private AutoCompleteTextView etSearch;
    private Button btnSearch;
    private ImageView ivClear;
    private LinearLayout layoutTip;
    private ChooseGameListAdapter mAdapter;
    private ExpandListView mListView;
    private ArrayList<AppKey> appList;
    private ArrayList<AppKey> appListTemp;

    private CheckBox mCheckBox;
    private int requestCode;

    /**
     * The last search page that loaded successfully; a load-more asks for page + 1.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Mirrors the checkbox through checkedLinstener; backFinish reads it to decide whether the
     * typed text is returned.
     */
    private boolean isCheckedFlag;
    private boolean isSearchList;


    /**
     * The context is cast to Activity so startActivityForResult can be used; other contexts throw
     * ClassCastException.
     */
    public static void actionLaunch(Context context, int requestCode) {
        Intent i = new Intent(context, GameListActivity.class);
        i.putExtra("requestCode", requestCode);
        ((Activity) context).startActivityForResult(i, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        initView();
    }

    public void initView() {
        // Called by hand to read requestCode from the launch intent; the extra is read only when
        // that intent carries an action, otherwise requestCode stays 0.
        onNewIntent(getIntent());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTipContent = (TextView) findViewById(R.id.tip_user_key);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnOption = (Button) findViewById(R.id.btn_option);
        btnOption.setVisibility(View.GONE);
        mListView = (ExpandListView) findViewById(R.id.mListView);

        etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
        btnSearch = (Button) findViewById(R.id.btn_search);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        layoutTip = (LinearLayout) findViewById(R.id.layout_seach_tip);
        mCheckBox = (CheckBox) findViewById(R.id.select_checkbox);
        appList = new ArrayList<AppKey>();
        appListTemp = new ArrayList<AppKey>();

        tvTitle.setText("" + getString(R.string.choose_game_title));
        ivClear.setVisibility(View.VISIBLE);
        mAdapter = new ChooseGameListAdapter(mContext, appList);
        mListView.setAdapter(mAdapter);
        // The third argument turns load-more on or off; the recommended list starts with it off,
        // and search results switch it according to the page totals.
        mListView.setonRefreshListener(refreshListener, true, false);


        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        tvTipContent.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(checkedLinstener);

        etSearch.setHint(getResources().getString(R.string.search_game));
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    // Emptying the box after a search goes back to recommendations by attaching a
                    // new adapter over appList, which still holds its earlier contents, so no
                    // reload is needed.
                    if (isSearchList) {
                        isSearchList = false;
                        layoutTip.setVisibility(View.GONE);
                        mAdapter = new ChooseGameListAdapter(mContext, appList);
                        mListView.setAdapter(mAdapter);
                        mListView.setonRefreshListener(refreshListener, true, false);
                    }
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning false below lets the editor's default handling run after the search
                // starts.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    DeviceUtil.closeKeyboard(mContext,
                            etSearch.getWindowToken());

                    onSeachClick();
                }
                return false;
            }
        });

        isShowDialog(true);
        taskRecommendGame();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (action != null) {
            requestCode = extras.getInt("requestCode");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                DeviceUtil.closeKeyboard(mContext,
                        etSearch.getWindowToken());
                backFinish();
                break;
            case R.id.tip_user_key:
                DeviceUtil.closeKeyboard(mContext,
                        etSearch.getWindowToken());

                boolean checkFlag = mCheckBox.isChecked();
                // The tip text acts as a label for the checkbox; toggling it also updates
                // isCheckedFlag through the listener.
                mCheckBox.setChecked(!checkFlag);
                break;
            case R.id.iv_clear:
                // An empty text fires afterTextChanged, which returns to the recommended list if a
                // search was shown.
                etSearch.setText("");
                break;

            case R.id.btn_search:
                DeviceUtil.closeKeyboard(mContext,
                        etSearch.getWindowToken());
                onSeachClick();

                break;
        }
    }

    private void onSeachClick() {
        String searchKey = etSearch.getText().toString().trim();
        // Text made only of spaces is trimmed to empty, so it shows the prompt and keeps the
        // current list.
        if (TextUtils.isEmpty(searchKey)) {
            Toast.makeText(mContext,
                    getResources().getString(R.string.tip_input_content),
                    Toast.LENGTH_SHORT).show();
        } else {
            isSearchList = true;
            // The old search results stay in appListTemp until the page 1 response clears them or
            // an empty response empties the list.
            mAdapter = new ChooseGameListAdapter(mContext, appListTemp);
            mListView.setAdapter(mAdapter);
            // Load-more is on until the first response shows whether more pages exist.
            mListView.setonRefreshListener(refreshListener, true, true);
            isShowDialog(true);
            teskSearchApps(searchKey, 1);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedLinstener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            isCheckedFlag = isChecked;
        }
    };

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem,
                                     int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {
            DeviceUtil.closeKeyboard(mContext,
                    etSearch.getWindowToken());

            AppKey appInfo;
            if (isSearchList) {
                // Positions are shifted by one from the backing lists, so position 1 maps to index
                // 0.
                appInfo = appListTemp.get(position - 1);
            } else {
                appInfo = appList.get(position - 1);
            }
            // The choice goes back through global data rather than through a result intent, and
            // the activity finishes without calling setResult.
            QKNApp.INSTANCE.putData("appKey", appInfo);
            finish();

        }

        @Override
        public void onHeadRefresh() {
            // In search mode a pull-down restarts from page 1; otherwise the recommended list is
            // fetched again in full.
            if (isSearchList) {
                page = 1;
                teskSearchApps(etSearch.getText().toString().trim(), page);

            } else {
                taskRecommendGame();
            }

        }

        @Override
        public void onFootRefresh() {
            // The next page is requested, for example 2 after 1. The counter advances only when
            // that request succeeds.
            teskSearchApps(etSearch.getText().toString().trim(), page + 1);
        }
    };


    private void backFinish() {
        // Without the checkbox the caller still gets a "gameName" extra, but it holds an empty
        // string.
        String name = "";
        if (isCheckedFlag) {
            name = etSearch.getText().toString().trim();
        }
        Intent intent = new Intent(mContext, CreateGameTribeActivity.class);
        intent.putExtra("gameName", name);
        setResult(REQUESTCODE_CHOOSE, intent);

        finish();

    }

    private void taskRecommendGame() {
        // Always called with the same two fixed arguments, and the reply replaces appList
        // completely, so recommendations are never paged.
        AppApi.getInstance(mContext).recommend("20", "1",
                new ResultCallback<List<AppInfo>>() {

                    @Override
                    public void onEntityError(Result<List<AppInfo>> entity) {
                        mListView.onRefreshHeadComplete();
                        isShowDialog(false);
                        Toast.makeText(mContext, entity.error_code,
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onEntitySuccess(Result<List<AppInfo>> entity) {
                        mListView.onRefreshHeadComplete();
                        isShowDialog(false);
                        appList.clear();
                        // Each AppInfo is wrapped in an AppKey whose keyname is the app name, so
                        // both lists hold the same item type for the adapter.
                        for (int i = 0; i < entity.data.size(); i++) {
                            AppKey appKey = new AppKey();
                            appKey.keyname = entity.data.get(i).appname;
                            appKey.appInfo = entity.data.get(i);
                            appList.add(appKey);

                        }
                        mAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onException(Result<List<AppInfo>> e) {
                        mListView.onRefreshHeadComplete();
                        isShowDialog(false);
                        Toast.makeText(mContext, getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * The page parameter is final so the callback can commit it after success.
     */
    private void teskSearchApps(String key, final int page) {
        CircleApi.getInstance(mContext).searchAppkey(key, "" + page,
                new ResultCallback<Page<AppKey>>() {

                    @Override
                    public void onEntityError(Result<Page<AppKey>> entity) {
                        mListView.onRefreshHeadComplete();
                        mListView.onRefreshFootComplete();
                        isShowDialog(false);
                        Toast.makeText(mContext, entity.error_msg,
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onEntitySuccess(Result<Page<AppKey>> entity) {
                        // A page number is stored only after success, so a failed load-more
                        // retries the same page next time.
                        GameListActivity.this.page = page;
                        isShowDialog(false);
                        mListView.onRefreshHeadComplete();
                        mListView.onRefreshFootComplete();

                        // An empty reply clears and shows the search results in search mode, but
                        // leaves the recommended list unchanged.
                        if (entity.data != null && entity.data.list.size() > 0) {
                            // Only page 1 clears the current list; later pages are added to the
                            // end.
                            if (page == 1) {
                                if (isSearchList) {
                                    appListTemp.clear();
                                } else {
                                    appList.clear();
                                }
                            }
                            if (isSearchList) {
                                // The tip row, with its checkbox, is shown only while search
                                // results are listed.
                                layoutTip.setVisibility(View.VISIBLE);
                                appListTemp.addAll(entity.data.list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                layoutTip.setVisibility(View.GONE);
                                appList.addAll(entity.data.list);
                                mAdapter.notifyDataSetChanged();
                            }


                            // For example page 2 of 3 keeps load-more on, while page 3 of 3 turns
                            // it off.
                            if (entity.data.page >= entity.data.page_total) {
                                mListView.setonRefreshListener(refreshListener,
                                        true, false);
                            } else {
                                mListView.setonRefreshListener(refreshListener,
                                        true, true);

                            }
                        } else {
                            if (isSearchList) {
                                appListTemp.clear();
                                mAdapter.notifyDataSetChanged();
                                layoutTip.setVisibility(View.VISIBLE);
                            }

                        }

                    }

                    @Override
                    public void onException(Result<Page<AppKey>> e) {
                        isShowDialog(false);
                        mListView.onRefreshHeadComplete();
                        mListView.onRefreshFootComplete();

                        Toast.makeText(mContext,
                                getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The hardware back key goes through backFinish, so it returns the same result as the back
        // button; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backFinish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
