/*
 * Header showing a title and two teams. The constructor inflates its own layout into itself, keeps
 * the title text view, wraps each team's child view in a TeamView and holds the two marker icons.
 * setLeadingTeam then shows the marker beside at most one team.
 */
package com.opera.android.hub.internal.cricket.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LeadingTeam;
import unnamed.TeamView;

public class GeneralTeamDetailsView extends LinearLayout {
    public final TextView titleView;
    public final TeamView teamOneView;
    public final TeamView teamTwoView;

    private final View teamOneIcon;
    private final View teamTwoIcon;

    public GeneralTeamDetailsView(Context context) {
        this(context, null);
    }

    public GeneralTeamDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralTeamDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // All three constructors end here, so every field below is set before the view can be
        // used.
        inflate(getContext(), R.layout.cricket_view_general_team_details, this);

        teamOneIcon = findViewById(R.id.team_one_icon);
        teamTwoIcon = findViewById(R.id.team_two_icon);
        titleView = (TextView) findViewById(R.id.total_runs);
        teamOneView = new TeamView(findViewById(R.id.team_one));
        teamTwoView = new TeamView(findViewById(R.id.team_two));
    }

    /**
     * Hidden icons use INVISIBLE, not GONE, so they keep their space. A value other than FIRST,
     * NONE or SECOND leaves both icons as they were.
     */
    public final void setLeadingTeam(int leadingTeam) {
        switch (leadingTeam) {
            case LeadingTeam.FIRST:
                teamOneIcon.setVisibility(View.VISIBLE);
                teamTwoIcon.setVisibility(View.INVISIBLE);
                break;
            case LeadingTeam.NONE:
                teamOneIcon.setVisibility(View.INVISIBLE);
                teamTwoIcon.setVisibility(View.INVISIBLE);
                break;
            case LeadingTeam.SECOND:
                teamOneIcon.setVisibility(View.INVISIBLE);
                teamTwoIcon.setVisibility(View.VISIBLE);
                break;
        }
    }
}
