/*
 * Stand-in for what Android's activity manager does for the app's firmware update service
 * (device/FirmwareUpdateService, started by an explicit intent), which Robolectric only records:
 * a startService creates the service (onCreate) unless it runs and hands it the start
 * (onStartCommand); a service that stopped itself is destroyed (onDestroy). Here a main-looper task
 * looks at the recorded starts and at the running service every POLL_MS of looper time and does
 * that work, as the system's messages to the app's main thread would.
 */
package standin.firmware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.branera.amplifi.device.FirmwareUpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class FirmwareServiceHost implements Runnable {

    private static final long POLL_MS = 10;

    private static Application installedFor;

    private final Application app;
    private final ComponentName component;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The start intents handed on so far. */
    private final Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    /** The running service, or null. */
    private ServiceController<FirmwareUpdateService> service;
    private int startId;

    private FirmwareServiceHost(final Application app) {
        this.app = app;
        this.component = new ComponentName(app, FirmwareUpdateService.class);
    }

    /** Hosts the service for the run's app (once per app). */
    public static void install() {
        final Application app = RuntimeEnvironment.getApplication();
        if (installedFor == app) {
            return;
        }
        installedFor = app;
        final FirmwareServiceHost host = new FirmwareServiceHost(app);
        host.started.addAll(shadowOf(app).getAllStartedServices());
        host.handler.post(host);
    }

    @Override
    public void run() {
        if (installedFor != app) {
            return;
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        for (final Intent intent : shadowOf(app).getAllStartedServices()) {
            if (component.equals(intent.getComponent()) && started.add(intent)) {
                if (service == null) {
                    service = Robolectric.buildService(FirmwareUpdateService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        handler.postDelayed(this, POLL_MS);
    }
}
