/*
 * Share success result pairing the share response with the tone's name; neither is changed after
 * construction, and no null check is made.
 */
package com.branera.amplifi.cloud.tone.share;

public class ShareToneSuccessEvent extends ShareToneEvent {

	private final ShareToneResponse shareToneResponse;
	private String toneName;

	public ShareToneSuccessEvent(ShareToneResponse shareToneResponse, String toneName) {
		this.shareToneResponse = shareToneResponse;
		this.toneName = toneName;
	}

	public ShareToneResponse getShareToneResponse() {
		return shareToneResponse;
	}


	public String getToneName() {
		return toneName;
	}
}
