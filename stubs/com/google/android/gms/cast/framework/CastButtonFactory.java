package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the Google Cast framework (CastButtonFactory): no cast device here. A cast button
 * set up here connects to the receiver stand-in on a click, or ends the open session.
 */
public class CastButtonFactory {

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
                if (sessionManager.getCurrentCastSession() == null) {
                    sessionManager.startSession();
                } else {
                    sessionManager.endCurrentSession(true);
                }
            }
        });
    }

    /**
     * Puts a cast button as the action view of the menu item, if the menu has it.
     */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            MediaRouteButton button = new MediaRouteButton(context);
            setUpMediaRouteButton(context, button);
            item.setActionView(button);
        }
        return item;
    }
}
