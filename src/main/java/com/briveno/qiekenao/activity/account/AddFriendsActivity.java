/*
 * Lets the user look up other users and either open a profile or, in one mode, send a friend
 * request. The fromFlag extra sets the mode when the screen starts. Modes 0 and 1 search through
 * UserApi with different search types and show results in an AddFriendsAdapter. Mode 2 loads
 * results through FindApi into an AddBosomFriendAdapter and builds a confirm dialog. Both adapters
 * share the one list field, which each search callback clears and refills in place. In mode 2 the
 * adapter's JoinItem callback records the row and the user id, and the dialog's confirm then sends
 * the request and drops that row.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.info.OtherInfoActivity;
import com.briveno.qiekenao.adapter.AddBosomFriendAdapter;
import com.briveno.qiekenao.adapter.AddFriendsAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qknbasic.api.FindApi;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.FriendAdd;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.ListDialog;
import com.briveno.widget.ListPopWindow;
import com.briveno.widget.MessageToast;
import com.briveno.widget.SimpleListDialog;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity handles its own button clicks and also serves as the join listener for
 * AddBosomFriendAdapter, which is why initView passes this to that adapter.
 */
public class AddFriendsActivity extends BaseFragmentActivity implements
        View.OnClickListener, AddBosomFriendAdapter.IUserJoinListener {
    private Button btnBack;
    private Button btnOption;
    private TextView tvTitle;
    private Button btnSearch;
    private ImageView ivDown;
    private ImageView ivClear;
    private AutoCompleteTextView etSearch;
    private ExpandListView mListView;
    private AddFriendsAdapter adapter;
    private AddBosomFriendAdapter bosomAdapter;
    private List<User> list;
    /**
     * Mode read from the launch intent. It picks the search hint, which adapter is built and which
     * API a search calls.
     */
    private int fromFlag;
    /**
     * Search type sent to UserApi as a string. onSeachClick sets it just before each search: 1 in
     * mode 0 and 0 in mode 1.
     */
    private int seachType = 0;
    private SimpleListDialog listDialog;
    ListPopWindow pop;
    /**
     * removePosition and userId are captured by JoinItem before the confirm dialog shows.
     * teskAddFriends sends the request to userId and, on success, removes the row at
     * removePosition.
     */
    private int removePosition;
    private String userId;
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Ignores row clicks while no results are loaded, for example before the first
            // response arrives.
            if (list == null || list.size() <= 0) {
                return;
            }
            // The clicked position is reduced by one before indexing list. The profile is opened
            // with the same "1" argument that the single-result paths use.
            User user = list.get(position - 1);
            OtherInfoActivity.actionLaunch(mContext, user, "1");
        }
    };

    /**
     * The context is cast to Activity, so callers must pass an Activity; the screen is started for
     * a result with request code 0.
     */
    public static void actionLaunch(Context context, int fromFlag) {
        Intent intent = new Intent(context, AddFriendsActivity.class);
        intent.putExtra("fromFlag", fromFlag);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        initView();

    }

    public void initView() {
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnOption = (Button) findViewById(R.id.btn_option);
        btnOption.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnSearch = (Button) findViewById(R.id.btn_search);
        ivDown = (ImageView) findViewById(R.id.search_icon);
        mListView = (ExpandListView) findViewById(R.id.mListView);
        etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
        // The hint tells the user what the mode searches by: nickname for 0, user id for 1, and
        // the third string for any other value.
        if (fromFlag == 0) {
            etSearch.setHint(getResources().getString(
                    R.string.hint_seach_usernickname));
        } else if (fromFlag == 1) {
            etSearch.setHint(getResources().getString(
                    R.string.hint_seach_userid));
        } else {
            etSearch.setHint(getResources().getString(
                    R.string.hint_seach_gameplayer));
        }
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        // One list instance is handed to whichever adapter is created. Every callback mutates this
        // instance and then notifies or rebinds the adapter.
        list = new ArrayList<User>();
        tvTitle.setText(getResources().getString(R.string.add_friend));
        ivClear.setVisibility(View.VISIBLE);
        if (fromFlag == 2) {
            bosomAdapter = new AddBosomFriendAdapter(mContext, this, list);
            mListView.setAdapter(bosomAdapter);
            // Mode 2 loads page 1 with an empty keyword, so rows appear before the user types
            // anything.
            taskBosomFriend(1, "");

            // Item 0 is OK and item 1 is Cancel. Only index 0 sends the request; any other index
            // just closes the dialog.
            String[] items = {getString(R.string.ok), getString(R.string.cancel)};
            listDialog = new SimpleListDialog(mContext, items, new ListDialog.IOnListItemClickListener() {
                @Override
                public void onListItemClick(ListDialog dialog, int id) {
                    dialog.dismiss();
                    switch (id) {
                        case 0:
                            //添加好友
                            teskAddFriends(userId);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            adapter = new AddFriendsAdapter(mContext, list);
            mListView.setAdapter(adapter);
        }

        mListView.setOnItemClickListener(itemListener);
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        ivDown.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns false in every case, so the editor action is never consumed. A search
                // runs only for the search action, after the keyboard closes.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                    onSeachClick();
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                finish();
                break;
            case R.id.iv_clear:
                etSearch.setText("");
                break;
            case R.id.btn_search:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                onSeachClick();
                break;
            // The search icon does exactly what the search button does.
            case R.id.search_icon:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                onSeachClick();
                break;
            default:
                break;
        }

    }

    /**
     * Works on the trimmed text, so input of only spaces counts as empty: it shows a toast and no
     * request is sent. Modes 0 and 1 go through teskSearchUser and any other mode through
     * taskBosomFriend, which restarts at page 1 with the keyword.
     */
    private void onSeachClick() {
        String searchKey = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            Toast.makeText(mContext,
                    getResources().getString(R.string.tip_input_content),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (fromFlag == 0) {
                seachType = 1;
                teskSearchUser(searchKey);
            } else if (fromFlag == 1) {
                seachType = 0;
                teskSearchUser(searchKey);
            } else {
                taskBosomFriend(1, searchKey);
            }
        }
    }

    /**
     * Reached only in modes 0 and 1, where adapter is the AddFriendsAdapter created in initView.
     */
    private void teskSearchUser(String key) {
        isShowDialog(true);
        UserApi api = UserApi.getInstance(mContext);
        api.search(key, "" + seachType, new ResultCallback<Page<User>>() {

            @Override
            public void onEntitySuccess(Result<Page<User>> entity) {
                isShowDialog(false);
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    // Exactly one match skips the list and opens that user's profile, and the list
                    // keeps its previous rows. Two or more matches replace the list contents.
                    if (entity.data.list.size() == 1) {
                        // 显示好友
                        OtherInfoActivity.actionLaunch(mContext, entity.data.list.get(0), "1");
                    } else {
                        list.clear();
                        list.addAll(entity.data.list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A null or empty result list leaves the current rows as they are and only
                    // shows a toast.
                    MessageToast.showToast(getString(R.string.no_find_friend), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onEntityError(Result<Page<User>> err) {
                isShowDialog(false);
                // A server error empties the list and binds a fresh adapter, so the view shows no
                // rows. onException keeps the old rows.
                list.clear();
                adapter = new AddFriendsAdapter(mContext, list);
                mListView.setAdapter(adapter);
                Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Result<Page<User>> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Searches bosom friends by keyword.
     */
    private void taskBosomFriend(int page, String keywords) {
        isShowDialog(true);
        FindApi api = FindApi.getInstance(mContext);
        // The page number goes out as a string, so 1 becomes "1".
        api.friend("" + page, keywords, new ResultCallback<Page<User>>() {
            @Override
            public void onEntityError(Result<Page<User>> entity) {
                isShowDialog(false);
                list.clear();
                // Same reset as the user search, except that the new bosom adapter is given the
                // activity as its join listener.
                bosomAdapter = new AddBosomFriendAdapter(mContext, AddFriendsActivity.this, list);
                mListView.setAdapter(bosomAdapter);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Page<User>> entity) {
                isShowDialog(false);
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    // A single match opens the profile directly, the same as in teskSearchUser.
                    if (entity.data.list.size() == 1) {
                        // 显示好友
                        OtherInfoActivity.actionLaunch(mContext, entity.data.list.get(0), "1");
                    } else {
                        list.clear();
                        list.addAll(entity.data.list);
                        bosomAdapter.notifyDataSetChanged();
                    }
                } else {
                    MessageToast.showToast(getString(R.string.no_find_friend), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onException(Result<Page<User>> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a friend request to the given user.
     */
    private void teskAddFriends(String userid) {
        // The request always goes out with an empty memo.
        String memo = "";
        isShowDialog(true);
        FriendApi api = FriendApi.getInstance(mContext);
        api.add(userid, memo, new ResultCallback<FriendAdd>() {

            @Override
            public void onEntitySuccess(Result<FriendAdd> entity) {
                isShowDialog(false);
                // Drops the row recorded by JoinItem, so the invited user disappears from the list
                // once the server accepts.
                list.remove(removePosition);
                bosomAdapter.notifyDataSetChanged();
                Toast.makeText(mContext, getResources().getString(R.string.invitation_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntityError(Result<FriendAdd> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Result<FriendAdd> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setTitleView(User user) {
        // The title joins the confirm text, the nickname and the is_friend text with no separator
        // added.
        String title = getResources().getString(R.string.confirm_add_friend) + user.nickname + getResources().getString(R.string.is_friend);
        listDialog.getTitleView().setText(title);
        listDialog.show();
        // userId is assigned right after the dialog is shown; it is read only when the confirm
        // item is clicked.
        userId = user.userid;
    }

    /**
     * Join callback from the bosom adapter. Unlike the row click listener, position indexes list
     * directly, with no offset.
     */
    @Override
    public void JoinItem(int position) {
        User user = list.get(position);
        removePosition = position;
        setTitleView(user);
    }

}
