/*
 * Event telling listeners that a sync started and whether it covered the favorites list.
 */
package com.branera.amplifi.cloud.sync;

public class SyncStartedEvent {

    private boolean isFavorite;

    public SyncStartedEvent(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
