/*
 * Seek bar that multiplies its thumb and its progress layer by a palette colour, and adds an extra
 * drawable state while the palette is themed. The constructor loads an optional thumb from a
 * styled attribute and then applies the tint. setThumb keeps a reference to the thumb so that
 * applyColorFilter can reach it later. onThemeChanged rebuilds the drawable state first and then
 * reapplies the tint.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import unnamed.ColorPalette;
import unnamed.DrawableLoader;
import unnamed.ResourceIds;
import unnamed.StateListener;
import unnamed.ThemeAware;
import unnamed.TintType;

public class SeekBar extends android.widget.SeekBar implements ThemeAware, StateListener {

	/**
	 * Extra drawable state that is merged in only while ColorPalette reports a themed palette.
	 */
	private static final int[] colorAttrs = { 2130772101 };

	private Drawable thumbDrawable;

	public int tintType = TintType.PRIMARY;
	public boolean tintEnabled = true;

	public SeekBar(Context context) {
		this(context, null);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.SeekBar);
		int thumbId = a.getResourceId(0, 0);
		a.recycle();

		// A resource id of zero means the attribute is unset, so the default thumb stays.
		if (thumbId !=  0) {
			setThumb(DrawableLoader.load(getContext(), thumbId));
		}

		applyColorFilter();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		int offset = ColorPalette.isThemed() ? colorAttrs.length : 0;
		final int[] drawableState = super.onCreateDrawableState(extraSpace + offset);

		if (ColorPalette.isThemed()) {
			mergeDrawableStates(drawableState, colorAttrs);
		}

		return drawableState;
	}

	public final void applyColorFilter() {
		int tintColor;

		// Any tint type other than primary or secondary falls back to plain red.
		if (tintType == TintType.PRIMARY) {
			tintColor = ColorPalette.getPrimaryColor();
		} else if (tintType == TintType.SECONDARY) {
			tintColor = ColorPalette.getSecondaryColor();
		} else {
			tintColor = Color.RED;
		}

		PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

		if (thumbDrawable != null) {
			// mutate() gives this view its own drawable state, so the filter does not spread to
			// other users of the same resource. A null filter clears any earlier tint.
			thumbDrawable.mutate().setColorFilter(tintEnabled ? filter : null);
		}

		// The progress drawable must be a LayerDrawable with an android.R.id.progress layer. Only
		// that layer is tinted, and the track behind it is left as it is.
		if (getProgressDrawable() != null) {
			((LayerDrawable) getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).mutate().setColorFilter(tintEnabled ? filter : null);
		}
	}

	@Override
	final public void onThemeChanged() {
		refreshDrawableState();
		applyColorFilter();
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);

		thumbDrawable = thumb;
	}
}
