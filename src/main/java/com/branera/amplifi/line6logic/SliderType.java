/*
 * Enumerates the UI control kinds a ParamLayoutDefs record can name. They are numbered 0 through 6
 * in declaration order, from kNullWidgetType to kSectionHeader, and that integer is what crosses
 * JNI.
 */
package com.branera.amplifi.line6logic;

public enum SliderType {
    kNullWidgetType(0),
    kDiscreteType_Slider,
    kDiscreteType_SliderWithImageValue,
    kContinuousType_Slider,
    kContinuousType_SliderWithSwitch,
    kContinuousType_TapTempo,
    kSectionHeader;

    public final int swigValue() {
        return swigValue;
    }

    /**
     * Looks a constant up by number: 4 gives kContinuousType_SliderWithSwitch through the index
     * check, and 7 throws IllegalArgumentException.
     */
    public static SliderType swigToEnum(int swigValue) {
        SliderType[] swigValues = SliderType.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (SliderType swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + SliderType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private SliderType() {
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private SliderType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue + 1;
    }

    @SuppressWarnings("unused")
    private SliderType(SliderType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue + 1;
    }

    private final int swigValue;

    /**
     * The constructors use this counter only while the enum class initializes. It starts at 0 and
     * ends one past the last assigned value.
     */
    private static class SwigNext {
        private static int next = 0;
    }
}
