/*
 * Stand-in for what Android's activity manager does for the app's music player service
 * (ui/music/MusicPlayerServiceEx), which Robolectric only records: startService creates the service
 * (onCreate) and hands it each start (onStartCommand); bindService binds the running service (onBind)
 * and gives the client its binder; a service that stopped itself while no client is bound is destroyed
 * (onDestroy), and a later start creates a new one. Here the starts and the bind are done when the
 * client's connection arrives (a main-looper task after its startService and bindService calls, as
 * on a device), by the binder handed on bindService; a main-looper task looks for the stop every
 * POLL_MS of looper time.
 */
package standin.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.branera.amplifi.music.MusicPlayerService;
import com.branera.amplifi.ui.music.MusicPlayerServiceEx;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class PlayerServiceHost extends MusicPlayerService.MusicPlayerLocalBinder implements Runnable {

    private static final long POLL_MS = 10;

    private static Application installedFor;
    private static PlayerServiceHost current;

    private final ServiceController<MusicPlayerServiceEx> service;
    private final ComponentName component;
    /** The start intents handed on so far (a start and a bind may pass the same intent object). */
    private final Set<Intent> started;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean created;
    private boolean bound;

    private PlayerServiceHost(ServiceController<MusicPlayerServiceEx> service, ComponentName component, Set<Intent> started) {
        service.get().super();
        this.service = service;
        this.component = component;
        this.started = started;
    }

    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        if (installedFor == app) {
            return;
        }
        installedFor = app;
        ComponentName component = new ComponentName(app, MusicPlayerServiceEx.class);
        standin.host.Services.hostedElsewhere(component);
        host(component, Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>()));
    }

    /** A new instance of the service for the starts after those already handed on. */
    private static void host(ComponentName component, Set<Intent> started) {
        current = new PlayerServiceHost(Robolectric.buildService(MusicPlayerServiceEx.class), component, started);
        shadowOf(installedFor).setComponentNameAndServiceForBindService(component, current);
        current.handler.post(current);
    }

    /** Destroys the service once it has stopped itself and no client is bound. */
    @Override
    public void run() {
        if (current != this) {
            return;
        }
        if (created && shadowOf(service.get()).isStoppedBySelf() && shadowOf(installedFor).getBoundServiceConnections().isEmpty()) {
            service.destroy();
            host(component, started);
        } else {
            handler.postDelayed(this, POLL_MS);
        }
    }

    /** Creates the service on its first start, hands on the starts not yet seen, binds it once. */
    @Override
    public MusicPlayerService getService() {
        for (Intent intent : shadowOf(installedFor).getAllStartedServices()) {
            if (component.equals(intent.getComponent()) && started.add(intent)) {
                if (!created) {
                    service.create();
                    created = true;
                }
                service.withIntent(intent).startCommand(0, started.size());
            }
        }
        if (created && !bound) {
            service.bind();
            bound = true;
        }
        return super.getService();
    }
}
