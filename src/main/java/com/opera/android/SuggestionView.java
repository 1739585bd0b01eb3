/*
 * Abstract row that shows one Suggestion. bind stores the suggestion and listener, wires the click
 * handlers, picks an icon from the suggestion type and writes the text. A click on the edit button
 * asks the listener to edit the suggestion; a click anywhere else selects it. highlightMatch
 * colors the first case-insensitive occurrence of a query. Text set with setQueryText wraps the
 * shown URL in a resource string. Subclasses supply setQuery and may override getTitle and
 * getSuggestionText.
 */
package com.opera.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.android.autocomplete.Suggestion;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;

import java.util.Locale;

import unnamed.ColorPalette;
import unnamed.SuggestionListener;
import unnamed.UriQueryUtils;

public abstract class SuggestionView extends LayoutDirectionLinearLayout implements View.OnClickListener {
    /**
     * Both this and listener stay null until bind, so bind must run before any click arrives.
     */
    private Suggestion suggestion;
    private SuggestionListener listener;
    private CharSequence queryText;

    public SuggestionView(Context context) {
        super(context);
    }

    public SuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // The edit button and the whole row share this listener, so the view id decides which
        // callback runs.
        if (v.getId() == R.id.edit_query_for_url) {
            this.listener.onEditSuggestion(this.suggestion);
        } else {
            this.listener.onSuggestionSelected(this.suggestion);
        }
    }

    public void setQueryText(CharSequence text) {
        // Empty text is stored as null, so formatWithQuery then returns the URL unchanged.
        this.queryText = TextUtils.isEmpty(text) ? null : text;
    }

    public void bind(Suggestion suggestion, SuggestionListener listener) {
        this.suggestion = suggestion;
        this.listener = listener;
        View editButton = findViewById(R.id.edit_query_for_url);
        // The edit button is optional in the layout; without it, only the row itself is clickable.
        if (editButton != null) {
            editButton.setOnClickListener(this);
        }
        setOnClickListener(this);
        ImageView iconView = findViewById(R.id.autocomplete_icon);
        // Pick the icon for the suggestion type
        int iconResource;
        // The three search types share one icon. Any type not listed falls through to the default
        // icon.
        switch (this.suggestion.type) {
            case HISTORY:
                iconResource = 2131297406;
                break;
            case FAVORITE:
                iconResource = 2131297405;
                break;
            case BOOKMARK:
                iconResource = 2131297401;
                break;
            case SEARCH:
            case SEARCH_SUGGESTION:
            case SEARCH_FOR_URL:
                iconResource = 2131297413;
                break;
            case RECENT_SEARCH:
                iconResource = 2131297411;
                break;
            case TRENDING_SEARCH:
                iconResource = 2131297415;
                break;
            case CLIPBOARD_PASTE_URL:
                iconResource = 2131297409;
                break;
            case CLIPBOARD_COPY:
                iconResource = 2131297403;
                break;
            default:
                iconResource = 2131297416;
                break;
        }
        iconView.setImageResource(iconResource);
        updateTitle();
    }

    protected String getTitle() {
        return this.suggestion.getTitle();
    }

    public String getSuggestionText() {
        return this.suggestion.getString();
    }

    /**
     * Goes through getSuggestionText, so a subclass override decides the shown text.
     */
    protected final void updateTitle() {
        ((TextView) findViewById(R.id.autocomplete_url)).setText(getSuggestionText());
    }

    protected final void highlightMatch(CharSequence query) {
        // Matching ignores case using the default locale and finds only the first occurrence.
        // Example: suggestion "newspage" and query "SPA" match at index 3, giving a span from 3 to
        // 6. If there is no match, indexOf returns -1 and no span is set.
        CharSequence normalizedQuery = UriQueryUtils.normalizeForDisplay(query.toString());
        TextView titleView = findViewById(R.id.autocomplete_url);
        String queryString = normalizedQuery.toString();
        String suggestion = getSuggestionText();
        int suggestionLength = suggestion.length();
        // The span is placed on the formatted text, but its bounds are clamped to the unformatted
        // suggestion length.
        SpannableString highlightedText = new SpannableString(formatWithQuery(suggestion));
        if (!queryString.isEmpty()) {
            String lowerCase = queryString.toLowerCase(Locale.getDefault());
            int matchStart = suggestion.toLowerCase(Locale.getDefault()).indexOf(lowerCase, 0);
            int spanStart = Math.min(matchStart, suggestionLength);
            if (matchStart >= 0) {
                int spanEnd = Math.min(lowerCase.length() + matchStart, suggestionLength);
                if (spanStart != spanEnd) {
                    highlightedText.setSpan(new AccentColorStyleSpan(), spanStart, spanEnd, 0);
                }
            }
        }
        titleView.setText(highlightedText);
    }

    public abstract void setQuery(CharSequence charSequence);

    protected final String formatWithQuery(String url) {
        // With query text set, the URL and query are filled into the autocomplete_editquery
        // string; otherwise the URL is returned as is.
        return this.queryText != null ? getResources().getString(R.string.autocomplete_editquery, url, this.queryText) : url;
    }

    /**
     * Reads the accent color each time the paint is updated, so text drawn later picks up the
     * current theme color.
     */
    static class AccentColorStyleSpan extends StyleSpan {
        public AccentColorStyleSpan() {
            // updateDrawState does not call super, so only the accent color is applied.
            super(Typeface.NORMAL);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ColorPalette.getAccentColor());
        }
    }
}
