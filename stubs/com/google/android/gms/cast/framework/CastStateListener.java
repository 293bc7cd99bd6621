package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast framework (CastStateListener): no cast device here. CastContext
 * calls it whenever its CastState changes.
 */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
