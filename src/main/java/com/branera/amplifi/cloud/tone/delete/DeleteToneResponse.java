package com.branera.amplifi.cloud.tone.delete;

import com.branera.amplifi.cloud.generics.CloudResponse;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class DeleteToneResponse extends CloudResponse<DeleteToneResult> {
}
