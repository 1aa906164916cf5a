/*
 * Names each parameter layout as an integer constant shared with native code, read and written
 * through the layout-ID accessors of ParamLayoutDefs and ParamViewDef. Only kID_NULL_PARAM_LAYOUT
 * carries an explicit number, 0; each later constant takes the next integer in declaration order.
 * So kID_LAYOUT_SLIDER_DELAY_TIME is 3, and kID_LAYOUT_SECTION_HEADER, the fifty-seventh constant,
 * is 56. Declaration order is part of the mapping: reordering, inserting or removing a constant
 * shifts the numbers of all those after it.
 */
package com.branera.amplifi.line6logic;

public enum ParamLayoutID {
    kID_NULL_PARAM_LAYOUT(0),
    kID_LAYOUT_SLIDER_PERCENT,
    kID_LAYOUT_SWITCH_DELAY_TIME_MODE,
    kID_LAYOUT_SLIDER_DELAY_TIME,
    kID_LAYOUT_DISCRETESLIDER_DELAY_NOTE,
    kID_LAYOUT_SWITCH_MOD_SPEED_MODE,
    kID_LAYOUT_SLIDER_MOD_SPEED,
    kID_LAYOUT_DISCRETESLIDER_MOD_NOTE,
    kID_LAYOUT_DISCRETESLIDER_ROTARY_SPEED,
    kID_LAYOUT_DISCRETESLIDER_CAB_MIC,
    kID_LAYOUT_SLIDER_COMP_THRESHOLD,
    kID_LAYOUT_SLIDER_COMP_GAIN,
    kID_LAYOUT_SLIDER_GATE_THRESHOLD,
    kID_LAYOUT_SLIDER_EQ_GAIN,
    kID_LAYOUT_SLIDER_EQ_LOSHELF_HZ,
    kID_LAYOUT_SLIDER_EQ_LOMID_HZ,
    kID_LAYOUT_SLIDER_EQ_HIMID_HZ,
    kID_LAYOUT_SLIDER_EQ_HISHELF_HZ,
    kID_LAYOUT_DISCRETESLIDER_WAVE,
    kID_LAYOUT_DISCRETESLIDER_BITS,
    kID_LAYOUT_DISCRETESLIDER_HEADS,
    kID_LAYOUT_DISCRETESLIDER_INTERVAL1,
    kID_LAYOUT_DISCRETESLIDER_INTERVAL2,
    kID_LAYOUT_DISCRETESLIDER_SEMITONES,
    kID_LAYOUT_DISCRETESLIDER_CONDITION,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_MODEL,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TONE_KNOB,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_MODEL_MAG_MODE,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TUNING,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_SETTING,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TUNING_MODE,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TUNING_STRING_E,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TUNING_STRING_B,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TUNING_STRING_G,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TUNING_STRING_D,
    kID_LAYOUT_DISCRETESLIDER_VARIAX_TUNING_STRING_A,
    kID_LAYOUT_DISCRETESLIDER_SMARTHARMONY_KEY,
    kID_LAYOUT_DISCRETESLIDER_SMARTHARMONY_SHIFT,
    kID_LAYOUT_DISCRETESLIDER_SMARTHARMONY_SCALE,
    kID_LAYOUT_DISCRETESLIDER_FIREHAWK1500_SPEAKER_MODE,
    kID_LAYOUT_DISCRETESLIDER_FIREHAWK1500_LOGICAL_WIDTH,
    kID_LAYOUT_SLIDER_GLOBAL_EQ_LOSHELF_HZ,
    kID_LAYOUT_SLIDER_GLOBAL_EQ_HISHELF_HZ,
    kID_LAYOUT_SLIDER_GLOBAL_EQ_Q,
    kID_LAYOUT_SLIDER_GLOBAL_EQ_GAIN,
    kID_LAYOUT_SLIDER_GLOBAL_EQ_LO_HZ,
    kID_LAYOUT_SLIDER_GLOBAL_EQ_MID_HZ,
    kID_LAYOUT_SLIDER_GLOBAL_EQ_HI_HZ,
    kID_LAYOUT_DISCRETESLIDER_GUITAR_ONLY,
    kID_LAYOUT_DISCRETESLIDER_EQ_BYPASS,
    kID_LAYOUT_SLIDER_PREDELAY,
    kID_LAYOUT_TAPTEMPO_BUTTON,
    kID_LAYOUT_SLIDER_FXLOOP_SEND,
    kID_LAYOUT_SLIDER_FXLOOP_RETURN,
    kID_LAYOUT_SLIDER_LOOPER_LOWCUT_HZ,
    kID_LAYOUT_SLIDER_LOOPER_HICUT_HZ,
    kID_LAYOUT_SECTION_HEADER;

    public final int swigValue() {
        return swigValue;
    }

    /**
     * Returns the constant whose value matches. It first tries the array slot at that index,
     * confirmed by comparing swigValue, then scans every constant. For example, 56 resolves to
     * kID_LAYOUT_SECTION_HEADER through the index, while 57 or any negative number throws
     * IllegalArgumentException.
     */
    public static ParamLayoutID swigToEnum(int swigValue) {
        ParamLayoutID[] swigValues = ParamLayoutID.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (ParamLayoutID swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + ParamLayoutID.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ParamLayoutID() {
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ParamLayoutID(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue + 1;
    }

    /**
     * Copies another constant's number, so two constants would share one value and lookup would
     * yield only one of them. The counter restarts one past that shared value.
     */
    @SuppressWarnings("unused")
    private ParamLayoutID(ParamLayoutID swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue + 1;
    }

    /**
     * Fixed at construction and never changed. This number, not ordinal(), is what crosses to
     * native code.
     */
    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
