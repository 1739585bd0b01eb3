package com.opera.android.hub.internal.cricket.videosapi;

import java.util.ArrayList;
import java.util.List;

/** A list of videos as the content hub serves it. */
public class VideoResponse {
    public List<Video> videos = new ArrayList<>();

    public static class Video {
        public String title;
        public String url;
    }
}
