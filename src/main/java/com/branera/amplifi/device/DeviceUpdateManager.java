/*
 * Finds which firmware updates apply to the connected device and publishes the result on the
 * main-thread bus. initializeWithLine6Device stores the device's firmware version and MIDI id,
 * then starts an asynchronous fetch. The response is sorted and split into updates at or below the
 * installed version and newer ones. Each outcome is kept as the last event of its kind, and the
 * @Produce methods replay it to subscribers that register later. Network and device-state events
 * from the bus restart the fetch or drop the device data.
 */
package com.branera.amplifi.device;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.branera.amplifi.cloud.GetFirmwareUpdatesAsyncTask;
import com.branera.amplifi.cloud.firmware.FirmwareUpdate;
import com.branera.amplifi.cloud.firmware.FirmwareUpdatesListResponse;
import com.branera.amplifi.cloud.network.NetworkConnectivityEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateAvailableEvent;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateLoadingFailureEvent;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdatesLoadedEvent;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Singleton
public class DeviceUpdateManager {

    public static final String TAG = DeviceUpdateManager.class.getSimpleName();

    private int firmwareVersion;
    /**
     * -1 means no device is set; onNetworkConnectivityEvent checks for it and clearUpdateResources
     * restores it.
     */
    private long midiId = -1;
    /**
     * While true, a disconnect leaves the lists and device data in place; clearUpdateResources
     * resets it to false.
     */
    private boolean isForceUpdateState;
    private final Context context;
    private MainThreadBus bus;

    private List<FirmwareUpdate> firmwareUpdates;

    private List<FirmwareUpdate> earlierFirmwareUpdates;
    private List<FirmwareUpdate> latestFirmwareUpdates;
    private GetFirmwareUpdatesAsyncTask getFirmwareUpdatesAsyncTask;
    private FirmwareUpdateAvailableEvent lastFirmwareUpdateAvailableEvent;
    private FirmwareUpdateLoadingFailureEvent lastFirmwareUpdateLoadingFailureEvent;
    private FirmwareUpdatesLoadedEvent lastFirmwareUpdatesLoadedEvent;

    @Inject
    public DeviceUpdateManager(final Context context,
                               final MainThreadBus bus) {
        this.context = context;
        this.bus = bus;
        this.firmwareUpdates = new ArrayList<>();
        this.earlierFirmwareUpdates = new ArrayList<>();
        this.latestFirmwareUpdates = new ArrayList<>();
        this.bus.register(this);
    }

    /**
     * Appends without clearing, so the lists must be emptied first, as refreshUpdates does. With
     * firmwareVersion 5 and sorted versions 3, 5, 7, the earlier list gets 3 and 5 and the latest
     * list gets 7, each in sorted order.
     */
    private void divideFirmwareUpdates() {
        for (final FirmwareUpdate update : firmwareUpdates) {
            if (update.getVersionAsInt() <= firmwareVersion) {
                earlierFirmwareUpdates.add(update);
            } else {
                latestFirmwareUpdates.add(update);
            }
        }
    }

    /**
     * The version is stored before the fetch starts because the response is split against it when
     * it arrives.
     */
    public void initializeWithLine6Device(final ConnectedLine6Device connectedLine6Device, boolean isForceUpdate) {
        firmwareVersion = connectedLine6Device.getFirmwareVersion();
        midiId = connectedLine6Device.getMidiId();
        Log.d(TAG, String.format("Initialized with fwVer: %d and midiId: %d", firmwareVersion, midiId));
        isForceUpdateState = isForceUpdate;
        refreshUpdates();
    }

    /**
     * Refetches only when a device is set, the network is available and both lists are empty, so
     * an existing list is not replaced.
     */
    @Subscribe
    public void onNetworkConnectivityEvent(final NetworkConnectivityEvent networkConnectivityEvent) {
        if (midiId != -1 && networkConnectivityEvent.isNetworkConnectionAvailable() && !hasStashedUpdateList()) {
            refreshUpdates();
        }
    }

    /**
     * A disconnect during a forced update keeps everything; otherwise the running fetch is
     * cancelled and the device is forgotten.
     */
    @Subscribe
    public void onDeviceStateChangedEvent(DeviceStateChangeEvent deviceStateChangeEvent) {
        if (!deviceStateChangeEvent.isDeviceConnected()) {
            if (!isForceUpdateState) {
                cancelPreviousAsyncTaskIfNeeded();
                clearUpdateResources();
            }

        }
    }

    /**
     * False after a failed fetch or an empty response.
     */
    public boolean hasStashedUpdateList() {
        return !latestFirmwareUpdates.isEmpty() || !earlierFirmwareUpdates.isEmpty();
    }

    private boolean hasNewUpdates() {
        return !latestFirmwareUpdates.isEmpty();
    }

    public void clearLine6Device() {
        clearUpdateResources();
    }

    /**
     * Only a RUNNING task is cancelled; a pending or finished one is left alone.
     */
    private void cancelPreviousAsyncTaskIfNeeded() {
        if (getFirmwareUpdatesAsyncTask != null && getFirmwareUpdatesAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            getFirmwareUpdatesAsyncTask.cancel(true);
        }
    }

    /**
     * Cancelling and clearing first means the response fills empty lists, so no update is counted
     * twice. The fetch uses the current midiId, which is -1 if no device is set.
     */
    public void refreshUpdates() {
        cancelPreviousAsyncTaskIfNeeded();
        clearUpdates();
        getFirmwareUpdatesAsyncTask = new GetFirmwareUpdatesAsyncTask(context, midiId) {
            @Override
            protected void onFirmwareUpdateListFailure(final int errorCode) {
                lastFirmwareUpdateLoadingFailureEvent = new FirmwareUpdateLoadingFailureEvent(errorCode);
                bus.post(lastFirmwareUpdateLoadingFailureEvent);
            }

            @Override
            protected void onFirmwareUpdateListLoadSuccess(final FirmwareUpdatesListResponse firmwareUpdatesListResponse) {
                // A null response posts nothing and leaves the stored events as they were.
                if (firmwareUpdatesListResponse != null) {
                    firmwareUpdates.addAll(firmwareUpdatesListResponse.getUpdatesList());
                    Collections.sort(firmwareUpdates);
                    divideFirmwareUpdates();
                    // Cleared so the failure producer stops replaying an older error after a
                    // success.
                    lastFirmwareUpdateLoadingFailureEvent = null;
                    lastFirmwareUpdatesLoadedEvent = new FirmwareUpdatesLoadedEvent(firmwareUpdatesListResponse);
                    bus.post(lastFirmwareUpdatesLoadedEvent);
                    // Stored for the producer and posted to the screens already registered.
                    lastFirmwareUpdateAvailableEvent = new FirmwareUpdateAvailableEvent(hasNewUpdates());
                    bus.post(lastFirmwareUpdateAvailableEvent);
                }
            }
        };
        getFirmwareUpdatesAsyncTask.execute();
    }

    public void clearUpdates() {
        firmwareUpdates.clear();
        earlierFirmwareUpdates.clear();
        latestFirmwareUpdates.clear();
    }

    /**
     * Returns to the no-device state: empty lists, no forced update, version 0 and midiId -1.
     */
    private void clearUpdateResources() {
        Log.d(TAG, String.format("Initialized with fwVer: %d and midiId: %d", firmwareVersion, midiId));
        clearUpdates();
        isForceUpdateState = false;
        firmwareVersion = 0;
        midiId = -1;
    }

    /**
     * Returns the internal list itself, which the next refresh or clear empties and refills.
     */
    public List<FirmwareUpdate> getEarlierFirmwareUpdates() {
        return earlierFirmwareUpdates;
    }

    public List<FirmwareUpdate> getLatestFirmwareUpdates() {
        return latestFirmwareUpdates;
    }

    /**
     * Passes the release id, MD5 checksum and target Bluetooth device to FirmwareUpdateService as
     * extras. If startService returns null because the service was not found, this is only logged
     * and not reported to the caller.
     */
    public static void startFirmwareUpdateService(final Context context, final String releaseId, final String md5Checksum, BluetoothDevice updateDevice) {
        final Intent deviceUpdateService = new Intent(context, FirmwareUpdateService.class);
        deviceUpdateService.putExtra("releaseId", releaseId);
        deviceUpdateService.putExtra("checksum", md5Checksum);
        deviceUpdateService.putExtra("DeviceUpdate", updateDevice);
        final ComponentName serviceComponentName = context.startService(deviceUpdateService);
        if (serviceComponentName == null) {
            Log.d(TAG, "Bad - server not started. ");
        } else {
            Log.d(TAG, "Update server will start.");
        }
    }

    /**
     * Otto calls each producer when a subscriber for that event type registers; before any fetch
     * this returns null and nothing is delivered.
     */
    @Produce
    public FirmwareUpdateAvailableEvent produceFirmwareUpdateAvailableEvent() {
        return lastFirmwareUpdateAvailableEvent;
    }

    @Produce
    public FirmwareUpdatesLoadedEvent produceFirmwareUpdatesLoadedEvent() {
        return lastFirmwareUpdatesLoadedEvent;
    }

    @Produce
    public FirmwareUpdateLoadingFailureEvent produceFirmwareUpdateLoadingFailureEvent() {
        return lastFirmwareUpdateLoadingFailureEvent;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }
}
