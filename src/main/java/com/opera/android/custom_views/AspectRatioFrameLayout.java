/*
 * Frame layout that, given a positive width-to-height ratio from its styled attributes, derives
 * one dimension from the other when exactly one is fixed by the parent, and otherwise measures
 * like a plain frame layout.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.ResourceIds;

public class AspectRatioFrameLayout extends FrameLayout {
	private float aspectRatio;

	public AspectRatioFrameLayout(Context context) {
		this(context, null);
	}

	public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.AspectRatioFrameLayout);
			aspectRatio = a.getFloat(1, aspectRatio);
			a.recycle();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		boolean fixedWidth = widthSpecMode == MeasureSpec.EXACTLY;
		boolean fixedHeight = heightSpecMode == MeasureSpec.EXACTLY;

		// A ratio of 0, the default when the attribute is absent, turns the rule off, and so do
		// specs where both sides or neither side is EXACTLY.
		if (aspectRatio <= 0 || (fixedWidth == fixedHeight)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		if (fixedWidth) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 300 with ratio 1.5 gives an exact height of 200; the cast truncates
			// any fraction.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY);
		} else {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * aspectRatio), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
