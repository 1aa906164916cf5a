/*
 * Fixes the generic cloud response's type parameter to UploadToneResult for tone upload replies.
 */
package com.branera.amplifi.cloud.tone.upload;

import com.branera.amplifi.cloud.generics.CloudResponse;

public class UploadToneResponse extends CloudResponse<UploadToneResult> {
}
