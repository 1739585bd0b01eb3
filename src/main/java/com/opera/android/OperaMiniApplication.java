/*
 * Sets up each app process. onCreate runs at most once per process, guarded by
 * AppUtils.initialized. It installs the crash handler, prepares the native library loader and sets
 * up the command line in every process. Only the browser process goes on to start device and
 * lifecycle services, register settings defaults, migrate stored settings, derive the previous
 * version and broadcast APP_START. Besides onCreate, the class lazily wraps Resources, turns some
 * implicit view intents into in-app navigation, and redirects AdActivity launches to
 * AdmobIntentInterceptor.
 */
package com.opera.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.android.gms.ads.AdActivity;
import com.opera.android.ads.AdmobIntentInterceptor;
import com.opera.android.settings.SettingsManager;
import com.opera.android.utilities.ProcessInfoProvider;

import java.io.File;

import org.chromium.base.CommandLine;

import unnamed.AppUtils;
import unnamed.GlobalLimit;
import unnamed.DensityUtils;
import unnamed.AppCore;
import unnamed.StartupTask;
import unnamed.AppState;
import unnamed.EventBus;
import unnamed.UrlInterceptor;
import unnamed.BuildFlavorInfo;
import unnamed.PrefsFile;
import unnamed.StartupStatus;
import unnamed.SettingsProvider;
import unnamed.AppRegistry;
import unnamed.NavigationOrigin;
import unnamed.NavigationRequests;
import unnamed.NavigationRequestBuilder;
import unnamed.ActivityTracker;
import unnamed.UsageReporter;
import unnamed.AppComponentProvider;
import unnamed.CrashHandler;
import unnamed.StartupInitializer;
import unnamed.BuildFlavor;
import unnamed.DeviceStateMonitor;
import unnamed.NotificationSetup;
import unnamed.FirstLaunchTask;
import unnamed.ComponentProvider;
import unnamed.ComponentProviderOwner;
import unnamed.NativeLibraryLoader;
import unnamed.ResourceSetup;
import unnamed.WrappedResources;
import unnamed.AppLifecycle;
import unnamed.Sport;
import unnamed.AppLayout;
import unnamed.AppTheme;
import unnamed.CompressionSetting;
import unnamed.AcceptCookies;
import unnamed.DownloadsDisposition;
import unnamed.Feeds;
import unnamed.Fullscreen;
import unnamed.ImageMode;
import unnamed.ReaderMode;
import unnamed.StartPageTabs;
import unnamed.TabDisposition;
import unnamed.TextSize;
import unnamed.TurboImageMode;
import unnamed.GaUsageStatistics;
import unnamed.UserAgent;
import unnamed.StartupTracer;
import unnamed.StorageUtils;
import unnamed.DataDirectories;
import unnamed.UiThread;
import unnamed.DimensionUtils;

public class OperaMiniApplication extends Application implements ComponentProviderOwner {
    static {
        // The static initializer runs when the class loads, so the value is in place before the
        // constructor or any lifecycle method runs.
        GlobalLimit.value = Integer.MAX_VALUE;
    }

    // Used to synchronize getResources function.
    private final Object resourcesLock = new Object();
    /**
     * Field initializers run before the constructor body, so the tracer already exists when the
     * constructor hands it to AppCore.
     */
    private final StartupTracer startupTracer = new StartupTracer(this);
    /**
     * Null until the first getComponentProvider call creates it.
     */
    private AppComponentProvider componentProvider;
    /**
     * Guarded by resourcesLock. Once created, it is never replaced, so every caller gets the same
     * wrapper.
     */
    private Resources cachedResources;

    public OperaMiniApplication() {
        // Runs before attachBaseContext and onCreate, so AppCore holds the tracer before either of
        // them starts.
        AppCore.setStartupTracer(startupTracer);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Called after super so the base context is attached before AppCore starts using this
        // application as a Context.
        AppCore.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the browser process records the core startup span.
        if (ProcessInfoProvider.isBrowserProcess()) {
            this.startupTracer.begin("startup#core");
        }
        UiThread.check();
        // A second call to onCreate returns here. The flag is set right after the check, so
        // everything below runs once per process.
        if (AppUtils.initialized) {
            return;
        }
        AppUtils.application = this;
        AppUtils.initialized = true;
        // The crash handler is installed only in crash-reporting builds that have one. It stores
        // the previous default handler in previousHandler before replacing it, so that handler
        // stays reachable.
        if (BuildFlavorInfo.flavor == BuildFlavor.CRASH_REPORTING && AppCore.getCrashHandler() != null) {
            // Install the crash handler in front of the previous default handler
            CrashHandler errorHandler = AppCore.getCrashHandler();
            CrashHandler.prepare();
            errorHandler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(errorHandler);
        }

        // Init the libs directory and prepare the native library loader
        try {
            NativeLibraryLoader libraryLoader = NativeLibraryLoader.getInstance();
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            // Counts as a system app only when FLAG_SYSTEM is set and FLAG_UPDATED_SYSTEM_APP is
            // not. A preinstalled copy that was never updated gives true; an updated preinstalled
            // app or a normal install gives false.
            libraryLoader.isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            libraryLoader.dataDirectory = new File(DataDirectories.getDataDirectory(AppCore.getContext()));
            libraryLoader.libsDirectory = getDir("libs", Context.MODE_PRIVATE);
            // Marked initialized only after all three fields are assigned, and before the first
            // library load on the next line.
            libraryLoader.initialized.set(true);
            NativeLibraryLoader.loadLibrary("util");
            // Status 1 is recorded only when every step above succeeds; the catch records 4096
            // instead.
            StartupStatus.set(1);
        }
        catch (Throwable e) {
            if (!DataDirectories.isTestEnvironment()) {
                CrashHandler.report(e);
            }
            StartupStatus.set(4096);
        }
        // Calling getResources here creates the cached WrappedResources, so ResourceSetup works on
        // the same wrapper later callers get.
        if (ProcessInfoProvider.isBrowserProcess()) {
            StartupInitializer.initialize();
            ResourceSetup.apply(getResources());
        }
        ProcessInfoProvider.detectProcessName();
        // The crash-reporter switch is added only when this call set up the command line; an
        // already initialized one is left as is.
        if (!CommandLine.isInitialized()) {
            CommandLine.init();
            if (BuildFlavorInfo.flavor == BuildFlavor.CRASH_REPORTING) {
                CommandLine.getInstance().appendSwitch("enable-crash-reporter");
            }
        }
        // Every process other than the browser process stops here. Nothing below runs for them.
        if (!ProcessInfoProvider.isBrowserProcess()) {
            return;
        }
        // Debug.waitForDebugger blocks the main thread until a debugger attaches, so startup
        // stalls while the switch is present.
        if (CommandLine.getInstance().hasSwitch("wait-for-java-debugger")) {
            Debug.waitForDebugger();
        }

        // StartupTask runs on AppCore's executor, concurrently with the rest of this method.
        AppCore.getExecutor().execute(new StartupTask());

        // Clean up the cache directory
        StorageUtils.cleanDirectory(getCacheDir());

        // The flag keeps these services from being started twice.
        if (!AppUtils.servicesStarted) {
            AppUtils.servicesStarted = true;
            DeviceStateMonitor deviceStateMonitor = AppCore.getDeviceStateMonitor();
            deviceStateMonitor.start();
            // ACTION_DEVICE_IDLE_MODE_CHANGED exists only from API 23 (M), so the idle receiver is
            // registered only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceStateMonitor.context.registerReceiver(deviceStateMonitor.idleModeReceiver,
                        new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
            }
            AppLifecycle appLifecycle = AppCore.getAppLifecycle();
            UiThread.check();
            // The stored state is merged into the in-memory state under the lifecycle lock, before
            // its tracker and scheduler start.
            synchronized (appLifecycle.lock) {
                appLifecycle.state = appLifecycle.state.merge(appLifecycle.readState());
            }
            appLifecycle.stateTracker.start();
            DeviceStateMonitor receiverHost = appLifecycle.components.getDeviceStateMonitor();
            UiThread.check();
            // The lifecycle object subscribes to device state changes before its scheduler starts.
            receiverHost.listeners.add(appLifecycle);
            appLifecycle.scheduler.start();
        }

        // Setup settings manager
        SettingsManager manager = SettingsProvider.getSettingsManager();
        UiThread.check();

        // Register default values
        manager.prefs = AppCore.getPreferences(PrefsFile.SETTINGS);
        // The defaults bundle is rebuilt on every launch and is not written to prefs. Enum-like
        // values are stored either as a constant minus one or as an ordinal; for example, the
        // phone layout default is AppLayout.PHONE - 1.
        manager.defaults = new Bundle();
        manager.defaults.putInt("eula_accepted", 0);
        manager.defaults.putInt("version_code", 0);
        manager.defaults.putString("version_name", "");
        DensityUtils.refresh();
        // The default layout comes from the current density check: tablet on tablet-class screens,
        // phone otherwise.
        manager.defaults.putInt("app_layout",
                (DensityUtils.matches(DensityUtils.TABLET) ? AppLayout.TABLET : AppLayout.PHONE) - 1);
        manager.defaults.putInt("app_theme", AppTheme.RED.ordinal());
        manager.defaults.putInt("compression", CompressionSetting.DEFAULT - 1);
        manager.defaults.putInt("compression_enabled", 1);
        manager.defaults.putInt("accept_cookies", AcceptCookies.DEFAULT - 1);
        manager.defaults.putInt("geolocation", 1);
        manager.defaults.putInt("javascript", 1);
        manager.defaults.putInt("image_mode", ImageMode.HIGH.ordinal());
        manager.defaults.putInt("image_mode_turbo", TurboImageMode.HIGH.ordinal());
        manager.defaults.putInt("user_agent", UserAgent.DEFAULT - 1);
        manager.defaults.putInt("block_popups", 1);
        manager.defaults.putInt("tab_disposition", TabDisposition.DEFAULT - 1);
        manager.defaults.putString("install_referrer", "");
        manager.defaults.putString("dist_install_referrer", "");
        manager.defaults.putInt("text_wrap", 1);
        // A null array still registers the key, with no value as its default.
        manager.defaults.putStringArray("geolocation_allow_list", null);
        manager.defaults.putStringArray("geolocation_deny_list", null);
        manager.defaults.putStringArray("user_media_allow_list", null);
        manager.defaults.putStringArray("user_media_deny_list", null);
        manager.defaults.putStringArray("discover_removed_category_list", null);
        manager.defaults.putInt("file_browser_sort", 0);
        manager.defaults.putInt("night_mode", 0);
        manager.defaults.putInt("night_mode_sunset", 0);
        manager.defaults.putFloat("night_mode_brightness", 0.4F);
        manager.defaults.putInt("night_mode_ask_on_resume", 0);
        manager.defaults.putString("installation_id", "");
        manager.defaults.putInt("push_content_succeeded", 0);
        manager.defaults.putLong("push_content_update_time", 0L);
        manager.defaults.putInt("downloads_disposition", DownloadsDisposition.DEFAULT - 1);
        manager.defaults.putInt("downloads_confirm_all", 1);
        // The default download location is resolved to an absolute path at each launch.
        manager.defaults.putString("downloads_location",
                StorageUtils.getDownloadsDirectory().getAbsolutePath());
        manager.defaults.putInt("downloads_concurrent_count", 1);
        manager.defaults.putInt("downloads_notify_paused", 1);
        manager.defaults.putInt("obml_text_size", TextSize.DEFAULT - 1);
        manager.defaults.putInt("obml_single_column_view", 0);
        manager.defaults.putInt("obml_protocol", 1);
        manager.defaults.putString("ignored_unknown_protocol_errors", ":");
        manager.defaults.putInt("fullscreen",
                DensityUtils.prefersFullscreen() ? Fullscreen.ENABLED - 1 : Fullscreen.DISABLED - 1);
        manager.defaults.putInt("start_page_tabs",
                DensityUtils.prefersStartPageTabs() ? StartPageTabs.ENABLED - 1 : StartPageTabs.DISABLED - 1);
        manager.defaults.putInt("start_page_entertainment_channels", 1);
        manager.defaults.putInt("start_page_sport", Sport.CRICKET.ordinal());
        manager.defaults.putStringArray("data_savings_history_turbo", null);
        manager.defaults.putStringArray("data_savings_history", null);
        manager.defaults.putInt("ga_usage_statistics", GaUsageStatistics.DEFAULT - 1);
        manager.defaults.putInt("feeds", Feeds.DEFAULT - 1);
        manager.defaults.putInt("beta_startup_dialog_shown", 0);
        manager.defaults.putInt("opera_notifications", 1);
        manager.defaults.putInt("default_news_notifications", 1);
        manager.defaults.putInt("video_compression", 0);
        manager.defaults.putInt("save_passwords", 1);
        manager.defaults.putInt("turbo_on_wifi", 1);
        manager.defaults.putInt("https_compression", 1);
        manager.defaults.putInt("default_ad_blocking", 0);
        // Only the default for reader_mode comes from the old key: a stored 1 maps to ALWAYS, any
        // other stored value to NEVER. When the old key is absent, the plain default applies.
        if (manager.prefs.contains("reader_mode_by_default")) {
            int readerModeByDefault = manager.prefs.getInt("reader_mode_by_default", 0);
            manager.defaults.putInt("reader_mode", readerModeByDefault == 1 ? ReaderMode.ALWAYS -1
                    : ReaderMode.NEVER - 1);
        } else {
            manager.defaults.putInt("reader_mode", ReaderMode.DEFAULT - 1);
        }
        manager.defaults.putInt("default_se_override", SettingsManager.OverriddenDefaultSearchEngine.NONE.ordinal());
        manager.defaults.putString("recommendations_language_region", null);

        // Runs only while the old key exists. The same edit removes it, so the merge happens once.
        // Example: obml 0 plus turbo 1 gives sum 1, stored as 1; both 0 gives sum 0, stored as 0.
        if (manager.prefs.contains("turbo_ad_blocking")) {
            // Merge the old turbo ad blocking setting into the single ad blocking setting:
            // it's enabled if it was enabled in either of them.
            manager.getEditor()
                            .putInt("obml_ad_blocking",
                                            manager.prefs.getInt("obml_ad_blocking", 0)
                                                            + manager.prefs.getInt("turbo_ad_blocking", 0)
                                                            != 0 ? 1 : 0)
                            .remove("turbo_ad_blocking")
                            .apply();
        }

        // Migrate settings if necessary
        int settingsVersion = manager.prefs.getInt("settings_version_key",
                0);
        // Any stored version other than 6, including 0 on a fresh install, first writes 6 and then
        // calls migrate with the old number.
        if (settingsVersion != 6) {
            manager.getEditor()
                    .putInt("settings_version_key",
                            6)
                    .apply();
            manager.migrate(settingsVersion);
        }

        // version_code defaults to 0, so previousVersionCode is 0 only when no version code was ever
        // stored. That is the only case where pending_initial_savings_reset defaults to 1.
        manager.previousVersionCode = manager.getInt("version_code");
        manager.defaults.putInt("pending_initial_savings_reset",
                manager.previousVersionCode == 0 ? 1 : 0);
        manager.previousVersionName = manager.getString("version_name");
        // Example: with no stored name, code 91234 yields "9", code 1012 yields "10", and code
        // 1134 stays "1134". With no code at all, a legacy install yields "7"; otherwise the name
        // stays empty.
        if (TextUtils.isEmpty(manager.previousVersionName)) {
            DataDirectories.getPackageDataDirectory(AppCore.getContext(), "com.opera.mini.android");
            if (manager.previousVersionCode != 0) {
                manager.previousVersionName = String.valueOf(manager.previousVersionCode);
                if (manager.previousVersionName.startsWith("8")) {
                    manager.previousVersionName = "8";
                } else if (manager.previousVersionName.startsWith("9")) {
                    manager.previousVersionName = "9";
                } else if (manager.previousVersionName.startsWith("10")) {
                    manager.previousVersionName = "10";
                }
            } else if (DensityUtils.hasLegacyInstall()) {
                manager.previousVersionName = "7";
            }
        }

        // Ensure that installation ID gets generated
        if (TextUtils.isEmpty(manager.getString("installation_id"))) {
            // The installation ID is generated only when none is stored, so an existing ID is
            // kept.
            manager.generateInstallationId();
        }
        // Setup information for the very first launch
        if (manager.previousVersionCode == 0) {
            // Recorded only on a launch with no previously stored version code.
            manager.getEditor().putString("settings_first_app_version", "28.0.2254.119224").apply();
        }

        // Replace the obsolete app layout value
        if (manager.getAppLayout() == AppLayout.LEGACY) {
            // The obsolete layout is replaced with the phone layout, stored in the same minus-one
            // form as its default.
            manager.setInt("app_layout", AppLayout.PHONE - 1);
        }

        // Set only after defaults, migration and the version fields are all in place.
        manager.pendingUpdate.set(true);
        AppUtils.onSettingsLoaded();
        ActivityTracker.install(this);
        UiThread.check();
        if (AppState.instance == null) {
            AppState.instance = new AppState();
        }
        UsageReporter.start();
        AppCore.prepare();
        NotificationSetup.init();
        // Read after all settings are loaded. The Future from the executor is kept in
        // AppUtils.firstLaunchTask.
        boolean firstLaunch = SettingsProvider.getSettingsManager().isFirstLaunch();
        AppUtils.firstLaunchTask = AppCore.getExecutor().submit(new FirstLaunchTask(firstLaunch));

        if (AppRegistry.instance == null) {
            AppRegistry.instance = new AppRegistry();
        }

        // Announce that the app has started
        Intent intent = new Intent("com.opera.android.action.APP_START");
        // setPackage limits delivery to receivers inside this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (ProcessInfoProvider.isBrowserProcess()) {
            // Dimension state is refreshed only in the browser process, and before super passes
            // the change on.
            DimensionUtils.onConfigurationChanged(getResources(), newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // The lock covers only the null check and creation. The return sits outside it, which
        // works because the field is never reset once set.
        synchronized (resourcesLock) {
            if (cachedResources == null) {
                cachedResources = new WrappedResources(super.getResources());
            }
        }
        return cachedResources;
    }

    @Override
    public void startActivity(Intent intent) {
        // View intents that handleViewIntent consumes are never launched. An intent that
        // explicitly targets AdActivity is retargeted to AdmobIntentInterceptor before launch.
        if (!handleViewIntent(intent)) {
            if (intent.getComponent() != null &&
                    intent.getComponent().equals(new ComponentName(this, AdActivity.class))) {
                intent.setClass(this, AdmobIntentInterceptor.class);
            }
            super.startActivity(intent);
        }
    }

    public static boolean handleViewIntent(Intent intent) {
        // Only implicit ACTION_VIEW intents with a data string qualify. A network URL that
        // UrlInterceptor accepts is posted as a navigation with origin Ad, and true is returned so
        // the caller skips the launch. Anything else returns false.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null &&
                intent.getComponent() == null) {
            String dataString = intent.getDataString();
            if (URLUtil.isNetworkUrl(dataString) && UrlInterceptor.shouldIntercept(dataString)) {
                NavigationRequestBuilder requestBuilder = NavigationRequests.forUrl(dataString);
                requestBuilder.origin = NavigationOrigin.Ad;
                EventBus.post(requestBuilder.build());
                return true;
            }
        }
        return false;
    }

    @Override
    public final ComponentProvider getComponentProvider() {
        // Created on first use. There is no lock here, unlike getResources.
        if (componentProvider == null) {
            componentProvider = new AppComponentProvider(this);
        }
        return componentProvider;
    }
}
