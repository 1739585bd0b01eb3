package unnamed;

/** The device's network connection at one moment. */
public class NetworkState {
    private final boolean online;

    NetworkState(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
