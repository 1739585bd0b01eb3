package unnamed;

/** Hears the result of a request. */
public interface ResultCallback<T> {
    void onResult(T result);
}
