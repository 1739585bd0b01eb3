package unnamed;

/** Kinds of suggestion; the native side names them by these spellings. */
public enum SuggestionType {
    HISTORY,
    FAVORITE,
    BOOKMARK,
    SEARCH,
    SEARCH_SUGGESTION,
    SEARCH_FOR_URL,
    RECENT_SEARCH,
    TRENDING_SEARCH,
    CLIPBOARD_PASTE_URL,
    CLIPBOARD_COPY
}
