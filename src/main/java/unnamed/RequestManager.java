package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests one after another off the UI thread; each result reaches its callback
 * on the UI thread.
 */
public class RequestManager {
    /** The news push server; the system property push.url points it at another server. */
    public static final String PUSH_SERVER = "https://push.example/";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void enqueue(final UploadRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    fetch(request.url, request.token);
                    sent = true;
                } catch (IOException e) {
                    sent = false;
                }
                final Boolean success = sent;
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onResult(success);
                    }
                });
            }
        });
    }

    /**
     * Posts the body as text, or, without one, gets the URL. Returns the answer; throws unless the
     * server answers 2xx.
     */
    public static byte[] fetch(String url, String body) throws IOException {
        if (url.startsWith(PUSH_SERVER)) {
            url = System.getProperty("push.url", PUSH_SERVER) + url.substring(PUSH_SERVER.length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
