package com.branera.amplifi.cloud.generics;

/**
 * The envelope of every cloud reply: {"result":{...}}. Subclasses bind T to the endpoint's result.
 * The getters below return null when the reply had no result.
 * @param <T> Type of the endpoint's result.
 */
public class CloudResponse<T extends Result<?>> {
    protected T result;

    public T getResult() {
        return result;
    }

    public Result.Status getStatus() {
        return result != null ? result.getStatus() : null;
    }

    public String getStatusDescription() {
        return result != null ? result.getString() : null;
    }

    public String getCode() {
        return result != null ? result.getCode() : null;
    }
}
