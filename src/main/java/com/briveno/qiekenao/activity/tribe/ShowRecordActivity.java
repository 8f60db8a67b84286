/*
 * Composes and publishes a picture record post for a circle, with a text box that counts UTF-8
 * bytes, an emoji pager, and a row of up to six picture tiles that are each uploaded through
 * PicApi as soon as they are picked and cropped. Tiles live in mViewContent with the newest at
 * index 0, plus an add tile at the end while fewer than six pictures are shown. Each finished tile
 * carries its server picture id and its File as view tags. PrepareData reads those tags and the
 * text back into picIds and mContent. sendRecord hands them to SendDynamicUtil to post, and the
 * exit dialog hands them over to save a draft; a draft opened through actionLaunch restores its
 * text, files and ids before the row is built.
 */
package com.briveno.qiekenao.activity.tribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.view.ItemContainer;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.api.MultipartResultCallback;
import common.api.impl.ArmoryApi;
import common.api.impl.PicApi;
import common.api.impl.entity.Picture;
import common.api.impl.entity.Result;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import common.util.ICancelable;
import common.database.xmpp.drafts.DBParamFeedAdd;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.ui.common.feed.SendDynamicUtil;

/**
 * 晒晒记录发布页
 * @ClassName: ShowRecordActivity
 */
@SuppressLint("UseSparseArrays")
public class ShowRecordActivity extends BaseFragmentActivity implements
		View.OnClickListener, SmileFacePagerView.SmileFaceListener
{
	public static final String TAG = ShowRecordActivity.class.getSimpleName();
	/** 发布时的ID */
	private String fromId;
	public String fromType; 
	/** 是否来自草稿箱 */
	private boolean isFromDraft;

	/** 已上传的图片 */
	private ArrayList<File> upLoadFiles;
	/**
	 * File of the most recently started upload; each upload callback keeps its own final copy, so
	 * a later pick overwrites only this field.
	 */
	private File uploadFile;

	private ArrayList<View> mViewArrayList;
	/** 标题 */
	private TextView tvTitle;

	/** 动态文本内容 */
	private EditText mEditText;
	private TextView tvTextNum;
	/** 文字已超标提示 */
	private TextView tvExceedTip;
	/** 加载表情的ViewPager */
	private ViewPager vpFaceViewPager;

	private FaceViewPagerAdapter mFacePagerAdapter = null;
	private String imagePath = null;
	private String mContent;
	/**
	 * Picture tile row. Tag R.id.imageView holds the server picture id once an upload succeeds or
	 * a draft is restored, and tag R.id.iv_image holds the picture File; the add tile has neither
	 * tag.
	 */
	private LinearLayout mViewContent;

	/** 选中的图片 Id */
	private String picIds;
	private Button btnBack;
	private Button btnSend;
	private Button btnFace;

	/** 存储的草稿箱实体 */
	private DBParamFeedAdd paramAdd;

	private SimpleListDialog exitDialg;

	/**
	 * Extras are read back by onNewIntent under the same keys. When isFromDraft is true, the draft
	 * is read from QKNApp.INSTANCE under Draftdata; if nothing is stored there, paramAdd is null
	 * and an empty post is shown.
	 */
	public static void actionLaunch(Context context, String from_type,
			String from_id, boolean isFromDraft)
	{
		Intent intent = new Intent(context, ShowRecordActivity.class);
		intent.putExtra("fromId", from_id);
		intent.putExtra("fromType", from_type);
		intent.putExtra("isFromDraft", isFromDraft);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bask_record);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		fromId = intent.getStringExtra("fromId");
		fromType = intent.getStringExtra("fromType");
		isFromDraft = intent.getBooleanExtra("isFromDraft", false);
		if (isFromDraft)
		{
			// The draft comes from the app-wide store through removeData; paramAdd stays null when
			// the intent is not a draft.
			paramAdd = (DBParamFeedAdd) QKNApp.INSTANCE
					.removeData("Draftdata");
		}
	}

	/**
	 * 初始化页面视图
	 */
	private void initView()
	{
		// Reuses onNewIntent to read the launch extras; this must run before the paramAdd check
		// below, which decides whether a draft is restored.
		onNewIntent(getIntent());
		mViewArrayList = new ArrayList<View>();
		upLoadFiles = new ArrayList<File>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.bask_record));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_option);
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);

		mViewContent = (LinearLayout) findViewById(R.id.view_content);

		tvTextNum = (TextView) findViewById(R.id.tv_num);
		tvExceedTip = (TextView) findViewById(R.id.tv_exceed_tip);
		mEditText = (EditText) findViewById(R.id.publish_content);
		// Before any typing the counter shows only the limit; textWatcher later switches it to the
		// used/limit form.
		tvTextNum.setText(String.valueOf(Constants.MAX_TRIBE_RECORD));

		vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
		btnFace = (Button) findViewById(R.id.publish_expression);

		// Four emoji pages at positions 0 to 3, each reporting taps back to onSelectedFace with
		// this activity as listener.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext,
				ShowRecordActivity.this, 0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext,
				ShowRecordActivity.this, 1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext,
				ShowRecordActivity.this, 2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext,
				ShowRecordActivity.this, 3);
		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);

		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);
		mEditText.setOnClickListener(this);

		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		btnFace.setOnClickListener(this);
		tvTextNum.setOnClickListener(this);

		mEditText.addTextChangedListener(textWatcher);
		// Touching the text box hides the emoji pager; returning false lets the EditText still
		// handle the touch for cursor and keyboard.
		mEditText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (vpFaceViewPager.isShown())
				{
					vpFaceViewPager.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// Clears the camera and crop paths on the shared CameraEntity before a new camera path is
		// created for this screen.
		FeedUtil.getCameraEntity().setCameraPath("");
		FeedUtil.getCameraEntity().setCutPath("");
		FeedUtil.CreateCameraPath(mContext);
		// A restored draft fills upLoadFiles and the text box first, because initViewContent()
		// builds one tile per file; a new post gets just the add tile.
		if (paramAdd != null)
		{
			String content = paramAdd.content;
			ArrayList<File> mlist = (ArrayList<File>) DBParamFeedAdd.buildFiles(paramAdd.images);
			if (mlist != null && mlist.size() > 0)
				upLoadFiles.addAll(mlist);
			mEditText.setText(FaceUtil.textAddFace(mContext, content));
			initViewContent();
		} else
		{
			initViewContent(true);
		}
		initDialog();
	}

	/**
	 * Builds the row for a restored draft, with one thumbnail tile per file inserted at index 0 so
	 * the last file ends up first, then an add tile if fewer than six files. Requires paramAdd to
	 * be non-null.
	 */
	private void initViewContent()
	{
		String[] pics = null;
		// The draft keeps uploaded picture ids comma-separated in login_userid. The ids are
		// stored newest first, while the draft files are oldest first.
		if (!TextUtils.isEmpty(paramAdd.login_userid))
		{
			pics = paramAdd.login_userid.split(",");
		}
		for (int i = 0; i < upLoadFiles.size(); i++)
		{
			final ItemContainer iv = new ItemContainer(mContext);
			iv.setOnLongClickListener(longClickLinstener);
			View viewItem = iv.getView();
			// When the draft has fewer ids than files, the extra tiles get no id tag and
			// PrepareData leaves them out of picIds.
			if (pics != null && i < pics.length)
			{
				// Example: files A, B, C with ids p0,p1,p2 give A the id p2, B p1 and C p0; after
				// the index-0 inserts the row reads C, B, A, so PrepareData rebuilds p0,p1,p2 in
				// the stored order.
				String id = pics[pics.length - 1 - i];
				viewItem.setTag(R.id.imageView, id);
			}
			viewItem.setTag(R.id.iv_image, upLoadFiles.get(i));
			ImageView ivItem = (ImageView) viewItem
					.findViewById(R.id.iv_image);
			String file = upLoadFiles.get(i).toString();
			Bitmap bitmap = FeedUtil.getImageThumbnail(file, 50, 50);
			bitmap = BitmapUtil.createRoundBitmap(bitmap, 50, 50, 8, 8);
			ivItem.setImageBitmap(bitmap);
			mViewContent.addView(viewItem, 0);
		}
		// Six pictures is the row's limit; the add tile appended here opens the image picker.
		if (upLoadFiles.size() < 6)
		{
			final ItemContainer iv = new ItemContainer(mContext);
			mViewContent.addView(iv.getView(), mViewContent.getChildCount());
			iv.setOnClickListener(new ItemContainer.IOnClickLintener()
			{
				@Override
				public void onClick(View v)
				{
					if (vpFaceViewPager.getVisibility() == View.VISIBLE)
						vpFaceViewPager.setVisibility(View.GONE);
					FeedUtil.sendPick(mContext);
				}
			});
		}
	}

	/**
	 * Appends only the add tile; both branches place it after the current last child, init being
	 * used for the first build on an empty row.
	 */
	private void initViewContent(boolean init)
	{
		final ItemContainer iv = new ItemContainer(mContext);
		View v = iv.getView();
		if (init)
		{
			mViewContent.addView(v);
		} else
		{
			mViewContent.addView(v, mViewContent.getChildCount());
		}
		iv.setOnClickListener(new ItemContainer.IOnClickLintener()
		{
			@Override
			public void onClick(View v)
			{
				if (vpFaceViewPager.getVisibility() == View.VISIBLE)
					vpFaceViewPager.setVisibility(View.GONE);
				FeedUtil.sendPick(mContext);
			}
		});
	}

	private void initDialog()
	{
		String[] exitItems =
		{ getString(R.string.save), getString(R.string.no_save),
				getString(R.string.cancel) };
		exitDialg = new SimpleListDialog(mContext,
				getString(R.string.confirm_show_record), exitItems,
				new ListDialog.IOnListItemClickListener()
				{
					@Override
					public void onListItemClick(ListDialog dialog, int position)
					{
						dialog.dismiss();
						switch (position)
						{
						// Save: collects text and picture ids, then passes them with the files,
						// paramAdd and isFromDraft to be stored as a draft before closing.
						case 0:
							PrepareData();
							ArmoryApi.ParamAdd param = new ArmoryApi.ParamAdd();
							param.title = mContent;// 内容
							param.circleid = fromId;// circle id
							param.picids = picIds;// 已上传图片的ID列表
							SendDynamicUtil.saveRecordToDraft(0, false, mContext, param, paramAdd, upLoadFiles, isFromDraft);
							finish();
							break;
						// Don't save: a record opened from a draft has that draft removed; a new
						// record is simply dropped.
						case 1:
							if (isFromDraft)
							{
								SendDynamicUtil.taskDraftRemoveItem(mContext, paramAdd, true);
							}
							finish();
							break;
						// Cancel only closes the dialog and keeps the screen open.
						case 2:
							break;
						}
					}
				});
	}

	/**
	 * Handles results of FeedUtil's camera, pick and crop requests; only a PHOTOZOOM result adds a
	 * tile and starts an upload, the other codes only update imagePath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			if (requestCode == FeedUtil.PHOTOHRAPH)
			{
				try
				{
					imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.PHOTOZOOM)
			{
				// Declared outside the try so a failure after the tile is added can take it back
				// out.
				ItemContainer iv = null;
				try
				{
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					Bitmap bitmap = FeedUtil.getImageThumbnail(imagePath, 50, 50);
					iv = new ItemContainer(mContext);
					iv.setOnLongClickListener(longClickLinstener);
					// The new tile goes to index 0; removeLastView then drops the add tile once
					// the row holds seven children, that is six pictures plus the add tile.
					mViewContent.addView(iv.getView(), 0);
					removeLastView();
					updateCameraView(bitmap, imagePath, iv);
				} catch (Exception e)
				{
					e.printStackTrace();
					// Example: five pictures plus the add tile, a new tile makes seven, and the
					// add tile is dropped; on failure the new tile goes, leaving five pictures,
					// and addLastView restores the add tile.
					if (iv != null)
					{
						mViewContent.removeView(iv.getView());
						addLastView();
					}
				}
			}
			if (requestCode == FeedUtil.CROPRESOULT)
			{
				if (data != null)
				{
					imagePath = FeedUtil.getCropImageTruePath(this, data);
				}
			}
		} else if (resultCode == RESULT_CANCELED)
		{
			// A cancelled crop still derives a path from the returned data and resizes it, but no
			// tile is added for it.
			if (requestCode == FeedUtil.CROPRESOULT)
			{
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing for a null or empty path. Otherwise shows the rounded thumbnail dimmed to half
	 * opacity by a zero-length AlphaAnimation kept with fillAfter, marking the tile as uploading
	 * until taskAddScreen's success callback restores full opacity.
	 */
	private void updateCameraView(Bitmap bitmap, String imagePath, ItemContainer container)
	{
		if (imagePath != null && !imagePath.equals(""))
		{
			uploadFile = new File(imagePath);
			View v = container.getView();
			TextView tvProgress = (TextView) v.findViewById(R.id.tv_progress);
			ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_image);
			ivIcon.setImageBitmap(BitmapUtil.createRoundBitmap(bitmap, 50, 50, 8, 8));
			AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
			alpha.setFillAfter(true);
			alpha.setDuration(0);
			ivIcon.setAnimation(alpha);
			taskAddScreen(ivIcon, tvProgress, uploadFile, v);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:// 返回
			DeviceUtil.closeKeyboard(mContext, mEditText.getWindowToken());
			onBack();
			break;
		case R.id.btn_option:
			DeviceUtil.closeKeyboard(mContext, mEditText.getWindowToken());
			// Posting needs the first tile, the newest picture, to carry a server id; the add tile
			// or a tile still uploading has none, so a toast is shown instead.
			String id = (String) mViewContent.getChildAt(0).getTag(R.id.imageView);
			if (id == null)
			{
				Messager.showToast(this, getResources().getString(R.string.no_pic_content), Toast.LENGTH_SHORT);
				return;
			}
			sendRecord();
			break;
		case R.id.publish_expression:// 表情
			DeviceUtil.closeKeyboard(this, mEditText.getWindowToken());
			if (vpFaceViewPager.getVisibility() == View.GONE)
			{
				vpFaceViewPager.setVisibility(View.VISIBLE);
			} else
			{
				vpFaceViewPager.setVisibility(View.GONE);
			}
			break;
		case R.id.publish_content:
			if (vpFaceViewPager.getVisibility() == View.VISIBLE)
				vpFaceViewPager.setVisibility(View.GONE);
			break;
		case R.id.publish_photograph:// 拍摄晒晒记录
			FeedUtil.sendCamera(mContext);
			break;
		case R.id.tv_num:// 清空内容
			// The counter doubles as a clear button: a click empties the text box when its trimmed
			// text is non-empty and confirms with a toast.
			mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
			if (!TextUtils.isEmpty(mContent))
			{
				mEditText.setText("");
				Messager.showToast(mContext,getResources().getString(R.string.clear_success),Toast.LENGTH_SHORT);
			}
			break;
		case R.id.publish_image:
			FeedUtil.sendPick(mContext);
			break;
		}
	}

	/**
	 * 发表晒晒记录
	 */
	private void sendRecord()
	{
		// PrepareData must run first, since it fills mContent and picIds. A record from a draft
		// has that draft removed before taskAddArmory is called, and the activity closes without
		// waiting for a result.
		PrepareData();
		if (isFromDraft)
		{
			SendDynamicUtil.taskDraftRemoveItem(mContext, paramAdd, false);
		}
		ArmoryApi.ParamAdd pa = new ArmoryApi.ParamAdd();
		pa.title = mContent; 		// 内容
		pa.circleid = fromId;		// circle id
		pa.picids = picIds;  		// 已上传图片的ID列表
		SendDynamicUtil.taskAddArmory(mContext, pa, upLoadFiles, isFromDraft);
		finish();
	}

	/**
	 * Trims the text and turns newlines into spaces, then joins the R.id.imageView ids of all
	 * tiles in row order, dropping the leading comma. Example: tiles tagged p0, p1, p2 plus the
	 * add tile give p0,p1,p2. When no tile has an id, picIds keeps its previous value.
	 */
	private void PrepareData()
	{
		mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
		int count = mViewContent.getChildCount();
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			String id = (String) mViewContent.getChildAt(i).getTag(R.id.imageView);
			if (id != null)
			{
				buffer.append(",").append(id);
			}
		}
		if (buffer.length() > 0)
		{
			picIds = buffer.substring(1);
		}
	}

	/**
	 * 长按图片确认删除的监听
	 */
	private ItemContainer.IOnLongClickListener longClickLinstener = new ItemContainer.IOnLongClickListener()
	{
		@Override
		public void onLongClick(final View v)
		{
			String[] items =
			{ getString(R.string.ok), getString(R.string.cancel) };
			SimpleListDialog dialog = new SimpleListDialog(mContext,
					getString(R.string.confirm_delete_pic), items,
					new ListDialog.IOnListItemClickListener()
					{
						@Override
						public void onListItemClick(ListDialog dialog, int position)
						{
							dialog.dismiss();
							switch (position)
							{
							case 0:
								// On OK the tile leaves the row, its File is removed from
								// upLoadFiles by matching the R.id.iv_image tag, and addLastView
								// brings back the add tile if the row had been full.
								mViewContent.removeView(v);
								upLoadFiles.remove(v.getTag(R.id.iv_image));
								addLastView();
								break;
							default:
								break;
							}
						}
					});
			dialog.show();
		}
	};

	/**
	 * 上传拍摄或相册取得的图片到服务器
	 */
	private void taskAddScreen(final ImageView ivIcon,
			final TextView tvProgress, final File uploadFile, final View v)
	{
		// Callbacks work on the tile view and file passed in, so each result updates its own tile
		// even when another pick started later.
		PicApi.ParamAdd param = new PicApi.ParamAdd();
		param.pic = uploadFile;
		PicApi.add(param,
				new MultipartResultCallback<Result<Picture>>()
				{
					@Override
					public void onEntityNull()
					{
						// Every failure path removes the tile and calls addLastView so the add
						// tile returns if it had been dropped, then shows a toast.
						super.onEntityNull();
						mViewContent.removeView(v);
						addLastView();
						MessageToast.showToast(getString(R.string.image_fail_upload), Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntityError(Result<Picture> entity)
					{
						super.onEntityError(entity);
						mViewContent.removeView(v);
						addLastView();
						MessageToast.showToast(getString(R.string.image_fail_upload), Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Picture> entity)
					{
						// Only after this does the tile count for posting: it gets the returned
						// picid and its File as tags, the File joins upLoadFiles, and the
						// full-opacity animation replaces the dimmed one.
						super.onEntitySuccess(entity);
						tvProgress.setVisibility(View.GONE);
						AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
						alpha.setDuration(0);
						ivIcon.setAnimation(alpha);
						v.setTag(R.id.imageView, entity.data.picid);
						upLoadFiles.add(uploadFile);
						v.setTag(R.id.iv_image, uploadFile);
						removeLastView();
					}

					@Override
					protected void onException(Exception e,ICancelable... cancelables)
					{
						super.onException(e, cancelables);
						mViewContent.removeView(v);
						addLastView();
						MessageToast.showToast(getString(R.string.network_error), Toast.LENGTH_SHORT);
					}

					@Override
					protected void onUploadPercent(int percent)
					{
						super.onUploadPercent(percent);
						// Shows upload progress on the tile as a percentage such as 42%.
						tvProgress.setText(String.valueOf(percent)+"%");
					}

					@Override
					protected void onCanceled()
					{
						super.onCanceled();
					}
				});
	}

	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Length is measured in UTF-8 bytes of the trimmed text, not in characters: two
			// Chinese characters count as 6.
			String introStr = mEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(introStr))
			{
				int strLength = 0;
				// 用utf8计算输入文字的字节数量
				try
				{
					strLength = introStr.getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				tvTextNum.setText(new StringBuilder().append(strLength)
						.append("/").append(Constants.MAX_TRIBE_RECORD)
						.toString());
				// Over the limit the tip shows, the counter turns red and the send button is made
				// unclickable; back within the limit all three are restored.
				if (strLength > Constants.MAX_TRIBE_RECORD)
				{
					tvExceedTip.setVisibility(View.VISIBLE);
					tvTextNum.setTextColor(getResources().getColor(R.color.RED));
					btnSend.setClickable(false);
					btnSend.setBackgroundResource(R.drawable.btn_send_select);
				} else
				{
					tvExceedTip.setVisibility(View.GONE);
					tvTextNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
					btnSend.setClickable(true);
					btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
				}
			} else
			{
				btnSend.setClickable(true);
				btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
				tvTextNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
				tvTextNum.setText("0/90");
				tvExceedTip.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Seven children means six pictures plus the add tile, so the last child is removed to cap the
	 * row at six. Called after a tile is inserted at index 0 and again after its upload succeeds.
	 */
	private void removeLastView()
	{
		if ((mViewContent.getChildCount() >= 7))
		{
			mViewContent.removeViewAt(mViewContent.getChildCount() - 1);
		}
	}

	/**
	 * Appends the add tile only when five children remain and the last one carries a picture id,
	 * meaning the row had been full with no add tile. When the add tile is already last, its tag
	 * is null and nothing happens.
	 */
	private void addLastView()
	{
		String tag = (String) (mViewContent.getChildAt(mViewContent.getChildCount() - 1)).getTag(R.id.imageView);
		if(mViewContent.getChildCount() == 5 && tag != null)
		{
			initViewContent(false);
		}
	}

	/**
	 * Uses the pager's current page, not viewPosition; pages hold 20 faces each, so page 2, cell 5
	 * picks index 45 in both the face array and FeedUtil.mThumbIds, inserted at the cursor.
	 */
	@Override
	public void onSelectedFace(int viewPosition, int position)
	{
		int page = vpFaceViewPager.getCurrentItem();
		mEditText.getText().insert(
				mEditText.getSelectionStart(),
				FeedUtil.getSpannableString(
						mContext,
						((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position],
						FeedUtil.mThumbIds[page * 20 + position].intValue()));
	}

	/**
	 * The back key goes through onBack so unsaved input brings up the exit dialog; the event is
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Closes at once when the row holds at most the add tile and the trimmed text is empty;
	 * otherwise asks whether to save a draft.
	 */
	private void onBack()
	{
		mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
		if (mViewContent.getChildCount() <= 1 && TextUtils.isEmpty(mContent))
		{
			this.finish();
		} else
		{
			exitDialg.show();
		}
	}
}
