/*
 * Runs a chat screen with one contact, whose single on-screen list (mList) is filled either from
 * locally stored chat history (mListChat) or from a server push list for a chosen menu type
 * (mListPush), with isPushList saying which one is shown. Creation reads the User extra, wires the
 * views, marks unread messages as read, starts a delayed local page load and fetches the menu bar.
 * Text and image messages are built as DBSingleMessage objects and handed to XMPPApi, and
 * xmppGameObserver adds incoming and outgoing messages whose sessionId matches this chat. Header
 * and footer pulls page either source through one shared currentPage counter.
 */
package com.briveno.qiekenao.activity.dock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.DockListAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.support.api.DBSingleMessageApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.ui.gallery.PictureViewerActivity;
import com.briveno.qiekenao.util.CameraEntity;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qiekenao.view.SmileFacePagerView;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.DockMenu;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.CustomRelativeLayout;
import com.briveno.widget.HorizontalScrollHSView;
import com.briveno.widget.ListPopWindow;
import com.briveno.widget.ListPopWindowAdapter;
import com.briveno.widget.MessageToast;

import common.database.Page;
import common.database.xmpp.single.DBSingleMessage;
import common.database.xmpp.single.IDBSingleMessageObserver;
import common.http.Config;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens for view clicks, for face picks from the SmileFacePagerView pages, and for resend and
 * close-keyboard requests coming from DockListAdapter rows.
 */
public class DockListActivity extends BaseFragmentActivity implements View.OnClickListener, SmileFacePagerView.SmileFaceListener, DockListAdapter.SendMessageListener {

	private static final String TAG = "DockListActivity";
	/**
	 * The chat partner, read from the "user" extra in onNewIntent; initView reads its nickname and
	 * userid, so the extra must be present when the activity starts.
	 */
	private User mUser;
	/**
	 * One counter is shared by chat paging and push paging. Picking a menu type resets it to 1;
	 * otherwise switching between the two lists carries the page number over.
	 */
	private int currentPage = 1;
	/**
	 * Rows asked for per local chat page.
	 */
	private long pageSize = 20;
	/**
	 * Replaced by each successful chat page load; onFootRefresh stops paging the chat list once
	 * currentPage reaches it.
	 */
	private long pageTotal = 1;
	/**
	 * Set by taskPublicList as soon as a push request starts; cleared by the send button and by
	 * back.
	 */
	private boolean isPushList;
	private Button btnBack, btnView, btnMenu,btnSend;
	private EditText etMessage;
	private TextView titleContent,tvSmile,tvAlbum,tvCamera;
	private HorizontalScrollHSView llBottomOption;
    private LinearLayout llBottomMenu,llNavigation;
	private LinearLayout llViewContent;
	private ExpandListView lvChat;
	/**
	 * mList is the list the adapter holds, and mListChat and mListPush are the backing copies.
	 * Each switch clears mList and copies one of them in, so any change must touch both mList and
	 * the backing copy, as the delete item does.
	 */
	private List<DBSingleMessage> mList,mListChat,mListPush;
	private DockListAdapter mAdapter;
	private CustomRelativeLayout mLayout;
    private RelativeLayout rlBottomEdit;
    private ViewHandler mHandler = new ViewHandler();
    private ViewPager  vpFaceViewPager;
    private CheckBox cbOperator;
	private LoadingTask loadingTask = null;
	/**
	 * mSessionId is "<own userid>_<partner userid>", matched against message.sessionId in the
	 * observer. typeName, typeId and key remember the last picked menu entry for paging;
	 * longDockId holds the id of the last long-pressed row.
	 */
	private String mSessionId = "", typeName, typeId, key, longDockId;
	/**
	 * Both pop windows are built anew each time they are opened.
	 */
	private ListPopWindow popMenu = null, longClickPop;
    private ArrayList<View> mViewArrayList;
	private FaceViewPagerAdapter mFacePagerAdapter = null;
    private List<DockMenu> menuList ;
	/**
	 * Casts the context to Activity, so it must be called with one; request code 0 lets the caller
	 * receive result codes set here, such as REFRESH_DOCK.
	 */
	public static void actionLaunch(Context context, User user) {
		Intent i = new Intent(context, DockListActivity.class);
		i.putExtra("user", user);
		((Activity) context).startActivityForResult(i, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dock_list);
		initView();
		// Registered only after initView has created the lists and mSessionId that the observer
		// callbacks use.
		XMPPApi.getInstance(mContext).registerXMPPObserver(xmppGameObserver);

	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the observer stops receiving messages for a
		// destroyed screen.
		if (xmppGameObserver != null) {
			XMPPApi.getInstance(mContext).unregisterXMPPObserver(xmppGameObserver);
		}
	}

	private void initView() {
		// Called directly so that mUser is set before the title and session id below read it.
		onNewIntent(getIntent());
		mList = new ArrayList<DBSingleMessage>();
		mListChat = new ArrayList<DBSingleMessage>();
		mListPush = new ArrayList<DBSingleMessage>();
		mViewArrayList = new ArrayList<View>();
		mLayout = (CustomRelativeLayout) findViewById(R.id.mlayout);
		btnBack = (Button) findViewById(R.id.btn_back);
		titleContent = (TextView) findViewById(R.id.tv_title);
		btnView = (Button) findViewById(R.id.btn_option);
		lvChat = (ExpandListView) findViewById(R.id.mListView);
        rlBottomEdit = (RelativeLayout)findViewById(R.id.ll_bottom_edit);
        llBottomMenu = (LinearLayout)findViewById(R.id.ll_operator_all);
        llBottomOption = (HorizontalScrollHSView)findViewById(R.id.mScrollview);
		tvSmile = (TextView) findViewById(R.id.tv_smile);
		tvAlbum = (TextView) findViewById(R.id.tv_album);
		tvCamera = (TextView) findViewById(R.id.tv_camera);
		tvSmile.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvCamera.setOnClickListener(this);
        vpFaceViewPager = (ViewPager)findViewById(R.id.vp_face);
        // Four face pages with indices 0 to 3, added in order; onSelectedFace turns a page index
        // and a position into a face index using 20 faces per page.
        SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext,this, 0);
        SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext,this, 1);
        SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext,this, 2);
        SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext, this, 3);
        mViewArrayList.add(smileOneItem.mView);
        mViewArrayList.add(smileTwoItem.mView);
        mViewArrayList.add(smileThreeItem.mView);
        mViewArrayList.add(smileFourItem.mView);
        mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
        vpFaceViewPager.setAdapter(mFacePagerAdapter);
        vpFaceViewPager.setCurrentItem(0);
		llNavigation = (LinearLayout)findViewById(R.id.ll_navigation);
        llBottomOption = (HorizontalScrollHSView)findViewById(R.id.mScrollview);
		btnMenu = (Button) findViewById(R.id.menu_btn);
		btnSend = (Button) findViewById(R.id.btn_send);
		etMessage = (EditText) findViewById(R.id.content_etx);
		btnView.setBackgroundResource(R.drawable.btn_more_selector);
		llViewContent = (LinearLayout) findViewById(R.id.ll_view_content);
        cbOperator = (CheckBox)findViewById(R.id.cb_operator);
		btnBack.setOnClickListener(this);
		btnView.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		llNavigation.setVisibility(View.VISIBLE);
		titleContent.setText("" + mUser.nickname);
		// For example, own id 100 and partner 200 give "100_200".
		mSessionId = Users.getUserid(this) + "_" + mUser.userid;
		Logger.d(TAG, "mSessionId:" + mSessionId);
		mAdapter = new DockListAdapter(mContext, mList,this);
		lvChat.setAdapter(mAdapter);
		lvChat.setDivider(null);
		lvChat.setonRefreshListener(refreshListener, true, false);

        // Toggles between the option strip and the text edit row; both cases first hide the menu
        // panel and the face pager.
        cbOperator.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llBottomMenu.setVisibility(View.GONE);
                vpFaceViewPager.setVisibility(View.GONE);
                if (isChecked) {
                    llBottomOption.setVisibility(View.GONE);
                    rlBottomEdit.setVisibility(View.VISIBLE);
                } else {
                    llBottomOption.setVisibility(View.VISIBLE);
                    rlBottomEdit.setVisibility(View.GONE);
                }
            }
        });

        // Rows are read at position - 1 here, as in onItemClickListener, because list positions
        // are one ahead of mList.
        lvChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Logger.d(TAG, "longDeletePosition:" + position + " isPushList：" + isPushList);
                DBSingleMessage mSingleMsg = mList.get(position - 1);
                Logger.d(TAG, "mSingleMsg:" + mSingleMsg);
                if (mSingleMsg == null) {
                    // A null entry or a push entry showing the menu consumes the long click. Other
                    // entries return false, so the long click is not consumed.
                    return true;
                } else {
                    // Push rows use their own id, chat rows their postsid; the value becomes
                    // longDockId, used in the share text and, for chat rows, as the database id
                    // that the delete item removes.
                    if (isPushList) {
                        longDockId = mSingleMsg.id;
                    } else {
                        longDockId = mSingleMsg.postsid;
                    }
                    Logger.d(TAG, "longDockId:" + longDockId);
                    // Only type 4 rows get the copy/delete menu; taskPublicList sets type 4 on
                    // every push item.
                    if (mSingleMsg.type == 4) {
                        Logger.d(TAG, "longDockId:" + longDockId);
                        // Builds the share text from longDockId and the current user id; the
                        // menu's copy item puts this string on the clipboard.
                        String content = "http://share.example/wap/article/details?id=" + longDockId + "&userid=" + Users.getUserid(mContext) + "&terminal=aphone-ng";
                        initPopWindons(mSingleMsg, content, position - 1);
                        longClickPop.showAtLocation(v);
                        return true;
                    }
                }

                return false;
            }
        });
		// When the soft keyboard opens, the menu panel and face pager are hidden so only the
		// keyboard occupies the bottom area.
		mLayout.setOnSoftKeyboardListener(new CustomRelativeLayout.OnSoftKeyboardListener() {

			@Override
			public void onShown() {
				Logger.d(TAG, "onShown:");
				if(llBottomMenu.isShown()) {
					llBottomMenu.setVisibility(View.GONE);
				}
				if(vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
				}
			}

			@Override
			public void onHidden() {
				Logger.d(TAG, "onHidden:");
			}
		});
		// Marks the conversation read, then starts the local history load and the menu bar
		// request; both loads fill the UI later from callbacks.
		updateMessageStatus();
        taskLoadMessage();
		TaskMenuList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces mUser; the title and mSessionId set in initView are not recomputed when a
		// later intent arrives.
		mUser = (User) intent.getSerializableExtra("user");
	}

	private void updateMessageStatus() {
		// Marks unread messages between the own id and the partner as read, using roomtype 3 as
		// the messages sent here do; every callback ignores its result.
		DBSingleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(this), mUser.userid, 3, new IDBCallback<Integer>() {
			@Override
			public void exception(Exception e, ICancelable... cancelables) {
			}

			@Override
			public void canceled() {
			}

			@Override
			public void success(Integer callback, ICancelable... cancelables) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.btn_option:
			DockDetailInfoActivity.actionLaunch(mContext, mUser);
			break;

        // Closes the keyboard, then cycles: an open face pager is closed first, otherwise the
        // bottom menu panel is toggled.
        case R.id.menu_btn:
            DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
            if(vpFaceViewPager.isShown()){
                vpFaceViewPager.setVisibility(View.GONE);
            } else if(llBottomMenu.isShown()) {
                llBottomMenu.setVisibility(View.GONE);
            } else {
                llBottomMenu.setVisibility(View.VISIBLE);
            }
            break;

        // Switches back to the chat list before sending, so the message that onSendPrepared adds
        // appears in the chat list on screen.
        case R.id.btn_send:
            DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
            isPushList = false;
            mList.clear();
            mList.addAll(mListChat);
            mAdapter.notifyDataSetChanged();
            setChatMessage(false, null);
            break;
		case R.id.tv_smile:
            llBottomMenu.setVisibility(View.GONE);
            // The face pager takes the place of the bottom menu panel.
            vpFaceViewPager.setVisibility(View.VISIBLE);
			break;

		case R.id.tv_album:
			// Starts picking; the chosen image comes back through onActivityResult.
			FeedUtil.sendPick(mContext);
			llBottomMenu.setVisibility(View.GONE);
			break;

		case R.id.tv_camera:
			FeedUtil.sendCamera(mContext);
			llBottomMenu.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Back from a push list returns to the chat list; back from the chat list broadcasts
	 * "refresh_game_lastmessage" and closes the screen.
	 */
	private void onBack() {
		if (isPushList) {
			isPushList = false;
			mList.clear();
			mList.addAll(mListChat);
			mAdapter.notifyDataSetChanged();
		} else {
			Intent i = new Intent("refresh_game_lastmessage");
			sendBroadcast(i);
			finish();
		}
	}

	private void TaskMenuList() {
		// Requests the menu for Config.channel and this partner; only a non-empty list rebuilds
		// the menu bar, and an error shows its message as a toast.
		PublicApi.getInstance(mContext).menuList(Config.channel, mUser.userid, new ResultCallback<List<DockMenu>>() {
			@Override
			public void onEntityError(Result<List<DockMenu>> entity) {
				Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Result<List<DockMenu>> e) {

			}

			@Override
			public void onEntitySuccess(Result<List<DockMenu>> entity) {
				if (entity.data != null && entity.data.size() > 0) {
					menuList = entity.data;
					initContentView(menuList);
				}
			}
		});
	}
	
	/**
	 * Rebuilds the menu bar from scratch: one clickable label per menu entry, with separators
	 * between them. Each label is (screen width - 100) / 3 wide, so on a 1080-pixel screen each is
	 * 326 pixels and three fit across.
	 */
	private void initContentView(List<DockMenu> mList) {
		
		
		if (llViewContent.getChildCount() > 0) {
			llViewContent.removeAllViews();
		}
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
		for (int i = 0; i < mList.size(); i++) {
			TextView textView = new TextView(mContext);
			textView.setClickable(true);
			textView.setSingleLine(true);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextAppearance(mContext, R.style.Text_Gray_Slight);
			textView.setPadding(10, 0, 0, 0);
			textView.setWidth((width - 100) / 3);
			final DockMenu menu = mList.get(i);
			if (menu != null) {
				textView.setText(menu.typename);
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An entry with children opens the child pop window above the label; a
						// leaf entry becomes the current type and loads its first push page.
						if (menu.children != null && menu.children.size() > 0) {
							popmenuDialog(menu.children);
							popMenu.showAsDropTop(v, v.getLeft() + 60, v.getHeight() + 10);
						}else {
							typeName = menu.typename ;
							typeId = menu.typeid;
							key = menu.key;
							currentPage = 1;
							taskPublicList(menu.typeid, menu.key, 1);
						}

					}
				});
			}
			
			TextView spliter = new TextView(mContext);
			spliter.setBackgroundResource(R.drawable.v2_dock_toolbar_spliter);
			// A separator goes before every entry except the first, so n entries give n - 1
			// separators; a null entry still adds an empty label.
			if (i != 0) {
				llViewContent.addView(spliter);
			}
			llViewContent.addView(textView);			
		}
	}
	

	/**
	 * Marks the push list as shown and puts a loading text in the title. All three callbacks
	 * restore the nickname title and end both refresh indicators. On success each item is set to
	 * type 4 and the page is reversed; page 1 replaces mListPush, later pages are inserted at
	 * index 0, and mList is then rebuilt from mListPush.
	 */
	public void taskPublicList(final String type, String key, final int page) {
		isPushList = true;
		mHandler.refreshTitle(getString(R.string.get_loading_data));
		PublicApi.getInstance(mContext).pushlist(mUser.userid, type, key, page + "", new ResultCallback<com.briveno.qknbasic.api.entity.Page<DBSingleMessage>>() {
			@Override
			public void onEntitySuccess(Result<com.briveno.qknbasic.api.entity.Page<DBSingleMessage>> entity) {
				mHandler.refreshTitle(mUser.nickname);
				lvChat.onRefreshHeadComplete();
				lvChat.onRefreshFootComplete();
				if (type != typeId ) {
					mListPush.clear();
				}
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					if (page == 1){
						mListPush.clear();
					}
					List<DBSingleMessage> listTemp = new ArrayList<DBSingleMessage>();
					for (DBSingleMessage gameMsg : entity.data.list) {
						gameMsg.type = 4;
						listTemp.add(gameMsg);
					}
					// For example, with mListPush holding [d, e] and page 2 returning [b, a], the
					// reversed [a, b] is inserted first, giving [a, b, d, e].
					Collections.reverse(listTemp);
					if (page == 1) {
						mListPush.addAll(listTemp);
					} else {
						mListPush.addAll(0, listTemp);
					}
					mList.clear();
					mList.addAll(mListPush);
					mAdapter.notifyDataSetChanged();
				}else if (entity.data == null || entity.data.list == null || entity.data.list.size() == 0) {
					// An empty page leaves the shown list unchanged and tells the user that the
					// type named typeName has nothing.
					MessageToast.showToast(getString(R.string.no_temp) + typeName, Toast.LENGTH_SHORT);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onEntityError(Result<com.briveno.qknbasic.api.entity.Page<DBSingleMessage>> entity) {
				mHandler.refreshTitle(mUser.nickname);
				lvChat.onRefreshHeadComplete();
				lvChat.onRefreshFootComplete();
				Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Result<com.briveno.qknbasic.api.entity.Page<DBSingleMessage>> e) {
				mHandler.refreshTitle(mUser.nickname);
				lvChat.onRefreshHeadComplete();
				lvChat.onRefreshFootComplete();
				Toast.makeText(mContext, mContext.getString(R.string.network_error) + "", Toast.LENGTH_SHORT).show();
			}
		});
	}

    private void taskLoadMessage() {

        // A new task is made each time because an AsyncTask instance can be executed only once.
        loadingTask = new LoadingTask();
        loadingTask.execute("load");
    }

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

		}

		@Override
		public void onItemClickListener(View v, int position) {

            DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
            // Type 4 rows open the detail page for their id and title; type 2 rows open the
            // picture viewer with the cover as the only image. Other types do nothing.
            DBSingleMessage message = mList.get(position - 1);
            if(message != null) {
                if(message.type == 4) {
                    DockDetailPageActivity.actionLaunch(mContext, message.id, message.title, 0);
                } else if(message.type == 2) {
                    String url = message.cover;
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(url);
                    PictureViewerActivity.actionLaunch(mContext, list, "", 0, 1);
                }
            }
		}

		@Override
		public void onHeadRefresh() {
			// The head pull pages the push list whenever a menu type has been picked, even while
			// the chat list is shown; with no type picked it only ends the indicator.
			lvChat.setStackFromBottom(false);
			lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			if (!TextUtils.isEmpty(typeId)) {
				taskPublicList(typeId, key, ++currentPage);
			}else {
				lvChat.onRefreshHeadComplete();
			}
			
		}

		@Override
		public void onFootRefresh() {
			// On a push list the footer reloads page 1 of the current type. On the chat list it
			// loads the next local page while currentPage is below pageTotal and mList holds at
			// most 50 rows; with pageTotal 3 and currentPage 1, currentPage becomes 2 and another
			// load starts.
			if (isPushList) {
				currentPage = 1;
				if (!TextUtils.isEmpty(typeId)) {
					taskPublicList(typeId, key, currentPage);
				}else {
					lvChat.onRefreshFootComplete();
				}
				
			}else {
				if (currentPage < pageTotal) {
					currentPage++;
					if (mList.size() > 50) {
						MessageToast.showToast(getString(R.string.no_more_msg),Toast.LENGTH_SHORT);
						lvChat.onRefreshFootComplete();
					}else {
					taskLoadMessage();
					}
				} else {
					lvChat.onRefreshFootComplete();
					MessageToast.showToast(getString(R.string.dock_no_message_info),Toast.LENGTH_SHORT);
				}
			}
			
		}
	};
	//列表项长按后弹出的复制、删除菜单
    private void initPopWindons(final DBSingleMessage msg, final String content, final int mPosition) {
        longClickPop = new ListPopWindow(mContext);
        if (msg.type == 1 || msg.type == 4) {
            String[] items = {
                    getString(R.string.copy), getString(R.string.delete)
            };
            ListPopWindowAdapter<String> mPopAdapter = new ListPopWindowAdapter<String>(mContext);
            mPopAdapter.addAll(items);
            longClickPop.setPopBackground(R.drawable.down_normal_bg);
            longClickPop.setGravity();
            longClickPop.setAdapter(mPopAdapter);
            longClickPop.setOnListItemClickListener(new ListPopWindow.IOnListItemClickListener() {
                @Override
                public void onListItemClick(ListPopWindow popWindow, View v, int position) {
                    popWindow.dismiss();
                    switch (position) {
                        case 0:
                            StringUtil.copy(content, mContext);
                            break;
                        case 1:
                            Logger.d(TAG, "isPushList:" + isPushList + "  mPosition:" + mPosition);
                                mList.remove(mPosition);
                                mAdapter.notifyDataSetChanged();
                            if (isPushList) {
                                mListPush.remove(msg);
                            } else {
                                mListChat.remove(msg);
                                DBSingleMessageApi.getInstance().deleteById(Integer.valueOf(longDockId));
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
	// 菜单二级列表pop窗口
	private void popmenuDialog(List<DockMenu> menus) {
		popMenu = new ListPopWindow(mContext);
		// A local adapter for the pop window, separate from the chat list's mAdapter field.
		final ListPopWindowAdapter<DockMenu> mAdapter = new ListPopWindowAdapter<DockMenu>(mContext);
        mAdapter.addAll(menus);
        popMenu.setPopBackground(R.drawable.v2_pop_top_bg);
        popMenu.setGravity();
        popMenu.setAdapter(mAdapter);
        popMenu.setOnListItemClickListener(new ListPopWindow.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListPopWindow popWindow, View v, int position) {
            	popWindow.dismiss();
                DockMenu menu = mAdapter.getItem(position);
                typeName = menu.typename;
                typeId = menu.typeid;
                key = menu.key;
                currentPage = 1;
                taskPublicList(menu.typeid, menu.key, 1);
            }
        });
	}

    /**
     * Handles three image sources: a camera shot, whose path is resized; a picked image, whose
     * crop path is resized; and a crop result, sent at its own path. Each path is sent through
     * taskSendImage, while REFRESH_DOCK is passed up to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = "";
        if (resultCode == RESULT_OK) {
            CameraEntity cameraEntity = FeedUtil.getCameraEntity();
            if (requestCode == FeedUtil.PHOTOHRAPH) {
                try {
                    imagePath = cameraEntity.getCameraPath();
                    imagePath = FeedUtil.getResizeImage(this, imagePath);
                    taskSendImage(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == FeedUtil.PHOTOZOOM) {
                try {
                    imagePath = FeedUtil.getCropImageTruePath(this, data);
                    imagePath = FeedUtil.getResizeImage(this, imagePath);
                    taskSendImage(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == FeedUtil.CROPRESOULT && data != null) {
                imagePath = FeedUtil.getCropImageTruePath(this, data);
                File file = new File(imagePath);
                String rootPath = file.getPath();
                Logger.d("发送图片路径", "path:" + rootPath);
                taskSendImage(rootPath);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == FeedUtil.CROPRESOULT) {
                imagePath = FeedUtil.getCropImageTruePath(this, data);
                imagePath = FeedUtil.getResizeImage(this, imagePath);
                taskSendImage(imagePath);
            }
        } else if (resultCode == DockDetailInfoActivity.REFRESH_DOCK) {
            // REFRESH_DOCK is passed on to the caller and closes this screen too.
            setResult(DockDetailInfoActivity.REFRESH_DOCK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Images are always sent as new messages; resending goes through setImagetMessage directly.
     */
    private void taskSendImage(String path) {
        setImagetMessage(path, false, null);
    }

    /**
     * A resend passes the existing message on unchanged. A new message is trimmed, refused when
     * empty, has its newlines turned into spaces, and is refused when longer than 1000 bytes in
     * the default charset; for example 400 Chinese characters take 1200 bytes in UTF-8 and are
     * refused.
     */
    private void setChatMessage(boolean isReSend, DBSingleMessage reSendMessage) {
        if (isReSend) {
            if (reSendMessage != null) {
                sendMessageXMPP(reSendMessage);
            }
        } else {
            String messageStr = etMessage.getText().toString().trim();
            if (TextUtils.isEmpty(messageStr)) {
                Messager.showToast(this, getResources().getString(R.string.no_null_content), Toast.LENGTH_SHORT);
                return;
            }
            String strMsg = messageStr.replaceAll("\n", " ");

            if (strMsg.getBytes().length > 1000) {
                Messager.showToast(this, getResources().getString(R.string.too_long_content), Toast.LENGTH_SHORT);
                return;
            }
            DBSingleMessage singleMessage = new DBSingleMessage();
            singleMessage.avatar = Users.getAvatar(this);
            singleMessage.body = strMsg;
            singleMessage.toUserid = mUser.userid;
            singleMessage.nickname = Users.getNickName(this);
            singleMessage.timestamp = System.currentTimeMillis();
            // Type 1 marks text (type 2 marks images), and roomtype 3 matches the value used when
            // reading and marking this chat.
            singleMessage.type = 1;
            singleMessage.roomtype = 3;
            singleMessage.userid = Users.getUserid(this);
            singleMessage._uid = Users.getUserid(this);
            sendMessageXMPP(singleMessage);
        }
        // The input box is cleared on both paths, including a resend.
        etMessage.setText("");
    }

    private void setImagetMessage(String url, boolean isReSend, DBSingleMessage reSendMessage) {

        if (isReSend) {
            if (reSendMessage != null) {
                sendMessageXMPP(reSendMessage);
            }
        } else {
            DBSingleMessage singleMessage = new DBSingleMessage();
            singleMessage.avatar = Users.getAvatar(this);
            singleMessage.body = url;
            singleMessage.toUserid = mUser.userid;
            singleMessage.nickname = Users.getNickName(this);
            singleMessage.timestamp = System.currentTimeMillis();
            singleMessage.type = 2;
            singleMessage.roomtype = 3;
            singleMessage.userid = Users.getUserid(this);
            singleMessage._uid = Users.getUserid(this);
            sendMessageXMPP(singleMessage);
            etMessage.setText("");
        }
    }

    /**
     * Sends with the partner's nickname and avatar; progress comes back through xmppGameObserver.
     */
    private void sendMessageXMPP(DBSingleMessage singleMessage) {
        XMPPApi.getInstance(mContext).sendMessageChat(singleMessage, mUser.nickname, mUser.avatar);
    }

	/**
	 * Receives every XMPP single-message event; each handler acts only when message.sessionId
	 * equals mSessionId.
	 */
	public IDBSingleMessageObserver.SimpleSingleMessageObserver xmppGameObserver = new IDBSingleMessageObserver.SimpleSingleMessageObserver() {

		@Override
		public void onAccept(DBSingleMessage message) {
			super.onAccept(message);
			Logger.d(TAG, "onAccept:messageSessionId:" + message.sessionId + "," + message);

			if (mSessionId.equals(message.sessionId)) {
				// While a push list is shown, an incoming message is dropped here and is not added
				// to mListChat either.
				if (isPushList) {
					return;
				}
				// Stacks from the bottom and always scrolls, so a new message shows at the end of
				// the list.
				lvChat.setStackFromBottom(true);
				lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				mListChat.add(message);
				mList.add(message);
				mAdapter.notifyDataSetChanged();
				// Marks the chat read only while the app is in the foreground, so messages
				// received in the background stay unread.
				boolean isBack = ClientUtil.isBackground(mContext);
				if (!isBack) {
					updateMessageStatus();
				}
			}
		}

		@Override
		public void onSendPrepared(DBSingleMessage message) {
			super.onSendPrepared(message);
			Logger.d(TAG, "onSendPrepared:messageSessionId:" + message.sessionId + ",message:" + message);
			if (mSessionId.equals(message.sessionId)) {
				// A message already in mList, such as a resent one, only triggers a redraw so it
				// is not added twice.
				if (mList.contains(message)) {
					mHandler.refreshChatStatus();
				} else {
					mListChat.add(message);
					mList.add(message);
					mHandler.refreshChatStatus();
				}

			}
		}

		@Override
		public void onSending(DBSingleMessage message, int percent) {
			super.onSending(message, percent);
		}

		@Override
		public void onSendSuccess(DBSingleMessage message) {
			super.onSendSuccess(message);
			Logger.d(TAG, "onSendSuccess: sessionId:" + mSessionId + ",messageSessionId:" + message.sessionId);
			if (mSessionId.equals(message.sessionId)) {
				mHandler.refreshChatStatus();
			}
		}

		@Override
		public void onSendFail(DBSingleMessage message, Exception e) {
			super.onSendFail(message, e);
			Logger.d(TAG, "onSendFail: sessionId:" + mSessionId + ",messageSessionId:" + message.sessionId);
			if (mSessionId.equals(message.sessionId)) {
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Ends the header refresh indicator on the UI thread, so it can be called from any thread.
	 */
	public void refreshListHeader() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				lvChat.onRefreshHeadComplete();
			}
		});
	}

	/**
	 * Wraps UI updates in runOnUiThread so database and network callbacks on other threads can
	 * call them.
	 */
	class ViewHandler {
		public void refreshTitle(final String title) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					titleContent.setText(title);
				}
			});
		}

		public void refreshChatListHeader() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					lvChat.onRefreshHeadComplete();
				}
			});
		}

		public void refreshChatStatus() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Waits 500 ms on a background thread, then on the main thread asks the database for page
	 * currentPage of this session.
	 */
	class LoadingTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Both branches ask for a full page of pageSize (20), so page offsets stay aligned.
			int size = mListChat == null ? 0 : mListChat.size();
			if (size < 25) {
                DBSingleMessageApi.getInstance().getPageChatMessage(Users.getUserid(DockListActivity.this), mSessionId,
						3, chatMessageListener, currentPage, pageSize);
			} else if (size >= 25) {
                DBSingleMessageApi.getInstance().getPageChatMessage(Users.getUserid(DockListActivity.this), mSessionId, 3,
                        chatMessageListener, currentPage, pageSize);
            }
			super.onPostExecute(result);
		}

	}

	/**
	 * Failure or cancel steps currentPage back, never below 1, so the next pull asks for the same
	 * page again.
	 */
	private IDBCallback<Page<DBSingleMessage>> chatMessageListener = new IDBCallback<Page<DBSingleMessage>>() {

		@Override
		public void exception(Exception e, ICancelable... cancelables) {
			if (currentPage > 1) {
				--currentPage;
			}
			mHandler.refreshChatListHeader();
		}

		@Override
		public void canceled() {
			if (currentPage > 1) {
				--currentPage;
			}
			mHandler.refreshChatListHeader();
		}

		@Override
		public void success(final Page<DBSingleMessage> callback, ICancelable... cancelables) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mHandler.refreshChatListHeader();
					lvChat.onRefreshFootComplete();
					// Page 1 replaces mListChat; later pages are reversed and inserted at index 0.
					// For example, 20 shown rows plus a 20-row page 2 give 40 rows with the new
					// ones first. A null result clears the chat history.
					if (callback != null && callback.list != null) {
                        if (currentPage == 1) {
                            mListChat.clear();
                        }
                        pageTotal = callback.pageTotal;
						final List<DBSingleMessage> tempList = callback.list;
						Collections.reverse(tempList);
						if (currentPage > 1) {
							mListChat.addAll(0, tempList);
						} else {
							mListChat.addAll(tempList);
						}

					} else {
						mListChat.clear();
					}
					// mList is rebuilt from mListChat whichever list is currently marked as shown.
					mList.clear();
					mList.addAll(mListChat);
					mHandler.refreshChatStatus();

				}
			});
		}
	};


    /**
     * 表情符号选择结果回调
     *
     * @param viewPosition  viewpager页面位置
     * @param position      当前选中的索引
     */
    @Override
    public void onSelectedFace(int viewPosition, int position) {
        // The face index is page * 20 + position; for example page 1 and position 5 insert face 25
        // at the cursor, together with its image from FeedUtil.mThumbIds.
        int page = vpFaceViewPager.getCurrentItem();
        etMessage.getText().insert(etMessage.getSelectionStart(),
                FeedUtil.getSpannableString(mContext,
                        ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[(page * 20) + position],
                        FeedUtil.mThumbIds[page * 20 + position]));
    }
    //再次发送消息监听
    @Override
    public void reSendMessage(DBSingleMessage message) {
        // The type is compared as text: 1 resends as text and 2 as an image, while other types are
        // ignored.
        if (message != null) {
            if (("" + message.type).equals("1")) {
                setChatMessage(true, message);
            } else if (("" + message.type).equals("2")) {
                setImagetMessage(message.body, true, message);
            }
        }
    }
    //关闭键盘
    @Override
    public void closeInput() {
        // Lets adapter rows close the soft keyboard opened for etMessage.
        DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
    }

}
