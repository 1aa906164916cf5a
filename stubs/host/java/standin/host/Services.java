/*
 * Stand-in for what Android's activity manager does for the app's started services (the cloud
 * service, the firmware update service), which Robolectric only records: a startService creates
 * the service (onCreate) unless it runs and hands it the start (onStartCommand); a service that
 * stopped itself is destroyed (onDestroy). Here a main-looper task looks at the recorded starts
 * and at the running services every POLL_MS of looper time and does that work, as the system's
 * messages to the app's main thread would. A service that a binding host serves (the music player,
 * standin.media.PlayerServiceHost) is left to that host.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class Services implements Runnable {

    private static final long POLL_MS = 10;

    private static Services installed;

    private final Application app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The start intents handed on so far. */
    private final Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    /** The running services by component. */
    private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private final Set<ComponentName> hostedElsewhere = new HashSet<>();
    private int startId;

    private Services(final Application app) {
        this.app = app;
    }

    /** Hosts the services of the run's app (once per app). */
    public static void install() {
        final Application app = RuntimeEnvironment.getApplication();
        if (installed != null && installed.app == app) {
            return;
        }
        installed = new Services(app);
        installed.started.addAll(shadowOf(app).getAllStartedServices());
        installed.handler.post(installed);
    }

    /** Leaves this service of the run's app to another host. */
    public static void hostedElsewhere(final ComponentName component) {
        install();
        installed.hostedElsewhere.add(component);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (installed != this) {
            return;
        }
        for (final Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext();) {
            final ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
        for (final Intent intent : shadowOf(app).getAllStartedServices()) {
            final ComponentName component = intent.getComponent();
            if (component != null && app.getPackageName().equals(component.getPackageName())
                    && !hostedElsewhere.contains(component) && started.add(intent)) {
                ServiceController<? extends Service> service = running.get(component);
                if (service == null) {
                    try {
                        service = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
                    } catch (final ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    running.put(component, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        handler.postDelayed(this, POLL_MS);
    }
}
