/*
 * Onboarding dialog view that fills in its message text and accent colours once inflated. On every
 * measure it drops its content section when the space left for it falls below a minimum height
 * read from resources. Each constructor reads that minimum itself because the field is final and
 * each inflation path goes through a different super constructor.
 */
package com.opera.android.onboarding.crickethub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.opera.android.custom_views.OperaDialogView;

import unnamed.AppUtils;
import unnamed.ColorStateUtils;
import unnamed.ResourceUtils;

public class OnboardingDialogView extends OperaDialogView
{
    private final int minContentHeight;
    private View dialogContent;

    public OnboardingDialogView(Context context)
    {
        super(context);
        this.minContentHeight = getResources().getDimensionPixelSize(2131492971);
    }

    public OnboardingDialogView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.minContentHeight = getResources().getDimensionPixelSize(2131492971);
    }

    public OnboardingDialogView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.minContentHeight = getResources().getDimensionPixelSize(2131492971);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // onMeasure dereferences this field on every pass, so it must be set before the first
        // measure.
        this.dialogContent = findViewById(2131755301);
        ((TextView)findViewById(2131755302)).setText(getResources().getString(2131296424, getResources().getString(2131296427)));
        // One accent colour tints one child and is the base colour of the other child's text
        // colour state list, which is paired with a second resource colour.
        int color = ResourceUtils.getColor(getContext(), 2131689704);
        AppUtils.applyColor(findViewById(2131755303), color);
        ((TextView)findViewById(2131755304)).setTextColor(ColorStateUtils.create(color, ResourceUtils.getColor(getContext(), 2131689489)));
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Hide the content when there is not enough room for it.
        this.dialogContent.setVisibility(View.VISIBLE);
        // Content is made visible before each measure so that a section hidden on an earlier,
        // smaller pass can come back once there is room again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.dialogContent.getMeasuredHeight() < this.minContentHeight)
        {
            this.dialogContent.setVisibility(View.GONE);
            // The dialog is measured a second time so that its size no longer includes the hidden
            // content.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
