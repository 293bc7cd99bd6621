package com.kaltura.netkit.utils;

/**
 * Stand-in for Kaltura netkit's ErrorElement: a player is a renderer, so no Kaltura service here.
 * Why a request failed.
 */
public class ErrorElement {

    private final String message;

    public ErrorElement(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
