/*
 * Stand-in for the guitar amp, a Bluetooth device these machines lack. install() pairs one through
 * Robolectric's Bluetooth shadows: a bonded BluetoothDevice with a supported name, which is also an
 * audio sink. Each SPP socket the app opens to it (AmpBluetoothDeviceShadow) has the amp at the
 * other end: the amp reads the lines the editor library stand-in (standin.edlib.EditLibrary, whose
 * header gives the messages) writes and answers them. The amp keeps its presets, the edit buffer it
 * plays (the current preset as the app's edits left it), settings, tuner and device info; it can
 * be told to answer the open as an amp that must be updated first or as a bricked one, and a run
 * can do on it what a player does: switch it on and off (the system's ACL events), press its tuner
 * switch, play a note, turn a knob. It takes a firmware update: an image that begins with
 * IMAGE_HEADER and the version it carries, up to a line end, is flashed with its progress
 * reported step by step, after which the amp runs that version and no longer asks for an update;
 * any other image fails.
 */
package standin.amp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Parcel;

import com.branera.amplifi.device.DeviceConnectionManager;
import com.branera.amplifi.device.models.Line6Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One amp. Its state is guarded by the amp itself; each open socket is served by a thread of its
 * own, which writes to the app outside that lock.
 */
public final class Amp {

    /** How the amp answers an open. */
    public static final String OPEN_OK = "ok";
    public static final String OPEN_FORCE_UPDATE = "forceUpdate";
    public static final String OPEN_BRICKED = "bricked";
    /** The start of a firmware image for the amp, followed by its version and a line end. */
    public static final String IMAGE_HEADER = "AMP FIRMWARE ";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[] PRESET_NAMES = {"Warm Clean", "Edge Of Breakup", "Blues Lead", "Classic Crunch",
            "Funk Rhythm", "Jazz Box", "Country Twang", "Surf Spring", "Hard Rock", "Modern Metal", "Solo Boost",
            "Ambient Swell", "Acoustic Sim", "Slide Blues", "Doom Fuzz", "Shoegaze Wash"};
    /** An app that never connects a socket it made leaves it after this long. */
    private static final long CONNECT_WAIT_MS = 10000;
    /** How long flashing takes between two of its reports. */
    private static final long FLASH_STEP_MS = 40;

    private static final List<Amp> paired = new ArrayList<Amp>();
    private static Amp installed;

    private final BluetoothDevice device;
    private final List<JsonObject> presets = new ArrayList<JsonObject>();
    private final Map<String, Object> settings = new LinkedHashMap<String, Object>();
    private int currentPreset;
    private JsonObject editBuffer;
    /** The first version with the tap-tempo LED setting (ProductSpecificSettingsFragment). */
    private String firmwareVersion = "2.00.06";
    private String openAnswer = OPEN_OK;
    private boolean inReach = true;
    private boolean tunerEngaged;
    private int note = -1;
    private float cents;
    /** The session of the socket the app opened last, or null. */
    private Session session;

    private Amp(final BluetoothDevice device) {
        this.device = device;
        settings.put("Master", 0.5f);
        settings.put("GuitOutputGain", 0.7f);
        settings.put("TapTempoLED", true);
        settings.put("FBVConnected", false);
        final JsonObject preset = new JsonParser().parse(readAsset("default_preset.json")).getAsJsonObject();
        for (final String name : PRESET_NAMES) {
            final JsonObject copy = new JsonParser().parse(preset.toString()).getAsJsonObject();
            copy.getAsJsonObject("data").getAsJsonObject("meta").addProperty("name", name);
            presets.add(copy);
        }
        editBuffer = copy(presets.get(0));
    }

    /**
     * Switches Bluetooth on and pairs the amp a run starts with, a fresh one (the amps paired
     * before are gone). Called by the start and the tests (AppRunner.installHostStandIns).
     */
    public static synchronized Amp install() {
        for (final Amp amp : paired) {
            amp.endSession();
        }
        paired.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        installed = pair(DeviceConnectionManager.AMPLIFI_75_NAME + "_A3");
        return installed;
    }

    /** The amp install() paired. */
    public static synchronized Amp installed() {
        return installed;
    }

    /** Pairs another amp with this Bluetooth name. */
    public static synchronized Amp pair(final String name) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(String.format("00:1A:2B:3C:4D:%02X", paired.size() + 1));
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        final Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        final Amp amp = new Amp(device);
        paired.add(amp);
        final Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
        for (final Amp each : paired) {
            bonded.add(each.device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return amp;
    }

    /**
     * A socket the app made to a device: the amp it stands for serves it, or, out of reach, lets
     * its connect fail.
     */
    static void socketCreated(final BluetoothDevice device, final BluetoothSocket socket) {
        Amp amp = null;
        synchronized (Amp.class) {
            for (final Amp each : paired) {
                if (each.device.getAddress().equals(device.getAddress())) {
                    amp = each;
                }
            }
        }
        if (amp != null) {
            amp.serve(socket);
        }
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Switched on in reach: the system connects to it and says so (ACL_CONNECTED). */
    public void switchOn() {
        synchronized (this) {
            inReach = true;
        }
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
    }

    /** Switched off: its session ends and the system says so (ACL_DISCONNECTED). */
    public void switchOff() {
        synchronized (this) {
            inReach = false;
        }
        endSession();
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    }

    /** OPEN_OK, OPEN_FORCE_UPDATE or OPEN_BRICKED, for the next opens. */
    public synchronized void answerOpenWith(final String answer) {
        openAnswer = answer;
    }

    public synchronized void setFirmwareVersion(final String version) {
        firmwareVersion = version;
    }

    public synchronized List<String> presetNames() {
        final List<String> names = new ArrayList<String>();
        for (final JsonObject preset : presets) {
            names.add(name(preset));
        }
        return names;
    }

    /** The slot of the preset the amp plays. */
    public synchronized int currentPreset() {
        return currentPreset;
    }

    /** A value of the edit buffer the amp plays, or null. */
    public synchronized JsonElement editBufferValue(final String group, final String param) {
        final JsonObject values = editBuffer.getAsJsonObject("data").getAsJsonObject("tone").getAsJsonObject(group);
        return values != null ? values.get(param) : null;
    }

    public synchronized String firmwareVersion() {
        return firmwareVersion;
    }

    public synchronized Object setting(final String setting) {
        return settings.get(setting);
    }

    public synchronized boolean isTunerEngaged() {
        return tunerEngaged;
    }

    /** Turns a knob (Master, GuitOutputGain) on the amp. */
    public void turn(final String setting, final float value) {
        final JsonObject change = message("setting");
        synchronized (this) {
            settings.put(setting, value);
            change.addProperty("setting", setting);
            change.addProperty("value", value);
        }
        send(change);
    }

    /** Presses the amp's tuner switch. */
    public void engageTuner(final boolean engage) {
        final List<JsonObject> lines = new ArrayList<JsonObject>();
        synchronized (this) {
            tunerEngaged = engage;
            lines.add(tuner(true));
            if (engage) {
                lines.add(pitch());
            }
        }
        for (final JsonObject line : lines) {
            send(line);
        }
    }

    /** Plays a note (0 = A .. 11 = A flat, -1 = none) off by cents; the tuner hears it. */
    public void play(final int playedNote, final float playedCents) {
        final boolean engaged;
        synchronized (this) {
            note = playedNote;
            cents = playedCents;
            engaged = tunerEngaged;
        }
        if (engaged) {
            send(pitch());
        }
    }

    private void serve(final BluetoothSocket socket) {
        final Session started;
        synchronized (this) {
            if (!inReach) {
                started = null;
            } else {
                try {
                    started = new Session(socket);
                } catch (final IOException e) {
                    throw new IllegalStateException(e);
                }
                session = started;
            }
        }
        if (started == null) {
            try {
                // a closed socket fails the app's connect()
                socket.close();
            } catch (final IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            started.start();
        }
    }

    private void endSession() {
        final Session ended;
        synchronized (this) {
            ended = session;
            session = null;
        }
        if (ended != null) {
            ended.end();
        }
    }

    private void broadcast(final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The answers to a line from the library, none for most. */
    private synchronized List<JsonObject> answer(final JsonObject line) {
        final List<JsonObject> answers = new ArrayList<JsonObject>();
        final String op = line.get("op").getAsString();
        if (op.equals("hello")) {
            final JsonObject info = message("info");
            info.addProperty("product", productId());
            info.addProperty("firmware", firmwareVersion);
            info.addProperty("model", DeviceConnectionManager.getModelNameFromBluetoothDevice(device));
            info.addProperty("officialModel", DeviceConnectionManager.getModelNameFromBluetoothDevice(device));
            info.addProperty("state", openAnswer);
            answers.add(info);
        } else if (op.equals("sync")) {
            final JsonObject library = message("library");
            final JsonArray list = new JsonArray();
            for (final JsonObject preset : presets) {
                final JsonObject entry = new JsonObject();
                entry.addProperty("name", name(preset));
                entry.add("preset", preset);
                list.add(entry);
            }
            library.add("presets", list);
            final JsonObject values = new JsonObject();
            for (final Map.Entry<String, Object> setting : settings.entrySet()) {
                values.add(setting.getKey(), json(setting.getValue()));
            }
            library.add("settings", values);
            answers.add(library);
        } else if (op.equals("select")) {
            currentPreset = line.get("index").getAsInt();
            editBuffer = copy(presets.get(currentPreset));
        } else if (op.equals("edit")) {
            editBuffer = line.getAsJsonObject("preset");
        } else if (op.equals("flash")) {
            flash(new String(Base64.getDecoder().decode(line.get("image").getAsString()), UTF8), answers);
        } else if (op.equals("store")) {
            presets.set(line.get("index").getAsInt(), line.getAsJsonObject("preset"));
        } else if (op.equals("move")) {
            presets.add(line.get("to").getAsInt(), presets.remove(line.get("from").getAsInt()));
        } else if (op.equals("setting")) {
            final JsonPrimitive value = line.getAsJsonPrimitive("value");
            settings.put(line.get("setting").getAsString(), value.isBoolean() ? (Object) value.getAsBoolean()
                    : (Object) value.getAsFloat());
        } else if (op.equals("tuner")) {
            tunerEngaged = line.get("engage").getAsBoolean();
            answers.add(tuner(false));
            if (tunerEngaged) {
                answers.add(pitch());
            }
        }
        return answers;
    }

    /**
     * Flashes the image: the reports to send (starting, the progress, finished or failed), and, for
     * an image of the amp, its version from now on.
     */
    private void flash(final String image, final List<JsonObject> reports) {
        reports.add(update("starting"));
        final int end = image.indexOf('\n');
        if (!image.startsWith(IMAGE_HEADER) || end < 0) {
            reports.add(update("failed"));
            return;
        }
        for (int percent = 0; percent <= 100; percent += 25) {
            final JsonObject status = update("status");
            status.addProperty("percent", (float) percent);
            reports.add(status);
        }
        reports.add(update("finished"));
        firmwareVersion = image.substring(IMAGE_HEADER.length(), end);
        openAnswer = OPEN_OK;
    }

    private static JsonObject update(final String state) {
        final JsonObject update = message("update");
        update.addProperty("state", state);
        return update;
    }

    private static JsonObject copy(final JsonObject json) {
        return new JsonParser().parse(json.toString()).getAsJsonObject();
    }

    /** The product id the name's model has. */
    private long productId() {
        final String name = device.getName().toUpperCase();
        if (name.contains(DeviceConnectionManager.AMPLIFI_150_NAME.toUpperCase())) {
            return Line6Device.L6MIDI_PRODID_TONEMATCH_150;
        } else if (name.contains(DeviceConnectionManager.AMPLIFI_FX100_NAME.toUpperCase())) {
            return Line6Device.L6MIDI_PRODID_TONEMATCH_FX100;
        } else if (name.contains(DeviceConnectionManager.AMPLIFI_TT_NAME.toUpperCase())) {
            return Line6Device.L6MIDI_PRODID_TONEMATCH_TT;
        } else if (name.contains(DeviceConnectionManager.AMPLIFI_30_NAME.toUpperCase())) {
            return Line6Device.L6MIDI_PRODID_AMPLIFI_30;
        }
        return Line6Device.L6MIDI_PRODID_TONEMATCH;
    }

    private synchronized JsonObject tuner(final boolean onDevice) {
        final JsonObject tuner = message("tuner");
        tuner.addProperty("engaged", tunerEngaged);
        tuner.addProperty("onDevice", onDevice);
        return tuner;
    }

    private synchronized JsonObject pitch() {
        final JsonObject pitch = message("pitch");
        pitch.addProperty("note", note);
        pitch.addProperty("cents", cents);
        return pitch;
    }

    /** To the app, when a session is open. */
    private void send(final JsonObject line) {
        final Session current;
        synchronized (this) {
            current = session;
        }
        if (current != null) {
            current.write(line);
        }
    }

    private static String name(final JsonObject preset) {
        return preset.getAsJsonObject("data").getAsJsonObject("meta").get("name").getAsString();
    }

    private static JsonElement json(final Object value) {
        return value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive((Number) value);
    }

    private static JsonObject message(final String op) {
        final JsonObject message = new JsonObject();
        message.addProperty("op", op);
        return message;
    }

    private static String readAsset(final String name) {
        final Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open(name)) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), UTF8);
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The amp's end of one socket: reads the app's lines and answers them, until the app closes the
     * socket or the amp is switched off. The app's lines come through the socket's pipe, which the
     * amp polls, as a blocking read on a pipe whose last writer thread ended fails; a writer waiting
     * for room in a full pipe is woken only by a blocking read, or after a second, so the amp wakes
     * the app's writer after each read. The amp's lines go to the app through a stream of its own
     * (ToApp) in place of the socket's pipe, which would refuse them once the app's reader thread
     * that read it last ended (as when the app restarts its reader on the same socket).
     */
    private final class Session extends Thread {
        private final BluetoothSocket socket;
        private final PipedInputStream fromApp;
        private final ToApp toApp = new ToApp();
        private volatile boolean ended;

        Session(final BluetoothSocket socket) throws IOException {
            super("amp " + device.getName());
            setDaemon(true);
            this.socket = socket;
            final ShadowBluetoothSocket shadow = Shadow.extract(socket);
            fromApp = shadow.getOutputStreamSink();
            ReflectionHelpers.setField(shadow, "inputStream", toApp);
        }

        void end() {
            ended = true;
        }

        void write(final JsonObject line) {
            if (!ended) {
                toApp.write((line.toString() + "\n").getBytes(UTF8));
            }
        }

        @Override
        public void run() {
            final ByteArrayOutputStream line = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            final long connectBy = System.currentTimeMillis() + CONNECT_WAIT_MS;
            boolean connected = false;
            try {
                while (!ended) {
                    if (fromApp.available() > 0) {
                        final int read = fromApp.read(buffer);
                        synchronized (fromApp) {
                            fromApp.notifyAll();
                        }
                        for (int i = 0; i < read; i++) {
                            if (buffer[i] == '\n') {
                                final JsonObject request = new JsonParser().parse(new String(line.toByteArray(), UTF8))
                                        .getAsJsonObject();
                                line.reset();
                                for (final JsonObject answer : answer(request)) {
                                    if (answer.get("op").getAsString().equals("update")) {
                                        Thread.sleep(FLASH_STEP_MS);
                                    }
                                    write(answer);
                                }
                            } else {
                                line.write(buffer[i]);
                            }
                        }
                    } else if (socket.isConnected()) {
                        connected = true;
                        Thread.sleep(5);
                    } else if (connected || System.currentTimeMillis() > connectBy) {
                        ended = true;
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (final IOException | InterruptedException e) {
                ended = true;
            }
            synchronized (Amp.this) {
                if (session == this) {
                    session = null;
                }
            }
        }
    }

    /**
     * The app's input stream of one socket: the bytes the amp wrote, in order, until the app reads
     * them. A read waits for bytes; after close it gives -1.
     */
    private static final class ToApp extends InputStream {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private byte[] chunk = new byte[0];
        private int position;
        private boolean closed;

        synchronized void write(final byte[] bytes) {
            pending.write(bytes, 0, bytes.length);
            notifyAll();
        }

        @Override
        public synchronized int available() {
            return chunk.length - position + pending.size();
        }

        @Override
        public synchronized int read(final byte[] into, final int offset, final int length) throws IOException {
            while (available() == 0 && !closed) {
                try {
                    wait();
                } catch (final InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (available() == 0) {
                return -1;
            }
            if (position == chunk.length) {
                chunk = pending.toByteArray();
                pending.reset();
                position = 0;
            }
            final int count = Math.min(length, chunk.length - position);
            System.arraycopy(chunk, position, into, offset, count);
            position += count;
            return count;
        }

        @Override
        public int read() throws IOException {
            final byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
