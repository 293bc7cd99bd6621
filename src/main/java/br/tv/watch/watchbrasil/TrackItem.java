/*
 * Holds a name and an id that are fixed in the constructor and only read afterwards; equals is not
 * overridden, so two items with the same name and id are still different objects.
 */
package br.tv.watch.watchbrasil;

/**
 * One audio, subtitle or video choice of the player: the name shown and compared ("PT", "EN", ...)
 * and the track id handed to player.changeTrack.
 */
public class TrackItem {

    private String trackName;
    private String uniqueId;

    public TrackItem(String trackName, String uniqueId) {
        this.trackName = trackName;
        this.uniqueId = uniqueId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

}
