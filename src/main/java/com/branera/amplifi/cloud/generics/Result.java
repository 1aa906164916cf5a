package com.branera.amplifi.cloud.generics;

/**
 * The "result" object of every cloud reply: {"status":"OK","code":"0","string":"...","data":{...}}.
 * Gson fills the fields by their names.
 * @param <T> Type of the endpoint's data object.
 */
public class Result<T> {

    /**
     * The status words the server sends. Only OK means success.
     */
    public enum Status {
        OK,
        FAIL
    }

    protected Status status;
    /**
     * An integer as text, e.g. "15876" for an invalid API key.
     */
    protected String code;
    /**
     * Human readable description of the status.
     */
    protected String string;
    protected T data;

    public Result() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getString() {
        return string;
    }
}
