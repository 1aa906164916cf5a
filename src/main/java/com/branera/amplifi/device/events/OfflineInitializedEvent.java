package com.branera.amplifi.device.events;

/**
 * This class represents an event that can be broadcasted to indicate that the offline data for
 * the editor screen has been fully initialized.
 *
 */
public class OfflineInitializedEvent {
}
