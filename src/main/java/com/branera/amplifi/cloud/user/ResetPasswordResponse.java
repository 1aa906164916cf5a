/*
 * Fixes the generic cloud response's type parameter to ResetPasswordResult for reset replies.
 */
package com.branera.amplifi.cloud.user;

import com.branera.amplifi.cloud.generics.CloudResponse;

public class ResetPasswordResponse extends CloudResponse<ResetPasswordResult> {
}
