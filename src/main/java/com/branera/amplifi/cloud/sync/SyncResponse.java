/*
 * Cloud response typed to SyncResult, whose data is a SyncData tone list.
 */
package com.branera.amplifi.cloud.sync;

import com.branera.amplifi.cloud.generics.CloudResponse;

public class SyncResponse extends CloudResponse<SyncResult> {
}
