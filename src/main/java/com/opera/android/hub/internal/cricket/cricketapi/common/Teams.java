/*
 * Holds the two sides of a match as team a and team b.
 */
package com.opera.android.hub.internal.cricket.cricketapi.common;

public class Teams {
    public Team a;
    public Team b;
}
