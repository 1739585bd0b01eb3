package unnamed;

/** What the local player tells its service. */
public interface PlaybackCallbacks {
    void onCompletion();

    void onPlaybackStatusChanged();

    void onError();
}
