/*
 * A card used as a dialog body. Unless it is given an exact width, it sets its width to the
 * smaller of a maximum dimension and the screen width minus edge margins. Its height spec passes
 * through unchanged.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.opera.android.R;

import unnamed.DimensionUtils;

public class OperaDialogView extends CardView {
    /**
     * Initialised during construction, before any constructor body runs.
     */
    private final int maxWidth = getResources().getDimensionPixelSize(R.dimen.dialog_max_width);

    public OperaDialogView(Context context) {
        super(context);
    }

    public OperaDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperaDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Each margin is the edge margin minus the card's offset on that side, floored at 0: an
        // edge margin of 16 with an offset of 4 gives 12.
        int leftMargin = Math.max(0, getResources().getDimensionPixelSize(R.dimen.edge_margin) - getLeftOffset());
        int rightMargin = Math.max(0, getResources().getDimensionPixelSize(R.dimen.edge_margin) - getRightOffset());
        Resources resources = getResources();
        // Example: if dpToPx turns the screen width into 720 and both margins are 12, the width is
        // 696 unless maxWidth is smaller. The parent's non-exact width spec is discarded.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(this.maxWidth, DimensionUtils.dpToPx(resources.getConfiguration().screenWidthDp, resources) - leftMargin - rightMargin), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
