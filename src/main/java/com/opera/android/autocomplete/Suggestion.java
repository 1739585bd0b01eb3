/*
 * Immutable autocomplete suggestion that native code builds through create and createArray and
 * reads back through the annotated getters. Suggestions sort by descending score, then by title,
 * then by string. equals and hashCode use all four fields.
 */
package com.opera.android.autocomplete;

import unnamed.AppUtils;
import unnamed.CalledFromNative;
import unnamed.SuggestionType;
import unnamed.UsedByNative;

@UsedByNative
public class Suggestion implements Comparable
{
    public final SuggestionType type;
    private final String title;
    private final String string;
    private final int score;

    @Override
    public int compareTo(Object that_)
    {
        Suggestion that = (Suggestion) that_;

        // Reversed operands put higher scores first: scores 10 and 5 give 5 - 10 = -5, so the 10
        // sorts before the 5.
        int comparison = that.getScore() - getScore();
        if (comparison == 0)
        {
            // Equal scores fall back to title order and then string order; type plays no part, so
            // two suggestions that differ only in type compare as 0.
            comparison = getTitle().compareTo(that.getTitle());
            if (comparison == 0)
                comparison = getString().compareTo(that.getString());
        }
        return comparison;
    }

    public Suggestion(SuggestionType type, String title, String autocompleteCandidate, int score)
    {
        this.type = type;
        this.title = title;
        this.string = autocompleteCandidate;
        this.score = score;
    }

    @CalledFromNative
    public static Suggestion create(String type, String title, String autocompleteCandidate,
                                     int score)
    {
        // The type string must exactly match a SuggestionType constant name, otherwise valueOf
        // throws IllegalArgumentException, or NullPointerException for null. Title and candidate
        // pass through AppUtils.orEmpty first.
        return new Suggestion(
                SuggestionType.valueOf(type),
                AppUtils.orEmpty(title),
                AppUtils.orEmpty(autocompleteCandidate),
                score);
    }

    @CalledFromNative
    public static Suggestion[] createArray(int size)
    {
        // Lets native code allocate a correctly typed array, with every slot null, to fill before
        // it is handed to a QueryCallback.
        return new Suggestion[size];
    }

    /**
     * True for the five search-related types listed; any other type counts as non-search.
     */
    public final boolean isSearch() {
        return type == SuggestionType.SEARCH_SUGGESTION
                || type == SuggestionType.SEARCH
                || type == SuggestionType.SEARCH_FOR_URL
                || type == SuggestionType.RECENT_SEARCH
                || type == SuggestionType.TRENDING_SEARCH;
    }

    @CalledFromNative
    public String getTypeAsString()
    {
        return type.toString();
    }

    @CalledFromNative
    public String getTitle()
    {
        return title;
    }

    @CalledFromNative
    public String getString()
    {
        return string;
    }

    @CalledFromNative
    public int getScore()
    {
        return score;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Suggestion that = (Suggestion) o;

        if (score != that.score) return false;
        if (type != that.type) return false;
        if (!title.equals(that.title)) return false;
        return string.equals(that.string);
    }

    @Override
    public int hashCode()
    {
        int result = type.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + string.hashCode();
        result = 31 * result + score;
        return result;
    }
}
