/*
 * Maps native curve-type integers to Java constants and back, with unnumbered constants continuing
 * from the previous value.
 */
package com.branera.amplifi.line6logic;

public enum ParamCurveType {
  kParamCurve_Linear(0),
  kParamCurve_EQLoShelf,
  kParamCurve_EQLoMid,
  kParamCurve_EQHiMid,
  kParamCurve_EQHiShelf;

  public final int swigValue() {
    return swigValue;
  }

  public static ParamCurveType swigToEnum(int swigValue) {
    ParamCurveType[] swigValues = ParamCurveType.class.getEnumConstants();
    // Fast path when the value equals its index; otherwise scan every constant and throw if none
    // matches.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ParamCurveType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ParamCurveType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ParamCurveType() {
    // After Linear(0) sets the counter to 1, EQLoShelf gets 1, EQLoMid 2, EQHiMid 3 and EQHiShelf
    // 4.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ParamCurveType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ParamCurveType(ParamCurveType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Enum constructors may not touch the enum's own static fields, so the counter lives here.
   */
  private static class SwigNext {

    private static int next = 0;
  }
}
