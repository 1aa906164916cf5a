package com.branera.amplifi.cloud.tone;

/**
 * This event should be fired when getting a tone from the cloud was a success
 */
public class GetToneSuccessEvent extends GetToneResponseEvent {

	private final long metaToneId;
	private byte[] presetBlob;

	/**
	 * Keeps the caller's array itself, not a copy; later changes to it show through getPresetBlob.
	 */
	public GetToneSuccessEvent(long metaToneId, byte[] presetBlob) {
		this.metaToneId = metaToneId;
		this.presetBlob = presetBlob;
	}

	public long getMetaToneId() {
		return metaToneId;
	}

	public byte[] getPresetBlob() {
		return presetBlob;
	}

}
