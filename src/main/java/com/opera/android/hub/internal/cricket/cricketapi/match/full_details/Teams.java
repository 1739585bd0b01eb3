/*
 * Holds the detailed records of both sides, a and b, for the full match view.
 */
package com.opera.android.hub.internal.cricket.cricketapi.match.full_details;

public class Teams {
    public TeamDetails a;
    public TeamDetails b;
}
