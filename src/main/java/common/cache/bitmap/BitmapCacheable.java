/*
 * Holds one decoded bitmap, from a file path or an app resource, optionally cut to a rounded
 * shape. Each constructor decodes within the given bounds, then, if a StrokeRound is given,
 * replaces the bitmap with a rounded one, bordered when strokeWidth is above zero.
 */
package common.cache.bitmap;

import android.graphics.Bitmap;

import common.cache.ICacheable;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import common.core.CoreApplication;
import common.util.ICancelable;

public class BitmapCacheable implements ICacheable{
	
	private Bitmap mBitmap;
	
	public BitmapCacheable(StrokeRound strokeRound,String pathName,int inWidth,int inHeight, ICancelable... cancelables){
		mBitmap = BitmapUtil.decodeBitmap(pathName, inWidth, inHeight, cancelables);
		// A null decode skips shaping and leaves getBitmap returning null.
		if(mBitmap!=null&&strokeRound!=null){
			if(strokeRound.strokeWidth>0){
				mBitmap = BitmapUtil.createStrokeRoundBitmap(mBitmap, strokeRound.width, strokeRound.height, strokeRound.rx, strokeRound.ry,strokeRound.strokeWidth,cancelables);
			}else{
				mBitmap = BitmapUtil.createRoundBitmap(mBitmap, strokeRound.width, strokeRound.height, strokeRound.rx, strokeRound.ry,cancelables);
			}
		}
	}
	public BitmapCacheable(StrokeRound strokeRound,int resId,int inWidth,int inHeight, ICancelable... cancelables){
		mBitmap = BitmapUtil.decodeBitmap(CoreApplication.INSTANCE.getResources(),resId, inWidth, inHeight, cancelables);
		if(mBitmap!=null&&strokeRound!=null){
			if(strokeRound.strokeWidth>0){
				mBitmap = BitmapUtil.createStrokeRoundBitmap(mBitmap, strokeRound.width, strokeRound.height, strokeRound.rx, strokeRound.ry,strokeRound.strokeWidth, cancelables);
			}else{
				mBitmap = BitmapUtil.createRoundBitmap(mBitmap, strokeRound.width, strokeRound.height, strokeRound.rx, strokeRound.ry, cancelables);
			}
			
		}
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public int getCacheSize() {
		// Size in bytes is row bytes times height; a 100 by 100 ARGB_8888 bitmap has 400 row
		// bytes, giving 40000. A null bitmap counts as zero.
		return mBitmap==null?0:mBitmap.getRowBytes()*mBitmap.getHeight();
	}
}
