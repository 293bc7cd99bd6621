package com.kaltura.playkit;

import com.kaltura.playkit.player.PKTracks;

/**
 * Stand-in for Kaltura PlayKit 3.x (PlayerEvent): a player is a renderer, so a plain stand-in. The
 * events the stand-in Player sends.
 */
public class PlayerEvent implements PKEvent {

    /**
     * Only five event types are defined here, whereas the real PlayKit PlayerEvent.Type has many
     * more.
     */
    public enum Type {
        STATE_CHANGED,
        TRACKS_AVAILABLE,
        PLAY,
        PAUSE,
        ENDED
    }

    public final Type type;

    public PlayerEvent(Type type) {
        this.type = type;
    }

    @Override
    public Enum eventType() {
        return type;
    }

    public static class StateChanged extends PlayerEvent {

        public final PlayerState newState;

        public StateChanged(PlayerState newState) {
            super(Type.STATE_CHANGED);
            this.newState = newState;
        }
    }

    public static class TracksAvailable extends PlayerEvent {

        public final PKTracks tracksInfo;

        public TracksAvailable(PKTracks tracksInfo) {
            super(Type.TRACKS_AVAILABLE);
            this.tracksInfo = tracksInfo;
        }
    }
}
