package com.briveno.qkn.floatwidget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.home.SeePictureActivity;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.FeedUtil;

/**
 * The picture of the float window's share, picked while the game stays behind: the "flag" extra "1"
 * offers the album or the camera, "2" shows the chosen picture, which can be removed there. The
 * result goes to Share.image_path; then the listener, set by the float window before it starts
 * this screen, brings the window and its share dialog back.
 */
public class SelectPictrueActivity extends Activity {

	/** Request code SeePictureActivity answers with. */
	private static final int SEE_PICTURE = 9000;

	public static SelectPictrueListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		if ("2".equals(getIntent().getStringExtra("flag")) && !TextUtils.isEmpty(Share.image_path)) {
			SeePictureActivity.actionLaunch(this, Share.image_path);
		} else {
			showChooseDialog();
		}
	}

	private void showChooseDialog() {
		String[] items = { getString(R.string.sys_album), getString(R.string.choose_photo_pic_tip),
				getString(R.string.cancel) };
		SimpleListDialog dialog = new SimpleListDialog(this, getString(R.string.choose_tip), items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:
							FeedUtil.sendPick(SelectPictrueActivity.this);
							break;
						case 1:
							FeedUtil.sendCamera(SelectPictrueActivity.this);
							break;
						default:
							done();
							break;
						}
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				done();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String path = null;
			if (requestCode == FeedUtil.PHOTOZOOM) {
				path = FeedUtil.getResizeImage(this, FeedUtil.getCropImageTruePath(this, data));
			} else if (requestCode == FeedUtil.PHOTOHRAPH) {
				path = FeedUtil.getResizeImage(this, FeedUtil.getCameraEntity().getCameraPath());
			} else if (requestCode == SEE_PICTURE && data != null) {
				// null when the picture was removed
				String imagePath = data.getStringExtra("imagepath");
				Share.image_path = imagePath == null ? "" : imagePath;
			}
			if (!TextUtils.isEmpty(path)) {
				Share.image_path = path;
			}
		}
		done();
	}

	private void done() {
		if (listener != null) {
			listener.onSelectPicture();
		}
		finish();
	}
}
