/*
 * Draws a five-star rating. Each whole star up to the rating is tinted in the filled color and the
 * rest in the empty color. A star that holds a fraction gets its left half overdrawn in the filled
 * color. The view's size comes only from the star icon's intrinsic size, a 2 dp gap and the
 * padding.
 */
package com.opera.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.opera.android.R;
import com.opera.android.custom_views.ExtraClickFrameLayout;

import unnamed.DensityUtils;
import unnamed.ResourceUtils;
import unnamed.DrawableLoader;

public class AdStarRatingView extends ExtraClickFrameLayout {

    private Drawable starDrawable;
    private double rating;

    private int filledColor;
    private int emptyColor;

    private int starSpacing;
    /**
     * Left half of one star in local coordinates, used as a clip for the partly filled star.
     */
    private final Rect halfStarRect = new Rect();

    public AdStarRatingView(Context context) {
        super(context);
        init(context);
    }

    public AdStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdStarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        starDrawable = DrawableLoader.getDrawable(context, R.drawable.ad_star_icon);
        starDrawable.setBounds(0, 0, starDrawable.getIntrinsicWidth(), starDrawable.getIntrinsicHeight());
        filledColor = ResourceUtils.getColor(getContext(), R.color.offer_title_color105);
        emptyColor = ResourceUtils.getColor(getContext(), R.color.ad_rating_empty);
        starSpacing = (int) DensityUtils.dpToPx(2.0F);
        halfStarRect.set(0, 0, starDrawable.getIntrinsicWidth() / 2, starDrawable.getIntrinsicHeight());
    }

    public final void setRating(double rating) {
        // Values outside 0 to 5 are ignored, and the previous rating stays.
        if (rating < 0 || rating > 5) {
            return;
        }
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars and four gaps (the shift by 2 multiplies the spacing by 4); the measure specs
        // from the parent are not consulted.
        setMeasuredDimension(
                (starDrawable.getIntrinsicWidth() * 5 + (starSpacing << 2)) + getPaddingLeft() + getPaddingRight(),
                starDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the star row vertically within the area inside the padding.
        int top = (getHeight() + getPaddingTop() - getPaddingBottom()
                - starDrawable.getIntrinsicHeight()) / 2;

        int paddingLeft = getPaddingLeft();

        int save = canvas.save();

        canvas.translate(paddingLeft, top);

        // For rating 3.5, stars 1 to 3 are filled, star 4 is drawn empty and then its left half is
        // filled, and star 5 is empty. Any fraction, 3.1 or 3.9 alike, fills exactly half a star.
        for (int i = 1; i <= 5; i++) {
            starDrawable.setColorFilter(i <= rating ? filledColor : emptyColor,
                    PorterDuff.Mode.MULTIPLY);
            starDrawable.draw(canvas);
            if (rating < i && rating > (i - 1)) {
                canvas.save();
                starDrawable.setColorFilter(filledColor, PorterDuff.Mode.MULTIPLY);
                canvas.clipRect(halfStarRect);
                starDrawable.draw(canvas);
                canvas.restore();
            }
            // Moves to the next star; the restoreToCount below undoes all of these shifts.
            canvas.translate(starDrawable.getIntrinsicWidth() + starSpacing, 0);
        }

        canvas.restoreToCount(save);
    }
}
