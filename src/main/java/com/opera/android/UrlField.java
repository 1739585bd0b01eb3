/*
 * An edit text that stops the view from scrolling to the cursor when it gains focus, until the
 * user edits the text or moves the selection. onFocusChanged raises focusing and scrollBlocked
 * around the framework's focus handling, so selection changes made during that call keep the
 * block. bringPointIntoView refuses to scroll while the block holds. Selection changes made later,
 * and any text change, lift the block. The view also clips its drawing to the padded area. When it
 * is right-aligned and scrolls horizontally, it scrolls to the end of the text whenever its size
 * changes.
 */
package com.opera.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import com.opera.android.custom_views.ObservableEditText;

import unnamed.SimpleTextWatcher;

/**
 * This is a customized EditText that optimized for managing the url.
 * Its usage is essentially the same as a regular EditText.
 */
public class UrlField extends ObservableEditText {
    /**
     * Any text change lifts the scroll block, so typing scrolls to the cursor as usual.
     */
    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            scrollBlocked = false;
        }
    };
    
    /**
     * Kept in step with setHighlightColor; initView fills in light gray only if it is still zero.
     */
    int highlightColor;
    // Keeps the view from scrolling to the cursor after gaining focus until the text or selection changes.
    boolean scrollBlocked;
    private boolean horizontallyScrolling;
    /**
     * True only while super.onFocusChanged runs for a gain of focus.
     */
    private boolean focusing;
    
    public UrlField(final Context context) {
        super(context);
        initView();
    }
    
    public UrlField(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public UrlField(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView() {
        // This field has no initializer, so a color already stored through setHighlightColor
        // during the super constructor is kept, and only a zero value gets the default.
        if (highlightColor == 0)
            highlightColor = Color.rgb(0xc0, 0xc0, 0xc0);
        addTextChangedListener(textWatcher);
    }

    /* (non-Javadoc)
     * @see android.widget.TextView#onSelectionChanged(int, int)
     */
    @Override
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        // Selection changes made as part of gaining focus must not lift the block; only later
        // ones, from the user or code, do.
        if (!focusing)
            scrollBlocked = false;
        super.onSelectionChanged(selStart, selEnd);
    }

    /* (non-Javadoc)
     * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        // Both flags are set before super so that any scroll or selection change triggered inside
        // the framework's focus handling is refused and does not unblock.
        if (focused)
            focusing = scrollBlocked = true;
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Once focus handling is done, the next selection change counts as a real one and lifts
        // the block.
        if (focused)
            focusing = false;
    }

    /* (non-Javadoc)
     * @see android.widget.TextView#bringPointIntoView(int)
     */
    @Override
    public boolean bringPointIntoView(final int offset) {
        // While blocked, it reports that no scroll took place.
        return (scrollBlocked ? false : super.bringPointIntoView(offset));
    }
    
    /* (non-Javadoc)
     * @see android.widget.TextView#setHighlightColor(int)
     */
    @Override
    public void setHighlightColor(final int color) {
        super.setHighlightColor(color);
        highlightColor = color;
    }
    
    /* (non-Javadoc)
     * @see android.widget.TextView#setHorizontallyScrolling(boolean)
     */
    @Override
    public void setHorizontallyScrolling(final boolean whether) {
        super.setHorizontallyScrolling(whether);
        // Recorded because onSizeChanged scrolls to the end only for horizontally scrolling
        // fields.
        horizontallyScrolling = whether;
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        final int left = scrollX + getPaddingLeft();
        final int right = scrollX + getWidth() - getPaddingRight();
        // If the padding leaves no width, nothing is drawn at all.
        if ((right - left) > 0) {
            final int saveCount = canvas.save();
            // The canvas is in scrolled content coordinates, so the scroll offsets are added to
            // keep the clip on the visible padded box.
            canvas.clipRect(left, scrollY + getPaddingTop(), right, scrollY + getHeight() - getPaddingBottom());
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        final int gravity = getGravity();
        final boolean rightAlign = ((gravity & Gravity.RIGHT) == Gravity.RIGHT);
        final Layout layout = getLayout();

        // Aligns the right end of the text with the right padding edge. For example, with a layout
        // width of 500, w of 300 and paddings of 10 and 10, it scrolls to 500 - 300 + 20 = 220,
        // and the 280 visible pixels then show the last part of the layout.
        if (rightAlign && horizontallyScrolling && layout != null) {
            scrollTo(layout.getWidth() - w + getPaddingLeft() + getPaddingRight(), 0);
        }
    }
}
