/*
 * Stand-in for the amp maker's native editor/librarian library (libAmplifiRemoteNdk), which cannot
 * be had. stubs/native/AmplifiRemoteNdk.c binds each native method of
 * com.branera.amplifi.device.AmplifiDeviceManager that the app reaches to the static method of the
 * same name here. So far it does the offline editor: the models and default preset read from the
 * data path, the edit buffer, preset bytes and the offline device settings. The online mode (the
 * amp over the SPP delegate) and the firmware update mode are not there yet: opening them fails
 * with L6_ERROR_NOT_IMPLEMENTED.
 */
package standin.edlib;

import com.branera.amplifi.device.interfaces.NotificationListener;
import com.branera.amplifi.device.interfaces.SppListener;
import com.branera.amplifi.device.interfaces.TunerListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State is global, as in a native library. Every call takes the lock only for its own short work
 * and never waits on anything else. Notifications are built under the lock and handed to the
 * notification delegate after it is released, on the calling thread, each as a java.util.HashMap
 * of notification id to payload.
 */
public final class EditLibrary {

    // Open modes, as AmplifiDeviceManager passes them
    static final int NORMAL_ONLINE_MODE = 0;
    static final int OFFLINE_MODE = 1;
    static final int FIRMWARE_UPDATE_MODE = 2;
    static final int CLOSED = -1;

    // Result codes, as AmplifiDeviceManager names them
    static final int L6_CODE_SUCCESS = 0;
    static final int L6_ERROR_GENERAL_ERROR = -1;
    static final int L6_ERROR_NOT_IMPLEMENTED = -3;
    static final int L6_ERROR_INVALID_OPERATION = -1000;

    private static final String DEFAULT_PRESET_FILE = "default_preset.json";
    private static final String MODELS_FILE_SUFFIX = ".models";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final Object lock = new Object();

    private static volatile NotificationListener notificationDelegate;
    /**
     * Kept for the online mode, which talks to the amp through it while that mode is open.
     */
    private static volatile SppListener sppDelegate;
    private static volatile TunerListener tunerDelegate;

    // Guarded by lock
    /**
     * Model symbolic id to its parameters' default values, typed as the edit buffer holds them.
     */
    private static Map<String, LinkedHashMap<String, Object>> models = new HashMap<String, LinkedHashMap<String, Object>>();
    private static byte[] defaultPreset;
    private static PresetBuffer editBuffer = new PresetBuffer();
    private static int mode = CLOSED;
    private static int productId;
    private static int firmwareVersion;
    private static final HashMap<String, Object> deviceSettings = new HashMap<String, Object>();
    private static volatile String dataPath;

    static {
        deviceSettings.put("Master", 0.5f);
        deviceSettings.put("GuitOutputGain", 0.5f);
        deviceSettings.put("TapTempoLED", true);
        deviceSettings.put("FBVConnected", false);
    }

    private EditLibrary() {
    }

    /**
     * Reads every *.models file and default_preset.json in dataPath. The edit buffer is kept, so
     * this can run again. Returns 0, or -1 when the default preset is missing.
     */
    public static int nativeInitialize(final String dataPath) {
        final Map<String, LinkedHashMap<String, Object>> readModels = new HashMap<String, LinkedHashMap<String, Object>>();
        final File[] files = new File(dataPath).listFiles();
        byte[] readDefaultPreset = null;
        if (files != null) {
            for (final File file : files) {
                try {
                    if (file.getName().endsWith(MODELS_FILE_SUFFIX)) {
                        readModels(readFile(file), readModels);
                    } else if (file.getName().equals(DEFAULT_PRESET_FILE)) {
                        readDefaultPreset = readFile(file);
                    }
                } catch (final IOException | RuntimeException e) {
                    System.err.println("EditLibrary: cannot read " + file + ": " + e);
                }
            }
        }
        synchronized (lock) {
            models = readModels;
            defaultPreset = readDefaultPreset;
        }
        EditLibrary.dataPath = dataPath;
        return readDefaultPreset != null ? L6_CODE_SUCCESS : L6_ERROR_GENERAL_ERROR;
    }

    /**
     * The folder the last nativeInitialize read, or null before the first; the sliders library
     * stand-in (standin.sliders.SlidersLogic) reads the same *.models files from it.
     */
    public static String getDataPath() {
        return dataPath;
    }

    public static void nativeSetNotificationDelegate(final Object delegate) {
        notificationDelegate = (NotificationListener) delegate;
    }

    public static void nativeSetSppDelegate(final Object delegate) {
        sppDelegate = (SppListener) delegate;
    }

    public static void nativeSetTunerDelegate(final Object delegate) {
        tunerDelegate = (TunerListener) delegate;
    }

    /**
     * Bytes from the amp; only the online mode reads them.
     */
    public static int nativeSppInStreamData(final int count, final byte[] data) {
        return L6_ERROR_INVALID_OPERATION;
    }

    /**
     * The tuner is the amp's; there is none offline.
     */
    public static int nativeEngageTuner(final boolean engage) {
        return L6_ERROR_INVALID_OPERATION;
    }

    /**
     * A new open replaces the mode that is open. Offline keeps the edit buffer the last session
     * left, and starts from the default preset when there is none.
     */
    public static int nativeOpen(final int openMode, final int openProductId, final int openFirmwareVersion,
            final int editorFlags, final int librarianFlags) {
        if (openMode != OFFLINE_MODE) {
            return L6_ERROR_NOT_IMPLEMENTED;
        }
        synchronized (lock) {
            if (editBuffer.isEmpty() && defaultPreset != null) {
                final PresetBuffer loaded = PresetBuffer.load(defaultPreset, models);
                if (loaded != null) {
                    editBuffer = loaded;
                }
            }
            productId = openProductId;
            firmwareVersion = openFirmwareVersion;
            mode = OFFLINE_MODE;
        }
        return L6_CODE_SUCCESS;
    }

    /**
     * The edit buffer stays readable and editable after a close.
     */
    public static int nativeClose() {
        synchronized (lock) {
            mode = CLOSED;
        }
        return L6_CODE_SUCCESS;
    }

    public static int nativeGetProductId() {
        synchronized (lock) {
            return productId;
        }
    }

    public static int nativeGetFirmwareVersion() {
        synchronized (lock) {
            return firmwareVersion;
        }
    }

    /**
     * major.minor.build from major<<24 | minorHi<<20 | minorLo<<16 | build<<8, e.g. "2.00.06".
     */
    public static String nativeGetFirmwareVersionAsString() {
        final int version = nativeGetFirmwareVersion();
        return String.format("%d.%d%d.%02d", (version >> 24) & 0xff, (version >> 20) & 0xf,
                (version >> 16) & 0xf, (version >> 8) & 0xff);
    }

    public static String nativeGetModelName() {
        return modelName(nativeGetProductId());
    }

    public static String nativeGetOfficialModelName() {
        return modelName(nativeGetProductId());
    }

    public static int nativeStartFirmwareUpdate(final byte[] image) {
        return L6_ERROR_INVALID_OPERATION;
    }

    /**
     * The presets stored on the amp; none offline.
     */
    public static int nativeGetResourceCount(final String uri) {
        return 0;
    }

    public static int nativeMoveResource(final String srcUri, final int destIndex) {
        return L6_ERROR_INVALID_OPERATION;
    }

    public static String nativeGetResourceName(final String uri) {
        return null;
    }

    public static int nativeSaveEditBufferTo(final String uri) {
        return L6_ERROR_INVALID_OPERATION;
    }

    public static int nativeLoadEditBufferFrom(final String uri) {
        return L6_ERROR_INVALID_OPERATION;
    }

    /**
     * A copy of the preset bytes with meta[tag] = value; the edit buffer is not touched.
     */
    public static byte[] nativeSetPresetBufferMetaData(final byte[] data, final String tag, final Object value) {
        return PresetBuffer.patchMeta(data, tag, value);
    }

    public static boolean nativeIsEditBufferModified() {
        synchronized (lock) {
            return editBuffer.modified;
        }
    }

    public static int nativeSetEditBufferModified(final boolean modified) {
        synchronized (lock) {
            editBuffer.modified = modified;
        }
        return L6_CODE_SUCCESS;
    }

    /**
     * Sends "EditBuffer_ParamChanged" (not on device), and also
     * "EditBuffer_AmplifiTweakAssignChanged" for a global "@tweak..." value.
     */
    public static int nativeSetEditBufferParam(final String groupId, final String paramId, final Object value) {
        final Object stored;
        synchronized (lock) {
            stored = editBuffer.setParam(groupId, paramId, value, models);
        }
        if (stored == null) {
            return L6_ERROR_GENERAL_ERROR;
        }
        final HashMap<String, Object> change = new HashMap<String, Object>();
        change.put("groupID", groupId);
        change.put("paramID", paramId);
        change.put("onDevice", false);
        change.put("value", stored);
        final HashMap<String, Object> notification = new HashMap<String, Object>();
        notification.put("EditBuffer_ParamChanged", change);
        if (groupId.equals(PresetBuffer.GLOBAL_GROUP) && paramId.startsWith("@tweak")) {
            notification.put("EditBuffer_AmplifiTweakAssignChanged", new HashMap<String, Object>());
        }
        notify(notification);
        return L6_CODE_SUCCESS;
    }

    public static Object nativeGetEditBufferParam(final String groupId, final String paramId) {
        synchronized (lock) {
            return editBuffer.getParam(groupId, paramId);
        }
    }

    /**
     * Sends "EditBuffer_AmplifiFXReordered" with the fx renames.
     */
    public static int nativeMoveEditBufferItem(final String src, final String dest) {
        final HashMap<String, String> renames;
        synchronized (lock) {
            renames = editBuffer.move(src, dest);
        }
        if (renames == null) {
            return L6_ERROR_GENERAL_ERROR;
        }
        final HashMap<String, Object> reorder = new HashMap<String, Object>();
        reorder.put("onDevice", false);
        reorder.put("newFXGroups", renames);
        notify("EditBuffer_AmplifiFXReordered", reorder);
        return L6_CODE_SUCCESS;
    }

    public static byte[] nativeSaveEditBufferToDataBuffer() {
        synchronized (lock) {
            return editBuffer.save(productId, firmwareVersion);
        }
    }

    /**
     * Replaces the edit buffer, clears the modified flag and sends "EditBuffer_PresetChanged".
     */
    public static int nativeLoadEditBufferFromDataBuffer(final byte[] data) {
        synchronized (lock) {
            final PresetBuffer loaded = data != null ? PresetBuffer.load(data, models) : null;
            if (loaded == null) {
                return L6_ERROR_GENERAL_ERROR;
            }
            editBuffer = loaded;
        }
        notify("EditBuffer_PresetChanged", new HashMap<String, Object>());
        return L6_CODE_SUCCESS;
    }

    /**
     * Sends "EditBuffer_PropChanged".
     */
    public static int nativeSetEditBufferMetaTag(final String tag, final Object value) {
        final Object stored;
        synchronized (lock) {
            stored = editBuffer.setMeta(tag, value);
        }
        if (stored == null) {
            return L6_ERROR_GENERAL_ERROR;
        }
        final HashMap<String, Object> change = new HashMap<String, Object>();
        change.put("groupID", "meta");
        change.put("tagID", tag);
        change.put("value", stored);
        notify("EditBuffer_PropChanged", change);
        return L6_CODE_SUCCESS;
    }

    public static Object nativeGetEditBufferMetaTag(final String tag) {
        synchronized (lock) {
            return editBuffer.getMeta(tag);
        }
    }

    public static String[] nativeGetEditBufferParamGroups() {
        synchronized (lock) {
            return editBuffer.getGroupNames();
        }
    }

    public static Object nativeGetDeviceSetting(final String settingId) {
        synchronized (lock) {
            return deviceSettings.get(settingId);
        }
    }

    /**
     * Known settings only, with the value boxed as the setting's type (a number for a Boolean
     * setting counts as 0/1).
     */
    public static int nativeSetDeviceSetting(final String settingId, final Object value) {
        synchronized (lock) {
            final Object current = deviceSettings.get(settingId);
            if (current == null || value == null) {
                return L6_ERROR_GENERAL_ERROR;
            }
            Object stored = value;
            if (current instanceof Float && value instanceof Number) {
                stored = ((Number) value).floatValue();
            } else if (current instanceof Boolean && value instanceof Number) {
                stored = ((Number) value).longValue() != 0;
            }
            if (stored.getClass() != current.getClass()) {
                return L6_ERROR_GENERAL_ERROR;
            }
            deviceSettings.put(settingId, stored);
        }
        return L6_CODE_SUCCESS;
    }

    private static void notify(final String id, final Object payload) {
        final HashMap<String, Object> notification = new HashMap<String, Object>();
        notification.put(id, payload);
        notify(notification);
    }

    private static void notify(final HashMap<String, Object> notification) {
        final NotificationListener delegate = notificationDelegate;
        if (delegate != null) {
            delegate.handleNotification(notification);
        }
    }

    private static String modelName(final int id) {
        switch (id) {
            case 0x00200001:
                return "Amp 75";
            case 0x00200002:
                return "Amp 150";
            case 0x00200003:
                return "Amp FX";
            case 0x00200004:
                return "Amp Floor";
            case 0x00200005:
                return "Amp Tabletop";
            case 0x00200006:
                return "Amp Head";
            case 0x00200007:
                return "Amp 30";
            default:
                return "Amp";
        }
    }

    /**
     * A models file is a JSON array of {"symbolicID", "params": [{"symbolicID", "valueType"
     * (0 Long, 1 Float, 2 Boolean), "default"}]}.
     */
    private static void readModels(final byte[] json, final Map<String, LinkedHashMap<String, Object>> into) {
        final JsonArray modelsJson = new JsonParser().parse(new String(json, UTF8)).getAsJsonArray();
        for (final JsonElement modelJson : modelsJson) {
            final JsonObject model = modelJson.getAsJsonObject();
            final LinkedHashMap<String, Object> defaults = new LinkedHashMap<String, Object>();
            for (final JsonElement paramJson : model.getAsJsonArray("params")) {
                final JsonObject param = paramJson.getAsJsonObject();
                final int valueType = param.get("valueType").getAsInt();
                final Class<?> type = valueType == 0 ? Long.class : valueType == 1 ? Float.class : Boolean.class;
                defaults.put(param.get("symbolicID").getAsString(), PresetBuffer.fromJson(param.get("default"), type));
            }
            into.put(model.get("symbolicID").getAsString(), defaults);
        }
    }

    private static byte[] readFile(final File file) throws IOException {
        final RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            final byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        } finally {
            in.close();
        }
    }
}
