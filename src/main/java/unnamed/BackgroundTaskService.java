package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service that runs its task on a background thread each time it is started, then stops. */
public abstract class BackgroundTaskService extends Service {
    /** The task; 0 when it is done. */
    public abstract int migrateArchives();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        AppCore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                migrateArchives();
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
