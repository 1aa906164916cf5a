/*
 * Wraps one native layout record describing how a parameter is shown and edited. It holds a layout
 * ID, a control type, a detent count, a secondary image set, two curve functions, a display
 * format, an integer flag, and min/max ranges for the control, the parameter and the displayed
 * value. Each accessor forwards the held address to a SlidersLogicLibJNI call, and enum fields
 * cross as integers via swigValue and swigToEnum. The wrapper either owns the native memory, when
 * built through the public constructor, or only views it, and delete releases it at most once.
 */
package com.branera.amplifi.line6logic;

public class ParamLayoutDefs {
    /**
     * True only when this wrapper must free the native record. It is cleared before the free, so a
     * repeated delete cannot free twice.
     */
    protected boolean swigCMemOwn;
    /**
     * Address of the native record, or 0 once deleted or when none was given.
     */
    private long swigCPtr;

    protected ParamLayoutDefs(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * Gives package code the raw address to pass this record to native calls, with 0 standing for
     * a null wrapper.
     */
    protected static long getCPtr(ParamLayoutDefs obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Lets garbage collection of a wrapper that was never deleted still free an owned record.
     */
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized so a finalizer and an explicit call cannot both pass the address check. A
     * non-owning wrapper only forgets its address. After the first call the address is 0, so later
     * calls do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                SlidersLogicLibJNI.delete_ParamLayoutDefs(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    /**
     * A null value throws NullPointerException from value.swigValue() before any native call is
     * made.
     */
    public void setParamLayoutID(ParamLayoutID value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramLayoutID_set(this.swigCPtr, this, value.swigValue());
    }

    public ParamLayoutID getParamLayoutID() {
        // Throws IllegalArgumentException if the native side returns an integer that no
        // ParamLayoutID constant carries.
        return ParamLayoutID.swigToEnum(SlidersLogicLibJNI.ParamLayoutDefs_paramLayoutID_get(this.swigCPtr, this));
    }

    public void setParamUIControlType(SliderType value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIControlType_set(this.swigCPtr, this, value.swigValue());
    }

    public SliderType getParamUIControlType() {
        return SliderType.swigToEnum(SlidersLogicLibJNI.ParamLayoutDefs_paramUIControlType_get(this.swigCPtr, this));
    }

    public void setParamUIControlValueMin(float value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIControlValueMin_set(this.swigCPtr, this, value);
    }

    public float getParamUIControlValueMin() {
        return SlidersLogicLibJNI.ParamLayoutDefs_paramUIControlValueMin_get(this.swigCPtr, this);
    }

    public void setParamUIControlValueMax(float value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIControlValueMax_set(this.swigCPtr, this, value);
    }

    public float getParamUIControlValueMax() {
        return SlidersLogicLibJNI.ParamLayoutDefs_paramUIControlValueMax_get(this.swigCPtr, this);
    }

    public void setParamUINumDetents(long value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUINumDetents_set(this.swigCPtr, this, value);
    }

    public long getParamUINumDetents() {
        return SlidersLogicLibJNI.ParamLayoutDefs_paramUINumDetents_get(this.swigCPtr, this);
    }

    public void setParamUISecImageListType(ParamImageListType value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUISecImageListType_set(this.swigCPtr, this, value.swigValue());
    }

    public ParamImageListType getParamUISecImageListType() {
        return ParamImageListType.swigToEnum(SlidersLogicLibJNI.ParamLayoutDefs_paramUISecImageListType_get(this.swigCPtr, this));
    }

    public void setParamCurveFunction(ParamCurveType value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramCurveFunction_set(this.swigCPtr, this, value.swigValue());
    }

    public ParamCurveType getParamCurveFunction() {
        return ParamCurveType.swigToEnum(SlidersLogicLibJNI.ParamLayoutDefs_paramCurveFunction_get(this.swigCPtr, this));
    }

    /**
     * The parameter range is kept apart from the control range above and the display range below.
     * Each pair is stored as given, with no check here that min stays below max.
     */
    public void setParamUIParamValueMin(float value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIParamValueMin_set(this.swigCPtr, this, value);
    }

    public float getParamUIParamValueMin() {
        return SlidersLogicLibJNI.ParamLayoutDefs_paramUIParamValueMin_get(this.swigCPtr, this);
    }

    public void setParamUIParamValueMax(float value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIParamValueMax_set(this.swigCPtr, this, value);
    }

    public float getParamUIParamValueMax() {
        return SlidersLogicLibJNI.ParamLayoutDefs_paramUIParamValueMax_get(this.swigCPtr, this);
    }

    public void setIsIntParam(boolean value) {
        SlidersLogicLibJNI.ParamLayoutDefs_isIntParam_set(this.swigCPtr, this, value);
    }

    public boolean getIsIntParam() {
        return SlidersLogicLibJNI.ParamLayoutDefs_isIntParam_get(this.swigCPtr, this);
    }

    public void setDisplayCurveFunction(ParamCurveType value) {
        SlidersLogicLibJNI.ParamLayoutDefs_displayCurveFunction_set(this.swigCPtr, this, value.swigValue());
    }

    public ParamCurveType getDisplayCurveFunction() {
        return ParamCurveType.swigToEnum(SlidersLogicLibJNI.ParamLayoutDefs_displayCurveFunction_get(this.swigCPtr, this));
    }

    public void setParamUIDisplayValueMin(float value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIDisplayValueMin_set(this.swigCPtr, this, value);
    }

    public float getParamUIDisplayValueMin() {
        return SlidersLogicLibJNI.ParamLayoutDefs_paramUIDisplayValueMin_get(this.swigCPtr, this);
    }

    public void setParamUIDisplayValueMax(float value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIDisplayValueMax_set(this.swigCPtr, this, value);
    }

    public float getParamUIDisplayValueMax() {
        return SlidersLogicLibJNI.ParamLayoutDefs_paramUIDisplayValueMax_get(this.swigCPtr, this);
    }

    public void setParamUIDisplayValueFormatType(ParamDisplayFormatType value) {
        SlidersLogicLibJNI.ParamLayoutDefs_paramUIDisplayValueFormatType_set(this.swigCPtr, this, value.swigValue());
    }

    public ParamDisplayFormatType getParamUIDisplayValueFormatType() {
        return ParamDisplayFormatType.swigToEnum(SlidersLogicLibJNI.ParamLayoutDefs_paramUIDisplayValueFormatType_get(this.swigCPtr, this));
    }

    /**
     * Allocates a fresh native record and takes ownership, so delete or finalization frees it.
     */
    public ParamLayoutDefs() {
        this(SlidersLogicLibJNI.new_ParamLayoutDefs(), true);
    }
}
