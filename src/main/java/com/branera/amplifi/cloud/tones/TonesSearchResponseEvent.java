/*
 * Abstract base for tone search outcome events. It adds a query string that is set after
 * construction and read back through getQueryString. Success events use the no-argument
 * constructor, and failures use the error-description one.
 */
package com.branera.amplifi.cloud.tones;

import com.branera.amplifi.cloud.generics.GeneralResponseEvent;

public abstract class TonesSearchResponseEvent extends GeneralResponseEvent {

    private String queryString;

    public TonesSearchResponseEvent() {
        super();
    }

    protected TonesSearchResponseEvent(String errorDescription) {
        super(errorDescription);
    }


    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }
}
