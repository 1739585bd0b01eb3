/*
 * Extends an innings summary with ordered lists for fall of wickets, batting, bowling and wickets,
 * plus partnership records; the whole class is marked @Keep.
 */
package com.opera.android.hub.internal.cricket.cricketapi.match.full_details;

import com.opera.android.hub.internal.cricket.cricketapi.common.summary_card.CardInning;

import java.util.List;

import unnamed.Keep;

@Keep
public class Innings extends CardInning {
    public List<String> fall_of_wickets;
    public List<String> batting_order;
    public List<String> bowling_order;
    public List<String> wicket_order;
    public List<Partnership> partnerships;
}
