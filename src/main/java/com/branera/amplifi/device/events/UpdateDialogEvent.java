package com.branera.amplifi.device.events;

/**
 * This event is used to update the update dialog with a progress value and a message id.
 *
 */
public class UpdateDialogEvent {

    private int progress;
    /**
     * Identifier of the message to show; it is passed on unchanged and never resolved here.
     */
    private int messageId;

    public UpdateDialogEvent(int progress, int messageId) {
        this.progress = progress;
        this.messageId = messageId;
    }

    public int getProgress() {
        return progress;
    }

    public int getMessageId() {
        return messageId;
    }
}
