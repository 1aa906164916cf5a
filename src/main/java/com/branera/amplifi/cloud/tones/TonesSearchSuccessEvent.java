/*
 * Carries the search payload, which is fixed at construction; the query string comes from the base
 * class setter.
 */
package com.branera.amplifi.cloud.tones;

public class TonesSearchSuccessEvent extends TonesSearchResponseEvent {

    private TonesData tonesData;

    public TonesSearchSuccessEvent(TonesData tonesData) {
        this.tonesData = tonesData;
    }


    public TonesData getTonesData() {
        return tonesData;
    }
}
