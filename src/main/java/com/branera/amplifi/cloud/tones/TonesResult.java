/*
 * Fixes the generic result's type parameter to TonesData, the tone list payload.
 */
package com.branera.amplifi.cloud.tones;

import com.branera.amplifi.cloud.generics.Result;

public class TonesResult extends Result<TonesData> {
}
