/*
 * Match card fields that every card type shares: toss, winning ratio, a player map, status text
 * and cache fields. Subclasses supply the two abstract lookups, so shared code can read the
 * current state and any innings without knowing the concrete card.
 */
package com.opera.android.hub.internal.cricket.cricketapi.common;

import com.opera.android.hub.internal.cricket.cricketapi.common.summary_card.CardInning;
import com.opera.android.hub.internal.cricket.cricketapi.common.summary_card.Player;
import com.opera.android.hub.internal.cricket.cricketapi.common.summary_card.Toss;
import com.opera.android.hub.internal.cricket.cricketapi.common.summary_card.WinningRatio;

import java.util.HashMap;
import java.util.Map;

public abstract class CardBase extends MatchBase {
    public Toss toss;
    public WinningRatio winning_ratio;
    /**
     * Starts as an empty map rather than null, so lookups work before anything is filled in,
     * unless the field is replaced.
     */
    public Map<String, Player> players = new HashMap<>();
    public String first_batting;
    public String status_overview;
    public long match_overs;
    public String result_by;
    public String description;
    public String day;
    public String data_review_checkpoint;
    public String cache_key;
    public String expires;
    public boolean dl_applied;
    public String man_of_match;
    /**
     * FullCard answers this from its own now field.
     */
    public abstract NowBase getNow();
    public abstract CardInning getInningsByKey(String inningsKey);
}
