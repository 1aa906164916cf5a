package com.branera.amplifi.cloud.firmware;

import java.util.ArrayList;

/**
 * List of the firmware updates returned by server as a result of querying for new firmware.
 * @see FirmwareUpdatesListResponse
 */
public class FirmwareUpdatesList {
    private ArrayList<FirmwareUpdate> releases;

    /**
     * Gets all available firmware updates.
     */
    public ArrayList<FirmwareUpdate> getReleases() {
        // Returns the stored list itself, so callers' changes affect this object. It is null if
        // nothing was filled in.
        return releases;
    }
}
