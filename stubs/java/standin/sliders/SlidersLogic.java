/*
 * Stand-in for the amp maker's native slider layout library (libSlidersLogicLib), which cannot be
 * had. stubs/native/SlidersLogicLib.c binds each native method of
 * com.branera.amplifi.line6logic.SlidersLogicLibJNI that the app reaches to the static method of
 * the same name here. It gives a panel of twelve slider views for every model in the *.models
 * files the editor library stand-in was initialized with, the layout definitions those views use
 * and the Level screen's percent layout, the owning view definitions the Level screen allocates,
 * and the firmware version number of a version string.
 */
package standin.sliders;

import com.branera.amplifi.line6logic.ParamCurveType;
import com.branera.amplifi.line6logic.ParamDisplayFormatType;
import com.branera.amplifi.line6logic.ParamImageListType;
import com.branera.amplifi.line6logic.ParamLayoutID;
import com.branera.amplifi.line6logic.SliderType;
import com.branera.amplifi.line6logic.SlidersLogicLibConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.edlib.EditLibrary;

/**
 * A handle is a non-zero key into one table of the objects it stands for. Layouts, panels and
 * their views stay in the table for the process; only views made by new_ParamViewDef leave it, on
 * delete_ParamViewDef. Panels are read from the models on first use, and again when the editor
 * library has been initialized with another folder since.
 */
public final class SlidersLogic {

    private static final String MODELS_FILE_SUFFIX = ".models";
    private static final String TEMPO_SYNC = SlidersLogicLibConstants.kSYMBOLICID_FX_TEMPOSYNC;
    private static final String NOTE_SYNC = SlidersLogicLibConstants.kSYMBOLICID_FX_NOTE;
    private static final String CAB_MIC = SlidersLogicLibConstants.kSYMBOLICID_CAB_MIC;
    private static final int NUM_VIEWS = SlidersLogicLibConstants.kNumParamViews;
    /**
     * Model ids of delay models run from 0x2020000 (A36ModelID); other tempo-synced models are
     * modulations.
     */
    private static final int DELAY_MODEL_FAMILY = 0x202;

    // Models file value types
    private static final int INT_VALUE = 0;
    private static final int FLOAT_VALUE = 1;
    private static final int BOOL_VALUE = 2;

    private static final Map<Long, Object> objects = new HashMap<Long, Object>();
    private static long nextHandle = 1;

    /**
     * Layout id to the handle of its layout.
     */
    private static final Map<Integer, Long> layouts = new HashMap<Integer, Long>();
    private static final long emptyView;

    // Guarded by SlidersLogic.class
    private static String panelsPath;
    /**
     * Model id to the handle of its panel.
     */
    private static Map<Long, Long> panels = new HashMap<Long, Long>();

    /**
     * One layout definition: the slider's own range, the parameter range it maps to linearly (or by
     * an EQ curve), and what it shows.
     */
    private static final class Layout {
        SliderType controlType;
        float controlMin;
        float controlMax;
        float paramMin;
        float paramMax;
        float displayMin;
        float displayMax;
        ParamDisplayFormatType displayFormat;
        ParamCurveType paramCurve = ParamCurveType.kParamCurve_Linear;
        ParamCurveType displayCurve = ParamCurveType.kParamCurve_Linear;
        ParamImageListType imageList;
        long detents;
    }

    private static final class View {
        int layoutID;
        String symbolicID;
        int imageType;

        View(final ParamLayoutID layoutID, final String symbolicID) {
            this.layoutID = layoutID.swigValue();
            this.symbolicID = symbolicID;
        }
    }

    private static final class Panel {
        final long[] views = new long[NUM_VIEWS];
    }

    static {
        // 0..1 shown as 0..100 %: every continuous model param, and the Level screen's volumes
        layout(ParamLayoutID.kID_LAYOUT_SLIDER_PERCENT, SliderType.kContinuousType_Slider, 0, 1, 0, 1, 0, 100,
                ParamDisplayFormatType.kParamDisplayFormat_Percent, ParamImageListType.kParamImageListType_General, 0);
        // the note sync switches: off 0, on 1
        layout(ParamLayoutID.kID_LAYOUT_SWITCH_DELAY_TIME_MODE, SliderType.kDiscreteType_Slider, 0, 1, 0, 1, 0, 1,
                ParamDisplayFormatType.kParamDisplayFormat_GlobalEQBypass,
                ParamImageListType.kParamImageListType_ModeButton_Delay, 2);
        layout(ParamLayoutID.kID_LAYOUT_SWITCH_MOD_SPEED_MODE, SliderType.kDiscreteType_Slider, 0, 1, 0, 1, 0, 1,
                ParamDisplayFormatType.kParamDisplayFormat_GlobalEQBypass,
                ParamImageListType.kParamImageListType_ModeButton_Mod, 2);
        // the time and speed a note sync switch turns off
        layout(ParamLayoutID.kID_LAYOUT_SLIDER_DELAY_TIME, SliderType.kContinuousType_SliderWithSwitch, 0, 1, 0, 1, 0, 2000,
                ParamDisplayFormatType.kParamDisplayFormat_DelayTime, ParamImageListType.kParamImageListType_Delay, 0);
        layout(ParamLayoutID.kID_LAYOUT_SLIDER_MOD_SPEED, SliderType.kContinuousType_SliderWithSwitch, 0, 1, 0, 1, 0.1f, 10,
                ParamDisplayFormatType.kParamDisplayFormat_ModHz, ParamImageListType.kParamImageListType_Mod, 0);
        // The note a value means is the same for both (0 a 32nd note .. 13 a whole note, as the
        // slider rows' note images). The mod row draws its images in reverse order, so its slider
        // runs from 13 down to 0: a longer note on the left, as a slower speed.
        layout(ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_DELAY_NOTE, SliderType.kDiscreteType_SliderWithImageValue,
                0, 13, 0, 13, 0, 13, ParamDisplayFormatType.kParamDisplayFormat_None,
                ParamImageListType.kParamImageListType_Note_Delay, 14);
        layout(ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_MOD_NOTE, SliderType.kDiscreteType_SliderWithImageValue,
                0, 13, 13, 0, 0, 13, ParamDisplayFormatType.kParamDisplayFormat_None,
                ParamImageListType.kParamImageListType_Note_Mod, 14);
        // the four mic images
        layout(ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_CAB_MIC, SliderType.kDiscreteType_SliderWithImageValue,
                0, 3, 0, 3, 0, 3, ParamDisplayFormatType.kParamDisplayFormat_None,
                ParamImageListType.kParamImageListType_CabMic, 4);
        // any other on/off param: Off/On
        layout(ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_EQ_BYPASS, SliderType.kDiscreteType_Slider, 0, 1, 0, 1, 0, 1,
                ParamDisplayFormatType.kParamDisplayFormat_GlobalEQBypass,
                ParamImageListType.kParamImageListType_General, 2);

        emptyView = add(new View(ParamLayoutID.kID_NULL_PARAM_LAYOUT, SlidersLogicLibConstants.kSYMBOLICID_NULL_PARAM));
    }

    private SlidersLogic() {
    }

    private static void layout(final ParamLayoutID id, final SliderType controlType, final float controlMin,
            final float controlMax, final float paramMin, final float paramMax, final float displayMin,
            final float displayMax, final ParamDisplayFormatType displayFormat, final ParamImageListType imageList,
            final long detents) {
        final Layout layout = new Layout();
        layout.controlType = controlType;
        layout.controlMin = controlMin;
        layout.controlMax = controlMax;
        layout.paramMin = paramMin;
        layout.paramMax = paramMax;
        layout.displayMin = displayMin;
        layout.displayMax = displayMax;
        layout.displayFormat = displayFormat;
        layout.imageList = imageList;
        layout.detents = detents;
        layouts.put(id.swigValue(), add(layout));
    }

    private static synchronized long add(final Object object) {
        final long handle = nextHandle++;
        objects.put(handle, object);
        return handle;
    }

    private static synchronized Object get(final long handle) {
        return objects.get(handle);
    }

    private static Layout layout(final long handle) {
        return (Layout) get(handle);
    }

    private static View view(final long handle) {
        return (View) get(handle);
    }

    /**
     * major<<24 | minor digit 1<<20 | minor digit 2<<16 | build<<8 | trailing letter. The two
     * minor digits are written as one field ("1.23") or as two one-digit fields ("1.2.3"); the
     * field after them is the decimal build. "2.00.06" is 0x02000600.
     */
    public static long toL6VersionInt(final String version) {
        String digits = version;
        int suffix = 0;
        if (!digits.isEmpty() && Character.isLetter(digits.charAt(digits.length() - 1))) {
            suffix = digits.charAt(digits.length() - 1);
            digits = digits.substring(0, digits.length() - 1);
        }
        final String[] fields = digits.split("\\.");
        String minor = "";
        int next = 1;
        while (next < fields.length && minor.length() < 2) {
            minor += fields[next++];
        }
        final long major = Long.parseLong(fields[0]);
        final int minorHi = minor.length() > 0 ? minor.charAt(0) - '0' : 0;
        final int minorLo = minor.length() > 1 ? minor.charAt(1) - '0' : 0;
        final int build = next < fields.length ? Integer.parseInt(fields[next]) : 0;
        return major << 24 | minorHi << 20 | minorLo << 16 | build << 8 | suffix;
    }

    /**
     * 0 for a model id no *.models file defines, or before the editor library was initialized.
     */
    public static synchronized long GetModelPanelViewDefForModelID(final long modelID) {
        final String path = EditLibrary.getDataPath();
        if (path != null && !path.equals(panelsPath)) {
            panels = readPanels(path);
            panelsPath = path;
        }
        final Long panel = panels.get(modelID);
        return panel != null ? panel : 0;
    }

    public static long ModelPanelViewDef_getParamView(final long panel, final long pos) {
        return ((Panel) get(panel)).views[(int) pos];
    }

    public static String ParamViewDef_symbolicID_get(final long view) {
        return view(view).symbolicID;
    }

    public static int ParamViewDef_layoutID_get(final long view) {
        return view(view).layoutID;
    }

    public static long new_ParamViewDef() {
        return add(new View(ParamLayoutID.kID_NULL_PARAM_LAYOUT, SlidersLogicLibConstants.kSYMBOLICID_NULL_PARAM));
    }

    public static synchronized void delete_ParamViewDef(final long view) {
        objects.remove(view);
    }

    public static void ParamViewDef_layoutID_set(final long view, final int layoutID) {
        view(view).layoutID = layoutID;
    }

    public static void ParamViewDef_symbolicID_set(final long view, final String symbolicID) {
        view(view).symbolicID = symbolicID;
    }

    public static void ParamViewDef_imageType_set(final long view, final int imageType) {
        view(view).imageType = imageType;
    }

    /**
     * 0 for a layout id no view here uses.
     */
    public static long GetParamIDLayoutDefFromParamLayoutType(final int layoutID) {
        final Long layout = layouts.get(layoutID);
        return layout != null ? layout : 0;
    }

    public static int ParamLayoutDefs_paramUIControlType_get(final long layout) {
        return layout(layout).controlType.swigValue();
    }

    public static float ParamLayoutDefs_paramUIControlValueMin_get(final long layout) {
        return layout(layout).controlMin;
    }

    public static float ParamLayoutDefs_paramUIControlValueMax_get(final long layout) {
        return layout(layout).controlMax;
    }

    public static float ParamLayoutDefs_paramUIParamValueMin_get(final long layout) {
        return layout(layout).paramMin;
    }

    public static float ParamLayoutDefs_paramUIParamValueMax_get(final long layout) {
        return layout(layout).paramMax;
    }

    public static float ParamLayoutDefs_paramUIDisplayValueMin_get(final long layout) {
        return layout(layout).displayMin;
    }

    public static float ParamLayoutDefs_paramUIDisplayValueMax_get(final long layout) {
        return layout(layout).displayMax;
    }

    public static int ParamLayoutDefs_paramUIDisplayValueFormatType_get(final long layout) {
        return layout(layout).displayFormat.swigValue();
    }

    public static int ParamLayoutDefs_paramCurveFunction_get(final long layout) {
        return layout(layout).paramCurve.swigValue();
    }

    public static int ParamLayoutDefs_displayCurveFunction_get(final long layout) {
        return layout(layout).displayCurve.swigValue();
    }

    public static int ParamLayoutDefs_paramUISecImageListType_get(final long layout) {
        return layout(layout).imageList.swigValue();
    }

    public static long ParamLayoutDefs_paramUINumDetents_get(final long layout) {
        return layout(layout).detents;
    }

    /**
     * A models file is a JSON array of {"id", "params": [{"symbolicID", "valueType" (0 int,
     * 1 float, 2 bool), "min", "max"}]}.
     */
    private static Map<Long, Long> readPanels(final String path) {
        final Map<Long, Long> read = new HashMap<Long, Long>();
        final File[] files = new File(path).listFiles();
        if (files != null) {
            for (final File file : files) {
                if (!file.getName().endsWith(MODELS_FILE_SUFFIX)) {
                    continue;
                }
                try {
                    final String json = new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
                    for (final JsonElement model : new JsonParser().parse(json).getAsJsonArray()) {
                        final JsonObject modelJson = model.getAsJsonObject();
                        final long id = modelJson.get("id").getAsLong();
                        read.put(id, add(panel(id, modelJson.getAsJsonArray("params"))));
                    }
                } catch (final IOException | RuntimeException e) {
                    System.err.println("SlidersLogic: cannot read " + file + ": " + e);
                }
            }
        }
        return read;
    }

    /**
     * A view per param in param order, then empty views. The tempo sync switch is followed by the
     * time or speed param it turns off (the first float param after it) and the note sync param.
     * A param that no layout fits (an int that is neither the mic nor the note sync) gets no view.
     */
    private static Panel panel(final long modelID, final JsonArray params) {
        final boolean delay = (modelID >> 16) == DELAY_MODEL_FAMILY;
        final List<View> views = new ArrayList<View>();
        final List<JsonObject> used = new ArrayList<JsonObject>();
        for (final JsonElement paramJson : params) {
            final JsonObject param = paramJson.getAsJsonObject();
            if (used.contains(param)) {
                continue;
            }
            final String symbolicID = param.get("symbolicID").getAsString();
            final int valueType = param.get("valueType").getAsInt();
            if (symbolicID.equals(TEMPO_SYNC)) {
                final JsonObject time = find(params, param, FLOAT_VALUE, null);
                final JsonObject note = find(params, null, INT_VALUE, NOTE_SYNC);
                if (time != null && note != null && views.size() + 3 <= NUM_VIEWS) {
                    views.add(new View(delay ? ParamLayoutID.kID_LAYOUT_SWITCH_DELAY_TIME_MODE
                            : ParamLayoutID.kID_LAYOUT_SWITCH_MOD_SPEED_MODE, symbolicID));
                    views.add(new View(delay ? ParamLayoutID.kID_LAYOUT_SLIDER_DELAY_TIME
                            : ParamLayoutID.kID_LAYOUT_SLIDER_MOD_SPEED, time.get("symbolicID").getAsString()));
                    views.add(new View(delay ? ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_DELAY_NOTE
                            : ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_MOD_NOTE, NOTE_SYNC));
                    used.add(time);
                    used.add(note);
                    continue;
                }
            }
            final ParamLayoutID layoutID;
            if (valueType == BOOL_VALUE || (valueType == INT_VALUE && param.get("min").getAsInt() == 0
                    && param.get("max").getAsInt() == 1)) {
                layoutID = ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_EQ_BYPASS;
            } else if (valueType == INT_VALUE && symbolicID.equals(CAB_MIC)) {
                layoutID = ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_CAB_MIC;
            } else if (valueType == FLOAT_VALUE) {
                layoutID = ParamLayoutID.kID_LAYOUT_SLIDER_PERCENT;
            } else {
                continue;
            }
            if (views.size() < NUM_VIEWS) {
                views.add(new View(layoutID, symbolicID));
            }
        }
        final Panel panel = new Panel();
        for (int i = 0; i < NUM_VIEWS; i++) {
            panel.views[i] = i < views.size() ? add(views.get(i)) : emptyView;
        }
        return panel;
    }

    /**
     * The first param of the value type, after the given one if any, with the symbolic id if any.
     */
    private static JsonObject find(final JsonArray params, final JsonObject after, final int valueType,
            final String symbolicID) {
        boolean searching = after == null;
        for (final JsonElement paramJson : params) {
            final JsonObject param = paramJson.getAsJsonObject();
            if (searching && param.get("valueType").getAsInt() == valueType
                    && (symbolicID == null || param.get("symbolicID").getAsString().equals(symbolicID))) {
                return param;
            }
            searching |= param == after;
        }
        return null;
    }
}
