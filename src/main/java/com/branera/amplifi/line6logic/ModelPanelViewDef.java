/*
 * Wraps a native model-panel definition held by a raw pointer and forwards model-ID and
 * parameter-view calls to SlidersLogicLibJNI. Only an owning instance frees the native object on
 * delete.
 */
package com.branera.amplifi.line6logic;

public class ModelPanelViewDef {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected ModelPanelViewDef(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(ModelPanelViewDef obj) {
    // Passing 0 for a null wrapper lets native calls receive a null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free, so repeat calls or finalize cannot free twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SlidersLogicLibJNI.delete_ModelPanelViewDef(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  
  /**
   * A slot is null where the native side returns zero, and the wrappers do not own their pointers,
   * so deleting them frees nothing.
   */
  public ParamViewDef[] getParamViews()
  {
     ParamViewDef [] ret = new ParamViewDef[SlidersLogicLibConstants.kNumParamViews];
     for(int i=0; i<ret.length;++i)
     {
        ret[i] = getParamView(i);
     }
     return ret;
  }
  
  public void setModelID(long value) {
    SlidersLogicLibJNI.ModelPanelViewDef_modelID_set(swigCPtr, this, value);
  }

  public long getModelID() {
    return SlidersLogicLibJNI.ModelPanelViewDef_modelID_get(swigCPtr, this);
  }

  private ParamViewDef getParamView(long pos) {
    long cPtr = SlidersLogicLibJNI.ModelPanelViewDef_getParamView(swigCPtr, this, pos);
    return (cPtr == 0) ? null : new ParamViewDef(cPtr, false);
  }

  public ModelPanelViewDef() {
    this(SlidersLogicLibJNI.new_ModelPanelViewDef(), true);
  }

}
