/*
 * Builds the view's text once after inflation from a formatted string resource with two arguments.
 * Inside it, the <continue>...</continue> tag pair gets a text appearance and the
 * <terms>...</terms> pair gets a colour pair with a normal and a disabled colour.
 * AppUtils.applySpans receives the message with both TagSpans, and the result is stored as
 * spannable text. DimensionUtils.init runs before this work and DimensionUtils.apply runs on the
 * finished view afterwards.
 */
package com.opera.android.startup.view;

import android.content.Context;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AppUtils;
import unnamed.ColorPairSpan;
import unnamed.DimensionUtils;
import unnamed.ResourceUtils;
import unnamed.TagSpan;

public class TermsAndConditionsView extends TextView {
    public TermsAndConditionsView(Context context) {
        super(context);
    }

    public TermsAndConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TermsAndConditionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        DimensionUtils.init();

        String continueSpec = getResources().getString(2131296282);
        // The second format argument is the same resource string read into continueSpec just
        // above.
        String message = getResources().getString(2131296286, getResources().getString(2131296257), continueSpec);

        int color = ResourceUtils.getColor(getContext(), 2131689645);
        int disabledColor = ResourceUtils.getColor(getContext(), 2131689667);
        ColorPairSpan colors = new ColorPairSpan(color, disabledColor);

        TextAppearanceSpan appearance = new TextAppearanceSpan(getContext(), 2131624166);
        TagSpan continueSpan = new TagSpan("<continue>", "</continue>", appearance);
        TagSpan termsAndConditionsSpan = new TagSpan("<terms>", "</terms>", colors);

        setText(AppUtils.applySpans(message, new TagSpan[]{continueSpan, termsAndConditionsSpan}), BufferType.SPANNABLE);

        DimensionUtils.apply(this);
    }
}
