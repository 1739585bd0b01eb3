/*
 * Reads connectivity from the system's active network and passes each connectivity broadcast to
 * the listeners. The receiver is registered when the first listener is added and unregistered when
 * the last is removed, both under the object's lock. The copy-on-write list lets a listener remove
 * itself during a callback without breaking the loop over the listeners.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network connection: its state now, and listeners told of each change. It listens
 * to the system only while it has listeners; a listener may remove itself when told.
 */
public class NetworkManager {
    private final Context context;
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkState state = getState();
            for (NetworkStateListener listener : listeners) {
                listener.onNetworkStateChanged(state);
            }
        }
    };

    NetworkManager(Context context) {
        this.context = context;
    }

    public NetworkState getState() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return new NetworkState(info != null && info.isConnected());
    }

    public synchronized void addListener(NetworkStateListener listener) {
        if (listeners.isEmpty()) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(NetworkStateListener listener) {
        // Unregisters only when the listener was present, so removing an unknown listener never
        // unregisters a receiver that was not registered.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }
}
