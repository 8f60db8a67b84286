/*
 * Builds a bitmap cache key from shape, source and bounds, and loads the bitmap when asked. Key
 * identity rests only on a composed string, so cancel tokens never affect equality or hashing.
 * createCache picks a source: http or https URLs go through HttpTempFileGet and are decoded from
 * the temp file inside the callback, other strings are treated as file paths, and a null URL falls
 * back to the resource id. Cancellation is checked before, during and after loading, and any
 * cancel or missing bitmap yields null.
 */
package common.cache.bitmap;

import android.util.Log;

import common.cache.ICacheId;
import common.util.ICancelable;
import common.net.util.CommonUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

public class BitmapCacheId implements ICacheId<BitmapCacheable>{
	private static final String TAG = BitmapCacheId.class.getSimpleName();
	private final String CACHE_ID;
	private ICancelable[] mCancelables;
	private StrokeRound mStrokeRound;
	private String mUrl;
	private int mResId;
	private int mMaxWidth;
	private int mMaxHeight;
	public BitmapCacheId(StrokeRound strokeRound,String url, int inWidth, int inHeight, ICancelable... cancelables){
		mStrokeRound = strokeRound;
		mUrl = url;
		mMaxWidth = inWidth;
		mMaxHeight = inHeight;
		CACHE_ID = mStrokeRound+"|"+mUrl+"|"+mMaxWidth+"x"+mMaxHeight;
		mCancelables = cancelables;
	}
	public BitmapCacheId(StrokeRound strokeRound,int resId, int inWidth, int inHeight, ICancelable... cancelables){
		mStrokeRound = strokeRound;
		mResId = resId;
		mMaxWidth = inWidth;
		mMaxHeight = inHeight;
		CACHE_ID = mStrokeRound+"|"+mResId+"|"+mMaxWidth+"x"+mMaxHeight;
		mCancelables = cancelables;
	}
	
	@Override
	public BitmapCacheable createCache() {
		if(isCanceled()){
			return null;
		}
		// The holder lets the anonymous callback hand its result back, since captured locals must
		// be final.
		final ObjectWrapper<BitmapCacheable> instance = new ObjectWrapper<BitmapCacheable>();
		if(mUrl!=null){
			if(mUrl.startsWith("http://")||mUrl.startsWith("https://")){
				// The bitmap is decoded inside the callback, while the downloaded temp file still exists
				HttpTempFileGet.get(mUrl, null, null, new HttpTempFileGet.ITempFileResponseListener() {
					@Override
					public void onException(Exception e, ICancelable... cancelables) {
						e.printStackTrace();
					}
					
					@Override
					public void onResponse(int responseCode, final String tempFile, ICancelable... cancelables) {
						if(responseCode!=HttpURLConnection.HTTP_OK){
							new IOException("图片资源异常"+mUrl).printStackTrace();
						}else{
							instance.object = new BitmapCacheable(mStrokeRound,tempFile,mMaxWidth, mMaxHeight, cancelables);
						}
					}
					@Override
					public void onCanceled(){
						Log.d(TAG, "已经取消[下载/从磁盘读取]图片, "+mUrl);
					}
				}, mCancelables);
			}else{
				if(!isCanceled()){
					instance.object = new BitmapCacheable(mStrokeRound,mUrl,mMaxWidth, mMaxHeight, mCancelables);
				}
			}
		}else{
			if(!isCanceled()){
				instance.object = new BitmapCacheable(mStrokeRound,mResId,mMaxWidth, mMaxHeight, mCancelables);
			}
		}
		// The result is read after HttpTempFileGet.get returns, so a download only counts if its
		// callback has already set it; a null bitmap or a cancel arriving late also yields null.
		if(instance.object!=null&&instance.object.getBitmap()!=null&&!isCanceled()){
			return instance.object;
		}else{
			return null;
		}
	}
	
	private boolean isCanceled(){
		return CommonUtil.isCanceled(mCancelables);
	}
	
	private class ObjectWrapper<T>{
		T object;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((CACHE_ID == null) ? 0 : CACHE_ID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BitmapCacheId other = (BitmapCacheId) obj;
		if (CACHE_ID == null) {
			if (other.CACHE_ID != null)
				return false;
		} else if (!CACHE_ID.equals(other.CACHE_ID))
			return false;
		return true;
	}
}
