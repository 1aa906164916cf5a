package com.branera.amplifi.cloud.firmware;

import com.branera.amplifi.cloud.generics.CloudResponse;

import java.util.ArrayList;

/**
 * A firmware update list cloud data type with static extension to avoid having to cast object to get the data {@link #getUpdatesList()}
 * @see FirmwareUpdatesList
 */
public class FirmwareUpdatesListResponse extends CloudResponse<FirmwareUpdatesListResult> {
    /**
     * Utility method to quickly access update lists without the need to cast data object.
     * Will simply call the convenient getData method in inline fashion.
     * @return List of firmware files which were published to server.
     */
    public ArrayList<FirmwareUpdate> getUpdatesList() {
        // Chains through result and its data with no null checks, so it throws if either is
        // missing. Check the status before calling.
        return result.getData().getReleases();
    }
}
