package com.kaltura.netkit.connect.response;

import com.kaltura.netkit.utils.ErrorElement;

/**
 * Stand-in for Kaltura netkit's ResultElement: a player is a renderer, so no Kaltura service here.
 * The outcome of a request: a response, or an error.
 */
public class ResultElement<T> {

    private final T response;
    private final ErrorElement error;

    public ResultElement(T response, ErrorElement error) {
        this.response = response;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResponse() {
        return response;
    }

    public ErrorElement getError() {
        return error;
    }
}
