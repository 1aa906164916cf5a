/*
 * Enumerates display-format kinds and gives each constant a fixed integer that crosses the JNI
 * boundary. ParamLayoutDefs.getParamUIDisplayValueFormatType turns the native int back into a
 * constant through swigToEnum. Numbering runs in declaration order from the explicit 0 on
 * kParamDisplayFormat_None, so values match ordinals: kParamDisplayFormat_dB is 3 and
 * kParamDisplayFormat_GlobalEQBypass is 34. Moving, inserting or removing a constant therefore
 * renumbers every later one.
 */
package com.branera.amplifi.line6logic;

public enum ParamDisplayFormatType {
    kParamDisplayFormat_None(0),
    kParamDisplayFormat_RoundedInt,
    kParamDisplayFormat_Percent,

    kParamDisplayFormat_dB,

    kParamDisplayFormat_DelayTime,

    kParamDisplayFormat_ModHz,
    kParamDisplayFormat_SlowFastSpeed,

    kParamDisplayFormat_EqGain,
    kParamDisplayFormat_EqHz,
    kParamDisplayFormat_EqQ,
    kParamDisplayFormat_HeadsValues,
    kParamDisplayFormat_BitsValues,

    kParamDisplayFormat_Wave,

    kParamDisplayFormat_Interval1,
    kParamDisplayFormat_Interval2,
    kParamDisplayFormat_TempoBPM,

    kParamDisplayFormat_VariaxSetting,
    kParamDisplayFormat_VariaxTuningMode,
    kParamDisplayFormat_MagVsModel,
    kParamDisplayFormat_VariaxModel,

    kParamDisplayFormat_VariaxSemitoneValues,
    kParamDisplayFormat_VariaxSemitoneValuesStringE,
    kParamDisplayFormat_VariaxSemitoneValuesStringB,
    kParamDisplayFormat_VariaxSemitoneValuesStringG,
    kParamDisplayFormat_VariaxSemitoneValuesStringD,
    kParamDisplayFormat_VariaxSemitoneValuesStringA,

    kParamDisplayFormat_ParticleVerbCondition,

    kParamDisplayFormat_SmartHarmony_Key,
    kParamDisplayFormat_SmartHarmony_Shift,
    kParamDisplayFormat_SmartHarmony_Scale,

    kParamDisplayFormat_dB_Float,

    kParamDisplayFormat_Firehawk1500_SpeakerMode,
    kParamDisplayFormat_Firehawk1500_LogicalWidth,

    kParamDisplayFormat_GlobalEQGuitarOnly,
    kParamDisplayFormat_GlobalEQBypass;

    public final int swigValue() {
        return swigValue;
    }

    /**
     * Looks a constant up by its integer. When values match ordinals, the array slot at that index
     * is checked and returned at once, so 3 yields kParamDisplayFormat_dB. Otherwise a linear scan
     * returns the first match. A value such as -1 or 35 falls through both steps and throws
     * IllegalArgumentException.
     */
    public static ParamDisplayFormatType swigToEnum(int swigValue) {
        ParamDisplayFormatType[] swigValues = ParamDisplayFormatType.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (ParamDisplayFormatType swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + ParamDisplayFormatType.class + " with value " + swigValue);
    }

    /**
     * Every constant after the first uses this constructor: it takes the running counter and bumps
     * it, so each value is one past the previous constant's.
     */
    @SuppressWarnings("unused")
    private ParamDisplayFormatType() {
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ParamDisplayFormatType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue + 1;
    }

    @SuppressWarnings("unused")
    private ParamDisplayFormatType(ParamDisplayFormatType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue + 1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
