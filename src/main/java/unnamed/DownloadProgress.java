package unnamed;

/** How far a download is; paused while the user or the network holds it. */
public class DownloadProgress {
    public volatile boolean paused;
}
