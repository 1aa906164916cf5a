/*
 * Binds the generic Result wrapper to PrivacyPolicyData; package-private, so usable only within
 * this package.
 */
package com.branera.amplifi.cloud.privacypolicy;

import com.branera.amplifi.cloud.generics.Result;

class PrivacyPolicyResult extends Result<PrivacyPolicyData> {
}
