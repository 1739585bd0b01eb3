/*
 * Full match card: adds per-innings details and per-ball records keyed by string to the shared
 * card fields. It answers CardBase's two lookups from its own now and innings fields, so shared
 * code reads it like any card.
 */
package com.opera.android.hub.internal.cricket.cricketapi.match.full_details;

import com.opera.android.hub.internal.cricket.cricketapi.common.Ball;
import com.opera.android.hub.internal.cricket.cricketapi.common.CardBase;
import com.opera.android.hub.internal.cricket.cricketapi.common.NowBase;
import com.opera.android.hub.internal.cricket.cricketapi.common.summary_card.CardInning;

import java.util.List;
import java.util.Map;

import unnamed.Keep;

public class FullCard extends CardBase {
    public Map<String, Innings> innings;
    public Map<String, Ball> balls;
    public String long_description;
    public Object inactive_balls;
    public Now now;
    @Keep
    public List<List<String>> batting_order;

    @Override
    public NowBase getNow() {
        return now;
    }

    @Override
    public CardInning getInningsByKey(String inningsKey) {
        // Returns null for an unknown key, and throws NullPointerException if the innings map was
        // never set.
        return innings.get(inningsKey);
    }
}
