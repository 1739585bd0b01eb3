/*
 * Image view that draws either its normal image or, when a URL is set, a ThumbnailRenderer built
 * lazily on the first draw from the view's current size and a loaded thumbnail. Setting a bitmap
 * or drawable clears the URL and returns to ordinary ImageView drawing. RectPainter paints over
 * the result in both cases.
 */
package com.opera.android.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.opera.android.custom_views.StylingImageView;

import unnamed.RectPainter;
import unnamed.ThumbnailInfo;
import unnamed.ThumbnailLoader;
import unnamed.ThumbnailRenderer;

public class CoolDialThumbnail extends StylingImageView {
    private String url;
    private ThumbnailRenderer renderer;

    public CoolDialThumbnail(Context context) {
        super(context);
    }

    public CoolDialThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoolDialThumbnail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setUrl(String url) {
        // TextUtils.equals treats two nulls as equal, so only a real change discards the cached
        // renderer.
        if (!TextUtils.equals(this.url, url)) {
            this.url = url;
            renderer = null;
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Forces a redraw so custom renderer output reflects the new drawable state.
        invalidate();
        super.drawableStateChanged();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setUrl(null);
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setUrl(null);
        super.setImageDrawable(drawable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (url != null) {
            // Built once per URL using getWidth()/getHeight() at that moment; a later size change
            // does not rebuild it.
            if (renderer == null) {
                ThumbnailInfo info = new ThumbnailInfo(getContext(), url);
                renderer = new ThumbnailRenderer(getContext(), getWidth(), getHeight(), 0, info.key,
                        ThumbnailLoader.load(getContext(), url));
            }
            renderer.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
        RectPainter.draw(canvas, getWidth(), getHeight());
    }
}
