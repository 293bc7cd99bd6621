package com.kaltura.playkit.player;

/**
 * Stand-in for Kaltura PlayKit 3.x (AudioTrack): a player is a renderer, so a plain stand-in. An
 * audio track's language and label.
 */
public class AudioTrack extends BaseTrack {

    private final String language;
    private final String label;

    public AudioTrack(String uniqueId, String language, String label) {
        super(uniqueId);
        this.language = language;
        this.label = label;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }
}
