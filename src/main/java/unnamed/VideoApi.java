package unnamed;

import com.opera.android.hub.internal.cricket.ResultCallback;
import com.opera.android.hub.internal.cricket.videosapi.VideoResponse;

/** Fetches the cricket videos: those of one match, or all of them. */
public interface VideoApi {
    void getMatchVideos(String matchKey, ResultCallback<VideoResponse> callback);

    void getBuzzVideos(ResultCallback<VideoResponse> callback);
}
