/*
 * Groups a match's message strings: three single texts and a list of other messages that starts
 * empty instead of null.
 */
package com.opera.android.hub.internal.cricket.cricketapi.common;

import java.util.ArrayList;
import java.util.List;

import unnamed.Keep;

public class Msgs {
    @Keep
    public String completed;
    @Keep
    public String info;
    @Keep
    public String match_comments;
    @Keep
    public List<String> others = new ArrayList<>();
}
