/*
 * Runnable carrying an integer code that groups similar queued tasks.
 */
package com.branera.amplifi.device.utils;

public abstract class IdentifiableRunnable implements Runnable {

    public abstract int getWhatIdentifier();
}
