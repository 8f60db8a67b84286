/*
 * Describes the target shape for a bitmap: size, corner radii and border width, where a zero
 * stroke means no border.
 */
package common.cache.bitmap;

public class StrokeRound {
	
	public int width;
	public int height;
	public int rx;
	public int ry;
	public int strokeWidth;
	public StrokeRound(int width, int height, int rx, int ry,int strokeWidth) {
		super();
		this.width = width;
		this.height = height;
		this.rx = rx;
		this.ry = ry;
		this.strokeWidth = strokeWidth;
	}
	/**
	 * Circle of radius r: r=20 gives a 40 by 40 box with both radii 20.
	 */
	public static StrokeRound circleStrokeRound(final  int r,final int strokeWidth){
		int width = r*2;
		int height = width;
		int rx = r;
		int ry = r;
		return new StrokeRound(width, height, rx, ry,strokeWidth);
	}
	public static StrokeRound circleStrokeRound(final int r){
		return circleStrokeRound(r,5);
	}
	public static StrokeRound circleRound(final int r){
		return circleStrokeRound(r,0);
	}
	/**
	 * Used in BitmapCacheId keys, so every field here separates cache entries.
	 */
	@Override
	public String toString() {
		return "StrokeRound [width=" + width + ", height=" + height + ", rx=" + rx + ", ry=" + ry + ", strokeWidth="
				+ strokeWidth + "]";
	}
	
}
