/*
 * Shows a circle's pictures in a four-column pull-to-refresh grid, loaded 24 per page with
 * CircleApi.screenList. onCreate reads the circle id through onNewIntent, registers the
 * RefreshImage receiver and asks for page 1. Each pull loads the next page while page is below
 * pageTotal, and wallLinsener appends the results and recomputes pageTotal from the reported
 * total. The option button lets the user choose a gallery pick or camera capture through FeedUtil,
 * and onActivityResult passes the resulting path and the circle id to SendImageActivity. A
 * REFRESH_IMAGE broadcast clears the grid and reloads from page 1; onDestroy unregisters the
 * receiver.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.ImageWallAdapter;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.PullToRefreshBase;
import com.briveno.qiekenao.view.PullToRefreshGridView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.api.ResultCallback;
import common.api.impl.CircleApi;
import common.api.impl.entity.Page;
import common.api.impl.entity.Picture;
import common.api.impl.entity.Result;
import common.api.impl.entity.Token;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;
import common.util.Logger;

public class ImageWallActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set by actionLaunch and checked in onNewIntent; only intents carrying this action update
	 * mCircleId.
	 */
	private static final String ACTION = "com.briveno.qiekenao.activity.BaseFragmentActivity.ImageWallActivity";
	private TextView tvTitle;
	private Button btnBack;
	private Button btnOption;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gvImageWall;
	private List<Picture> imageData;
	private ImageWallAdapter mImageAdapter;
	private LoadingDialog dialog;
	private static final String EXTRA_CIRCLE_ID = "CircleId";
	private String mCircleId = "";
	private int page = 1;
	private int pagesize = 24;
	/**
	 * Starts at 1, so a pull before the first response only shows the no-more-photos toast.
	 */
	private int pageTotal = 1;
	private Token mToken = null;

	public static void actionLaunch(Context context, String circleId) {
		Intent intent = new Intent(context, ImageWallActivity.class);
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_CIRCLE_ID, circleId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_wall_view);
		// Called directly so mCircleId is set before the first taskGetImageWall at the end of
		// onCreate.
		onNewIntent(getIntent());
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.image_wall_title));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnOption = (Button)findViewById(R.id.btn_option);
		btnOption.setVisibility(View.VISIBLE);
		btnOption.setOnClickListener(this);
		btnOption.setBackgroundResource(R.drawable.btn_public_image_selector);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_image_wall);
		gvImageWall = mPullRefreshGridView.getRefreshableView();
		gvImageWall.setNumColumns(4);
		refreshImage = new RefreshImage();
		IntentFilter imageLink = new IntentFilter();
		imageLink.addAction(REFRESH_IMAGE);
		registerReceiver(refreshImage, imageLink);

		imageData = new ArrayList<Picture>();
		mImageAdapter = new ImageWallAdapter(this, imageData);
		gvImageWall.setAdapter(mImageAdapter);
		gvImageWall.setOnItemClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With pageTotal 3, pulls load pages 2 and 3; a further pull at page 3 ends the
				// refresh and shows the toast instead.
				if (page < pageTotal) {
					page++;
					taskGetImageWall();
				}else{
					mPullRefreshGridView.onRefreshComplete();
					Messager.showToast(ImageWallActivity.this,getResources().getString(R.string.no_have_photo) , Toast.LENGTH_SHORT);
				}
			}
		});
		isShowDialog(true);
		taskGetImageWall();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(refreshImage!=null){
			unregisterReceiver(refreshImage);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		// Any other action leaves mCircleId at its previous value, "" at first.
		if (action != null && action.equals(ACTION)) {

			mCircleId = bundle.getString(EXTRA_CIRCLE_ID);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_option:
			String[] items = {mContext.getString(R.string.user_iamge_title),mContext.getString(R.string.choose_photo_pic_tip) , mContext.getString(R.string.cancel) };
			SimpleListDialog dialog = new SimpleListDialog(mContext, getString(R.string.image_operator), items,
					new ListDialog.IOnListItemClickListener() {
						@Override
						public void onListItemClick(ListDialog dialog, int position) {
							dialog.dismiss();
							// Index 0 starts a gallery pick, 1 a camera capture; the third item
							// only dismisses the dialog.
							switch (position) {
								case 0:
									FeedUtil.sendPick(mContext);
									break;
								case 1:
									FeedUtil.sendCamera(mContext);
									break;
								default:
									break;
							}
						}
					});
			dialog.show();
			break;
			default:
				break;

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (imageData != null) {
			// The grid has no header offset, so position indexes imageData directly.
			Picture mPicture = imageData.get(position);
			String path = mPicture.file_url;
			String title = mPicture.title;
			ShowImageActivity.actionLaunch(this, path,title,false,"no");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			String imagePath = null;
			// Camera capture: the path comes from FeedUtil's stored camera entity and is resized
			// before being sent on.
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				try {
					imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					Intent intent = new Intent(ImageWallActivity.this,
							SendImageActivity.class);
					intent.putExtra("imgpath", imagePath);
					intent.putExtra("circleid", mCircleId);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Gallery result: the real path is taken from the returned intent, then resized.
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					Intent intent = new Intent(ImageWallActivity.this,
							SendImageActivity.class);
					intent.putExtra("imgpath", imagePath);
					intent.putExtra("circleid", mCircleId);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Crop result: needs a non-null intent and passes the path without resizing.
			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					Logger.d("1111111ImagePath", "Path:" + imagePath);
					Intent intent = new Intent(ImageWallActivity.this,
							SendImageActivity.class);
					intent.putExtra("imgpath", imagePath);
					intent.putExtra("circleid", mCircleId);
					startActivity(intent);
				}
			}
			// Requests the current page again; wallLinsener appends whatever it returns to the
			// list.
			if (requestCode == SendImageActivity.SHOW_IMAGE_WALL) {
				taskGetImageWall();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void taskGetImageWall() {
		CircleApi.ParamScreenList params = new CircleApi.ParamScreenList();
		params.access_token = Users.getAccessToken(this);
		params.circleid = mCircleId;
		// start_id stays "0", so paging relies on page and size alone.
		params.start_id = "0";
		params.page = page + "";
		params.size = pagesize + "";
		CircleApi.screenList(params, wallLinsener, this);
	}

	public void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,
					getString(R.string.main_loading_tips), false);
		}
		// Showing or dismissing is skipped once the activity is finishing.
		if(!isFinishing()){
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}
	public static final String REFRESH_IMAGE = "refresh_image";
	private RefreshImage refreshImage = null;
	class RefreshImage extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(REFRESH_IMAGE)) {
				// page and the list are reset before the request, so the page-1 response becomes
				// the entire grid.
				page = 1;
				imageData.clear();
				taskGetImageWall();
			}
		}
	}
	private ResultCallback<Result<Page<Picture>>> wallLinsener = new ResultCallback<Result<Page<Picture>>>() {
		@Override
		protected void onEntityError(Result<Page<Picture>> entity) {
			super.onEntityError(entity);
			isShowDialog(false);
			mPullRefreshGridView.onRefreshComplete();
			Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void entitySuccess(final Result<Page<Picture>> entity) {
			super.entitySuccess(entity);
			isShowDialog(false);
			mPullRefreshGridView.onRefreshComplete();
			// A zero total leaves the list and pageTotal unchanged.
			if (entity.data.total > 0) {
				Logger.d("图片墙", "照片数:"+entity.data.list.size());
				// Ceiling division: total 50 gives 50 / 24 = 2 with remainder 2, so 3 pages; total
				// 48 gives exactly 2.
				int remainder = entity.data.total % pagesize;
				if (remainder == 0) {
					pageTotal = entity.data.total / pagesize;
				} else {
					pageTotal = entity.data.total / pagesize + 1;
				}
				// The list and adapter are updated on the UI thread, as the adapter's views need.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						imageData.addAll(entity.data.list);
						mImageAdapter.setImageData(imageData);
						mImageAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		protected void onException(Exception e, ICancelable... cancelable) {
			super.onException(e, cancelable);
			isShowDialog(false);
			mPullRefreshGridView.onRefreshComplete();
			// Steps page back after a network failure so the next pull asks for the same page
			// again; page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCanceled() {
			super.onCanceled();
		}
	};
}
