/*
 * Product settings screen that gates the tap-tempo LED option on the connected device's firmware
 * version and opens a support page in an external viewer. With new enough firmware, a toggle is
 * sent through the editor buffer and the state is refreshed by TapTempoLEDAsyncTask. Older
 * firmware forces the box back to checked and shows an explanatory dialog.
 */
package com.branera.amplifi.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.branera.amplifi.R;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateAvailableEvent;
import com.squareup.otto.Subscribe;

public class ProductSpecificSettingsFragment extends SettingsFragment {
    private static final String SUPPORT_LINK = "http://support.example/dispatch/index.html?appid=YOUR_APP_ID&page=support";
    /**
     * Compared with >= against the raw firmware version number, so a device reporting exactly this
     * value supports the LED setting.
     */
    private static final int TAP_TEMPO_MINIMUM_FIRMWARE_VERSION = 33555968;

    @Override
    protected void tapTempoAction(boolean isChecked) {
        if (checkIfDeviceSupportsTapTempoLedEnable()) {
            editorBuffer.setTapTempoLEDAsync(isChecked);
        } else {
            // Older firmware: the box is forced back to checked and the outdated-firmware dialog
            // is shown instead of sending anything to the device.
            setTapTempoCheckWithoutListener(true);
            showTapTempoOutdatedFirmwareDialog();
        }
    }

    @Override
    protected void openSupportView() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(SUPPORT_LINK));
        // Starts the viewer only if some activity can handle the URI, avoiding
        // ActivityNotFoundException when none is installed.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void refreshTapTempoLEDState() {
        //device supports enabling led for tap tempo
        if (checkIfDeviceSupportsTapTempoLedEnable()) {
            new TapTempoLEDAsyncTask().execute();
        } else {//outdated firmware
            // Outdated firmware: no background task runs; the box is only enabled.
            tapTempoCheckBox.setEnabled(true);
        }
    }

    private void showTapTempoOutdatedFirmwareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
        builder.setTitle(R.string.settings_tap_tempo_dialog_title);
        builder.setMessage(R.string.settings_tap_tempo_dialog_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog finalDialog = builder.create();
        Utils.styleAlertDialog(finalDialog, getActivity());
        if (!getActivity().isFinishing()) {
            finalDialog.show();
        }
    }

    private boolean checkIfDeviceSupportsTapTempoLedEnable() {
        // Needs a connected device; the version is read from the editor buffer's current device on
        // each call.
        return editorBuffer.getConnectedLine6Device().getFirmwareVersion() >= TAP_TEMPO_MINIMUM_FIRMWARE_VERSION;
    }

    @Subscribe
    @Override
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        super.onDeviceStateChanged(stateChangeEvent);
    }

    @Subscribe
    @Override
    public void onFirmwareUpdateAvailable(FirmwareUpdateAvailableEvent firmwareUpdateAvailableEvent) {
        super.onFirmwareUpdateAvailable(firmwareUpdateAvailableEvent);
    }
}
