package unnamed;

/** A download item for a file that the download list does not hold. */
public class NewDownloadItem extends DownloadItem {
    public NewDownloadItem(OperaFile file, String mimeType) {
        super(file, mimeType);
    }
}
