package unnamed;

/** A download as a data source. */
public interface DownloadDataSource {
}
