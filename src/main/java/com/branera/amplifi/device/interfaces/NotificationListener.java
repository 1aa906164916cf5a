package com.branera.amplifi.device.interfaces;

import java.util.HashMap;

/**
 * Notification listener. Any class that wishes to receive notification callbacks
 * should implement this interface.
 *
 */
public interface NotificationListener {

	/**
	 * The notification is an untyped String-to-Object map, so implementers must cast each value
	 * themselves.
	 */
	void handleNotification(HashMap<String, Object> notification);
}
