package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Cast framework (RemoteMediaClient): no cast device here. This is the
 * receiver stand-in: it keeps the loaded MediaInfo and, like a receiver on the network, answers a
 * load a moment later (LOAD_MS): it then plays from the given position, which moves with
 * SystemClock.uptimeMillis() (the media length is unknown to it, so it never ends), and reports
 * onStatusUpdated. Progress listeners are called on the main looper every period while it plays;
 * stop() is reported with onStatusUpdated too.
 */
public class RemoteMediaClient {

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    // how long the receiver takes to answer a load
    private static final long LOAD_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ProgressListener, Tick> progressListeners = new LinkedHashMap<ProgressListener, Tick>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    private MediaInfo mediaInfo;
    private boolean playing = false;
    // position when the clock last started or stopped, and the uptime it started at
    private long position = 0L;
    private long startedAt = 0L;
    private Runnable pendingLoad;

    public void load(MediaInfo mediaInfo, final boolean autoplay, long position) {
        stopClock();
        this.mediaInfo = mediaInfo;
        this.position = Math.max(0L, position);
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                pendingLoad = null;
                startedAt = SystemClock.uptimeMillis();
                playing = autoplay;
                for (Tick tick : progressListeners.values()) {
                    tick.schedule();
                }
                notifyStatus();
            }
        };
        handler.postDelayed(pendingLoad, LOAD_MS);
    }

    public void stop() {
        stopClock();
        notifyStatus();
    }

    public boolean isPlaying() {
        return playing;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getApproximateStreamPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public void addProgressListener(ProgressListener listener, long periodMs) {
        removeProgressListener(listener);
        Tick tick = new Tick(listener, periodMs);
        progressListeners.put(listener, tick);
        tick.schedule();
    }

    public void removeProgressListener(ProgressListener listener) {
        Tick tick = progressListeners.remove(listener);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void stopClock() {
        if (pendingLoad != null) {
            handler.removeCallbacks(pendingLoad);
            pendingLoad = null;
        }
        position = getApproximateStreamPosition();
        playing = false;
        for (Tick tick : progressListeners.values()) {
            handler.removeCallbacks(tick);
        }
    }

    private void notifyStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onStatusUpdated();
                }
            }
        });
    }

    /**
     * Calls one progress listener every period while the receiver plays.
     */
    private class Tick implements Runnable {

        private final ProgressListener listener;
        private final long periodMs;

        Tick(ProgressListener listener, long periodMs) {
            this.listener = listener;
            this.periodMs = periodMs;
        }

        void schedule() {
            handler.removeCallbacks(this);
            if (playing) {
                handler.postDelayed(this, periodMs);
            }
        }

        @Override
        public void run() {
            if (!playing || progressListeners.get(listener) != this) {
                return;
            }
            listener.onProgressUpdated(getApproximateStreamPosition(), MediaInfo.UNKNOWN_DURATION);
            if (progressListeners.get(listener) == this) {
                schedule();
            }
        }
    }
}
