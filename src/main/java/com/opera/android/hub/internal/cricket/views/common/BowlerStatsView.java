/*
 * One row of bowling figures. onFinishInflate finds seven text views among the inflated children,
 * and bindStats fills them with name, wickets, economy, maidens, balls, runs conceded and overs.
 * The lookups must run first. showWicketsView only makes the wickets column visible, and this
 * class has no call that hides it.
 */
package com.opera.android.hub.internal.cricket.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.BowlerStats;

public class BowlerStatsView extends LinearLayout {
    public TextView nameView;
    public TextView wicketsView;
    public TextView economyView;
    public TextView maidensView;
    public TextView ballsView;
    public TextView runsView;
    public TextView oversView;

    public BowlerStatsView(Context context) {
        this(context, null);
    }

    public BowlerStatsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BowlerStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.item_name);
        wicketsView = (TextView) findViewById(R.id.item_wickets);
        economyView = (TextView) findViewById(R.id.item_economy);
        maidensView = (TextView) findViewById(R.id.item_maidens);
        ballsView = (TextView) findViewById(R.id.item_balls);
        runsView = (TextView) findViewById(R.id.item_runs_conceded);
        oversView = (TextView) findViewById(R.id.item_overs);
    }

    public final void showWicketsView() {
        wicketsView.setVisibility(VISIBLE);
    }

    public final void bindStats(BowlerStats stats) {
        nameView.setText(stats.name);
        wicketsView.setText(String.valueOf(stats.wickets));
        // Two decimals with an English locale: economy 6.5 shows as "6.50" on any device.
        economyView.setText(String.format(Locale.ENGLISH, "%.2f", stats.economy));
        maidensView.setText(String.valueOf(stats.maidens));
        ballsView.setText(String.valueOf(stats.balls));
        runsView.setText(String.valueOf(stats.runs));
        // overs is already text and is shown as given.
        oversView.setText(stats.overs);
    }
}
