/*
 * Delete-tone result with no payload, built through the base no-argument constructor.
 */
package com.branera.amplifi.cloud.tone.delete;

public class DeleteToneSuccessEvent extends DeleteToneEvent {
}
