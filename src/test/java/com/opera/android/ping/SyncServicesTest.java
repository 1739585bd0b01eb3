/*
 * Checks that the manifest wires the sync adapter service and the account authenticator service
 * the way the system expects. The helper resolves each service by its action within the app's own
 * package. It then checks the resolved class and the XML resource named in its meta-data. Finally
 * it builds the service with Robolectric and returns what onBind gives, so each test works with
 * the binder the platform would receive.
 */
package com.opera.android.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.opera.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The sync account services, found through the manifest by their actions and bound as the system binds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolution is limited to the app's own package, and the meta-data is read under a key equal
     * to the action string. A wrong class or resource fails the test before any service object is
     * created.
     */
    private <T extends Service> IBinder bind(Class<T> service, String action, int xml) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(service.getName(), info.name);
        assertEquals(xml, info.metaData.getInt(action));
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }

    @Test
    public void syncServiceBindsOneAdapterThatRunsSyncs() throws Exception {
        IBinder binder = bind(SyncService.class, "android.content.SyncAdapter", R.xml.syncadapter);
        // Each call builds and creates a new service object, so getting the same binder back shows
        // that the adapter is shared rather than made for each service instance.
        assertSame(binder, bind(SyncService.class, "android.content.SyncAdapter", R.xml.syncadapter));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes syncs from the system only
        // A one-slot array lets the anonymous sync context hand the result back, since it can only
        // capture effectively final locals.
        SyncResult[] result = new SyncResult[1];
        CountDownLatch finished = new CountDownLatch(1);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult r) { result[0] = r; finished.countDown(); }
        }, "com.opera.mini.android.newsfeed", new Account("sync", "com.opera.mini.android"), new Bundle());
        // The latch opens only in onFinished; if the adapter never reports, the wait times out
        // after ten seconds and the test fails.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // A provider the adapter could not reach would end the run with a database error instead.
        assertFalse(result[0].hasError());
    }

    @Test
    public void authenticatorServiceBindsTheAuthenticator() throws Exception {
        IBinder binder = bind(SyncAuthenticatorService.class, AccountManager.ACTION_AUTHENTICATOR_INTENT, R.xml.authenticator);
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }
}
