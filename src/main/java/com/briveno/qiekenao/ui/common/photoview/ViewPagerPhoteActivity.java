package com.briveno.qiekenao.ui.common.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.MD5Util;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

import common.util.FilenameUtil;
import common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of image paths or URLs full screen in a swipeable pager; actionLaunch passes the
 * list, a caption, a start index and fromFlag as Intent extras. With fromFlag 0 the pages load
 * through BitmapLoader and the button removes the current entry; with 1 or 2 they load through the
 * Universal Image Loader with a progress label, and the button saves the current image once its
 * load has reached 100. The activity and its adapter share one ArrayList, so removals show up in
 * the pager after notifyDataSetChanged. On back, the possibly shortened list is returned with
 * RESULT_OK.
 */
public class ViewPagerPhoteActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private final static String TAG="ViewPagerPhoteActivity";
	ViewPager pager;
	ImagePagerAdapter mAdapter;
	private Button btnSave;
	private TextView tvPage, tvDesc;
	private ArrayList<String> mList;
	private String mDesc;
	private int fromFlag;// 0：可删除   1、2：可保存
	/**
	 * Index of the page on screen, kept by onItemSelect and read by the button to choose which
	 * entry to delete or save; also filtered against in the progress listener.
	 */
	private int currentPosition;
	/**
	 * Shared by all pages. It holds the last value reported by the current page's load, and is set
	 * to 100 on completion.
	 */
	private int mProgress;
	public static final int PICTURE_REQUEST_CODE = 200;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Folder that saved images are written to and checked against for existing copies.
	 */
	private String mSaveDir;
	/**
	 * Only page selection matters here: each selection updates currentPosition and the page
	 * counter.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Logger.d(TAG, "onPageSelected:" + position);
			onItemSelect(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
	};
	/**
	 * The list must really be an ArrayList and context an Activity, or the casts throw
	 * ClassCastException; the caller receives the edited list in onActivityResult under
	 * PICTURE_REQUEST_CODE.
	 */
	public static void actionLaunch(Context context, List<String> list, String desc, int currentPosition, int fromFlag) {
		Intent intent = new Intent(context, ViewPagerPhoteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("list", (ArrayList<String>) list);
		bundle.putString("desc", desc);
		bundle.putInt("position", currentPosition);
		bundle.putInt("fromFlag", fromFlag);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, PICTURE_REQUEST_CODE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_view);
		mSaveDir = FileUtils.getFailPath(mContext,"briveno/saveimage/");
		// Falls back to a default configuration if no one has initialised the loader yet, since
		// displayImage needs an initialised instance.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).build();
			ImageLoader.getInstance().init(config);
		}

		// Empty or failed URIs show default_image; RGB_565 halves bitmap memory compared with
		// ARGB_8888, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		initView();
	}

	private void initView() {
		// The extras must be read before the caption and adapter are bound, because both use mList
		// and mDesc.
		onNewIntent(getIntent());

		btnSave = (Button) findViewById(R.id.btn_save);
		tvPage = (TextView) findViewById(R.id.tv_page);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		tvDesc.setText(FaceUtil.textAddFace(mContext,mDesc));
		pager = (HackyViewPager) findViewById(R.id.view_pager);

		mAdapter = new ImagePagerAdapter(mList);
		pager.setAdapter(mAdapter);
		pager.setCurrentItem(currentPosition);
		// The page listener is attached only after this, so setCurrentItem fires no onPageSelected
		// here and the counter has to be set by hand.
		onItemSelect(currentPosition);
		pager.setOnPageChangeListener(mOnPageChangeListener);
		btnSave.setOnClickListener(this);
		
		// Any fromFlag other than 0 or 1 gets the save icon and a hidden page counter.
		if(fromFlag == 0){
			btnSave.setBackgroundResource(R.drawable.btn_delete_white);
		}else if(fromFlag == 1){
			btnSave.setBackgroundResource(R.drawable.btn_save_white);
		}else{
			btnSave.setBackgroundResource(R.drawable.btn_save_white);
			tvPage.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle data = intent.getExtras();
		if (data != null) {
			mList = data.getStringArrayList("list");
			mDesc = data.getString("desc");
			currentPosition = data.getInt("position");
			fromFlag = data.getInt("fromFlag");
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save:
			// Delete mode: e.g. with 3 entries on index 1, removal leaves 2 and the pager stays at
			// index 1, now showing the former third entry, with the counter "2/2".
			if(fromFlag == 0){
				Logger.d(TAG, "onClick:"+currentPosition);
				if(currentPosition > mList.size()-1)
					return;
				mList.remove(currentPosition);
				if(mList.size()==0){
					// Removing the last entry closes the viewer and returns the empty list.
					onBack();
					break;
				}
				// Together with getItemPosition returning POSITION_NONE, this rebuilds every page
				// so each shows the entry now at its index.
				mAdapter.notifyDataSetChanged();
				pager.setCurrentItem(currentPosition);
				onItemSelect(currentPosition);
				break;
			}else if(fromFlag == 1 || fromFlag == 2){
				// Saving is allowed only after a load reported completion; before that the tap
				// does nothing.
				if(mProgress == 100){
					String urlString = mList.get(currentPosition);
					// The file name is the MD5 of the URL plus its extension when one exists, so
					// the same URL always maps to the same file.
					String saveNameString = MD5Util.md5(urlString);
					String prefixStr = FilenameUtil.getExtension(urlString);
					if (!TextUtils.isEmpty(prefixStr)) {
						saveNameString = saveNameString + "." + prefixStr;
					}
					File destFile = new File(mSaveDir,saveNameString);
					final String savaNameTamp = saveNameString;
					// If the file was saved before, or the entry is already a local file, only the
					// save path is shown and nothing is downloaded.
					if(FileUtils.exists(destFile) ||FileUtils.exists(urlString)){
						MessageToast.showToast(getResources().getString(
								R.string.image_saved_to)
								+ destFile.toString(), Toast.LENGTH_SHORT);
						return;
					}
					// The saved copy is fetched from the "big" variant of the URL, e.g.
					// ".../small/a.jpg" becomes ".../big/a.jpg"; only the first "small" is
					// replaced.
					if(urlString.indexOf("small") != -1){
						urlString = urlString.replaceFirst("small", "big");
					}
					// The bitmap is written to mSaveDir under the name computed above; the final
					// copy of the name lets the callback use it.
					BitmapLoader.getInstance(mContext).loadBitmap(urlString, new BitmapLoader.LoadBitmapLinstener() {
						
						@Override
						public void onLoadingFailed(Bitmap mBitmap) {
						}
						
						@Override
						public void onLoadingComplete(File mPortraitFile) {
						}

						// A null bitmap is ignored, and an IOException is logged and reported.
						@Override
						public void onLoadingComplete(Bitmap mBitmap) {
							if (mBitmap != null) {
								try {
									BitmapUtil.saveFile(mBitmap,
											savaNameTamp, mSaveDir);
									Logger.d(
											TAG,
											"mSaveNamePath:"
													+ mSaveDir + savaNameTamp);
									MessageToast.showToast(getResources().getString(
											R.string.image_saved_to)
											+ mSaveDir + savaNameTamp, Toast.LENGTH_SHORT);
								} catch (IOException e) {
									e.printStackTrace();
									MessageToast.showToast("保存图片失败", Toast.LENGTH_SHORT);
								}
							}
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the current index and shows a one-based counter, e.g. index 0 of 4 shows "1/4".
	 */
	private void onItemSelect(int selectIndex) {
		currentPosition = selectIndex;
		tvPage.setText((currentPosition + 1) + "/" + mList.size());
	}

	/**
	 * Hands the current list back to the caller and closes, so deletions made here reach the
	 * launching screen.
	 */
	private void onBack(){
		Intent resultIntent = new Intent();
		resultIntent.putStringArrayListExtra("list", mList);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/**
	 * Builds one PhotoView page per list entry, loading it in the way fromFlag selects.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> mList;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> list) {
			// Keeps the activity's own list, not a copy, so entries removed by the delete button
			// disappear from the pager.
			this.mList = list;
			inflater = getLayoutInflater();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.layout_picture_item,
					view, false);
			PhotoView photoView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.pb_loading);
			final TextView tvProgress = (TextView) imageLayout
					.findViewById(R.id.tv_loading);
			// Delete mode loads with default_image as placeholder and error image; fromFlag values
			// other than 0, 1 and 2 leave the PhotoView empty.
			if (fromFlag == 0) {
				BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image)
						.loadImageView(photoView, mList.get(position));
			} else if(fromFlag == 1 || fromFlag == 2){
				String uri = mList.get(position);
				final int pos = position;
				// Pages display the "source" variant of the URL, e.g. ".../small/a.jpg" becomes
				// ".../source/a.jpg".
				if(!TextUtils.isEmpty(uri) && uri.indexOf("small") != -1){
					uri = uri.replaceFirst("small", "source");
				}
				imageLoader.displayImage(uri, photoView,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								Logger.d(TAG, "onLoadingStarted");
								spinner.setVisibility(View.VISIBLE);
								tvProgress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Toast.makeText(ViewPagerPhoteActivity.this,
										"获取图片失败", Toast.LENGTH_SHORT).show();
								spinner.setVisibility(View.GONE);
								tvProgress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Logger.d(TAG, "onLoadingComplete");
								mProgress = 100;
								spinner.setVisibility(View.GONE);
								tvProgress.setVisibility(View.GONE);
							}
						} ,new ImageLoadingProgressListener() {
							
							@Override
							public void onProgressUpdate(String arg0, View arg1,
									int arg2, int arg3) {
								// Percent loaded, e.g. 512 of 2048 bytes gives 25, shown on this
								// page's own label.
								Double d = (double)arg2*1.0/(double)arg3*100;
								// Neighbouring pages load at the same time, so only the visible
								// page may change the shared progress that gates saving.
								if (pos == currentPosition) {
									mProgress = d.intValue();
								}
								tvProgress.setText(d.intValue()+"%");
								Log.d(TAG, "arg2:"+arg2+"  arg3:"+arg3+"  mProgress:"+mProgress);
							}
						});
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
