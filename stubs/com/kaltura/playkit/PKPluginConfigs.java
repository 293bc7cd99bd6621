package com.kaltura.playkit;

/**
 * Stand-in for Kaltura PlayKit 3.x (PKPluginConfigs): a player is a renderer, so a plain stand-in.
 * No plugins here, so it holds nothing.
 */
public class PKPluginConfigs {
}
