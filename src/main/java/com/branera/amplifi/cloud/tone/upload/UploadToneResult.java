/*
 * Fixes the generic result's type parameter to UploadToneData, the payload of an upload reply.
 */
package com.branera.amplifi.cloud.tone.upload;

import com.branera.amplifi.cloud.generics.Result;

public class UploadToneResult extends Result<UploadToneData> {
}
