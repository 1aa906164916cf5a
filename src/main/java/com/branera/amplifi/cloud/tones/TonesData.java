/*
 * Holds the tone list of a search reply. createTones replaces that list with a new, empty
 * LinkedList.
 */
package com.branera.amplifi.cloud.tones;

import java.util.LinkedList;
import java.util.List;

public class TonesData {
    private List<Tone> tones;
    private int        count;


    public List<Tone> getTones() {
        return tones;
    }

    public void createTones() {
        tones = new LinkedList<Tone>();
    }
}
