package com.branera.amplifi.cloud.firmware;

import com.branera.amplifi.cloud.generics.Result;

/**
 * A Firmware Api specific wrapper for response to get firmware updates list request.
 */
public class FirmwareUpdatesListResult extends Result<FirmwareUpdatesList> {

}
