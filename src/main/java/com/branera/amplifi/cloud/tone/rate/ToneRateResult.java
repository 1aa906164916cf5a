package com.branera.amplifi.cloud.tone.rate;

import com.branera.amplifi.cloud.generics.Result;

/**
 * Mapped from the JSON response by Gson.
 * Field names should be the same as in the JSON response.
 */

public class ToneRateResult extends Result<ToneRateData> {
}
