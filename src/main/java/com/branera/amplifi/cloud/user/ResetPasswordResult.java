/*
 * Fixes the generic result's type parameter to ResetPasswordData, the reset reply payload.
 */
package com.branera.amplifi.cloud.user;

import com.branera.amplifi.cloud.generics.Result;

public class ResetPasswordResult extends Result<ResetPasswordData> {
}
