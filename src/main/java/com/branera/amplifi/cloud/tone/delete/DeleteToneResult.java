package com.branera.amplifi.cloud.tone.delete;

import com.branera.amplifi.cloud.generics.Result;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class DeleteToneResult extends Result<DeleteToneData> {
}
