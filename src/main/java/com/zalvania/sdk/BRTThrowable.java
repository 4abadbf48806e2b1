package com.zalvania.sdk;

/**
 * An error reported to a listener: a message and a code.
 */
public class BRTThrowable extends Throwable {
    private final String error;
    private final int code;

    public BRTThrowable(String error, int code) {
        super(error);
        this.error = error;
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public int getCode() {
        return code;
    }
}
