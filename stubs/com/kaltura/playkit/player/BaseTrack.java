package com.kaltura.playkit.player;

/**
 * Stand-in for Kaltura PlayKit 3.x (BaseTrack): a player is a renderer, so a plain stand-in. A
 * track, named by the id player.changeTrack takes.
 */
public class BaseTrack {

    private final String uniqueId;

    public BaseTrack(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
