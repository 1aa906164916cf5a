/*
 * Reports a new level for either the guitar or the master volume.
 */
package com.branera.amplifi.ui.editor.events;

public class VolumeChangeEvent {
    public enum  Type{
        GUITAR,
        MASTER
    }
    Float level;
    Type type;

    public VolumeChangeEvent(Type vType, Float value) {
        this.type = vType;
        this.level = value;
    }

    public Type getType() { return this.type; }
    /**
     * The Float level is unboxed and widened to double, so it must not be null.
     */
    public Double getLevelAsDouble() { return Double.valueOf(this.level); }
}
