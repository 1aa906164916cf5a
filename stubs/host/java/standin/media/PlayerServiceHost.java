/*
 * Stand-in for what Android's activity manager does for the app's music player service
 * (ui/music/MusicPlayerServiceEx), which Robolectric only records: startService creates the service
 * (onCreate) and hands it each start (onStartCommand); bindService binds the running service (onBind)
 * and gives the client its binder. Here that work is done when the client's connection arrives (a
 * main-looper task after its startService and bindService calls, as on a device), by the binder
 * handed on bindService.
 */
package standin.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.branera.amplifi.music.MusicPlayerService;
import com.branera.amplifi.ui.music.MusicPlayerServiceEx;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class PlayerServiceHost extends MusicPlayerService.MusicPlayerLocalBinder {

    private static Application installedFor;

    private final ServiceController<MusicPlayerServiceEx> service;
    private final ComponentName component;
    /** The start intents handed on so far (a start and a bind may pass the same intent object). */
    private final Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    private boolean created;
    private boolean bound;

    private PlayerServiceHost(ServiceController<MusicPlayerServiceEx> service, ComponentName component) {
        service.get().super();
        this.service = service;
        this.component = component;
    }

    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        if (installedFor == app) {
            return;
        }
        installedFor = app;
        ComponentName component = new ComponentName(app, MusicPlayerServiceEx.class);
        standin.host.Services.hostedElsewhere(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                new PlayerServiceHost(Robolectric.buildService(MusicPlayerServiceEx.class), component));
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
