/*
 * Drives a find-in-page bar: a text field plus search, next and previous buttons, all of which
 * post one shared, reused request object on an event bus. Each edit of the field posts a find, the
 * buttons and editor actions post find, next or previous, and performSearch posts a clear and
 * hides the keyboard. After inflation, a subscriber given this view is registered for main-thread
 * delivery. updateCounter reflects matchCount and matchIndex in the buttons and the counter text.
 * A keyboard request made without window focus is deferred until focus arrives.
 */
package com.opera.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.opera.android.bar.ActionBar;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;
import com.opera.android.custom_views.StylingImageButton;

import unnamed.AppUtils;
import unnamed.DimensionUtils;
import unnamed.EventBus;
import unnamed.FindAction;
import unnamed.FindRequest;
import unnamed.FindResultSubscriber;
import unnamed.ResourceUtils;
import unnamed.ThreadMode;
import unnamed.UiThread;

public class FindInPage extends LayoutDirectionLinearLayout
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
                   TextView.OnEditorActionListener {
    /**
     * Set when the keyboard was requested without window focus; onWindowFocusChanged consumes it
     * once focus arrives, and performSearch drops it.
     */
    private boolean pendingShow;

    public EditText searchInput;
    public StylingImageButton searchButton;
    public StylingImageButton nextButton;
    public StylingImageButton previousButton;
    public int matchCount;
    public int matchIndex;
    /**
     * The single request instance used for every post; each post changes the action and text of
     * this same object.
     */
    public FindRequest actionState;

    /**
     * Set when a search was started by editing the query, cleared by next and previous.
     */
    public boolean queryChanged = false;
    /**
     * Search query. Last, entered by user.
     */
    public String query = "";
    /**
     * When true, performSearch keeps the stored query instead of reading it from the field.
     */
    public boolean fromTextChange;

    public ActionBar actionBar;

    public FindInPage(Context context) {
        super(context);
    }

    public FindInPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The defStyle argument is ignored; this delegates to the two-argument constructor.
     */
    public FindInPage(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        searchInput = findViewById(R.id.search_input);
        searchButton = findViewById(R.id.find_search);
        nextButton = findViewById(R.id.find_next);
        previousButton = findViewById(R.id.find_previous);
        searchButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnFocusChangeListener(this);

        // Starts in the FIND state, so text edits post searches until performSearch switches the
        // state to CLEAR.
        actionState = new FindRequest(FindAction.FIND, "");

        EventBus.register(new FindResultSubscriber(this), ThreadMode.Main);
    }

    public final void performSearch() {
        // Does nothing while the state is already CLEAR; next, previous or a search editor action
        // must change the action before this can run again.
        if (actionState.action != FindAction.CLEAR) {
            if (!fromTextChange) {
                query = searchInput.getText().toString();
            }

            pendingShow = false;
            actionState.action = FindAction.CLEAR;
            // Because the text is cleared on the shared request, a later next or previous posts
            // empty text until a new find sets it.
            actionState.text = "";

            EventBus.post(actionState);

            DimensionUtils.hideKeyboard(searchInput);
        }
    }

    public final void requestKeyboard() {
        // With focus, the keyboard is shown on a later UI-thread turn; without focus, the request
        // is remembered for onWindowFocusChanged.
        if (hasWindowFocus()) {
            UiThread.post(new Runnable() {
                @Override
                public void run() {
                    DimensionUtils.showKeyboard(searchInput);
                }
            });
        } else {
            pendingShow = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (pendingShow && hasFocus) {
            // Cleared before requestKeyboard, which sets it again if focus has been lost by then.
            pendingShow = false;
            requestKeyboard();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.find_search) {
            performSearch();
        } else if (id == R.id.find_next) {
            findNext();
        } else if (id == R.id.find_previous) {
            findPrevious();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // On every edit, passes the normalized text to the wrapper's style helper and realigns the
        // field to the wrapper's direction.
        final LayoutDirectionLinearLayout layout = findViewById(R.id.search_wrapper);
        layout.getStyleHelper().setSearchText(AppUtils.normalizeForSearch(editable.toString()));

        final boolean rtlDirection = AppUtils.isRtl(layout);
        searchInput.setGravity(Gravity.CENTER_VERTICAL | (rtlDirection ? Gravity.RIGHT : Gravity.LEFT));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits made while the state is CLEAR are not searched; otherwise each change posts a find
        // with queryChanged set to true.
        if (actionState.action != FindAction.CLEAR) {
            startSearch(s.toString(), true);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // && binds tighter than ||. A search runs only on the IME search action or an Enter
        // key-up, and only when matchCount is 0 or 1. Above 1, IME next moves to the next match
        // and anything else hides the keyboard.
        if (actionId != EditorInfo.IME_ACTION_SEARCH
                && !(AppUtils.isEnterKey(event) && event.getAction() == KeyEvent.ACTION_UP) || matchCount > 1) {
            if (actionId == EditorInfo.IME_ACTION_NEXT && matchCount > 1) {
                findNext();
            } else {
                DimensionUtils.hideKeyboard(searchInput);
            }
        } else {
            // Posts the field's text with queryChanged false.
            startSearch(searchInput.getText().toString(), false);
        }
        // Always consumes the action, so the default editor handling never runs.
        return true;
    }

    private void findNext() {
        actionState.action = FindAction.NEXT;
        // Navigation keeps the current request text and marks the request as not caused by an
        // edit.
        queryChanged = false;
        EventBus.post(actionState);
    }

    private void findPrevious() {
        actionState.action = FindAction.PREVIOUS;
        queryChanged = false;
        EventBus.post(actionState);
    }

    private void startSearch(String text, boolean fromTextChange) {
        actionState.text = text;
        actionState.action = FindAction.FIND;
        queryChanged = fromTextChange;
        EventBus.post(actionState);
    }

    /**
     * A matchCount above 1 enables both navigation buttons, while 0 or 1 disables them. Any
     * positive value picks the match color. The counter is hidden while the input is empty.
     */
    public final void updateCounter() {
        View next = findViewById(R.id.find_next);
        View previous = findViewById(R.id.find_previous);
        if (matchCount > 1) {
            next.setEnabled(true);
            previous.setEnabled(true);
        } else {
            next.setEnabled(false);
            previous.setEnabled(false);
        }

        final int color;
        if (matchCount > 0) {
            color = ResourceUtils.getColor(getContext(), R.color.find_counter_match);
        } else {
            color = ResourceUtils.getColor(getContext(), R.color.find_counter_no_match);
        }

        TextView counter = findViewById(R.id.search_counter);
        if (searchInput.getText().length() > 0) {
            counter.setVisibility(VISIBLE);
            // Format arguments go in the order matchIndex, then matchCount.
            counter.setText(getResources().getString(R.string.find_match_counter, matchIndex, matchCount));
            counter.setTextColor(color);
        } else {
            counter.setVisibility(GONE);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus always hides the keyboard; gaining focus does nothing here.
        if (!hasFocus) {
            DimensionUtils.hideKeyboard(searchInput);
        }
    }

}
