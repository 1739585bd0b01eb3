/*
 * Fetches a URL on the app executor and, on HTTP 200, reads the UTF-8 body as JSON into the
 * requested class with Gson. Results are posted to the UI thread. onSuccess wraps the body in an
 * ApiResponse. onFailure gets a message and a code: the HTTP status for other replies, or -1 for
 * an empty body, an I/O error or a parse error. The finally block disconnects the connection.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.opera.android.hub.internal.cricket.ResultCallback;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs GET requests off the UI thread. Each answer, parsed from JSON, or its error reaches the
 * callback on the UI thread.
 */
public class NetworkRequestExecutor {
    private final Gson gson = new Gson();

    public <T> void execute(final String url, final ResultCallback<T> callback, final Class<T> type) {
        AppCore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode sends the request. Any status but 200 fails, even another
                    // 2xx such as 204.
                    final int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        fail(callback, connection.getResponseMessage(), code);
                        return;
                    }
                    final T body;
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        body = gson.fromJson(reader, type);
                    }
                    // Gson returns null for an empty document, so an empty 200 body is reported as
                    // a failure with code -1 instead of reaching onSuccess as null.
                    if (body == null) {
                        fail(callback, "Empty response", -1);
                        return;
                    }
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ApiResponse<>(body));
                        }
                    });
                } catch (IOException | JsonParseException e) {
                    // String.valueOf turns a null exception message into the text "null", so
                    // onFailure always gets a non-null string here.
                    fail(callback, String.valueOf(e.getMessage()), -1);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static void fail(final ResultCallback<?> callback, final String message, final int code) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message, code);
            }
        });
    }
}
