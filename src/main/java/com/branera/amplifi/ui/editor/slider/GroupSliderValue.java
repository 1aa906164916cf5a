package com.branera.amplifi.ui.editor.slider;

/**
 * Used to hold a group of 2 Single SliderValues.
 * You need to add sorted by position SingleSliderValues when they are ready.
 */
public class GroupSliderValue implements SliderValue {
    /**
     * Index 0 is the time/speed value and index 1 the note-sync value, matching GroupSliderRow's
     * mode ordinal. Slots stay null until set.
     */
    protected SingleSliderValue[] groupSliderValues = new SingleSliderValue[2];
    private boolean tempoSyncParamValue;

    /**
     * The argument is unboxed, so null throws NullPointerException.
     */
    public GroupSliderValue(Boolean tempoSyncParamValueBoolean) {
        tempoSyncParamValue = tempoSyncParamValueBoolean;
    }

    public SingleSliderValue getSingleSliderValue(int ordinal) {
        return groupSliderValues[ordinal];
    }

    public boolean isTempoSyncEnabled() {
        return tempoSyncParamValue;
    }

    public void setGroupSliderValues(int position, SingleSliderValue singleSliderValue) {
        groupSliderValues[position] = singleSliderValue;
    }
}
