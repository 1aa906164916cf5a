package com.branera.amplifi.line6logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branera.amplifi.cloud.firmware.FirmwareUpdate;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.JSONParser;
import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.editor.processor.ProcessorModel;
import com.branera.amplifi.ui.editor.slider.GlobalSliderParamHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The slider views of every model the app ships, the Level screen's own view, and the firmware
 * version numbers the update list is sorted by.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidersLogicLibTest {

    @Test
    public void everyModelHasTwelveViewsThatFitItsParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitForOfflineEditor(app);
        int models = 0;
        for (String file : app.getAssets().list("")) {
            if (!file.endsWith(".models")) {
                continue;
            }
            for (ProcessorModel model : JSONParser.getLine6GSONParser().fromJson(Utils.readFromAssetFile(app, file),
                    ProcessorModel[].class)) {
                models++;
                ParamViewDef[] views = SlidersLogicLib.GetModelPanelViewDefForModelID(model.getId()).getParamViews();
                assertEquals(12, views.length);
                for (ParamViewDef view : views) {
                    assertNotNull(model.getSymbolicID(), view.getSymbolicID());
                }
                for (Param param : model.getParams()) {
                    int i = indexOf(views, param.symbolicID);
                    String where = model.getSymbolicID() + "/" + param.symbolicID;
                    assertTrue(where, i >= 0);
                    ParamLayoutDefs layout = SlidersLogicLib.GetParamIDLayoutDefFromParamLayoutType(views[i].getLayoutID());
                    assertNotNull(where, layout);
                    assertTrue(where, layout.getParamUIControlType().swigValue() >= 1
                            && layout.getParamUIControlType().swigValue() <= 5);
                    assertEquals(where, param.min, Math.min(layout.getParamUIParamValueMin(), layout.getParamUIParamValueMax()), 0);
                    assertEquals(where, param.max, Math.max(layout.getParamUIParamValueMin(), layout.getParamUIParamValueMax()), 0);
                    if (param.symbolicID.equals(SlidersLogicLibConstants.kSYMBOLICID_FX_TEMPOSYNC)) {
                        // the switch, then the time or speed it turns off, then the note
                        assertTrue(where, i <= 9);
                        assertTrue(where, views[i].getLayoutID() == ParamLayoutID.kID_LAYOUT_SWITCH_DELAY_TIME_MODE
                                || views[i].getLayoutID() == ParamLayoutID.kID_LAYOUT_SWITCH_MOD_SPEED_MODE);
                        assertEquals(where, 1, paramOf(model, views[i + 1].getSymbolicID()).valueType);
                        assertEquals(where, SlidersLogicLibConstants.kSYMBOLICID_FX_NOTE, views[i + 2].getSymbolicID());
                    }
                }
            }
        }
        assertTrue(models > 0);
    }

    @Test
    public void levelScreenViewKeepsWhatIsSetOnIt() {
        GlobalSliderParamHelper master = new GlobalSliderParamHelper("Overall", ParamLayoutID.kID_LAYOUT_SLIDER_PERCENT,
                "Master", ParamImageListType.kParamImageListType_GeneralRed);
        assertEquals("Master", master.getParamViewDef().getSymbolicID());
        assertEquals(ParamLayoutID.kID_LAYOUT_SLIDER_PERCENT, master.getParamViewDef().getLayoutID());
        master.getParamViewDef().delete();
    }

    @Test
    public void versionStringsGiveTheSelfTestNumbers() {
        String[] versions = { "1", "1.2", "1.2a", "1.23", "1.23a", "1.2.3", "1.2.3a", "1.23.4", "1.23.94", "1.23.4a",
                "1.23.94a", "2.00.00" };
        long[] numbers = { 16777216, 18874368, 18874465, 19070976, 19071073, 19070976, 19071073, 19072000, 19095040,
                19072097, 19095137, 33554432 };
        for (int i = 0; i < versions.length; i++) {
            assertEquals(versions[i], numbers[i], SlidersLogicLib.toL6VersionInt(versions[i]));
        }
        // FirmwareUpdate.main also expects 0x020A0000 here, which no rule fitting the others gives
        assertEquals(0x02100000, SlidersLogicLib.toL6VersionInt("2.10.00"));
        // ProductSpecificSettingsFragment's tap tempo minimum
        assertEquals(33555968, SlidersLogicLib.toL6VersionInt("2.00.06"));
    }

    @Test
    public void firmwareUpdatesSortNewestFirst() {
        List<FirmwareUpdate> updates = new ArrayList<FirmwareUpdate>();
        for (String version : new String[] { "1.23.4", "2.10.00", "1.2a", "2.00.06", "1.23.94", "2.00.00", "1.2" }) {
            updates.add(JSONParser.getLine6GSONParser().fromJson("{\"version\":\"" + version + "\"}", FirmwareUpdate.class));
        }
        Collections.sort(updates);
        List<String> sorted = new ArrayList<String>();
        for (FirmwareUpdate update : updates) {
            sorted.add(update.getVersion());
        }
        assertEquals(Arrays.asList("2.10.00", "2.00.06", "2.00.00", "1.23.94", "1.23.4", "1.2a", "1.2"), sorted);
    }

    private static int indexOf(ParamViewDef[] views, String symbolicID) {
        for (int i = 0; i < views.length; i++) {
            if (views[i].getSymbolicID().equals(symbolicID)) {
                return i;
            }
        }
        return -1;
    }

    private static Param paramOf(ProcessorModel model, String symbolicID) {
        for (Param param : model.getParams()) {
            if (param.symbolicID.equals(symbolicID)) {
                return param;
            }
        }
        throw new AssertionError(model.getSymbolicID() + " has no " + symbolicID);
    }

    /**
     * The panels come from the models the app hands the editor library when it starts offline.
     */
    private static void waitForOfflineEditor(Application app) throws InterruptedException {
        EditorBuffer editorBuffer = RoboGuice.getBaseApplicationInjector(app).getInstance(EditorBuffer.class);
        long end = System.currentTimeMillis() + 10000;
        while (!editorBuffer.isInitialized()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
