package com.branera.amplifi.cloud.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the {@link SyncAdapter} for the system's sync manager, which binds this service (action
 * android.content.SyncAdapter) to run the syncs requested for the tones provider.
 */
public class SyncService extends Service {
    // One adapter per process, shared by every binding
    private static SyncAdapter syncAdapter = null;
    private static final Object syncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
