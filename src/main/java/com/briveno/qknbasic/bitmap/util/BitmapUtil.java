/*
 * Decodes images from a file path or a resource down to a size bound, clips them to rounded
 * corners with an optional white border, turns drawables into bitmaps, stamps two lines of text on
 * a copy, and saves bitmaps as JPEG. Decoding first reads only the image size, passes it to
 * calculateInSampleSize, and then decodes again at that sample size. The rounding methods scale
 * the source and mask it through a rounded rectangle. Both decoders and both rounding methods hold
 * one static lock, so only one of these jobs runs at a time across threads. They check the given
 * cancel flags between steps and return null once CommonUtil reports them canceled.
 */
package com.briveno.qknbasic.bitmap.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import common.util.ICancelable;
import common.util.IoUtils;
import common.util.CommonUtil;
import common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap工具类
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();
    /**
     * Both decoders and both rounding methods share this lock. createStrokeRoundBitmap takes it
     * again through createRoundBitmap, which works because Java monitors are reentrant.
     */
    private static final Object BITMAP_DECODE_LOCK = new Object();
    private static final boolean DEBUG_IN_SIMPLE_SIZE = true;

    /**
     * Returns the file at url decoded at the sample size that calculateInSampleSize derives from
     * maxWidth and maxHeight. It returns null when the file can't be opened or sized, when
     * decoding fails, or when the request is canceled after the size pass. Failures are logged or
     * printed, never thrown.
     */
    public static Bitmap decodeBitmap(final String url, final int maxWidth, final int maxHeight, final ICancelable... icancelables) {
        Bitmap bitmap = null;
        synchronized (BITMAP_DECODE_LOCK) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            //只获取bitmap宽高
            opts.inJustDecodeBounds = true;
            //解码图片，但不创建分配空间
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(url);
                // With inJustDecodeBounds set, this call returns null and only fills outWidth and
                // outHeight, so a null bitmap is the expected result here.
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The size pass has read this stream, so the full decode below opens the file
                // again.
                IoUtils.closeQuietly(fis);
            }
            //己取消
            if (CommonUtil.isCanceled(icancelables)) {
                // The request was canceled after the cheap size pass, so the full decode is
                // skipped and null is returned.
                bitmap = null;
            } else {
                // A null bitmap with a positive size is the normal outcome of the size pass. If
                // the file is missing or unreadable, the size stays non-positive and the log
                // branch is taken instead.
                if (null == bitmap && opts.outWidth > 0 && opts.outHeight > 0) {//bitmap无效时重新计算压缩比创建bitmap
                    //计算压缩比
                    opts.inSampleSize = 1;
                    //按压缩比处理
                    opts.inJustDecodeBounds = false;
                    //压缩比
                    opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
                    //解码图片
                    try {
                        // Second pass, with inJustDecodeBounds cleared and inSampleSize from
                        // calculateInSampleSize. For example, a 3000x2000 file with a 720x720
                        // bound gets 5, so roughly a 600x400 bitmap is allocated instead of the
                        // full image.
                        fis = new FileInputStream(url);
                        bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IoUtils.closeQuietly(fis);
                    }
                } else {
                    Log.d(TAG, String.format("图片无效 url:%s, w:%s, h:%s, mw:%s, mh:%s", url, opts.outWidth, opts.outHeight, maxWidth, maxHeight));
                }
                // This covers both the invalid-size branch and a second decode that still failed.
                if (null == bitmap) {
                    Log.d(TAG, String.format("解码图片失败 url:%s, w:%s, h:%s, mw:%s, mh:%s", url, opts.outWidth, opts.outHeight, maxWidth, maxHeight));
                }
            }
        }
        return bitmap;
    }

    /**
     * Runs the same two-pass decode as the path version, but reads through Resources instead of a
     * file stream, and returns null under matching conditions.
     */
    public static Bitmap decodeBitmap(final Resources res, final int resId, final int maxWidth, final int maxHeight, final ICancelable... icancelables) {
        Bitmap bitmap = null;
        synchronized (BITMAP_DECODE_LOCK) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            //只获取bitmap宽高
            opts.inJustDecodeBounds = true;
            //解码图片，但不创建分配空间
            bitmap = BitmapFactory.decodeResource(res, resId, opts);
            //己取消
            if (CommonUtil.isCanceled(icancelables)) {
                bitmap = null;
            } else {
                if (null == bitmap && opts.outWidth > 0 && opts.outHeight > 0) {//bitmap无效时重新计算压缩比创建bitmap
                    //计算压缩比
                    opts.inSampleSize = 1;
                    //按压缩比处理
                    opts.inJustDecodeBounds = false;
                    //压缩比
                    opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
                    //解码图片
                    bitmap = BitmapFactory.decodeResource(res, resId, opts);
                } else {
                    Log.d(TAG, String.format("图片无效 id:%s, w:%s, h:%s, mw:%s, mh:%s", resId, opts.outWidth, opts.outHeight, maxWidth, maxHeight));
                }
                if (null == bitmap) {
                    Log.d(TAG, String.format("解码图片失败 id:%s, w:%s, h:%s, mw:%s, mh:%s", resId, opts.outWidth, opts.outHeight, maxWidth, maxHeight));
                }
            }
        }
        return bitmap;
    }

    /**
     * 计算压缩比，按长边取宽高比例中较大者
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return int
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images within both bounds keep 1, meaning no downsampling. For 3000x2000 against
        // 720x720, widthRatio is ceil(4.17)=5 and heightRatio is ceil(2.78)=3, and the larger
        // value, 5, is returned. Rounding each ratio up and taking the larger keeps both sides at
        // or under their bounds, so both bounds must be positive.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
            final int widthRatio = (int) Math.ceil((float) width / (float) reqWidth);
            //long edge
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        Log.d(TAG, String.format("outWidth:%s, outHeight:%s, maxWidth:%s, maxHeight:%s, inSampleSize:%s", width, height, reqWidth, reqHeight, inSampleSize));
        return inSampleSize;
    }

    /**
     * 圆角图
     * @param bitmap
     * @param width
     * @param height
     * @param rx
     * @param ry
     * @param icancelables
     * @return
     */
    public static Bitmap createRoundBitmap(final Bitmap bitmap, final int width, final int height, final int rx, final int ry,
            final ICancelable... icancelables) {
        // The output is a new width x height ARGB_8888 bitmap. The source is scaled to exactly
        // that size without filtering, so it stretches if the aspect ratios differ. The scaled
        // intermediate is recycled once it has been drawn into the output.
        synchronized (BITMAP_DECODE_LOCK) {
            // 创建新的图片
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Cancellation is checked after allocating the output, after scaling, and before the
            // final draw, and any hit returns null.
            if (CommonUtil.isCanceled(icancelables)) {
                output = null;
            } else {
                // 缩放原图
                final Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, false);
                if (CommonUtil.isCanceled(icancelables)) {
                    output = null;
                } else {
                    // 创建会制画布
                    Canvas canvas = new Canvas(output);
                    // 创建画笔
                    final Paint paint = new Paint();
                    // -1 has every ARGB bit set, which is opaque white. Under SRC_IN only the
                    // mask's alpha matters, so the image survives wherever the rounded rectangle
                    // was painted.
                    paint.setColor(-1);
                    // 创建矩形
                    final Rect rect = new Rect(0, 0, width, height);
                    final RectF rectF = new RectF(rect);
                    // 创建圆角
                    final int rx1 = rx;
                    final int ry1 = ry;
                    paint.setAntiAlias(true);// 设置画笔无锯齿

                    // Starting from full transparency is what lets SRC_IN drop the image in the
                    // corners outside the rounded rectangle.
                    canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas透明

                    // 绘制圆角矩形，第二个参数是x半径，第三个参数是y半径
                    canvas.drawRoundRect(rectF, rx1, ry1, paint);

                    //设置相交模式
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    if (CommonUtil.isCanceled(icancelables)) {
                        output = null;
                    } else {
                        //绘制截取的图片
                        canvas.drawBitmap(bitmap2, rect, rect, paint);
                        // Only the scaled intermediate is recycled here, after its pixels have
                        // been copied into output.
                        bitmap2.recycle();
                    }
                }
            }
            return output;
        }
    }

    /**
     * 描边圆角图
     * @param bitmap
     * @param width
     * @param height
     * @param rx
     * @param ry
     * @param stroke
     * @param icancelables
     * @return
     */
    public static Bitmap createStrokeRoundBitmap(final Bitmap bitmap, final int width, final int height, final int rx, final int ry, final int stroke,
            final ICancelable... icancelables) {
        // Fills the full size with a white rounded rectangle and lays over it a rounded copy of
        // the image, smaller by stroke on every side, which leaves a white ring stroke pixels
        // wide. For example, 100x100 with radius 50 and stroke 4 gives a 92x92 inner image with
        // radius 46, placed from 4 to 96. stroke*2 must stay below width and height, because
        // Bitmap.createBitmap rejects non-positive sizes.
        synchronized (BITMAP_DECODE_LOCK) {
            //内部圆角图
            final int width1 = width - stroke * 2;
            final int height1 = height - stroke * 2;
            // The inner radii shrink by stroke as well, so the inner and outer curves stay
            // concentric.
            final int rx1 = rx - stroke;
            final int ry1 = ry - stroke;
            final Bitmap bitmap2 = createRoundBitmap(bitmap, width1, height1, rx1, ry1, icancelables);
            // A null inner bitmap means the inner step was canceled. Nothing is drawn and null is
            // returned.
            if (null != bitmap2 && !CommonUtil.isCanceled(icancelables)) {
                // 创建新的图片
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (CommonUtil.isCanceled(icancelables)) {
                    output = null;
                } else {
                    // 创建会制画布
                    Canvas canvas = new Canvas(output);
                    // 创建画笔
                    final Paint paint = new Paint();
                    paint.setColor(-1);
                    // 创建矩形
                    final Rect rect = new Rect(0, 0, width, height);
                    final RectF rectF = new RectF(rect);
                    // 创建圆角
                    final int rx2 = rx;
                    final int ry2 = ry;
                    paint.setAntiAlias(true);// 设置画笔无锯齿
                    canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas透明
                    // 绘制圆角矩形，第二个参数是x半径，第三个参数是y半径
                    canvas.drawRoundRect(rectF, rx2, ry2, paint);
                    if (CommonUtil.isCanceled(icancelables)) {
                        output = null;
                    } else {
                        //绘制截取的图片
                        canvas.drawBitmap(bitmap2, stroke, stroke, paint);
                        bitmap2.recycle();
                    }
                }
                return output;
            } else {
                return null;
            }
        }
    }

    public static Bitmap setAlpha(final Bitmap sourceImg, int number) {

        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];

        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值

        number = number * 255 / 100;

        for (int i = 0; i < argb.length; i++) {
        }

        return Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned rather than a copy, so changes to it also show in
        // the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a fixed size report -1 here. Clamping to 1 keeps createBitmap from
        // getting a non-positive size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, because the drawable paints only within them; here
        // they cover the whole new bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG to dirPath/fileName, making the folder if needed.
     */
    public static void saveFile(Bitmap bitmap, String fileName, String dirPath) throws IOException {
        File dir = new File(dirPath);
        // The exception is thrown before any stream is opened, so nothing needs closing on this
        // path.
        if (!FileUtil.forceMkdir(dir)) {
            throw new IOException("cannot create " + dirPath);
        }
        // An existing file with this name is overwritten. The stream is opened before the try, so
        // if opening fails there is nothing to close.
        FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
        try {
            // 100 is the highest JPEG quality. JPEG has no alpha channel, so transparent pixels
            // are not kept as transparent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * A copy of the bitmap with two lines of text drawn at its bottom left, the first above the
     * second (e.g. a screenshot marked with the user's name and id).
     */
    public static Bitmap createBitmap(Bitmap src, String firstLine, String secondLine) {
        // Copying with mutable set to true gives a new bitmap the canvas can draw on, and src is
        // left untouched.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text size is a fifth of the image height, with a floor of 8 px. A 200 px tall image
        // gives 40, and a 30 px one gives 6, which is raised to 8.
        paint.setTextSize(Math.max(bitmap.getHeight() / 5f, 8f));
        float lineHeight = paint.getFontSpacing();
        // Both lines start 4 px from the left. The second line's baseline is 4 px above the bottom
        // edge, and the first line's baseline is one font spacing higher.
        canvas.drawText(firstLine, 4, bitmap.getHeight() - lineHeight - 4, paint);
        canvas.drawText(secondLine, 4, bitmap.getHeight() - 4, paint);
        return bitmap;
    }

}
