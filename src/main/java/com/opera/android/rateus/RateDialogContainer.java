/*
 * Frame layout that draws a two-second burst of fading rays and outward-flying stars behind its
 * children once animationStart is set to 0 and the view redraws. The first draw after that request
 * renders one ray shape and one star shape into bitmaps sized from the view, sets up ten stars and
 * ten rays, and records the start time. Later draws derive progress from the elapsed time and
 * request the next frame until the burst ends. The bitmaps are released on detach or before the
 * next burst is built.
 */
package com.opera.android.rateus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;

import unnamed.BitmapHolder;
import unnamed.DensityUtils;
import unnamed.Ray;
import unnamed.Star;

public class RateDialogContainer extends FrameLayout
{
    /**
     * 40 dp converted to pixels when the class loads. It is both the side length of the star
     * bitmap and the scale of the star outline's coordinates.
     */
    private static final int STAR_SIZE = (int)DensityUtils.dpToPx(40.0F);
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private final ArrayList<Star> stars = new ArrayList<>();
    private final ArrayList<Ray> rays = new ArrayList<>();
    /**
     * With factor 2 the show curve is the time fraction to the fourth power. The default factor in
     * hideInterpolator squares the fraction instead.
     */
    private final AccelerateInterpolator showInterpolator = new AccelerateInterpolator(2.0F);
    private final AccelerateInterpolator hideInterpolator = new AccelerateInterpolator();
    private BitmapHolder starBitmap;
    private BitmapHolder rayBitmap;
    // -1: no animation, 0: animation requested, otherwise the animation start time.
    public long animationStart = -1L;

    public RateDialogContainer(Context context)
    {
        super(context);
    }

    public RateDialogContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RateDialogContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void onFinishInflate()
    {
        super.onFinishInflate();
        // The ray bitmap is alpha-only and takes its colour from this white paint, while the star
        // bitmap keeps its own colour and uses only the paint's alpha.
        this.paint.setColor(Color.WHITE);
        // View groups skip onDraw by default, so clearing this flag is what makes the burst appear
        // at all.
        setWillNotDraw(false);
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Once released, the bitmaps are rebuilt only by the next burst request in onDraw.
        releaseBitmaps();
    }

    /**
     * Releases each holder that exists and clears its field, so a second call, or a call before
     * any bitmap was created, does nothing.
     */
    private void releaseBitmaps()
    {
        if (this.starBitmap != null)
        {
            this.starBitmap.release();
            this.starBitmap = null;
        }
        if (this.rayBitmap != null)
        {
            this.rayBitmap.release();
            this.rayBitmap = null;
        }
    }

    protected void onDraw(Canvas canvas)
    {
        boolean growing = false;
        super.onDraw(canvas);
        if (this.animationStart != -1L)
        {
            float progress;
            // A value of 0 marks a fresh request. The bitmaps and sprites are built once, then the
            // value is replaced with the clock time.
            if (this.animationStart == 0L)
            {
                int width = getWidth();
                int height = getHeight();
                // Each ray is half the view's diagonal long, reaching from the centre to a corner.
                // For a 300 by 400 view the diagonal is 500, so the length is 250 and the half
                // width is 31 after integer division by 8.
                int rayLength = (int)(Math.sqrt(width * width + height * height) / 2.0D);
                int rayHalfWidth = rayLength / 8;
                Path rayPath = new Path();
                // The triangle's tip sits at the bottom centre of the bitmap and its base runs
                // along the top edge, spanning the full width of twice the half width.
                rayPath.moveTo(rayHalfWidth, rayLength);
                rayPath.lineTo(0.0F, 0.0F);
                rayPath.lineTo(rayHalfWidth * 2.0F, 0.0F);
                rayPath.close();
                // A repeated request first frees the bitmaps of the previous run.
                releaseBitmaps();
                this.rayBitmap = BitmapHolder.create(rayHalfWidth << 1, rayLength, Bitmap.Config.ALPHA_8, 0, false, "rate rays");
                if (this.rayBitmap != null)
                {
                    Canvas rayCanvas = new Canvas(this.rayBitmap.bitmap);
                    Paint rayPaint = new Paint();
                    rayPaint.setAntiAlias(true);
                    rayCanvas.drawPath(rayPath, rayPaint);
                }
                // created becomes true only when both bitmaps exist. If the star bitmap fails, the
                // ray bitmap is released so that no half-built pair remains.
                boolean created = false;
                if (this.rayBitmap != null)
                {
                    Path starPath = new Path();
                    // The five points, scaled by STAR_SIZE and shifted down 0.025 px, trace a
                    // pentagram as one self-crossing path. The default non-zero fill rule also
                    // fills its centre.
                    starPath.moveTo(STAR_SIZE * 0.0F, 0.340F * STAR_SIZE + 0.025F);
                    starPath.lineTo(STAR_SIZE, 0.340F * STAR_SIZE + 0.025F);
                    starPath.lineTo(STAR_SIZE * 0.180F, 0.950F * STAR_SIZE + 0.025F);
                    starPath.lineTo(STAR_SIZE * 0.500F, STAR_SIZE * 0.0F + 0.025F);
                    starPath.lineTo(STAR_SIZE * 0.820F, 0.950F * STAR_SIZE + 0.025F);
                    starPath.lineTo(STAR_SIZE * 0.0F, 0.340F * STAR_SIZE + 0.025F);
                    starPath.close();
                    this.starBitmap = BitmapHolder.create(STAR_SIZE, STAR_SIZE, Bitmap.Config.ARGB_8888, 0, false, "rate stars");
                    if (this.starBitmap != null)
                    {
                        Canvas starCanvas = new Canvas(this.starBitmap.bitmap);
                        Paint starPaint = new Paint();
                        starPaint.setColor(Color.WHITE);
                        starPaint.setAntiAlias(true);
                        starCanvas.drawPath(starPath, starPaint);
                    }
                    if (this.starBitmap == null)
                    {
                        this.rayBitmap.release();
                        this.rayBitmap = null;
                        created = false;
                    }
                    else
                    {
                        created = true;
                    }
                }
                // If either bitmap could not be created, the request is dropped by resetting to -1
                // and nothing is drawn this frame.
                if (!created)
                {
                    this.animationStart = -1L;
                    return;
                }
                this.stars.clear();
                this.rays.clear();
                this.stars.add(new Star(-0.5F, 0.8F));
                this.stars.add(new Star(-0.3F, 0.65F));
                this.stars.add(new Star(-0.2F, 0.92F));
                this.stars.add(new Star(-0.1F, 0.5F));
                this.stars.add(new Star(0.0F, 0.7F));
                this.stars.add(new Star(0.15F, 0.55F));
                this.stars.add(new Star(0.2F, 0.97F));
                this.stars.add(new Star(0.3F, 0.75F));
                this.stars.add(new Star(0.4F, 0.95F));
                this.stars.add(new Star(0.5F, 0.85F));
                createRays();
                // The time is recorded after setup, so the first frame of the burst starts at
                // about 0 elapsed.
                this.animationStart = System.currentTimeMillis();
            }
            long elapsed = System.currentTimeMillis() - this.animationStart;
            // Progress rises from 0 to 500 ms, stays at 1 until 1000 ms, then falls until 2000 ms.
            // At 250 ms the fraction 0.5 gives 0.5 to the fourth power, 0.0625. At 1500 ms the
            // hide fraction 0.5 squared gives progress 0.75.
            if (elapsed < 1000L)
            {
                float showFraction = Math.min(1.0F, (float)elapsed / 500.0F);
                progress = this.showInterpolator.getInterpolation(showFraction);
                growing = true;
            }
            else
            {
                float hideFraction = Math.min(1.0F, (float)(elapsed - 1000L) / 1000.0F);
                progress = 1.0F - this.hideInterpolator.getInterpolation(hideFraction);
            }
            // From 2000 ms on, this frame is the last one. Otherwise the next frame is requested.
            if (elapsed >= 2000L)
                this.animationStart = -1L;
            else
                postInvalidateOnAnimation();
            // The rays reach at most alpha 48 of 255, so they stay faint.
            this.paint.setAlpha((int)(48.0F * progress));
            for (Ray ray : this.rays)
            {
                this.matrix.reset();
                canvas.save();
                // The transform moves the ray's tip to the origin, scales it, rotates it by the
                // ray's angle and then moves it to the view centre, so every ray fans out from the
                // centre.
                this.matrix.postTranslate(-this.rayBitmap.bitmap.getWidth() / 2.0F, -this.rayBitmap.bitmap.getHeight());
                if (growing)
                {
                    // While growing, each ray lengthens and widens with progress.
                    this.matrix.postScale(progress * ray.widthScale, progress);
                    this.matrix.postRotate(ray.angle);
                }
                else
                {
                    // While fading, rays keep their full length and narrow, reaching widthScale
                    // minus 0.3 when progress hits 0.
                    this.matrix.postScale(ray.widthScale - 0.3F * (1.0F - progress), 1.0F);
                    this.matrix.postRotate(ray.angle);
                }
                this.matrix.postTranslate(getWidth() / 2, getHeight() / 2);
                canvas.drawBitmap(this.rayBitmap.bitmap, this.matrix, this.paint);
                canvas.restore();
            }
            for (Star star : this.stars)
            {
                // Position, rotation and alpha are recomputed only while growing. During fading
                // the last values stay and only the paint alpha drops.
                if (growing)
                {
                    int width = getWidth();
                    int height = getHeight();
                    int centerX = width / 2;
                    int centerY = height / 2;
                    // Example: width 300, height 400, direction (0.2, 0.97) and progress 1 give x
                    // = 150 + 60 = 210 and y = 200 - 194 = 6.
                    int x = centerX + (int)(width * star.direction.x * progress);
                    int y = centerY - (int)(centerY * star.direction.y * progress);
                    star.position.set(x, y);
                    // The star is turned to face along its line from the centre, offset by 90
                    // degrees.
                    star.rotation = (int)Math.toDegrees(Math.atan2(y - centerY, x - centerX)) + 90;
                    star.alpha = (int)(255.0F * star.direction.y * progress);
                }
                this.matrix.reset();
                canvas.save();
                this.matrix.postTranslate(-this.starBitmap.bitmap.getWidth() / 2.0F, -this.starBitmap.bitmap.getHeight() / 2.0F);
                this.matrix.postRotate(star.rotation);
                this.matrix.postTranslate(star.position.x, star.position.y);
                // The stored alpha already includes progress, so while growing the drawn alpha
                // follows progress squared.
                this.paint.setAlpha((int)(star.alpha * progress));
                canvas.drawBitmap(this.starBitmap.bitmap, this.matrix, this.paint);
                canvas.restore();
            }
        }
    }

    /**
     * Spaces ten rays 36 degrees apart starting at 20 degrees, giving 20, 56 and so on up to 344.
     */
    private void createRays()
    {
        int index = 0;
        while (index < 10)
        {
            int angle = index * 360 / 10 + 20;
            this.rays.add(new Ray(angle));
            index += 1;
        }
    }
}
