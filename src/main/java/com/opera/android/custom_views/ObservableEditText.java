package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import unnamed.EditTextListener;

public class ObservableEditText extends TextDirectionEditText {
    public EditTextListener listener;

    public ObservableEditText(Context context) {
        super(context);
    }

    public ObservableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is intercepted only while a listener is set; otherwise the default pre-IME handling
        // applies.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.listener == null) {
            return super.onKeyPreIme(keyCode, event);
        }
        // The listener is told only on ACTION_UP. The key down is still consumed so the pair stays
        // together.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            this.listener.onBackPressed(this);
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The listener is notified before the base class processes the focus change.
        if (this.listener != null) {
            this.listener.onFocusChanged(this, focused);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // onBeforePaste fires even if the paste then fails.
        if (id == android.R.id.paste && this.listener != null) {
            this.listener.onBeforePaste();
        }
        boolean result = super.onTextContextMenuItem(id);
        // onPaste and onCopy fire only when the base class reports that the item was handled.
        if (result && this.listener != null) {
            if (id == android.R.id.paste) {
                this.listener.onPaste(this);
            } else if (id == android.R.id.copy) {
                this.listener.onCopy();
            }
        }
        return result;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (this.listener != null) {
            this.listener.onSelectionChanged();
        }
    }
}
