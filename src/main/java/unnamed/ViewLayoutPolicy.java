/*
 * A DataSource for cricket videos that one VideoApi request fills. Registering an observer starts
 * a request unless data has loaded or one is running. The two callbacks set the flags that
 * hasLoaded, isLoading and isBroken report, and each step calls notifyChanged. The layout
 * preference is fixed at construction and only reported.
 */
package unnamed;

import com.opera.android.hub.internal.cricket.ResultCallback;
import com.opera.android.hub.internal.cricket.videosapi.VideoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one match (or all videos, for a null match key) and the layout they prefer. They
 * are fetched when the first observer registers and, after a failure, again with the next one.
 */
public class ViewLayoutPolicy extends DataSource {
    private final VideoApi videoApi;
    private final String matchKey;
    private final boolean prefersLinear;
    /**
     * Starts empty, so isEmpty and getVideos work before any response; a success replaces the list
     * instead of adding to it.
     */
    private List<VideoResponse.Video> videos = new ArrayList<>();
    private boolean loaded;
    private boolean loading;
    private boolean broken;

    public ViewLayoutPolicy(VideoApi videoApi, String matchKey, boolean prefersLinear) {
        this.videoApi = videoApi;
        this.matchKey = matchKey;
        this.prefersLinear = prefersLinear;
    }

    public boolean prefersLinearLayout() {
        return prefersLinear;
    }

    public List<VideoResponse.Video> getVideos() {
        return videos;
    }

    @Override
    public void registerObserver(DataObserver observer) {
        super.registerObserver(observer);
        // The loading check stops a second observer that registers during a request from sending
        // another one.
        if (!loaded && !loading) {
            load();
        }
    }

    private void load() {
        loading = true;
        ResultCallback<VideoResponse> callback = new ResultCallback<VideoResponse>() {
            @Override
            public void onSuccess(ApiResponse<VideoResponse> response) {
                videos = response.body().videos;
                loaded = true;
                // Clearing broken lets a retry that succeeds remove the error state.
                broken = false;
                loading = false;
                notifyChanged();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // loaded stays false, so the next observer that registers starts a new request.
                broken = true;
                loading = false;
                notifyChanged();
            }
        };
        if (matchKey == null) {
            videoApi.getBuzzVideos(callback);
        } else {
            videoApi.getMatchVideos(matchKey, callback);
        }
        // Notifies after sending so observers see loading set; if the API calls back
        // synchronously, this extra notification comes after the success or failure one.
        notifyChanged();
    }

    @Override
    public boolean isEmpty() {
        return videos.isEmpty();
    }

    @Override
    public boolean hasLoaded() {
        return loaded;
    }

    @Override
    public boolean isBroken() {
        return broken;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
