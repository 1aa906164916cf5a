/*
 * Callbacks for tuner engage state and readings, matching the tuner event fields.
 */
package com.branera.amplifi.device.interfaces;

public interface TunerListener {
    public void tunerEngaged(boolean engaged, boolean onDevice);

    public void tunerValue(int note, float centsDeviation);
}
