/*
 * Lists image-set kinds for parameter controls, carried as integers through the JNI accessors of
 * ParamLayoutDefs and ParamViewDef. Values count up from 0 at kParamImageListType_empty, so
 * kParamImageListType_Looper, the twenty-fifth constant, is 24.
 */
package com.branera.amplifi.line6logic;

public enum ParamImageListType {
    kParamImageListType_empty(0),
    kParamImageListType_General,
    kParamImageListType_Amp,
    kParamImageListType_AmpHD,
    kParamImageListType_Comp,
    kParamImageListType_Wah,
    kParamImageListType_Delay,
    kParamImageListType_Mod,
    kParamImageListType_Stomp,
    kParamImageListType_Synth,
    kParamImageListType_Reverb,
    kParamImageListType_Note_Mod,
    kParamImageListType_Note_Delay,
    kParamImageListType_ModeButton_Mod,
    kParamImageListType_ModeButton_Delay,
    kParamImageListType_CabMic,
    kParamImageListType_TapTempo,
    kParamImageListType_GeneralRed,
    kParamImageListType_EQFreqAndQ,
    kParamImageListType_EQ_Gain,
    kParamImageListType_EQ_Shelf,
    kParamImageListType_EQ_Processes,
    kParamImageListType_Volume,
    kParamImageListType_FXLoop,
    kParamImageListType_Looper;

    public final int swigValue() {
        return swigValue;
    }

    public static ParamImageListType swigToEnum(int swigValue) {
        ParamImageListType[] swigValues = ParamImageListType.class.getEnumConstants();
        // The index shortcut assumes the value equals the ordinal. Comparing swigValue keeps it
        // correct if a constant carries an out-of-sequence number, in which case the loop below
        // does the search.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (ParamImageListType swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + ParamImageListType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ParamImageListType() {
        this.swigValue = SwigNext.next++;
    }

    /**
     * Sets the shared counter to one past the given value, so the implicit constants that follow
     * continue counting from it.
     */
    @SuppressWarnings("unused")
    private ParamImageListType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue + 1;
    }

    @SuppressWarnings("unused")
    private ParamImageListType(ParamImageListType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue + 1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
