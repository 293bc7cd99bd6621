package com.kaltura.playkit;

import com.kaltura.playkit.mediaproviders.base.OnMediaLoadCompletion;

/**
 * Stand-in for Kaltura PlayKit 3.x (MediaEntryProvider): a player is a renderer, so a plain
 * stand-in. Something that loads a PKMediaEntry and reports it to the completion.
 */
public interface MediaEntryProvider {
    void load(OnMediaLoadCompletion completion);
}
