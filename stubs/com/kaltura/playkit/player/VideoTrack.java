package com.kaltura.playkit.player;

/**
 * Stand-in for Kaltura PlayKit 3.x (VideoTrack): a player is a renderer, so a plain stand-in. A
 * video quality: its bitrate, or adaptive.
 */
public class VideoTrack extends BaseTrack {

    private final long bitrate;
    private final boolean adaptive;

    public VideoTrack(String uniqueId, long bitrate, boolean adaptive) {
        super(uniqueId);
        this.bitrate = bitrate;
        this.adaptive = adaptive;
    }

    public long getBitrate() {
        return bitrate;
    }

    public boolean isAdaptive() {
        return adaptive;
    }
}
