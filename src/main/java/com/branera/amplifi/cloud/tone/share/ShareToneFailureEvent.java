/*
 * Share-tone result carrying an error description handed to the base event.
 */
package com.branera.amplifi.cloud.tone.share;

public class ShareToneFailureEvent extends ShareToneEvent{
	public ShareToneFailureEvent (String error_description){
		super(error_description);
    }
}
