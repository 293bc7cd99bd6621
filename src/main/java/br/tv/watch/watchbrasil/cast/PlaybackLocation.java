package br.tv.watch.watchbrasil.cast;

/**
 * An enumeration that describes the location of the playback/casting.
 */
public enum PlaybackLocation {
    /**
     * Only two locations exist, so a switch needs just these cases.
     */
    LOCAL,
    REMOTE
}
