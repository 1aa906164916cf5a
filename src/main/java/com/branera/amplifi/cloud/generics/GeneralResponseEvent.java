package com.branera.amplifi.cloud.generics;

/**
 * Representation of generic Cloud API failure/success response for Retrofit interface.
 * Provides generic interface for {@link #getErrorDescription()} and {@link #isError()}.
 */
public abstract class GeneralResponseEvent {
    /**
     * Events report live server data unless setCached(true) is called.
     */
    private boolean isCached = false;
    protected String errorDescription;

    protected GeneralResponseEvent() {
        errorDescription = null;
    }

    public GeneralResponseEvent(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * Formatted error code and error description if we have an error to report.
     * Null if no error. String (can be empty)if there is an error.
     */
    public String getErrorDescription() { return errorDescription; }

    /**
     * Returns flag indicating whether this cloud event is result of a failed request.
     * @return true if failed, false otherwise.
     */
    public boolean isError() {
        // Error state comes only from the description: an empty string still counts as an error.
        // Setting the description back to null turns the event into a success.
        return errorDescription != null;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * If returned, it means that data is from local phone storage
     * @return if this event is result of locally saved data
     */
    public boolean isCached() {
        return isCached;
    }

    /**
     * Setting this flag will determine if this event's result is from local storage
     * @param isCached flag indicating this event's data source was local storage
     */
    public void setCached(boolean isCached) {
        this.isCached = isCached;
    }
}
