/*
 * Otto bus subscriber contract receiving each delete-tone result, success or failure.
 */
package com.branera.amplifi.cloud.tone.delete;

import com.squareup.otto.Subscribe;

public interface DeleteToneActionInterface {
	@Subscribe
	public void deleteToneResponse(DeleteToneEvent successEvent);
}
