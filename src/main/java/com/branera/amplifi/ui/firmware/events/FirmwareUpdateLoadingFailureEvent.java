/*
 * Carries an integer error code from a failed firmware update load, with a seen-by-UI flag that
 * starts false and can only be set to true.
 */
package com.branera.amplifi.ui.firmware.events;

public class FirmwareUpdateLoadingFailureEvent {

  private int errorCode;
  private boolean wasSeenByUI;

  public FirmwareUpdateLoadingFailureEvent(int errorCode) {
    this.errorCode = errorCode;
    this.wasSeenByUI = false;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public boolean wasSeenByUI() {
    return wasSeenByUI;
  }

  public void setWasSeenByUI() {
    this.wasSeenByUI = true;
  }
}
