package com.branera.amplifi.cloud.tone.share;

import com.branera.amplifi.cloud.generics.CloudResponse;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class ShareToneResponse extends CloudResponse<ShareToneResult> {
}
