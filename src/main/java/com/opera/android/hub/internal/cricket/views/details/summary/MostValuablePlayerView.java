/*
 * Shows one player's match summary. The constructor inflates view_most_valuable_player into this
 * layout and keeps its four text views and photo view, and bindPlayer fills them from a
 * MostValuablePlayerData. Each figure list is joined into one line: wicket figures for the
 * highlights view, batting for the stats view, bowling for the details view. Every entry is
 * formatted through a string resource, with ", " between entries, and an empty list gives null
 * text. The photo view only gets a placeholder image here, 20dp square.
 */
package com.opera.android.hub.internal.cricket.views.details.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opera.android.R;
import com.opera.android.custom_views.AsyncImageView;

import unnamed.BattingFigures;
import unnamed.BowlingFigures;
import unnamed.ImageResolver;
import unnamed.ImageSourceType;
import unnamed.MostValuablePlayerData;
import unnamed.WicketFigures;

public class MostValuablePlayerView extends RelativeLayout {

    /**
     * Looked up once in the constructor so that binding does not search the view tree again.
     */
    final TextView nameView;
    final TextView highlightsView;
    final TextView statsView;
    final TextView detailsView;
    final AsyncImageView photoView;

    public MostValuablePlayerView(Context context) {
        this(context, null);
    }

    public MostValuablePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MostValuablePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflated with this view as root, so the layout's views become its children and the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.view_most_valuable_player, this);

        nameView = (TextView) findViewById(R.id.player_name);
        highlightsView = (TextView) findViewById(R.id.player_highlights);
        statsView = (TextView) findViewById(R.id.player_stats);
        detailsView = (TextView) findViewById(R.id.player_details);
        photoView = (AsyncImageView) findViewById(R.id.player_photo);
    }

    /**
     * A null data leaves every view as it was, including text from an earlier bind.
     */
    public final void bindPlayer(MostValuablePlayerData data) {
        if (data != null) {
            nameView.setText(data.name);
            highlightsView.setText(formatHighlights(data));
            statsView.setText(formatStats(data));
            detailsView.setText(formatDetails(data));

            // The twenty_dp size in pixels is used for both the width and the height passed to the
            // resolver.
            int dp20 = getContext().getResources().getDimensionPixelSize(R.dimen.twenty_dp);
            photoView.setPlaceholder(ImageResolver.resolve(ImageSourceType.RESOURCE, "ic_man_match", dp20, dp20));
        }
    }

    private String formatHighlights(MostValuablePlayerData data) {
        // Null rather than an empty string goes straight to setText, which shows no text.
        if (data.wicketFigures.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int size = data.wicketFigures.size();

        // Every entry but the last gets a trailing separator: with entries A, B and C the loop
        // writes "A, B, " and the last call adds "C".
        for (int i=0; i<size-1; i++) {
            appendWicketFigure(data.wicketFigures.get(i), builder, true);
        }
        appendWicketFigure(data.wicketFigures.get(size-1), builder, false);

        return builder.toString();
    }

    private String formatDetails(MostValuablePlayerData data) {
        // Bowling figures feed the details view, joined the same way as in formatHighlights.
        if (data.bowlingFigures.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int size = data.bowlingFigures.size();

        for (int i=0; i<size-1; i++) {
            appendBowlingFigure(data.bowlingFigures.get(i), builder, true);
        }
        appendBowlingFigure(data.bowlingFigures.get(size-1), builder, false);

        return builder.toString();
    }

    private String formatStats(MostValuablePlayerData data) {
        // Batting figures feed the stats view, joined the same way as in formatHighlights.
        if (data.battingFigures.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int size = data.battingFigures.size();

        for (int i=0; i<size-1; i++) {
            appendBattingFigure(data.battingFigures.get(i), builder, true);
        }
        appendBattingFigure(data.battingFigures.get(size-1), builder, false);

        return builder.toString();
    }

    private void appendBattingFigure(BattingFigures figures, StringBuilder builder, boolean addSeparator) {
        // runs and balls are the format arguments of player_batting_figures_report, in that order.
        builder.append(getContext().getString(R.string.player_batting_figures_report,
                figures.runs, figures.balls));

        // The caller decides whether a separator follows, so the last entry gets no trailing
        // comma.
        if (addSeparator) {
            builder.append(", ");
        }
    }

    private void appendBowlingFigure(BowlingFigures figures, StringBuilder builder, boolean addSeparator) {
        // wickets, runs and overs are the format arguments of player_bowling_figures_report, in
        // that order.
        builder.append(getContext().getString(R.string.player_bowling_figures_report,
                figures.wickets, figures.runs, figures.overs));

        if (addSeparator) {
            builder.append(", ");
        }
    }

    private void appendWicketFigure(WicketFigures figures, StringBuilder builder, boolean addSeparator) {
        // wickets and runs are the format arguments of player_wicket_figures_report, in that
        // order.
        builder.append(getContext().getString(R.string.player_wicket_figures_report,
                figures.wickets, figures.runs));

        if (addSeparator) {
            builder.append(", ");
        }
    }
}
