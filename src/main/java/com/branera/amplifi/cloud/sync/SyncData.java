/*
 * Payload of a sync response: a tone list that starts empty, not null, and whose getter returns
 * the field itself, not a copy.
 */
package com.branera.amplifi.cloud.sync;

import com.branera.amplifi.cloud.tones.Tone;

import java.util.LinkedList;
import java.util.List;

public class SyncData {

    private List<Tone> tones = new LinkedList<Tone>();

    public List<Tone> getTones() {
        return tones;
    }
}
