/*
 * Frame layout drawn as a card: its background is wrapped in a RoundedBackgroundDrawable tinted by
 * a multiply color filter, taken from the theme unless a fixed color attribute was given, with an
 * optional foreground drawn over the children. Padding is kept as stored padding plus insets, and
 * the difference between the two shrinks the hit rect. If a content child id is set, a
 * ContentLayoutListener is registered while attached and its bottom bound is passed to the rounded
 * background before each draw. Color updates and state changes go through the attached ViewStyler.
 */
package com.opera.android.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorPalette;
import unnamed.ContentLayoutListener;
import unnamed.ResourceIds;
import unnamed.RoundedBackgroundDrawable;
import unnamed.ThemeAware;
import unnamed.ViewStyler;

public class CardView extends LayoutDirectionFrameLayout implements ThemeAware {
	protected final ViewStyler helper;
	/**
	 * Stored padding without insets; applyPadding sets the real padding to this plus insetsRect.
	 */
	private final Rect paddingRect;
	private final Rect insetsRect;
	private ContentLayoutListener layoutListener;
	private RoundedBackgroundDrawable roundedBackground;
	public View contentView;
	private Drawable foreground;
	private Drawable background;
	private int contentViewId;
	private boolean useThemeColor;
	public int cardBackgroundColor;

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		helper = ViewStyler.attach(this, 2);
		paddingRect = new Rect();
		insetsRect = new Rect();

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.CardView);

		helper.init(a, 0);
		foreground = a.getDrawable(1);
		invalidate();
		// With no foreground the view is marked as not drawing, so onDraw is skipped entirely.
		setWillNotDraw(foreground == null);

		// Attribute 2 is a default inset for all sides, overridden per side by attributes 3 to 6.
		int inset = a.getDimensionPixelSize(2, 0);
		insetsRect.left = a.getDimensionPixelSize(3, inset);
		insetsRect.top = a.getDimensionPixelSize(4, inset);
		insetsRect.right = a.getDimensionPixelSize(5, inset);
		insetsRect.bottom = a.getDimensionPixelSize(6, inset);

		contentViewId = a.getResourceId(7, -1);

		// Without attribute 8 the card follows the theme color and cardBackgroundColor stays 0.
		useThemeColor = !a.hasValue(8);
		cardBackgroundColor = a.getColor(8, 0);

		a.recycle();

		// XML padding becomes the stored padding, so applyPadding adds insets on top: padding 10
		// with inset 4 gives 14.
		paddingRect.left = getPaddingLeft();
		paddingRect.top = getPaddingTop();
		paddingRect.right = getPaddingRight();
		paddingRect.bottom = getPaddingBottom();

		applyPadding();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (contentViewId != -1) {
			contentView = findViewById(contentViewId);

			// A set content id that matches no descendant fails inflation.
			if (contentView == null) {
				throw new IllegalStateException("Child with id " + contentViewId + " not found");
			}

			layoutListener = new ContentLayoutListener(this);
		}

		updateColorFilter();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (layoutListener != null) {
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (layoutListener != null) {
			getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
	}

	@Override
	public void setBackground(Drawable background) {
		this.background = background;
		// The original drawable is kept for ViewStyler coloring, while the wrapper is what
		// actually gets set.
		roundedBackground = background == null ? null : new RoundedBackgroundDrawable(background);
		super.setBackground(roundedBackground);
		updateColorFilter();
	}

	public final void setCardBackgroundColor(int color) {
		// Tints through the styler only; cardBackgroundColor and the multiply filter are left as
		// they are.
		helper.setTint(ColorStateList.valueOf(color));
	}

	public final void setCardBackgroundColorList(ColorStateList colors) {
		helper.setTint(colors);
	}

	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		// Offsets are stored padding minus inset, e.g. stored 10 with inset 4 shrinks each side by
		// 6; a negative offset widens the hit rect.
		outRect.left += getLeftOffset();
		outRect.top += getTopOffset();
		outRect.right -= getRightOffset();
		outRect.bottom -= getBottomOffset();
	}

	public final int getLeftOffset() {
		return paddingRect.left - insetsRect.left;
	}

	public final int getTopOffset() {
		return paddingRect.top - insetsRect.top;
	}

	public final int getRightOffset() {
		return paddingRect.right - insetsRect.right;
	}

	public final int getBottomOffset() {
		return paddingRect.bottom - insetsRect.bottom;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (paddingRect == null) {
			// in constructor
			super.setPadding(left, top, right, bottom);
		} else {
			// Arguments are taken as total padding: setPadding(20, ...) with inset 8 stores 12,
			// and applyPadding brings it back to 20.
			paddingRect.set(left - insetsRect.left, top - insetsRect.top, right - insetsRect.right, bottom - insetsRect.bottom);
			applyPadding();
		}
	}

	public final void setInsets(int left, int top, int right, int bottom) {
		insetsRect.set(left, top, right, bottom);
		applyPadding();
	}

	private void applyPadding() {
		super.setPadding(paddingRect.left + insetsRect.left,
				paddingRect.top + insetsRect.top,
				paddingRect.right + insetsRect.right,
				paddingRect.bottom + insetsRect.bottom);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		helper.onDrawableStateChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		helper.onConfigurationChanged();
	}

	@Override
	@SuppressLint("WrongCall")
	public void draw(Canvas canvas) {
		helper.applyColor(background, 0);

		if (layoutListener != null) {
			// The background is drawn inside super.draw, so its bottom offset must be set first.
			roundedBackground.bottomOffset = layoutListener.bounds.bottom;
		}

		super.draw(canvas);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (foreground != null) {
			helper.applyColor(foreground, 1);
			foreground.setBounds(0, 0, getWidth(), getHeight());
			foreground.draw(canvas);
		}
	}

	@Override
	public final void onThemeChanged() {
		super.onThemeChanged();
		// Refreshed only when the card tracks the theme color.
		if (useThemeColor) {
			updateColorFilter();
		}
	}

	public final void updateColorFilter() {
		if (roundedBackground != null) {
			// MULTIPLY scales the wrapped drawable's colors by this color, so a white background
			// takes exactly this color.
			int color = useThemeColor ? ColorPalette.getCardBackgroundColor() :
                    cardBackgroundColor;
            roundedBackground.drawable.setColorFilter(
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
			invalidate();
		}
	}
}
