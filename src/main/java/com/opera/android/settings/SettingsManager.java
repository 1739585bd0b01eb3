/*
 * Stores app settings in SharedPreferences and uses a Bundle of defaults whenever a key has no
 * stored value. It offers typed getters and setters plus readings of specific keys. Setters write
 * through an editor taken on the UI thread, apply asynchronously, and post a SettingChangedEvent
 * on the EventBus when the effective value changes, so listeners see defaults and stored values
 * alike. Enum-like settings are stored as zero-based indices that getters map through the matching
 * values() array. Compression mode is derived from two stored keys and an in-memory override, and
 * from the data savings state when neither key is stored; migrate upgrades stored data from older
 * schema levels.
 */
package com.opera.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppCore;
import unnamed.AppUtils;
import unnamed.DensityUtils;
import unnamed.EventBus;
import unnamed.OperaFile;
import unnamed.UiThread;
import unnamed.DataSavingsState;
import unnamed.KeepEnumValues;
import unnamed.LanguageRegion;
import unnamed.SettingChangedEvent;
import unnamed.AppLayout;
import unnamed.AppTheme;
import unnamed.CompressionSetting;
import unnamed.CompressionMode;
import unnamed.AcceptCookies;
import unnamed.Feeds;
import unnamed.Fullscreen;
import unnamed.ImageMode;
import unnamed.ReaderMode;
import unnamed.StartPageTabs;
import unnamed.TabDisposition;
import unnamed.TextSize;
import unnamed.GaUsageStatistics;
import unnamed.UserAgent;
import unnamed.StorageUtils;
import unnamed.PackageUtils;
import unnamed.SettingsProvider;

public class SettingsManager {

    /**
     * Keys whose string sets migrate re-encodes, from the Base64 serialized form read by
     * readStringSet into the form written by AppUtils.putStringSet.
     */
    private static final String[] migratedKeys = { "discover_removed_category_list", "geolocation_allow_list", "geolocation_deny_list", "user_media_allow_list", "user_media_deny_list", "data_savings_history" };

    public SharedPreferences prefs;
    /**
     * Zero means no earlier version was recorded, which is what isFirstLaunch tests.
     */
    public int previousVersionCode;
    /**
     * Fallback values for every getter; a key missing here falls back further to 0, 0.0 or an
     * empty string.
     */
    public Bundle defaults;
    public final AtomicBoolean pendingUpdate = new AtomicBoolean();
    public String previousVersionName;
    /**
     * Two notification key names, filled once in the static block below.
     */
    public static final Set<String> notificationChannels = new HashSet<>(2);

    static {
        notificationChannels.add("opera_notifications");
        notificationChannels.add("news_notifications");
    }

    /**
     * Keeps the low 24 bits of a random int as three lowercase two-digit hex bytes separated by
     * spaces, e.g. 0x12AB34CD becomes "ab 34 cd"; masking with 255 keeps negative ints in range.
     * The id is stored through setString, so a change posts an event.
     */
    public final String generateInstallationId() {
        int value = new Random().nextInt();
        String id = String.format(Locale.US, "%02x %02x %02x", value >> 16 & 255, value >> 8 & 255, value & 255);
        setString("installation_id", id);
        return id;
    }

    public final SharedPreferences.Editor getEditor() {
        // Every setter goes through here, so writes must happen on the UI thread; getters read
        // prefs directly and carry no such check.
        UiThread.assertOnUiThread();
        return prefs.edit();
    }

    public final boolean hasKey(String key) {
        // True only for stored values; a key that exists only in defaults reports false.
        return prefs.contains(key);
    }

    public static SettingsManager getInstance() {
        return SettingsProvider.getSettingsManager();
    }

    /**
     * Any non-zero int counts as set, so booleans share int storage as 1 and 0.
     */
    public final boolean isFlagSet(String key) {return getInt(key) != 0; }

    public final boolean getBoolean(String key) {
        return isFlagSet(key);
    }

    public final void setBoolean(String key, boolean value) {
        setInt(key, value ? 1 : 0);
    }

    public final int getInt(String key) {
        // The stored value wins; otherwise the default from the bundle, else 0.
        return prefs.getInt(key, defaults.getInt(key, 0));
    }

    public final void setInt(String key, int value) {
        // The old value includes the default, so writing a value equal to the default posts no
        // event yet still stores the key, which makes hasKey true afterwards.
        int oldValue = getInt(key);
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.apply();
        if (value != oldValue) {
            EventBus.post(new SettingChangedEvent(key, Integer.toString(value)));
        }
    }

    public final long getLong(String key) {
        return prefs.getLong(key, defaults.getLong(key, 0));
    }

    public final void setLong(String key, long value) {
        long oldValue = getLong(key);
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
        if (value != oldValue) {
            EventBus.post(new SettingChangedEvent(key, Long.toString(value)));
        }
    }

    public final float getFloat(String key) {
        return prefs.getFloat(key, defaults.getFloat(key));
    }

    public final String getString(String key) {
        // Bundle.getString returns null for a missing key, so an absent string would read as null;
        // it is replaced by an empty string.
        String def = defaults.getString(key);
        if (def == null)
            def = "";
        return prefs.getString(key, def);
    }

    public final void setString(String key, String value) {
        String oldValue = getString(key);
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.apply();
        // TextUtils.equals treats two nulls as equal and does not throw on null.
        if (!TextUtils.equals(value, oldValue)) {
            EventBus.post(new SettingChangedEvent(key, value));
        }
    }

    public final void setStringSet(String key, Set<String> value) {
        // Unlike the scalar setters this posts an event on every call, with the set joined by
        // commas, or null for a null set.
        AppUtils.putStringSet(getEditor(), key, value).apply();
        EventBus.post(new SettingChangedEvent(key, value == null? null : TextUtils.join(",", value)));
    }

    public final Set<String> getStringSet(String key, boolean ignoreDefault) {
        Set<String> set = AppUtils.getStringSet(prefs, key);
        // Only when no set is stored: a default array is copied into a new set; without one,
        // ignoreDefault true returns null while false returns an empty set.
        if (set == null) {
            String[] defaultArray = defaults.getStringArray(key);
            if (defaultArray != null || !ignoreDefault) {
                set = new HashSet<>();
                if (defaultArray != null) {
                    for (String defaultValue : defaultArray) {
                        set.add(defaultValue);
                    }
                }
            }
        }
        return set;
    }

    public final void removeKey(String key) {
        // Posts no event, so listeners are not told the value has fallen back to its default.
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        editor.apply();
    }

    private static String logTag = "SettingsManager";

    /**
     * Decodes a Base64 string holding a Java-serialized set; returns null when the stored string
     * is empty or absent, and also after logging when decoding or deserializing throws.
     */
    private static Set<String> readStringSet(SharedPreferences prefs, String key) {
        Set<String> set = null;

        try {
            String in = prefs.getString(key, "");
            if (in.length() > 0) {
                byte[] buffer = Base64.decode(in.getBytes(), Base64.DEFAULT);
                ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(buffer));
                @SuppressWarnings("unchecked") Set<String> value = (Set<String>) objectInputStream.readObject();
                objectInputStream.close();
                set = value;
            }
        }
        catch (IOException e) {
            Log.e(logTag, e.getMessage());
        }
        catch (ClassNotFoundException e) {
            Log.e(logTag, e.getMessage());
        }
        return set;
    }

    /**
     * Steps are cumulative: each runs for every level below its threshold, so level 3 runs all
     * three steps and level 5 only the last.
     */
    public final void migrate(int level) {
        if (level < 4) {
            // On a small screen a stored text size equal to NORMAL is removed so the default from
            // the bundle applies.
            if (isSmallScreen() && hasKey("obml_text_size") && getTextSize() == TextSize.NORMAL) {
                removeKey("obml_text_size");
            }
        }
        if (level < 5) {
            SharedPreferences.Editor editor = getEditor();
            for (String key : migratedKeys) {
                // A null result from readStringSet is handed to AppUtils.putStringSet as is.
                Set<String> set = readStringSet(prefs, key);
                AppUtils.putStringSet(editor, key, set);
            }
            editor.apply();
        }
        if (level < 6) {
            // Reads prefs directly rather than through getInt, so only a stored zero for the
            // general flag counts; it then stores zero for news notifications too, without posting
            // an event.
            if (hasKey("opera_notifications") && prefs.getInt("opera_notifications", 0) == 0) {
                getEditor().putInt("news_notifications", 0).apply();
            }
        }
    }

    protected static boolean isSmallScreen() {
        // Small means the shorter screen side is at most 200 dp.
        return Math.min(DensityUtils.getScreenWidthDp(), DensityUtils.getScreenHeightDp()) <= 200;
    }

    /**
     * getEntries passes these ids to context.getString; a -1 slot is skipped there and its entry
     * stays null. Unknown keys return an empty array.
     */
    public int[] getEntryIds(String key) {
        if (key.equals("image_mode"))
            return new int[]{2131297013, 2131296992, 2131296993, 2131296991};
        if (key.equals("image_mode_turbo"))
            return new int[]{2131296992, 2131296993, 2131296991};
        if (key.equals("tab_disposition"))
            return new int[]{2131297030, 2131297032};
        if (key.equals("app_layout"))
            return new int[]{-1, 2131296962, 2131296963};
        if (key.equals("fullscreen"))
            return new int[]{2131296987, 2131296988, 2131296986};
        if (key.equals("reader_mode"))
            return new int[]{2131297018, 2131297020, 2131297019};

        return new int[0];
    }

    public int[] getDefaultEntryIds(String key) {
        return null;
    }

    /**
     * The -1 first slot lines up with the -1 in getEntryIds for the same key.
     */
    public static int[] getTitleIds(String key) {
        if (key.equals("app_layout"))
            return new int[]{-1, 2131296961, 2131296964};

        return new int[0];
    }

    public static int[] getIconIds(String key) {
        if (key.equals("app_layout"))
            return new int[]{-1, 2130837587, 2130837588};

        return new int[0];
    }

    public final String[] getEntries(Context context, String key) {
        String[] entries;

        // Six choices: the numbers 1 to 5 formatted for the locale and a sixth label;
        // getDownloadsConcurrentCount maps stored index 5, the sixth choice, to no limit.
        if (key.equals("downloads_concurrent_count")) {
            entries = new String[]{AppUtils.formatNumber(1), AppUtils.formatNumber(2), AppUtils.formatNumber(3), AppUtils.formatNumber(4), AppUtils.formatNumber(5), context.getString(2131296572)};
        }
        else {
            int[] entryIds = getEntryIds(key);
            entries = new String[entryIds.length];
            for (int i = 0; i < entryIds.length; ++i)
                if (entryIds[i] != -1)
                    entries[i] = context.getString(entryIds[i]);
        }

        return entries;
    }

    public final boolean isFeedsEnabled() {
        // The stored value is compared with the constant minus one, the same offset
        // setCompressionMode uses when writing.
        return getInt("feeds") == Feeds.ENABLED - 1;
    }

    public final int getTextSize() {
        // The stored int indexes values() directly, so a value outside the array throws
        // ArrayIndexOutOfBoundsException; the other enum getters below follow the same rule.
        return TextSize.values()[getInt("obml_text_size")];
    }

    public final void setImageMode(ImageMode imageMode) {
        setInt("image_mode", imageMode.ordinal());
    }

    public final int getUserAgent() {
        int[] values = UserAgent.values();
        int i = getInt("user_agent") ;
        // A stored default user agent is swapped for the fallback index when DensityUtils says the
        // device needs it; any other stored choice is kept.
        if (i == UserAgent.DEFAULT - 1 && DensityUtils.requiresFallbackUserAgent())
            i = UserAgent.FALLBACK - 1;
        return values[i];
    }

    public final int getStartPageTabs() {
        return StartPageTabs.values()[getInt("start_page_tabs")];
    }

    public final void setStartPageTabs(int i) {
        // Callers pass the one-based constant; the stored value is one less, the index
        // getStartPageTabs reads back.
        setInt("start_page_tabs", i - 1);
    }

    public final boolean isStartPageEntertainmentEnabled() {
        // Exactly 1 counts, unlike isFlagSet where any non-zero value does.
        return getInt("start_page_entertainment_channels") == 1;
    }

    public final int getTabDisposition() {
        return TabDisposition.values()[getInt("tab_disposition")];
    }

    public final OperaFile getDownloadsLocation() {
        // The location is stored as a URI string by setDownloadsLocation and parsed back here.
        return OperaFile.fromString(getString("downloads_location"));
    }

    public static String getDefaultDownloadsPath() {
        return StorageUtils.getDefaultDownloadsDirectory().getAbsolutePath();
    }

    public final void setDownloadsLocation(OperaFile file) {
        setString("downloads_location", file.toUri().toString());
    }

    public final boolean isAppLayoutCompact() {
        return getAppLayout() == AppLayout.COMPACT;
    }

    public final boolean isCompactLayoutEnabled() {
        // Needs both the compact setting and device support; isAppLayoutCompact checks only the
        // setting.
        return isAppLayoutCompact() && !DensityUtils.isCompactLayoutUnsupported();
    }

    public final int getAppLayout() {
        return AppLayout.values()[getInt("app_layout")];
    }

    public final AppTheme getAppTheme() {
        return AppTheme.values()[getInt("app_theme")];
    }

    public final boolean isAppThemeUnset() {
        // Reads prefs directly, so a theme supplied only by defaults still counts as unset.
        return !prefs.contains("app_theme");
    }

    public final void setAppTheme(AppTheme theme) {
        // Null clears the stored theme so the default applies; removeKey posts nothing, so the
        // event is posted here, and only when the effective theme differs.
        if (theme == null) {
            AppTheme currentTheme = getAppTheme();
            removeKey("app_theme");
            if (getAppTheme() != currentTheme) {
                EventBus.post(new SettingChangedEvent("app_theme", getAppTheme().toString()));
            }
        }
        else {
            setInt("app_theme", theme.ordinal());
        }
    }

    public final int getFullscreen() {
        return Fullscreen.values()[getInt("fullscreen")];
    }

    public final boolean isAppLayoutList() {
        return getAppLayout() == AppLayout.LIST;
    }

    public final void removeKeyPair(String key1, String key2) {
        // Both events carry an empty string and are posted even if neither key was stored.
        getEditor().remove(key1).remove(key2).apply();
        EventBus.post(new SettingChangedEvent(key1, ""));
        EventBus.post(new SettingChangedEvent(key2, ""));
    }

    public final int getAcceptCookies() {
        return AcceptCookies.values()[getInt("accept_cookies")];
    }

    public final int getGaUsageStatistics() {
        return GaUsageStatistics.values()[getInt("ga_usage_statistics")];
    }

    public final boolean isNewsNotificationsEnabled() {
        return isEnabledWithDefault("news_notifications", "default_news_notifications");
    }

    public final boolean isNotificationsEnabled() {
        // True when either the general flag or news notifications are on.
        return isFlagSet("opera_notifications") || isNewsNotificationsEnabled();
    }

    public final boolean isPushEnabled() {
        return isNotificationsEnabled();
    }

    /**
     * Kept in memory only, never persisted; while true, compression reports as disabled whatever
     * is stored.
     */
    public boolean compressionOverride;

    public final void setCompressionOverride(boolean setOverride) {
        if (setOverride != compressionOverride) {
            // The old mode is read before the field changes so notifyCompressionChanged can
            // compare before and after.
            CompressionMode oldMode = getCompressionMode();
            compressionOverride = setOverride;
            notifyCompressionChanged(oldMode);
        }
    }

    public final boolean isCompressionEnabled() {
        return !compressionOverride && isFlagSet("compression_enabled");
    }

    public final CompressionMode getCompressionMode() {
        CompressionMode result;
        // An active override or a zero compression_enabled yields NO_COMPRESSION before the
        // compression index is read at all.
        if (!isCompressionEnabled())
            result = CompressionMode.NO_COMPRESSION;
        else {
            int compression = CompressionSetting.values()[getInt("compression")];
            if (compression == CompressionSetting.TURBO)
                result = CompressionMode.TURBO;
            else if (compression == CompressionSetting.OBML)
                result = CompressionMode.OBML;
            else if (compression == CompressionSetting.AUTO) {
                result = CompressionMode.AUTO;
                // Neither key has been stored yet: follow the data savings state instead.
                if (!hasKey("compression") && !hasKey("compression_enabled")) {
                    DataSavingsState state = AppCore.getDataSavingsManager().stateHolder.get();
                    // AUTO is reported as NO_COMPRESSION only when the data savings settings say
                    // no compression and there are neither recorded nor pending records.
                    if (state.settings.compressionMode == CompressionMode.NO_COMPRESSION && state.records.isEmpty() && state.pendingRecords.isEmpty())
                        result = CompressionMode.NO_COMPRESSION;
                }
            }
            else
                result = null;
        }
        return result;
    }

    public final void notifyCompressionChanged(CompressionMode oldMode) {
        // Called after the change, so the mode computed here is the new one; no event when it
        // equals the old mode.
        CompressionMode newMode = getCompressionMode();
        if (oldMode != newMode)
            EventBus.post(new SettingChangedEvent("compression_mode", newMode.toString()));
    }

    /**
     * Clearing the override may post its own compression_mode event, so the old mode is read after
     * it. setInt and setBoolean also post per-key events.
     */
    public final void setCompressionMode(CompressionMode compressionMode) {
        setCompressionOverride(false);
        CompressionMode oldMode = getCompressionMode();
        // NO_COMPRESSION leaves the compression index as stored and only turns the enabled flag
        // off.
        switch (compressionMode) {
            case TURBO:
                setInt("compression", CompressionSetting.TURBO - 1);
                setBoolean("compression_enabled", true);
                break;
            case AUTO:
                setInt("compression", CompressionSetting.AUTO - 1);
                setBoolean("compression_enabled", true);
                break;
            case NO_COMPRESSION:
                setBoolean("compression_enabled", false);
                break;
            case OBML:
                setInt("compression", CompressionSetting.OBML - 1);
                setBoolean("compression_enabled", true);
                break;
        }
        // Compared with the requested mode rather than recomputed; after these writes both keys
        // are stored, so AUTO no longer falls back to the data savings state.
        if (oldMode != compressionMode)
            EventBus.post(new SettingChangedEvent("compression_mode", compressionMode.toString()));
    }

    public final boolean isFirstLaunch() {
        return previousVersionCode == 0;
    }

    public final boolean isAppUpdated() {
        // The package version is queried only when an earlier version exists; a stored
        // version_code that differs from the installed versionCode counts as an update.
        return !isFirstLaunch() && getInt("version_code") != PackageUtils.getPackageInfo(AppCore.getContext()).versionCode;
    }

    public final int getDownloadsConcurrentCount() {
        // Stored index 0 to 4 maps to 1 to 5 downloads, e.g. 2 gives 3; index 5 means no limit and
        // returns Integer.MAX_VALUE.
        int value = getInt("downloads_concurrent_count");
        if (value == 5)
            return Integer.MAX_VALUE;
        else
            return value + 1;
    }

    public final boolean isSavePasswords() {
        return getInt("save_passwords") != 0;
    }

    private boolean isEnabledWithDefault(String key, String defaultKey) {
        // Reads the raw stored int with -1 for absent, bypassing defaults: a stored 1 or 0 decides
        // directly, while an absent key or any other value falls back to the flag under
        // defaultKey. E.g. no stored key and defaultKey set to 1 gives true.
        switch (prefs.getInt(key, -1)) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                return isFlagSet(defaultKey);
        }
    }

    public final boolean isAdBlockingEnabled() {
        return isEnabledWithDefault("obml_ad_blocking", "default_ad_blocking");
    }

    public final void setBooleanWithDefault(String key, String defaultKey, boolean value) {
        // The event fires only when the effective value changes, yet the write always happens, so
        // from then on the stored key overrides defaultKey.
        boolean wasEnabled = isEnabledWithDefault(key, defaultKey);
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value ? 1 : 0);
        editor.apply();
        if (wasEnabled != value)
            EventBus.post(new SettingChangedEvent(key, value ? "1" : "0"));
    }

    public final void setAdBlocking(boolean value) {
        setBooleanWithDefault("obml_ad_blocking", "default_ad_blocking", value);
    }

    public final void setBooleanAndLegacy(String key, String defaultKey, boolean value) {
        // Writes defaultKey only when it changes. While key itself is unstored, its effective
        // value follows defaultKey through isEnabledWithDefault, so an event for key is posted as
        // well.
        if (isFlagSet(defaultKey) != value) {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(defaultKey, value ? 1 : 0);
            editor.apply();
            String newValue = value ? "1" : "0";
            EventBus.post(new SettingChangedEvent(defaultKey, newValue));
            if (!prefs.contains(key)) {
                EventBus.post(new SettingChangedEvent(key, newValue));
            }
        }
    }

    public final int getReaderMode() {
        return ReaderMode.values()[getInt("reader_mode")];
    }

    public final LanguageRegion getRecommendationsLanguageRegion() {
        LanguageRegion result = null;
        String settingString = getString("recommendations_language_region");
        if (!TextUtils.isEmpty(settingString)) {
            // Splits at the first colon: "en:GB" gives language "en" and region "GB"; no colon, or
            // an empty or unset string, yields null.
            int index = settingString.indexOf(':');
            if (index != -1) {
                result = new LanguageRegion(settingString.substring(0, index), settingString.substring(index + 1));
            }
        }
        return result;
    }

    @KeepEnumValues
    public enum OverriddenDefaultSearchEngine {
        NONE,
        GOOGLE,
        YANDEX;

        public static String dontAskKey(OverriddenDefaultSearchEngine overriddenDefaultSearchEngine) {
            // The key depends on the ordinal, e.g. the second constant gives
            // default_se_dont_ask_1, so reordering the constants changes which stored keys are
            // read.
            return "default_se_dont_ask_" + overriddenDefaultSearchEngine.ordinal();
        }

        public static OverriddenDefaultSearchEngine fromIndex(int index) {
            // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return OverriddenDefaultSearchEngine.values()[index];
        }
    }
}
