/*
 * Stand-in for Android's sync manager, which Robolectric lacks: its ContentResolver only records
 * ContentResolver.requestSync (per account and authority: a count and the last extras). This
 * stand-in watches those records from a main-looper task and runs each new request as Android
 * would: it binds the app's sync service (the manifest's service for action
 * android.content.SyncAdapter, whose sync-adapter XML names the authority and account type) and
 * calls the adapter's ISyncAdapter.startSync as the system (uid 1000) from its own thread, one sync
 * at a time, waiting for the adapter's onFinished before starting the next.
 * Requests made between two looks (POLL_MS of looper time) with different extras run once, with the
 * last extras.
 */
package standin.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public final class SyncManagerStandIn implements Runnable {
    private static final String ACTION = "android.content.SyncAdapter";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final long POLL_MS = 10;

    private static Application installedFor;

    private final Application app;
    private final ServiceInfo service;
    private final String authority;
    private final String accountType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Account, Integer> seen = new HashMap<>();
    private final LinkedBlockingQueue<Object[]> requests = new LinkedBlockingQueue<>();
    private ISyncAdapter adapter;

    private SyncManagerStandIn(Application app, ServiceInfo service, String authority, String accountType) {
        this.app = app;
        this.service = service;
        this.authority = authority;
        this.accountType = accountType;
    }

    /** Starts watching the sync requests of the running app; once per app. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        if (installedFor == app) {
            return;
        }
        installedFor = app;
        Intent bind = new Intent(ACTION).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        if (found.isEmpty()) {
            return;
        }
        ServiceInfo service = found.get(0).serviceInfo;
        String authority = null;
        String accountType = null;
        try (XmlResourceParser xml = service.loadXmlMetaData(app.getPackageManager(), ACTION)) {
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("sync-adapter")) {
                    authority = xml.getAttributeValue(ANDROID_NS, "contentAuthority");
                    accountType = xml.getAttributeValue(ANDROID_NS, "accountType");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("unreadable sync-adapter XML", e);
        }
        forgetProcessState(service.name);
        SyncManagerStandIn manager = new SyncManagerStandIn(app, service, authority, accountType);
        Thread thread = new Thread(manager::runSyncs, "SyncManager");
        thread.setDaemon(true);
        thread.start();
        manager.handler.post(manager);
    }

    /**
     * A run is a new process of the app: the statics its sync service keeps per process (the
     * adapter) start unset.
     */
    private static void forgetProcessState(String serviceClass) {
        try {
            for (Field field : Class.forName(serviceClass).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && AbstractThreadedSyncAdapter.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The looper task: takes the requests recorded since the last look. */
    @Override
    public void run() {
        if (installedFor != app) {
            return;
        }
        for (Account account : AccountManager.get(app).getAccountsByType(accountType)) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
            Integer before = seen.get(account);
            if (status != null && status.syncRequests > (before == null ? 0 : before)) {
                seen.put(account, status.syncRequests);
                requests.add(new Object[]{account, new Bundle(status.syncExtras), bind()});
            }
        }
        handler.postDelayed(this, POLL_MS);
    }

    /** Binds the sync service once, on the main thread, as the system does before a sync. */
    @SuppressWarnings("unchecked")
    private ISyncAdapter bind() {
        if (adapter == null) {
            Intent intent = new Intent(ACTION).setClassName(app, service.name);
            try {
                Service running = Robolectric.buildService((Class<? extends Service>) Class.forName(service.name), intent)
                        .create().get();
                adapter = ISyncAdapter.Stub.asInterface(running.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return adapter;
    }

    /** The sync manager's thread: the system's identity, one sync at a time. */
    private void runSyncs() {
        ShadowBinder.setCallingIdentityForCurrentThread(
                ShadowBinder.CallingIdentity.newBuilder().setUid(Process.SYSTEM_UID).build());
        while (true) {
            try {
                Object[] request = requests.take();
                final CountDownLatch finished = new CountDownLatch(1);
                ((ISyncAdapter) request[2]).startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished.countDown();
                    }
                }, authority, (Account) request[0], (Bundle) request[1]);
                finished.await();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
