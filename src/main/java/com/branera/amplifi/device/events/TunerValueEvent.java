package com.branera.amplifi.device.events;

/**
 * This class represents a tuner value event that contains the current MIDI
 * note and the cents deviation which is 0 if we are dead on.
 *
 */
public class TunerValueEvent {

    private final int note;

    /**
     * Float offset in cents from the MIDI note held in note; 0.0 means exactly in tune.
     */
    private final float centsDeviation;

    public TunerValueEvent(int note, float centsDeviation) {
        this.note = note;
        this.centsDeviation = centsDeviation;
    }

    public int getNote() {
        return note;
    }

    public float getCentsDeviation() {
        return centsDeviation;
    }
}
