package com.kaltura.playkit.plugins.ads;

/**
 * Stand-in for Kaltura PlayKit 3.x (AdEvent): a player is a renderer, so a plain stand-in. No ads
 * plugin here, so these types are never sent.
 */
public class AdEvent {

    public enum Type {
        /**
         * Only two ad event types are defined, whereas the real AdEvent.Type has many.
         */
        RESUMED,
        SKIPPED
    }
}
