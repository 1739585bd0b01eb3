/*
 * A dialog title that forces an exact height when it has no text or is limited to one line, with a
 * separate height for the empty case. A multi-line title with text keeps the height spec it was
 * given.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.opera.android.R;

public class OperaDialogTitle extends StylingTextView {
    public OperaDialogTitle(Context context) {
        super(context);
    }

    public OperaDialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperaDialogTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightDimensionId;
        boolean isEmpty = TextUtils.isEmpty(getText());
        // An empty title gets the no-text height, and a non-empty one-line title gets the standard
        // height. When maxLines is above 1 and there is text, the original spec is kept.
        if (isEmpty || getMaxLines() <= 1) {
            Resources resources = getResources();
            if (isEmpty) {
                heightDimensionId = R.dimen.dialog_title_height_no_text;
            } else {
                heightDimensionId = R.dimen.dialog_title_height;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(heightDimensionId), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
