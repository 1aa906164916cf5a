/*
 * Connects a native editor and librarian library to a device over a Bluetooth RFCOMM socket, and
 * leaves product resources and connect, disconnect and device-state reactions to subclasses. At
 * construction it copies the listed asset files into app storage. Opening works in one of two
 * ways: the offline path starts the library alone, while the device path opens or reuses the
 * socket, starts a polling thread that feeds received bytes into the library, and registers this
 * object as the SPP and tuner delegate. Bytes the library wants to send come back through
 * SppOutStreamData. Library events arrive as maps in handleNotification, which unpacks them and
 * routes them to the client listeners. The socket, streams, device and flag bitmasks are shared
 * fields, so the stop-then-close order in the cleanup paths matters.
 */
package com.branera.amplifi.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.interfaces.NotificationListener;
import com.branera.amplifi.device.interfaces.SppListener;
import com.branera.amplifi.device.interfaces.TunerListener;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.device.models.Line6Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Implements the three callback interfaces so the native library can call back into this object
 * once it is registered through the nativeSet*Delegate methods.
 */
public abstract class AmplifiDeviceManager implements NotificationListener, SppListener, TunerListener {
    private final static String TAG = AmplifiDeviceManager.class.getSimpleName();
    /**
     * Set false each time the SPP threads start, and set true after the first write to the output
     * stream fails. While it is true, SppOutStreamData drops all outgoing data until the next
     * start.
     */
    private Boolean receivedOutputStreamException;

    /**
     * Service record UUID handed to createInsecureRfcommSocketToServiceRecord in openSppSocket.
     */
    private final static String SPP_UUID = "00001101-0000-1000-8000-00805f9b34fb";

    /**
     * Public pieces from which callers build resource URIs for the URI-taking methods below. The
     * name and count forms share a prefix and differ only in the suffix, which has one trailing
     * slash or two.
     */
    public final static String URI_PRESET_NAME_PREFIX = "l6device://";
    public final static String URI_PRESET_NAME_SUFFIX = ":/preset//";
    public final static String URI_PRESET_COUNT_PREFIX = "l6device://";
    public final static String URI_PRESET_COUNT_SUFFIX = ":/preset/";

    /**
     * Client callbacks, each of which may be null. Every dispatch below checks for null and only
     * logs when no listener is set.
     */
    protected StatusChangeClientListener statusChangeListener;
    protected NotificationClientListener notificationListener;
    private TunerClientListener tunerListener;
    protected FirmwareUpdateClientListener fwUpdateListener;
    /**
     * Built by initializeLine6DeviceState and cleared by destroyLine6DeviceState.
     * getConnectedLine6Device hands out a placeholder while it is null.
     */
    private ConnectedLine6Device connectedLine6Device;

    /**
     * openSppSocket assigns the socket before connecting, and sets the device and both streams
     * only after connect succeeds. closeSppSocket nulls all four together.
     */
    private BluetoothDevice connectedBluetoothDevice;
    private BluetoothSocket bluetoothSocket;
    private InputStream bluetoothInputStream;
    private OutputStream bluetoothOutputStream;

    /**
     * Written by the caller thread to ask the reader loop to stop, and by the reader itself when
     * it hits an error. It is volatile so the loop sees the change without locking.
     */
    private volatile boolean stopInputStreamHandler;
    /**
     * Set by the reader thread when it begins. handleBluetoothInputStream polls it to wait for
     * startup, and stopSppThreads polls it to wait for shutdown.
     */
    private volatile boolean isInputStreamHandlerRunning;

    /**
     * Bitmasks passed as they are to every nativeOpen call. They are read only there, so a change
     * made after opening reaches the library only at the next open.
     */
    private int editorFlags = 0;
    private int librarianFlags = 0;
    /**
     * Mirrors the last tunerEngaged callback from the library. EngageTuner does not change it
     * directly.
     */
    private boolean tunerEngaged = false;
    /**
     * Used for the files directory (the asset target and the library data path), for opening
     * assets, and for AccountManager.
     */
    protected final Context context;

    // Native editor/librarian library backing the native methods below
    static {
        // Runs once when the class loads, before any instance exists. Every native method below
        // depends on this library being loaded.
        System.loadLibrary("AmplifiRemoteNdk");
    }

    /**
     * Leaves the socket, device and listeners null, then runs init. init calls the abstract
     * getProductSpecificResources while the subclass constructor has not yet run, so an override
     * must not rely on the subclass's own instance fields.
     */
    @Inject
    public AmplifiDeviceManager(final Context context) {
        Log.d(TAG, "Initialization constructor");
        this.context = context;

        connectedBluetoothDevice = null;
        statusChangeListener = null;
        notificationListener = null;

        init();
    }

    public boolean isTunerEngaged() {
        return tunerEngaged;
    }

    /**
     * Sets the given bits and keeps the others; for example, LIBRARIAN_DISABLE_CACHE (2) applied
     * to flags 0 gives 2.
     */
    protected final void enableLibrarianFlag(final int bitMask) {
        librarianFlags |= bitMask;
    }

    /**
     * Clears only the given bits; for example, mask 2 applied to flags 6 leaves 4.
     */
    protected final void disableLibrarianFlag(final int bitMask) {
        librarianFlags &= ~bitMask;
    }

    /**
     * True only when every bit of the mask is set. For mask 6 and flags 2, 6 & 2 is 2, so the
     * result is false. A zero mask always gives true.
     */
    protected final boolean librarianFlagEnabled(final int bitMask) {
        return bitMask == (librarianFlags & bitMask);
    }

    protected final void enableEditorFlag(final int bitMask) {
        editorFlags |= bitMask;
    }

    protected final void disableEditorFlag(final int bitMask) {
        editorFlags &=  ~bitMask;
    }

    /**
     * Same all-bits test as librarianFlagEnabled, applied to editorFlags. It is not final, so
     * subclasses may override it.
     */
    protected boolean editorFlagEnabled(final int bitMask) {
        return bitMask == (editorFlags & bitMask);
    }

    // This is to let the Device Manager notify the status of the connection state.
    public final void setStatusChangeListener(final StatusChangeClientListener _listener) {
        // Replaces any earlier listener. With null, openWithDeviceInMode skips the
        // connectionFailed callback.
        this.statusChangeListener = _listener;
    }

    public final void setNotificationListener(final NotificationClientListener _listener) {
        this.notificationListener = _listener;
    }

    public final void setTunerListener(final TunerClientListener _listener) {
        this.tunerListener = _listener;
    }

    public final void setFirmwareUpdateListener(final FirmwareUpdateClientListener _listener) {
        this.fwUpdateListener = _listener;
    }

    /**
     * Copies each asset named by getProductSpecificResources to the same relative path under the
     * app's files directory. A failed copy is only logged, so the remaining files are still
     * attempted and construction does not fail on IO. A name with a directory part, such as
     * "a/b.bin", needs that directory to exist already; otherwise FileOutputStream throws and the
     * file is skipped.
     */
    private void init() {
        final ArrayList<String> resources = getProductSpecificResources();
        for (int i = 0; i < resources.size(); i++) {
            // Rebuilt on every pass so each destination is the files directory plus exactly one
            // resource name.
            String destDirectory = context.getFilesDir().getPath() + File.separator;

            try {
                destDirectory += resources.get(i);
                copyFromAssetsToStorage(context, resources.get(i), destDirectory);
            } catch (final IOException ex) {
                Log.d(TAG, "Couldn't copy file: "+ resources.get(i));
            }
        }
    }

    /**
     * The nested finally blocks close the output before the input and close both even when the
     * copy throws. The exception then propagates to init, which logs it.
     */
    private void copyFromAssetsToStorage(final Context context, final String filename, final String destPath)
            throws IOException {

        final InputStream is = context.getAssets().open(filename);
        try {
            final OutputStream os = new FileOutputStream(destPath);
            try {
                copyStream(is, os);

                os.flush();
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Copies in 5120-byte chunks until read returns zero or less. A 12000-byte asset, for example,
     * is written as 5120, 5120 and 1760 bytes, then read returns -1 and the loop ends.
     */
    private void copyStream(final InputStream ios, final OutputStream oos) throws IOException {
        final byte[] buffer = new byte[1024 * 5];
        int bytesRead;

        bytesRead = ios.read(buffer);
        while (bytesRead > 0) {
            oos.write(buffer, 0, bytesRead);
            bytesRead = ios.read(buffer);
        }
    }

    /**
     * Starts a background reader that polls the socket input stream and passes each received chunk
     * to the native library. Both flags are reset before the thread starts, so a stale running
     * flag left by an earlier thread is not mistaken for the new one. The loop ends on
     * interruption, the stop flag, a negative read, an IOException or a NullPointerException. The
     * caller then waits up to about 500 ms for the thread to report that it is running.
     */
    void handleBluetoothInputStream() {
        stopInputStreamHandler = false;
        isInputStreamHandlerRunning = false;
        final Thread inputThread = new Thread(new Runnable() {

            public void run() {
                // A single 64-byte buffer is reused for every read. If 100 bytes are waiting, one
                // pass reads 64 and the next pass reads the remaining 36.
                final byte[] inBuf = new byte[64];
                isInputStreamHandlerRunning = true;

                Log.d(TAG, "HandleBluetoothInputStream thread started)");
                while (!Thread.currentThread().isInterrupted() && !stopInputStreamHandler) {
                  if (bluetoothInputStream != null) {
                    try {
                        // Checking available() before reading keeps the thread out of a blocking
                        // read, so the stop flag is checked again within about 5 ms when the line
                        // is idle.
                        final int byteCount = bluetoothInputStream.available();
                        if (byteCount > 0) {
                            final int dataLen = bluetoothInputStream.read(inBuf, 0, inBuf.length);
                            // Forward the data in the inBuf array to the native library
                            if (dataLen > 0) {
                                // Only the first dataLen bytes of inBuf belong to this read. The
                                // library receives the count together with the whole array.
                                nativeSppInStreamData(dataLen, inBuf);
                            } else if (dataLen == 0) {
                                // there was no data on the stream - no worries
                            } else {
                                // anything less than zero means there was a problem with bluetooth!
                                //stop spp threads
                                stopInputStreamHandler = true;
                            }
                        } else {
                            // Did not have any data to read from the bluetooth stream.
                            // Lets sleep for a bit
                            try {
                                // Short idle sleep between polls. An interrupt here stops the
                                // loop, because the interrupt flag is consumed by the exception
                                // and the loop condition would not see it.
                                Thread.sleep(5);
                            } catch (final InterruptedException e) {
                                stopInputStreamHandler = true;
                            } catch (final NullPointerException e) {
                                stopInputStreamHandler = true;
                            }
                        }

                    } catch (final IOException e) {
                        //stop spp threads
                        stopInputStreamHandler = true;
                    } catch (final NullPointerException e) {
                        // A NullPointerException while reading ends the loop the same way an IO
                        // failure does.
                        stopInputStreamHandler = true;
                    }
                  }
                  else {
                      // With no stream the thread logs and returns at once, without reading
                      // anything.
                      Log.d(TAG, "bluetoothInputStream is null! Returning...");
                      stopInputStreamHandler = true;
                      return;
                  }
                }
                isInputStreamHandlerRunning = false;
                Log.d(TAG, "HandleBluetoothInputStream thread exiting)");
            }
        });

        // The thread is started before the wait loop, which then polls its running flag.
        inputThread.start();

        // Wait for the thread to start (or 500mS, whichever comes first)
        try {
            // Up to 50 checks 10 ms apart, so the wait is bounded at roughly 500 ms. It returns as
            // soon as the thread reports running, and an interrupt ends the wait early without an
            // error.
            for (int i = 0; i < 50; i++) {
                if (!isInputStreamHandlerRunning) {
                    Thread.sleep(10);
                } else {
                    break;
                }
            }
        } catch (final InterruptedException e) {
            // no worries, we tried...
        }
    }

    /**
     * Clears the write-failure latch before starting the reader, so output that was blocked on the
     * previous connection flows again on this one.
     */
    private void startSppThreads() {
        Log.d(TAG, "ADM--- starting spp threads");
        receivedOutputStreamException = false;
        handleBluetoothInputStream();
    }

    /**
     * Returns true only when connect and both stream getters succeed. connect blocks the calling
     * thread until it succeeds or fails. On IOException it returns false and may leave
     * bluetoothSocket assigned, which the failure path in openWithDeviceInMode clears.
     */
    private boolean openSppSocket(final BluetoothDevice device) {
        boolean ok = false;
        if (null != device) {
            try {
                final UUID uuid = UUID.fromString(SPP_UUID);

                bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);

                Log.d(TAG, "ADM--- connecting SPP socket..");
                bluetoothSocket.connect();
                connectedBluetoothDevice = device;
                Log.d(TAG, "ADM--- connection established");
                bluetoothOutputStream = bluetoothSocket.getOutputStream();
                bluetoothInputStream = bluetoothSocket.getInputStream();
                Log.d(TAG, "Bluetooth Opened");
                ok = true;
            } catch (final IOException ex) {
                Log.d(TAG, "ADM--- IOException opening spp socket : " + ex.getMessage());
            }
        } else {
            Log.d(TAG, "Unable to find compatible device");
        }
        return ok;
    }

    /**
     * Asks the reader thread to stop and waits in 5 ms steps until it clears its running flag.
     * There is no timeout, and interrupts during the wait are ignored. The wait happens only while
     * an input stream exists. The socket itself is left open, so openWithDeviceInMode can reuse
     * it, and pending output is flushed. The method always returns 0.
     */
    protected int stopSppThreads() {
        final int response = 0;
        if (null != bluetoothInputStream) {
            Log.d(TAG, "ADM--- stopping SPP threads");
            stopInputStreamHandler = true;
            while (isInputStreamHandlerRunning) {
                try {
                    Thread.sleep(5);
                } catch (final InterruptedException e) {
                    // no worries
                }
            }
        }

        if (null != bluetoothSocket) {
            try {
                // If don't close the socket, at least flush the output stream
                bluetoothOutputStream.flush();
            } catch (final IOException e) {
                Log.d(TAG, "IOException flushing spp stream");
            }
        }
        Log.d(TAG, "SPP threads stopped");
        return response;
    }

    /**
     * The finally block nulls the socket, both streams and the device even when close throws. A
     * second call finds a null socket and only logs.
     */
    protected void closeSppSocket() {
        try {
            if (null != bluetoothSocket) {
                Log.d(TAG, "ADM--- closing SPP socket");
                bluetoothSocket.close();
            }
            Log.d(TAG, "Bluetooth Closed");
        } catch (final IOException ex) {
            Log.d(TAG, "ADM--- IOException closing spp socket");
        } finally {
            connectedBluetoothDevice = null;
            bluetoothSocket = null;
            bluetoothInputStream = null;
            bluetoothOutputStream = null;
        }
    }

    /**
     * Starts the library without a device. It initialises the library with the files directory
     * that init filled, registers this object for notifications, then opens in OFFLINE_MODE with
     * the caller's product id and firmware version plus the current flag masks. The
     * nativeInitialize result is only logged; the method returns nativeOpen's code.
     */
    protected final int initializeOfflineLibrary(final int productId, final int firmwareVersion) {
        String line;
        final File f = context.getFilesDir();
        int response = nativeInitialize(f.getAbsolutePath());

        nativeSetNotificationDelegate(this);

        line = String.format("[OffLine] nativeInitialize() returned %d\n", response);
        Log.d(TAG, line);

        response = nativeOpen(OFFLINE_MODE, productId, firmwareVersion, editorFlags, librarianFlags);

        line = String.format("[OffLine] nativeOpen() returned %d\n", response);
        Log.d(TAG, line);
        return response;
    }

    /**
     * Opens the library against a Bluetooth device in the given mode. The SPP socket is reused
     * when it already belongs to the same device; otherwise it is replaced. A socket failure
     * returns L6_ERROR_SPP_OPEN_FAILED (-123) and calls connectionFailed. Otherwise the reader is
     * started and the delegates are set before nativeOpen. nativeOpen returns 0 for success, 1
     * when the result will arrive later as a notification, or an error code. On an error the
     * library and socket are torn down, and on -9100 the subclass is first told that a forced
     * update is needed.
     */
    protected final int openWithDeviceInMode(final BluetoothDevice connectToDevice, final int openMode, final int firmwareVersion) {
        String line;
        int response;

        Log.d(TAG, "Open with device. Mode: " + openMode);
        // Stops the reader before the socket is reused or replaced, so the old thread is not still
        // reading a stream that closeSppSocket is about to null.
        stopSppThreads();

        // Reuse depends on BluetoothDevice.equals between the stored device and the requested one.
        // The socket stays open across this path, since stopSppThreads does not close it.
        if ((null != bluetoothSocket) && (connectedBluetoothDevice.equals(connectToDevice))) {
            Log.d(TAG, "We reuse the same SPP socket");
            response = 0;
            connectedBluetoothDevice = connectToDevice;
        } else {
            closeSppSocket();
            if (!openSppSocket(connectToDevice)) {
                Log.d(TAG, "Failed to open the Spp connection.");
                response = L6_ERROR_SPP_OPEN_FAILED;
                connectedBluetoothDevice = null;
                // openSppSocket assigns bluetoothSocket before connect(), so a failed connect
                // leaves it set. Closing and clearing it here keeps hasConnectedSPP and the reuse
                // check above from seeing a dead socket.
                closeSppSocket();
                if (null != statusChangeListener) {
                    statusChangeListener.connectionFailed();
                }
            } else {
                connectedBluetoothDevice = connectToDevice;
                response = 0;
            }
        }

        if (0 == response) {
            // The reader and both delegates are in place before nativeOpen, so data the library
            // sends or receives during the open has a path to and from the socket.
            startSppThreads();
            nativeSetSppDelegate(this);
            nativeSetTunerDelegate(this);

            // Passes 0 as the product id here, unlike the offline open, which passes the caller's
            // value.
            response = nativeOpen(openMode, 0, firmwareVersion, editorFlags, librarianFlags);

            line = String.format("nativeOpen(editorFlags 0x%x, librarianFlags 0x%x) returned %d\n",
                    editorFlags ,librarianFlags, response);
            Log.d(TAG, line);
            if (response == L6_CODE_SUCCESS) {
                Log.d(TAG, "Device is opened");
            } else if (response == L6_CODE_OPERATION_PENDING) {
                Log.d(TAG, "Device open is pending, awaiting notification");
            } else { // error trying to open device
                Log.d(TAG, "Device open returned error, code " + response);

                // For the forced-update code, the model, product and firmware details are read
                // from the library before openCleanup closes it. The resulting record goes to the
                // subclass hook, and its id is stored through AccountManager.
                if (response == L6ERR_DEVLIB_DEVICE_FORCE_UPDATE) {
                    final ConnectedLine6Device forceUpdateLine6Device = new ConnectedLine6Device(GetModelName(), GetOfficialModelName(), GetProductId(),
                            GetFirmwareVersionAsString(), GetFirmwareVersion(), connectToDevice);

                    forceUpdateWillBeNeeded(forceUpdateLine6Device);

                    AccountManager.setLatestDeviceId(context, forceUpdateLine6Device.getMidiId());
                }

                // Any other error code, including -9100 after the hook, ends in openCleanup, so a
                // failed open leaves no reader thread, delegates or socket behind.
                openCleanup();
            }
        }
        return response;
    }

    /**
     * Closes only the library session. Unlike openCleanup, it leaves the delegates, the reader
     * thread and the socket untouched.
     */
    protected final int closeEdlibMode() {
        final int response = nativeClose();

        String line = String.format("nativeClose() returned %d\n", response);
        Log.d(TAG, line);

        return response;
    }

    /**
     * Tears down in this order: close the library, detach the SPP and tuner delegates so the
     * library stops calling back into this object, stop the reader (waiting for it), then close
     * and null the socket. It returns nativeClose's code.
     */
    private int openCleanup() {
        String line;
        Log.d(TAG, "openCleanup");
        final int response = nativeClose();

        line = String.format("nativeClose() returned %d\n", response);
        Log.d(TAG, line);

        nativeSetSppDelegate(null);
        nativeSetTunerDelegate(null);
        stopSppThreads();
        closeSppSocket();

        return response;
    }

    /**
     * These getters read straight from the library, so they reflect whatever session was last
     * opened, offline or on a device.
     */
    protected final int GetProductId() {
        return nativeGetProductId();
    }

    protected final int GetFirmwareVersion() {
        return nativeGetFirmwareVersion();
    }

    protected final String GetFirmwareVersionAsString() {
        return nativeGetFirmwareVersionAsString();
    }

    protected final String GetProductName() {
        return nativeGetProductName();
    }

    protected final String GetModelName() {
        return nativeGetModelName();
    }

    protected final String GetOfficialModelName() {
        return nativeGetOfficialModelName();
    }

    /**
     * Hands the whole update image to the library and returns its code. Start, progress and
     * outcome arrive later as DeviceUpdate* notifications routed to fwUpdateListener.
     */
    protected final int startFirmwareUpdate(final byte[] updateImage) {
        final int response = StartFirmwareUpdate(updateImage);
        Log.d(TAG, "Start firmware update returned: " + response);

        return response;
    }

    /**
     * Needs both a socket object and a connected state, so a socket left over from a failed
     * connect counts as not connected.
     */
    public boolean hasConnectedSPP() {
        return ((bluetoothSocket != null) && (bluetoothSocket.isConnected()));
    }

    /**
     * Matches by address string, so two BluetoothDevice objects for the same hardware compare
     * equal. A null device or no stored device gives false.
     */
    public boolean isConnectedSPP(final BluetoothDevice device) {
        return hasConnectedSPP()
                && (connectedBluetoothDevice != null) && (device != null)
                && (device.getAddress().equals(connectedBluetoothDevice.getAddress()));
    }

    /**
     * Dereferences the argument, so device must not be null. Its inner BluetoothDevice may be
     * null, which yields false.
     */
    public boolean isCurrentlyConnectedSPP(final Line6Device device) {
        return isConnectedSPP(device.getDevice());

    }

    public final BluetoothDevice getConnectedBluetoothDevice() {
        return connectedBluetoothDevice;
    }

    private int StartFirmwareUpdate(final byte[] updateImage) {
        return nativeStartFirmwareUpdate(updateImage);
    }

    /**
     * Returns the library's code. tunerEngaged and isTunerEngaged change only when the library
     * calls tunerEngaged back.
     */
    public int EngageTuner(final boolean engage) {
        return nativeEngageTuner(engage);
    }

    public final int SetDeviceSetting(final String paramId, final Object value) {
        return nativeSetDeviceSetting(paramId, value);
    }

    public final Object GetDeviceSetting(final String paramId) {
        return nativeGetDeviceSetting(paramId);
    }

    public final String[] GetModelList() {
        return nativeGetModelList();
    }

    public final HashMap<String, Object> GetModelInfo(final String model) {
        return nativeGetModelInfo(model);
    }

    public final boolean IsEditBufferModified() {
        return nativeIsEditBufferModified();
    }

    protected final int SetEditBufferModified(final boolean set) {
        return nativeSetEditBufferModified(set);
    }

    protected final int SetEditBufferParam(final String groupID, final String paramID, final Object value) {
        return nativeSetEditBufferParam(groupID, paramID, value);
    }

    protected final Object GetEditBufferParam(final String groupID, final String paramID) {
        return nativeGetEditBufferParam(groupID, paramID);
    }

    protected final int MoveEditBufferItem(final String srcLoc, final String destLoc) {
        return nativeMoveEditBufferItem(srcLoc, destLoc);
    }

    protected final String[] GetEditBufferPramGroups() {
        return nativeGetEditBufferParamGroups();
    }

    protected final String[] GetEditBufferParamIDsForGroup(final String groupID) {
        return nativeGetEditBufferParamIDsForGroup(groupID);
    }

    /**
     * Edits metadata in a preset byte array and returns the new bytes. The library call may mark
     * the edit buffer modified, so the flag is read before the call and written back afterwards. A
     * clean edit buffer therefore stays clean after tagging a preset.
     */
    public final byte[] SetPresetBufferMetaData(final byte[] data, final String tag, final Object value) {
        // remember dirty state
        final boolean isModified = nativeIsEditBufferModified();

        final byte[] modifiedPresetBytes = nativeSetPresetBufferMetaData(data, tag, value);

        // restore the dirty state
        nativeSetEditBufferModified(isModified);

        return modifiedPresetBytes;
    }

    /**
     * Unlike SetEditBufferMetaTagNoDirty, the modified flag is left however the library sets it.
     */
    protected final int SetEditBufferMetaTag(final String tag, final Object variantValue) {
        return nativeSetEditBufferMetaTag(tag, variantValue);
    }

    /**
     * Same save-and-restore of the modified flag as SetPresetBufferMetaData, around a tag write to
     * the edit buffer itself.
     */
    protected final int SetEditBufferMetaTagNoDirty(final String tag, final Object variantValue) {
        // remember dirty state
        final boolean isModified = nativeIsEditBufferModified();

        final int response = nativeSetEditBufferMetaTag(tag, variantValue);

        // restore the dirty state
        nativeSetEditBufferModified(isModified);

        return response;
    }

    protected final Object GetEditBufferMetaTag(final String tag) {
        return nativeGetEditBufferMetaTag(tag);
    }

    /**
     * Not final, unlike SaveEditBufferToUri, which makes the same native call. Overriding this
     * method therefore does not change SaveEditBufferToUri.
     */
    public int SaveEditBufferTo(final String uri) {
        return nativeSaveEditBufferTo(uri);
    }

    public final int LoadEditBufferFrom(final String uri) {
        return nativeLoadEditBufferFrom(uri);
    }

    /**
     * Returns the edit buffer as bytes. LoadEditBufferFromDataBuffer takes bytes in the same form
     * back into the edit buffer.
     */
    public final byte[] SaveEditBufferToDataBuffer() {
        return nativeSaveEditBufferToDataBuffer();
    }

    public final int SaveEditBufferToUri(final String uri) {
        final int response = nativeSaveEditBufferTo(uri);
        return response;
    }

    public final int LoadEditBufferFromDataBuffer(final byte[] data) {
        return nativeLoadEditBufferFromDataBuffer(data);
    }

    public final String GetEditBufferUri() {
        return nativeGetEditBufferUri();
    }

    /**
     * Returns the library's preset identifier as a long, not a java.util.UUID.
     */
    public final long GetPresetUUID(final String uri) {
        return nativeGetPresetUUID(uri);
    }

    public final int SetResourceName(final String uri, final String name) {
        return nativeSetResourceName(uri, name);
    }

    protected final String GetResourceName(final String uri) {
        return nativeGetResourceName(uri);
    }

    public final int CopyResource(final String uriSrc, final String uriDest) {
        return nativeCopyResource(uriSrc, uriDest);
    }

    public final int SetResource(final String uri, final byte[] resData) {
        return nativeSetResource(uri, resData);
    }

    public final byte[] GetResource(final String uri) {
        return nativeGetResource(uri);
    }

    /**
     * Moves the resource at uriSrc to a numeric position rather than to another URI, unlike
     * CopyResource.
     */
    public final int MoveResource(final String uriSrc, final int index) {
        return nativeMoveResource(uriSrc, index);
    }

    protected final int GetResourceCount(final String uri) {
        return nativeGetResourceCount(uri);
    }

    /**
     * Builds the device record from the library getters plus the current Bluetooth device, which
     * is null when no socket is open. It reads the library, so it belongs after a successful open.
     * It logs to Crashlytics, stores the device id through AccountManager, then passes the record
     * to the subclass hook.
     */
    protected void initializeLine6DeviceState() {
        Log.d(TAG, "Checking device informations");
        connectedLine6Device = new ConnectedLine6Device(GetModelName(), GetOfficialModelName(), GetProductId(),
                GetFirmwareVersionAsString(), GetFirmwareVersion(), connectedBluetoothDevice);

        Crashlytics.log("AmplifiDeviceManager, initializeLine6DeviceState - currently connected device: "
                + GetModelName() + " with firmware version: " + GetFirmwareVersionAsString());
        AccountManager.setLatestDeviceId(context, connectedLine6Device.getMidiId());

        onLine6DeviceStateCreated(connectedLine6Device);
    }

    /**
     * Clears the record before the subclass hook runs, so getConnectedLine6Device returns the
     * placeholder from then on.
     */
    protected void destroyLine6DeviceState() {
        connectedLine6Device = null;

        onLine6DeviceStateDestroyed();
    }

    /**
     * Never returns null. Without a device it builds a fresh placeholder on each call, with
     * "Unknown" strings, -1 ids and no Bluetooth device.
     */
    public ConnectedLine6Device getConnectedLine6Device() {
        return connectedLine6Device != null ? connectedLine6Device : new ConnectedLine6Device("Unknown", "Unknown", -1, "Unknown", -1, null);
    }

    /**
     * Receives the whole EdLib_Connect entry; its value is passed on without being parsed here.
     */
    protected abstract void edlibConnectNotification(final Map.Entry<String, Object> pair);

    protected abstract void edlibDisconnectNotification();

    protected abstract void forceUpdateWillBeNeeded(final ConnectedLine6Device line6Device);
    // this method dispatches the notifications coming from the edlib.
    // The UI in the different applications not always is presented using the same informations,
    // so derived classes are responsible for handling connect and disconnect accordingly.
    public final void handleNotification(final HashMap<String, Object> hmoNotification) {
        final String kEdLib_Connect_Str = "EdLib_Connect";
        final String kEdLib_Disconnect_Str = "EdLib_Disconnect";
        final String kEditBuffer_ParamChanged_Str = "EditBuffer_ParamChanged";
        final String kEditBuffer_PropChanged_Str = "EditBuffer_PropChanged";
        final String kEditBuffer_PresetChanged_Str = "EditBuffer_PresetChanged";
        final String kEditBuffer_DevicePresetChanged_Str = "EditBuffer_DevicePresetChanged";
        final String kEditBuffer_PresetSavedToDevice_Str = "EditBuffer_PresetSavedToDevice";
        final String kEditBuffer_AmplifiFXReordered_Str =  "EditBuffer_AmplifiFXReordered";
        final String kEditBuffer_AmplifiTweakAssignChanged_Str = "EditBuffer_AmplifiTweakAssignChanged";

        final String kDevice_SettingChanged_Str = "Device_SettingChanged";
        final String kDevLib_DeviceUpdateStarting_Str = "DeviceUpdateStarting";
        final String kDevLib_DeviceUpdateStatus_Str = "DeviceUpdateStatus";
        final String kDevLib_DeviceUpdateFinished_Str = "DeviceUpdateFinished";
        final String kDevLib_DeviceUpdateFailed_Str = "DeviceUpdateFailed";
        final String kDevLib_DeviceUpdateCancelled_Str = "DeviceUpdateCancelled";

        final Iterator<Entry<String, Object>> it = hmoNotification.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, Object> pair = it.next();
            // The literal "null" stands in for the class name of a null payload, so such a payload
            // fails every HashMap and Float check below.
            String valueClassName = "null";
            if (null != pair.getValue()) {
                valueClassName = pair.getValue().getClass().getName();
            }

            String line = new StringBuilder().append("handleNotification-- ").append(pair.getKey())
                    .append(", value class : ").append(valueClassName)
                    .toString();
            Log.d(TAG, line);

            if (pair.getKey().equals(kEdLib_Connect_Str)) {
                edlibConnectNotification(pair);
            } else if (pair.getKey().equals(kEdLib_Disconnect_Str)) {
                edlibDisconnectNotification();

            } else if (pair.getKey().equals(kEditBuffer_ParamChanged_Str)) {
                if (valueClassName.equals("java.util.HashMap")) {
                    final HashMap<String, Object> notifyInfo = (HashMap<String, Object>) pair.getValue();
                    // Any of the items could be missing
                    String groupId = "unknown";
                    // Missing fields keep these defaults. The listener is called even with
                    // "unknown" ids and a null value.
                    String paramId = "unknown";
                    Boolean onDevice = false;
                    Object value = null;

                    final Iterator<Entry<String, Object>> infoIt = notifyInfo.entrySet().iterator();
                    while (infoIt.hasNext()) {
                        final Map.Entry<String, Object> infoPair = infoIt.next();
                        if (infoPair.getKey().equals("onDevice")) {
                            // The cast means the library must send onDevice as a Boolean.
                            onDevice = (Boolean) infoPair.getValue();
                        } else if (infoPair.getKey().equals("groupID")) {
                            groupId = (String) infoPair.getValue();
                        } else if (infoPair.getKey().equals("paramID")) {
                            paramId = (String) infoPair.getValue();
                        } else if (infoPair.getKey().equals("value")) {
                            value = infoPair.getValue();
                        }
                    }
                    // throw the event to the application
                    if (null == value) {
                        line = new StringBuilder().append("presetParameterChange Event--- : group ")
                        .append(groupId)
                        .append(", param ").append(paramId)
                        .append(", on device ").append(onDevice.toString())
                        .append(", incomplete")
                        .toString();
                        Log.d(TAG, line);
                    } else {
                        line = new StringBuilder().append("presetParameterChange Event--- : group ")
                        .append(groupId)
                        .append(", param ").append(paramId)
                        .append(", on device ").append(onDevice.toString())
                        .append(", value ").append(value.toString())
                        .toString();
                        Log.d(TAG, line);
                    }
                    // Called in both branches, with the incomplete case included. The log lines
                    // above only differ in whether the value is shown.
                    presetParameterChangeNotification(groupId, paramId, onDevice, value);

                } else {
                    line = "Event--- kEditBuffer_ParamChanged_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kEditBuffer_PropChanged_Str)) {
                if (valueClassName.equals("java.util.HashMap")) {
                    final HashMap<String, Object> notifyInfo = (HashMap<String, Object>) pair.getValue();
                    // Kept as Object, unlike the String ids of the parameter event, and passed to
                    // the listener without a cast.
                    Object groupId  = "unknown";
                    String tagId = "unknown";
                    Object value = null;

                    final Iterator<Entry<String, Object>> infoIt = notifyInfo.entrySet().iterator();
                    while (infoIt.hasNext()) {
                        final Map.Entry<String, Object> infoPair = infoIt.next();
                        if (infoPair.getKey().equals("groupID")) {
                            groupId = infoPair.getValue();
                        } else if (infoPair.getKey().equals("tagID")) {
                            tagId = (String) infoPair.getValue();
                        } else if (infoPair.getKey().equals("value")) {
                            value = infoPair.getValue();
                        }
                    }

                    if (null == value) {
                        line = new StringBuilder().append("presetPropertyChange Event--- : group ")
                        .append(groupId)
                        .append(", tagId ").append(tagId)
                        .append(", incomplete")
                        .toString();
                        Log.d(TAG, line);
                    } else {
                        line = new StringBuilder().append("presetPropertyChange Event--- : group ")
                        .append(groupId)
                        .append(", tagId ").append(tagId)
                        .append(", value ").append(value.toString())
                        .toString();
                        Log.d(TAG, line);
                    }
                    // As with parameter changes, the listener is called even when value is
                    // missing.
                    presetPropertyChangeNotification(groupId, tagId, value);

                } else {
                    line = "Event--- kEditBuffer_PropChanged_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kEditBuffer_PresetChanged_Str)) {
                line = String.format("PresetChange Event--- ");
                Log.d(TAG, line);

                // Carries no payload, so the value is not inspected.
                presetChangeNotification();

            } else if (pair.getKey().equals(kEditBuffer_DevicePresetChanged_Str)) {
                if (valueClassName.equals("java.util.HashMap")) {
                    final HashMap<String, Object> notifyInfo = (HashMap<String, Object>) pair.getValue();
                    boolean onDevice = false;
                    // -1 marks a missing index, and false a missing onDevice flag.
                    long presetIndex = -1;

                    final Iterator<Entry<String, Object>> infoIt = notifyInfo.entrySet().iterator();
                    while (infoIt.hasNext()) {
                        final Map.Entry<String, Object> infoPair = infoIt.next();
                        if (infoPair.getKey().equals("onDevice")) {
                            onDevice = (Boolean) infoPair.getValue();
                        } else if (infoPair.getKey().equals("presetIndex")) {
                            // The cast requires the index to arrive as a Long; an Integer here
                            // would throw ClassCastException.
                            presetIndex = (Long) infoPair.getValue();
                        }
                    }

                    line = String.format("DevicePresetChange Event--- : onDevice %s,  index %d",
                            onDevice ? "yes" : "no",
                            presetIndex);
                    Log.d(TAG, line);

                    devicePresetChangeNotification(onDevice, presetIndex);

                } else {
                    line = "Event--- kEditBuffer_PresetChanged_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kEditBuffer_PresetSavedToDevice_Str)) {
                if (valueClassName.equals("java.util.HashMap")) {
                    final HashMap<String, Object> notifyInfo = (HashMap<String, Object>) pair.getValue();
                    boolean onDevice = false;
                    long presetIndex = -1;

                    final Iterator<Entry<String, Object>> infoIt = notifyInfo.entrySet().iterator();
                    while (infoIt.hasNext()) {
                        final Map.Entry<String, Object> infoPair = infoIt.next();
                        if (infoPair.getKey().equals("onDevice")) {
                            onDevice = (Boolean) infoPair.getValue();
                        } else if (infoPair.getKey().equals("presetIndex")) {
                            // Same field layout and defaults as the device-preset-changed event
                            // above.
                            presetIndex = (Long) infoPair.getValue();
                        }
                    }

                    line = String.format("PresetSaved Event--- : onDevice %s,  index %d",
                            (onDevice ? "yes" : "no"),
                            presetIndex);
                    Log.d(TAG, line);

                    presetSavedToDeviceNotification(onDevice, presetIndex);

                } else {
                    line = "Event--- kEditBuffer_PresetSavedToDevice_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kEditBuffer_AmplifiFXReordered_Str)) {
                if (valueClassName.equals("java.util.HashMap")) {
                    final HashMap<String, Object> notifyInfo = (HashMap<String, Object>) pair.getValue();
                    // The fx1 to fx4 defaults only feed the log lines below; they never reach the
                    // listener.
                    Boolean onDevice = false;

                    String fx1Dest = "dunno";
                    String fx2Dest = "dunno";
                    String fx3Dest = "dunno";
                    String fx4Dest = "dunno";

                    final Iterator<Entry<String, Object>> infoIt = notifyInfo.entrySet().iterator();
                    while (infoIt.hasNext()) {
                        final Map.Entry<String, Object> infoPair = infoIt.next();
                        if (infoPair.getKey().equals("onDevice")) {
                            onDevice = (Boolean) infoPair.getValue();
                        }

                        // Checked for every entry, independently of onDevice. The listener
                        // receives the map itself; the four lookups only feed logging, and a
                        // missing key is logged as "null". Without a newFXGroups entry the
                        // listener is not called at all.
                        if (infoPair.getKey().equals("newFXGroups")) {
                            @SuppressWarnings("unchecked")
                            final HashMap<String, String> newFxGroups = (HashMap<String, String>) infoPair.getValue();
                            fx1Dest = newFxGroups.get("fx1");
                            fx2Dest = newFxGroups.get("fx2");
                            fx3Dest = newFxGroups.get("fx3");
                            fx4Dest = newFxGroups.get("fx4");
                            // Runs inside the loop, so the listener is notified before the summary
                            // is logged.
                            fxReorderedNotification(newFxGroups);
                        }
                    }

                    line = new StringBuilder().append("fxReordered  Event--- : on device")
                            .append(onDevice.toString())
                            .toString();

                    Log.d(TAG, line);

                    line = new StringBuilder().append("          fx1 moved to ")
                            .append(fx1Dest).toString();
                    Log.d(TAG, line);
                    line = new StringBuilder().append("          fx2 moved to ")
                            .append(fx2Dest).toString();
                    Log.d(TAG, line);
                    line = new StringBuilder().append("          fx3 moved to ")
                            .append(fx3Dest).toString();
                    Log.d(TAG, line);
                    line = new StringBuilder().append("          fx4 moved to ")
                            .append(fx4Dest).toString();
                    Log.d(TAG, line);

                } else {
                    line = "Event--- kEditBuffer_AmplifiFXReordered_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kEditBuffer_AmplifiTweakAssignChanged_Str)) {
                if (valueClassName.equals("java.util.HashMap")) {
                    // Only the payload's type is checked; its contents are not read or passed on.
                    tweakAssignChangedNotification();
                } else {
                    line = "Event--- kEditBuffer_AmplifiTweakAssignChanged_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kDevice_SettingChanged_Str)) {
                if (valueClassName.equals("java.util.HashMap")) {
                    final HashMap<String, Object> notifyInfo = (HashMap<String, Object>) pair.getValue();
                    // HashMap.get returns null for a missing key, so setting and value may be
                    // null; the cast needs a String when present.
                    final String setting = (String) notifyInfo.get("setting");
                    final Object value = notifyInfo.get("value");

                    deviceSettingChangedNotification(setting, value);
                } else {
                    line = "Event--- kDevice_SettingChanged_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kDevLib_DeviceUpdateStarting_Str)) {
                firmwareUpdateStartingNotification();

            } else if (pair.getKey().equals(kDevLib_DeviceUpdateStatus_Str)) {
                // Progress must arrive boxed as a Float. It is unboxed when passed to the
                // float-typed listener method.
                if (valueClassName.equals("java.lang.Float")) {
                    final Float progress = (Float) pair.getValue();
                    firmwareUpdateStatusNotification(progress);

                } else {
                    line = "Event--- kDevLib_DeviceUpdateStatus_Str unexpected notifyInfo";
                    Log.d(TAG, line);
                }

            } else if (pair.getKey().equals(kDevLib_DeviceUpdateFinished_Str)) {
                // Finished, failed and cancelled all unregister the listener after notifying it,
                // so a later update needs a new listener. Starting and status keep it.
                firmwareUpdateFinishedNotification();

            } else if (pair.getKey().equals(kDevLib_DeviceUpdateFailed_Str)) {
                firmwareUdpateFailedNotification();

            } else if (pair.getKey().equals(kDevLib_DeviceUpdateCancelled_Str)) {
                firmwareUpdateCancelledNotification();

            } else {
                line = new StringBuilder().append("Event--- Key: [").append(pair.getKey())
                        .append("]")
                        .append(", Value: [").append(pair.getValue()).append("]")
                        .toString();
                Log.d(TAG, line);
            }
        }
    }

    /**
     * This method and the next few are protected and overridable. Each forwards to
     * notificationListener, or only logs when none is set.
     */
    protected void presetParameterChangeNotification(final String groupID, final String paramID,
            final Boolean onDevice, final Object value) {
        if (null != notificationListener) {
            notificationListener.presetParameterChange(groupID, paramID, onDevice, value);
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    protected void presetPropertyChangeNotification(final Object groupID, final String tagID, final Object value) {
        if (null != notificationListener) {
            notificationListener.presetPropertyChange(groupID, tagID, value);
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    protected void presetChangeNotification() {
        if (null != notificationListener) {
            notificationListener.presetChange();
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    protected void devicePresetChangeNotification(final boolean onDevice, final long presetIndex) {
        if (null != notificationListener) {
            notificationListener.devicePresetChange(onDevice, presetIndex);
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    protected void presetSavedToDeviceNotification(final boolean onDevice, final long presetIndex) {
        if (null != notificationListener) {
            notificationListener.presetSaved(onDevice, presetIndex);
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    protected void tweakAssignChangedNotification() {
        if (null != notificationListener) {
            notificationListener.tweakAssignChanged();
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    protected void fxReorderedNotification(final HashMap<String, String> newFxGroups) {
        if (null != notificationListener) {
            notificationListener.fxReordered(newFxGroups);
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    /**
     * value may be null; it is logged as "null" before the listener is reached.
     */
    protected void deviceSettingChangedNotification(final String setting, final Object value) {
        final String line = new StringBuilder().append("deviceSettingChange Event--- : setting ")
                .append(setting)
                .append(", value ").append(String.valueOf(value))
                .toString();
        Log.d(TAG, line);

        if (null != notificationListener) {
            notificationListener.deviceSettingChanged(setting, value);
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    /**
     * Starting and progress events keep fwUpdateListener set, so later progress reaches the same
     * listener.
     */
    protected void firmwareUpdateStartingNotification() {
        if (null != fwUpdateListener) {
            fwUpdateListener.firmwareUpdateStateChange(FirmwareUpdateState.FIRMWARE_UPDATE_STARTED);
        } else {
            Log.d(TAG, "Event--- no fwUpdateListener");
        }
    }

    protected void firmwareUpdateStatusNotification(final Float progress) {
        if (null != fwUpdateListener) {
            fwUpdateListener.firmwareUpdateProgress(progress);
        } else {
            Log.d(TAG, "Event--- no fwUpdateListener");
        }
    }

    protected void firmwareUpdateFinishedNotification() {
        if (null != fwUpdateListener) {
            fwUpdateListener.firmwareUpdateStateChange(FirmwareUpdateState.FIRMWARE_UPDATE_FINISHED);
            // Cleared after the state change is delivered, so this listener gets no further
            // events.
            setFirmwareUpdateListener(null);
        } else {
            Log.d(TAG, "Event--- no fwUpdateListener");
        }
    }

    protected void firmwareUdpateFailedNotification() {
        if (null != fwUpdateListener) {
            fwUpdateListener.firmwareUpdateStateChange(FirmwareUpdateState.FIRMWARE_UPDATE_FAILED);
            setFirmwareUpdateListener(null);
        } else {
            Log.d(TAG, "Event--- no fwUpdateListener");
        }
    }

    protected void firmwareUpdateCancelledNotification() {
        if (null != fwUpdateListener) {
            fwUpdateListener.firmwareUpdateStateChange(FirmwareUpdateState.FIRMWARE_UPDATE_CANCELLED);
            setFirmwareUpdateListener(null);
        } else {
            Log.d(TAG, "Event--- no fwUpdateListener");
        }
    }

    // SppListener, this handles the output stream bytes from edlib, so call the output stream handler
    public void SppOutStreamData(final byte[] opaqueData) {
        final int byteCount = opaqueData.length;
        if (byteCount > 0) {
            try {
                // don't write it if we've already had one exception
                if (!receivedOutputStreamException) {
                    bluetoothOutputStream.write(opaqueData, 0, byteCount);
                }
            } catch (final IOException ex) {
                final String line = String.format("nativeSppOutStreamData() caught an IOException writing BT data");
                Log.d(TAG, line);
                receivedOutputStreamException = true;
            }
        }
    }

    /**
     * The field is updated before the listener runs, so isTunerEngaged already matches inside the
     * callback.
     */
    public void tunerEngaged(final boolean engaged, final boolean onDevice) {
        String line;
        line = String.format("tunerEngaged() engaged %s, onDevice %s"
                , engaged ? "true" : "false",onDevice ? "true" : "false");
        Log.d(TAG, line);
        tunerEngaged = engaged;
        if (null != tunerListener) {
            tunerListener.tunerEngaged(engaged, onDevice);
        } else {
            Log.d(TAG, "TunerEngaged Event--- no listener");
        }
    }

    /**
     * Forwards each reading unchanged; only the event name is logged, not the value.
     */
    public void tunerValue(final int value, final float fFreq) {
        final String line = String.format("tunerValue()");
        Log.d(TAG, line);
        if (null != tunerListener) {
            tunerListener.tunerValue(value, fFreq);
        } else {
            Log.d(TAG, "TunerValue Event--- no listener");
        }
    }

    /**
     * Status codes: negative values are errors, 0 is success and 1 means the result comes later by
     * notification. Within this class only L6_ERROR_SPP_OPEN_FAILED is produced in Java; the
     * others come from the library.
     */
    public static final int L6_ERROR_GENERAL_ERROR = -1;
    public static final int L6_ERROR_OUT_OF_MEMORY = -2;
    public static final int L6_ERROR_NOT_IMPLEMENTED = -3;

    public static final int L6_ERROR_INVALID_OPERATION = -1000;

    public static final int L6_ERROR_MISSING_NOTIFICATION_DELEGATE = -1001;
    public static final int L6_ERROR_MISSING_SPP_DELEGATE = -1002;
    public static final int L6_ERROR_JNI_VM_ERROR = -1003;
    public static final int L6_ERROR_SPP_OPEN_FAILED = -123;

    /**
     * openWithDeviceInMode gives the force-update code special handling before cleanup. The other
     * two are left to callers to interpret.
     */
    public static final int L6ERR_DEVLIB_DEVICE_FORCE_UPDATE = -9100;
    public static final int L6ERR_DEVLIB_DEVICE_BRICKED = -9101;
    public static final int L6ERR_DEVLIB_DEVICE_NOT_SUPPORTED = -9102;

    public static final int L6_CODE_SUCCESS = 0;
    public static final int L6_CODE_OPERATION_PENDING = 1;

    // Open modes passed to nativeOpen
    public static final int NORMAL_ONLINE_MODE = 0;
    /**
     * initializeOfflineLibrary passes OFFLINE_MODE itself; the other modes reach nativeOpen
     * through openWithDeviceInMode's openMode argument.
     */
    public static final int OFFLINE_MODE = 1;
    public static final int FIRMWARE_UPDATE_MODE = 2;

    // Librarian flag bits
    public static final int LIBRARIAN_DISABLE_CACHE = (0x1 << 1);

    /**
     * Carried by StatusChangeClientListener.stateChange; this class does not hold a current state
     * itself.
     */
    public enum AmplifiDeviceManagerState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
    }

    /**
     * Each value is sent by exactly one firmware notification method above.
     */
    public enum FirmwareUpdateState {
        FIRMWARE_UPDATE_STARTED,
        FIRMWARE_UPDATE_FINISHED,
        FIRMWARE_UPDATE_FAILED,
        FIRMWARE_UPDATE_CANCELLED,
    }

    /* Callbacks to notify the connectivity to the bluetooth device
     */
    public interface StatusChangeClientListener {

        public void stateChange(final AmplifiDeviceManagerState newState);

        public void reconnectionAttempt(final BluetoothDevice newDevice);

        /**
         * @brief callback method that can be used to respond to offline
         * situations
         */
        public void offlineInitialized();

        public void connectionFailed();

        public void deviceHasToBeUpdated(final BluetoothDevice newDevice, final int currentId,
                final int currentFwVersion);

        public void deviceIsBricked(final BluetoothDevice newDevice);

        public void cleanDeviceForceUpdateState();

    }

    /**
     * handleNotification reaches every method here except fbvConnect and variaxConnected, which
     * this class does not call.
     */
    public interface NotificationClientListener {

        public void fbvConnect(final Boolean connected);

        public void presetParameterChange(final String groupID, final String paramID,
                final Boolean onDevice, final Object value);

        public void presetPropertyChange(final Object groupID, final String tagID, final Object value);

        public void presetChange();

        public void devicePresetChange(final boolean onDevice, final long presetIndex);

        public void presetSaved(final boolean onDevice, final long presetIndex);

        public void variaxConnected(final Long index);

        public void tweakAssignChanged();

        public void fxReordered(final HashMap<String, String> newFxGroups);

        public void deviceSettingChanged(final String setting, final Object value);

    }

    public interface TunerClientListener {

        public void tunerEngaged(final boolean engaged, final boolean onDevice);

        public void tunerValue(final int value, final float fFreq);

    }

    /**
     * firmwareUpdateConnectionFailed is not called by this class; progress and state changes come
     * from the firmware notification methods.
     */
    public interface FirmwareUpdateClientListener {

        public void firmwareUpdateProgress(final float progress);

        public void firmwareUpdateConnectionFailed();

        public void firmwareUpdateStateChange(final FirmwareUpdateState state);
    }

    /**
     * Returns the edit buffer's parameter group names from the library.
     */
    public String[] getProcessorNames() {
        return GetEditBufferPramGroups();
    }

    /* return an array containing the full name (including the extension) of the assets file contained in this app.
     * The string should also contain the directory path if the device manager needs a file stored therein.
     */
    protected abstract ArrayList<String> getProductSpecificResources();

    /**
     * Receives the record just stored, after the device id has been saved.
     */
    protected abstract void onLine6DeviceStateCreated(final ConnectedLine6Device line6Device);

    protected abstract void onLine6DeviceStateDestroyed();

    // Native library entry points
    private native int nativeInitialize(String dataPath);
    private native int nativeTerminate();

    private native void nativeSetNotificationDelegate(NotificationListener iNotification);
    private native void nativeSetSppDelegate(SppListener iSpp);
    private native void nativeSetTunerDelegate(TunerListener iTuner);

    // SPP delegate needs to forward these to the jni wrapper

    private native int nativeSppInStreamData(int count, byte[] streamData);
    private native int nativeSppOutStreamDataCount();
    private native byte[] nativeSppOutStreamData(int requestedCount);

    // Tuner delegate needs to forward these to the jni wrapper
    private native int nativeEngageTuner(boolean engage);

    /**
     * Both callers pass the current editor and librarian masks in the last two positions.
     */
    private native int nativeOpen(int mode, int productId, int firmwareVersion, int editorFlags, int librarianFlags);
    private native int nativeClose();
    private native int nativeGetProductId();
    private native int nativeGetFirmwareVersion();
    private native String nativeGetFirmwareVersionAsString();
    private native String nativeGetProductName();
    private native String nativeGetModelName();
    private native String nativeGetOfficialModelName();
    private native int nativeStartFirmwareUpdate(byte[] updateImage);
    private native int nativeGetResourceCount(String uri);
    private native int nativeMoveResource(String srcUri, int destIndex);
    private native long nativeGetPresetUUID(String uri);
    private native int nativeSetResourceName(String uri, String name);
    private native String nativeGetResourceName(String uri);
    private native int nativeCopyResource(String uriSrc, String uriDest);
    private native byte[] nativeGetResource(String uri);
    private native int nativeSetResource(String uri, byte[] resData);
    private native byte[] nativeSetPresetBufferMetaData(byte[] data, String tag, Object value);

    private native boolean nativeIsEditBufferModified();
    private native int nativeSetEditBufferModified(boolean set);
    private native int nativeSetEditBufferParam(String groupID, String paramID, Object value);
    private native Object nativeGetEditBufferParam(String groupID, String paramID);
    private native int nativeMoveEditBufferItem(String srcLoc, String destLoc);
    private native String nativeGetEditBufferUri();
    private native byte[] nativeSaveEditBufferToDataBuffer();
    private native int nativeLoadEditBufferFromDataBuffer(byte [] presetData);

    private native int nativeSetEditBufferMetaTag(String tag, Object variantValue);
    private native Object nativeGetEditBufferMetaTag(String tag);

    private native int nativeSaveEditBufferTo(String uri);
    private native int nativeLoadEditBufferFrom(String uri);
    private native String[] nativeGetEditBufferParamGroups();
    private native String[] nativeGetEditBufferParamIDsForGroup(String groupID);
    private native int nativeDebugEditor(String queryID, Object queryParam);

    private native String[] nativeGetModelList();
    private native HashMap<String, Object> nativeGetModelInfo(String modelDeviceName);

    private native Object nativeGetDeviceSetting(String paramID);
    private native int nativeSetDeviceSetting(String paramID, Object value);

}
