/*
 * Result holding SyncData; its constructor sets the inherited status, code and string fields
 * directly.
 */
package com.branera.amplifi.cloud.sync;

import com.branera.amplifi.cloud.generics.Result;

public class SyncResult extends Result<SyncData> {

    public SyncResult(Status s, String c, String str) {
        status = s;
        code = c;
        string = str;
    }
}
