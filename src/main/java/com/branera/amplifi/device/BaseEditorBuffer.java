/*
 * Holds the editor's edit buffer on top of the inherited library bindings and tracks where the
 * current buffer came from: a database row or a hardware preset slot. Loading, saving and device
 * preset notifications keep the two source markers in step. Typed getters read meta tags, global
 * and processor parameters, and device settings directly on the caller's thread. Most setters
 * instead wrap the change in a runnable and post it to one background handler thread, and each
 * runnable is keyed by its target. It also validates metadata before saving or sharing, builds the
 * sorted list of processor views, tracks the foot pedal connection and passes device lifecycle
 * events to the update manager.
 */
package com.branera.amplifi.device;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.device.utils.CommandRestrictingHandler;
import com.branera.amplifi.device.utils.IdentifiableRunnable;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.editor.processor.ProcessorModel;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseEditorBuffer extends EdlibScenarioManager {

    public static final String TAG = BaseEditorBuffer.class.getSimpleName();

    /**
     * Row id of the database tone now in the buffer, or -1 when the buffer did not come from the
     * database. Every method that assigns this field or hardwareLoadedPresetIndex resets the other
     * one to -1, so at most one of them names the buffer's source.
     */
    private long databaseLoadedPresetRowId = -1;
    /**
     * Hardware preset slot now in the buffer, or -1. It is set by loadHardwarePreset and by device
     * preset-change notifications.
     */
    private long hardwareLoadedPresetIndex = -1;

    /**
     * Holds the last value read by isDirty; nothing else in the shown code reads it.
     */
    private boolean isEditBufferModified;
    private DeviceUpdateManager deviceUpdateManager;
    private AssetManager assetManager;

    /**
     * Every async setter posts its runnable here, so library writes run in order on the background
     * thread and not on the caller's thread.
     */
    private final CommandRestrictingHandler paramChangeHandler;

    /**
     * Updated both by checkFootPedalConnection and by FBVConnected setting notifications;
     * isFootPedalConnected also requires the device to be online.
     */
    private boolean footPedalConnected = false;

    @Inject
    public BaseEditorBuffer(Context context, AssetManager assetManager, DeviceUpdateManager deviceUpdateManager) {
        super(context);
        this.assetManager = assetManager;
        this.deviceUpdateManager = deviceUpdateManager;
        // The thread must be started before getLooper, because a thread that has not started has
        // no looper to hand to the handler.
        HandlerThread paramChangeHandlerThread = new HandlerThread("paramChangeHandlerThread");
        paramChangeHandlerThread.start();
        this.paramChangeHandler = new CommandRestrictingHandler(paramChangeHandlerThread.getLooper());
    }

    /**
     * Load chosen preset into edit buffer
     *
     * @param data - raw data of preset
     * @param id   - row id
     * @return Successfully loaded or not.
     */
    public boolean loadNewPresetIntoBuffer(byte[] data, long id) {
        // Only a success code changes the source markers; on failure the previous row id and slot
        // index stay as they were.
        int response = LoadEditBufferFromDataBuffer(data);

        Log.d(TAG, "Loading new preset to edlib. Response: " + response);
        boolean result = false;
        if (response == L6_CODE_SUCCESS) {
            databaseLoadedPresetRowId = id;
            result = true;
            hardwareLoadedPresetIndex = -1;
            Crashlytics.log("BaseEditorBuffer: loadNewPresetIntoBuffer, new databaseLoadedPresetRowId: " + id);
        }
        return result;
    }

    /**
     * Get amount of presets on the hardware
     *
     * @return number of hardware presets
     */
    public int getHardwarePresetsNumber() {
        // Builds a device resource URI from the connected device's MIDI id in hex and the preset
        // path, then asks the library how many resources it holds.
        String line6deviceSchemeUriString = "l6device" + "://" + getConnectedLine6Device().getMidiInHexFormat() + ":/preset/";
        return GetResourceCount(line6deviceSchemeUriString);
    }

    /**
     * Get preset uri based on its position number
     *
     * @param presetIdx position of preset
     * @return uri string
     */
    public String getHardwarePresetUriByPosition(long presetIdx) {
        // Slot URIs use a doubled slash before the index; for example index 3 gives the device
        // prefix followed by ":/preset//3". Both getPresetNameByPosition and
        // saveCurrentToHardwarePreset depend on this format.
        String line6deviceSchemeUriString = "l6device" + "://" + getConnectedLine6Device().getMidiInHexFormat() + ":/preset//";
        return line6deviceSchemeUriString + presetIdx;
    }

    /**
     * Get preset name based on its position number
     *
     * @param presetIdx position of preset
     * @return Hardware preset name
     */
    public String getPresetNameByPosition(long presetIdx) {
        String line6deviceSchemeUriString = getHardwarePresetUriByPosition(presetIdx);
        return GetResourceName(line6deviceSchemeUriString);
    }

    /**
     * Save current to hardware preset
     *
     * @param presetIdx position of preset
     * @return error code or 0
     * @see EdlibScenarioManager#SaveEditBufferToUri
     */
    public int saveCurrentToHardwarePreset(long presetIdx) {
        String deviceUri = getHardwarePresetUriByPosition(presetIdx);
        return SaveEditBufferToUri(deviceUri);
    }

    /**
     * Load hardware preset
     *
     * @param presetIdx position of preset
     * @return true if loading was successful,
     */
    public boolean loadHardwarePreset(long presetIdx) {
        // When the device is not connected and online, this returns false at once and leaves all
        // state untouched.
        if (hasConnectedSppAndIsOnline()) {
            String hardwarePresetUri = getHardwarePresetUriByPosition(presetIdx);
            int loadResult = LoadEditBufferFrom(hardwarePresetUri);
            if (loadResult == L6_CODE_SUCCESS) {
                // The hardware slot becomes the source and the database row is cleared, keeping
                // the two markers exclusive.
                this.hardwareLoadedPresetIndex = presetIdx;
                databaseLoadedPresetRowId = -1;
                Log.d(TAG, "amplifiDeviceManager.LoadEditBufferFrom( " + hardwarePresetUri + " ) returned " + loadResult);
                Crashlytics.log("BaseEditorBuffer: loadHardwarePreset, new hardwareLoadedPresetIndex: " + presetIdx);
                return true;
            }
        }
        return false;
    }

    /**
     * Save current configuration to hardware and reload it
     *
     * @param presetIdx position of preset
     * @return true if saving was successful, otherwise false
     */
    public boolean saveCurrentToHardware(long presetIdx) {
        // Returns false without saving when the device is offline.
        if (hasConnectedSppAndIsOnline()) {
            int saveResult = saveCurrentToHardwarePreset(presetIdx);
            if (saveResult == L6_CODE_SUCCESS) {
                // Reloading the slot just written sets the buffer's source to that hardware slot.
                // The return value reports only the save; the reload's result is ignored.
                loadHardwarePreset(presetIdx);
                return true;
            }
        }
        return false;
    }

    /**
     * True after a successful hardware load or any device preset notification, unless that
     * notification passed -1.
     */
    public boolean isHardwarePresetLoaded() {
        return this.hardwareLoadedPresetIndex != -1;
    }

    public byte[] getCurrentPresetBytes() {
        return SaveEditBufferToDataBuffer();
    }

    /**
     * The slot index is recorded, and the database row cleared, before the superclass handles the
     * notification. The onDevice flag is not looked at here.
     */
    @Override
    protected void devicePresetChangeNotification(boolean onDevice, long presetIdx) {
        setHardwareLoadedPresetIndex(presetIdx);
        super.devicePresetChangeNotification(onDevice, presetIdx);
    }

    public long getHardwareLoadedPresetIndex() {
        return hardwareLoadedPresetIndex;
    }

    private void setHardwareLoadedPresetIndex(long hardwareLoadedPresetIndex) {
        this.hardwareLoadedPresetIndex = hardwareLoadedPresetIndex;
        this.databaseLoadedPresetRowId = -1;
    }

    /**
     * Returns -1 whenever the buffer was not loaded from, or saved to, the database.
     */
    public long getLoadedToneRowid() {
        return databaseLoadedPresetRowId;
    }

    /**
     * Set row id from DB which was saved before
     * @param presetRowId corresponding to row id from DB of selected preset
     */
    public void setSavedToneDatabaseLoadedPresetRowId(long presetRowId) {
        // Called after the buffer has been stored in the database. The row becomes the source, the
        // hardware slot is cleared and the buffer is marked unmodified.
        this.databaseLoadedPresetRowId = presetRowId;
        this.hardwareLoadedPresetIndex = -1;
        SetEditBufferModified(false);
    }

    public long getMetaToneId() {
        // A missing tag yields -1. A value that is present must be a Long, or the cast throws
        // ClassCastException.
        Object value = GetEditBufferMetaTag("tnid");
        long result = -1;
        if (value != null) {
            result = (Long) value;
        }
        return result;
    }

    public void setMetaToneId(long id) {
        // Writes at once on the calling thread, unlike the async meta setters, and has no
        // main-thread check.
        SetEditBufferMetaTagNoDirty("tnid", id);
    }

    public String getMetaFieldAsString(String fieldName) {
        // A missing tag gives an empty string, never null, and any other value goes through
        // String.valueOf; for example a Long 42 gives "42". The validation and emoji checks below
        // rely on this.
        Object value = GetEditBufferMetaTag(fieldName);
        String result = "";
        if (value != null) {
            result = String.valueOf(value);
        }
        return result;
    }

    public String getMetaName() {
        return getMetaFieldAsString("name");
    }

    public void setMetaNameAsync(String name) {
        // Queued through setEditBufferMetaTagAsync; the change is applied later on the background
        // thread.
        setEditBufferMetaTagAsync("name", name);
    }

    public String getMetaSong() {
        return getMetaFieldAsString("song");
    }

    public void setMetaSongAsync(String song) {
        setEditBufferMetaTagAsync("song", song);
    }

    public String getMetaStyle() {
        return getMetaFieldAsString("style");
    }

    public void setMetaStyleAsync(String style) {
        setEditBufferMetaTagAsync("style", style);
    }

    public String getMetaSubstyle() {
        return getMetaFieldAsString("substyle");
    }

    public void setMetaSubstyleAsync(String substyle) {
        setEditBufferMetaTagAsync("substyle", substyle);
    }

    public String getMetaComments() {
        return getMetaFieldAsString("comments");
    }

    public void setMetaCommentsAsync(String comments) {
        setEditBufferMetaTagAsync("comments", comments);
    }

    public String getMetaBand() {
        return getMetaFieldAsString("band");
    }

    public void setMetaBandAsync(String band) {
        setEditBufferMetaTagAsync("band", band);
    }

    public String getMetaGuitarist() {
        return getMetaFieldAsString("guitarist");
    }

    public void setMetaGuitaristAsync(String guitarist) {
        setEditBufferMetaTagAsync("guitarist", guitarist);
    }

    public String getMetaAuthor() {
        return getMetaFieldAsString("author");
    }

    public void setMetaAuthor(String author) {
        // These synchronous meta setters (author, rating and modified date) refuse to run on the
        // main thread and throw a RuntimeException if called there, so callers must already be on
        // a worker thread.
        if (Utils.checkIfCurrentThreadIsMainThread()) {
            throw new RuntimeException("Shouldn't be invoked on MainThread");
        }
        SetEditBufferMetaTag("author", author);
    }

    public float getMetaRating() {
        Object value = GetEditBufferMetaTag("rating");
        float result = 0f;
        // Parsed from toString, so both a stored "4.5" and a numeric value work; text that is not
        // a number throws NumberFormatException, and a missing tag gives 0.
        if (value != null) {
            result = Float.valueOf(value.toString());
        }
        return result;
    }

    public void setMetaRating(long rating) {
        if (Utils.checkIfCurrentThreadIsMainThread()) {
            throw new RuntimeException("Shouldn't be invoked on MainThread");
        }
        SetEditBufferMetaTag("rating", rating);
    }

    public String getMetaInstrument() {
        return getMetaFieldAsString("instrument");
    }

    public void setMetaInstrumentAsync(String instrument) {
        setEditBufferMetaTagAsync("instrument", instrument);
    }

    public String getMetaPickuptype() {
        return getMetaFieldAsString("pickuptype");
    }

    public void setMetaPickuptypeAsync(String pickuptype) {
        setEditBufferMetaTagAsync("pickuptype", pickuptype);
    }

    public String getMetaPtype() {
        return getMetaFieldAsString("ptyp");
    }

    public void setMetaPtypeAsync(String ptyp) {
        setEditBufferMetaTagAsync("ptyp", ptyp);
    }

    public long getMetaModifieddateMilis() {
        Object value = GetEditBufferMetaTag("modifieddate");
        long modifiedDate = 0;
        if (value != null) {
            // The tag holds seconds, stored as either a String or a Long, and is scaled to
            // milliseconds; for example "1500" becomes 1500000. A missing tag gives 0.
            if (value instanceof String) {
                modifiedDate = new Long((String) value) * 1000;
            } else {
                modifiedDate = (Long) value * 1000;
            }
        }
        return modifiedDate;
    }

    public void setMetaModifieddate(long modifiedDate) {
        if (Utils.checkIfCurrentThreadIsMainThread()) {
            throw new RuntimeException("Shouldn't be invoked on MainThread");
        }
        // The value is stored as given, while the getter multiplies by 1000, so callers must pass
        // seconds for the two to round-trip.
        SetEditBufferMetaTag("modifieddate", modifiedDate);
    }

    public String getMetaPickupconfig() {
        return getMetaFieldAsString("pickupconfig");
    }

    public void setMetaPickupconfigAsync(String pickupconfig) {
        setEditBufferMetaTagAsync("pickupconfig", pickupconfig);
    }

    private void setEditBufferMetaTagAsync(String tagName, Object value) {
        // The runnable is keyed by tag name only, so two pending writes to the same tag compare
        // equal whatever their values.
        MetaParamChangeRunnable metaParamChangeRunnable = new MetaParamChangeRunnable(tagName, value);
        paramChangeHandler.postOnlySingleTaskNow(metaParamChangeRunnable);
    }

    public void setTweakParamAsync(String processorModelNameId, String paramSymbolicID) {
        // These are two separate posts with different keys (global/@tweakgroup and
        // global/@tweakparam), so they do not collide with each other.
        setProcessorParamValueAsync("global", "@tweakgroup", processorModelNameId);
        setProcessorParamValueAsync("global", "@tweakparam", paramSymbolicID);
    }

    public String getTweakGroup() {
        // String.valueOf turns a missing parameter into the text "null", not a null reference;
        // getTweakParam behaves the same way.
        return String.valueOf(GetEditBufferParam("global", "@tweakgroup"));
    }

    public String getTweakParam() {
        return String.valueOf(GetEditBufferParam("global", "@tweakparam"));
    }

    public float getTempo() {
        // A missing tempo gives 0. A value that is present must be a Float.
        Object value = GetEditBufferParam("global", "@tempo");
        float result = 0f;
        if (value != null) {
            result = (Float) value;
        }
        return result;
    }

    public void setTempoAsync(Float bpm) {
        setProcessorParamValueAsync("global", "@tempo", bpm);
    }

    public Float getMasterVolume() {
        // Returns null when the device reports no value for this setting; a value of another type
        // throws ClassCastException.
        return (Float) getDeviceSettingParamValue("Master");
    }

    public void setMasterVolumeAsync(Float value) {
        setDeviceSettingParamValueAsync("Master", value);
    }

    public Float getGuitarVolume() {
        return (Float) getDeviceSettingParamValue("GuitOutputGain");
    }

    public void setGuitarVolumeAsync(Float value) {
        setDeviceSettingParamValueAsync("GuitOutputGain", value);
    }

    public Boolean getTapTempoLED() {
        Boolean value = (Boolean) getDeviceSettingParamValue("TapTempoLED");
        // A missing TapTempoLED setting is treated as on.
        if (value == null) {
            return true;
        } else {
            return value;
        }
    }

    public void setTapTempoLEDAsync(boolean value) {
        setDeviceSettingParamValueAsync("TapTempoLED", value);
    }

    /**
     * Plain pass-through to the library's device setting read, used by the device-setting getters
     * above.
     */
    protected Object getDeviceSettingParamValue(String deviceSettingNameSymbolicID) {
        return GetDeviceSetting(deviceSettingNameSymbolicID);
    }

    protected void setDeviceSettingParamValueAsync(String deviceSettingNameSymbolicID, Object value) {
        // Keyed by setting id only, like the other runnables, and posted to the same background
        // handler.
        DeviceSettingChangeRunnable deviceSettingChangeRunnable = new DeviceSettingChangeRunnable(deviceSettingNameSymbolicID, value);
        paramChangeHandler.postOnlySingleTaskNow(deviceSettingChangeRunnable);
    }

    public Float getTweakMinValue() {
        return (Float) getProcessorParamValue("global", "@tweakmin");
    }

    public void setTweakMinValueAsync(float value) {
        // Checked on the caller's thread before anything is posted. For example 1.2 throws
        // IllegalArgumentException at once, and NaN fails both comparisons and throws too; 0 and 1
        // are both accepted.
        if (value >= 0 && value <= 1) {
            setProcessorParamValueAsync("global", "@tweakmin", value);
        } else {
            throw new IllegalArgumentException("Can't set tweak min with such value");
        }
    }

    public Float getTweakMaxValue() {
        return (Float) getProcessorParamValue("global", "@tweakmax");
    }

    public void setTweakMaxValueAsync(float value) {
        // Same inclusive 0 to 1 range check as the tweak minimum.
        if (value >= 0 && value <= 1) {
            setProcessorParamValueAsync("global", "@tweakmax", value);
        } else {
            throw new IllegalArgumentException("Can't set tweak max with such value");
        }
    }

    public Boolean getPedal2Assign() {
        return (Boolean) getProcessorParamValue("global", "@pedal2assign");
    }

    public void setPedal2AssignAsync(boolean isOn) {
        setProcessorParamValueAsync("global", "@pedal2assign", isOn);
    }

    public String getFootSwitchGroup(String footSwitchParamSymbolicID) {
        // The caller supplies the parameter id, which is read from the global group; the result
        // must be a String or null.
        return (String) getProcessorParamValue("global", footSwitchParamSymbolicID);
    }

    public void setFootSwitchGroupAsync(String footSwitchParamSymbolicID, String groupName) {
        setProcessorParamValueAsync("global", footSwitchParamSymbolicID, groupName);
    }

    public boolean isDirty() {
        // Asks the library on every call instead of trusting the cached field, then updates the
        // cache.
        this.isEditBufferModified = IsEditBufferModified();
        return isEditBufferModified;
    }

    private boolean checkStyle(String[] styles) {
        // Match is exact and case-sensitive; an empty styles array always gives false.
        String callingStyle = getMetaStyle();
        for (String style_from_list : styles) {
            if (callingStyle.equals(style_from_list))
                return true;
        }
        return false;
    }

    public String getValidationStatusForSharing(Context context, String[] styles) {
        String name = getMetaName();
        String song = getMetaSong();
        String band = getMetaBand();
        String style = getMetaStyle();
        // Checks run in order: title, song, artist, then style, and the first failure picks the
        // message. The style must be non-blank and also listed in styles. The emoji check runs
        // only after all four pass, so "OK" means every check passed. For example, title "Lead"
        // with song "  " returns the empty-song message.
        return name != null && !name.trim().equals("") ?
                song != null && !song.trim().equals("") ?
                        band != null && !band.trim().equals("") ?
                                style != null && !style.trim().equals("") && checkStyle(styles) ?
                                        emojisPresentInToneData() ?
                                                context.getString(R.string.validation_emoji_not_allowed) : "OK" :
                                        context.getString(R.string.validation_empty_style) :
                                context.getString(R.string.validation_empty_artist) :
                        context.getString(R.string.validation_empty_song) :
                context.getString(R.string.validation_empty_title);
    }

    public String getValidationStatusForSaving(Context context) {
        String name = getMetaName();
        // Only a non-blank title is required here, and then the emoji check.
        return name != null && !name.trim().equals("") ?
                        emojisPresentInToneData() ? context.getString(R.string.validation_emoji_not_allowed) : "OK" :
                context.getString(R.string.validation_empty_title);
    }

    public String getValidationStatusForSavingAs(Context context) {
        // No field is required when saving as a new tone; only the emoji check applies.
        return emojisPresentInToneData() ? context.getString(R.string.validation_emoji_not_allowed) : "OK";
    }

    private boolean containsEmojiAndPictograms(String metaString) {
        // \p{So} is the Unicode "Symbol, other" category, which covers most emoji and pictographs.
        // One such character is enough for find to succeed; for example "Tone ♫" matches. The
        // pattern is compiled again on each call.
        Pattern symbolsPattern = Pattern.compile("[\\p{So}]+");
        Matcher symbolsMatcher = symbolsPattern.matcher(metaString);
        return symbolsMatcher.find();
    }

    private boolean emojisPresentInToneData() {
        // Checks ten meta fields and stops at the first hit. Song and author are not among them.
        return containsEmojiAndPictograms(getMetaName()) ||
                containsEmojiAndPictograms(getMetaBand()) ||
                containsEmojiAndPictograms(getMetaGuitarist()) ||
                containsEmojiAndPictograms(getMetaStyle()) ||
                containsEmojiAndPictograms(getMetaSubstyle()) ||
                containsEmojiAndPictograms(getMetaPtype()) ||
                containsEmojiAndPictograms(getMetaInstrument()) ||
                containsEmojiAndPictograms(getMetaPickuptype()) ||
                containsEmojiAndPictograms(getMetaPickupconfig()) ||
                containsEmojiAndPictograms(getMetaComments());
    }

    public LinkedList<ProcessorViewDescription> getProcessorsViewsDescriptions() {
        LinkedList<ProcessorViewDescription> processorViewDescriptionLinkedList = new LinkedList<ProcessorViewDescription>();

        // A null array from the library gives an empty list and a log entry instead of an
        // exception.
        String[] processorNames = getProcessorNames();
        Log.d(TAG, "Processors: " + Arrays.toString(processorNames));
        if (processorNames != null) {
            for (String processorNameId : processorNames) {
                ProcessorModel processorModel = null;
                //Element named "global" isn't a processor
                if (!processorNameId.equals("global")) {
                    processorModel = getProcessorModel(processorNameId);
                }
                if (processorModel != null) {
                    ProcessorViewDescription processorViewDescription = new ProcessorViewDescription(processorNameId,
                            processorModel,
                            isProcessorEnabled(processorNameId),
                            isPostProcessor(processorNameId),
                            !processorNameId.equals("cab"));
                    processorViewDescriptionLinkedList.add(processorViewDescription);
                }
            }
            // Sorts ascending by sort weight. Taking signum first keeps the sign of a difference
            // such as 0.5, which a direct int cast would turn into 0. The sort is stable, so equal
            // weights keep the library's order.
            Collections.sort(processorViewDescriptionLinkedList, (processorViewDescription1, processorViewDescription2) -> (int) Math.signum(processorViewDescription1.getSortWeight() - processorViewDescription2.getSortWeight()));
        } else {
            Crashlytics.log("ProcessorNames are null!");
        }
        return processorViewDescriptionLinkedList;
    }

    /**
     * Get processor model by processor name id
     *
     * @param processorModelNameId processor name id
     * @return model object or null
     */
    public ProcessorModel getProcessorModel(String processorModelNameId) {
        // A missing @model becomes the text "null", which is then looked up and logged as not
        // found.
        String modelId = String.valueOf(GetEditBufferParam(processorModelNameId, "@model"));
        Log.d(TAG, "Looking for a processor: " + modelId);
        ProcessorModel processorModel = assetManager.getProcessorBySymbolicId(modelId);
        if (processorModel != null) {
            Log.d(TAG, "Processor found!");
        } else {
            Log.d(TAG, "Processor not found!");
            Crashlytics.log("getProcessorModel: processor model is null for modelNameId=" + modelId);
        }
        return processorModel;
    }

    public boolean isProcessorEnabled(String processorModelNameId) {
        Object isEnabled = GetEditBufferParam(processorModelNameId, "@enabled");
        boolean result = true;
        // When the value is missing or not a Boolean, the processor is reported as enabled and an
        // error is logged instead of throwing.
        if (isEnabled == null || !(isEnabled instanceof Boolean)) {
            Crashlytics.log(Log.ERROR, TAG, String.format("GetEditBufferParam(%s, SlidersLogicLibConstants.kSYMBOLICID_ENABLED) returned class: %s",
                    processorModelNameId, isEnabled != null ? isEnabled.getClass().getSimpleName() : "null"));
        } else {
            result = (Boolean) isEnabled;
        }
        return result;
    }

    public void setProcessorEnabledAsync(String processorModelNameId, boolean enable) {
        setProcessorParamValueAsync(processorModelNameId, "@enabled", enable);
    }

    /**
     * Set processor params.
     *
     * @param processorModelNameId - processor model id
     * @param paramSymbolicID      - param name id
     * @param value                - param value
     */
    public void setProcessorParamValueAsync(String processorModelNameId, String paramSymbolicID, Object value) {
        // Keyed by processor and parameter, so different parameters of the same processor are
        // separate tasks.
        ParamChangeRunnable paramChangeRunnable = new ParamChangeRunnable(processorModelNameId, paramSymbolicID, value);
        paramChangeHandler.postOnlySingleTaskNow(paramChangeRunnable);
    }

    public boolean isPostProcessor(String processorModelNameId) {
        boolean isPostProcessor = false;
        Object postValue = GetEditBufferParam(processorModelNameId, "@post");
        // A missing @post means not a post processor; a value of another type throws
        // ClassCastException.
        if (postValue != null) {
            isPostProcessor = (Boolean) postValue;
        }
        return isPostProcessor;
    }

    public Object getProcessorParamValue(String processorModelNameId, String paramSymbolicID) {
        return GetEditBufferParam(processorModelNameId, paramSymbolicID);
    }

    public void changeProcessorToAsync(String processorModelNameId, String newModelNameID) {
        setProcessorParamValueAsync(processorModelNameId, "@model", newModelNameID);
    }

    public boolean moveProcessor(String processorNameId, String destinationProcessorNameId) {
        // True only when the library returns the success code.
        return MoveEditBufferItem(processorNameId, destinationProcessorNameId) == L6_CODE_SUCCESS;
    }

    public boolean hasToneLoadedFromDB() {
        return databaseLoadedPresetRowId != -1;
    }

    public Boolean getProcessorTempoSyncParamValue(String processorModelNameId) {
        // May return null when the processor has no @temposync parameter.
        Object paramValue = getProcessorParamValue(processorModelNameId, "@temposync");
        return (Boolean) paramValue;
    }

    public void setProcessorTempoSyncParamValueAsync(String processorModelNameId, boolean isOn) {
        setProcessorParamValueAsync(processorModelNameId, "@temposync", isOn);
    }

    @Override
    protected void onLine6DeviceStateCreated(ConnectedLine6Device connectedLine6Device) {
        // The pedal state is read first, then the update manager is started with the forced-update
        // flag false.
        checkFootPedalConnection();
        deviceUpdateManager.initializeWithLine6Device(connectedLine6Device, false);
    }

    @Override
    protected void forceUpdateWillBeNeeded(ConnectedLine6Device forceUpdateLine6Device) {
        super.forceUpdateWillBeNeeded(forceUpdateLine6Device);
        // The same initialisation as for a new device, but with the forced-update flag true.
        deviceUpdateManager.initializeWithLine6Device(forceUpdateLine6Device, true);
    }

    @Override
    protected void cleanForceUpdateState() {
        super.cleanForceUpdateState();
        deviceUpdateManager.clearLine6Device();
    }

    @Override
    protected void deviceSettingChangedNotification(String name, Object value) {
        super.deviceSettingChangedNotification(name, value);

        // Keeps the cached pedal state in step with device notifications, after the superclass has
        // handled them.
        if (name.equals("FBVConnected")) {
            this.footPedalConnected = (Boolean) value;
        }
    }

    public void checkFootPedalConnection() {
        // Read synchronously from the device; the result is cached and also pushed to the listener
        // when one is set.
        Boolean pedalFootIsConnected = (Boolean) GetDeviceSetting("FBVConnected");
        Log.d(TAG, "Foot pedal connection status: " + pedalFootIsConnected.toString());
        this.footPedalConnected = pedalFootIsConnected;
        if (notificationListener != null) {
            notificationListener.fbvConnect(pedalFootIsConnected);
        } else {
            Log.d(TAG, "Event--- no notificationListener");
        }
    }

    public boolean isFootPedalConnected() {
        // A stale true value from an earlier connection is masked once the device goes offline.
        return hasConnectedSppAndIsOnline() && footPedalConnected;
    }

    @Override
    protected void onLine6DeviceStateDestroyed() {
        // Clears the update manager's device when the device state is torn down.
        deviceUpdateManager.clearLine6Device();
    }

    /**
     * Equality and hashCode use only processor and parameter ids, never the value. Because
     * getWhatIdentifier returns hashCode, every change to one parameter carries the same
     * identifier whatever its value.
     */
    private class ParamChangeRunnable extends IdentifiableRunnable {
        String processorNameId;
        String symbolicID;
        Object value;

        private ParamChangeRunnable(String processorNameId, String symbolicID, Object value) {
            this.processorNameId = processorNameId;
            this.symbolicID = symbolicID;
            this.value = value;
        }

        @Override
        public void run() {
            // Runs on the background handler thread and applies the value captured when the change
            // was posted.
            SetEditBufferParam(processorNameId, symbolicID, value);
        }

        @Override
        public int getWhatIdentifier() {
            return hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ParamChangeRunnable that = (ParamChangeRunnable) o;

            // Null-safe comparison: two null ids count as equal, while a null and a non-null id do
            // not.
            if (processorNameId != null ? !processorNameId.equals(that.processorNameId) : that.processorNameId != null)
                return false;
            return !(symbolicID != null ? !symbolicID.equals(that.symbolicID) : that.symbolicID != null);

        }

        @Override
        public int hashCode() {
            int result = processorNameId != null ? processorNameId.hashCode() : 0;
            // Standard 31-based combination; for example ids with hashes 2 and 5 give 31*2+5 = 67.
            result = 31 * result + (symbolicID != null ? symbolicID.hashCode() : 0);
            return result;
        }
    }

    /**
     * Keyed by device setting id alone, so queued changes to the same setting compare equal
     * whatever their values.
     */
    private class DeviceSettingChangeRunnable extends IdentifiableRunnable {
        String paramId;
        Object value;

        private DeviceSettingChangeRunnable(String paramId, Object value) {
            this.paramId = paramId;
            this.value = value;
        }

        @Override
        public void run() {
            // Applies the captured value to the device setting on the background thread.
            SetDeviceSetting(paramId, value);
        }

        @Override
        public int getWhatIdentifier() {
            return hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceSettingChangeRunnable that = (DeviceSettingChangeRunnable) o;

            return !(paramId != null ? !paramId.equals(that.paramId) : that.paramId != null);

        }

        @Override
        public int hashCode() {
            return paramId != null ? paramId.hashCode() : 0;
        }
    }

    /**
     * Keyed by meta tag name alone; used by every async meta setter.
     */
    private class MetaParamChangeRunnable extends IdentifiableRunnable {
        String metaName;
        Object value;

        private MetaParamChangeRunnable(String metaName, Object value) {
            this.metaName = metaName;
            this.value = value;
        }

        @Override
        public void run() {
            // Uses the tag write that marks the buffer dirty, not the NoDirty variant used for the
            // tone id.
            SetEditBufferMetaTag(metaName, value);
        }

        @Override
        public int getWhatIdentifier() {
            return hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MetaParamChangeRunnable that = (MetaParamChangeRunnable) o;

            return !(metaName != null ? !metaName.equals(that.metaName) : that.metaName != null);

        }

        @Override
        public int hashCode() {
            // Matches equals: both depend only on metaName, so equal runnables always share a hash
            // and an identifier.
            return metaName != null ? metaName.hashCode() : 0;
        }
    }
}
