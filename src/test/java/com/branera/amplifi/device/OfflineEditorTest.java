/*
 * Checks that the application, once started under Robolectric, brings the editor buffer up in its
 * offline state with no device attached. It takes EditorBuffer and MainThreadBus from the
 * RoboGuice application injector and registers the test object on the bus so it can count
 * OfflineInitializedEvent posts. It then polls until the buffer reports initialized and exactly
 * one event has arrived, driving the main looper between checks. Finally it asserts that the
 * buffer is not online and holds the default tone with its eleven processor views.
 */
package com.branera.amplifi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branera.amplifi.device.events.OfflineInitializedEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import roboguice.RoboGuice;

/**
 * The offline editor the app starts (MainApplication: assets, then EditorBuffer.startOffline on a
 * worker thread), through EditorBuffer and the native library stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineEditorTest {

    /**
     * Incremented by onOfflineInitialized; the loop below waits for exactly 1, so a second event
     * would keep it looping until the timeout fails the test.
     */
    private int offlineInitializedEvents;

    @Subscribe
    public void onOfflineInitialized(OfflineInitializedEvent event) {
        offlineInitializedEvents++;
    }

    @Test
    public void appStartOpensTheOfflineEditor() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EditorBuffer editorBuffer = RoboGuice.getBaseApplicationInjector(app).getInstance(EditorBuffer.class);
        // Registration comes before the loop so that any event posted to the main looper from here
        // on reaches this subscriber.
        RoboGuice.getBaseApplicationInjector(app).getInstance(MainThreadBus.class).register(this);
        // The ten-second deadline is wall-clock time, because initialization runs on another
        // thread rather than on Robolectric's looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!editorBuffer.isInitialized() || offlineInitializedEvents != 1) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the main looper by 100 ms and runs what is due there, which
            // delivers bus posts; the short real sleep gives the worker thread time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse(editorBuffer.hasConnectedSppAndIsOnline());
        assertEquals("New Tone", editorBuffer.getMetaName());
        assertEquals(11, editorBuffer.getProcessorsViewsDescriptions().size());
    }
}
