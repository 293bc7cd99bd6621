package com.kaltura.playkit;

/**
 * Stand-in for Kaltura PlayKit 3.x (PKEvent): a player is a renderer, so a plain stand-in. An event
 * knows its type, so a listener registered for some types gets only those.
 */
public interface PKEvent {

    interface Listener {
        void onEvent(PKEvent event);
    }

    Enum eventType();
}
