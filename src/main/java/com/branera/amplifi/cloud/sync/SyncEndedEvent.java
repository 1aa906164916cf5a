/*
 * Event telling listeners that a sync ended and whether it covered the favorites list.
 */
package com.branera.amplifi.cloud.sync;

public class SyncEndedEvent {

    private boolean isFavorite;

    public SyncEndedEvent(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
