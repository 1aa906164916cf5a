package com.branera.amplifi.helpers;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Events posted from any thread reach their subscribers on the main
 * thread.
 */
@Singleton
public class MainThreadBus extends Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadBus() {
        // Registering is allowed on any thread; DeviceUpdateManager registers from its constructor.
        super(ThreadEnforcer.ANY);
    }

    /**
     * Posts at once on the main thread. From any other thread the event is handed to the main
     * looper and posted there later.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
