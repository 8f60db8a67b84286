/*
 * Shows the signed-in user's friends in a pull-to-refresh list, with local nickname search,
 * delete-with-confirmation and a tap that opens a one-to-one chat. Startup runs setUp, which
 * builds the views, registers a broadcast receiver and calls loadData; cached users reach
 * loadFriend, which shows them and then always asks the server through teskGetFriendList. A server
 * success replaces list, clears unread counts, caches the result, orders it by last message time
 * and rebinds the adapter. The fields list (all friends), tempList (last search result) and
 * isSearchList (which of the two is on screen) are shared by the click, refresh and broadcast
 * handlers. A delete first stores the friend id in onDelFriend, then runs only after the confirm
 * dialog.
 */
package com.briveno.qiekenao.activity.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.chat.ChatSingleActivity;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.account.InvitedFriendActivity;
import com.briveno.qiekenao.adapter.FriendAdapter;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.support.api.SingleMessageApi;
import com.briveno.qiekenao.support.api.UserApi;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.NotificationUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.api.ResultCallback;
import common.api.impl.FriendApi;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：好友列表所有数据
 */
@SuppressLint("UseSparseArrays")
public class MyFriendsListActivity extends BaseFragmentActivity implements
        View.OnClickListener, ExpandListView.OnRefreshListener,
        FriendAdapter.onDelFriendsLinstener {

    private static final String TAG = MyFriendsListActivity.class
            .getSimpleName();
    private Button mBtnBack;
    private Button mBtnFriendAdd;
    private ExpandListView mListFriends;
    private LoadingDialog dialog;
    private FriendAdapter mFriendsAdapter;
    private SimpleListDialog listDialog;
    /**
     * Row position handed over by onDelFriend; stored alongside userId while the confirm dialog is
     * open.
     */
    private int position;
    /**
     * True after a search with non-empty text, false again once the search box is emptied; it
     * picks tempList or list for item clicks, header refresh and broadcasts.
     */
    private boolean isSearchList;
    private Button tvSearch;
    private ImageView ivClear;
    private TextView tvTitle ;
    /**
     * Friend id waiting for delete confirmation; written by onDelFriend and read by the dialog
     * listener.
     */
    private String userId;
    private AutoCompleteTextView etSearch;
    /**
     * The full friend list; the setUp adapter and later non-search adapters are built on this same
     * instance, so clear and addAll here show up after a rebind or notifyDataSetChanged.
     */
    private List<User> list;
    /**
     * Rebuilt on every search and stays null until the first one.
     */
    private List<User> tempList;
    /**
     * Unread counts keyed by an integer; created in setUp, cleared on every server reload and
     * passed to the adapter by refreshMessageCountList.
     */
    private HashMap<Integer, Long> msgUnreadCountList = null;
    /**
     * Broadcast actions this screen listens for: REFRESH_FRIEND reorders what is shown,
     * REFRESH_FRIEND_LOAD refetches from the server.
     */
    public static final String REFRESH_FRIEND = "refresh_friend";//刷新好友关系
    public static final String REFRESH_FRIEND_LOAD = "refresh_friend_load";//刷新好友关系
    private RefreshFriendUI refreshUi = null;
    private ViewHandler mHandler = new ViewHandler();

    /**
     * The constructor ignores its argument; onReceive uses the activity's mContext and fields.
     */
    class RefreshFriendUI extends BroadcastReceiver {

        public RefreshFriendUI(Context mContext) {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Reorders and rebinds whichever list is on screen, so search results stay visible;
            // only the load action goes back to the server.
            if (intent.getAction().equals(REFRESH_FRIEND)) {
                if(isSearchList){
                    UserApi.orderByLastMessageTime(Users.getUserid(mContext),
                            tempList, MyFriendsListActivity.this);
                    getAllMessage(tempList);
                }else{
                    UserApi.orderByLastMessageTime(Users.getUserid(mContext),
                            list, MyFriendsListActivity.this);
                    getAllMessage(list);
                }
            }else if(intent.getAction().equals(REFRESH_FRIEND_LOAD)){
                teskGetFriendList(Users.getUserid(mContext));
            }
        }
    }

    /**
     * Wraps notifyDataSetChanged in runOnUiThread so it can be called from any thread.
     */
    class ViewHandler {
        /**
         * 刷新消息UI
         */
        public void refreshList() {
            MyFriendsListActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mFriendsAdapter.notifyDataSetChanged();
                }
            });
        }

    }


    /**
     * Starts this screen from any Context with a plain explicit intent.
     */
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, MyFriendsListActivity.class);
        context.startActivity(i);
    }

    public static Intent actionIntentLaunch(Context context) {
        return new Intent(context, MyFriendsListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in setUp; the receiver is registered for the whole life of
        // the activity.
        unregisterReceiver(refreshUi);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears all message notifications each time the screen comes back to the front.
        MessageNotification.cancelAllNotification();
    }

    @Override
    public boolean isCanceled() {
        return super.isCanceled();
    }

    /**
     * The order matters: list must exist before the first adapter, and loadData runs last so
     * views, the receiver and listDialog are ready before any callback arrives.
     */
    protected void setUp(Bundle savedInstanceState) {
        setContentView(R.layout.my_friends_view);
        list = new ArrayList<User>();
        mBtnBack = (Button) this.findViewById(R.id.btn_back);
        mBtnFriendAdd = (Button) this.findViewById(R.id.btn_option);
        tvTitle = (TextView) this.findViewById(R.id.tv_title) ;
        mBtnFriendAdd.setVisibility(View.VISIBLE);
        mBtnFriendAdd.setBackgroundResource(R.drawable.btn_invite_icon_selector);
        tvTitle.setText(getResources().getString(R.string.friends_manage));
        ivClear = (ImageView) this.findViewById(R.id.iv_clear);
        ivClear.setVisibility(View.VISIBLE);
        tvSearch = (Button) this.findViewById(R.id.btn_search);
        mListFriends = (ExpandListView)findViewById(R.id.mListView);
        etSearch = (AutoCompleteTextView)this.findViewById(R.id.et_search);
        etSearch.setHint(getResources().getString(R.string.search_friend));
        mFriendsAdapter = new FriendAdapter(mContext,list,this,false);
        mListFriends.setAdapter(mFriendsAdapter);
        // Only the header refresh does any work here; onFootRefresh is empty.
        mListFriends.setonRefreshListener(this,true,false);
        mBtnBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        mBtnFriendAdd.setOnClickListener(this);
        //注册更新消息的广播
        refreshUi = new RefreshFriendUI(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_FRIEND);
        filter.addAction(REFRESH_FRIEND_LOAD);
        registerReceiver(refreshUi, filter);
        msgUnreadCountList = new HashMap<Integer, Long>();
        etSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // Typing alone never filters; only emptying the box while results are shown brings
                // back the full list. Filtering waits for the search key or button.
                if(TextUtils.isEmpty(s) && isSearchList){
                    isSearchList = false;
                    mFriendsAdapter = new FriendAdapter(mContext,list,MyFriendsListActivity.this,false);
                    mListFriends.setAdapter(mFriendsAdapter);
                    getAllMessage(list);
                }
            }
        });
        //监听键盘搜索
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Uses the same guard as the search button; returning false lets the default
                // editor-action handling go on.
                if(EditorInfo.IME_ACTION_SEARCH == actionId){
                    DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                    if(list != null && list.size() > 0){
                        onSeachClick();                        
                    }else{
                        Toast.makeText(mContext, getResources().getString(R.string.no_have_friends),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        // Index 0 is confirm and index 1 is cancel; the listener below tests for 0.
        String[] items = { getString(R.string.ok),
                getString(R.string.cancel) };
        listDialog = new SimpleListDialog(mContext,
                getString(R.string.confirm_delete_friend), items,
                new ListDialog.IOnListItemClickListener() {
                    @Override
                    public void onListItemClick(ListDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {
                            // Deletes the id stored by onDelFriend; the position passed is the
                            // dialog item index, which is always 0 here.
                            teskDelFriend(userId, position);
                        }
                    }
                });
        // Clears posted notifications once at setup, in addition to the clearing done in onResume.
        NotificationUtil notification = new NotificationUtil(MyFriendsListActivity.this);
        notification.cancelAllNotification();
        loadData();
    }

    /**
     * Reads the cached, ordered friends for the current user; the result arrives in loadFriend,
     * which then also fetches from the server.
     */
    private void loadData() {
        UserApi.loadUsersOrder(Users.getUserid(MyFriendsListActivity.this),loadFriend, MyFriendsListActivity.this);
    }

    /**
     * Appends on the UI thread and binds a fresh adapter; callers clear list first so entries are
     * not doubled.
     */
    public void refreshList(final List<User> callback) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                list.addAll(callback);
                mFriendsAdapter = new FriendAdapter(mContext, list,MyFriendsListActivity.this,false);
                mListFriends.setAdapter(mFriendsAdapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                onBack();
                break;
                
            case R.id.btn_option:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                // Request code 103 is the one handled in onActivityResult.
                InvitedFriendActivity.actionLaunch(mContext,2,103);
                break;
            case R.id.btn_search:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                if(list != null && list.size() > 0){
                    onSeachClick();                    
                }else{
                    Toast.makeText(mContext, getResources().getString(R.string.no_have_friends),
                            Toast.LENGTH_SHORT).show();
                }
                
                break;
            case R.id.iv_clear:
                etSearch.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Trims the text; an empty query only shows a tip and leaves the current mode unchanged.
     */
    private void onSeachClick() {
        String nickName = etSearch.getText().toString().trim();
        if(TextUtils.isEmpty(nickName)){
            Toast.makeText(mContext, getResources().getString(R.string.tip_input_content),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        isSearchList = true;
        searchFriendList(nickName);
    }

    @Override
    public void onHeadRefresh() {
        // In search mode nothing is refetched and LoadingTask just closes the header after a
        // second; otherwise the server callbacks close it.
        if(isSearchList){
            LoadingTask task = new LoadingTask();
            task.execute("loading");
        }else{
            teskGetFriendList(Users.getUserid(mContext));
        }
    }

    @Override
    public void onFootRefresh() {

    }

    @Override
    public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
    }

    /**
     * Shifts position down by one before indexing, so position 3 reads index 2 and needs a list of
     * at least 3.
     */
    @Override
    public void onItemClickListener(View v, int position) {
        User user = null;
    	if (isSearchList) {
            if(tempList != null && tempList.size() > position - 1){
                user = tempList.get(position - 1);
            }
        } else {
            if(list != null && list.size() > position - 1){
                user = list.get(position - 1);
            }
        }
    	if(user != null && !TextUtils.isEmpty(user.userid)){
            // The Gson round trip copies the friend into the chat screen's User type by matching
            // JSON field names.
            ChatSingleActivity.actionLaunch(this, new Gson().fromJson(new Gson().toJson(user), com.briveno.qknbasic.api.entity.User.class), 0);           
    	}
    }

    /**
     * Case-sensitive substring match on nickname: "an" matches "Dan" but not "DAN". Both branches
     * bind tempList in search mode; an empty result also shows a toast.
     */
    private void searchFriendList(String str) {
        tempList = new ArrayList<User>();
        for (int i = 0; i < list.size(); i++) {
            User user = list.get(i);
            if (user.nickname.contains(str)) {
                tempList.add(user);
            }
        }
        if(tempList.size() == 0){
            mFriendsAdapter = new FriendAdapter(mContext, tempList,
                    this,true);
            mListFriends.setAdapter(mFriendsAdapter);
            Toast.makeText(mContext, getResources().getString(R.string.no_find_friend),
                    Toast.LENGTH_SHORT).show();
        }else{
            mFriendsAdapter = new FriendAdapter(mContext, tempList,
                    this,true);
            mListFriends.setAdapter(mFriendsAdapter);
        }
    }
    
    /**
     * Sleeps one second off the UI thread; onPostExecute then runs on the UI thread to close the
     * header refresh.
     */
    class LoadingTask extends AsyncTask<Object, Object, Object>{

        @Override
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(1 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            mListFriends.onRefreshHeadComplete(); 
            super.onPostExecute(result);
        }
        
    }
    /**
     * Only opens the confirm dialog and remembers the target; the server call waits for the
     * confirm item.
     */
    @Override
    public void onDelFriend(String userId, int position) {
        listDialog.show();
        this.position = position;
        this.userId = userId;
    }

    /**
     * Fetches the friend list from the server. Both failure paths close the header; an entity
     * error also hides the loading dialog and toasts the server message.
     */
    public void teskGetFriendList(String id) {
        FriendApi.ParamList param = new FriendApi.ParamList();
        param.access_token = Users.getAccessToken(mContext);
        param.userid = id;
        FriendApi.list(param, new ResultCallback<Result<Page<User>>>() {

            @Override
            protected void onEntityError(Result<Page<User>> entity) {
                super.onEntityError(entity);
                isShowDialog(false);
                mListFriends.onRefreshHeadComplete();
                Toast.makeText(mContext, "" + entity.error_msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onEntitySuccess(Result<Page<User>> entity) {
                super.onEntitySuccess(entity);
                isShowDialog(false);
                mListFriends.onRefreshHeadComplete();
                // Clears before refilling, so a reload never keeps old friends or old unread
                // counts.
                list.clear();
                msgUnreadCountList.clear();
                if(entity.data.list.size() > 0){
                    list.addAll(entity.data.list);
                    mFriendsAdapter = new FriendAdapter(mContext,list,MyFriendsListActivity.this,false);
                    mListFriends.setAdapter(mFriendsAdapter);
                }else{
                    // With an empty result the current adapter is told the now-empty list changed,
                    // so old rows disappear.
                    refreshList();
                    Toast.makeText(mContext, getResources().getString(R.string.no_have_friend),
                            Toast.LENGTH_SHORT).show();
                }
                // Caches the raw server list, then orders list by last message time and rebinds
                // it. Stored messages of users no longer in list are then removed.
                UserApi.saveUsersToCache(Users.getUserid(MyFriendsListActivity.this), entity.data.list);
                UserApi.orderByLastMessageTime(Users.getUserid(mContext),
                		list, MyFriendsListActivity.this);
                getAllMessage(list);
                SingleMessageApi.removeMessagesOutOfUsers(Users.getUserid(mContext), list, removeMessageListener);
            }

            @Override
            protected void onException(Exception e, ICancelable... cancelables) {
                super.onException(e, cancelables);
                mListFriends.onRefreshHeadComplete();
            }

        });

    }

    /**
     * Binds a fresh non-search adapter to the given list, so the view shows that list's current
     * order.
     */
    private void getAllMessage(List<User> list) {
        mFriendsAdapter = new FriendAdapter(mContext, list,
                this,false);
        mListFriends.setAdapter(mFriendsAdapter);
    }

    public void refreshCircleList() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                mFriendsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pushes the shared unread map into the adapter before redrawing, on the UI thread.
     */
    public void refreshMessageCountList() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                mFriendsAdapter.setUnReadMsg(msgUnreadCountList);
                mFriendsAdapter.notifyDataSetChanged();
            }
        });
    }

    public void refreshList() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                mFriendsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The loading dialog is shown before the request and hidden in every callback. On success it
     * marks the friend's messages read, reloads the list and cancels that friend's notification,
     * which needs id to be numeric text for Integer.valueOf.
     */
    public void teskDelFriend(String id, final int position) {
        FriendApi.ParamDel param = new FriendApi.ParamDel();
        param.access_token = Users.getAccessToken(mContext);
        param.userid = id;
        isShowDialog(true);
        FriendApi.del(param, new ResultCallback<Result<Void>>() {

            @Override
            protected void onEntityError(Result<Void> entity) {
                super.onEntityError(entity);
                isShowDialog(false);
                // 数据请求失败
                Toast.makeText(mContext, "" + entity.error_msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onException(Exception e, ICancelable... cancelables) {
                super.onException(e, cancelables);
                isShowDialog(false);
                // 网络请求失败
                Toast.makeText(mContext,
                        getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onEntitySuccess(Result<Void> entity) {
                super.onEntitySuccess(entity);
                isShowDialog(false);
                Toast.makeText(mContext,
                        mContext.getString(R.string.delete_success),
                        Toast.LENGTH_SHORT).show();
                updateFriendMessageStatus(id);
                teskGetFriendList(Users.getUserid(mContext));
                MessageNotification.cancelNotification(Integer.valueOf(id));
            }

        });

    }

    /**
     * Creates the dialog lazily on first use and skips show or dismiss once the activity is
     * finishing, when the window is going away.
     */
    public void isShowDialog(boolean isShow) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext,
                    getString(R.string.main_loading_tips), false);
        }
        if (isFinishing() == false) {
            if (isShow) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 103 with type "Contacts", the comma-separated numbers are split and joined
        // again with commas for the SMS share: "a,b" gives "a,b", and a trailing comma in "a,b,"
        // is dropped by split.
        if (requestCode == 103) {
            if (data != null
                    && data.getStringExtra("type").equals("Contacts")) {
                String[] tel = data.getStringExtra("telPhone").split(",");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < tel.length; i++) {
                    if (i == tel.length - 1) {
                        builder.append(tel[i]);
                    } else {
                        builder.append(tel[i]).append(",");
                    }
                }
                DeviceUtil.shareSysSMS(mContext, builder.toString(),
                        getResources().getString(R.string.msg_content));
                return;
            }
        }
    }

    /**
     * Back goes through onBack so the refresh broadcasts are sent, and then returns false; all
     * other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Both broadcasts go out before finish, so this activity's own receiver, still registered,
     * also gets REFRESH_FRIEND.
     */
    private void onBack() {
        Intent singleIntent = new Intent("refresh_friend_message");
        mContext.sendBroadcast(singleIntent);
        Intent info = new Intent(REFRESH_FRIEND);
        mContext.sendBroadcast(info);
        finish();
    }
    /**
     * 把未读消息变为已读
     * @param uid
     */
    private void updateFriendMessageStatus(String uid) {
        SingleMessageApi.updateStatusFromUnreadToRead(
                Users.getUserid(MyFriendsListActivity.this), uid,
                new IDBCallback<Integer>() {

                    @Override
                    public void exception(Exception e,
                                          ICancelable... cancelables) {
                    }

                    @Override
                    public void canceled() {
                    }

                    @Override
                    public void success(Integer callback,
                                        ICancelable... cancelables) {
                    }
                });
    }
    
    /**
     * Cached users are shown only when there are some, but the server fetch runs after both
     * success and exception, so the screen always ends up with server data.
     */
    public IDBCallback<List<User>> loadFriend = new IDBCallback<List<User>>(){

        @Override
        public void exception(Exception e, ICancelable... cancelables) {
            teskGetFriendList(Users.getUserid(mContext));
        }

        @Override
        public void canceled() {
        }

        @Override
        public void success(final List<User> callback,
                ICancelable... cancelables) {
            if(callback != null && callback.size() > 0){
                if(list.size() > 0){
                    list.clear();
                }
                refreshList(callback);
            }
            teskGetFriendList(Users.getUserid(mContext));
        }
    
        
    };
    /**
     * Callback for removing messages of users no longer in the friend list; each of its callbacks
     * does nothing.
     */
    public IDBCallback<Long> removeMessageListener = new IDBCallback<Long>() {

        @Override
        public void exception(Exception e, ICancelable... cancelables) {
            
        }

        @Override
        public void canceled() {
            
        }

        @Override
        public void success(Long callback, ICancelable... cancelables) {
            
        }
    };

}
