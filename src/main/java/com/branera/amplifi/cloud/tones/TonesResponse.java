/*
 * Fixes the generic cloud response's type parameter to TonesResult for tone replies.
 */
package com.branera.amplifi.cloud.tones;

import com.branera.amplifi.cloud.generics.CloudResponse;

public class TonesResponse extends CloudResponse<TonesResult> {
}
