package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast framework (CastState): no cast device here, only the receiver
 * stand-in a click on the cast button connects to, so the state is never NO_DEVICES_AVAILABLE.
 */
public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
