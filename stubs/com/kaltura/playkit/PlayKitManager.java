package com.kaltura.playkit;

import android.content.Context;

/**
 * Stand-in for Kaltura PlayKit 3.x (PlayKitManager): a player is a renderer, so a plain stand-in.
 * Makes a new stand-in Player.
 */
public class PlayKitManager {

    public static Player loadPlayer(Context context, PKPluginConfigs pluginConfigs) {
        return new Player(context);
    }
}
