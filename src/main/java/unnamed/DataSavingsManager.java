package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** Holds the current data savings state. */
public class DataSavingsManager {
    public final AtomicReference<DataSavingsState> stateHolder = new AtomicReference<>(new DataSavingsState());
}
