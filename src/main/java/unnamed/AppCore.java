package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The application's core services, created on first use. */
public class AppCore {
    private static Application application;
    private static StartupTracer startupTracer;
    private static ExecutorService executor;
    private static CrashHandler crashHandler;
    private static DeviceStateMonitor deviceStateMonitor;
    private static AppLifecycle appLifecycle;
    private static DataSavingsManager dataSavingsManager;
    private static DownloadManager downloadManager;
    private static AppboyEngagementViewManager appboyEngagementViewManager;

    public static void setStartupTracer(StartupTracer tracer) {
        startupTracer = tracer;
    }

    public static StartupTracer getStartupTracer() {
        return startupTracer;
    }

    public static void attach(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() { return getContext(); }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static SharedPreferences getPreferences(PrefsFile file) {
        return getContext().getSharedPreferences(file.fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(PrefsFile file) {
        return getPreferences(file);
    }

    public static synchronized CrashHandler getCrashHandler() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    public static synchronized DeviceStateMonitor getDeviceStateMonitor() {
        if (deviceStateMonitor == null) {
            deviceStateMonitor = new DeviceStateMonitor(getContext());
        }
        return deviceStateMonitor;
    }

    public static synchronized AppLifecycle getAppLifecycle() {
        if (appLifecycle == null) {
            appLifecycle = new AppLifecycle(application);
        }
        return appLifecycle;
    }

    public static synchronized DataSavingsManager getDataSavingsManager() {
        if (dataSavingsManager == null) {
            dataSavingsManager = new DataSavingsManager();
        }
        return dataSavingsManager;
    }

    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    /** Runs the app's start if this process has not run it yet. */
    public static void ensureInit() {
        if (!AppUtils.initialized) {
            application.onCreate();
        }
    }

    public static synchronized AppboyEngagementViewManager getAppboyEngagementViewManager() {
        if (appboyEngagementViewManager == null) {
            appboyEngagementViewManager = new AppboyEngagementViewManager();
        }
        return appboyEngagementViewManager;
    }

    /** Creates the services the browser needs once settings are loaded. */
    public static void prepare() {
        getDataSavingsManager();
    }

    public static void prepareBrowser() { prepare(); }
}
