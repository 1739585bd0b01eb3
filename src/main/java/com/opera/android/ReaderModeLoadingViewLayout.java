/*
 * Lays out a reader-mode loading indicator. A spinner and an image sit side by side in a
 * horizontally centered row, with the text centered below the image. The children are looked up by
 * id in onFinishInflate, so the view must be inflated from a layout that contains those ids before
 * it is measured. On a theme change, the image is re-tinted with the current accent color.
 */
package com.opera.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.opera.android.custom_views.StylingImageView;

import unnamed.ColorPalette;
import unnamed.ThemeAware;

public class ReaderModeLoadingViewLayout extends ViewGroup implements ThemeAware {
    private View spinnerView, textView;
    private StylingImageView imageView;

    public ReaderModeLoadingViewLayout(Context context) {
        super(context);
    }

    public ReaderModeLoadingViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderModeLoadingViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        this.spinnerView = findViewById(R.id.progress);
        this.imageView = findViewById(R.id.loading_image);
        this.textView = findViewById(R.id.loading_description);
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        // Example: image 48 wide and 48 tall, spinner 24 wide, text 100 wide and 20 tall. Width is
        // max(72, 100) = 100 and height is 48 + 20 = 68. The spinner's height is not counted.
        setMeasuredDimension(Math.max(imageView.getMeasuredWidth() + spinnerView.getMeasuredWidth(), textView.getMeasuredWidth()), imageView.getMeasuredHeight() + textView.getMeasuredHeight());
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int rowWidth = imageView.getMeasuredWidth() + spinnerView.getMeasuredWidth();
        // With the width of 100 and a row of 72, the row starts at (100 - 72) / 2 = 14.
        int rowLeft = (getWidth() - rowWidth) / 2;
        // The spinner is centered vertically on the image: a 48-tall image and a 24-tall spinner
        // give top = 12.
        layoutView(spinnerView, rowLeft, (imageView.getMeasuredHeight() - spinnerView.getMeasuredHeight()) / 2);
        layoutView(imageView, spinnerView.getMeasuredWidth() + rowLeft, 0);
        layoutView(textView, (getWidth() - textView.getMeasuredWidth()) / 2, imageView.getMeasuredHeight());
    }

    private static void layoutView(View child, int l, int t) {
        child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
    }

    @Override
    public final void onThemeChanged() {
        imageView.setTint(ColorStateList.valueOf(ColorPalette.getAccentColor()));
    }
}
