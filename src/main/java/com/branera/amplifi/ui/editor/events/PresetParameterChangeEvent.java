/*
 * Carries one preset parameter change: its group, parameter id, new value and an onDevice flag,
 * with typed views of the value.
 */
package com.branera.amplifi.ui.editor.events;

import com.branera.amplifi.helpers.Utils;

public class PresetParameterChangeEvent {
	String groupId;
	String paramId;
	Object value;
    Boolean onDevice;
	
    public PresetParameterChangeEvent(String groupId, String paramId, Boolean onDevice,  Object value) {
        this.groupId = groupId;
        this.paramId = paramId;
        this.onDevice = onDevice;
        this.value = value;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getParamId() {
        return paramId;
    }

    public Boolean wasOnDevice() {
        return onDevice;
    }

    public Double getValueAsDouble() {
        return Utils.getValueAsDouble(value);
    }

    public float getValueAsFloat() {
        // The value must be a non-null Float; any other type throws ClassCastException, and null
        // throws on unboxing.
        return (Float) value;
    }

    public Boolean getValueAsBoolean() {
        // A direct cast, so the value must be a Boolean or null.
        return (Boolean) value;
    }

    public String getValueAsString() {
        return (String) value;
    }

    public Object getValue() {
        return value;
    }
}
