/*
 * Static helpers with no state of their own; isNetworkAvailable, pixel and avisar read Globals.c,
 * so that context must be set before any of them runs.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Small helpers shared by every screen: the form factor, the connection state, dp to pixels and a
 * toast from any thread.
 */
public class Utils {

    /**
     * Large screens and TVs count as tablets: landscape screens, more covers per row.
     */
    public static boolean isTablet(Context c) {
        // The smaller side is used, so rotating the device does not change the answer; the mask
        // keeps only the UI type bits and drops bits such as night mode.
        return c.getResources().getConfiguration().smallestScreenWidthDp >= 600
                || (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Asks the ConnectivityManager of Globals.c; it touches no view, so any thread may call it.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Globals.c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static int pixel(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return Math.round(dp * Globals.c.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows a long toast on the main thread, so a request's worker thread may call it.
     */
    public static void avisar(final String texto) {
        // A new main-looper handler per call; texto is final so the runnable can use it later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(Globals.c, texto, Toast.LENGTH_LONG).show();
            }
        });
    }
}
