package com.kaltura.playkit;

/**
 * Stand-in for Kaltura PlayKit 3.x (PKMediaEntry): a player is a renderer, so a plain stand-in. A
 * media entry: its id and its length (60 minutes unless set).
 */
public class PKMediaEntry {

    private String id;
    private long duration = 60 * 60 * 1000L;

    public String getId() {
        return id;
    }

    public PKMediaEntry setId(String id) {
        this.id = id;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public PKMediaEntry setDuration(long duration) {
        this.duration = duration;
        return this;
    }
}
