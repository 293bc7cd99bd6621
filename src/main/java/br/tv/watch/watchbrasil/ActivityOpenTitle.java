/*
 * Entry screen for an opened link. It sets the orientation, stores the link's numeric title id in
 * Globals.title, and hands off to ActivityLoad.
 */
package br.tv.watch.watchbrasil;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class ActivityOpenTitle extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_title);

        Globals.c = this;

        try {

            if(!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Without a connection the user gets only the blocking dialog, whose OK button opens
            // ActivityHome, and ActivityLoad is not started.
            if(!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                builder.setTitle( "Watch Brasil");
                builder.setCancelable(false);

                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                builder.show();

            } else {

                Intent intent = getIntent();
                String action = intent.getAction();

                // the title id is the last path segment of the opened link
                String[] parts = String.valueOf(intent.getData()).split("/");

                // split drops trailing empty strings, so a link ending in ".../123/" still yields
                // 123. A missing or non-numeric segment throws and goes to the catch block.
                Globals.title = Integer.valueOf(parts[parts.length-1]);

                Intent intentLoad = new Intent(Globals.c, ActivityLoad.class);
                startActivity(intentLoad);

            }

        } catch(Exception e) {
            // Any failure still opens ActivityLoad. Globals.title then keeps whatever value it
            // already had.
            Intent intentLoad = new Intent(Globals.c, ActivityLoad.class);
            startActivity(intentLoad);
        }

    }

    /**
     * An empty override, so the back key does nothing while this screen is shown.
     */
    @Override
    public void onBackPressed() {}
}
