package com.kaltura.playkit;

/**
 * Stand-in for Kaltura PlayKit 3.x (PKMediaConfig): a player is a renderer, so a plain stand-in.
 * What to prepare: the media entry and where to start, in ms.
 */
public class PKMediaConfig {

    private PKMediaEntry mediaEntry;
    private Long startPosition;

    public PKMediaConfig setMediaEntry(PKMediaEntry mediaEntry) {
        this.mediaEntry = mediaEntry;
        return this;
    }

    public PKMediaEntry getMediaEntry() {
        return mediaEntry;
    }

    public PKMediaConfig setStartPosition(Long startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public Long getStartPosition() {
        return startPosition;
    }
}
