/*
 * Shows the titles of one genre, or the entries of Globals.videosTemporadas when the genre is
 * "series", as a horizontally scrolling row of cover images built in code, with the profile avatar
 * and genre title above. The genre comes from the "V" extra or, when that is absent, from the
 * value already in Globals.genero, and all data is read from shared Globals maps and arrays. A
 * cover click stores its title in Globals.title and the content type in Globals.tipoconteudo,
 * pushes this genre onto goBack under "G" and opens ActivityVideo. Once the row is built,
 * verifyAuth asks the server whether the profile's connection is still valid. The back key is
 * handed to goBack.act().
 */
package br.tv.watch.watchbrasil;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything is built in onCreate with no adapter, so every cover view is created and its image
 * requested up front.
 */
public class ActivityGenero extends AppCompatActivity {

    /**
     * Holds the profile picture name read from Globals.jsonperfil, which is appended to
     * Globals.cdnperfil to load the avatar.
     */
    private String foto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genero);
        // Globals.c is pointed at this screen first, because the dialogs and intents below are
        // built from it.
        Globals.c = this;

        try {
            if (!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Without a connection nothing else is built: no avatar, title, row or session check.
            // The dialog's OK leads to ActivityHome.
            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);

                    }
                });
                builder.show();


            } else {
                Intent getintent = getIntent();
                String id = getintent.getStringExtra("V");

                // A missing extra leaves the previous Globals.genero in place, so the screen can
                // be reopened without passing the genre again.
                if (id != null) {
                    Globals.genero = id;
                }

                // getString throws if the profile has no "foto" key, and the outer catch then
                // skips building the rest of the screen.
                foto = Globals.jsonperfil.getString("foto");
                ImageView avatar = (ImageView) findViewById(R.id.avatar);
                Picasso.with(this).load(Globals.cdnperfil + foto).into(avatar);

                // Tapping the avatar asks for confirmation. "Sim" records this genre with goBack
                // under "G", then opens ActivityPerfil with changeProfile set to true. "Não" only
                // closes the dialog.
                avatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                        builder.setTitle("Perfil");
                        builder.setCancelable(false);
                        builder.setMessage("Você deseja trocar de perfil?");
                        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                goBack.add("G", Globals.genero);

                                Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                intent.putExtra("changeProfile", true);
                                startActivity(intent);

                            }
                        });
                        builder.show();
                    }
                });

                TextView tituloTextView = (TextView) findViewById(R.id.titulo);
                // The genre key looks up its display title in Globals.generoskeytitle.
                tituloTextView.setText(Globals.generoskeytitle.get(Globals.genero));


                // wc sets how many covers span the screen width: 2.5 on phones and 5.5 on tablets.
                double wc;
                if (!Utils.isTablet(Globals.c)) {
                    wc = 2.5;
                } else {
                    wc = 5.5;
                }


                // cover size with a 22:31 aspect ratio
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) (Globals.screenwidth / wc), (int) ((Globals.screenwidth / wc) * 31.0 / 22.0));
                // One LayoutParams instance is shared by every cover. A screen width of 1080 on a
                // phone gives 1080/2.5 = 432 wide and 432×31/22 ≈ 608.7, cut to 608 high, plus a 1
                // dp margin on each side.
                parms.setMargins(Utils.pixel(1), Utils.pixel(1), Utils.pixel(1), Utils.pixel(1));


                LinearLayout layout = (LinearLayout) findViewById(R.id.linear);

                // The row is built in code: covers go into layoutscroll, which is wrapped in the
                // HorizontalScrollView and appended to R.id.linear at the end.
                HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);

                LinearLayout layoutscroll = new LinearLayout(this);

                // The "series" genre iterates Globals.videosTemporadas, whose entries carry their
                // own id and keyseason. Other genres list title ids from Globals.generos.
                if (Globals.genero.equals("series")) {
                    JSONArray videosTemporadas = Globals.videosTemporadas;
                    JSONObject titulo;

                    for (int i = 0; i < videosTemporadas.length(); i++) {

                        titulo = Globals.videosTemporadas.getJSONObject(i);
                        // Globals.keyseason is overwritten on every pass, so after the loop it
                        // holds the last entry's value. A cover's click sets it again from its own
                        // captured copy when the title turns out to be a season.
                        Globals.keyseason = titulo.getString("keyseason");

                        ImageView imageView = new ImageView(this);

                        // An empty cover name gets a padded logo on a dark grey background instead
                        // of a remote image. Otherwise Picasso fills the view asynchronously from
                        // the URL built on the next line.
                        if (!titulo.getString("cover").equals("")) {

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + titulo.getString("cover") + "/ks/" + Globals.ks).into(imageView);


                        } else {
                            imageView.setPadding(Utils.pixel(20), Utils.pixel(20), Utils.pixel(20), Utils.pixel(20));
                            imageView.setBackgroundColor(Color.rgb(47, 47, 47));
                            imageView.setImageResource(R.drawable.logo);

                        }

                        imageView.setLayoutParams(parms);
                        imageView.setClickable(true);
                        // The entry's id also becomes the view id, but this branch's click handler
                        // reads the id from its captured field instead.
                        imageView.setId(titulo.getInt("id"));
                        // MyClickImageSerieView carries id and keyseason into the listener. This
                        // anonymous subclass supplies the onClick behaviour, because the base
                        // onClick has an empty body.
                        imageView.setOnClickListener(new MyClickImageSerieView(titulo.getInt("id"), titulo.getString("keyseason")) {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Globals.title takes this cover's captured id, which the
                                    // lookup below turns into a string key.
                                    Globals.title = this.id;

                                    goBack.add("G", Globals.genero);
                                    Intent intent = new Intent(Globals.c, ActivityVideo.class);
                                    // An id missing from Globals.titles throws here. goBack has
                                    // already recorded the genre, and the catch shows a debug
                                    // toast without opening ActivityVideo.
                                    JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                    Globals.tipoconteudo = "VIDEO";

                                    // The content type defaults to VIDEO. A title whose field
                                    // checked here reads "0" becomes SEASON and also restores this
                                    // cover's keyseason before ActivityVideo starts.
                                    if (titulo.getString("id_kaltura").equals("0")) {
                                        Globals.tipoconteudo = "SEASON";
                                        Globals.keyseason = this.keyseason;
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (Globals.debug) {
                                        Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });

                        imageView.setBackgroundResource(R.drawable.titulo_state);

                        // Covers are made focusable so that focus navigation can reach them, not
                        // only touch.
                        imageView.setFocusable(true);


                        layoutscroll.addView(imageView);
                    }
                } else {

                    // Each list entry is a title id, looked up as a string key in Globals.titles.
                    // A genre absent from Globals.generos gives null here, and the outer catch
                    // then stops onCreate before the row is attached.
                    ArrayList<Integer> listtitulos = Globals.generos.get(Globals.genero);
                    JSONObject titulo;

                    for (int i = 0; i < listtitulos.size(); i++) {

                        titulo = Globals.titles.getJSONObject(listtitulos.get(i).toString());
                        ImageView imageView = new ImageView(this);

                        if (!titulo.getString("cover").equals("")) {

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + titulo.getString("cover") + "/ks/" + Globals.ks).into(imageView);

                        } else {
                            imageView.setPadding(Utils.pixel(20), Utils.pixel(20), Utils.pixel(20), Utils.pixel(20));
                            imageView.setBackgroundColor(Color.rgb(47, 47, 47));
                            imageView.setImageResource(R.drawable.logo);

                        }

                        imageView.setLayoutParams(parms);
                        imageView.setClickable(true);
                        // Here the view id is what carries the title to the click handler, which
                        // reads it back with view.getId().
                        imageView.setId(listtitulos.get(i));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                try {
                                    Globals.title = view.getId();
                                    goBack.add("G", Globals.genero);
                                    Intent intent = new Intent(Globals.c, ActivityVideo.class);
                                    JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                    Globals.tipoconteudo = "VIDEO";

                                    // Unlike the series branch, Globals.keyseason is not touched
                                    // here, so it keeps whatever value it last held.
                                    if (titulo.getString("id_kaltura").equals("0")) {
                                        Globals.tipoconteudo = "SEASON";
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    if (Globals.debug) {
                                        Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });

                        imageView.setBackgroundResource(R.drawable.titulo_state);

                        imageView.setFocusable(true);


                        layoutscroll.addView(imageView);
                    }
                }


                // The row is attached to the page only after every cover has been added.
                horizontalScrollView.addView(layoutscroll);

                layout.addView(horizontalScrollView);


                // The session check runs last: only on the connected path and only if nothing
                // above threw.
                verifyAuth();


            }
        } catch (Exception e) {
            // Any exception in onCreate stops the rest of it, so the page may lack its row and the
            // session check. It is reported only as a debug toast.
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Menu action. With a connection it records this genre with goBack under "G" and opens
     * ActivityMenu. Without one it shows the no-connection dialog, whose OK leads to ActivityHome.
     */
    public void actMenu(View view) {
        try {
            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);

                    }
                });
                builder.show();


            } else {
                goBack.add("G", Globals.genero);
                Intent intent = new Intent(Globals.c, ActivityMenu.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Search action, with the same checks and goBack record as actMenu, but it opens
     * ActivityBusca.
     */
    public void actBusca(View view) {
        try {

            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);

                    }
                });
                builder.show();


            } else {
                goBack.add("G", Globals.genero);
                Intent intent = new Intent(Globals.c, ActivityBusca.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * super is not called, so this activity is not finished by the back key itself; goBack.act()
     * decides what happens.
     */
    @Override
    public void onBackPressed() {

        goBack.act();
    }

    /**
     * Listener base that stores an entry's id and keyseason at construction. As an inner class,
     * each instance also holds this activity. Its own onClick is empty, so an instance acts only
     * through a subclass override, as the series branch provides.
     */
    public class MyClickImageSerieView implements View.OnClickListener {
        int id;
        String keyseason;

        public MyClickImageSerieView(int id, String keyseason) {
            this.id = id;
            this.keyseason = keyseason;
        }

        @Override
        public void onClick(View v) {


        }

    }

    /**
     * Checks with /profile/checkconnection whether the profile's connection is still valid. It
     * sends a bearer token header and the profile's "id_perfis" value and Globals.deviceandroidid
     * as data, in a POST tagged "SETPOS".
     */
    public void verifyAuth() {
        try {
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            // getString throws if the profile lacks "id_perfis". The catch below then skips the
            // check, with only a debug toast.
            datas.add(new ElementHttp("id_perfil", Globals.jsonperfil.getString("id_perfis")));
            datas.add(new ElementHttp("token", Globals.deviceandroidid));

            JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);
            HttpControl httpRequest = new HttpControl() {

                public void onPostExecute(String result) {
                    try {
                        JSONObject json = new JSONObject(result);

                        // Only a conexao_valida of exactly 0 shows the warning; any other number
                        // does nothing. A reply missing data, success or that key throws into the
                        // catch, which is silent outside debug mode.
                        if (json.getJSONObject("data").getJSONObject("success").getInt("conexao_valida") == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                            builder.setCancelable(false);
                            builder.setTitle("Aviso");
                            builder.setMessage("Seu perfil iniciou uma sessão em outro dispositivo.\nVocê será redirecionado para a página de perfil.");
                            // The dialog cannot be cancelled. Its OK opens ActivityPerfil, started
                            // from Globals.c rather than from this activity.
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                    Globals.c.startActivity(intent);


                                }
                            });
                            builder.show();

                        }

                    } catch (Exception e) {
                        if (Globals.debug) {
                            Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            httpRequest.execute(Globals.apiurl + "/profile/checkconnection", "POST", configHttp.config(), "SETPOS");
        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
