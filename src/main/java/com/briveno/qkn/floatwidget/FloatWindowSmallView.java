/*
 * Implements the draggable floating icon, its popup menu and its share dialog. onTouchEvent drags
 * the window once the finger passes the touch slop and snaps it to the left or right edge on
 * release. A release within the slop counts as a tap and opens a PopupWindow with exit, strategy,
 * dynamic and share entries. The strategy, dynamic and share actions start the
 * com.briveno.qiekenao.ACTION_OAUTH_MANAGE activity with different type extras, and only when
 * Util.isInstallQiekaNao returns true. The draft text, chosen image path, checked target and icon
 * position live in static Share fields. They survive while the window is removed for
 * SelectPictrueActivity and recreated through SelectPictrueListenerImpl.
 */
package com.briveno.qkn.floatwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qkn.floatwidget.util.Util;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;

import common.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class FloatWindowSmallView extends LinearLayout {
	private static final String TAG = "FloatWindowSmallView";

	public static final String QKN_PACKAGENAME = "com.briveno.qiekenao";
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * Both stay null until openBigWindow first inflates the popup; the dialog's close paths
	 * restyle tv_share only after a null check.
	 */
	public TextView tv_exit;
	public TextView tv_share;
	/**
	 * 记录状态栏高度。
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager mWindowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标值
	 */
	private float xDownInScreen;

	/**
	 * Finger x inside the view at touch down; it is subtracted from screen x so the icon keeps the
	 * same offset under the finger while dragging.
	 */
	private float xInView;

	/**
	 * 记录手指按下时在屏幕上的纵坐标值
	 */
	private float yDownInScreen;

	/**
	 * 记录当前手指位置在悬浮窗的纵坐标值
	 */
	private float yInView;

	private Context mContext;

	/**
	 * Displacement from the down point in whole pixels, recomputed on each move and on release.
	 */
	private int xMove;
	private int yMove;

	/**
	 * Built on the first tap and reused afterwards.
	 */
	private PopupWindow mPopupWindow;

	private EditText et_share_content;
	private ImageView iv_see_pictrue;
	private TextView cancel, ok;
	private CheckBox cb_share_qq, cb_share_weixin;

	/**
	 * Built once in the constructor and shown again by the share entry and after a picture is
	 * selected.
	 */
	protected Dialog dialog;

	private TextView tv_add_pictrue;

	/**
	 * 移动修正
	 */
	private int mTouchSlop;

	/**
	 * Width in pixels, read once; it sets the snap midpoint, the right-edge x and the dialog
	 * width.
	 */
	private int mScreenWidth;

	/**
	 * Order matters here. The layout must be inflated before its size is read, and mScreenWidth
	 * must be set before initDialog uses it. The dialog widgets must also exist before
	 * setOnClickListenerDialog attaches listeners.
	 */
	public FloatWindowSmallView(Context context) {
		super(context);
		mContext = context;
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(mContext).inflate(R.layout.qkn_float_icon, this);
		View view = findViewById(R.id.small_window_layout);
		// These statics are overwritten by every construction, and FloatWinManager sizes the
		// window from them.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		initDialog();
		setOnClickListenerDialog();
	}

	/**
	 * Must be called before any touch, since onTouchEvent and openBigWindow read and change
	 * mParams.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * Returns true for every action so the view keeps receiving the move and up events of the
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Raw y is reduced by the status bar height, so screen y is counted from below the
			// status bar; that frame is the one used when y is written to mParams.y.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			// 没有移动事件时以按下位置作为当前位置
			xInScreen = xDownInScreen;
			yInScreen = yDownInScreen;
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动的时候更新小悬浮窗的位置
			xMove = (int) (xInScreen - xDownInScreen);
			yMove = (int) (yInScreen - yDownInScreen);
			// Small jitter does not move the icon: with a slop of 16 px, a 10 px move leaves it
			// still and a 20 px move drags it.
			if (Math.abs(xMove) > mTouchSlop || Math.abs(yMove) > mTouchSlop) {
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			xMove = (int) (xInScreen - xDownInScreen);
			yMove = (int) (yInScreen - yDownInScreen);
			// 根据松手位置贴靠屏幕左边或右边
			if (xInScreen < mScreenWidth / 2) {
				// Snapping happens on every release, even a tap. On a 1080 px wide screen,
				// releasing at x 500 sets x to 0, while releasing at x 600 sets it to 1080.
				// Share.x keeps the chosen side for when the window is recreated.
				mParams.x = 0;
				Share.x = 0;
			} else {
				mParams.x = mScreenWidth;
				Share.x = mScreenWidth;
			}
			// Vertical position changes only after a real vertical drag, so a tap keeps the
			// previous y.
			if (Math.abs(yMove) > mTouchSlop) {
				mParams.y = (int) (yInScreen - yInView);
				Share.y = (int) (yInScreen - yInView);
			}
			mWindowManager.updateViewLayout(this, mParams);
			// 如果手指离开屏幕时，位置与按下时相差不超过移动修正值，则视为触发了单击事件。
			if (xInScreen > xDownInScreen - mTouchSlop
					&& xInScreen < xDownInScreen + mTouchSlop
					&& yInScreen > yDownInScreen - mTouchSlop
					&& yInScreen < yDownInScreen + mTouchSlop) {
				// The tap test uses strict bounds. With slop 16 and a down point of (100, 200), a
				// release at (110, 205) opens the menu, while one at (116, 200) does not.
				openBigWindow();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 分享dialog
	 */
	private void initDialog() {
		dialog = new Dialog(mContext, R.style.MyDialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View viewbtn = inflater.inflate(R.layout.share_dialog, null);
		dialog.getWindow().setContentView(viewbtn);
		// The dialog is 80 px narrower than the screen, for example 1000 px wide on a 1080 px
		// screen.
		dialog.getWindow().setLayout(mScreenWidth - 80,
				LayoutParams.WRAP_CONTENT);
		cancel = (TextView) dialog.findViewById(R.id.cancel);

		et_share_content = (EditText) dialog.findViewById(R.id.et_share_content);
		tv_add_pictrue = (TextView) dialog.findViewById(R.id.tv_add_pictrue);
		ok = (TextView) dialog.findViewById(R.id.ok);
		cancel = (TextView) dialog.findViewById(R.id.cancel);
		cb_share_qq = (CheckBox) dialog.findViewById(R.id.cb_share_qq);
		cb_share_weixin = (CheckBox) dialog.findViewById(R.id.cb_share_weixin);
		iv_see_pictrue = (ImageView) dialog.findViewById(R.id.iv_see_pictrue);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.getWindow().setType(2003);
		// Every dismissal, including back and outside touches, goes through setCanCelText, which
		// saves the typed text as the draft and resets the share icon.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setCanCelText();
			}
		});

	}

	/**
	 * 选择图片后恢复悬浮窗并显示分享框
	 */
	class SelectPictrueListenerImpl implements SelectPictrueListener {
		/**
		 * Called after picture selection. It recreates the floating window that startActivity
		 * removed, refills the dialog from Share and shows it again. createSmallWindow returns
		 * early if the window is already showing.
		 */
		@Override
		public void onSelectPicture() {
			FloatWinManager.createSmallWindow(mContext);
			initView();
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	/**
	 * The dialog views looked up in initDialog must already exist when these listeners are
	 * attached.
	 */
	private void setOnClickListenerDialog() {

		tv_add_pictrue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity("1");
			}
		});
		// Both picture controls open SelectPictrueActivity; this one sends flag "2" only when
		// Share.image_path is non-empty, otherwise "1".
		iv_see_pictrue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Share.image_path)) {
					startActivity("1");
				} else {
					startActivity("2");
				}

			}
		});
		// The QQ and weixin boxes exclude each other. Checking QQ first unchecks weixin, whose
		// listener sets checkd_type to 0, and only then is 1 stored. Swapping the two statements
		// would leave checkd_type at 0.
		cb_share_qq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cb_share_weixin.setChecked(false);
					Share.checkd_type = 1;
				} else {
					Share.checkd_type = 0;
				}
			}
		});
		cb_share_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cb_share_qq.setChecked(false);
					Share.checkd_type = 2;
				} else {
					Share.checkd_type = 0;
				}
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: empty after trimming, more than 1000 UTF-8 bytes, then no
				// network. Each failure only shows a message and leaves the dialog open.
				Share.content =et_share_content.getText().toString().trim();
				
				
				if (TextUtils.isEmpty(Share.content)) {
					  Toast.makeText(mContext, "说点什么吧", Toast.LENGTH_SHORT).show();
					et_share_content.setHint("分享你的游戏经验，内容不能为空！");
				} else {
					try {
						// The limit counts bytes, not characters. 334 characters of three UTF-8
						// bytes each make 1002 bytes and are rejected, while 1000 ASCII letters
						// pass.
						if (Share.content != null
								&& Share.content.getBytes("utf-8").length > 1000) {
							Toast.makeText(mContext, "分享内容最多200个汉字",
									Toast.LENGTH_SHORT).show();
						} else if(!Util.isHasNetWork(mContext)){
							Toast.makeText(mContext, "网络错误",
									Toast.LENGTH_SHORT).show();
						}else{
							dialog.dismiss();
							// openShareQiekenao must read Share.content, checkd_type and
							// image_path before setShareStyle clears them, so these calls cannot
							// be reordered.
							openShareQiekenao(getContext());
							setShareStyle();
							initView();
							//发送广播通知杀掉切客闹
							closeQiekenao();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 取消点击
				setCanCelText();
			}
		});
	}

	/**
	 * Keeps the untrimmed text as the draft, closes the keyboard and dialog, then reloads the
	 * dialog views and restores the unchecked share icon. The dismiss listener calls this again
	 * after dismiss(). By then isShowing() is false, so the second pass only repeats steps that
	 * change nothing further.
	 */
	private void setCanCelText() {
		Share.content =  et_share_content.getText().toString();
		Util.closeKeyboard(mContext, et_share_content.getWindowToken());
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		initView();
		// 切换样式
		if (tv_share != null) {
			Drawable top_share = getContext().getResources().getDrawable(
					R.drawable.help_share_uncheck);
			tv_share.setTextColor(getContext().getResources().getColor(
					R.color.white));
			tv_share.setCompoundDrawablesWithIntrinsicBounds(null, top_share,
					null, null);
		}
	}

	/**
	 * 恢复默认样式
	 */
	private void setShareStyle() {
		Util.closeKeyboard(mContext, et_share_content.getWindowToken());
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// 恢复成默认方式
		Share.checkd_type = 0;
		// Clearing the target, image and text here means initView, run next, shows an empty
		// dialog.
		Share.image_path = "";
		Share.content = "";
		// 切换样式
		if (tv_share != null) {
			Drawable top_share = getContext().getResources().getDrawable(
					R.drawable.help_share_uncheck);
			tv_share.setTextColor(getContext().getResources().getColor(
					R.color.white));
			tv_share.setCompoundDrawablesWithIntrinsicBounds(null, top_share,
					null, null);
		}
	}

	/**
	 * Saves the draft and closes the popup and dialog before leaving, so nothing of this view
	 * stays on screen while SelectPictrueActivity runs.
	 */
	private void startActivity(String flag) {
		Share.content =et_share_content.getText().toString();
		dismisssPopWindow();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// One listener instance is made lazily and handed to SelectPictrueActivity through its
		// static field before the launch.
		if (selectPictureListenerImpl == null) {
			selectPictureListenerImpl = new SelectPictrueListenerImpl();
		}
		SelectPictrueActivity.listener = selectPictureListenerImpl;
		Intent intent = new Intent(getContext(), SelectPictrueActivity.class);
		// The new-task flag lets the launch work from a context that is not an Activity, such as a
		// service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("flag", flag);
		getContext().startActivity(intent);
		// The window is removed after launching and recreated by SelectPictrueListenerImpl.
		FloatWinManager.removeSmallWindow(mContext);
		// 发送广播通知杀掉切客闹
		closeQiekenao();
	}

	private SelectPictrueListenerImpl selectPictureListenerImpl;

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Keeps the grab point under the finger. With the finger at (500, 800) and grabbed at (30,
		// 40) inside the view, the window origin becomes (470, 760).
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		mWindowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 打开大悬浮窗
	 */
	public void openBigWindow() {
		// The popup and its click handlers are built on the first tap only; later taps reuse them.
		if (mPopupWindow == null) {
			View contentView = LayoutInflater.from(mContext).inflate(
					R.layout.qkn_float_popupwin, null);
			tv_exit = (TextView) contentView.findViewById(R.id.tv_exit);
			tv_exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					FloatWinManager.removeSmallWindow(mContext);
            		GameMonitorService.bShowFloat = false;
				}
			});

			TextView tv_strategy = (TextView) contentView
					.findViewById(R.id.tv_strategy);

			tv_strategy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openDockHistoryDetails(getContext());
				}
			});

			TextView tv_dynamic = (TextView) contentView
					.findViewById(R.id.tv_dynamic);

			tv_dynamic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openDynamicGameTab(getContext());
				}
			});
			tv_share = (TextView) contentView.findViewById(R.id.tv_share);

			tv_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 切换为当前指定图标
					if (tv_share != null) {
						Drawable top = mContext.getResources().getDrawable(
								R.drawable.help_share_checked);
						tv_share.setCompoundDrawablesWithIntrinsicBounds(null,
								top, null, null);
						tv_share.setTextColor(mContext.getResources().getColor(
								R.color.blue));
					}
					//点击分享显示分享弹出框
					initView();
					if(dialog != null){
						dialog.show();
					}
				}
			});

			// Focusable and outside-touchable with an empty background drawable, so touches
			// outside the popup or back can dismiss it.
			mPopupWindow = new PopupWindow(contentView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
							(Bitmap) null));
			mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		}
		// A popup that is already showing is dismissed first and then shown again at the current
		// position.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		int[] location = new int[2];
		getLocationInWindow(location);
		LinearLayout layout = (LinearLayout) mPopupWindow.getContentView()
				.findViewById(R.id.ll_floatmenu_horizontal);
		// ACTION_UP sets x to 0 or the screen width just before a tap opens the menu. So x == 0
		// means the icon sits at the left edge and gets the left background; any other x gets the
		// right background and Gravity.RIGHT.
		if (mParams.x == 0) {
			layout.setBackgroundResource(R.drawable.qkn_float_menu_left_bg);
			mPopupWindow.showAtLocation(this, Gravity.LEFT,
					location[0] + viewWidth, location[1]);
		} else {
			layout.setBackgroundResource(R.drawable.qkn_float_menu_right_bg);
			mPopupWindow.showAtLocation(this, Gravity.RIGHT,
					location[0] + viewWidth, location[1]);
		}
	}

	/**
	 * 关闭大悬浮窗
	 */
	public void dismisssPopWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The value is cached in a static shared by all instances and read by reflection from the
		// platform's internal status_bar_height dimension. If that fails, the height stays 0, y
		// values are left unshifted, and the lookup is retried on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * Opens the strategy view with type 3, fromFlag 3, the current public id and the game name.
	 * Nothing happens if the app is not installed, and any launch error is only printed.
	 */
	private void openDockHistoryDetails(Context context) {
		try {
			Logger.i(TAG, "openDockHistoryDetails");
			if (Util.isInstallQiekaNao(context)) {
				Intent open = new Intent(
						"com.briveno.qiekenao.ACTION_OAUTH_MANAGE");
				Bundle bundle = new Bundle();
				bundle.putInt("AppFlagFrom", 1);
				bundle.putInt("type", 3);
				bundle.putInt("fromFlag", 3);
				bundle.putString("publicId", Config.CurrentPublicId);
				bundle.putString("title", Config.CurrentGameName);
				open.putExtras(bundle);
				open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				open.addCategory(Intent.CATEGORY_DEFAULT);
				context.startActivity(open);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same intent as openDockHistoryDetails, but with type 2, fromFlag 1, and the game id and
	 * name.
	 */
	private void openDynamicGameTab(Context context) {
		try {
			Logger.i(TAG, "openDynamicHotTab");
			if (Util.isInstallQiekaNao(context)) {
				Intent open = new Intent(
						"com.briveno.qiekenao.ACTION_OAUTH_MANAGE");
				Bundle bundle = new Bundle();
				bundle.putInt("AppFlagFrom", 1);
				bundle.putInt("type", 2);
				bundle.putInt("fromFlag", 1);
				bundle.putString("gameId", Config.CurrentGameId);
				bundle.putString("gameName", Config.CurrentGameName);
				open.putExtras(bundle);
				open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				open.addCategory(Intent.CATEGORY_DEFAULT);
				context.startActivity(open);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开切客闹分享
	 * 
	 * @param context
	 */
	private void openShareQiekenao(Context context) {
		try {
			Logger.i(TAG, "openShareQiekenao");

			// Unlike the two menu launchers, a missing app is reported with a message. The intent
			// carries type 4, the chosen target as shareType, the draft text and isSave true.
			if (!Util.isInstallQiekaNao(context)) {
				Toast.makeText(mContext, "你没有安装切克闹", Toast.LENGTH_SHORT).show();
			} else {
				Intent open = new Intent(
						"com.briveno.qiekenao.ACTION_OAUTH_MANAGE");
				Bundle bundle = new Bundle();
				bundle.putInt("AppFlagFrom", 1);
				bundle.putInt("type", 4);
				bundle.putInt("shareType", Share.checkd_type);
				bundle.putString("content", Share.content);
				bundle.putString("gameId", Config.CurrentGameId);
				bundle.putBoolean("isSave", true);
				// With a target checked and no picked image, the current package's icon is saved
				// and sent as defaultImage; otherwise image_path is sent as image, possibly empty.
				// For example, checkd_type 2 with an empty image_path sends defaultImage.
				if (Share.checkd_type > 0) {
					if (TextUtils.isEmpty(Share.image_path)) {
						String defaultImage = GetAppIconFile(Config.mCurPackagename);
						bundle.putString("defaultImage", defaultImage);
					} else {
						bundle.putString("image", Share.image_path);
					}
				} else {
					bundle.putString("image", Share.image_path);
				}
				open.putExtras(bundle);
				open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				open.addCategory(Intent.CATEGORY_DEFAULT);
				context.startActivity(open);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		// Refills the dialog from the Share fields; it runs whenever the dialog is shown, closed
		// or reset.
		et_share_content.setText(Share.content);
		// A chosen picture is decoded through Util.readBitmap with 50, 50. Otherwise the
		// add_pictrue resource is shown, which must be a BitmapDrawable for the cast below.
		if (!TextUtils.isEmpty(Share.image_path)) {
			Bitmap bm = Util.readBitmap(Share.image_path, 50, 50);
			iv_see_pictrue.setImageBitmap(bm);
		} else {

			Drawable drawable = mContext.getResources().getDrawable(R.drawable.add_pictrue);
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bm = bd.getBitmap();
			iv_see_pictrue.setImageBitmap(bm);
		}
		// setChecked fires the listeners above, which write checkd_type again; checking QQ also
		// unchecks weixin, so only the stored target ends up ticked.
		if(Share.checkd_type == 1){
			cb_share_qq.setChecked(true);
		}else if(Share.checkd_type == 2){
			cb_share_weixin.setChecked(true);
		}else{
			cb_share_qq.setChecked(false);
			cb_share_weixin.setChecked(false);
		}
	
	}
	
	private void closeQiekenao(){
		//关闭切客闹
		Intent intentExit = new Intent("refresh_exit");
		getContext().sendBroadcast(intentExit);
	}
	
	
	/**
	 * Saves the package's icon as "<package>.jpg" under briveno/save/ and returns its path. It
	 * returns "" if the package is not found or the write fails.
	 */
	public String GetAppIconFile(String pkname) {
		 String file = "" ;
	        try {
				PackageManager pckMan = mContext.getPackageManager();
				Drawable icon = pckMan.getApplicationIcon(pkname);
	             
		        Bitmap bitmap = BitmapUtil.drawableToBitmap(icon);
		        // The returned path is filePath and fileName joined as they are, with no separator
		        // added. It is set only after saveFile returns without an IOException.
		        String filePath = FileUtils.getFailPath(mContext,"briveno/save/");
		        String fileName = pkname + ".jpg";
		        BitmapUtil.saveFile(bitmap, fileName, filePath);
		        file = filePath + fileName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        return file;
	}

}
