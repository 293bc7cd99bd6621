package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7): no cast device here. A plain
 * button reading "Cast"; CastButtonFactory makes its click connect to the receiver stand-in.
 */
public class MediaRouteButton extends Button {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shows text; the real MediaRouteButton draws a cast icon instead.
        setText("Cast");
        // fits the 48dp square of a real cast icon
        setPadding(0, 0, 0, 0);
        setMinWidth(0);
        setMinimumWidth(0);
    }
}
