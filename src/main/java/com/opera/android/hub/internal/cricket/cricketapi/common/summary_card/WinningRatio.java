/*
 * One ratio per side; Integer, so either may be null when absent.
 */
package com.opera.android.hub.internal.cricket.cricketapi.common.summary_card;

public class WinningRatio {
    public Integer a;
    public Integer b;
}
