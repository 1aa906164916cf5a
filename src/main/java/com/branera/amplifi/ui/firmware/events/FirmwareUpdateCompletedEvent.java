package com.branera.amplifi.ui.firmware.events;

/**
 * Event created when firmware update completed, UI should refresh
 * user interface elements when receives it.
 * The class doesn't have any preoperties, it is treated
 * just like signal to take an action.
 */
public class FirmwareUpdateCompletedEvent {

}
