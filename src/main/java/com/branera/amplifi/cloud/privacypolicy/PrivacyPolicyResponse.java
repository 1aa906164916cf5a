/*
 * Cloud response whose result carries the privacy policy, with a getter that unwraps the result,
 * then the data, then the text.
 */
package com.branera.amplifi.cloud.privacypolicy;

import com.branera.amplifi.cloud.generics.CloudResponse;

public class PrivacyPolicyResponse extends CloudResponse<PrivacyPolicyResult> {

    public String getPrivacyPolicyContent() {
        // Throws NullPointerException if the result or its data is absent.
        return getResult().getData().getData();
    }
}
