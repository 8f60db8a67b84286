/*
 * Lists tribes (Circle entries) from FindApi.friendCircle in pages and switches between a browse
 * list and a keyword search list. The browse list loads with an empty keyword into adapter when
 * the screen is created. A search points the list view at a new adapterTemp, and emptying the text
 * field points it back at adapter and restores the browse page counter. taskSearchTribe is the
 * single load path: its callback picks the adapter from isSearchList, clears it on page 1,
 * otherwise appends, and turns footer loading on or off by comparing page with page_total.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.FriendTribeListAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.FindApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.ListPopWindow;
import com.briveno.qiekenao.ui.widget.ListPopWindowAdapter;

import common.http.entry.Result;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;

public class SeachTribeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private FriendTribeListAdapter adapter;
    /**
     * Holds search results only; a new instance is made for each search so earlier results never
     * show, and item clicks read from it while isSearchList is true.
     */
    private FriendTribeListAdapter adapterTemp;
    private ExpandListView mListView;
    /**
     * Next-page counter shared by both modes: onFootRefresh pre-increments it, a search or head
     * refresh resets it to 1, and leaving search restores it from savedPage.
     */
    private int page = 1;
    public AutoCompleteTextView etSearch;
    /**
     * True from a non-empty search until the field is emptied; it decides which adapter callbacks
     * fill and which keyword refreshes send.
     */
    private boolean isSearchList;
    /**
     * Read when each request is built, so a type picked from the popup only applies to the next
     * load.
     */
    private int seachType = 1; //1.群名称搜索  3.游戏
    private TextView tvTitle;
    private Button btnBack,btnSearch;
    
    /**
     * Browse-mode paging recorded only from browse responses, so afterTextChanged can restore the
     * browse position; with the defaults 1 and 1, restoring before any browse response leaves
     * footer loading off.
     */
    private int savedPage = 1;
    private int totalPage = 1;
    private ImageView ivClear;
    private TextView tvSearchMark;
    /**
     * Built in initView and rebuilt in onClick if it is null.
     */
    private ListPopWindow pop = null;
    /**
     * Registered in initView and unregistered in onDestroy; the two calls must stay paired.
     */
    private RefreshUI refreshUi = null;

    public static void actionLaunch(Context cxt){
        Intent i = new Intent(cxt, SeachTribeActivity.class);
        ((Activity) cxt).startActivityForResult(i,0);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_tribe);
        // Must follow setContentView because initView looks up the layout's views.
        initView();
    }
    
    
    
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(refreshUi);
	}




    /**
     * Binds views and click targets; the title and listener set here are overwritten by initView
     * right after.
     */
    protected void findViewById() {
		mListView = (ExpandListView) findViewById(R.id.mListView);
		etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
		etSearch.setHint(mContext.getResources().getString(R.string.search_tribe));
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSearch = (Button) findViewById(R.id.btn_search);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.view_groups));
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		// The third argument is false when no more pages may be loaded and true otherwise, as
		// taskSearchTribe shows.
		mListView.setonRefreshListener(refreshListener, true, false);
		tvSearchMark = (TextView) findViewById(R.id.search_icon);
		tvSearchMark.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		ivClear.setOnClickListener(this);
    }

    private void initView() {
        findViewById();
        tvTitle.setText(R.string.search_groups);
        ivClear.setVisibility(View.VISIBLE);
        tvSearchMark.setText("按"+mContext.getResources().getString(R.string.groups_name));
        etSearch.setHint(mContext.getResources().getString(R.string.input_search_groups_name));
        adapter = new FriendTribeListAdapter(mContext);
        mListView.setAdapter(adapter);
        // Re-registers with footer loading on so page 2 can be requested before the first response
        // decides.
        mListView.setonRefreshListener(refreshListener, true, true);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the change to empty text while searching leaves search mode. Example:
                // browse stopped at page 3 of 5, so savedPage 3 and totalPage 5; after clearing,
                // page is 3, the footer is on and the next footer load requests page 4.
                if (TextUtils.isEmpty(s) && isSearchList) {
                    isSearchList = false;
                    page = savedPage;
                    mListView.setAdapter(adapter);
                    // The browse list already reached its last page, e.g. 5 of 5, so footer
                    // loading stays off.
                    if(savedPage >= totalPage){
                    	mListView.setonRefreshListener(refreshListener, true, false);
                     }
                     else {
                    	 mListView.setonRefreshListener(refreshListener, true, true);
                   }
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action is handled; other actions return false and
                // keep default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               	    DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
               	    onSeachClick();
                    result = true;
                }
                return result;
            }
        });
        refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction("TabIndex");
		// The receiver only closes the keyboard when a "TabIndex" broadcast arrives.
		mContext.registerReceiver(refreshUi, filter);
		// Built eagerly so the first tap on search_icon can show it at once.
		searchDialog();
		// Initial browse load: empty keyword, page 1, type 1; isSearchList is false, so results go
		// into adapter, and no loading dialog is shown.
		taskSearchTribe("", 1);
    }

  
    @Override
    public void onClick(View v) {
    	//隐藏软盘
    	DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_clear:
            	// The empty text fires afterTextChanged, which returns to the browse list if a
            	// search was showing.
            	etSearch.setText("");
            	break;
            case R.id.btn_search:
            	onSeachClick();
            	break;
            case R.id.search_icon:
            	if (pop==null) {
                    searchDialog();
                }
                pop.showAsDropDown(tvSearchMark);
				break;
            default:
                break;
        }
    }
    
    /**
     * Item order must match the switch: position 0 sets type 1 and position 1 sets type 3. Picking
     * a type only changes the label and hint; it does not rerun the search.
     */
    private void searchDialog(){
    	pop = new ListPopWindow(mContext);
        final String[] items = {"群组名称","关联游戏"};
        ListPopWindowAdapter<String> adapter = new ListPopWindowAdapter<String>(mContext);
        adapter.addAll(items);
        pop.setAdapter(adapter);
        pop.setOnListItemClickListener(new ListPopWindow.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListPopWindow popWindow, View view, int position) {
               popWindow.dismiss();
               switch (position) {
					case 0:
						seachType = 1;
						tvSearchMark.setText("按"+mContext.getResources().getString(R.string.groups_name));
						etSearch.setHint(mContext.getResources().getString(R.string.input_search_groups_name));
						break;
					case 1:
						seachType = 3;
						tvSearchMark.setText("按"+mContext.getResources().getString(R.string.link_game));
						etSearch.setHint(mContext.getResources().getString(R.string.inptu_search_game_name));
						break;
					default:
						break;
					}
            }
        });
    }
    private void onSeachClick() {
    	String nickName = etSearch.getText().toString().trim();
        // Whitespace-only input trims to empty, so it shows the toast and leaves the current mode
        // unchanged.
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
        } else {
            isSearchList = true;
            page = 1;
            adapterTemp = new FriendTribeListAdapter(mContext);
            mListView.setAdapter(adapterTemp);
            //执行搜索操作
            isShowDialog(true);
            taskSearchTribe(nickName, 1);
        }
	}
    
    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {
            if (isSearchList) {
                if(adapterTemp.getCount() > 0){
                	// List position 1 maps to adapter index 0; the guard only checks that the
                	// adapter has items.
                	Circle circle = adapterTemp.getItem(position - 1);
                	TribeManagerActivity.actionLaunch(mContext, circle,1001);
                }
            } else {
            	if(adapter.getCount()>0){
            		Circle circle = adapter.getItem(position - 1);
            		TribeManagerActivity.actionLaunch(mContext, circle,1001);
            	}
            }
        }

        @Override
        public void onHeadRefresh() {
            // Reloads page 1 using the current text in search mode; browse mode uses an empty
            // keyword, so this refreshes the browse list.
            page = 1;
            taskSearchTribe(isSearchList ? etSearch.getText().toString().trim() : "", page);
        }

        @Override
        public void onFootRefresh() {
            // Pre-increment: with page at 2, page 3 is requested and the field becomes 3.
            taskSearchTribe(isSearchList ? etSearch.getText().toString().trim() : "", ++page);
        }
    };
    
    /**
     * The page parameter shadows the field, so callbacks test the requested page; isSearchList is
     * read when the response arrives, not when the request was sent.
     */
    private void taskSearchTribe(String keys, int page) {
    	FindApi.getInstance(mContext).friendCircle(String.valueOf(page), keys,String.valueOf(seachType),
                new ResultCallback<Page<Circle>>() {
            @Override
            public void onEntitySuccess(Result<Page<Circle>> entity) {
                // Every outcome hides the dialog and ends both head and foot refresh.
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // A null or empty list leaves the current rows as they are; only search mode
                // reports that nothing was found.
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    // Page 1 replaces the rows, so a head refresh or new search does not duplicate
                    // them; later pages append.
                    if (page == 1) {
                        if (isSearchList) {
                        	adapterTemp.clear();
                        } else {
                        	adapter.clear();
                        }
                    }
                    if (isSearchList) {
                    	adapterTemp.addAll(entity.data.list);
                    	adapterTemp.notifyDataSetChanged();
                    } else {
                        adapter.addAll(entity.data.list);
                        adapter.notifyDataSetChanged();
                    }
                    // Example: page 2 of 2 turns footer loading off, page 1 of 3 keeps it on.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, true, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, true, true);
                    }
                    // Search responses must not overwrite the browse position restored in
                    // afterTextChanged.
                    if(!isSearchList){
                    	savedPage = entity.data.page;
                    	totalPage = entity.data.page_total;
                    }
                } else if(isSearchList){
                	Toast.makeText(mContext, mContext.getResources().getString(R.string.not_find_tribe), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEntityError(Result<Page<Circle>> err) {
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // Concatenating with "" shows the text "null" when error_msg is null.
                Toast.makeText(mContext, err.error_msg + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Result<Page<Circle>> e) {
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TabIndex")) {
				//隐藏软盘
		    	DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			}else if (intent.getAction().equals("TabIndex")) {
				//隐藏软盘
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			}
		}
	}
}
