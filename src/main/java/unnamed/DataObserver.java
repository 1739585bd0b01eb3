package unnamed;

/** Hears of every change of a DataSource's items or load state. */
public interface DataObserver {
    void onChanged();
}
