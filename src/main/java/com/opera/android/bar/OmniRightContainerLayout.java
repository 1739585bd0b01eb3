/*
 * Layout that shifts the comments button horizontally by a pixel offset read from resources and
 * draws its children from last to first.
 */
package com.opera.android.bar;

import android.content.Context;
import android.util.AttributeSet;

import com.opera.android.R;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;
import com.opera.android.custom_views.StylingImageButton;
import com.opera.android.custom_views.StylingImageView;

import unnamed.ButtonStyle;

public class OmniRightContainerLayout extends LayoutDirectionLinearLayout
{
    private final int offset;

    public OmniRightContainerLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Read once at construction; the other two constructors delegate here.
        offset = getResources().getDimensionPixelSize(2131493211);
    }

    public OmniRightContainerLayout(Context context) {
        this(context, null);
    }

    public OmniRightContainerLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Creates a ButtonStyle if the button has none, then applies the negated offset as its X
        // offset.
        StylingImageView imageView = (StylingImageButton) findViewById(R.id.comments);
        if (imageView.imageStyle == null)
        {
            imageView.imageStyle = new ButtonStyle();
        }
        imageView.imageStyle.setXOffset(imageView, -offset);
        setChildrenDrawingOrderEnabled(true);

    }

    // Children are drawn in reverse order.
    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // With 3 children, drawing step 0 gets index 2 and step 2 gets index 0, so the first child
        // is drawn on top.
        return super.getChildDrawingOrder(childCount, childCount - i - 1);
    }
}
