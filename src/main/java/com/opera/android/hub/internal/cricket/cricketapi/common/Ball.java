/*
 * Plain data for one delivery: its over, runs and wicket fields, the batsman, bowler, striker and
 * batting team. Fields left as Object accept whatever shape arrives, so readers must check their
 * type before use.
 */
package com.opera.android.hub.internal.cricket.cricketapi.common;

import com.opera.android.hub.internal.cricket.cricketapi.match.full_details.TeamBallScores;

import java.util.List;

public class Ball {
    public String ball_type;
    public String comment;
    public TeamBallScores team;
    public Object fielder;
    public String extras;
    public String nonstriker;
    public String innings;
    public Object wagon_position;
    public String status;
    public int over;
    public String wicket;
    public String wicket_type;
    public String over_str;
    public String updated;
    public String match;
    public String ball;
    public String batting_team;
    public int runs;
    public String striker;
    public Bowler bowler;
    public Batsman batsman;
    public List<List<String>> highlight_names_keys;
}
