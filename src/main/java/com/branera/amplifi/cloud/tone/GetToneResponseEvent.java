/*
 * Common abstract base for tone-download results; the failure subclass passes its error
 * description up.
 */
package com.branera.amplifi.cloud.tone;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

public abstract class GetToneResponseEvent extends GeneralResponseEvent {
	public GetToneResponseEvent() {
	}
	public GetToneResponseEvent(String error_description) {
		super(error_description);
	}
}
