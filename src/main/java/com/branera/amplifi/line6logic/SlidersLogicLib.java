/*
 * Exposes static Java entry points that forward each call to the matching native method on
 * SlidersLogicLibJNI and hand back its result unchanged or wrapped. Methods that return panel or
 * layout definitions receive a long handle from the native side and wrap it in a ModelPanelViewDef
 * or ParamLayoutDefs object. A zero handle becomes null, so callers must null-check every such
 * result. No state is kept here, so calls can come in any order. Implementing
 * SlidersLogicLibConstants puts all of those constants in scope here without qualification.
 */
package com.branera.amplifi.line6logic;

public class SlidersLogicLib implements SlidersLogicLibConstants {
  /**
   * The yes/no answer comes entirely from the native call. The sibling IS_HD_ checks below work
   * the same way, each taking an int model ID.
   */
  public static boolean IS_HD_AMP(int modelID) {
    return SlidersLogicLibJNI.IS_HD_AMP(modelID);
  }

  public static boolean IS_HD_REVERB(int modelID) {
    return SlidersLogicLibJNI.IS_HD_REVERB(modelID);
  }

  public static boolean IS_HD_STOMP(int modelID) {
    return SlidersLogicLibJNI.IS_HD_STOMP(modelID);
  }

  public static boolean IS_HD_DELAY(int modelID) {
    return SlidersLogicLibJNI.IS_HD_DELAY(modelID);
  }

  public static boolean IS_HD_SYNTH(int modelID) {
    return SlidersLogicLibJNI.IS_HD_SYNTH(modelID);
  }

  /**
   * Unlike the IS_HD_ checks, this takes the model ID as a long, so an int ID widens without a
   * cast. If the native lookup returns a zero handle, the result is null rather than an empty
   * definition.
   */
  public static ModelPanelViewDef GetModelPanelViewDefForModelID(long modelID) {
    long cPtr = SlidersLogicLibJNI.GetModelPanelViewDefForModelID(modelID);
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  /**
   * Each Get...Panels method from here on takes no input and wraps whatever handle the native side
   * returns. A zero handle again gives null.
   */
  public static ModelPanelViewDef GetAmpPanels() {
    long cPtr = SlidersLogicLibJNI.GetAmpPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetHDAmpPanels() {
    long cPtr = SlidersLogicLibJNI.GetHDAmpPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetStompPanels() {
    long cPtr = SlidersLogicLibJNI.GetStompPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetSynthPanels() {
    long cPtr = SlidersLogicLibJNI.GetSynthPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetDelayPanels() {
    long cPtr = SlidersLogicLibJNI.GetDelayPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetModPanels() {
    long cPtr = SlidersLogicLibJNI.GetModPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetReverbPanels() {
    long cPtr = SlidersLogicLibJNI.GetReverbPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetWahPanels() {
    long cPtr = SlidersLogicLibJNI.GetWahPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetGatePanels() {
    long cPtr = SlidersLogicLibJNI.GetGatePanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetCompPanels() {
    long cPtr = SlidersLogicLibJNI.GetCompPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetEQPanels() {
    long cPtr = SlidersLogicLibJNI.GetEQPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetVolumePanels() {
    long cPtr = SlidersLogicLibJNI.GetVolumePanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  public static ModelPanelViewDef GetCabPanels() {
    long cPtr = SlidersLogicLibJNI.GetCabPanels();
    return (cPtr == 0) ? null : new ModelPanelViewDef(cPtr, false);
  }

  /**
   * Only the enum's integer from swigValue() crosses to native code. A null paramLayoutID
   * therefore throws NullPointerException in Java before the native call is reached.
   */
  public static ParamLayoutDefs GetParamIDLayoutDefFromParamLayoutType(ParamLayoutID paramLayoutID) {
    long cPtr = SlidersLogicLibJNI.GetParamIDLayoutDefFromParamLayoutType(paramLayoutID.swigValue());
    return (cPtr == 0) ? null : new ParamLayoutDefs(cPtr, false);
  }

  /**
   * The five parts are combined into one long entirely on the native side. Nothing is validated or
   * range-checked in Java first.
   */
  public static long SetVersionNum(short majorRev, short minorRevHi, short minorRevLo, short binaryRev, char nonReleaseChar) {
    return SlidersLogicLibJNI.SetVersionNum(majorRev, minorRevHi, minorRevLo, binaryRev, nonReleaseChar);
  }

  /**
   * The string is parsed natively into a long. What a null or unparsable string yields is decided
   * there, not here.
   */
  public static long toL6VersionInt(String verStr) {
    return SlidersLogicLibJNI.toL6VersionInt(verStr);
  }

}
