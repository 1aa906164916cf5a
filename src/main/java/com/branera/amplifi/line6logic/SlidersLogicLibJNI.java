/*
 * Declares the Java entry points into the native SlidersLogicLib library, which is loaded once
 * when the class is first used. Every method is static and native, so its body lives in that
 * library. Most calls either hand back a long handle to a native structure or read and write one
 * field of such a structure. Field accessors take both the handle and the matching Java wrapper
 * object, so a caller must already hold a handle from a new_ or lookup call before reading or
 * writing fields.
 */
package com.branera.amplifi.line6logic;

public class SlidersLogicLibJNI {
  static {
	 try {
    // The bare name is mapped to the platform's file naming, such as libSlidersLogicLib.so on
    // Android, and searched on the library path.
    System.loadLibrary("SlidersLogicLib");
	 }
	 catch (UnsatisfiedLinkError e) {
	   System.err.println("Native code library failed to load. \n" + e);
	   // A load failure ends the whole process with status 1 instead of propagating the error, so
	   // callers never receive an UnsatisfiedLinkError from this class.
	   System.exit(1);
	 }
  }

  public final static native long SetVersionNum(short jarg1, short jarg2, short jarg3, short jarg4, char jarg5);
  /**
   * Returns a handle to a newly created native ParamViewDef; delete_ParamViewDef takes that same
   * handle, so each one made here pairs with one delete call.
   */
  public final static native long new_ParamViewDef();
  public final static native void delete_ParamViewDef(long jarg1);
  /**
   * Each panel getter takes no arguments and returns an opaque long from native code. Java can
   * only pass it on to other native calls or wrappers.
   */
  public final static native long GetCompPanels();
  public final static native long GetGatePanels();
  public final static native long GetHDAmpPanels();
  public final static native long GetAmpPanels();
  public final static native long GetStompPanels();
  public final static native long GetWahPanels();
  public final static native long GetSynthPanels();
  public final static native long GetDelayPanels();
  public final static native long GetReverbPanels();
  public final static native long GetModPanels();
  public final static native long GetEQPanels();
  public final static native long GetCabPanels();
  public final static native long GetVolumePanels();
  public final static native long new_ParamLayoutDefs();
  public final static native void delete_ParamLayoutDefs(long jarg1);
  /**
   * Looks up a layout definition by an int layout type and returns it as a handle rather than a
   * Java object.
   */
  public final static native long GetParamIDLayoutDefFromParamLayoutType(int jarg1);
  /**
   * The IS_HD_ predicates classify an int ID inside native code and return only a boolean.
   */
  public final static native boolean IS_HD_STOMP(int jarg1);
  public final static native boolean IS_HD_AMP(int jarg1);
  public final static native boolean IS_HD_DELAY(int jarg1);
  public final static native boolean IS_HD_SYNTH(int jarg1);
  public final static native boolean IS_HD_REVERB(int jarg1);
  /**
   * Parsing of the version string happens entirely on the native side; the result comes back
   * widened to a long.
   */
  public final static native long toL6VersionInt(String jarg1);
  public final static native long new_ModelPanelViewDef();
  public final static native void delete_ModelPanelViewDef(long jarg1);
  public final static native long GetModelPanelViewDefForModelID(long jarg1);
  /**
   * Accessors follow one pattern: Type_field_set writes and Type_field_get reads a single field of
   * the native object at handle jarg1, with jarg1_ being its Java wrapper.
   */
  public final static native void ParamViewDef_layoutID_set(long jarg1, ParamViewDef jarg1_, int jarg2);
  public final static native int ParamViewDef_layoutID_get(long jarg1, ParamViewDef jarg1_);
  public final static native void ParamViewDef_symbolicID_set(long jarg1, ParamViewDef jarg1_, String jarg2);
  public final static native String ParamViewDef_symbolicID_get(long jarg1, ParamViewDef jarg1_);
  public final static native void ParamViewDef_imageType_set(long jarg1, ParamViewDef jarg1_, int jarg2);
  public final static native int ParamViewDef_imageType_get(long jarg1, ParamViewDef jarg1_);
  public final static native void ParamLayoutDefs_paramLayoutID_set(long jarg1, ParamLayoutDefs jarg1_, int jarg2);
  public final static native int ParamLayoutDefs_paramLayoutID_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_isIntParam_set(long jarg1, ParamLayoutDefs jarg1_, boolean jarg2);
  public final static native boolean ParamLayoutDefs_isIntParam_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUISecImageListType_set(long jarg1, ParamLayoutDefs jarg1_, int jarg2);
  public final static native int ParamLayoutDefs_paramUISecImageListType_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIDisplayValueFormatType_set(long jarg1, ParamLayoutDefs jarg1_, int jarg2);
  public final static native int ParamLayoutDefs_paramUIDisplayValueFormatType_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIControlType_set(long jarg1, ParamLayoutDefs jarg1_, int jarg2);
  public final static native int ParamLayoutDefs_paramUIControlType_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIControlValueMax_set(long jarg1, ParamLayoutDefs jarg1_, float jarg2);
  public final static native float ParamLayoutDefs_paramUIControlValueMax_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIControlValueMin_set(long jarg1, ParamLayoutDefs jarg1_, float jarg2);
  public final static native float ParamLayoutDefs_paramUIControlValueMin_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIParamValueMax_set(long jarg1, ParamLayoutDefs jarg1_, float jarg2);
  public final static native float ParamLayoutDefs_paramUIParamValueMax_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIParamValueMin_set(long jarg1, ParamLayoutDefs jarg1_, float jarg2);
  public final static native float ParamLayoutDefs_paramUIParamValueMin_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIDisplayValueMax_set(long jarg1, ParamLayoutDefs jarg1_, float jarg2);
  public final static native float ParamLayoutDefs_paramUIDisplayValueMax_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramUIDisplayValueMin_set(long jarg1, ParamLayoutDefs jarg1_, float jarg2);
  public final static native float ParamLayoutDefs_paramUIDisplayValueMin_get(long jarg1, ParamLayoutDefs jarg1_);
  /**
   * The detent count crosses the boundary as a long, unlike the float range fields around it.
   */
  public final static native void ParamLayoutDefs_paramUINumDetents_set(long jarg1, ParamLayoutDefs jarg1_, long jarg2);
  public final static native long ParamLayoutDefs_paramUINumDetents_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_paramCurveFunction_set(long jarg1, ParamLayoutDefs jarg1_, int jarg2);
  public final static native int ParamLayoutDefs_paramCurveFunction_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ParamLayoutDefs_displayCurveFunction_set(long jarg1, ParamLayoutDefs jarg1_, int jarg2);
  public final static native int ParamLayoutDefs_displayCurveFunction_get(long jarg1, ParamLayoutDefs jarg1_);
  public final static native void ModelPanelViewDef_modelID_set(long jarg1, ModelPanelViewDef jarg1_, long jarg2);
  public final static native long ModelPanelViewDef_modelID_get(long jarg1, ModelPanelViewDef jarg1_);
  /**
   * Takes a model handle, its wrapper and a long key, and returns another native handle for a
   * parameter view.
   */
  public final static native long ModelPanelViewDef_getParamView(long jarg1, ModelPanelViewDef jarg1_, long jarg2);
}
