package com.kaltura.playkit.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.kaltura.playkit.Player;

/**
 * Stand-in for Kaltura PlayKit 3.x (PlayerView): a player is a renderer, so a plain stand-in. A
 * black view filling its container where the video would be drawn; getPlayer() gives its player.
 */
public class PlayerView extends View {

    private final Player player;

    public PlayerView(Context context, Player player) {
        super(context);
        this.player = player;
        setBackgroundColor(Color.BLACK);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }
}
