/*
 * Turns an app icon into the grey, round badge shown in the share row. getIcon passes the stored
 * drawable through drawableToBitmap, then getGrayBitmap, then getRoundBitmapByShader, and builds a
 * new 230 by 230 bitmap on every call. getIconNochange returns the stored drawable untouched. The
 * static helpers share no state, and each one allocates its own bitmap and canvas.
 */
package com.mivivel.business.mine.minevoice;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 *图标类
 */
public class Icon {
    /**
     * Identifier for the entry: IconAdapter passes it to onSendFile and compares it with "more" to
     * decide how to draw it.
     */
    public String packageName;
    public Drawable icon;

    public Icon(String packageName,Drawable icon) {
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return this.packageName;
    }

    public Drawable getIcon() {
        // Nothing is cached, so every bind of a row repeats the bitmap conversion, grey filter and
        // rounding.
        Drawable iconzoom = zoomDrawable(this.icon,230,230);
        return iconzoom;
    }

    public Drawable getIconNochange() {
        return this.icon;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Intrinsic size must be positive, because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero or negative width or height, and drawables with no
        // intrinsic size report -1.
        int width = drawable.getIntrinsicWidth();
        // A drawable whose getOpacity is not OPAQUE gets ARGB_8888 so its alpha is kept; an opaque
        // one gets the smaller RGB_565.
        int height = drawable.getIntrinsicHeight();
        // 取drawable的长宽
        Bitmap bitmap = Bitmap.createBitmap(width, height,  drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds makes the drawable fill the whole new bitmap; otherwise it would draw with
        // whatever bounds it last had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable zoomDrawable(Drawable oldDrawable, int newWidth, int newHeight) {
        int width = oldDrawable.getIntrinsicWidth();
        int height = oldDrawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(oldDrawable); // drawable转换成bitmap
        Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
        float scaleWidth = ((float) newWidth) / width;// 计算缩放比例
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);// 设置缩放比例
        // The gray copy is ARGB_8888, so any transparency in the original is kept
        // before rounding.
        Bitmap bitmap2 = getGrayBitmap(oldbmp);// bitmap背景灰度化
        // Radius 400 is larger than half of the inset square (230 minus two 10-pixel strokes is
        // 210, half is 105), so the corner radii are scaled down and the shape draws as a circle
        // with a 10-pixel white ring.
        Bitmap newbmp = getRoundBitmapByShader(bitmap2,newWidth,newHeight,400,10);
        return new BitmapDrawable(newbmp);
    }

    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius, int stroke) {

        if (bitmap == null) {
            return null;
        }
        // Width and height scale separately, so a non-square source is stretched; e.g. a 96 by 96
        // source drawn into 230 by 230 uses about 2.40 on both axes.
        int bmpSize = bitmap.getHeight(); //bitmap应该是一个正方形
        float scaleWidth  = ((float) outWidth) / bitmap.getWidth();
        float scaleHeight = ((float) outHeight) / bmpSize;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);  // 左上角(0,0) 缩放到指定大小
            /*
			 * 产生一个同样大小的画布
			 */
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
            /*
             *     首先绘制圆角矩形
             */
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader places the scaled image at the canvas origin, so the inset rounded shape
        // shows the part of the full-size image under it rather than squeezing the image into the
        // smaller rect.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        paint.setShader(bitmapShader);
        // The rect is inset by stroke, and the ring is drawn centred on this edge with width
        // stroke, so the ring stays inside the bitmap.
        RectF rect = new RectF(stroke, stroke, outWidth - stroke, outHeight - stroke);
        canvas.drawRoundRect(rect, radius, radius, paint);


        // With stroke 0 the rect fills the bitmap and no ring is drawn.
        if (stroke > 0) {
		   /*
			* 绘制白色外框
			*/
            Paint strokePaint = null;
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(stroke);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
        return output;
    }


    /**
     * Saturation 0 maps each pixel's RGB to a grey level while alpha passes through unchanged; the
     * result is ARGB_8888 whatever the source config.
     */
    public static Bitmap getGrayBitmap(Bitmap bitmap) {
        //create a new bitmap with the same width and height as the original one
        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        //create a new canvas
        Canvas canvas = new Canvas(grayBitmap);
        //create a new paint
        Paint paint = new Paint();
        //create a new colorMatrix
        ColorMatrix colorMatrix = new ColorMatrix();

        colorMatrix.setSaturation(0);
        //set the paint's colorfilter to the colorMatix
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        //now start to draw graybitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return grayBitmap;
    }



}
