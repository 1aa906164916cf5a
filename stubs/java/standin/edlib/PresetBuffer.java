/*
 * Stand-in for part of the amp maker's native editor library (libAmplifiRemoteNdk), which cannot be
 * had: the edit buffer it keeps and the preset JSON it reads and writes. EditLibrary owns one and
 * guards it with its lock; this class itself is not thread-safe.
 */
package standin.edlib;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The edit buffer: processor groups in signal-chain order (plus "global"), each a map of symbolic
 * parameter ids to values boxed as the app casts them (Long, Float, Boolean or String), the meta
 * tags and the modified flag.
 *
 * Preset bytes are UTF-8 JSON of the shape the app's jam files have:
 * {"schema", "version", "data": {"device", "device_version", "meta": {tag: value},
 * "tone": {group: {param: value}}}}, with the groups in chain order.
 */
final class PresetBuffer {

    static final String SCHEMA = "amp-remote-preset";
    static final String VERSION = "1";
    static final String GLOBAL_GROUP = "global";
    static final String AMP_GROUP = "amp";
    static final String FX_GROUP_PREFIX = "fx";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Types of the "@" keys that are not model parameters. Model parameters take the type of the
     * model's default value.
     */
    private static final Map<String, Class<?>> KEY_TYPES = new HashMap<String, Class<?>>();

    static {
        KEY_TYPES.put("@model", String.class);
        KEY_TYPES.put("@enabled", Boolean.class);
        KEY_TYPES.put("@post", Boolean.class);
        KEY_TYPES.put("@temposync", Boolean.class);
        KEY_TYPES.put("@tempo", Float.class);
        KEY_TYPES.put("@tweakgroup", String.class);
        KEY_TYPES.put("@tweakparam", String.class);
        KEY_TYPES.put("@tweakmin", Float.class);
        KEY_TYPES.put("@tweakmax", Float.class);
        KEY_TYPES.put("@pedal2assign", Boolean.class);
        for (int i = 1; i <= 5; i++) {
            KEY_TYPES.put("@fs" + i + "group", String.class);
        }
    }

    private final LinkedHashMap<String, LinkedHashMap<String, Object>> groups =
            new LinkedHashMap<String, LinkedHashMap<String, Object>>();
    private final LinkedHashMap<String, Object> meta = new LinkedHashMap<String, Object>();
    boolean modified;

    boolean isEmpty() {
        return groups.isEmpty();
    }

    String[] getGroupNames() {
        return groups.keySet().toArray(new String[groups.size()]);
    }

    Object getParam(final String groupId, final String paramId) {
        final LinkedHashMap<String, Object> group = groups.get(groupId);
        return group != null ? group.get(paramId) : null;
    }

    /**
     * Stores the value converted to the parameter's type (a Long 0/1 is accepted for a Boolean).
     * A new "@model" resets the group's parameters to that model's defaults and keeps "@enabled"
     * and "@post". Returns the stored value, or null when the group, parameter, type or model is
     * unknown or the value is null.
     */
    Object setParam(final String groupId, final String paramId, final Object value,
            final Map<String, LinkedHashMap<String, Object>> models) {
        final LinkedHashMap<String, Object> group = groups.get(groupId);
        if (group == null || value == null) {
            return null;
        }
        final Object stored = convert(value, typeOf(group, paramId, models));
        if (stored == null) {
            return null;
        }
        if (paramId.equals("@model")) {
            final LinkedHashMap<String, Object> defaults = models.get(stored);
            if (defaults == null) {
                return null;
            }
            final LinkedHashMap<String, Object> reset = new LinkedHashMap<String, Object>();
            reset.put("@model", stored);
            copyIfPresent(group, reset, "@enabled");
            copyIfPresent(group, reset, "@post");
            reset.putAll(defaults);
            group.clear();
            group.putAll(reset);
        } else {
            group.put(paramId, stored);
        }
        modified = true;
        return stored;
    }

    /**
     * Moves group src in front of group dest ("" moves it to the end). A moved group that has
     * "@post" is post when it lands after the amp. The fx groups are named by position, so they are
     * renamed fx1, fx2, ... in chain order, and global group references follow them. Returns the
     * fx renames (old name to new name, every fx group), or null when the move is not possible.
     */
    HashMap<String, String> move(final String src, final String dest) {
        if (!groups.containsKey(src) || src.equals(GLOBAL_GROUP)
                || (!dest.isEmpty() && !groups.containsKey(dest)) || src.equals(dest)) {
            return null;
        }
        final List<String> order = new ArrayList<String>(groups.keySet());
        order.remove(src);
        order.add(dest.isEmpty() ? order.size() : order.indexOf(dest), src);

        final LinkedHashMap<String, Object> moved = groups.get(src);
        final int ampIndex = order.indexOf(AMP_GROUP);
        if (moved.containsKey("@post") && ampIndex >= 0) {
            moved.put("@post", order.indexOf(src) > ampIndex);
        }

        final HashMap<String, String> renames = new HashMap<String, String>();
        int fxNumber = 0;
        for (final String name : order) {
            if (name.startsWith(FX_GROUP_PREFIX)) {
                fxNumber++;
                renames.put(name, FX_GROUP_PREFIX + fxNumber);
            }
        }
        final LinkedHashMap<String, LinkedHashMap<String, Object>> reordered =
                new LinkedHashMap<String, LinkedHashMap<String, Object>>();
        for (final String name : order) {
            reordered.put(renames.containsKey(name) ? renames.get(name) : name, groups.get(name));
        }
        groups.clear();
        groups.putAll(reordered);

        final LinkedHashMap<String, Object> global = groups.get(GLOBAL_GROUP);
        if (global != null) {
            for (final Map.Entry<String, Object> entry : global.entrySet()) {
                if (entry.getKey().endsWith("group") && renames.containsKey(entry.getValue())) {
                    entry.setValue(renames.get(entry.getValue()));
                }
            }
        }
        modified = true;
        return renames;
    }

    Object getMeta(final String tag) {
        return meta.get(tag);
    }

    /**
     * Returns the stored value, or null (nothing stored) for a null value.
     */
    Object setMeta(final String tag, final Object value) {
        if (value == null) {
            return null;
        }
        final Object stored = normaliseMeta(tag, value);
        meta.put(tag, stored);
        modified = true;
        return stored;
    }

    byte[] save(final int productId, final int firmwareVersion) {
        final JsonObject tone = new JsonObject();
        for (final Map.Entry<String, LinkedHashMap<String, Object>> group : groups.entrySet()) {
            tone.add(group.getKey(), toJson(group.getValue()));
        }
        final JsonObject data = new JsonObject();
        data.addProperty("device", (long) productId);
        data.addProperty("device_version", (long) firmwareVersion);
        data.add("meta", toJson(meta));
        data.add("tone", tone);
        final JsonObject root = new JsonObject();
        root.addProperty("schema", SCHEMA);
        root.addProperty("version", VERSION);
        root.add("data", data);
        return root.toString().getBytes(UTF8);
    }

    /**
     * Reads preset bytes into a new buffer, typing each value by the models and the "@" keys.
     * Returns null when the bytes are not such a preset. The new buffer is not modified.
     */
    static PresetBuffer load(final byte[] bytes, final Map<String, LinkedHashMap<String, Object>> models) {
        try {
            final JsonObject data = parse(bytes).getAsJsonObject("data");
            final JsonObject tone = data.getAsJsonObject("tone");
            final PresetBuffer buffer = new PresetBuffer();
            for (final Map.Entry<String, JsonElement> groupJson : tone.entrySet()) {
                final LinkedHashMap<String, Object> group = new LinkedHashMap<String, Object>();
                // "@model" first, so the other values can be typed by the model
                final JsonObject values = groupJson.getValue().getAsJsonObject();
                if (values.has("@model")) {
                    group.put("@model", values.get("@model").getAsString());
                }
                for (final Map.Entry<String, JsonElement> value : values.entrySet()) {
                    group.put(value.getKey(), fromJson(value.getValue(), typeOf(group, value.getKey(), models)));
                }
                buffer.groups.put(groupJson.getKey(), group);
            }
            final JsonObject metaJson = data.getAsJsonObject("meta");
            if (metaJson != null) {
                for (final Map.Entry<String, JsonElement> tag : metaJson.entrySet()) {
                    if (!tag.getValue().isJsonNull()) {
                        buffer.meta.put(tag.getKey(), normaliseMeta(tag.getKey(), fromJson(tag.getValue(), null)));
                    }
                }
            }
            return buffer;
        } catch (final RuntimeException e) {
            // not JSON, or not of the preset shape
            return null;
        }
    }

    /**
     * A copy of the preset bytes with meta[tag] = value (a null value removes the tag). Bytes that
     * are not a preset come back unchanged.
     */
    static byte[] patchMeta(final byte[] bytes, final String tag, final Object value) {
        if (bytes == null) {
            return new byte[0];
        }
        try {
            final JsonObject root = parse(bytes);
            JsonObject data = root.getAsJsonObject("data");
            if (data == null) {
                data = new JsonObject();
                root.add("data", data);
            }
            JsonObject metaJson = data.getAsJsonObject("meta");
            if (metaJson == null) {
                metaJson = new JsonObject();
                data.add("meta", metaJson);
            }
            if (value == null) {
                metaJson.remove(tag);
            } else {
                metaJson.add(tag, toJson(normaliseMeta(tag, value)));
            }
            return root.toString().getBytes(UTF8);
        } catch (final RuntimeException e) {
            return bytes.clone();
        }
    }

    private static JsonObject parse(final byte[] bytes) {
        return new JsonParser().parse(new String(bytes, UTF8)).getAsJsonObject();
    }

    private static void copyIfPresent(final Map<String, Object> from, final Map<String, Object> to, final String key) {
        if (from.containsKey(key)) {
            to.put(key, from.get(key));
        }
    }

    /**
     * The model's default decides a model parameter's type, KEY_TYPES an "@" key's, and the stored
     * value any other key's. Null means unknown.
     */
    private static Class<?> typeOf(final Map<String, Object> group, final String paramId,
            final Map<String, LinkedHashMap<String, Object>> models) {
        final LinkedHashMap<String, Object> defaults = models.get(group.get("@model"));
        if (defaults != null && defaults.containsKey(paramId)) {
            return defaults.get(paramId).getClass();
        }
        if (KEY_TYPES.containsKey(paramId)) {
            return KEY_TYPES.get(paramId);
        }
        final Object current = group.get(paramId);
        return current != null ? current.getClass() : null;
    }

    /**
     * Null when the value does not fit the type.
     */
    private static Object convert(final Object value, final Class<?> type) {
        if (type == Long.class && value instanceof Number) {
            return ((Number) value).longValue();
        } else if (type == Float.class && value instanceof Number) {
            return ((Number) value).floatValue();
        } else if (type == Boolean.class && value instanceof Number) {
            return ((Number) value).longValue() != 0;
        } else if (type != null && type.isInstance(value)) {
            return value;
        }
        return null;
    }

    /**
     * A JSON value as the given type; with no type, numbers with a fraction become Float and the
     * others Long.
     */
    static Object fromJson(final JsonElement json, final Class<?> type) {
        final JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (type == Long.class) {
            return primitive.getAsLong();
        } else if (type == Float.class) {
            return primitive.getAsFloat();
        } else if (type == Boolean.class) {
            return primitive.isNumber() ? primitive.getAsLong() != 0 : primitive.getAsBoolean();
        } else if (type == String.class || primitive.isString()) {
            return primitive.getAsString();
        } else if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        final String number = primitive.getAsString();
        final boolean whole = !number.contains(".") && !number.contains("e") && !number.contains("E");
        return whole ? (Object) primitive.getAsLong() : (Object) primitive.getAsFloat();
    }

    private static JsonObject toJson(final Map<String, Object> values) {
        final JsonObject json = new JsonObject();
        for (final Map.Entry<String, Object> value : values.entrySet()) {
            json.add(value.getKey(), toJson(value.getValue()));
        }
        return json;
    }

    private static JsonElement toJson(final Object value) {
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    /**
     * Whole numbers become Long and others Float; "tnid" is always a Long, as the app reads it.
     */
    private static Object normaliseMeta(final String tag, final Object value) {
        if (tag.equals("tnid") && value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).floatValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
