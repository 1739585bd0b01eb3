package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The data savings the server reported: its compression and the recorded savings. */
public class DataSavingsState {
    public static final class Settings {
        public CompressionMode compressionMode = CompressionMode.NO_COMPRESSION;
    }

    public final Settings settings = new Settings();
    public final List<Object> records = new ArrayList<>();
    public final List<Object> pendingRecords = new ArrayList<>();
}
