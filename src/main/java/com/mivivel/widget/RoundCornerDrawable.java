/*
 * Draws a filled rectangle, rounded when radius is non-zero, and then strokes an outline inset 1
 * pixel inside it. The size comes from setRect, not from the drawable's bounds. rectF starts
 * empty, so setRect must be called before drawing gives a visible shape. Alpha and color filter
 * apply to the fill only, so the outline keeps its colour.
 */
package com.mivivel.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundCornerDrawable extends Drawable {

    /**
     * Both paints are anti-aliased. The fill paint is filled, and the stroke paint is outlined
     * with the given width.
     */
    public final Paint fillPaint, strokePaint;
    public final float radius;
    public RectF rectF;

    public RoundCornerDrawable(int fillColor, int stokeColor, float stokeWidth, float radius) {
        this.radius = radius;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);


        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(stokeColor);
        strokePaint.setStrokeWidth(stokeWidth);

        rectF = new RectF();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Example: setRect(100, 40) gives a stroke rectangle from (1,1) to (99,39). This keeps the
        // outline inside the fill.
        RectF stokeRectF = new RectF();
        stokeRectF.left = 1f;
        stokeRectF.top = 1f;
        stokeRectF.right = rectF.right - 1f;
        stokeRectF.bottom = rectF.bottom - 1f;
        // A zero radius takes the plain drawRect path.
        if (radius == 0) {
            canvas.drawRect(rectF, fillPaint);
            if (strokePaint != null) {
                canvas.drawRect(stokeRectF, strokePaint);
            }
        } else {
            canvas.drawRoundRect(rectF, radius, radius, fillPaint);
            if (strokePaint != null) {
                canvas.drawRoundRect(stokeRectF, radius, radius, strokePaint);
            }
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {
        // Only the fill paint takes the alpha. The stroke stays fully opaque.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the colors and alpha can include transparency.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * This sets the drawing size from the origin. It does not call invalidateSelf, so the new size
     * appears on the next redraw.
     */
    public void setRect(int width, int height) {
        rectF.left = 0f;
        rectF.top = 0f;
        rectF.right = width;
        rectF.bottom = height;
    }
}
