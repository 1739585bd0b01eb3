/*
 * Pairs an over number with the ball strings of that over, built either empty or from a
 * two-element raw list.
 */
package com.opera.android.hub.internal.cricket.cricketapi.common;

import java.util.List;

import unnamed.Keep;

public class RecentOverStr {
    public int over;
    public List<String> balls;

    @Keep
    public RecentOverStr() {
    }

    public RecentOverStr(List<Object> values) {
        // The first element must be a Double: 12.0 becomes over 12, and any other type throws
        // ClassCastException.
        over = ((Double) values.get(0)).intValue();
        //noinspection unchecked
        balls = (List<String>) values.get(1);
    }
}
