/*
 * Failure event that carries only an error description, passed up through the base constructors.
 */
package com.branera.amplifi.cloud.privacypolicy.events;

public class PrivacyPolicyFailureEvent extends PrivacyPolicyResponseEvent {

    public PrivacyPolicyFailureEvent(String errorDescription) {
        super(errorDescription);
    }
}
