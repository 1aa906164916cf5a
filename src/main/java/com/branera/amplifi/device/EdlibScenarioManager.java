package com.branera.amplifi.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.device.models.Line6Device;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection scenarios over the library: the offline editor started with the app, the online
 * session with a chosen or system-connected amp, the way back to offline editing, and the forced
 * and normal firmware updates. It makes the status callbacks for them.
 *
 * Opens, closes and teardowns run one at a time on a single worker thread, off the main thread and
 * off the SPP reader thread, which stopSppThreads waits for. An online open waits there until the
 * offline library is initialized, because that registers the notification delegate that
 * "EdLib_Connect" needs.
 */
public abstract class EdlibScenarioManager extends AmplifiDeviceManager {
    private final static String TAG = EdlibScenarioManager.class.getSimpleName();

    private ExecutorService connectionExecutor;
    private final CountDownLatch offlineInitializedLatch = new CountDownLatch(1);

    private volatile boolean initialized = false;
    private volatile boolean connecting = false;
    private volatile boolean online = false;
    /**
     * Whether initializeLine6DeviceState ran for the current session; it outlives the online state
     * during a firmware update, whose dialog shows the device.
     */
    private volatile boolean deviceStateCreated = false;
    private volatile boolean firmwareUpdating = false;
    private volatile ConnectedLine6Device forceUpdateLine6Device;
    /**
     * An image waiting for a pending firmware update open to complete.
     */
    private volatile byte[] pendingFirmwareImage;

    private int offlineProductId;
    private int offlineFirmwareVersion;

    public EdlibScenarioManager(final Context context) {
        super(context);
    }

    /**
     * Opens the library offline with the default preset in the edit buffer. Runs on the caller's
     * thread; isInitialized turns true on the main thread in the same message that reports
     * offlineInitialized, so a screen there sees either the flag or the event, never both.
     */
    public void startOffline(final int productId, final int firmwareVersion) {
        offlineProductId = productId;
        offlineFirmwareVersion = firmwareVersion;
        final int response = initializeOfflineLibrary(productId, firmwareVersion);
        Log.d(TAG, "Offline library opened, response: " + response);

        offlineInitializedLatch.countDown();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (null != statusChangeListener) {
                    statusChangeListener.offlineInitialized();
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean hasConnectedSppAndIsOnline() {
        return online && hasConnectedSPP();
    }

    public boolean isFirmwareUpdating() {
        return firmwareUpdating;
    }

    public boolean isInForceUpdateState() {
        return forceUpdateLine6Device != null;
    }

    public ConnectedLine6Device getForceUpdateLine6Device() {
        return forceUpdateLine6Device;
    }

    /**
     * Connects to the device the user picked, unless it is already connected or a connection is
     * in progress. Another connected amp is closed first.
     */
    public void userHasChosenLine6Device(final Line6Device line6Device) {
        if (!connecting && !firmwareUpdating && !isCurrentlyConnectedSPP(line6Device)) {
            connect(line6Device.getDevice());
        }
    }

    /**
     * The system has connected a supported amp: reconnect to it unless an amp is already online or
     * being connected.
     */
    public void line6BluetoothDeviceSystemConnected(final BluetoothDevice device) {
        if (!connecting && !online && !firmwareUpdating) {
            if (null != statusChangeListener) {
                statusChangeListener.reconnectionAttempt(device);
            }
            connect(device);
        }
    }

    public void line6BluetoothDeviceSystemDisconnected(final BluetoothDevice device) {
        execute(new Runnable() {
            @Override
            public void run() {
                final BluetoothDevice connectedDevice = getConnectedBluetoothDevice();
                if (!firmwareUpdating && (null != connectedDevice) && (null != device)
                        && connectedDevice.getAddress().equals(device.getAddress())) {
                    connecting = false;
                    closeOnlineSession();
                }
            }
        });
    }

    /**
     * Closes the online session and goes back to offline editing; the edit buffer is kept.
     */
    public void closeCurrentSPPAsync() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!firmwareUpdating && (online || hasConnectedSPP())) {
                    connecting = false;
                    closeOnlineSession();
                }
            }
        });
    }

    /**
     * Opens the device in firmware update mode and starts the update with the image; the library
     * reports the progress through the firmware update listener.
     */
    public void prepareForFirmwareUpdate(final byte[] image, final BluetoothDevice device) {
        firmwareUpdating = true;
        execute(new Runnable() {
            @Override
            public void run() {
                awaitOfflineInitialized();
                online = false;
                final int response = openWithDeviceInMode(device, FIRMWARE_UPDATE_MODE, 0);
                if (response == L6_CODE_SUCCESS) {
                    startFirmwareUpdate(image);
                } else if (response == L6_CODE_OPERATION_PENDING) {
                    pendingFirmwareImage = image;
                } else {
                    Log.d(TAG, "Firmware update open failed, code " + response);
                    firmwareUpdating = false;
                    if (null != fwUpdateListener) {
                        fwUpdateListener.firmwareUpdateConnectionFailed();
                    }
                    closeOnlineSession();
                }
            }
        });
    }

    /**
     * Leaves firmware update mode and goes back to offline editing; the amp reconnects on its own
     * after its restart.
     */
    public void finishFirmwareUpdate() {
        firmwareUpdating = false;
        pendingFirmwareImage = null;
        execute(new Runnable() {
            @Override
            public void run() {
                closeOnlineSession();
            }
        });
    }

    @Override
    protected void edlibConnectNotification(final Map.Entry<String, Object> pair) {
        if (firmwareUpdating) {
            final byte[] image = pendingFirmwareImage;
            pendingFirmwareImage = null;
            if (null != image) {
                startFirmwareUpdate(image);
            }
        } else {
            connected();
        }
    }

    /**
     * The library lost the amp; the teardown cannot run on the notifying thread, which may be the
     * SPP reader.
     */
    @Override
    protected void edlibDisconnectNotification() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (online || connecting) {
                    connecting = false;
                    closeOnlineSession();
                }
            }
        });
    }

    @Override
    protected void forceUpdateWillBeNeeded(final ConnectedLine6Device line6Device) {
        forceUpdateLine6Device = line6Device;
        if (null != statusChangeListener) {
            statusChangeListener.deviceHasToBeUpdated(line6Device.getBluetoothDevice(),
                    (int) line6Device.getMidiId(), line6Device.getFirmwareVersion());
        }
    }

    protected void cleanForceUpdateState() {
        forceUpdateLine6Device = null;
        if (null != statusChangeListener) {
            statusChangeListener.cleanDeviceForceUpdateState();
        }
    }

    private void connect(final BluetoothDevice device) {
        connecting = true;
        stateChange(AmplifiDeviceManagerState.CONNECTING);
        execute(new Runnable() {
            @Override
            public void run() {
                awaitOfflineInitialized();
                if (online) {
                    closeOnlineSession();
                    stateChange(AmplifiDeviceManagerState.CONNECTING);
                }
                final int response = openWithDeviceInMode(device, NORMAL_ONLINE_MODE, 0);
                if (response == L6_CODE_SUCCESS) {
                    connected();
                } else if (response != L6_CODE_OPERATION_PENDING) {
                    // -123 (socket) was reported as connectionFailed and -9100 as a forced update.
                    Log.d(TAG, "Online open failed, code " + response);
                    if ((response == L6ERR_DEVLIB_DEVICE_BRICKED || response == L6ERR_DEVLIB_DEVICE_NOT_SUPPORTED)
                            && (null != statusChangeListener)) {
                        statusChangeListener.deviceIsBricked(device);
                    }
                    connecting = false;
                    returnToOffline();
                    stateChange(AmplifiDeviceManagerState.DISCONNECTED);
                }
            }
        });
    }

    /**
     * Runs once per session, whether the open returned 0 or completed with "EdLib_Connect". The
     * forced update state is cleared before the device state is created, because clearing it also
     * clears the update manager's device. The device state exists before online turns true, so a
     * screen that sees the session online also sees its device.
     */
    private synchronized void connected() {
        if (online) {
            return;
        }
        if (isInForceUpdateState()) {
            cleanForceUpdateState();
        }
        initializeLine6DeviceState();
        deviceStateCreated = true;
        online = true;
        connecting = false;
        stateChange(AmplifiDeviceManagerState.CONNECTED);
    }

    /**
     * Closes the library mode before the socket, so the library sends nothing more to it, then goes
     * back offline. Runs on the worker thread.
     */
    private void closeOnlineSession() {
        online = false;
        closeEdlibMode();
        stopSppThreads();
        closeSppSocket();
        if (deviceStateCreated) {
            deviceStateCreated = false;
            destroyLine6DeviceState();
        }
        returnToOffline();
        stateChange(AmplifiDeviceManagerState.DISCONNECTED);
    }

    /**
     * The edit buffer stays as the last session left it.
     */
    private void returnToOffline() {
        initializeOfflineLibrary(offlineProductId, offlineFirmwareVersion);
    }

    private void awaitOfflineInitialized() {
        try {
            offlineInitializedLatch.await();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void stateChange(final AmplifiDeviceManagerState state) {
        if (null != statusChangeListener) {
            statusChangeListener.stateChange(state);
        }
    }

    private synchronized void execute(final Runnable task) {
        if (connectionExecutor == null) {
            connectionExecutor = Executors.newSingleThreadExecutor();
        }
        connectionExecutor.execute(task);
    }
}
