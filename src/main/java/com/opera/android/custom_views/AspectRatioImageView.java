/*
 * Image view that sizes itself to keep the drawable's intrinsic aspect ratio, fixing one side from
 * the layout params or measure specs and scaling the other in proportion. It also decodes resource
 * bitmaps unscaled on default-density extra-large screens.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.DensityUtils;

public class AspectRatioImageView extends ImageView {
    
    @SuppressWarnings("unused")
    private static final String TAG = AspectRatioImageView.class.getSimpleName();
    private final Point drawableSize = new Point();
    
    public AspectRatioImageView(Context context) {
        super(context);
    }
    
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId) {
        Configuration conf = getResources().getConfiguration();
        if (DensityUtils.getDensityDpi() == DisplayMetrics.DENSITY_DEFAULT
                && (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // on 160dpi xlarge screens, load the bitmap unscaled
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inScaled off the decoded bitmap keeps the pixel size of the resource file
            // instead of being scaled to the display density.
            opts.inScaled = false;
            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId, opts));
        } else {
            super.setImageResource(resId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        final Drawable d = getDrawable();
        
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // the ratio of the drawables intrinsic width and height
        // will act as how the view scales
        drawableSize.set(d.getIntrinsicWidth(), d.getIntrinsicHeight());
        
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Checks run in order and the first match wins; MATCH_PARENT and WRAP_CONTENT are
        // negative, so the later lp.width > 0 and lp.height <= 0 tests cover a fixed pixel size
        // paired with either one.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setWidthKeepRatio(widthSize, drawableSize);
        } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            setHeightKeepRatio(heightSize, drawableSize);
        } else if (lp.width > 0 && lp.height <= 0) {
            setWidthKeepRatio(lp.width, drawableSize);
        } else if (lp.width <= 0 && lp.height > 0) {
            setHeightKeepRatio(lp.height, drawableSize);
        } else if (widthSize > 0 && heightSize == 0) {
            setWidthKeepRatio(widthSize, drawableSize);
        } else if (heightSize > 0 && widthSize == 0) {
            setHeightKeepRatio(heightSize, drawableSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        
        // The adjusted drawableSize becomes the measured size directly, without passing through
        // the spec limits.
        setMeasuredDimension(drawableSize.x, drawableSize.y);
    }
    
    /**
     * Integer math truncates: a 200x100 drawable at width 450 gets height 100*450/200 = 225, while
     * at width 333 it gets 166.
     */
    private static void setWidthKeepRatio(int width, Point size) {
        size.y = size.y * width / size.x;
        size.x = width;
    }
    
    private static void setHeightKeepRatio(int height, Point size) {
        size.x = size.x * height / size.y;
        size.y = height;
    }
    
}
