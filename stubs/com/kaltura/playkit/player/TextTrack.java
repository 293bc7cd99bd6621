package com.kaltura.playkit.player;

/**
 * Stand-in for Kaltura PlayKit 3.x (TextTrack): a player is a renderer, so a plain stand-in. A
 * subtitle track's language.
 */
public class TextTrack extends BaseTrack {

    private final String language;

    public TextTrack(String uniqueId, String language) {
        super(uniqueId);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
