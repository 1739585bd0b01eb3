package unnamed;

/**
 * One download of the list: its file and type, and whether it is paused, waiting for a network or
 * held until the device is on Wi-Fi.
 */
public class DownloadItem {
    public final OperaFile file;
    public final String mimeType;
    /** A restart held until the device is on an unmetered network (Wi-Fi). */
    public volatile boolean restartRequested;
    private volatile boolean waiting;
    private final DownloadProgress progress = new DownloadProgress();

    public DownloadItem(OperaFile file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public DownloadProgress getProgress() {
        return progress;
    }

    public void setPaused(boolean paused) {
        progress.paused = paused;
    }

    public void clearPausedFlag() {
        setPaused(false);
    }

    /** Waits for a network before it runs on. */
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setRestartPending(boolean pending) {
        restartRequested = pending;
    }

    /** Not paused, not waiting for a network and not held for Wi-Fi. */
    public boolean isRunning() {
        return !progress.paused && !waiting && !restartRequested;
    }
}
