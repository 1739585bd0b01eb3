package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/** Watches the device's idle and charging state and tells its listeners. */
public class DeviceStateMonitor {
    public interface Listener {
        void onDeviceStateChanged(DeviceStateMonitor monitor);
    }

    public final Context context;
    public final List<Listener> listeners = new ArrayList<>();
    public boolean idle;
    public boolean charging;

    public final BroadcastReceiver idleModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            idle = powerManager.isDeviceIdleMode();
            notifyListeners();
        }
    };

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            charging = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
            notifyListeners();
        }
    };

    public DeviceStateMonitor(Context context) {
        this.context = context;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.registerReceiver(powerReceiver, filter);
    }

    void notifyListeners() {
        UiThread.check();
        for (Listener listener : listeners) {
            listener.onDeviceStateChanged(this);
        }
    }
}
