/*
 * Toolbar container that always measures its height unconstrained and caches the result in a
 * MeasureHelper. While the incoming specs match the cache, the stored size is reused.
 * requestLayout and forceLayout mark the cache invalid, so any layout request forces a real
 * measure pass next time.
 */
package com.opera.android.bar;

import android.content.Context;
import android.graphics.Region;
import android.util.AttributeSet;

import unnamed.BaseToolBarContainer;
import unnamed.MeasureHelper;

public class BottomToolBarContainer extends BaseToolBarContainer {
	private final MeasureHelper measureHelper = new MeasureHelper();

	public BottomToolBarContainer(Context context) {
		super(context);
	}

	public BottomToolBarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomToolBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		// May be called from the super constructor before the field is set.
		if (measureHelper != null)
			measureHelper.valid = false;
	}

	@Override
	public void forceLayout() {
		super.forceLayout();
		if (measureHelper != null)
			measureHelper.valid = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height limit is discarded, so the toolbar takes whatever height its content
		// asks for.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (measureHelper.isCacheValid(widthMeasureSpec, heightMeasureSpec))
			setMeasuredDimension(measureHelper.cachedWidth, measureHelper.cachedHeight);
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			measureHelper.updateCache(widthMeasureSpec, heightMeasureSpec, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	public boolean gatherTransparentRegion(Region region) {
		// Reports the view as opaque without adding any transparent area to the region.
		return true;
	}
}
