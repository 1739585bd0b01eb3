package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A receiver that hands its work to a service while holding a wake lock. The lock is taken when
 * the service is started and released when the service completes the intent; it times out after
 * a minute should the service never do so.
 */
public abstract class WakeLockHelper extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "unnamed.WakeLockHelper.id";
    private static final long TIMEOUT_MS = 60 * 1000;
    private static final Map<Integer, PowerManager.WakeLock> wakeLocks = new HashMap<>();
    private static int lastId;

    /** Starts the service named by the intent, holding a wake lock until it completes the intent. */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            int id = ++lastId;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName service = context.startService(intent);
            if (service == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wakeful:" + service.flattenToShortString());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(TIMEOUT_MS);
            wakeLocks.put(id, wakeLock);
            return service;
        }
    }

    public static ComponentName startWakeful(Context context, Intent intent) {
        return startWakefulService(context, intent);
    }

    /**
     * Releases the wake lock that startWakefulService took for this intent. Returns false when the
     * intent holds none, or its lock was already released or timed out.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.remove(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            return true;
        }
    }

    public static boolean completeWakeful(Intent intent) {
        return completeWakefulIntent(intent);
    }

    public static boolean releaseWakeLock(Intent intent) {
        return completeWakefulIntent(intent);
    }

    public static boolean release(Intent intent) {
        return completeWakefulIntent(intent);
    }
}
