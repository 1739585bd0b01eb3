/*
 * Figures for one partnership between player_a and player_b: combined runs, balls, fours and sixes
 * next to each player's own share, the first and last ball and overs as strings, whether it ended
 * in a dismissal, and its index.
 */
package com.opera.android.hub.internal.cricket.cricketapi.match.full_details;

public class Partnership {
    public String innings;
    public String player_b;
    public String last_ball;
    public int player_a_balls;
    public int player_b_balls;
    public String first_ball;
    public int six;
    public String run_rate;
    public String team;
    public boolean dismissed;
    public int player_b_six;
    public int runs;
    public String player_a;
    public int player_a_six;
    public String start_over;
    public int balls;
    public String end_over;
    public String match;
    public int four;
    public int player_b_runs;
    public int player_a_four;
    public int player_b_four;
    public String overs_balls;
    public int player_a_runs;
    public int index;
}
