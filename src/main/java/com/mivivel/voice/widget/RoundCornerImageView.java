/*
 * An image view that paints a mask bitmap over its drawing, clipped to a circle that init builds
 * once from layoutWidth. loadBitmap supplies the mask, and onDrawForeground draws it at the
 * top-left after the normal foreground pass, so the mask sits over the image.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.mivivel.voice.R;

public class RoundCornerImageView extends AppCompatImageView {
    public RoundCornerImageView(Context context) {

        super(context);
        init();
    }
    /**
     * The TypedArray keeps this order, so index 1 is layout_width.
     */
    public int[] styleAttrs=new int[]{android.R.attr.id,android.R.attr.layout_width,android.R.attr.layout_height};
    public int layoutWidth;
    public RoundCornerImageView(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        TypedArray typedArray=context.obtainStyledAttributes(attrs, styleAttrs);
        // Only this constructor sets layoutWidth, and the other constructors leave it 0. For
        // match_parent or wrap_content, getLayoutDimension returns the negative constants -1 or -2
        // rather than pixels.
        layoutWidth=typedArray.getLayoutDimension(1,-1);
        typedArray.recycle();

        init();
    }

    public RoundCornerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public Paint paint;
    public Bitmap maskBitmap;
    public Path clipPath;
    public final void init(){

        //软件渲染关闭硬件加速
        this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        maskBitmap=loadBitmap(getContext(),R.drawable.ad_lock_mask);


        paint=new Paint();
        clipPath=new Path();
        // With a fixed width of 120 px the circle is centred at (60, 60) with radius 60. Integer
        // division makes 121 px give the same circle.
        clipPath.addCircle(layoutWidth/2,layoutWidth/2, layoutWidth/2, Path.Direction.CCW);//布局文件中需要定宽

    }

    public static Bitmap loadBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            bitmap = Bitmap.createBitmap(
                    vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds match the bitmap's width and height, so the drawable fills the whole
            // bitmap.
            vectorDrawable.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        canvas.save();
        canvas.clipPath(clipPath);
        // The mask is drawn unscaled at its intrinsic size. save and restore keep the circle clip
        // from reaching anything drawn afterwards.
        canvas.drawBitmap(maskBitmap,0,0,paint);
        canvas.restore();

    }


}
