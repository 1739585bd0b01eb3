/*
 * Draws the view's drawable as a circular image inside a square view, over a background disc.
 * onMeasure squares the view, takes the largest padding as a border and derives the outer and
 * image radii that onDraw uses. onDraw gets a bitmap from the drawable, scales it so its shorter
 * side fills the image circle, centers it and paints it through a BitmapShader. The shader and the
 * off-screen buffer for drawables that are not BitmapDrawables are kept between draws and rebuilt
 * only when the bitmap object or the intrinsic size changes.
 */
package com.opera.android.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.Collections;

import unnamed.BitmapUtils;

public class CircleImageView extends StylingImageView {
    private final Paint backgroundPaint;
    /**
     * Largest of the four paddings, used as an even ring between the outer disc and the image
     * circle.
     */
    private int borderWidth;
    private Bitmap bitmapBuffer;
    private final Paint imagePaint;
    private int imageRadius;
    /**
     * Bitmap the cached shader was built from, compared by identity to tell whether the shader is
     * stale.
     */
    private Bitmap lastBitmap;
    private final Matrix matrix;
    private int radius;
    private BitmapShader shader;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.matrix = new Matrix();
        // The background disc stays transparent until setBackgroundColor is called.
        this.backgroundPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
        // Example: paddings 4, 8, 4, 2 in a 100 px square give a border of 8, a radius of 50 and
        // an image radius of 42.
        this.borderWidth = Collections.max(Arrays.asList(this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom(), this.getPaddingLeft()));
        this.imageRadius = size / 2 - this.borderWidth;
        this.radius = size / 2;
        // The view is always square, using the smaller measured side.
        this.setMeasuredDimension(size, size);
    }

    @Override
    @SuppressLint(value={"DrawAllocation"})
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap;
        Drawable drawable = this.getDrawable();
        if(drawable != null) {
            if((drawable instanceof BitmapDrawable)) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            }
            else {
                // Render other drawables into a reusable bitmap of their intrinsic size.
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // A buffer of another size is recycled before a new one of the current intrinsic
                // size is made.
                if(this.bitmapBuffer != null && (this.bitmapBuffer.getWidth() != width || this.bitmapBuffer.getHeight() != height)) {
                    this.bitmapBuffer.recycle();
                    this.bitmapBuffer = null;
                }

                if(this.bitmapBuffer == null) {
                    this.bitmapBuffer = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }

                // When no buffer could be made, bitmap stays null and nothing is drawn this time.
                if(this.bitmapBuffer == null) {
                    bitmap = null;
                }
                else {
                    this.bitmapBuffer.eraseColor(Color.TRANSPARENT);
                    Canvas bufferCanvas = new Canvas(this.bitmapBuffer);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(bufferCanvas);
                    bitmap = this.bitmapBuffer;
                }
            }

            if(bitmap != null) {
                int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // The shorter bitmap side is scaled to the image diameter; the max with 1 avoids
                // dividing by zero for an empty bitmap. Example: a 200 by 100 bitmap with image
                // radius 42 gives a scale of 84 / 100 = 0.84.
                float scale = ((float)(this.imageRadius * 2)) / Math.max(bitmapSize, 1);
                this.matrix.setScale(scale, scale);
                // Centers the scaled bitmap in the view; the longer side overhangs and is cut off
                // by the circle. Example: a 100 px view and a 168 px scaled width give dx = -68, a
                // shift of -34.
                float dx = this.getMeasuredWidth() - bitmap.getWidth() * scale;
                float dy = this.getMeasuredHeight() - bitmap.getHeight() * scale;
                this.matrix.postTranslate(dx / 2f, dy / 2f);
                // A different bitmap object drops the cached shader so it is rebuilt from the new
                // pixels.
                if(this.shader != null && this.lastBitmap != bitmap) {
                    this.shader = null;
                    this.lastBitmap = null;
                }

                if(this.shader == null) {
                    this.shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);
                    this.lastBitmap = bitmap;
                }

                this.shader.setLocalMatrix(this.matrix);
                this.imagePaint.setShader(this.shader);
                float outerRadius = this.radius;
                // The background disc fills the whole square; the image circle is drawn over it,
                // so the border ring shows the background color.
                canvas.drawCircle(outerRadius, outerRadius, outerRadius, this.backgroundPaint);
                float imageCenter = this.imageRadius + this.borderWidth;
                canvas.drawCircle(imageCenter, imageCenter, this.imageRadius, this.imagePaint);
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the background disc, not the view background, and redraws.
        this.backgroundPaint.setColor(color);
        this.invalidate();
    }
}
