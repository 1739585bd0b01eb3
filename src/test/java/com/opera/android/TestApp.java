package com.opera.android;

import android.content.Context;

import com.opera.android.utilities.ProcessInfoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The application as its host starts it: Android creates the manifest's providers before
 * Application.onCreate, which Robolectric does not, so this does that part. Static state stays
 * from one test to the next, so each start first clears the app's process-wide state.
 */
public class TestApp extends OperaMiniApplication {
    /** Classes whose static state lives as long as the process. */
    static final String[] PROCESS_STATE = {"unnamed.AppUtils", "unnamed.AppCore", "unnamed.AppState",
            "unnamed.AppRegistry", "unnamed.EventBus", "unnamed.SettingsProvider", "unnamed.MusicLibrary",
            "unnamed.MediaCache", "com.opera.android.downloads.DownloadService"};

    @Override
    protected void attachBaseContext(Context context) {
        resetProcessState();
        super.attachBaseContext(context);
        new ProcessInfoProvider().onCreate();
    }

    /** Starts the app again in the same process, as after a process restart. */
    public void restart() {
        resetProcessState();
        unnamed.AppCore.attach(this);
        onCreate();
    }

    static void resetProcessState() {
        try {
            for (String name : PROCESS_STATE) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (Modifier.isFinal(field.getModifiers())) {
                        if (value instanceof Collection) ((Collection<?>) value).clear();
                        if (value instanceof Map) ((Map<?, ?>) value).clear();
                    } else if (!field.getType().isPrimitive()) {
                        field.set(null, null);
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
