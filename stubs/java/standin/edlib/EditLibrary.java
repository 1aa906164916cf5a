/*
 * Stand-in for the amp maker's native editor/librarian library (libAmplifiRemoteNdk), which cannot
 * be had. stubs/native/AmplifiRemoteNdk.c binds each native method of
 * com.branera.amplifi.device.AmplifiDeviceManager that the app reaches to the static method of the
 * same name here. It does the offline editor: the models and default preset read from the data
 * path, the edit buffer, preset bytes and the offline device settings; the online mode: the amp
 * over the SPP delegate, with the amp's presets, settings, tuner and device info, and the edits
 * made while online; and the firmware update mode: the image sent to the amp, whose reports become
 * the DeviceUpdate* notifications. A new app process (a new notification delegate) finds the
 * library fresh, as a newly loaded native library would be.
 *
 * Online, the library and the amp exchange UTF-8 lines, each a JSON object whose "op" names it.
 * To the amp: "hello"; "sync"; "select" {index}; "store" {index, preset}; "move" {from, to};
 * "edit" {preset} (the edit buffer after a change); "setting" {setting, value}; "tuner" {engage};
 * in the firmware update mode "flash" {image: base64}. From the amp: "info" {product, firmware,
 * model, officialModel, state: "ok", "forceUpdate" or "bricked"} answers "hello"; "library"
 * {presets: [{name, preset}], settings} answers "sync"; "setting" {setting, value} (a knob turned
 * on the amp); "tuner" {engaged, onDevice}; "pitch" {note, cents} while the tuner is engaged;
 * "update" {state: "starting", "status" with percent, "finished" or "failed"} while it flashes.
 */
package standin.edlib;

import com.branera.amplifi.device.interfaces.NotificationListener;
import com.branera.amplifi.device.interfaces.SppListener;
import com.branera.amplifi.device.interfaces.TunerListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.sliders.SlidersLogic;

/**
 * State is global, as in a native library. Every call takes the lock only for its own short work
 * and never waits on anything else, except an online open, which waits (the lock released) for the
 * amp's answer that the SPP reader brings. Notifications are built under the lock and handed to the
 * notification delegate after it is released, on the calling thread, each as a java.util.HashMap
 * of notification id to payload; so are the tuner delegate's calls.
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
    static final int L6_CODE_OPERATION_PENDING = 1;
    static final int L6ERR_DEVLIB_DEVICE_FORCE_UPDATE = -9100;
    static final int L6ERR_DEVLIB_DEVICE_BRICKED = -9101;

    /**
     * How long an online open waits for the amp's answer to "hello".
     */
    private static final long AMP_ANSWER_TIMEOUT_MS = 5000;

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

    // The online mode, guarded by lock
    /**
     * Bytes from the amp after the last complete line.
     */
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * The amp's answer to "hello", or null offline and until it came.
     */
    private static JsonObject ampInfo;
    /**
     * The presets kept on the amp (preset bytes and names) and its settings, as the amp's answer
     * to "sync" gave them and the library changed them since; the presets are null until then.
     */
    private static List<byte[]> ampPresets;
    private static List<String> ampPresetNames;
    private static final HashMap<String, Object> ampSettings = new HashMap<String, Object>();

    /**
     * Held while writing a line to the amp, so lines from several threads do not mix; sending is
     * true while the online mode is open, so nothing is written once it was closed.
     */
    private static final Object sendLock = new Object();
    private static boolean sending;

    static {
        resetDeviceSettings();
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

    /**
     * A delegate other than the last one is a new AmplifiDeviceManager, so a new app process: the
     * library starts afresh, as a newly loaded native library would, with an empty edit buffer
     * (the offline open loads the default preset), the default settings and nothing open. The same
     * delegate again (the app going back offline) keeps it all.
     */
    public static void nativeSetNotificationDelegate(final Object delegate) {
        if (delegate != notificationDelegate) {
            synchronized (sendLock) {
                sending = false;
            }
            synchronized (lock) {
                editBuffer = new PresetBuffer();
                mode = CLOSED;
                productId = 0;
                firmwareVersion = 0;
                resetDeviceSettings();
                received.reset();
                ampInfo = null;
                ampPresets = null;
                ampSettings.clear();
                lock.notifyAll();
            }
            sppDelegate = null;
            tunerDelegate = null;
        }
        notificationDelegate = (NotificationListener) delegate;
    }

    public static void nativeSetSppDelegate(final Object delegate) {
        sppDelegate = (SppListener) delegate;
    }

    public static void nativeSetTunerDelegate(final Object delegate) {
        tunerDelegate = (TunerListener) delegate;
    }

    /**
     * Bytes from the amp; only the online mode reads them. Each complete line is handled, and the
     * notifications and tuner calls it makes go out after the lock is released.
     */
    public static int nativeSppInStreamData(final int count, final byte[] data) {
        final List<Runnable> calls = new ArrayList<Runnable>();
        synchronized (lock) {
            if (mode != NORMAL_ONLINE_MODE && mode != FIRMWARE_UPDATE_MODE) {
                return L6_ERROR_INVALID_OPERATION;
            }
            for (int i = 0; i < count; i++) {
                if (data[i] == '\n') {
                    final String line = new String(received.toByteArray(), UTF8);
                    received.reset();
                    fromAmp(new JsonParser().parse(line).getAsJsonObject(), calls);
                } else {
                    received.write(data[i]);
                }
            }
        }
        for (final Runnable call : calls) {
            call.run();
        }
        return L6_CODE_SUCCESS;
    }

    /**
     * The tuner is the amp's; there is none offline. The amp answers with "tuner" and, while
     * engaged, "pitch".
     */
    public static int nativeEngageTuner(final boolean engage) {
        synchronized (lock) {
            if (!online()) {
                return L6_ERROR_INVALID_OPERATION;
            }
        }
        final JsonObject tuner = message("tuner");
        tuner.addProperty("engage", engage);
        send(tuner);
        return L6_CODE_SUCCESS;
    }

    /**
     * A new open replaces the mode that is open. Offline keeps the edit buffer the last session
     * left, and starts from the default preset when there is none.
     */
    public static int nativeOpen(final int openMode, final int openProductId, final int openFirmwareVersion,
            final int editorFlags, final int librarianFlags) {
        if (openMode == NORMAL_ONLINE_MODE || openMode == FIRMWARE_UPDATE_MODE) {
            return openOnline(openMode);
        } else if (openMode != OFFLINE_MODE) {
            return L6_ERROR_NOT_IMPLEMENTED;
        }
        synchronized (sendLock) {
            sending = false;
        }
        synchronized (lock) {
            ampInfo = null;
            ampPresets = null;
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
     * Online: says "hello" to the amp over the SPP delegate and waits for its "info". A working
     * amp is then asked for its presets and settings ("sync"): the open is pending, and
     * "EdLib_Connect" tells when they came. An amp that must be updated first or is bricked
     * answers so, and the getters still give its device info. The firmware update mode is open
     * once the amp answered, whatever its state.
     */
    private static int openOnline(final int openMode) {
        synchronized (lock) {
            mode = openMode;
            received.reset();
            ampInfo = null;
            ampPresets = null;
        }
        synchronized (sendLock) {
            sending = true;
        }
        send(message("hello"));
        final JsonObject info;
        synchronized (lock) {
            final long end = System.currentTimeMillis() + AMP_ANSWER_TIMEOUT_MS;
            while (ampInfo == null && mode == openMode && System.currentTimeMillis() < end) {
                try {
                    lock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            info = ampInfo;
            if (info == null) {
                return L6_ERROR_GENERAL_ERROR;
            }
            productId = info.get("product").getAsInt();
            firmwareVersion = (int) SlidersLogic.toL6VersionInt(info.get("firmware").getAsString());
        }
        final String state = info.get("state").getAsString();
        if (openMode == FIRMWARE_UPDATE_MODE) {
            return L6_CODE_SUCCESS;
        } else if (state.equals("forceUpdate")) {
            return L6ERR_DEVLIB_DEVICE_FORCE_UPDATE;
        } else if (state.equals("bricked")) {
            return L6ERR_DEVLIB_DEVICE_BRICKED;
        }
        send(message("sync"));
        return L6_CODE_OPERATION_PENDING;
    }

    /**
     * The edit buffer stays readable and editable after a close; nothing more goes to the amp.
     */
    public static int nativeClose() {
        synchronized (sendLock) {
            sending = false;
        }
        synchronized (lock) {
            mode = CLOSED;
            lock.notifyAll();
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
     * The amp's own version string; offline major.minor.build from major<<24 | minorHi<<20 |
     * minorLo<<16 | build<<8, e.g. "2.00.06".
     */
    public static String nativeGetFirmwareVersionAsString() {
        final String amp = ampInfo("firmware");
        if (amp != null) {
            return amp;
        }
        final int version = nativeGetFirmwareVersion();
        return String.format("%d.%d%d.%02d", (version >> 24) & 0xff, (version >> 20) & 0xf,
                (version >> 16) & 0xf, (version >> 8) & 0xff);
    }

    public static String nativeGetModelName() {
        final String amp = ampInfo("model");
        return amp != null ? amp : modelName(nativeGetProductId());
    }

    public static String nativeGetOfficialModelName() {
        final String amp = ampInfo("officialModel");
        return amp != null ? amp : modelName(nativeGetProductId());
    }

    /**
     * Sends the image to the amp open in the firmware update mode; its "update" reports become
     * "DeviceUpdateStarting", "DeviceUpdateStatus" (Float percent) and "DeviceUpdateFinished" or
     * "DeviceUpdateFailed".
     */
    public static int nativeStartFirmwareUpdate(final byte[] image) {
        synchronized (lock) {
            if (mode != FIRMWARE_UPDATE_MODE || ampInfo == null || image == null) {
                return L6_ERROR_INVALID_OPERATION;
            }
        }
        final JsonObject flash = message("flash");
        flash.addProperty("image", Base64.getEncoder().encodeToString(image));
        send(flash);
        return L6_CODE_SUCCESS;
    }

    /**
     * The presets stored on the amp, for the amp's collection URI; none offline.
     */
    public static int nativeGetResourceCount(final String uri) {
        synchronized (lock) {
            return online() && presetsUri().equals(uri) ? ampPresets.size() : 0;
        }
    }

    /**
     * Moves the preset to the slot destIndex, shifting the ones between, on the amp too.
     */
    public static int nativeMoveResource(final String srcUri, final int destIndex) {
        final int from;
        synchronized (lock) {
            from = presetIndex(srcUri);
            if (from < 0 || destIndex < 0 || destIndex >= ampPresets.size()) {
                return L6_ERROR_INVALID_OPERATION;
            }
            ampPresets.add(destIndex, ampPresets.remove(from));
            ampPresetNames.add(destIndex, ampPresetNames.remove(from));
        }
        final JsonObject move = message("move");
        move.addProperty("from", from);
        move.addProperty("to", destIndex);
        send(move);
        return L6_CODE_SUCCESS;
    }

    public static String nativeGetResourceName(final String uri) {
        synchronized (lock) {
            final int index = presetIndex(uri);
            return index >= 0 ? ampPresetNames.get(index) : null;
        }
    }

    /**
     * Stores the edit buffer in the amp's slot, under the buffer's name.
     */
    public static int nativeSaveEditBufferTo(final String uri) {
        final int index;
        final byte[] preset;
        synchronized (lock) {
            index = presetIndex(uri);
            if (index < 0) {
                return L6_ERROR_INVALID_OPERATION;
            }
            preset = editBuffer.save(productId, firmwareVersion);
            ampPresets.set(index, preset);
            ampPresetNames.set(index, String.valueOf(editBuffer.getMeta("name")));
        }
        final JsonObject store = message("store");
        store.addProperty("index", index);
        store.add("preset", new JsonParser().parse(new String(preset, UTF8)));
        send(store);
        return L6_CODE_SUCCESS;
    }

    /**
     * Loads the amp's preset into the edit buffer, makes it the amp's current one and sends
     * "EditBuffer_PresetChanged".
     */
    public static int nativeLoadEditBufferFrom(final String uri) {
        final int index;
        synchronized (lock) {
            index = presetIndex(uri);
            final PresetBuffer loaded = index >= 0 ? PresetBuffer.load(ampPresets.get(index), models) : null;
            if (loaded == null) {
                return L6_ERROR_INVALID_OPERATION;
            }
            editBuffer = loaded;
        }
        final JsonObject select = message("select");
        select.addProperty("index", index);
        send(select);
        notify("EditBuffer_PresetChanged", new HashMap<String, Object>());
        return L6_CODE_SUCCESS;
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
     * "EditBuffer_AmplifiTweakAssignChanged" for a global "@tweak..." value. Online the amp gets
     * the change.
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
        sendEdit();
        notify(notification);
        return L6_CODE_SUCCESS;
    }

    public static Object nativeGetEditBufferParam(final String groupId, final String paramId) {
        synchronized (lock) {
            return editBuffer.getParam(groupId, paramId);
        }
    }

    /**
     * Sends "EditBuffer_AmplifiFXReordered" with the fx renames. Online the amp gets the change.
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
        sendEdit();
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
     * Online the amp gets the preset.
     */
    public static int nativeLoadEditBufferFromDataBuffer(final byte[] data) {
        synchronized (lock) {
            final PresetBuffer loaded = data != null ? PresetBuffer.load(data, models) : null;
            if (loaded == null) {
                return L6_ERROR_GENERAL_ERROR;
            }
            editBuffer = loaded;
        }
        sendEdit();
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

    /**
     * Online the amp's settings, offline the library's own.
     */
    public static Object nativeGetDeviceSetting(final String settingId) {
        synchronized (lock) {
            return (online() ? ampSettings : deviceSettings).get(settingId);
        }
    }

    /**
     * Known settings only, with the value boxed as the setting's type (a number for a Boolean
     * setting counts as 0/1). Online the amp gets it too.
     */
    public static int nativeSetDeviceSetting(final String settingId, final Object value) {
        final Object sent;
        synchronized (lock) {
            final HashMap<String, Object> settings = online() ? ampSettings : deviceSettings;
            final Object current = settings.get(settingId);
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
            settings.put(settingId, stored);
            if (settings != ampSettings) {
                return L6_CODE_SUCCESS;
            }
            sent = stored;
        }
        final JsonObject setting = message("setting");
        setting.addProperty("setting", settingId);
        setting.add("value", sent instanceof Boolean ? new JsonPrimitive((Boolean) sent)
                : new JsonPrimitive((Float) sent));
        send(setting);
        return L6_CODE_SUCCESS;
    }

    /**
     * Online, the amp gets the edit buffer as a change left it ("edit"), keeps it as its own and
     * plays it.
     */
    private static void sendEdit() {
        final byte[] preset;
        synchronized (lock) {
            if (!online()) {
                return;
            }
            preset = editBuffer.save(productId, firmwareVersion);
        }
        final JsonObject edit = message("edit");
        edit.add("preset", new JsonParser().parse(new String(preset, UTF8)));
        send(edit);
    }

    /**
     * The offline settings a newly loaded library has. Guarded by lock, or in the class's
     * initialization.
     */
    private static void resetDeviceSettings() {
        deviceSettings.clear();
        deviceSettings.put("Master", 0.5f);
        deviceSettings.put("GuitOutputGain", 0.5f);
        deviceSettings.put("TapTempoLED", true);
        deviceSettings.put("FBVConnected", false);
    }

    /**
     * Whether the amp's presets and settings came: the online mode is open and usable. Guarded by
     * lock.
     */
    private static boolean online() {
        return mode == NORMAL_ONLINE_MODE && ampPresets != null;
    }

    /**
     * A string of the amp's "info", or null offline.
     */
    private static String ampInfo(final String key) {
        synchronized (lock) {
            return ampInfo != null ? ampInfo.get(key).getAsString() : null;
        }
    }

    /**
     * The URI of the amp's preset collection; a preset's is this + "/" + its slot.
     */
    private static String presetsUri() {
        return String.format("l6device://0x%08x:/preset/", productId);
    }

    /**
     * The slot of the amp's preset that the URI names, or -1 when it names none (or offline).
     * Guarded by lock.
     */
    private static int presetIndex(final String uri) {
        final String prefix = presetsUri() + "/";
        if (!online() || uri == null || !uri.startsWith(prefix)) {
            return -1;
        }
        try {
            final int index = Integer.parseInt(uri.substring(prefix.length()));
            return index >= 0 && index < ampPresets.size() ? index : -1;
        } catch (final NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Handles one line from the amp; the calls to make after the lock is released go to calls.
     * Guarded by lock.
     */
    private static void fromAmp(final JsonObject line, final List<Runnable> calls) {
        final String op = line.get("op").getAsString();
        if (op.equals("info")) {
            ampInfo = line;
            lock.notifyAll();
        } else if (op.equals("library")) {
            ampPresets = new ArrayList<byte[]>();
            ampPresetNames = new ArrayList<String>();
            for (final JsonElement preset : line.getAsJsonArray("presets")) {
                ampPresetNames.add(preset.getAsJsonObject().get("name").getAsString());
                ampPresets.add(preset.getAsJsonObject().get("preset").toString().getBytes(UTF8));
            }
            ampSettings.clear();
            for (final Map.Entry<String, JsonElement> setting : line.getAsJsonObject("settings").entrySet()) {
                ampSettings.put(setting.getKey(), settingValue(setting.getValue()));
            }
            calls.add(() -> notify("EdLib_Connect", new HashMap<String, Object>()));
        } else if (op.equals("setting") && ampPresets != null) {
            final String settingId = line.get("setting").getAsString();
            final Object value = settingValue(line.get("value"));
            ampSettings.put(settingId, value);
            final HashMap<String, Object> change = new HashMap<String, Object>();
            change.put("setting", settingId);
            change.put("value", value);
            calls.add(() -> notify("Device_SettingChanged", change));
        } else if (op.equals("tuner")) {
            final boolean engaged = line.get("engaged").getAsBoolean();
            final boolean onDevice = line.get("onDevice").getAsBoolean();
            final TunerListener delegate = tunerDelegate;
            if (delegate != null) {
                calls.add(() -> delegate.tunerEngaged(engaged, onDevice));
            }
        } else if (op.equals("update") && mode == FIRMWARE_UPDATE_MODE) {
            final String state = line.get("state").getAsString();
            if (state.equals("starting")) {
                calls.add(() -> notify("DeviceUpdateStarting", new HashMap<String, Object>()));
            } else if (state.equals("status")) {
                final Float percent = line.get("percent").getAsFloat();
                calls.add(() -> notify("DeviceUpdateStatus", percent));
            } else {
                final String id = state.equals("finished") ? "DeviceUpdateFinished" : "DeviceUpdateFailed";
                calls.add(() -> notify(id, new HashMap<String, Object>()));
            }
        } else if (op.equals("pitch")) {
            final int note = line.get("note").getAsInt();
            final float cents = line.get("cents").getAsFloat();
            final TunerListener delegate = tunerDelegate;
            if (delegate != null) {
                calls.add(() -> delegate.tunerValue(note, cents));
            }
        }
    }

    /**
     * The amp's settings are Boolean or Float.
     */
    private static Object settingValue(final JsonElement value) {
        final JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : (Object) primitive.getAsFloat();
    }

    private static JsonObject message(final String op) {
        final JsonObject message = new JsonObject();
        message.addProperty("op", op);
        return message;
    }

    /**
     * Writes the line to the amp through the SPP delegate while the online mode is open.
     */
    private static void send(final JsonObject message) {
        final byte[] line = (message.toString() + "\n").getBytes(UTF8);
        synchronized (sendLock) {
            final SppListener delegate = sppDelegate;
            if (sending && delegate != null) {
                delegate.SppOutStreamData(line);
            }
        }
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
