/*
 * Publish-tone success result with no payload of its own.
 */
package com.branera.amplifi.cloud.tone.publish;

public class PublishToneSuccessEvent extends PublishToneEvent {
}
