/*
 * Shows a loading spinner by emptying a given LinearLayout and putting one indeterminate
 * ProgressBar in it, with a top padding of Utils.pixel(20).
 */
package br.tv.watch.watchbrasil;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Loader {

    /**
     * Replaces everything in load with one spinner, kept in Globals.loader for later code to reach.
     */
    public static void Create(LinearLayout load) {

        try {

            load.removeAllViews();

            // The context comes from Globals.c, so that has to be set before Create runs.
            ProgressBar progressBar = new ProgressBar(Globals.c, null, android.R.attr.progressBarStyle);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            progressBar.setLayoutParams(params);
            // MULTIPLY tints the spinner's indeterminate drawable with the given RGB color.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(230,165,65), PorterDuff.Mode.MULTIPLY);

            Globals.loader = progressBar;

            load.setPadding(0, Utils.pixel(20), 0, 0);

            load.addView(progressBar);

        } catch (Exception e) {

            // Views are changed and the toast is shown directly here, so Create has to run on the
            // main thread; errors are reported only in debug mode.
            if (Globals.debug){
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
