package unnamed;

import android.content.Context;

/** The cricket hub's parts. Its features are switched by the app's settings. */
public class HubComponent {
    private static HubComponent instance;

    private final Features features = new Features();

    public static synchronized HubComponent get(Context context) {
        if (instance == null) {
            instance = new HubComponent();
        }
        return instance;
    }

    public Features getFeatures() {
        return features;
    }

    public static class Features {
        private final Feature cricketBar = new Feature("cricket_bar");

        public Feature getCricketBar() {
            return cricketBar;
        }
    }

    /** A feature that is on while its setting is set. */
    public static class Feature {
        private final String key;

        Feature(String key) {
            this.key = key;
        }

        public boolean isEnabled() {
            return SettingsProvider.getSettingsManager().isFlagSet(key);
        }
    }
}
