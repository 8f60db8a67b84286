package com.briveno.qiekenao.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import common.util.Logger;

import java.io.IOException;

/**
 * 扫一扫: reads QR codes from the camera preview, frame by frame on a decoding thread, until one
 * decodes. A user's card (a link with "act=info&id=") opens that user's home page, where they can
 * be added as a friend; any other text is shown. The text also goes back to the caller under the
 * extra "result".
 */
public class CaptureActivity extends BaseFlingBackActivity implements SurfaceHolder.Callback,
		View.OnClickListener {
	private static final String TAG = CaptureActivity.class.getSimpleName();
	public static final int REQUEST_CODE = 0x0f01;

	private CameraManager cameraManager;
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/** Frames that didn't decode ask for the next frame; a decoded one ends the scan. */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode(((Result) msg.obj).getText());
			} else if (msg.what == R.id.decode_failed) {
				cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			}
		}
	};

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, CaptureActivity.class);
		((Activity) context).startActivityForResult(i, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dimen_code_main);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scan);
		findViewById(R.id.btn_option).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		cameraManager = new CameraManager(getApplication());
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					mHandler.obtainMessage(result != null ? R.id.decode_succeeded : R.id.decode_failed,
							result).sendToTarget();
				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// The camera opens once the preview has a surface to show in.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		mHandler.removeMessages(R.id.decode_failed);
		mHandler.removeMessages(R.id.decode_succeeded);
		decodeHandler.removeMessages(R.id.decode);
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			Logger.e(TAG, "initCamera:" + e.getMessage());
			MessageToast.showToast(R.string.reject_camera_power, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
	}

	/** Looks for a QR code in a preview frame (NV21: the luminance plane comes first); null if there is none. */
	private Result decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		}
	}

	private void handleDecode(String text) {
		Logger.d(TAG, "handleDecode:" + text);
		if (text.contains("act=info&id=")) {
			PersonalHomeActivity.actionLaunch(this, GeneralUtil.decodeUrl(text).getString("id"));
		} else {
			MessageToast.showToast(text, Toast.LENGTH_LONG);
		}
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
