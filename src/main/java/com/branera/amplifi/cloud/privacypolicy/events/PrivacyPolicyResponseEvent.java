/*
 * Common base for privacy policy events; success events use the no-argument constructor, and
 * failure events use the one that carries an error description.
 */
package com.branera.amplifi.cloud.privacypolicy.events;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

public abstract class PrivacyPolicyResponseEvent extends GeneralResponseEvent {

    public PrivacyPolicyResponseEvent() {
        super();
    }

    public PrivacyPolicyResponseEvent(String errorDescription) {
        super(errorDescription);
    }
}
