/*
 * Checks how HardwareTonesAdapter lays out the amp's preset rows: ten tones give a bank header
 * before every four. Row positions map to slot indices, and swapTones moves one tone across a
 * header while the tones between shift one slot. rows() renders each row as the tone's name or
 * "bank", so the whole layout can be compared as one list.
 */
package com.branera.amplifi.ui.tones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branera.amplifi.device.models.HardwareAdapterItem;
import com.branera.amplifi.device.models.HardwareToneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows of the amp's presets: a bank header before every four, and the slot each row stands for. */
@RunWith(RobolectricTestRunner.class)
public class HardwareTonesAdapterTest {

    private final HardwareTonesAdapter adapter = new HardwareTonesAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void rowsMapToBanksAndSlotsAndAMoveShiftsTheSlotsBetween() {
        for (int slot = 0; slot < 10; slot++) {
            adapter.addHardwareToneInfo(new HardwareToneInfo("t" + slot));
        }
        assertEquals(Arrays.asList("bank", "t0", "t1", "t2", "t3", "bank", "t4", "t5", "t6", "t7", "bank", "t8", "t9"), rows());
        // Headers sit at rows 0, 5 and 10, so a row r after header h is slot (h/5)*4 + r-h-1: row
        // 6 gives 4+0 = 4, and row 12 gives 8+1 = 9.
        assertEquals(4, adapter.getHardwareTonePresetIndex(6));
        assertEquals(9, adapter.getHardwareTonePresetIndex(12));
        try {
            // Row 5 is a header, so asking for its slot must throw.
            adapter.getHardwareTonePresetIndex(5);
            fail("a bank header has no slot");
        } catch (RuntimeException expected) {
        }

        // down across a header: slot 0 to the row of slot 5, the ones between move up a slot
        assertEquals(7, adapter.swapTones(1, 7));
        assertEquals(Arrays.asList("bank", "t1", "t2", "t3", "t4", "bank", "t5", "t0", "t6", "t7", "bank", "t8", "t9"), rows());
        assertEquals(5, adapter.convertTonePositionToPresetIndex(7));
        assertEquals(3, adapter.convertTonePositionToPresetIndex(4));

        // up across a header: slot 9 to slot 4
        assertEquals(6, adapter.swapTones(12, 6));
        assertEquals(Arrays.asList("bank", "t1", "t2", "t3", "t4", "bank", "t9", "t5", "t0", "t6", "bank", "t7", "t8"), rows());
        assertEquals(4, adapter.convertTonePositionToPresetIndex(6));
        assertEquals(8, adapter.convertTonePositionToPresetIndex(11));
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            HardwareAdapterItem item = adapter.getItem(i);
            rows.add(item.getType() == HardwareAdapterItem.Type.TONE_TYPE ? ((HardwareToneInfo) item).getName() : "bank");
        }
        return rows;
    }
}
