/*
 * Cast expanded-controller screen that registers itself globally and trims its button bar.
 * onCreate stores the activity in Globals.c and in a static field; onDestroy clears that field,
 * and finishAct uses it to close the screen from elsewhere. When the options menu is built, the
 * activity adds the media-route button and reshapes the controller's button slots.
 */
package br.tv.watch.watchbrasil.cast;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.tv.watch.watchbrasil.Globals;
import br.tv.watch.watchbrasil.R;
import br.tv.watch.watchbrasil.Utils;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    private ImageView               cc;
    private View opcoespop;
    /**
     * Non-null only between onCreate and onDestroy; finishAct does nothing while it is null.
     */
    private static ExpandedControlsActivity instance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // goBack builds its Intents from Globals.c, so back navigation started after this point
        // launches from this screen.
        Globals.c=this;
        instance=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance=null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        // Restyling happens here, so it repeats each time the options menu is created.
        formatButtons();
        return true;
    }

    private void formatButtons() {
        try {
            ImageView btnLegenda = getButtonImageViewAt(0);
            btnLegenda.getLayoutParams().width=Utils.pixel(36);
            btnLegenda.getLayoutParams().height=Utils.pixel(36);

            btnLegenda.setImageResource(R.drawable.languages);
            btnLegenda.setAdjustViewBounds(true);
            btnLegenda.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The new RelativeLayout params copy the 36-pixel width and height from the old ones,
            // so only the margins change.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnLegenda.getLayoutParams());
            lp.setMargins(Utils.pixel(16), Utils.pixel(8), 0, 0);
            btnLegenda.setLayoutParams(lp);

            ImageView btnPrev = getButtonImageViewAt(1);
            ImageView btnNext = getButtonImageViewAt(2);
            ImageView btnMute = getButtonImageViewAt(3);
            ViewGroup layout = (ViewGroup)btnPrev.getParent();
            // If the button has no parent, the three views stay in place.
            if (null!=layout) {
                layout.removeView(btnPrev);
                layout.removeView(btnNext);
                layout.removeView(btnMute);
            }
        } catch (Exception e) {
            if (Globals.debug)
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static void finishAct () {
        if (instance!=null) {
            try {
                // Any Throwable from finish is printed and never reaches the caller.
                instance.finish();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
