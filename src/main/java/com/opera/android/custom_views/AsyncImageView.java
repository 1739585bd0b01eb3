/*
 * Image view that fetches a bitmap by URL through ImageLoader, but sends the request only once the
 * view is attached and visible or being drawn, and shows a placeholder until the image arrives.
 * Load calls record the URL, size and flags and set pendingLoad; tryLoad, run from the load call
 * and from every onDraw, sends the request when conditions allow. Detaching or becoming invisible
 * cancels the request, clears the image and re-arms pendingLoad so the same load repeats later,
 * while reset drops it for good. Images not served from memory fade in as the placeholder fades
 * out.
 */
package com.opera.android.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.DimensionUtils;
import unnamed.DrawableLoader;
import unnamed.ImageLoader;
import unnamed.LoadCallback;
import unnamed.LoadListener;
import unnamed.LoadParams;
import unnamed.LoadRequest;
import unnamed.RequestOptions;
import unnamed.ResourceIds;
import unnamed.SimpleLoadListener;

public class AsyncImageView extends StylingImageView {

    /**
     * The in-flight request, or null; cleared by the load callback and by cancelRequest.
     */
    LoadRequest request;
    /**
     * Handed to the loader with each request; updateLoadParams keeps its visible flag and priority
     * current.
     */
    private final LoadParams loadParams = new LoadParams();
    /**
     * True only while setImageDrawable runs, so requestLayout can skip the layout pass for
     * drawable swaps.
     */
    private boolean settingDrawable;
    private boolean visible;
    private boolean attached;
    /**
     * Set by loadWithFlags and cleared only by reset; tells clearState to re-arm pendingLoad.
     */
    private boolean loading;
    private boolean hasOptions;

    private boolean pendingLoad;
    private Drawable placeholder;
    ValueAnimator fadeAnimator;
    private RequestOptions requestOptions;

    /**
     * Parameters of the latest load call, kept so tryLoad can send the request later.
     */
    private int width;
    private int height;
    private String url;
    private int flags;
    private Object extra;
    public LoadCallback listener;
    /**
     * Shared by all instances and set on the first load(url) call to the larger display dimension,
     * e.g. 1920 on a 1080x1920 screen.
     */
    private static int defaultSize;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.AsyncImageView);

        int placeholderRes = ta.getResourceId(0, 0);

        ta.recycle();

        if (placeholderRes != 0) {
            setPlaceholder(DrawableLoader.getDrawable(getContext(), placeholderRes));
        }
    }
    
    /**
     * This listener travels in loadParams to the loader; the public listener field instead gets
     * onImageLoaded and onImageFailed from this view's own callback.
     */
    public final void setLoadListener(LoadListener loadListener) {
        loadParams.listener = loadListener;
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        settingDrawable = true;
        super.setImageDrawable(drawable);
        settingDrawable = false;
    }
    
    public final void reset() {
        clearState();
        loading = false;
        pendingLoad = false;
        hasOptions = false;
        requestOptions = null;
    }

    private void clearState() {
        cancelRequest();
        cancelAnimation();

        setImageDrawable(null);

        if (loading) { // allow loading with the same params again and again
            pendingLoad = true;
        }
    }

    private void cancelRequest() {
        if (request != null) {
            ImageLoader.cancel(request);
            request = null;
        }
    }

    private void cancelAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    public final void setPlaceholder(Drawable drawable) {
        placeholder = drawable;

        if (placeholder != null) {
            placeholder.setBounds(0, 0, placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
        }

        invalidate();
    }

    public final void setRequestOptions(RequestOptions options) {
        hasOptions = true;
        requestOptions = options;
    }

    public final void load(String url) {
        if (defaultSize == 0) {
            defaultSize = Math.max(DensityUtils.getDisplayWidth(), DensityUtils.getDisplayHeight());
        }

        loadWithFlags(url, defaultSize, defaultSize, 0);
    }

    public final void loadSized(String url, int width, int height) {
        loadWithFlags(url, width, height, 0);
    }

    public final void loadWithFlags(String url, int width, int height, int flags) {
        cancelRequest();
        cancelAnimation();
        setImageDrawable(null);

        extra = null;
        if (hasOptions) {
            // Setting options at all, even null, adds bits 0x40 and 0x80; non-null options also
            // add 0x100 and travel as extra.
            flags |= 0x40 | 0x80;
            if (requestOptions != null) {
                flags |= 0x100;
                extra = requestOptions;
            }
        }
        
        // Stays true after completion. Only reset clears it.
        loading = true;

        this.pendingLoad = true;

        this.width = width;
        this.height = height;
        this.flags = flags;
        this.url = url;

        tryLoad(null);
    }

    private void tryLoad(Canvas canvas) {
        // The view counts as on screen if its last visibility check passed or if
        // BitmapUtils.isDrawing accepts the canvas; from loadWithFlags the canvas is null.
        boolean onScreen = visible || BitmapUtils.isDrawing(canvas);

        if (pendingLoad && onScreen && attached) {
            // Cleared before the request so later onDraw calls don't send it again.
            pendingLoad = false;

            request = ImageLoader.load(getContext().getApplicationContext(), url, width, height, flags, extra, loadParams, new SimpleLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, boolean fromMemory) {
                    request = null;
                    if (bitmap == null) {
                        if (listener != null) {
							listener.onImageFailed();
                        }
                    } else {
                        setImageDrawable(new BitmapDrawable(getResources(), bitmap));

                        if (!fromMemory) {
                            // Runs from 0 to 510 over 400 ms, linearly since a null interpolator
                            // means linear; onDraw maps the first half to the image fading in and
                            // the second half to the placeholder fading out.
                            fadeAnimator = ValueAnimator.ofInt(0, 255 * 2);
                            fadeAnimator.setDuration(400);
							fadeAnimator.setInterpolator(null);
                            fadeAnimator.start();
                        }

                        if (listener != null) {
                        	listener.onImageLoaded();
                        }
                    }
                }
            });
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        // Visibility is sampled before super; the request itself goes out from tryLoad on a later
        // onDraw or load call.
        visible = DimensionUtils.isVisibleOnScreen(this);
        attached = true;
        super.onAttachedToWindow();
        updateLoadParams();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        
        clearState();
        
        updateLoadParams();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = DimensionUtils.isVisibleOnScreen(this);
        // Invalidating leads to onDraw, which retries a pending load.
        if (visible) {
            invalidate();
        } else {
            clearState();
        }
        updateLoadParams();
    }

    @Override
    public void requestLayout() {
        // ImageView asks for layout when the drawable's size changes; skipping that here keeps the
        // view's size fixed as images arrive.
        if (!settingDrawable) {
            super.requestLayout();
        }
    }

    @Override
	protected void onDraw(Canvas canvas) {
    	tryLoad(canvas);

		Drawable drawable = getDrawable();
		int placeholderAlpha;
		int drawableAlpha = 255;

		// Example: at v = 100 the image draws at alpha 100 with the placeholder opaque; at v = 400
		// the image is opaque and the placeholder is at 110.
		if (fadeAnimator != null && (fadeAnimator.isStarted() || fadeAnimator.isRunning())) {
			int v = (int) fadeAnimator.getAnimatedValue();
			placeholderAlpha = Math.min((255 * 2) - v, 255);
			drawableAlpha = Math.min(v, 255);
		} else {
			// Once the fade is over the placeholder shows only while there is no drawable.
			fadeAnimator = null;
			placeholderAlpha = drawable == null ? 255 : 0;
		}

		if (placeholder != null && placeholderAlpha != 0) {
			int maxW = getWidth() - getPaddingLeft() - getPaddingRight();
			int maxH = getHeight() - getPaddingTop() - getPaddingBottom();

			int saveCount = canvas.save();

			int placeholderW = placeholder.getBounds().width();
			int placeholderH = placeholder.getBounds().height();

			// Fits the placeholder into the padded area keeping its ratio, never enlarging it:
			// 100x50 bounds in an 80x80 area become 80x40, shifted 20 down to center, drawn at
			// scale 0.8.
			if (placeholderW > maxW) {
				placeholderH = placeholderH * maxW / placeholderW;
				placeholderW = maxW;
			}

			if (placeholderH > maxH) {
				placeholderW = placeholderW * maxH / placeholderH;
				placeholderH = maxH;
			}

			canvas.translate(
					getPaddingLeft() + (maxW - placeholderW) / 2,
					getPaddingTop() + (maxH - placeholderH) / 2
			);

			float scale = (float) placeholderW / placeholder.getBounds().width();
			canvas.scale(scale, scale);

			placeholder.setAlpha(placeholderAlpha);
			placeholder.draw(canvas);
			// Restoring alpha keeps the fade value from sticking to the placeholder between
			// frames.
			placeholder.setAlpha(255);

			canvas.restoreToCount(saveCount);
		}

		if (drawable != null) {
			drawable.setAlpha(drawableAlpha);
			super.onDraw(canvas);
			drawable.setAlpha(255);
		} else {
			super.onDraw(canvas);
		}

		// While an animator is held, keep redrawing each frame; the else branch above drops it
		// once the fade ends.
		if (fadeAnimator != null) {
			invalidate();
		}
    }
    
    private void updateLoadParams() {
        // Priority 10 when attached and visible, 0 when attached but hidden, -10 when detached.
        if (visible && attached) {
            loadParams.visible = true;
            loadParams.priority = 10;
        } else {
            loadParams.visible = false;
            loadParams.priority = attached ? 0 : -10;
        }
    }

}
