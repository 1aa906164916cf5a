/*
 * Callbacks for the three connection outcomes: connected, failed and disconnected.
 */
package com.branera.amplifi.device.interfaces;

public interface EdlibConnectionInterface {
	public void onEdlibConnect();
	public void onEdlibConnectFailed();
	public void onEdlibDisconnect();
}
