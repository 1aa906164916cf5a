package com.branera.amplifi.device.interfaces;

/**
 * Listener for raw bytes read from the Bluetooth serial port stream.
 */
public interface SppListener {
	
	/**
	 * Receives a chunk of data from the serial port stream.
	 * @param dataReceived the received bytes
	 */
	void SppOutStreamData(byte[] dataReceived);
}
