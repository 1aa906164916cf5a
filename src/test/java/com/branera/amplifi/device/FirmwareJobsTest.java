/*
 * Drives the firmware screens of a freshly started app against the test server by clicking through
 * views rather than calling app code. Each test seeds releases, pairs or installs an amp, then
 * walks through settings, the amp flash list, a release's details, the information page and the
 * confirmation alert. It checks the views, the UpdateDialogEvents posted on the app's
 * MainThreadBus, the amp's reported version and flags on the injected EditorBuffer. Work happens
 * off the test thread, so every step is followed by AppRunner.settle or polled with
 * AppRunner.waitFor.
 */
package com.branera.amplifi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.device.events.UpdateDialogEvent;
import com.branera.amplifi.device.models.Line6Device;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.firmware.AmpFlashFragment;
import com.branera.amplifi.ui.firmware.FirmwareUpdateDialogFragment;
import com.branera.amplifi.ui.firmware.UpdateDetailsFragment;
import com.branera.amplifi.ui.firmware.UpdateInformationDialogFragment;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;
import standin.amp.Amp;
import standin.cloud.CloudServer;

/**
 * F1, F2: the amp's releases from the server on the amp flash screen, and an update from a release's
 * details through download, checksum and flash to the post-update information; the forced update
 * reaching the same screens; a download whose checksum fails and a flash the amp refuses. The server
 * outlives a test, so each test flashes an amp model (a MIDI id) of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {

    /**
     * Activity from AppRunner.start; every fragment lookup below goes through its support fragment
     * manager, so it is cast to FragmentActivity there.
     */
    private Activity main;
    /**
     * Taken from the app's RoboGuice injector; assertions read connection, force-update and
     * updating flags from it.
     */
    private EditorBuffer buffer;
    private CloudServer server;

    /**
     * The user is stored before AppRunner.start so it is already in place when the app launches.
     */
    @Before
    public void startOnTheMainScreen() {
        AppRunner.storeUser("ann");
        main = AppRunner.start(null);
        buffer = RoboGuice.getBaseApplicationInjector(AppRunner.app()).getInstance(EditorBuffer.class);
        server = AppRunner.server();
    }

    @Test
    public void f1AmpFlashListsTheLatestAndEarlierReleasesAndPullRefreshes() {
        Amp amp = Amp.installed();
        // Versions are added out of order so the list's sorting is what gets tested; 1.23.94 must
        // come before 1.23.4 because 94 > 4 as a number.
        for (String version : new String[] {"1.23.4", "2.00.06a", "1.23.94", "2.00.06", "2.01.00"}) {
            release(Line6Device.L6MIDI_PRODID_TONEMATCH, version, null, null);
        }
        // newest first, a build's digits read as a number, a letter after a version newer; the amp's
        // own version (2.00.06) among the earlier ones
        View settings = openSettings().getView();
        View available = settings.findViewById(R.id.tv_update_available);
        // The indicator stays hidden until the amp is on and its version is known, so that a newer
        // release can be found.
        assertEquals(View.GONE, available.getVisibility());
        amp.switchOn();
        AppRunner.waitFor(() -> available.getVisibility() == View.VISIBLE);

        settings.findViewById(R.id.flash).performClick();
        AppRunner.settle(500);
        AmpFlashFragment flash = (AmpFlashFragment) content();
        assertEquals("2.00.06", text(flash.getView(), R.id.flash_version));
        // Group 0 holds releases newer than the amp's version and group 1 the rest, the amp's own
        // version included.
        assertEquals(Arrays.asList("Version 2.01.00", "Version 2.00.06a"), rows(flash, 0));
        assertEquals(Arrays.asList("Version 2.00.06", "Version 1.23.94", "Version 1.23.4"), rows(flash, 1));

        // Added after the list has loaded, so only the refresh below can make it appear.
        release(Line6Device.L6MIDI_PRODID_TONEMATCH, "2.02.00", null, null);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) flash.getView().findViewById(R.id.srl_swipe_container);
        // The spinner is set by hand and the listener is called directly in place of a swipe;
        // waiting for isRefreshing to turn false shows the reload has finished.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        AppRunner.waitFor(() -> !pull.isRefreshing());
        assertEquals(Arrays.asList("Version 2.02.00", "Version 2.01.00", "Version 2.00.06a"), rows(flash, 0));
        // Only the recent group grows; the earlier group keeps its three rows.
        assertEquals(3, rows(flash, 1).size());
    }

    @Test
    public void f2UpdateDownloadsChecksFlashesWithProgressAndShowsThePostUpdatePage() {
        Amp amp = Amp.pair(DeviceConnectionManager.AMPLIFI_150_NAME + "_B4");
        String pre = server.addPage("pre150", "<html><body>Before 2.10.00</body></html>");
        String post = server.addPage("post150", "<html><body>After 2.10.00</body></html>");
        // Giving both pages is what makes the details show the post-update URL row and the update
        // pass through the information page.
        release(Line6Device.L6MIDI_PRODID_TONEMATCH_150, "2.10.00", pre, post);
        byte[] image = image("2.10.00");
        connect(amp);
        // Subscribed before the update starts, so the very first downloading event is captured.
        List<UpdateDialogEvent> shown = dialogEvents();

        UpdateDetailsFragment details = openRelease(0, 0);
        View view = details.getView();
        assertEquals("2.10.00", text(view, R.id.flash_version));
        // The size is the image's byte count followed by " B", here the length of the padded
        // image.
        assertEquals(image.length + " B", text(view, R.id.download_size_values));
        // 32 hex digits beginning with a zero, which the service's check must take
        assertEquals(md5(image), text(view, R.id.checksum_values));
        assertEquals("Notes of 2.10.00", text(view, R.id.more_details_value));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_post_update_url).getVisibility());

        view.findViewById(R.id.update_button).performClick();
        AppRunner.settle(500);
        View info = informationPage();
        // The pre-update page is loaded with the amp's current version as fromVersion and the
        // release as toVersion.
        assertEquals(pre + "?fromVersion=2.00.06&toVersion=2.10.00", shadowOf((WebView) info.findViewById(R.id.wv_update_info)).getLastLoadedUrl());
        info.findViewById(R.id.btn_continue).performClick();
        AppRunner.settle(300);
        // The confirmation title is the resource string followed directly by the amp model's
        // display name.
        AlertDialog confirm = alert(main.getString(R.string.before_firmware_update_dialog_title) + "AMPLIFi 150");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The first wait proves the flash progress bar was shown at some point; the second waits
        // until the information page is back and the amp itself reports the new version.
        AppRunner.waitFor(() -> progressShown() > 0);
        AppRunner.waitFor(() -> informationPage() != null && "2.10.00".equals(amp.firmwareVersion()));
        info = informationPage();
        assertEquals(main.getString(R.string.done_update_button), text(info, R.id.btn_continue));
        assertEquals(post + "?fromVersion=2.00.06&toVersion=2.10.00", shadowOf((WebView) info.findViewById(R.id.wv_update_info)).getLastLoadedUrl());
        assertNull(updateDialog());
        assertEquals(Arrays.asList(R.string.downloading_progress_message, R.string.fw_download_finished,
                R.string.firmware_update_started, R.string.updating_progress_message, R.string.firmware_update_finished),
                messages(shown));
        // The event just before the last, i.e. the final updating-progress event before the
        // finished message, reports 100.
        assertEquals(100, shown.get(shown.size() - 2).getProgress());
        assertFalse(buffer.isFirmwareUpdating());

        // Reconnecting makes the app read the version from the amp again, so the buffer shows what
        // was flashed.
        connect(amp);
        assertEquals("2.10.00", buffer.getConnectedLine6Device().getFirmwareVersionAsString());
    }

    @Test
    public void anAmpThatDemandsAnUpdateIsUpdatedThroughTheSameScreens() {
        Amp amp = Amp.pair(DeviceConnectionManager.AMPLIFI_TT_NAME + "_C5");
        // The amp answers the open with a force-update reply and reports a version older than the
        // single release.
        amp.answerOpenWith(Amp.OPEN_FORCE_UPDATE);
        amp.setFirmwareVersion("1.90.00");
        release(Line6Device.L6MIDI_PRODID_TONEMATCH_TT, "2.00.06", null, null);
        tapAmp(amp);
        // The neutral button of the update alert puts the app into force-update state.
        alert(main.getString(R.string.device_update)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(buffer.isInForceUpdateState());

        List<UpdateDialogEvent> shown = dialogEvents();
        // This release has no pages, and the test goes from the update button straight to the
        // confirmation alert.
        openRelease(0, 0).getView().findViewById(R.id.update_button).performClick();
        AppRunner.settle(300);
        alert(main.getString(R.string.before_firmware_update_dialog_title) + "AMPLIFi TT")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> messages(shown).contains(R.string.firmware_update_finished) && updateDialog() == null);
        assertEquals("2.00.06", amp.firmwareVersion());

        connect(amp);
        // A normal reconnect with the new version clears the force-update state.
        assertFalse(buffer.isInForceUpdateState());
        assertEquals("2.00.06", buffer.getConnectedLine6Device().getFirmwareVersionAsString());
    }

    @Test
    public void aDownloadFailingItsChecksumOrAnImageTheAmpRefusesLeavesTheAmpAsItWas() {
        Amp amp = Amp.pair(DeviceConnectionManager.AMPLIFI_30_NAME + "_D6");
        String good = release(Line6Device.L6MIDI_PRODID_AMPLIFI_30, "2.10.00", null, null);
        byte[] notAnImage = "not an image".getBytes(StandardCharsets.UTF_8);
        // Bytes that are not an image, registered as a release of their own so their download and
        // checksum succeed.
        String refused = server.addRelease(Line6Device.L6MIDI_PRODID_AMPLIFI_30, "2.20.00", notAnImage, "", "2015-06-01", "", "");
        List<UpdateDialogEvent> shown = dialogEvents();

        // The good release is started with the checksum of other bytes, so the download fails its
        // check and no flash is attempted.
        DeviceUpdateManager.startFirmwareUpdateService(main, good, md5(notAnImage), amp.device());
        AppRunner.waitFor(() -> messages(shown).contains(R.string.fw_download_failed) && updateDialog() == null);
        assertEquals(Arrays.asList(R.string.downloading_progress_message, R.string.fw_download_failed), messages(shown));

        // The subscriber stays registered; clearing the list keeps the first run's events out of
        // the second check.
        shown.clear();
        // Here the checksum matches, so download finishes and flashing starts, but the amp rejects
        // the bytes.
        DeviceUpdateManager.startFirmwareUpdateService(main, refused, md5(notAnImage), amp.device());
        AppRunner.waitFor(() -> messages(shown).contains(R.string.firmware_update_failed) && updateDialog() == null);
        assertEquals(Arrays.asList(R.string.downloading_progress_message, R.string.fw_download_finished,
                R.string.firmware_update_started, R.string.firmware_update_failed), messages(shown));
        assertFalse(buffer.isFirmwareUpdating());
        // The amp still reports the version it started with.
        assertEquals("2.00.06", amp.firmwareVersion());
    }

    /** A release on the server with image(version) as its file; returns its id. */
    private String release(long midiId, String version, String pre, String post) {
        // The notes text is what F2 reads back from the details screen.
        return server.addRelease(midiId, version, image(version), "Notes of " + version, "2015-06-01", pre, post);
    }

    /** An image of this version for the amp, padded so that its MD5 begins with a zero. */
    private static byte[] image(String version) {
        byte[] image = null;
        // The null test makes the first pass run; pad then counts up from 0 until the digest's
        // first hex digit is 0, which happens for about one pad in sixteen.
        for (int pad = 0; image == null || !md5(image).startsWith("0"); pad++) {
            image = (Amp.IMAGE_HEADER + version + "\n" + pad).getBytes(StandardCharsets.UTF_8);
        }
        return image;
    }

    /** The UpdateDialogEvents the update dialog is given from now on. */
    private List<UpdateDialogEvent> dialogEvents() {
        List<UpdateDialogEvent> events = new ArrayList<>();
        // The anonymous subscriber is never unregistered, so it keeps collecting for the rest of
        // the test.
        RoboGuice.getBaseApplicationInjector(AppRunner.app()).getInstance(MainThreadBus.class).register(new Object() {
            @Subscribe
            public void shown(UpdateDialogEvent event) {
                events.add(event);
            }
        });
        return events;
    }

    /** Their messages, each repeat once. */
    private static List<Integer> messages(List<UpdateDialogEvent> events) {
        List<Integer> messages = new ArrayList<>();
        for (UpdateDialogEvent event : events) {
            // Only consecutive repeats collapse: messages A, A, B, A give A, B, A, so progress
            // updates count once but a return to an earlier message still shows.
            if (messages.isEmpty() || messages.get(messages.size() - 1) != event.getMessageId()) {
                messages.add(event.getMessageId());
            }
        }
        return messages;
    }

    /** Settings → amp flash → the release at this group and row → its details. */
    private UpdateDetailsFragment openRelease(int group, int row) {
        openSettings().getView().findViewById(R.id.flash).performClick();
        AppRunner.settle(500);
        AmpFlashFragment flash = (AmpFlashFragment) content();
        AppRunner.waitFor(() -> rows(flash, group).size() > row);
        ExpandableListView list = (ExpandableListView) flash.getView().findViewById(R.id.releases_list);
        // performItemClick takes a flat list position, so the group and child are packed and
        // converted first.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, row));
        // The clicked view is built fresh from the adapter rather than taken from the screen.
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, row, false, null, list), position, position);
        AppRunner.settle(500);
        return (UpdateDetailsFragment) content();
    }

    /** The rows of a group of the releases list, as shown. */
    private static List<String> rows(AmpFlashFragment flash, int group) {
        ExpandableListView list = (ExpandableListView) flash.getView().findViewById(R.id.releases_list);
        List<String> rows = new ArrayList<>();
        // Children of group 0 carry their label in tv_recent_label, those of group 1 in
        // tv_earlier_label.
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            rows.add(text(list.getExpandableListAdapter().getChildView(group, i, false, null, list),
                    group == 0 ? R.id.tv_recent_label : R.id.tv_earlier_label));
        }
        return rows;
    }

    /** The update dialog's progress while it shows the flash's progress, else -1. */
    private int progressShown() {
        DialogFragment dialog = updateDialog();
        // Returns -1 while there is no dialog or view, or while it shows another message such as
        // downloading, so only the flash phase counts.
        if (dialog == null || dialog.getView() == null
                || !main.getString(R.string.updating_progress_message).equals(text(dialog.getView(), R.id.tv_progress_message))) {
            return -1;
        }
        return ((ProgressBar) dialog.getView().findViewById(R.id.horizontal_progress_bar)).getProgress();
    }

    private DialogFragment updateDialog() {
        return (DialogFragment) shownFragment(FirmwareUpdateDialogFragment.TAG_NAME);
    }

    private View informationPage() {
        Fragment page = shownFragment(UpdateInformationDialogFragment.TAG);
        return page != null ? page.getView() : null;
    }

    private Fragment shownFragment(String tag) {
        Fragment fragment = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is not added or is being removed counts as gone, so waits on dismissal
        // end when the removal starts.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() ? fragment : null;
    }

    /** Connects the amp from the device list and waits until it is online. */
    private void connect(Amp amp) {
        tapAmp(amp);
        // Both the online SPP link and the identity of the connected device are required, so a
        // link to another amp does not count.
        AppRunner.waitFor(() -> buffer.hasConnectedSppAndIsOnline() && amp.device().equals(buffer.getConnectedBluetoothDevice()));
    }

    private void tapAmp(Amp amp) {
        openSettings().getView().findViewById(R.id.devices).performClick();
        AppRunner.settle(500);
        View devices = content().getView();
        ListView amps = (ListView) devices.findViewById(R.id.lv_devices);
        // The device list is hidden until advancedRouting is clicked.
        if (amps.getVisibility() != View.VISIBLE) {
            devices.findViewById(R.id.advancedRouting).performClick();
        }
        for (int i = 0; i < amps.getCount(); i++) {
            // Each row is built from the adapter and compared by device name; every matching row
            // is clicked.
            View row = amps.getAdapter().getView(i, null, amps);
            if (amp.device().getName().equals(text(row, R.id.tv_device_name))) {
                amps.performItemClick(row, i, i);
            }
        }
    }

    private Fragment openSettings() {
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        // Half a second for the fragment transaction to finish before the container is read.
        AppRunner.settle(500);
        return content();
    }

    private Fragment content() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The showing alert dialog with this title, once there is one. */
    private AlertDialog alert(String title) {
        // Polls until a match shows, then looks it up once more to return it.
        AppRunner.waitFor(() -> shownAlert(title) != null);
        return shownAlert(title);
    }

    private static AlertDialog shownAlert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String md5(byte[] bytes) {
        try {
            // Signum 1 keeps the digest positive, and %032x pads to 32 digits, keeping the leading
            // zero that image() forces.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
