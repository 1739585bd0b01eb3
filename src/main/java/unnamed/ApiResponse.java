package unnamed;

/** A successful response with its parsed body. */
public class ApiResponse<T> {
    private final T body;

    public ApiResponse(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
