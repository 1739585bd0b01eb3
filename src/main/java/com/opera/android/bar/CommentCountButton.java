/*
 * Badge button that shows a comment count. setCount stores the number and setShown toggles
 * drawing; both call invalidate so the badge text from getBadgeText is redrawn. The badge draws
 * only while it is shown and the base class also allows drawing.
 */
package com.opera.android.bar;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BadgeButton;

public class CommentCountButton extends BadgeButton
{
    /**
     * Package-private so the toolbar can add to or subtract from the current value.
     */
    int count;

    private boolean visible = true;

    public CommentCountButton(Context context)
    {
        super(context, null);
    }

    public CommentCountButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CommentCountButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public final void setCount(int value)
    {
        count = value;
        invalidate();
    }

    final void setShown(boolean isVisible)
    {
        if (visible != isVisible)
        {
            visible = isVisible;
            invalidate();
        }
    }

    @Override
    protected final String getBadgeText()
    {
        return String.valueOf(count);
    }

    @Override
    protected final float getBadgeOffset()
    {
        return -0.08f;
    }

    @Override
    protected final boolean shouldDraw()
    {
        return visible && super.shouldDraw();
    }
}
