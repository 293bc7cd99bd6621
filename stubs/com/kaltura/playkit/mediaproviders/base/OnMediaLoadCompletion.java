package com.kaltura.playkit.mediaproviders.base;

import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKMediaEntry;

/**
 * Stand-in for Kaltura PlayKit 3.x (OnMediaLoadCompletion): a player is a renderer, so a plain
 * stand-in. Told, off the main thread, how a media entry load ended.
 */
public interface OnMediaLoadCompletion {
    void onComplete(ResultElement<PKMediaEntry> response);
}
