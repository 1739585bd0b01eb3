/*
 * URL form of a suggestion row. The main line shows the suggestion with its protocol stripped and
 * normalized. The domain line shows the title, or, when the title is empty, the host taken from
 * the unstripped text. setQuery highlights the query within the main line.
 */
package com.opera.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.opera.android.autocomplete.Suggestion;

import unnamed.SuggestionListener;
import unnamed.UriQueryUtils;

public class URLSuggestionView extends SuggestionView {
    public URLSuggestionView(Context context) {
        super(context);
    }

    public URLSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void bind(Suggestion suggestion, SuggestionListener listener) {
        // super.bind already calls updateTitle, which uses the overridden getSuggestionText, so
        // the main line shows the stripped form.
        super.bind(suggestion, listener);
        ((TextView) findViewById(R.id.autocomplete_domain)).setText(getTitle());
    }

    @Override
    protected final String getTitle() {
        String title = super.getTitle();
        // The host is taken from the base class text, before the protocol is stripped.
        return TextUtils.isEmpty(title) ? UriQueryUtils.getDisplayHost(super.getSuggestionText()) : title;
    }

    @Override
    public final String getSuggestionText() {
        return UriQueryUtils.normalizeForDisplay(UriQueryUtils.stripProtocol(super.getSuggestionText()));
    }

    @Override
    public final void setQuery(CharSequence query) {
        highlightMatch(query);
    }
}
