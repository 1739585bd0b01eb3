/*
 * A bar showing a message and an undo button, built on the width-capped layout. After inflation it
 * caches its two child views, sets its bottom margin from the navigation bar height and turns
 * drawing on so that onDraw runs and can notify the public listener each time the bar is drawn. A
 * change of layout direction swaps the two children's backgrounds on KitKat and later. The message
 * text is carried through saved instance state.
 */
package com.allavel.libs.undobar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.AppUtils;
import unnamed.DimensionUtils;
import unnamed.DrawCallback;

public class UndoBarView extends MaxWidthLinearLayout {
    public DrawCallback listener;

    private TextView messageView;
    private View undoButton;

    private Drawable messageBackground;
    private Drawable undoBackground;

    public UndoBarView(final Context context) {
        super(context);
    }

    public UndoBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UndoBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Assumes the parent supplies MarginLayoutParams, since the cast fails otherwise; setting
        // the params back applies the new bottom margin.
        final MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.bottomMargin = DimensionUtils.getNavigationBarHeight(getContext());
        setLayoutParams(lp);

        messageView = (TextView) findViewById(R.id.undobar_message);
        DimensionUtils.showKeyboard(messageView);
        undoButton = findViewById(R.id.undobar_button);
        messageView.setEnabled(false);
        // Without this the layout skips onDraw, and the draw listener would never be called.
        setWillNotDraw(false);
    }

    @Override
    public final void setRightToLeft(boolean rtl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Direction is read from the undo button, not from the rtl argument.
            final boolean rtlDirection = AppUtils.isRtl(undoButton);

            // The original backgrounds are captured only on the first call, so later calls always
            // swap from the same original pair rather than from an already swapped one.
            if (messageBackground == null) {
                messageBackground = messageView.getBackground();
                undoBackground = undoButton.getBackground();
            }

            messageView.setBackground(rtlDirection ? undoBackground : messageBackground);
            undoButton.setBackground(rtlDirection ? messageBackground : undoBackground);
        }

        super.setRightToLeft(rtl);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The minimum height comes from a fixed resource, whatever the children need.
        return getResources().getDimensionPixelSize(R.dimen.undobar_minheight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (listener != null) {
            listener.onDrawn();
        }
    }

    public void setMessage(final CharSequence message) {
        messageView.setText(message);
    }

    public final void setUndoClickListener(final View.OnClickListener listener) {
        undoButton.setOnClickListener(listener);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);

        // Only the message text is added; everything else comes from the superclass state.
        savedState.text = messageView.getText().toString();

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // States this view did not produce are handed to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setMessage(savedState.text);
    }

    /**
     * Wraps the superclass state and adds the message text; writeToParcel and the parcel
     * constructor must write and read the fields in the same order.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        String text;

        SavedState(final Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(text);
        }

        private SavedState(final Parcel parcel) {
            super(parcel);

            text = parcel.readString();
        }
    }
}
