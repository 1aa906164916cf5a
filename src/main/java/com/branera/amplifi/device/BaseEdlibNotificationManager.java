/*
 * Turns callbacks from the device manager's notification, tuner and status listener interfaces
 * into event objects posted on a MainThreadBus. The constructor stores the bus and registers this
 * instance on it, so every callback depends on that setup. Most methods wrap their arguments in
 * one event and post it. Some filter first: preset changes and saves are posted only when they
 * come from the device. deviceSettingChanged dispatches on the setting name to volume events or to
 * the foot pedal and Variax callbacks. Subclasses can override those two callbacks.
 */
package com.branera.amplifi.device;

import android.bluetooth.BluetoothDevice;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.branera.amplifi.device.events.DeviceConnectionFailedEvent;
import com.branera.amplifi.device.events.DeviceIsBrickedEvent;
import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.device.events.DeviceReconnectionAttemptEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.events.FootPedalChangeEvent;
import com.branera.amplifi.device.events.ForceUpdateDeviceEvent;
import com.branera.amplifi.device.events.NoNeedToForceUpdateDeviceEvent;
import com.branera.amplifi.device.events.OfflineInitializedEvent;
import com.branera.amplifi.device.events.PresetSavedOnHardwareEvent;
import com.branera.amplifi.device.events.TunerEngagedEvent;
import com.branera.amplifi.device.events.TunerValueEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.editor.events.PresetChangedEvent;
import com.branera.amplifi.ui.editor.events.PresetMetaChangeEvent;
import com.branera.amplifi.ui.editor.events.PresetParameterChangeEvent;
import com.branera.amplifi.ui.editor.events.TweakAssignChangeEvent;
import com.branera.amplifi.ui.editor.events.VolumeChangeEvent;

import java.util.HashMap;

/**
 * Handles notification callbacks from edlib, routing them through the event bus.
 */
@Singleton
public abstract class BaseEdlibNotificationManager implements
        AmplifiDeviceManager.NotificationClientListener, AmplifiDeviceManager.TunerClientListener,
        AmplifiDeviceManager.StatusChangeClientListener {
    public static final String TAG = BaseEdlibNotificationManager.class
            .getSimpleName();
    /**
     * Set once in the constructor and shared by every callback; all events leave through this one
     * bus.
     */
    MainThreadBus bus;

    @Inject
    public BaseEdlibNotificationManager(MainThreadBus bus) {
        this.bus = bus;
        // The instance registers with the same bus it posts to as soon as it is built, before any
        // callback can arrive.
        bus.register(this);
    }

    @Override
    public void presetParameterChange(String groupId, String paramId,
                                      Boolean onDevice, Object value) {
        bus.post(new PresetParameterChangeEvent(groupId, paramId,
                onDevice, value));
    }

    @Override
    public void presetPropertyChange(Object groupId, String tagId,
                                     Object value) {
        bus.post(new PresetMetaChangeEvent(groupId, tagId, value));
    }

    @Override
    public void devicePresetChange(boolean onDevice, long presetIndex) {
        // Only device-side preset switches produce an event, and the event carries no index;
        // app-side changes (onDevice false) are dropped here.
        if (onDevice) {
            bus.post(new DevicePresetChangeEvent());
        }
    }

    @Override
    public void presetChange() {
        bus.post(new PresetChangedEvent());
    }

    @Override
    public void presetSaved(boolean onDevice, long presetIndex) {
        // App-side saves are ignored; a device-side save posts the saved preset index, e.g.
        // presetSaved(true, 3) posts an event holding 3.
        if (onDevice) {
            bus.post(new PresetSavedOnHardwareEvent(presetIndex));
        }
    }

    @Override
    public void fxReordered(HashMap<String, String> newFxGroups) {
        bus.post(new FxReorderedEvent(newFxGroups));
    }

    @Override
    public void tweakAssignChanged() {
        bus.post(new TweakAssignChangeEvent());
    }

    /**
     * Called with the Variax connection status. Does nothing here; subclasses may handle it.
     */
    @Override
    public void variaxConnected(Long variaxConnectionStatus) { }

    @Override
    public void deviceSettingChanged(String settingName, Object settingValue) {
        // Dispatches on exact, case-sensitive setting names, and each branch casts settingValue to
        // the type that name implies: Float for the two volumes, Boolean for the pedal, Long for
        // Variax. A value of another type throws ClassCastException. Unrecognised names are
        // ignored. Example: ("Master", 0.5f) posts a MASTER volume event of 0.5.
        if (settingName.equals("GuitOutputGain")) {
            bus.post(new VolumeChangeEvent(VolumeChangeEvent.Type.GUITAR,
                    (Float) settingValue));
        } else if (settingName.equals("Master")) {
            bus.post(new VolumeChangeEvent(VolumeChangeEvent.Type.MASTER,
                    (Float) settingValue));
        } else if (settingName.equals("FBVConnected")) {
            // Goes through fbvConnect rather than posting directly, so a subclass override of
            // fbvConnect also sees setting-driven pedal changes.
            fbvConnect((Boolean) settingValue);
        } else if (settingName.equals("VariaxConnected")) {
            // Routed to variaxConnected, which does nothing unless a subclass overrides it.
            variaxConnected((Long) settingValue);
        }
    }

    @Override
    public void tunerEngaged(boolean engaged, boolean onDevice) {
        bus.post(new TunerEngagedEvent(engaged, onDevice));
    }

    @Override
    public void tunerValue(int note, float centsDeviation) {
        // Note number and cents deviation are forwarded unchanged; no rounding or range check
        // happens here.
        bus.post(new TunerValueEvent(note, centsDeviation));
    }

    @Override
    public void stateChange(AmplifiDeviceManager.AmplifiDeviceManagerState state) {
        bus.post(new DeviceStateChangeEvent(state));
    }

    @Override
    public void connectionFailed() {
        bus.post(new DeviceConnectionFailedEvent());
    }

    @Override
    public void offlineInitialized() {
        bus.post(new OfflineInitializedEvent());
    }

    /**
     * Posts a change of the foot pedal (FBV) connection.
     */
    @Override
    public void fbvConnect(Boolean connect) {
        bus.post(new FootPedalChangeEvent(connect));
    }
    /**
     * Posts an attempt to reconnect to a device.
     *
     * @param connectingBluetoothDevice The device we are attempting to reconnect to.
     */
    @Override
    public void reconnectionAttempt(BluetoothDevice connectingBluetoothDevice) {
        bus.post(new DeviceReconnectionAttemptEvent(connectingBluetoothDevice));
    }

    /**
     * The device is not up to date and has to be updated.
     *
     * @param bluetoothDevice The device that needs the update.
     */
    @Override
    public void deviceHasToBeUpdated(BluetoothDevice bluetoothDevice, int deviceProductId, int minFwVersion) {
        bus.post(new ForceUpdateDeviceEvent(bluetoothDevice, deviceProductId, minFwVersion));
    }

    /**
     * The device is bricked.
     */
    @Override
    public void deviceIsBricked(BluetoothDevice bluetoothDevice) {
        bus.post(new DeviceIsBrickedEvent(bluetoothDevice));
    }

    /**
     * The device no longer needs the forced update.
     */
    @Override
    public void cleanDeviceForceUpdateState() {
        bus.post(new NoNeedToForceUpdateDeviceEvent());
    }
}
