/*
 * Base class for a source of items whose subclasses report their load state through four abstract
 * checks and call notifyChanged after each change, which tells every registered observer.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Items that load from somewhere. An observer registered twice is kept and told once. */
public abstract class DataSource {
    /**
     * Copy-on-write list: notifyChanged walks a snapshot, so an observer may unregister itself
     * from onChanged without disturbing the loop.
     */
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(DataObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    protected void notifyChanged() {
        for (DataObserver observer : observers) {
            observer.onChanged();
        }
    }

    public abstract boolean isEmpty();

    public abstract boolean hasLoaded();

    public abstract boolean isBroken();

    public abstract boolean isLoading();
}
