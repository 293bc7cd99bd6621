package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast framework (SessionManager): no cast device here. A click on the cast
 * button (see CastButtonFactory) starts a session with the receiver stand-in; endCurrentSession ends
 * it. The registered listeners are told both on the main thread, a start's onSessionStarted in a
 * later message than its onSessionStarting.
 */
public class SessionManager {

    private final CastContext castContext;
    private final List<SessionManagerListener> listeners = new ArrayList<SessionManagerListener>();
    private CastSession currentSession;
    private int sessions = 0;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Connects to the receiver stand-in, unless a session is open or connecting. As with a device,
     * the connection takes time: the session starts in a later message on the main looper.
     */
    void startSession() {
        if (currentSession != null || castContext.getCastState() == CastState.CONNECTING) {
            return;
        }
        sessions++;
        final CastSession session = new CastSession("sessao-" + sessions);
        castContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionStarting(session);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentSession = session;
                castContext.setCastState(CastState.CONNECTED);
                for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
                    listener.onSessionStarted(session, session.getSessionId());
                }
            }
        });
    }

    /**
     * Ends the open session, if any; with stopCasting the receiver also stops what it plays.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionEnding(session);
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        currentSession = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
