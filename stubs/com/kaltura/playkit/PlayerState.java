package com.kaltura.playkit;

/**
 * Stand-in for Kaltura PlayKit 3.x (PlayerState): a player is a renderer, so a plain stand-in.
 */
public enum PlayerState {
    IDLE,
    LOADING,
    READY,
    BUFFERING
}
