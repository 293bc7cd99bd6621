package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast framework (CastContext): no cast device here. One context per
 * application, holding its SessionManager and the cast state; no OptionsProvider is read. A
 * different application context (a new test's application) gets a fresh one.
 */
public class CastContext {

    private static CastContext instance;

    private final Context context;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<CastStateListener>();
    private int castState = CastState.NOT_CONNECTED;

    private CastContext(Context context) {
        this.context = context;
        this.sessionManager = new SessionManager(this);
    }

    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new CastContext(application);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (!castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int newState) {
        if (newState == castState) {
            return;
        }
        castState = newState;
        for (CastStateListener listener : new ArrayList<CastStateListener>(castStateListeners)) {
            listener.onCastStateChanged(newState);
        }
    }
}
