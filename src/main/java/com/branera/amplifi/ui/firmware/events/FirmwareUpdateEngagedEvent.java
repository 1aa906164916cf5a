package com.branera.amplifi.ui.firmware.events;

/**
 * Event describes that firmware update is engaged by the user,
 * UI should somehow visualize that, for example put blocking
 * progress dialog in place.
 */
public class FirmwareUpdateEngagedEvent {

  /**
   * Fixed at construction with no setter, so each state change needs a new event.
   */
  private boolean engaged;

  public FirmwareUpdateEngagedEvent(boolean engaged) {
    this.engaged = engaged;
  }

  public boolean isEngaged() {
    return engaged;
  }
}
