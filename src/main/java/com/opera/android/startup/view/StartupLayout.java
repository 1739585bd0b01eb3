/*
 * Stacks up to three children found by id in onFinishInflate: an optional logo centred near the
 * top, a content view, and a footer pinned to the bottom. onMeasure splits the height among them
 * and stores logoTopPadding and contentFillsHeight, which onLayout then reads, so layout relies on
 * a measure pass having run first. The logo is hidden in landscape or when a boolean resource is
 * false, and this check runs again on each configuration change. Unless the content's layout
 * height is MATCH_PARENT, the content is centred vertically in the space between the logo block
 * and the footer.
 */
package com.opera.android.startup.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.DensityUtils;

public class StartupLayout extends ViewGroup {

    private View logoView;
    private View contentView;
    private View footerView;

    private int logoTopPadding;
    private int sectionSpacing;

    private boolean contentFillsHeight;

    public StartupLayout(Context context) {
        super(context);
    }

    public StartupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        logoView = findViewById(2131755301);
        contentView = findViewById(2131755275);
        footerView = findViewById(2131755968);

        // Gap placed above the content when no logo is shown, and kept free again below the
        // content.
        sectionSpacing = getResources().getDimensionPixelSize(2131492880);

        updateLogoVisibility();
    }

    private void updateLogoVisibility() {
        if (logoView != null) {
            boolean landscapeOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean showLogo = getResources().getBoolean(2131361793) && !landscapeOrientation;

            if (showLogo) {
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLogoVisibility();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = MeasureSpec.getSize(heightSpec);

        if (logoView != null && logoView.getVisibility() != View.GONE) {
            // The logo gets 30% of the height divided by 3.4, capped by the
            // DensityUtils.dpToPx(68f) value; with 1000 px and a cap of 100 this is 300 / 3.4,
            // truncated to 88.
            int maxLogoHeight = (int) Math.min((int) (height * 0.3f) / 3.4f, DensityUtils.dpToPx(68f));

            // Space above and below the logo; 88 gives (int) 105.6 = 105, so the whole logo block
            // takes 88 + 2 * 105 = 298 px.
            logoTopPadding = (int) (maxLogoHeight * 1.2f);

            int logoHeightSpec = MeasureSpec.makeMeasureSpec(maxLogoHeight, MeasureSpec.AT_MOST);
            measureChild(logoView, widthSpec, logoHeightSpec);

            height -= (maxLogoHeight + (logoTopPadding * 2));
        } else {
            height -= sectionSpacing;
        }

        if (footerView != null && footerView.getVisibility() != View.GONE) {
            // The footer may use whatever height the logo block left; its measured height is then
            // subtracted before the content is measured.
            int footerHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            measureChild(footerView, widthSpec, footerHeightSpec);
            height -= footerView.getMeasuredHeight();
        }

        int contentHeight = height - sectionSpacing;

        if (contentView != null) {
            contentFillsHeight = contentView.getLayoutParams().height == LayoutParams.MATCH_PARENT;

            // AT_MOST lets wrap_content content come out shorter than the space, which onLayout
            // uses to centre it.
            int contentHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);
            measureChild(contentView, widthSpec, contentHeightSpec);
        }

        int width = MeasureSpec.getSize(widthSpec);
        // The view always reports the full offered size, whatever the spec modes and the
        // children's needs.
        height = MeasureSpec.getSize(heightSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int bottomY = getHeight();

        if (footerView != null && footerView.getVisibility() != View.GONE) {
            int height = footerView.getMeasuredHeight();
            int footerTop = bottomY - height;
            int footerBottom = bottomY;
            int footerLeft = 0;
            int footerRight = getWidth();

            footerView.layout(footerLeft, footerTop, footerRight, footerBottom);

            bottomY = footerTop;
        }

        // Bottom edge of the content region: one section spacing above the footer, or above the
        // view's bottom when there is no footer.
        int contentHeight = bottomY - sectionSpacing;
        int contentY = 0;

        int logoHeight = 0;

        if (logoView != null && logoView.getVisibility() != View.GONE) {
            int width = logoView.getMeasuredWidth();
            int height = logoView.getMeasuredHeight();
            int logoLeft = (getWidth() - width) / 2;
            int logoRight = logoLeft + width;
            int logoTop = logoTopPadding;
            int logoBottom = logoTop + height;

            logoView.layout(logoLeft, logoTop, logoRight, logoBottom);

            contentY = logoTop + height + logoTopPadding;
            // Holds the top padding, not the logo height, so contentY - logoHeight is the bottom
            // edge of the logo itself.
            logoHeight = logoTopPadding;
        } else {
            contentY += sectionSpacing;
        }

        if (contentView != null) {
            if (!contentFillsHeight) {
                int freeSpace = contentHeight - contentY + logoHeight - contentView.getMeasuredHeight();
                // Centres the content between the logo's bottom (or the section spacing) and
                // contentHeight; for example, contentHeight 860, a logo bottom at 193 and content
                // 400 tall give freeSpace 267 and a top of 133 + 193 = 326.
                contentY = freeSpace / 2 + (contentY - logoHeight);
            }

            int contentLeft = 0;
            int contentTop = contentY;
            int contentRight = getWidth();
            int contentBottom = contentTop + contentView.getMeasuredHeight();

            contentView.layout(contentLeft, contentTop, contentRight, contentBottom);
        }
    }
}
