package unnamed;

/**
 * The app's usage analytics. Tracked events go to the usage stats ({@link OspEventLog}), which
 * {@link OspStatsUploader} uploads, while the usage statistics setting is on.
 */
public class Analytics {
    public static void track(int event) {
        track(Integer.toString(event));
    }

    static void track(String event) {
        if (SettingsProvider.getSettingsManager().getGaUsageStatistics() == GaUsageStatistics.ENABLED) {
            OspEventLog.record(event);
        }
    }
}
