package com.branera.amplifi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branera.amplifi.device.events.OfflineInitializedEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/**
 * The offline editor the app starts (MainApplication: assets, then EditorBuffer.startOffline on a
 * worker thread) and the edit buffer rules the editor rests on, through EditorBuffer and the
 * native library stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineEditorTest {

    private EditorBuffer editorBuffer;
    private MainThreadBus bus;
    private byte[] defaultPreset;
    private int offlineInitializedEvents;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        editorBuffer = RoboGuice.getBaseApplicationInjector(app).getInstance(EditorBuffer.class);
        bus = RoboGuice.getBaseApplicationInjector(app).getInstance(MainThreadBus.class);
        defaultPreset = Utils.readFromAssetFile(app, "default_preset.json").getBytes(Charset.forName("UTF-8"));
    }

    @Subscribe
    public void onOfflineInitialized(OfflineInitializedEvent event) {
        offlineInitializedEvents++;
    }

    @Test
    public void appStartOpensTheOfflineEditor() {
        bus.register(this);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editorBuffer.isInitialized() && offlineInitializedEvents == 1;
            }
        });
        assertFalse(editorBuffer.hasConnectedSppAndIsOnline());
        assertEquals("New Tone", editorBuffer.getMetaName());
        assertEquals(11, editorBuffer.getProcessorsViewsDescriptions().size());
    }

    @Test
    public void valueSetComesBackWithItsType() {
        startWithDefaultPreset();
        editorBuffer.setProcessorParamValueAsync("amp", "Drive", 0.8f);
        editorBuffer.setProcessorParamValueAsync("cab", "@mic", 2L);
        // sliders send Boolean params as Long
        editorBuffer.setProcessorParamValueAsync("fx2", "@temposync", 1L);
        waitForParam("fx2", "@temposync", Boolean.TRUE);
        assertEquals(0.8f, editorBuffer.getProcessorParamValue("amp", "Drive"));
        assertEquals(2L, editorBuffer.getProcessorParamValue("cab", "@mic"));
        assertTrue(editorBuffer.isDirty());
    }

    @Test
    public void modelChangeResetsTheGroupToTheModelDefaults() {
        startWithDefaultPreset();
        editorBuffer.setProcessorParamValueAsync("amp", "Drive", 0.9f);
        waitForParam("amp", "Drive", 0.9f);
        editorBuffer.changeProcessorToAsync("amp", "AmpBritish");
        waitForParam("amp", "@model", "AmpBritish");
        assertEquals(0.5f, editorBuffer.getProcessorParamValue("amp", "Drive"));
        assertEquals(0.7f, editorBuffer.getProcessorParamValue("amp", "ChannelVolume"));
        assertTrue(editorBuffer.isProcessorEnabled("amp"));
        assertEquals("Brit Lead", editorBuffer.getProcessorModel("amp").getName());
    }

    @Test
    public void savedBytesLoadBackToTheSameBuffer() {
        startWithDefaultPreset();
        editorBuffer.setProcessorParamValueAsync("fx1", "Drive", 0.25f);
        waitForParam("fx1", "Drive", 0.25f);
        byte[] saved = editorBuffer.getCurrentPresetBytes();

        editorBuffer.setProcessorParamValueAsync("fx1", "Drive", 0.75f);
        waitForParam("fx1", "Drive", 0.75f);
        assertTrue(editorBuffer.loadNewPresetIntoBuffer(saved, 7));

        assertEquals(0.25f, editorBuffer.getProcessorParamValue("fx1", "Drive"));
        assertFalse(editorBuffer.isDirty());
        assertEquals(7, editorBuffer.getLoadedToneRowid());
        assertArrayEquals(saved, editorBuffer.getCurrentPresetBytes());
        assertFalse(editorBuffer.loadNewPresetIntoBuffer("not a preset".getBytes(), 8));
    }

    @Test
    public void patchedMetaTagLeavesTheBufferUntouched() {
        startWithDefaultPreset();
        byte[] bytes = editorBuffer.getCurrentPresetBytes();

        // the sync adapter writes the tone id as an Integer
        byte[] patched = editorBuffer.SetPresetBufferMetaData(bytes, "tnid", 42);

        assertEquals(-1, editorBuffer.getMetaToneId());
        assertFalse(editorBuffer.isDirty());
        assertArrayEquals(bytes, editorBuffer.getCurrentPresetBytes());
        assertTrue(editorBuffer.loadNewPresetIntoBuffer(patched, -1));
        assertEquals(42, editorBuffer.getMetaToneId());
        assertEquals("New Tone", editorBuffer.getMetaName());
    }

    private void startWithDefaultPreset() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editorBuffer.isInitialized();
            }
        });
        assertTrue(editorBuffer.loadNewPresetIntoBuffer(defaultPreset, -1));
    }

    private void waitForParam(final String group, final String param, final Object value) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(editorBuffer.getProcessorParamValue(group, param));
            }
        });
    }

    /**
     * Polls for up to 10 s. In between, the main looper runs (posted bus events arrive) and the
     * clock moves on 100 ms, the spacing of queued parameter writes.
     */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
