/*
 * Success event holding the fetched privacy policy text; unlike the failure event, it goes through
 * the base's no-argument constructor.
 */
package com.branera.amplifi.cloud.privacypolicy.events;

public class PrivacyPolicySuccessEvent extends PrivacyPolicyResponseEvent {

    private String responseContent;

    public PrivacyPolicySuccessEvent(String responseContent) {
        this.responseContent = responseContent;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
