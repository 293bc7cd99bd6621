package com.kaltura.playkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kaltura.playkit.player.AudioTrack;
import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.PlayerView;
import com.kaltura.playkit.player.TextTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Kaltura PlayKit 3.x (Player): a player is a renderer, so a plain stand-in that draws
 * nothing. It keeps a position that moves with SystemClock.uptimeMillis() while it plays, up to the
 * media entry's duration, where it stops and sends ENDED. prepare() offers audio in Portuguese and
 * English and subtitles "none" (listed first) and Portuguese. Events go to the listeners on the
 * main looper.
 */
public class Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerView view;
    private final List<Registration> registrations = new ArrayList<Registration>();

    private PKMediaEntry mediaEntry;
    private long duration = 0L;
    private boolean playing = false;
    private boolean playingBeforeAppPause = false;
    // position when the clock last started or stopped, and the uptime it started at
    private long position = 0L;
    private long startedAt = 0L;
    private PKTracks tracks;
    private String selectedAudioTrackId;
    private String selectedTextTrackId;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEnded();
            if (playing) {
                scheduleEndCheck();
            }
        }
    };

    Player(Context context) {
        view = new PlayerView(context, this);
    }

    public PlayerView getView() {
        return view;
    }

    public void addEventListener(PKEvent.Listener listener, Enum... eventTypes) {
        registrations.add(new Registration(listener, Arrays.asList(eventTypes)));
    }

    public void addStateChangeListener(PKEvent.Listener listener) {
        addEventListener(listener, PlayerEvent.Type.STATE_CHANGED);
    }

    public void prepare(PKMediaConfig mediaConfig) {
        handler.removeCallbacks(endCheck);
        playing = false;
        send(new PlayerEvent.StateChanged(PlayerState.LOADING));

        mediaEntry = mediaConfig.getMediaEntry();
        duration = mediaEntry.getDuration();
        Long start = mediaConfig.getStartPosition();
        position = start != null ? Math.max(0L, Math.min(start, duration)) : 0L;

        List<AudioTrack> audio = new ArrayList<AudioTrack>();
        audio.add(new AudioTrack("audio:pt", "pt", "Português"));
        audio.add(new AudioTrack("audio:en", "en", "English"));
        List<TextTrack> text = new ArrayList<TextTrack>();
        text.add(new TextTrack("text:none", "none"));
        text.add(new TextTrack("text:pt", "pt"));
        tracks = new PKTracks(audio, text);
        selectedAudioTrackId = audio.get(0).getUniqueId();
        selectedTextTrackId = text.get(0).getUniqueId();

        send(new PlayerEvent.StateChanged(PlayerState.READY));
        send(new PlayerEvent.TracksAvailable(tracks));
    }

    public void play() {
        if (mediaEntry == null || playing || position >= duration) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        send(new PlayerEvent(PlayerEvent.Type.PLAY));
        scheduleEndCheck();
    }

    public void pause() {
        if (!playing) {
            return;
        }
        stopClock();
        send(new PlayerEvent(PlayerEvent.Type.PAUSE));
    }

    public void seekTo(long positionMs) {
        if (mediaEntry == null) {
            return;
        }
        position = Math.max(0L, Math.min(positionMs, duration));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEndCheck();
        }
    }

    public long getCurrentPosition() {
        checkEnded();
        return clockPosition();
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public PKMediaEntry getMediaEntry() {
        return mediaEntry;
    }

    /**
     * Selects the audio or subtitle track with this id; an unknown id changes nothing.
     */
    public void changeTrack(String uniqueId) {
        if (tracks == null) {
            return;
        }
        for (AudioTrack track : tracks.getAudioTracks()) {
            if (track.getUniqueId().equals(uniqueId)) {
                selectedAudioTrackId = uniqueId;
            }
        }
        for (TextTrack track : tracks.getTextTracks()) {
            if (track.getUniqueId().equals(uniqueId)) {
                selectedTextTrackId = uniqueId;
            }
        }
    }

    public String getSelectedAudioTrackId() {
        return selectedAudioTrackId;
    }

    public String getSelectedTextTrackId() {
        return selectedTextTrackId;
    }

    /**
     * The app goes to the background: playback holds still, with no event.
     */
    public void onApplicationPaused() {
        playingBeforeAppPause = playing;
        if (playing) {
            stopClock();
        }
    }

    /**
     * The app comes back: playback goes on if it was going before, with no event.
     */
    public void onApplicationResumed() {
        if (playingBeforeAppPause && !playing && mediaEntry != null) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
            scheduleEndCheck();
        }
        playingBeforeAppPause = false;
    }

    private long clockPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(position + SystemClock.uptimeMillis() - startedAt, duration);
    }

    private void stopClock() {
        position = clockPosition();
        playing = false;
        handler.removeCallbacks(endCheck);
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        handler.postDelayed(endCheck, Math.max(0L, duration - clockPosition()));
    }

    private void checkEnded() {
        if (playing && clockPosition() >= duration) {
            stopClock();
            send(new PlayerEvent(PlayerEvent.Type.ENDED));
        }
    }

    private void send(final PKEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : new ArrayList<Registration>(registrations)) {
                    if (registration.eventTypes.contains(event.eventType())) {
                        registration.listener.onEvent(event);
                    }
                }
            }
        });
    }

    private static class Registration {

        final PKEvent.Listener listener;
        final List<Enum> eventTypes;

        Registration(PKEvent.Listener listener, List<Enum> eventTypes) {
            this.listener = listener;
            this.eventTypes = eventTypes;
        }
    }
}
