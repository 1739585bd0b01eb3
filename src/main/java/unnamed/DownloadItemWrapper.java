package unnamed;

/** Wraps a download item. */
public class DownloadItemWrapper {
    public final DownloadItem item;

    public DownloadItemWrapper(DownloadItem item) {
        this.item = item;
    }
}
