package unnamed;

import android.os.AsyncTask;

/** Runs AsyncTasks side by side rather than one after another. */
public class AsyncTasks {
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
