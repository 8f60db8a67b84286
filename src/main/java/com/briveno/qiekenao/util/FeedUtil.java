package com.briveno.qiekenao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.BaseEntity;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;

import common.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Pictures for feeds, chat and avatars (camera, album, crop, resize, thumbnails) and the face
 * picker's drawables.
 */
public class FeedUtil {

	/** Request codes of the camera, the album and the crop screen. */
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int CROPRESOULT = 3;

	private static final String CAMERA_DIR = "briveno/camera/";
	/** A resized picture fits in this square; the sampled decode keeps the aspect ratio. */
	private static final int RESIZE_MAX_SIDE = 1024;
	private static final int RESIZE_QUALITY = 80;
	private static final int CROP_SIZE = 300;

	/**
	 * All faces in picker order, index i pairing with entry i of R.array.face_array and with the
	 * tag of face(i + 1) in FaceUtil.facesMap. The four pages split them 20, 20, 20, 10, pairing
	 * with R.array.face_one_array .. face_four_array.
	 */
	public static Integer[] mThumbOneIds = {
			R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
			R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8,
			R.drawable.face9, R.drawable.face10, R.drawable.face11, R.drawable.face12,
			R.drawable.face13, R.drawable.face14, R.drawable.face15, R.drawable.face16,
			R.drawable.face17, R.drawable.face18, R.drawable.face19, R.drawable.face20 };
	public static Integer[] mThumbTwoIds = {
			R.drawable.face21, R.drawable.face22, R.drawable.face23, R.drawable.face24,
			R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28,
			R.drawable.face29, R.drawable.face30, R.drawable.face31, R.drawable.face32,
			R.drawable.face33, R.drawable.face34, R.drawable.face35, R.drawable.face36,
			R.drawable.face37, R.drawable.face38, R.drawable.face39, R.drawable.face40 };
	public static Integer[] mThumbThreeIds = {
			R.drawable.face41, R.drawable.face42, R.drawable.face43, R.drawable.face44,
			R.drawable.face45, R.drawable.face46, R.drawable.face47, R.drawable.face48,
			R.drawable.face49, R.drawable.face50, R.drawable.face51, R.drawable.face52,
			R.drawable.face53, R.drawable.face54, R.drawable.face55, R.drawable.face56,
			R.drawable.face57, R.drawable.face58, R.drawable.face59, R.drawable.face60 };
	public static Integer[] mThumbFourIds = {
			R.drawable.face61, R.drawable.face62, R.drawable.face63, R.drawable.face64,
			R.drawable.face65, R.drawable.face66, R.drawable.face67, R.drawable.face68,
			R.drawable.face69, R.drawable.face70 };
	public static Integer[] mThumbIds = concat(mThumbOneIds, mThumbTwoIds, mThumbThreeIds,
			mThumbFourIds);

	private static Integer[] concat(Integer[]... pages) {
		ArrayList<Integer> all = new ArrayList<Integer>();
		for (Integer[] page : pages) {
			for (Integer id : page) {
				all.add(id);
			}
		}
		return all.toArray(new Integer[all.size()]);
	}

	public static CameraEntity getCameraEntity() {
		return CameraEntity.getInstance();
	}

	/**
	 * Gives the shared CameraEntity a fresh camera path and crop path in the camera folder.
	 */
	public static void CreateCameraPath(Context context) {
		String dir = FileUtils.getFailPath(context, CAMERA_DIR);
		long time = System.currentTimeMillis();
		getCameraEntity().setCameraPath(dir + "camera_" + time + ".jpg");
		getCameraEntity().setCutPath(dir + "cut_" + time + ".jpg");
	}

	/**
	 * Opens the camera; the photo is written to the camera path and comes back as PHOTOHRAPH.
	 */
	public static void sendCamera(Context context) {
		CreateCameraPath(context);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(getCameraEntity().getCameraPath())));
		((Activity) context).startActivityForResult(intent, PHOTOHRAPH);
	}

	/** Opens the album; the picked picture's Uri comes back as PHOTOZOOM. */
	public static void sendPick(Context context) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * Opens the system crop screen on uri; the crop is written to a fresh crop path and comes back
	 * as CROPRESOULT. Unless freeScale, the crop is square.
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, boolean freeScale) {
		String dir = FileUtils.getFailPath(activity, CAMERA_DIR);
		getCameraEntity().setCutPath(dir + "cut_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		if (!freeScale) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", CROP_SIZE);
			intent.putExtra("outputY", CROP_SIZE);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(getCameraEntity().getCutPath())));
		activity.startActivityForResult(intent, CROPRESOULT);
	}

	/**
	 * The file path of a picked or cropped picture: the result's Uri (a file Uri, or a content Uri
	 * looked up in the media store), else the crop path when the result carries no Uri.
	 */
	public static String getCropImageTruePath(Activity activity, Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return getCameraEntity().getCutPath();
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Writes a copy of the picture at path, shrunk to fit RESIZE_MAX_SIDE, as a JPEG in the camera
	 * folder and returns the copy's path; "" when the picture can't be read or written.
	 */
	public static String getResizeImage(Context context, String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return "";
		}
		Bitmap bitmap = BitmapUtil.decodeBitmap(path, RESIZE_MAX_SIDE, RESIZE_MAX_SIDE);
		if (bitmap == null) {
			return "";
		}
		File out = new File(FileUtils.getFailPath(context, CAMERA_DIR),
				"resize_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, RESIZE_QUALITY, fos)) {
				return "";
			}
			fos.flush();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			IoUtils.closeQuietly(fos);
			bitmap.recycle();
		}
	}

	/** A width x height thumbnail (centre-cropped) of the picture at path, or null if unreadable. */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = BitmapUtil.decodeBitmap(path, width, height);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** The list holding the shared FaceEntity (face tags and picker adapter) at index 0. */
	public static ArrayList<BaseEntity> getfacEntity(Context context) {
		return FaceEntity.getInstance(context).getFaceEntitiesList();
	}

	/**
	 * The face tag (e.g. "[微笑]") drawn as the face drawable, to insert into an edit box; the tag's
	 * characters stay in the text, so sending the text sends the tag.
	 */
	public static SpannableString getSpannableString(Context context, String face, int drawableId) {
		SpannableString ss = new SpannableString(face);
		Drawable d = context.getResources().getDrawable(drawableId);
		// The same size FaceUtil gives a face shown in a message.
		d.setBounds(0, 0, d.getIntrinsicWidth() - 10, d.getIntrinsicHeight() - 10);
		ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, face.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
