/*
 * Landing screen. It sizes the banner area from the screen width and a ratio from Globals, shows a
 * bundled banner drawable and focuses the entry button. When online, it loads the picture and
 * caption of the "destaque" entry from /api/home/banner. Phones and tablets differ in orientation,
 * drawable, ratio and which image field is read from the reply. onToLogin opens ActivityLogin when
 * a connection is present, and the back key is ignored.
 */
package br.tv.watch.watchbrasil;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ActivityHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Globals.c is set first, since the no-connection dialog and toasts use it as their
        // context.
        Globals.c = this;

        try {
            ImageView banner = (ImageView) findViewById(R.id.banner);
            RelativeLayout boxbanner = (RelativeLayout) findViewById(R.id.boxbanner);

            if (!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                banner.setBackgroundResource(R.drawable.banner);

                // Integer math multiplies before dividing so precision is kept. For example, a
                // width of 1080 with a ratio array {4, 3} gives 1080×3/4 = 810. The image view
                // then takes its box's height.
                boxbanner.getLayoutParams().height = Globals.screenwidth * Globals.bannerratio[1] / Globals.bannerratio[0];
                banner.getLayoutParams().height = boxbanner.getLayoutParams().height;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                banner.setBackgroundResource(R.drawable.banner_landscape);
                boxbanner.getLayoutParams().height = Globals.screenwidth * Globals.bannerratio_landscape[1] / Globals.bannerratio_landscape[0];
                banner.getLayoutParams().height = boxbanner.getLayoutParams().height;
            }

            TextView home_entrar = (TextView) findViewById(R.id.home_entrar);
            home_entrar.setFocusable(true);
            // The entry button takes the initial focus, so focus-based navigation starts on it.
            home_entrar.requestFocus();

        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // The banner request is made only when a connection is available; offline, the bundled
        // drawable stays.
        if (Utils.isNetworkAvailable()) {

            try {


                HttpControl httpRequest = new HttpControl() {
                    public void onPostExecute(String result) {
                        try {
                            JSONObject json = new JSONObject(result);

                            String image = "";
                            String titulo = "";

                            // An "error" key skips both lookups and leaves image and titulo empty,
                            // so the caption is cleared. A reply without the data.success.destaque
                            // path throws instead and leaves banner and caption untouched.
                            if (!json.has("error")) {
                                // Phones read "image" and tablets read "image5".
                                image = json.getJSONObject("data").getJSONObject("success").getJSONObject("destaque").getString((!Utils.isTablet(Globals.c) ? "image" : "image5"));
                                // Literal backslash-n pairs in the caption text become real line
                                // breaks.
                                titulo = json.getJSONObject("data").getJSONObject("success").getJSONObject("destaque").getString("titulo").replaceAll("\\\\n", "\n");
                            }

                            ImageView banner = (ImageView) findViewById(R.id.banner);
                            TextView bannertext = (TextView) findViewById(R.id.bannertext);

                            // Picasso sets the loaded picture as the view's image, drawn in front
                            // of the drawable set as background in onCreate.
                            Picasso.with(ActivityHome.this).load(Globals.imgcdn + Globals.imgurl + image + "/ks/" + Globals.ks).into(banner);
                            bannertext.setText(titulo);

                        } catch (Exception e) {
                            if (Globals.debug) {
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                // A GET with no body, tagged "GETBANNERHOME"; the onPostExecute above handles the
                // reply.
                httpRequest.execute(Globals.apiurl + "/api/home/banner", "GET", "", "GETBANNERHOME");
            } catch (Exception e) {
                if (Globals.debug) {
                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }


    }


    /**
     * Entry action. Unlike the no-connection dialogs elsewhere, whose OK opens ActivityHome, this
     * one's OK only closes it. Online, it opens ActivityLogin.
     */
    public void onToLogin(View v) {
        try {

            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", null);
                builder.show();


            } else {
                Intent intent = new Intent(this, ActivityLogin.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The override is left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
