package unnamed;

/** Hears of each change of the network connection. */
public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkState state);
}
