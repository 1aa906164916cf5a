/*
 * Wraps a firmware updates list response so it can travel as one event object; the response is
 * stored as given and never replaced.
 */
package com.branera.amplifi.ui.firmware.events;

import com.branera.amplifi.cloud.firmware.FirmwareUpdatesListResponse;

public class FirmwareUpdatesLoadedEvent {

  private FirmwareUpdatesListResponse response;

  public FirmwareUpdatesLoadedEvent(FirmwareUpdatesListResponse response) {
    this.response = response;
  }

  public FirmwareUpdatesListResponse getResponse() {
    return response;
  }
}
