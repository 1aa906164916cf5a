package com.branera.amplifi.device.events;

/**
 * Listener for {@link UpdateDialogEvent}s.
 *
 */
public interface UpdateDialogEventListener {
    /**
     * Receives each posted progress update; implementers read progress and messageId from it.
     */
    void onUpdateDialogEvent(UpdateDialogEvent updateDialogEvent);
}
