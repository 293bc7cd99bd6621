package com.kaltura.playkit.player;

import java.util.List;

/**
 * Stand-in for Kaltura PlayKit 3.x (PKTracks): a player is a renderer, so a plain stand-in. The
 * audio and subtitle tracks of the prepared media.
 */
public class PKTracks {

    private final List<AudioTrack> audioTracks;
    private final List<TextTrack> textTracks;

    public PKTracks(List<AudioTrack> audioTracks, List<TextTrack> textTracks) {
        this.audioTracks = audioTracks;
        this.textTracks = textTracks;
    }

    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public List<TextTrack> getTextTracks() {
        return textTracks;
    }
}
