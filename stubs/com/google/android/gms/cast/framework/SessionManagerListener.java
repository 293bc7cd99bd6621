package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast framework (SessionManagerListener): no cast device here.
 * SessionManager tells these listeners when a session with the receiver stand-in starts and ends.
 */
public interface SessionManagerListener<T> {

    void onSessionStarting(T session);

    void onSessionStarted(T session, String sessionId);

    void onSessionStartFailed(T session, int error);

    void onSessionResuming(T session, String sessionId);

    void onSessionResumeFailed(T session, int error);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);

    void onSessionSuspended(T session, int reason);
}
