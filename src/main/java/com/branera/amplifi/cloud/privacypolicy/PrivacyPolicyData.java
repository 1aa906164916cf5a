/*
 * Holds the privacy policy text, the innermost layer that PrivacyPolicyResponse unwraps.
 */
package com.branera.amplifi.cloud.privacypolicy;

public class PrivacyPolicyData {

    private String data;

    public String getData() {
        return data;
    }
}
