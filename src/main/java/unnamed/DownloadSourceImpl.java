package unnamed;

/** A download data source over a wrapped download item. */
public class DownloadSourceImpl implements DownloadDataSource {
    public final DownloadItemWrapper wrapper;

    public DownloadSourceImpl(DownloadItemWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
