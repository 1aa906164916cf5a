/*
 * Carries whether a firmware update is available, plus a seen-by-UI flag that starts false and can
 * only ever be switched to true.
 */
package com.branera.amplifi.ui.firmware.events;

public class FirmwareUpdateAvailableEvent {

	private boolean updateAvailable;
	private boolean wasSeenByUI;

	public FirmwareUpdateAvailableEvent(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
		this.wasSeenByUI = false;
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public boolean wasSeenByUI() {
		return wasSeenByUI;
	}

	public void setWasSeenByUI() {
		this.wasSeenByUI = true;
	}
}
