package com.opera.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view that dims the content below it. */
public class Dimmer extends View {
    public Dimmer(Context context) {
        super(context);
    }

    public Dimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
