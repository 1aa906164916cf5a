/*
 * Wraps a native view record pairing a layout ID, a string identifier and an image set. It follows
 * the same owned-address lifecycle as ParamLayoutDefs: the public constructor allocates and owns
 * the record, delete frees it once, and each accessor passes the address to SlidersLogicLibJNI.
 */
package com.branera.amplifi.line6logic;

public class ParamViewDef {
    protected boolean swigCMemOwn;
    private long swigCPtr;

    protected ParamViewDef(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ParamViewDef obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Zeroes the address even for a non-owning wrapper, so later calls skip the free.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                SlidersLogicLibJNI.delete_ParamViewDef(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public void setLayoutID(ParamLayoutID value) {
        SlidersLogicLibJNI.ParamViewDef_layoutID_set(this.swigCPtr, this, value.swigValue());
    }

    /**
     * An integer from the native side that matches no constant makes swigToEnum throw
     * IllegalArgumentException.
     */
    public ParamLayoutID getLayoutID() {
        return ParamLayoutID.swigToEnum(SlidersLogicLibJNI.ParamViewDef_layoutID_get(this.swigCPtr, this));
    }

    public void setSymbolicID(String value) {
        SlidersLogicLibJNI.ParamViewDef_symbolicID_set(this.swigCPtr, this, value);
    }

    public String getSymbolicID() {
        return SlidersLogicLibJNI.ParamViewDef_symbolicID_get(this.swigCPtr, this);
    }

    public void setImageType(ParamImageListType value) {
        SlidersLogicLibJNI.ParamViewDef_imageType_set(this.swigCPtr, this, value.swigValue());
    }

    public ParamImageListType getImageType() {
        return ParamImageListType.swigToEnum(SlidersLogicLibJNI.ParamViewDef_imageType_get(this.swigCPtr, this));
    }

    public ParamViewDef() {
        this(SlidersLogicLibJNI.new_ParamViewDef(), true);
    }
}
