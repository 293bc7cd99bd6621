package com.kaltura.playkit.plugins.playback;

import com.kaltura.playkit.Player;

/**
 * Stand-in for Kaltura PlayKit 3.x (KalturaPlaybackRequestAdapter): a player is a renderer, so a
 * plain stand-in. The stand-in player makes no playback requests, so there is nothing to adapt.
 */
public class KalturaPlaybackRequestAdapter {

    /**
     * Empty here, whereas the real install sets an adapter that changes the player's playback
     * requests.
     */
    public static void install(Player player, String applicationName) {
    }
}
