/*
 * One row of batting figures. onFinishInflate finds six text views among the inflated children,
 * applyWeights resizes the name and rate columns, and bindStats writes a player's name, balls,
 * runs, fours, sixes and strike rate into them. The lookups must run before either other method,
 * or the fields are still null. showSubtitle is read at bind time, so set it before binding.
 */
package com.opera.android.hub.internal.cricket.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.BatsmanStats;
import unnamed.ColumnWeights;

public class BatsmanStatsView extends LinearLayout {
    public boolean showSubtitle;

    public TextView nameView;
    public TextView ballsView;
    public TextView runsView;
    public TextView foursView;
    public TextView sixesView;
    public TextView rateView;

    public BatsmanStatsView(Context context) {
        this(context, null);
    }

    public BatsmanStatsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatsmanStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view must already have LinearLayout params, or the cast fails. Setting the params again
     * makes the parent lay out with the new weight.
     */
    private static void setWeight(View view, float weight) {
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.item_name);
        rateView = (TextView) findViewById(R.id.item_rate);
        sixesView = (TextView) findViewById(R.id.item_sixes);
        foursView = (TextView) findViewById(R.id.item_fours);
        runsView = (TextView) findViewById(R.id.item_runs);
        ballsView = (TextView) findViewById(R.id.item_balls);
    }

    /**
     * Only the name and rate columns change; the count columns keep the weights from their layout.
     */
    public final void applyWeights(ColumnWeights weights) {
        setWeight(nameView, weights.nameWeight);
        setWeight(rateView, weights.rateWeight);
    }

    public final void bindStats(BatsmanStats stats) {
        String name = stats.name;
        String subtitle = stats.subtitle;
        // The subtitle goes on a second line only when enabled and present: name "X" with subtitle
        // "Y" shows as "X", a line break, then "Y".
        if (showSubtitle && subtitle != null) {
            name += "\n" + subtitle;
        }
        nameView.setText(name);
        ballsView.setText(String.valueOf(stats.balls));
        runsView.setText(String.valueOf(stats.runs));
        foursView.setText(String.valueOf(stats.fours));
        sixesView.setText(String.valueOf(stats.sixes));
        // Two decimals with an English locale: 133.333 shows as "133.33", always with a dot
        // whatever the device locale.
        rateView.setText(String.format(Locale.ENGLISH, "%.2f", stats.strikeRate));
    }
}
