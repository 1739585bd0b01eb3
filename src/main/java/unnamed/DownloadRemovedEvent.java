package unnamed;

/** Asks for a download to leave the download list. */
public class DownloadRemovedEvent {
    public final DownloadItem item;

    public DownloadRemovedEvent(DownloadItem item) {
        this.item = item;
    }
}
