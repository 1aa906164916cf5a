/*
 * Delete-tone result carrying an error description passed to the base event.
 */
package com.branera.amplifi.cloud.tone.delete;

public class DeleteToneFailureEvent extends DeleteToneEvent {
	public DeleteToneFailureEvent(String error_description) {
		super(error_description);
	}
}
