/*
 * Shows the paged replies to one feed, lets the user post a new reply, and reports the reply total
 * back to the caller. actionLaunch passes the feed id, position and tab in the intent; onCreate
 * then binds views, installs listeners, builds the four-page face picker and runs the first load.
 * initData fetches a page using start_id and floorid as a cursor. Pull-down and a successful send
 * reset both to 0 so the list is replaced, while load-more advances them so results are appended.
 * Each successful non-empty load forwards entity.data.total to the static DynamicListener with the
 * tab, position and feed id.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.DynamicHotHellAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qknbasic.api.FeedApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.FeedReply;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class DynamicHotHellActivity extends BaseFragmentActivity {
	private Button btn_back;
	private Button btn_option;
	private Button btnSend;
	private Button btnMenu;

	private EditText content_etx;
	private TextView tv_title;

	private ExpandListView mListView;

	private ArrayList<View> mViewArrayList;

	private List<FeedReply> list;
	private DynamicHotHellAdapter adapter;

	private String feedId;
	private int mPositon;
	private static DynamicListener mDynamicListener;
	private int mTab;

	private ViewPager vp_face;

	private LinearLayout llNoMessage;
	private TextView tvNoMessage;

	private Drawable drawable;

	/**
	 * Cursor for the next request; 0 in both means the first page, which also makes a successful
	 * load clear the list before adding.
	 */
	private int start_id = 0;
	private int floorid = 0;

	private ExpandListView.OnRefreshListener refreshListener;
	private SmileFacePagerView.SmileFaceListener smileFaceListener;

	private FaceViewPagerAdapter mFacePagerAdapter = null;

	public static void actionLaunch(Context mContext, String feedid, int position, int tab, DynamicListener dynamicListener) {
		Intent intent = new Intent(mContext, DynamicHotHellActivity.class);
		intent.putExtra("feedid", feedid);
		intent.putExtra("position", position);
		intent.putExtra("tab", tab);
		// The listener is kept in a static field because an intent cannot carry it. The new
		// activity reads it when it reports the reply total, and clears it when it finishes; a
		// screen the system recreates has none.
		mDynamicListener = dynamicListener;
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_hot_heel_strick_list);
		findViewById();
		setOnClickListener();
		initView();
		initData(true);
	}

	private void initData(boolean isFirst) {
		if (isFirst) {
			isShowDialog(true);
		}
		// The cursor is read from the fields at call time, so callers set start_id and floorid
		// before calling.
		FeedApi.getInstance(mContext).getFeedsCommentlist(feedId, 1, 1, floorid, start_id, new ResultCallback<Page<FeedReply>>() {

			@Override
			public void onEntitySuccess(Result<Page<FeedReply>> entity) {
				isShowDialog(false);
				// Both refresh indicators are stopped on every outcome, since the same request
				// serves pull-down and load-more.
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// A null or empty page, on any request, shows the empty-state footer and leaves
				// list unchanged.
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					if (start_id == 0) {
						list.clear();
					}
					list.addAll(entity.data.list);
					adapter.setData(list);

					// The last flag passed to the list is false once page reaches page_total and
					// true otherwise; e.g. page 3 of 3 gives false, page 2 of 3 gives true.
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}

					// The total is the response's own count turned into a string, not the number
					// of rows held in list.
					if (mDynamicListener != null) {
						mDynamicListener.onHotHellNumber(mTab, mPositon, entity.data.total + "", feedId);
					}
					showNoMessageView(false);
				} else {
					showNoMessageView(true);
				}
			}

			@Override
			public void onEntityError(Result<Page<FeedReply>> err) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Page<FeedReply>> e) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});

	}

	private void initView() {
		// Missing extras fall back to null for feedId and 0 for position and tab.
		feedId = getIntent().getStringExtra("feedid");
		mPositon = getIntent().getIntExtra("position", 0);
		mTab = getIntent().getIntExtra("tab", 0);
		btn_option.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.hot_heel_stick));
		list = new ArrayList<>();
		adapter = new DynamicHotHellAdapter(mContext, list);
		mListView.setAdapter(adapter);

		mViewArrayList = new ArrayList<View>();

		// Each pager view gets its page index 0 to 3, and all share smileFaceListener, which must
		// already exist; onCreate runs setOnClickListener before initView for this reason.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext, smileFaceListener, 0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext, smileFaceListener, 1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext, smileFaceListener, 2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext, smileFaceListener, 3);

		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);
		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vp_face.setAdapter(mFacePagerAdapter);
		vp_face.setCurrentItem(0);
	}

	private void findViewById() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_option = (Button) findViewById(R.id.btn_option);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnMenu = (Button) findViewById(R.id.menu_btn);
		mListView = (ExpandListView) findViewById(R.id.incl_hot_heel);
		content_etx = (EditText) findViewById(R.id.content_etx);
		tv_title = (TextView) findViewById(R.id.tv_title);
		vp_face = (ViewPager) findViewById(R.id.vp_face);

		// The empty-state view is inflated without a parent so showNoMessageView can add and
		// remove it as a list footer later.
		llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_no_message, null);
		tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvNoMessage.setText(getString(R.string.has_no_hothell));
		drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds are fixed at 104
		// by 104 pixels before it is attached.
		drawable.setBounds(0, 0, 104, 104);
		tvNoMessage.setCompoundDrawables(null, drawable, null, null);
		lp.setMargins(0, 100, 0, 104);
		tvNoMessage.setLayoutParams(lp);
	}

	private void setOnClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					DeviceUtil.closeKeyboard(mContext, content_etx.getWindowToken());
					finish();
					break;
				case R.id.menu_btn:
					// 显示/隐藏表情列表
					DeviceUtil.closeKeyboard(mContext, content_etx.getWindowToken());
					if (vp_face.getVisibility() == View.VISIBLE) {
						vp_face.setVisibility(View.GONE);
					} else {
						vp_face.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.btn_send:
					sendFeedsComment();
					break;
				}
			}
		};

		btn_back.setOnClickListener(listener);
		btnMenu.setOnClickListener(listener);
		btnSend.setOnClickListener(listener);

		content_etx.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					sendFeedsComment();
				}
				// Returning false lets the editor's default action run as well after the send.
				return false;
			}
		});

		refreshListener = new ExpandListView.OnRefreshListener() {

			@Override
			public void onHeadRefresh() {
				// Resetting the cursor makes the response replace the list rather than append to
				// it.
				start_id = 0;
				floorid = 0;
				initData(false);
			}

			@Override
			public void onFootRefresh() {
				// Load-more continues after the last reply shown: its cmtid and floorid become the
				// cursor for the next request. With no reply shown, the first page is asked again.
				if (!list.isEmpty()) {
					start_id = list.get(list.size() - 1).cmtid;
					floorid = list.get(list.size() - 1).floorid;
				}
				initData(false);
			}

			@Override
			public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

			}

			@Override
			public void onItemClickListener(View v, int position) {

			}
		};

		smileFaceListener = new SmileFacePagerView.SmileFaceListener() {

			@Override
			public void onSelectedFace(int viewPosition, int position) {
				// Faces are laid out 20 per page, so the flat index is page*20+position; e.g. page
				// 2, position 5 picks entry 45 of both the face names and FeedUtil.mThumbIds,
				// inserted at the cursor.
				int page = vp_face.getCurrentItem();
				content_etx.getText().insert(content_etx.getSelectionStart(),
						FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position],
								FeedUtil.mThumbIds[page * 20 + position]));
			}
		};
		// Both flags start true; initData later sets the last one from the page count.
		mListView.setonRefreshListener(refreshListener, true, true);
	}

	private void showNoMessageView(boolean isShown) {
		if (isShown) {
			tvNoMessage.setCompoundDrawables(null, drawable, null, null);
			mListView.setDivider(null);
			// The footer is added only while fewer than two footers are present and removed only
			// when exactly two are, so repeated calls do not add or remove it twice.
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(llNoMessage);
			}
		} else {
			if (mListView.getFooterViewsCount() == 2) {
				mListView.removeFooterView(llNoMessage);
			}
		}
	}

	// 发送评论
	private void sendFeedsComment() {
		// Content is trimmed before checking; blank text and text over 100 characters are rejected
		// with a toast and nothing is sent.
		String content = content_etx.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			MessageToast.showToast(getResources().getString(R.string.no_null_content), Toast.LENGTH_SHORT);
		} else if (content.length() > 100) {
			MessageToast.showToast(getResources().getString(R.string.limt_100), Toast.LENGTH_SHORT);
		} else {
			isShowDialog(true);
			FeedApi.ParamFeedAddComment param = new FeedApi.ParamFeedAddComment();
			param.content = content;
			param.feedid = feedId;
			param.type = "1";
			FeedApi.getInstance(mContext).addcomment(param, new ResultCallback<Comment>() {

				@Override
				public void onEntitySuccess(Result<Comment> entity) {
					isShowDialog(false);
					// After a successful post the cursor is reset and the first page is reloaded
					// with the progress dialog, so the new reply list replaces the old one.
					start_id = 0;
					floorid = 0;
					content_etx.setText("");
					initData(true);
				}

				@Override
				public void onEntityError(Result<Comment> err) {
					isShowDialog(false);
					MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
				}

				@Override
				public void onException(Result<Comment> e) {
					isShowDialog(false);
					MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a destroy caused by finishing clears the shared listener; a destroy without
		// finishing leaves it set for the next instance.
		if (isFinishing()) {
			mDynamicListener = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first hides an open face pager; only when it is hidden does back close the
			// keyboard and finish. Returning true consumes the key in both cases.
			if (vp_face.isShown()) {
				vp_face.setVisibility(View.GONE);
			} else {
				DeviceUtil.closeKeyboard(mContext, content_etx.getWindowToken());
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
