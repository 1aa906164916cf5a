/*
 * Drives the amp features end to end, as a user would, against the Amp that AppRunner.start
 * installs. Each test starts on the main screen with user ann logged in, then taps drawer rows,
 * list rows, menu items and dialog buttons, and checks both what the screens show and what the Amp
 * holds: presets, settings, tuner state and firmware answers. open and content move through the
 * drawer and read the fragment in R.id.container, menu inflates a fragment's options menu without
 * an action bar, and dialog waits for an alert with given texts. Work from the amp arrives
 * asynchronously, so checks go through AppRunner.waitFor or follow fixed settle times.
 */
package com.branera.amplifi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.device.models.Line6Device;
import com.branera.amplifi.line6logic.SlidersLogicLib;
import com.branera.amplifi.ui.drawer.DrawerItems;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.editor.slider.Slider;
import com.branera.amplifi.ui.editor.slider.SliderRow;
import com.branera.amplifi.ui.editor.slider.VolumeSliderRow;
import com.branera.amplifi.ui.firmware.AmpFlashFragment;
import com.branera.amplifi.ui.settings.DeviceSelectionFragment;
import com.branera.amplifi.ui.tones.HardwareTonesAdapter;
import com.branera.amplifi.ui.tones.ManageHardwareTonesFragment;
import com.branera.amplifi.ui.tones.SaveToHardwareToneFragment;
import com.branera.amplifi.ui.tuner.TunerFragment;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import roboguice.RoboGuice;
import standin.amp.Amp;

/**
 * H1–H7: the amp's jobs, from the main screen through the app's screens to the amp stand-in; then
 * the rules they rest on: a refused move rolled back, the tuner's display, the open's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AmpJobsTest {

    private Activity main;
    /**
     * Taken from the application's RoboGuice injector and read for the connection state, the
     * loaded preset and parameter values.
     */
    private EditorBuffer buffer;
    private Amp amp;
    /**
     * The model name the app derives from the amp's Bluetooth device; the drawer's hardware row
     * shows it once the amp is connected.
     */
    private String model;

    @Before
    public void startOnTheMainScreen() {
        buffer = RoboGuice.getBaseApplicationInjector(AppRunner.app()).getInstance(EditorBuffer.class);
        AppRunner.storeUser("ann");
        // With a stored, logged-in user and the tutorial seen, start(null) follows the launcher's
        // hand-overs to the main screen.
        main = AppRunner.start(null);
        // Fetched after start, which is where it gets installed.
        amp = Amp.installed();
        model = DeviceConnectionManager.getModelNameFromBluetoothDevice(amp.device());
    }

    @Test
    public void h1DeviceSelectionConnectsTheTappedAmpAndTheSystemsOne() {
        // Before any connection, the hardware row's label shows buy_now in place of a model name.
        assertEquals(main.getString(R.string.buy_now), drawerText(DrawerItems.HARDWARE, R.id.label));
        DeviceSelectionFragment devices = openDevices();
        ListView amps = (ListView) devices.getView().findViewById(R.id.lv_devices);
        ListView sinks = (ListView) devices.getView().findViewById(R.id.sinks);
        TextView sinksTitle = (TextView) devices.getView().findViewById(R.id.tv_audio_playback);
        // The amp list stays hidden, and the sink list carries the device-picker title, until
        // advanced routing is tapped.
        assertEquals(View.GONE, amps.getVisibility());
        assertEquals(main.getString(R.string.device_selection_select_device), sinksTitle.getText().toString());
        devices.getView().findViewById(R.id.advancedRouting).performClick();
        assertEquals(View.VISIBLE, amps.getVisibility());
        assertEquals(main.getString(R.string.device_selection_audio_playback), sinksTitle.getText().toString());
        // The same Bluetooth amp appears as the first row of both the amp list and the audio sink
        // list.
        assertEquals(amp.device().getName(), rowText(amps, 0, R.id.tv_device_name));
        assertEquals(amp.device().getName(), rowText(sinks, 0, R.id.tv_device_name));

        // The row view is built fresh from the adapter; its position and id are both 0.
        amps.performItemClick(amps.getAdapter().getView(0, null, amps), 0, 0);
        View progress = devices.getView().findViewById(R.id.customProgressView);
        // The progress view shows right after the tap, before the connection completes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppRunner.waitFor(() -> progress.getVisibility() == View.GONE && buffer.hasConnectedSppAndIsOnline());
        assertEquals(model, drawerText(DrawerItems.HARDWARE, R.id.label));
        assertEquals(main.getString(R.string.amplifi_connected), drawerText(DrawerItems.HARDWARE, R.id.sub_label));

        amp.switchOff();
        // Switching the amp off shows as the drawer sub-label turning to amplifi_none, and the
        // buffer goes offline.
        AppRunner.waitFor(() -> main.getString(R.string.amplifi_none).equals(drawerText(DrawerItems.HARDWARE, R.id.sub_label)));
        assertFalse(buffer.hasConnectedSppAndIsOnline());

        amp.switchOn();
        AppRunner.waitFor(() -> main.getString(R.string.amplifi_connected).equals(drawerText(DrawerItems.HARDWARE, R.id.sub_label)));
        // Switching it back on reconnects with no tap and shows the reconnection dialog, whatever
        // its message.
        assertNotNull(dialog(R.string.device_reconnetion, -1));
    }

    @Test
    public void h2AmpPresetsAreListedByBankLoadOpenReorderAndSearch() {
        connect();
        ManageHardwareTonesFragment presets = (ManageHardwareTonesFragment) open(DrawerItems.HARDWARE);
        ListView list = presets.getListView();
        // The 20 rows are four banks, each one header row plus four presets, so row 5 is the Bank
        // 2 header and row 7 is that bank's letter B, preset index 5.
        AppRunner.waitFor(() -> list.getCount() == 20);
        assertEquals(main.getString(R.string.bank) + " 2", rowText(list, 5, R.id.bank_text_view));
        assertEquals("Jazz Box", rowText(list, 7, R.id.name));
        assertEquals(main.getString(R.string.letter_b), rowText(list, 7, R.id.letter));

        list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
        // Tapping the row loads the preset both in the buffer and on the amp.
        AppRunner.waitFor(() -> buffer.getHardwareLoadedPresetIndex() == 5 && amp.currentPreset() == 5);
        assertEquals("Jazz Box", buffer.getMetaName());

        // The arrow on row 2, which is preset index 1, opens the editor with that preset.
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_open_tone_arrow).performClick();
        AppRunner.waitFor(() -> content() instanceof EditorFragment);
        assertEquals("Edge Of Breakup", buffer.getMetaName());

        // The editor replaced the preset list, so the list is opened again to get a new fragment
        // and list view.
        presets = (ManageHardwareTonesFragment) open(DrawerItems.HARDWARE);
        ListView reordered = presets.getListView();
        AppRunner.waitFor(() -> reordered.getCount() == 20);
        Menu menu = menu(presets);
        // The menu is inflated separately, and its item is passed to onOptionsItemSelected to put
        // the list into reorder mode.
        presets.onOptionsItemSelected(menu.findItem(R.id.reorder));
        ((DragSortListView) reordered).moveItem(1, 7);
        // Moving row 1 (preset 0) onto row 7 (preset 5) moves presets 1 to 5 up one slot each and
        // puts Warm Clean at index 5; index 5 was the loaded preset, so the buffer now shows Warm
        // Clean.
        AppRunner.waitFor(() -> buffer.getHardwareLoadedPresetIndex() == 5 && "Warm Clean".equals(buffer.getMetaName()));
        assertEquals(Arrays.asList("Edge Of Breakup", "Blues Lead", "Classic Crunch", "Funk Rhythm", "Jazz Box",
                "Warm Clean"), amp.presetNames().subList(0, 6));
        assertEquals("Warm Clean", rowText(reordered, 7, R.id.name));

        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("blues", false);
        AppRunner.waitFor(() -> reordered.getCount() == 2);
        assertEquals("Blues Lead", rowText(reordered, 0, R.id.name));
        assertEquals("1 " + main.getString(R.string.letter_b), rowText(reordered, 0, R.id.letter));
        assertEquals("Slide Blues", rowText(reordered, 1, R.id.name));
    }

    @Test
    public void h3ATonedFromMyTonesIsSavedToTheChosenAmpSlot() {
        connect();
        Fragment editor = open(DrawerItems.EDITOR);
        // Saving from the editor opens a save screen whose own menu saves to My Tones; the wait
        // lasts until the buffer holds a tone from the database with no unsaved changes.
        editor.onOptionsItemSelected(menu(editor).findItem(R.id.mi_save));
        AppRunner.settle(500);
        Fragment save = content();
        save.onOptionsItemSelected(menu(save).findItem(R.id.mi_save_to_my_tones));
        AppRunner.waitFor(() -> buffer.hasToneLoadedFromDB() && !buffer.isDirty());

        Fragment tones = open(DrawerItems.MY_TONES);
        // The My Tones list is a child fragment inside the tab host's content frame.
        Fragment mine = tones.getChildFragmentManager().findFragmentById(R.id.realtabcontent);
        Menu menu = menu(mine);
        assertTrue(menu.findItem(R.id.save_to_hw).isVisible());
        mine.onOptionsItemSelected(menu.findItem(R.id.save_to_hw));
        AppRunner.settle(500);
        SaveToHardwareToneFragment slots = (SaveToHardwareToneFragment) content();
        ListView list = slots.getListView();
        AppRunner.waitFor(() -> list.getCount() == 20);
        // Row 3 is bank 1 letter C, preset index 2, and that is where the new tone's name lands
        // and what the buffer then shows as loaded.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        AlertDialog confirm = dialog(R.string.save_to_hw_dialog_title, R.string.save_to_hw_dialog_message);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "New Tone".equals(amp.presetNames().get(2)));
        // After the save, the slot list closes and the tone_saved_to_hw text is among the visible
        // texts.
        AppRunner.waitFor(() -> !(content() instanceof SaveToHardwareToneFragment));
        assertEquals(2, buffer.getHardwareLoadedPresetIndex());
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.tone_saved_to_hw)));
    }

    @Test
    public void h4LevelReadsAndWritesTheAmpsVolumesAndDimsWhenNotConnected() {
        // The Level row is disabled in the drawer while no amp is connected.
        assertFalse(((ListView) main.findViewById(R.id.lv_navigation_drawer)).getAdapter().isEnabled(DrawerItems.LEVEL.ordinal()));
        connect();
        Fragment level = open(DrawerItems.LEVEL);
        VolumeSliderRow guitar = (VolumeSliderRow) level.getView().findViewById(R.id.guitar);
        VolumeSliderRow master = (VolumeSliderRow) level.getView().findViewById(R.id.overall);
        View dim = level.getView().findViewById(R.id.disabledScreen);
        // The sliders show the amp's current volumes: 70 % for guitar and 50 % for master.
        AppRunner.waitFor(() -> "70 %".equals(text(guitar, R.id.tv_slider_value)));
        assertEquals("50 %", text(master, R.id.tv_slider_value));
        assertEquals(View.GONE, dim.getVisibility());

        // Dragging left by a fifth of the width lowers the amp's GuitOutputGain below 0.6, down
        // from the 70 % shown.
        slide(guitar.getSlider(), -0.2);
        AppRunner.waitFor(() -> (Float) amp.setting("GuitOutputGain") < 0.6f);
        // A change made on the amp reaches the slider as well: Master at 0.3 reads 30 %.
        amp.turn("Master", 0.3f);
        AppRunner.waitFor(() -> "30 %".equals(text(master, R.id.tv_slider_value)));

        amp.switchOff();
        // When the amp goes away, the dimming view covers the Level screen.
        AppRunner.waitFor(() -> dim.getVisibility() == View.VISIBLE);
    }

    @Test
    public void h5TheTunerScreenEngagesTheAmpsTunerAndTheAmpsSwitchOpensTheDialog() {
        connect();
        TunerFragment tuner = (TunerFragment) open(DrawerItems.TUNER);
        // Opening the tuner screen engages the amp's tuner; leaving it for the editor disengages
        // it again.
        AppRunner.waitFor(() -> amp.isTunerEngaged());
        // Note 3, five cents flat, shows C with only the greater-than arrow white.
        amp.play(3, -5f);
        AppRunner.waitFor(() -> "C".equals(text(tuner.getView(), R.id.tv_note)));
        assertEquals(main.getResources().getColor(R.color.white), color(tuner.getView(), R.id.tv_gt_arrow));
        assertEquals(main.getResources().getColor(R.color.light_gray), color(tuner.getView(), R.id.tv_lt_arrow));

        open(DrawerItems.EDITOR);
        AppRunner.waitFor(() -> !amp.isTunerEngaged());
        // Engaging the tuner from the amp opens the tuner dialog over the current screen; the wait
        // also needs the inner TunerFragment's view, because that view is read right after.
        amp.engageTuner(true);
        AppRunner.waitFor(() -> tunerDialog() != null && tunerDialog().getChildFragmentManager()
                .findFragmentByTag(TunerFragment.TAG_NAME).getView() != null);
        View shown = tunerDialog().getChildFragmentManager().findFragmentByTag(TunerFragment.TAG_NAME).getView();
        amp.play(7, 1f);
        AppRunner.waitFor(() -> "E".equals(text(shown, R.id.tv_note)));
        amp.engageTuner(false);
        // Disengaging the tuner from the amp closes the dialog.
        AppRunner.waitFor(() -> tunerDialog() == null);
    }

    @Test
    public void h6DeviceDialogsTellOfReconnectingFailureOutdatedForcedUpdateAndBricked() {
        amp.switchOff();
        // Tapping the amp while it is off ends in the connection-failed dialog with the
        // out-of-reach message.
        tapAmp(openDevices());
        dismiss(dialog(R.string.device_connetion_failed, R.string.device_out_of_reach));

        amp.switchOn();
        // Switching the amp on afterwards brings the reconnection dialog and then an online
        // connection.
        dismiss(dialog(R.string.device_reconnetion, -1));
        AppRunner.waitFor(() -> buffer.hasConnectedSppAndIsOnline());

        amp.switchOff();
        AppRunner.waitFor(() -> main.getString(R.string.amplifi_none).equals(drawerText(DrawerItems.HARDWARE, R.id.sub_label)));
        // The open answer is set while the amp is off, so it applies to the next connection.
        amp.answerOpenWith(Amp.OPEN_FORCE_UPDATE);
        amp.switchOn();
        dismiss(dialog(R.string.device_update, R.string.force_update_dialog_text));
        // A forced update leaves the buffer in the force-update state and offline; the flash
        // screen under settings can still be reached and shows 2.00.06.
        assertTrue(buffer.isInForceUpdateState());
        assertFalse(buffer.hasConnectedSppAndIsOnline());
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        AppRunner.settle(500);
        content().getView().findViewById(R.id.flash).performClick();
        AppRunner.settle(500);
        assertTrue(content() instanceof AmpFlashFragment);
        assertTrue(AppRunner.visibleTexts(main).contains("2.00.06"));

        // A bricked answer to a tapped connection gives the bricked message and no connection.
        amp.answerOpenWith(Amp.OPEN_BRICKED);
        tapAmp(openDevices());
        dismiss(dialog(R.string.device_update, R.string.device_bricked_message));
        assertFalse(buffer.hasConnectedSppAndIsOnline());

        // Pairing another device whose name starts with the FX100 name brings the old-firmware
        // dialog as soon as the device list opens, without a tap.
        Amp.pair(DeviceConnectionManager.AMPLIFI_FX100_NAME + "_3C");
        openDevices();
        dismiss(dialog(R.string.device_update, R.string.old_fw_dialog_text));
    }

    @Test
    public void h7TapTempoLedFollowsItsFirmwareRuleAndAutoToneLoadIsKept() {
        // Firmware 2.00.05 is set before connecting, so the settings screen builds its tap-tempo
        // box for that version.
        amp.setFirmwareVersion("2.00.05");
        connect();
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        AppRunner.settle(500);
        CheckBox oldTapTempo = (CheckBox) content().getView().findViewById(R.id.cb_tap_tempo);
        AppRunner.waitFor(() -> oldTapTempo.isEnabled());
        // On that firmware, each tap brings the tap-tempo dialog and the box stays checked, while
        // the amp's TapTempoLED stays true.
        for (int tap = 0; tap < 2; tap++) {
            oldTapTempo.performClick();
            dismiss(dialog(R.string.settings_tap_tempo_dialog_title, R.string.settings_tap_tempo_dialog_message));
            assertTrue(oldTapTempo.isChecked());
        }
        assertEquals(Boolean.TRUE, amp.setting("TapTempoLED"));

        // Devices, the amp goes, Settings again: the rebuilt box asks nothing
        openDevices();
        amp.switchOff();
        AppRunner.waitFor(() -> main.getString(R.string.amplifi_none).equals(drawerText(DrawerItems.HARDWARE, R.id.sub_label)));
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        AppRunner.settle(500);
        // After leaving settings and losing the amp, settings opens with no tap-tempo dialog and
        // with the box disabled.
        assertNull(shown(R.string.settings_tap_tempo_dialog_title, -1));
        View settings = content().getView();
        CheckBox tapTempo = (CheckBox) settings.findViewById(R.id.cb_tap_tempo);
        assertFalse(tapTempo.isEnabled());
        amp.setFirmwareVersion("2.00.06");
        amp.switchOn();
        // With 2.00.06 and the amp back on, the box is enabled, and a tap clears both the box and
        // the amp's TapTempoLED.
        AppRunner.waitFor(() -> tapTempo.isEnabled());
        tapTempo.performClick();
        AppRunner.waitFor(() -> Boolean.FALSE.equals(amp.setting("TapTempoLED")));
        assertFalse(tapTempo.isChecked());

        CheckBox autoToneLoad = (CheckBox) settings.findViewById(R.id.autoToneLoad);
        boolean autoLoad = AccountManager.getAutoLoadTones(main);
        // The auto-load box mirrors the stored account setting, and a tap flips the stored value.
        assertEquals(autoLoad, autoToneLoad.isChecked());
        autoToneLoad.performClick();
        assertEquals(!autoLoad, AccountManager.getAutoLoadTones(main));
    }

    @Test
    public void anEditMadeInTheEditorWhileConnectedReachesTheAmp() {
        connect();
        EditorFragment editor = (EditorFragment) open(DrawerItems.EDITOR);
        // The Drive row exists only once the sliders fragment has built its rows, so the test
        // polls for it.
        AppRunner.waitFor(() -> sliderRow(editor, "Drive") != null);
        // A drag to the right by a quarter of the width raises the buffer's amp Drive above 0.7,
        // and the amp's edit buffer then holds the same value.
        slide(sliderRow(editor, "Drive").getSlider(), 0.25);
        AppRunner.waitFor(() -> (Float) buffer.getProcessorParamValue("amp", "Drive") > 0.7f);
        AppRunner.waitFor(() -> buffer.getProcessorParamValue("amp", "Drive")
                .equals(amp.editBufferValue("amp", "Drive").getAsFloat()));
    }

    @Test
    public void aMoveTheAmpRefusesRollsTheListBackToItsSlots() {
        connect();
        ManageHardwareTonesFragment presets = (ManageHardwareTonesFragment) open(DrawerItems.HARDWARE);
        ListView list = presets.getListView();
        AppRunner.waitFor(() -> list.getCount() == 20);
        presets.onOptionsItemSelected(menu(presets).findItem(R.id.reorder));
        // Reorder mode is entered while connected, and then the amp is turned off so the move
        // cannot reach it.
        amp.switchOff();
        AppRunner.waitFor(() -> !buffer.hasConnectedSppAndIsOnline());

        ((DragSortListView) list).moveItem(1, 7);
        // The list goes back to its old slots: row 1 is Warm Clean at letter A and preset 0, row 7
        // is Jazz Box at letter B and preset 5, and the amp's first preset is unchanged.
        assertEquals("Warm Clean", rowText(list, 1, R.id.name));
        assertEquals(main.getString(R.string.letter_a), rowText(list, 1, R.id.letter));
        assertEquals(0, ((HardwareTonesAdapter) presets.getListAdapter()).getHardwareTonePresetIndex(1));
        assertEquals("Jazz Box", rowText(list, 7, R.id.name));
        assertEquals(main.getString(R.string.letter_b), rowText(list, 7, R.id.letter));
        assertEquals(5, ((HardwareTonesAdapter) presets.getListAdapter()).getHardwareTonePresetIndex(7));
        assertEquals("Warm Clean", amp.presetNames().get(0));
    }

    @Test
    public void theTunerShowsTheNoteAndLightsTheSegmentsOfItsCents() {
        connect();
        View tuner = open(DrawerItems.TUNER).getView();
        AppRunner.waitFor(() -> amp.isTunerEngaged());
        int white = main.getResources().getColor(R.color.white);
        int gray = main.getResources().getColor(R.color.light_gray);
        // A flat, 2 cents sharp: still in tune for the arrows, the centre and the next segment lit
        playAndCheck(tuner, 11, 2f, "A\u266D", white, white, 5, 6);
        // Two cents flat lights only the centre segment, 5.
        playAndCheck(tuner, 4, -2f, "D\u266D", white, white, 5);
        // Thirty cents flat lights segments 0 and 1 and greys the less-than arrow.
        playAndCheck(tuner, 6, -30f, "E\u266D", white, gray, 0, 1);
        // 51 cents is in range but past the last segment: nothing lit
        playAndCheck(tuner, 6, 51f, "E\u266D", gray, white);
        // Note -1 shows an underscore, with both arrows grey and no segment lit.
        playAndCheck(tuner, -1, 0f, "_", gray, gray);
    }

    /**
     * When no segments are passed, the varargs array is empty, so highlightSegments, read by
     * reflection, must then be an empty array and not null.
     */
    private void playAndCheck(View tuner, int note, float cents, String shown, int gtArrow, int ltArrow, int... segments) {
        amp.play(note, cents);
        AppRunner.waitFor(() -> shown.equals(text(tuner, R.id.tv_note)) && color(tuner, R.id.tv_gt_arrow) == gtArrow
                && color(tuner, R.id.tv_lt_arrow) == ltArrow);
        assertArrayEquals(segments, (int[]) ReflectionHelpers.getField(tuner.findViewById(R.id.tuner), "highlightSegments"));
    }

    @Test
    public void anAmpThatMustBeUpdatedKeepsItsInfoUntilAnOpenSucceeds() {
        amp.answerOpenWith(Amp.OPEN_FORCE_UPDATE);
        amp.setFirmwareVersion("1.90.00");
        tapAmp(openDevices());
        // The wait also needs the connection attempt to be over, because the forced device is read
        // right after.
        AppRunner.waitFor(() -> buffer.isInForceUpdateState() && !buffer.isConnecting());
        // The force-update device keeps the amp's firmware as a string and as the int from
        // toL6VersionInt, along with its MIDI product id and Bluetooth device; that id is also
        // stored as the latest device, and no presets are read.
        ConnectedLine6Device forced = buffer.getForceUpdateLine6Device();
        assertEquals("1.90.00", forced.getFirmwareVersionAsString());
        assertEquals(SlidersLogicLib.toL6VersionInt("1.90.00"), forced.getFirmwareVersion());
        assertEquals(Line6Device.L6MIDI_PRODID_TONEMATCH, forced.getMidiId());
        assertEquals(amp.device(), forced.getBluetoothDevice());
        assertEquals(Line6Device.L6MIDI_PRODID_TONEMATCH, AccountManager.getLatestDeviceId(main).longValue());
        assertFalse(buffer.hasConnectedSppAndIsOnline());
        assertEquals(0, buffer.getHardwarePresetsNumber());

        amp.answerOpenWith(Amp.OPEN_OK);
        amp.setFirmwareVersion("2.00.06");
        tapAmp(openDevices());
        // Once an open succeeds, the force-update state clears and the 16 presets are read.
        AppRunner.waitFor(() -> buffer.hasConnectedSppAndIsOnline() && !buffer.isInForceUpdateState());
        assertEquals("2.00.06", buffer.getConnectedLine6Device().getFirmwareVersionAsString());
        assertEquals(16, buffer.getHardwarePresetsNumber());
    }

    /** Connects the amp from the device list, as a user does. */
    private void connect() {
        tapAmp(openDevices());
        // Connected here means the drawer's hardware sub-label reads amplifi_connected.
        AppRunner.waitFor(() -> main.getString(R.string.amplifi_connected)
                .equals(drawerText(DrawerItems.HARDWARE, R.id.sub_label)));
    }

    /** Taps the amp in the device list, shown with advanced routing. */
    private void tapAmp(DeviceSelectionFragment devices) {
        ListView amps = (ListView) devices.getView().findViewById(R.id.lv_devices);
        // Advanced routing is tapped only while the amp list is hidden.
        if (amps.getVisibility() != View.VISIBLE) {
            devices.getView().findViewById(R.id.advancedRouting).performClick();
        }
        // Every row whose name matches is tapped, since the loop has no break after the first
        // match.
        for (int i = 0; i < amps.getCount(); i++) {
            if (amp.device().getName().equals(rowText(amps, i, R.id.tv_device_name))) {
                amps.performItemClick(amps.getAdapter().getView(i, null, amps), i, i);
            }
        }
    }

    private DeviceSelectionFragment openDevices() {
        // Settings is reached through the drawer footer, and each tap gets 500 ms for the fragment
        // change to land.
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        AppRunner.settle(500);
        content().getView().findViewById(R.id.devices).performClick();
        AppRunner.settle(500);
        return (DeviceSelectionFragment) content();
    }

    /** The row of the editor's sliders with this label, or null. */
    private static SliderRow sliderRow(EditorFragment editor, String label) {
        Fragment sliders = editor.getChildFragmentManager().findFragmentById(R.id.fl_editor_container);
        // Stays null until both the sliders fragment and its view exist, so the method returns
        // null while the editor is still building.
        ViewGroup rows = sliders != null && sliders.getView() != null ? (ViewGroup) sliders.getView().findViewById(R.id.listView1) : null;
        // Only the list's current child views are scanned, so a row that is not laid out is not
        // found.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof SliderRow && label.equals(text(rows.getChildAt(i), R.id.tv_slider_label))) {
                return (SliderRow) rows.getChildAt(i);
            }
        }
        return null;
    }

    private Fragment open(DrawerItems item) {
        ListView rows = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // The drawer's row positions follow the DrawerItems ordinals.
        rows.performItemClick(rows.getAdapter().getView(item.ordinal(), null, rows), item.ordinal(), item.ordinal());
        AppRunner.settle(500);
        return content();
    }

    private String drawerText(DrawerItems item, int id) {
        ListView rows = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // A row view built fresh from the adapter reflects the adapter's current data, whatever is
        // drawn on screen.
        return text(rows.getAdapter().getView(item.ordinal(), null, rows), id);
    }

    private Fragment content() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private DialogFragment tunerDialog() {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("TunerDialogFragment");
        // A fragment that is still found by its tag but is no longer added counts as no dialog.
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    private Menu menu(Fragment fragment) {
        // The PopupMenu only supplies an empty Menu to inflate into; the tests pass its items to
        // onOptionsItemSelected themselves.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        fragment.onCreateOptionsMenu(menu, main.getMenuInflater());
        return menu;
    }

    /** The showing alert dialog with this title and message (any for -1), once there is one. */
    private AlertDialog dialog(int title, int message) {
        // Waits up to AppRunner.waitFor's limit, then looks the dialog up again, because the
        // lambda's result is not kept.
        AppRunner.waitFor(() -> shown(title, message) != null);
        return shown(title, message);
    }

    private AlertDialog shown(int title, int message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Titles and messages are compared as strings with the resource texts, and only
            // AlertDialogs that are still showing count.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && main.getString(title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    && (message == -1 || main.getString(message).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Taps the dialog's button. */
    private void dismiss(AlertDialog dialog) {
        View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        (button.getVisibility() == View.VISIBLE ? button : dialog.getButton(AlertDialog.BUTTON_NEUTRAL)).performClick();
        AppRunner.settle(100);
    }

    private static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    /** Drags the slider's thumb by a share of its width. */
    private static void slide(Slider slider, double share) {
        // For example, with the thumb at 100 px and a width of 300, a share of -0.2 ends the drag
        // at 40 px.
        float x = (float) slider.getThumbPos(true);
        float to = x + (float) (share * slider.getWidth());
        float y = slider.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down, move and up are sent at the vertical centre, 50 ms apart, and the 300 ms of
        // settling that follows lets the change reach the buffer and the amp.
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, to, y, 0));
        AppRunner.settle(300);
    }
}
