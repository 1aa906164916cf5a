/*
 * Watches Bluetooth links and the A2DP audio profile, and feeds supported devices to the
 * EditorBuffer while posting bus events about audio-sink presence and outdated firmware. open must
 * run first. It registers a receiver for ACL connect and disconnect broadcasts and requests the
 * A2DP profile proxy, which arrives later in onServiceConnected and is stored in audioSink. Most
 * sink queries and the connect and disconnect helpers depend on that proxy. close releases the
 * proxy and the receiver. Subclasses decide which devices count as supported and which firmware is
 * old. Static helpers map a Bluetooth name to a model display name.
 */
package com.branera.amplifi.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.device.events.AudioSinkConnectedEvent;
import com.branera.amplifi.device.events.OutdatedFirmwareDetectedEvent;
import com.branera.amplifi.device.models.Line6Device;
import com.branera.amplifi.helpers.MainThreadBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class DeviceConnectionManager implements BluetoothProfile.ServiceListener {

    // Model strings
    private static final String FIREHAWK_FX_MODEL_NAME = "Firehawk FX";
    private static final String FIREHAWK_1500_MODEL_NAME = "Firehawk 1500";
    private static final String AMPLIFI_150_MODEL_NAME = "AMPLIFi 150";
    private static final String AMPLIFI_FX100_MODEL_NAME = "FX100";
    private static final String AMPLIFI_TT_MODEL_NAME = "AMPLIFi TT";
    private static final String AMPLIFI_75_MODEL_NAME = "AMPLIFi 75";
    private static final String AMPLIFI_30_MODEL_NAME = "AMPLIFi 30";

    /**
     * Name fragments matched case-insensitively against the Bluetooth device name in
     * getModelNameFromBluetoothDevice; each maps to the model string above with the matching
     * prefix.
     */
    public static final String FIREHAWK_FX_NAME = "Firehawk_FX";
    public static final String FIREHAWK_1500_NAME = "Firehawk_1500";
    public static final String AMPLIFI_150_NAME = "AMPLIFi_150";
    public static final String AMPLIFI_FX100_NAME = "FX100";
    public static final String AMPLIFI_TT_NAME = "AMPLIFi_TT";
    public static final String AMPLIFI_75_NAME = "AMPLIFi_75";
    public static final String AMPLIFI_30_NAME = "AMPLIFi_30";

    private static final String TAG = DeviceConnectionManager.class
            .getSimpleName();

    // BroadcastReceiver for detecting Bluetooth state change
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice deviceChanged = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // On disconnect, "false" is posted only if no A2DP sink remains connected.
            // hasConnectedAudioSink also reports false while the proxy is absent, so before
            // onServiceConnected every disconnect posts false.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.d(TAG, "Acl disconnected: "
                        + (deviceChanged != null ? deviceChanged.getName()
                        : " deviceChanged is null!"));
                if(!hasConnectedAudioSink()) {
                    mBus.post(new AudioSinkConnectedEvent(false));
                }
                // deviceChanged can be null at this point, so checkIfSupportedDevice
                // implementations must accept a null device.
                if(checkIfSupportedDevice(deviceChanged)) {
                    mEditorBuffer.line6BluetoothDeviceSystemDisconnected(deviceChanged);
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.d(TAG, "Acl connected: "
                        + (deviceChanged != null ? deviceChanged.getName()
                        : " deviceChanged is null!"));
                // Unlike the disconnect branch, any ACL connection posts "true" without checking
                // whether the device is an audio sink or supported.
                mBus.post(new AudioSinkConnectedEvent(true));
                if(checkIfSupportedDevice(deviceChanged)) {
                    mEditorBuffer.line6BluetoothDeviceSystemConnected(deviceChanged);
                }
                // The null check comes first because isOldFirmware needs the device name.
                if(deviceChanged != null && isOldFirmware(deviceChanged.getName())) {
                    mBus.post(new OutdatedFirmwareDetectedEvent(deviceChanged.getName()));
                }
            }
        }
    };

    /**
     * Null when the phone has no Bluetooth; every method that touches the adapter checks this
     * first.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private final EditorBuffer mEditorBuffer;
    private final MainThreadBus mBus;
    private final Context mContext;
    /**
     * The A2DP proxy, set in onServiceConnected and cleared in onServiceDisconnected; it stays
     * null until the request made in open completes.
     */
    private BluetoothA2dp audioSink;
    /**
     * Set in open just before registering; close uses it to skip unregistering when open was never
     * called.
     */
    private boolean registeredReciever;
    /**
     * One thread, used only for the delayed connection task scheduled in onServiceConnected.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    @Inject
    public DeviceConnectionManager(Context context,
            EditorBuffer editorBuffer, MainThreadBus mainThreadBus) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mEditorBuffer = editorBuffer;
        mBus = mainThreadBus;
        mContext = context;

        //A single thread pool to schedule Runnables to delay something for a given amount of time
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

        // Log error if Bluetooth is not available on this device
        if (mBluetoothAdapter == null) {
            Crashlytics.log("Device doesn't have bluetooth!");
        }

        // Recorded for crash reports whether or not Bluetooth exists.
        Crashlytics.setBool("BLUETOOTH_AVAILABLE", mBluetoothAdapter != null);
    }

    /*----------------------- Public Methods ----------------------*/

    // Create IntentFilter and register bluetooth state receiver
    public void open(Context context) {
        // Only ACL connect and disconnect actions are listened for; the A2DP proxy result comes
        // back asynchronously through onServiceConnected.
        IntentFilter filter = new IntentFilter(
                BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registeredReciever = true;
        context.registerReceiver(mReceiver, filter);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter
                    .getProfileProxy(context, this, BluetoothProfile.A2DP);
        }
    }

    public void close(Context context) {
        // The proxy is released only if it arrived; the receiver is unregistered only if open ran,
        // and an IllegalArgumentException from the OS is logged instead of thrown.
        if (audioSink != null && mBluetoothAdapter != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
                    audioSink);
        }
        if (registeredReciever) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException exceptionExpected) {
                //Means this class never registered with the OS
                Log.w(TAG, "Doesn't have registered receiver");
            }
        }
    }

    public void connectAsAudioSink(BluetoothDevice device) {
        Log.d(TAG, "A2dp connect: " + device.getName());
        if (mBluetoothAdapter != null) {
            try {
                // Looks up a public connect(BluetoothDevice) method on the proxy's runtime class
                // and invokes it. Any exception is only printed, including the one raised when
                // audioSink is still null.
                Method connect = audioSink.getClass().getMethod("connect",
                        BluetoothDevice.class);
                connect.invoke(audioSink, device);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnectA2DP(BluetoothDevice device) {
        Log.d(TAG, "A2dp disconnect: " + (device != null ? device.getName() :
                "device null"));
        // Unlike connectAsAudioSink, a null device is checked before the reflective call; failures
        // are likewise only printed.
        if (device != null && mBluetoothAdapter != null) {
            try {
                Method disconnect = audioSink.getClass().getMethod("disconnect",
                        BluetoothDevice.class);
                disconnect.invoke(audioSink, device);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<BluetoothDevice> getConnectedSinks() {
        // Returns null, not an empty list, when there is no adapter or no proxy; callers such as
        // hasConnectedAudioSink test for null first.
        if (mBluetoothAdapter != null && audioSink != null) {
            return audioSink.getConnectedDevices();
        }
        return null;
    }

    public List<Line6Device> getSinkDevices() {
        List<Line6Device> line6BluetoothDeviceList = new ArrayList<>();
        if (mBluetoothAdapter != null) {

            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();
            line6BluetoothDeviceList = new ArrayList<Line6Device>();
            if (pairedDevices != null) {
                // Keep the paired devices that are audio playback devices
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getBluetoothClass() != null) {
                        // Keeps bonded devices whose class is one of these six audio/video types;
                        // devices with no class or another class are skipped. Without an adapter
                        // the result is an empty list.
                        switch (device.getBluetoothClass().getDeviceClass()) {
                            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                                line6BluetoothDeviceList
                                        .add(new Line6Device(device));
                                break;
                        }
                    }
                }
            }
        }
        return line6BluetoothDeviceList;
    }

    /**
     * Return paired devices that are supported devices.
     */
    public List<Line6Device> getAMPLIFiDevices() {
        List<Line6Device> line6Devices = new ArrayList<>();
        if (mBluetoothAdapter != null) {

            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();
            line6Devices = new ArrayList<Line6Device>();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    // The subclass support check is the only filter; the result is empty when
                    // there is no adapter or no bonded devices.
                    if (checkIfSupportedDevice(device)) {
                        Line6Device line6Device = new Line6Device(device);
                        line6Devices.add(line6Device);
                    }
                }
            }
        }
        return line6Devices;
    }

    /**
     * Posts an event for each paired device whose firmware is outdated.
     */
    public void checkForOutdatedDevices() {
        if (mBluetoothAdapter != null) {

            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    // Posts one event per outdated bonded device, the same event the receiver
                    // posts on an ACL connection.
                    if (device != null && isOldFirmware(device.getName())) {
                        mBus.post(new OutdatedFirmwareDetectedEvent(device.getName()));
                    }
                }
            }
        }
    }

    /*------------------ Service Listener Interface ----------------*/

    @Override
    public void onServiceDisconnected(int profile) {
        // Losing the profile service clears the proxy and always posts that no sink is connected.
        this.audioSink = null;
        mBus.post(new AudioSinkConnectedEvent(false));
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile audioSink) {
        Log.d(TAG, "BluetoothA2dp Service connected");
        // The cast holds because open requests only the A2DP profile.
        this.audioSink = (BluetoothA2dp) audioSink;

        //If there are connected devices already
        List<BluetoothDevice> connectedAudioDevices = this.audioSink.getConnectedDevices();
        // Handles sinks that were already connected before the proxy arrived. For the first
        // supported one, a task runs five seconds later on the executor thread. It reports the
        // device to the EditorBuffer and then posts "true".
        if(connectedAudioDevices != null && connectedAudioDevices.size() > 0) {
            Log.d(TAG, "System has some connected audio sinks");
            //Check if any are supported devices
            for (final BluetoothDevice sinkDevice : connectedAudioDevices) {
                if(checkIfSupportedDevice(sinkDevice)) {
                    Log.d(TAG, "Can be Amplifi device");
                    //Schedule a task to run the connection call after five seconds.
                    scheduleTaskExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            mEditorBuffer.line6BluetoothDeviceSystemConnected(sinkDevice);
                            mBus.post(new AudioSinkConnectedEvent(true));
                        }
                    }, 5, TimeUnit.SECONDS);
                    // Stops after the first supported sink, so at most one delayed task is
                    // scheduled per service connection.
                    break;
                }
            }
        }
    }

    public boolean hasConnectedAudioSink() {
        // getConnectedSinks is called twice; the answer is false when there is no adapter, no
        // proxy, or an empty list.
        return ((getConnectedSinks() != null) && !getConnectedSinks().isEmpty());
    }

    public boolean isCurrentlyConnectedAudioSink(Line6Device device) {
        // False before the proxy arrives; otherwise it asks the proxy for this device's A2DP
        // state.
        return audioSink != null
                && audioSink.getConnectionState(device.getDevice()) == BluetoothProfile.STATE_CONNECTED;
    }

    public void disconnectAudioSink(BluetoothDevice device) {
        disconnectA2DP(device);
    }

    /**
     * Called from the receiver with a possibly null device, and from the list and service
     * callbacks with bonded or connected devices.
     */
    public abstract boolean checkIfSupportedDevice(BluetoothDevice connectedDevice);

    /**
     * Takes name of bluetooth device. Determines if the firmware
     * running on the device is old enough that a newer update is available.
     */
    protected abstract boolean isOldFirmware(String connectedDeviceName);

    public static String getModelNameFromBluetoothDevice(
            BluetoothDevice connectingDevice) {
        if (connectingDevice != null) {
            String firehawkName = connectingDevice.getName();
            if (firehawkName != null) {
                // Checks run in a fixed order: 75, 150, FX100, TT, Firehawk_FX, Firehawk_1500, 30.
                // The first fragment contained in the upper-cased name wins, so a name containing
                // both "FX100" and "FIREHAWK_FX" returns "FX100". Example: "amplifi_75 abc"
                // upper-cases to "AMPLIFI_75 ABC", which matches the first check and returns
                // "AMPLIFi 75".
                if (firehawkName.toUpperCase().contains(
                        AMPLIFI_75_NAME.toUpperCase())) {
                    return AMPLIFI_75_MODEL_NAME;
                } else if (firehawkName.toUpperCase().contains(
                        AMPLIFI_150_NAME.toUpperCase())) {
                    return AMPLIFI_150_MODEL_NAME;
                } else if (firehawkName.toUpperCase().contains(
                        AMPLIFI_FX100_NAME.toUpperCase())) {
                    return AMPLIFI_FX100_MODEL_NAME;
                } else if (firehawkName.toUpperCase().contains(
                        AMPLIFI_TT_NAME.toUpperCase())) {
                    return AMPLIFI_TT_MODEL_NAME;
                } else if (firehawkName.toUpperCase().contains(
                        FIREHAWK_FX_NAME.toUpperCase())) {
                    return FIREHAWK_FX_MODEL_NAME;
                } else if (firehawkName.toUpperCase().contains(
                        FIREHAWK_1500_NAME.toUpperCase())) {
                    return FIREHAWK_1500_MODEL_NAME;
                } else if (firehawkName.toUpperCase().contains(
                        AMPLIFI_30_NAME.toUpperCase())) {
                    return AMPLIFI_30_MODEL_NAME;
                }
            }
        }
        // Reached for a null device, a null name, or a name matching none of the fragments.
        return "Unknown";
    }


}
