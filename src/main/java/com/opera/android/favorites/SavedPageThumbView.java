/*
 * Shows a saved page's thumbnail: onLayout records the view size and setEntry records the entry,
 * and each then runs loadThumbnail, which picks one of three sources. An empty thumbnail path
 * gives the bundled placeholder bitmap, an existing zero-length file gives a placeholder built
 * from the page's favicon and site color, and any other path is decoded asynchronously by
 * ImageLoader at the view's size. onDraw prefers the bitmap, falls back to the placeholder, and
 * always adds a one-pixel border.
 */
package com.opera.android.favorites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import unnamed.AppCore;
import unnamed.DecodeHelper;
import unnamed.Favicon;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadRequest;
import unnamed.ImageLoader;
import unnamed.RectPainter;
import unnamed.SavedPageEntry;
import unnamed.SiteColors;
import unnamed.ThumbnailPlaceholder;

/**
 * View that displays a saved page thumbnail image.
 */
public class SavedPageThumbView extends View {

	private final Rect bounds = new Rect();
	private SavedPageEntry entry;

	/**
	 * Width of the last started image load; a layout at a different width starts a new load, and
	 * setEntry resets it to 0.
	 */
	private int loadedWidth;
	/**
	 * URL the current placeholder was built for, so repeated layouts do not rebuild it.
	 */
	private String loadedUrl;

	Bitmap bitmap;

	ImageLoadRequest loadTask;

	// Drawn when the thumbnail file is empty
	private ThumbnailPlaceholder placeholder;

	public SavedPageThumbView(Context context) {
		super(context);
	}

	public SavedPageThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SavedPageThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		bounds.set(0, 0, right - left, bottom - top);
		loadThumbnail(changed);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, bounds, null);
		} else if (placeholder != null) {
			placeholder.draw(canvas);
		}
		
		RectPainter.drawBorder(bounds.left, bounds.top, bounds.right, bounds.bottom, 
				1, 1, 1, 1, canvas, 855638016);
	}

	/**
	 * Resets all loaded state before loading, so the previous entry's image is never shown for the
	 * new one.
	 */
	public final void setEntry(SavedPageEntry entry) {
		if (this.entry != entry) {
			this.entry = entry;
			loadedWidth = 0;
			cancelLoad();
			loadedUrl = null;
			placeholder = null;

			if (this.entry != null) {
				loadThumbnail(true);
			}

			invalidate();
		}
	}

	private void loadThumbnail(boolean forceReload) {
		// Before layout the size is 0 and nothing loads; onLayout calls this again later. Without
		// an entry nothing loads either; setEntry calls this again.
		if (entry != null && getWidth() > 0 && getHeight() > 0) {
			String thumbnailPath = this.entry.getThumbnailPath();

			if (!TextUtils.isEmpty(thumbnailPath)) {
				final File file = new File(thumbnailPath);
				if (file.exists() && file.length() == 0) {
					
					final String url = this.entry.getUrl();
					if (!TextUtils.equals(loadedUrl, url)) {
						Favicon favicon = new Favicon(getContext(), url);
						loadedUrl = url;
						placeholder = new ThumbnailPlaceholder(getContext(), getWidth(), getHeight(), 0.0f, favicon.image, SiteColors.getColor(getContext(), url));
						// Also clears bitmap, which lets onDraw fall through to the new
						// placeholder.
						cancelLoad();
						invalidate();
					}
				} else if (forceReload || loadedWidth != getWidth()) {
					loadedWidth = getWidth();
					cancelLoad();

					// The callback stores the bitmap and clears loadTask; a null bitmap falls back
					// to the bundled placeholder.
					loadTask = ImageLoader.load(AppCore.getContext(), thumbnailPath, getWidth(), getHeight(), 40, new ImageLoadCallback() {
						@Override
						public void onLoaded(Bitmap bitmap, boolean immediate) {
							SavedPageThumbView.this.bitmap = bitmap;
							loadTask = null;

							if (SavedPageThumbView.this.bitmap == null) {
								setDefaultBitmap();
							}

							invalidate();
						}
					});
				}
			} else {
				setDefaultBitmap();
			}
		}
	}

	/**
	 * Clears the bitmap even when no load is pending, so every caller leaves the view without a
	 * bitmap until a new one arrives.
	 */
	private void cancelLoad() {
		if (loadTask != null) {
			ImageLoader.cancel(loadTask);
			loadTask = null;
		}
		bitmap = null;
	}

	final void setDefaultBitmap() {
		cancelLoad();

		// Decode unscaled with a low bit depth
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		DecodeHelper.prepare();
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.saved_page_placeholder, options);
		invalidate();
	}
}
