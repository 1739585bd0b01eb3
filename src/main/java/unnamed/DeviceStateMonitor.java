/*
 * Keeps whether the device is in idle mode in the public idle field and tells each listener.
 * start() takes the first reading, and every broadcast that idleModeReceiver gets re-reads
 * PowerManager and then calls notifyListeners, even when the value did not change.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/** Watches the device's idle state and tells its listeners. */
public class DeviceStateMonitor {
    public interface Listener {
        void onDeviceStateChanged(DeviceStateMonitor monitor);
    }

    public final Context context;
    public final List<Listener> listeners = new ArrayList<>();
    /**
     * Stays false below Android M, where start() takes no reading because isDeviceIdleMode exists
     * only from that level.
     */
    public boolean idle;

    public final BroadcastReceiver idleModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The flag is set before listeners are told, so each listener reads the new value from
            // the monitor it is handed.
            idle = powerManager.isDeviceIdleMode();
            notifyListeners();
        }
    };

    public DeviceStateMonitor(Context context) {
        this.context = context;
    }

    /** Takes the first reading; idleModeReceiver keeps it up to date. */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            idle = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode();
        }
    }

    void notifyListeners() {
        // Listeners sit in a plain ArrayList, so the walk below runs after UiThread.check();
        // adding or removing a listener from inside onDeviceStateChanged would make the loop throw
        // ConcurrentModificationException.
        UiThread.check();
        for (Listener listener : listeners) {
            listener.onDeviceStateChanged(this);
        }
    }
}
