/*
 * Builds the rentals screen for the current profile: phones are locked to portrait and tablets to
 * landscape, then the screen checks the network, loads the profile avatar, draws one captioned,
 * horizontally scrolling row of covers per rental group, and asks the server whether this
 * profile's session is still valid. All input comes from shared state in Globals: the profile
 * JSON, the group labels, the id lists per label, the title catalog and the current context. Each
 * forward navigation first adds an entry to goBack, and the back key hands control to goBack.act.
 * When the network is down, each entry point shows the same blocking dialog, whose only button
 * opens ActivityHome.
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

public class ActivityAlugue extends AppCompatActivity {

    /**
     * Image file name taken from the profile's "foto" key and appended to Globals.cdnperfil to
     * form the avatar URL; only onCreate assigns it.
     */
    private String foto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alugue);

        // Every dialog, intent and toast in this class, including those built in callbacks, uses
        // Globals.c as its context, so it must point at this activity before Utils.isTablet or any
        // builder below reads it.
        Globals.c = ActivityAlugue.this;

        try {

            if (!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // When offline, nothing else is built: the avatar, the rows and the session check are
            // all skipped, and the dialog cannot be dismissed without going to ActivityHome.
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        ActivityAlugue.this.startActivity(intent);
                    }
                });
                builder.show();
            } else {

                // getString throws if the profile JSON has no "foto" key, and the outer catch then
                // skips the avatar, the list and verifyAuth together.
                foto = Globals.jsonperfil.getString("foto");

                ImageView avatar = (ImageView) findViewById(R.id.avatar);
                Picasso.with(ActivityAlugue.this).load(Globals.cdnperfil + foto).into(avatar);

                // Tapping the avatar asks for confirmation. "Não" only closes the dialog, while
                // "Sim" opens ActivityPerfil with changeProfile set to true.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                        builder.setTitle("Perfil");
                        builder.setCancelable(false);
                        builder.setMessage("Você deseja trocar de perfil?");
                        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                goBack.add("A", "");
                                final Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                intent.putExtra("changeProfile", true);
                                ActivityAlugue.this.startActivity(intent);
                            }
                        });
                        builder.show();
                    }
                });

                // The rows are built first; verifyAuth only starts a request, so its warning
                // dialog can appear later over a finished list.
                mklist();
                verifyAuth();
            }
        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds the rental rows from Globals.alugueistitle, whose entries are arrays holding the
     * group label at index 0. Each label is looked up in Globals.alugueis to get title ids, and
     * each id is resolved in Globals.titles to get the cover. The network check is repeated here
     * because this public method can also run apart from onCreate.
     */
    public void mklist() {

        try {
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        ActivityAlugue.this.startActivity(intent);
                    }
                });
                builder.show();
            } else {

                // Divisor that sets how many covers fit across the screen width: 2.5 on phones and
                // 5.5 on tablets.
                double wc;

                if (!Utils.isTablet(Globals.c)) {
                    wc = 2.5;
                } else {
                    wc = 5.5;
                }

                // One size object is shared by every cover, with a height-to-width ratio of 31:22.
                // Example: with screenwidth 1080 on a phone, the width is (int)(1080 / 2.5) = 432
                // and the height is (int)(432.0 * 31 / 22) = (int)608.7 = 608.
                final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) (Globals.screenwidth / wc), (int) ((Globals.screenwidth / wc) * 31 / 22));
                parms.setMargins(Utils.pixel(1), Utils.pixel(1), Utils.pixel(1), Utils.pixel(1));

                final LinearLayout layout = (LinearLayout) findViewById(R.id.linear);
                // Clearing first means a repeated call replaces the rows instead of adding them a
                // second time.
                layout.removeAllViews();

                for (int j = 0; j < Globals.alugueistitle.length(); j++) {

                    JSONArray item = (JSONArray) Globals.alugueistitle.get(j);
                    String titulolabel = (String) item.get(0);

                    // A label with no entry in the map gives null here, and the size() call below
                    // then throws. The outer catch ends the loop, and the rows built so far stay
                    // on screen.
                    final ArrayList<Integer> listtitulos = Globals.alugueis.get(titulolabel);

                    // Groups with an empty id list get neither a caption nor a strip.
                    if (listtitulos.size() > 0) {

                        TextView textView = new TextView(this);
                        textView.setText(titulolabel);
                        if (!Utils.isTablet(Globals.c)) {
                            // Tablets pass twice the phone's value to setTextSize.
                            textView.setTextSize(Utils.pixel(10));
                        } else {
                            textView.setTextSize(Utils.pixel(20));
                        }
                        textView.setPadding(Utils.pixel(8), Utils.pixel(20), 0, Utils.pixel(8));
                        layout.addView(textView);

                        final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
                        LinearLayout layoutscroll = new LinearLayout(this);

                        for (int i = 0; i < listtitulos.size(); i++) {

                            // The catalog is keyed by the title id written as a string.
                            final JSONObject titulo = Globals.titles.getJSONObject(listtitulos.get(i).toString());
                            ImageView imageView = new ImageView(this);

                            // An empty "cover" falls back to the padded app logo on a dark grey
                            // background. Otherwise the URL is imgcdn + imgurl + cover + "/ks/" +
                            // ks.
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
                            // The title id is stored as the view id, so the shared click handler
                            // reads which title was tapped from v.getId().
                            imageView.setId(listtitulos.get(i));
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    try {
                                        // The chosen title and its content type are stored in
                                        // Globals before ActivityVideo starts. An id_kaltura of
                                        // "0" marks the title as "SEASON", and any other value
                                        // leaves it as "VIDEO".
                                        Globals.title = v.getId();
                                        goBack.add("A", "");
                                        Intent intent = new Intent(Globals.c, ActivityVideo.class);
                                        JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());
                                        Globals.tipoconteudo = "VIDEO";
                                        if(titulo.getString("id_kaltura").equals("0")){
                                            Globals.tipoconteudo = "SEASON";
                                        }
                                        ActivityAlugue.this.startActivity(intent);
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
                        horizontalScrollView.addView(layoutscroll);
                        layout.addView(horizontalScrollView);
                    }
                }
            }
        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens ActivityMenu after adding a goBack entry; the view argument is not read.
     */
    public void actMenu(View view) {
        try {
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        ActivityAlugue.this.startActivity(intent);
                    }
                });
                builder.show();
            } else {
                goBack.add("A", "");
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
     * Opens ActivityBusca after adding a goBack entry, under the same network check as actMenu;
     * the view argument is not read.
     */
    public void actBusca(View view) {
        try {
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        ActivityAlugue.this.startActivity(intent);
                    }
                });
                builder.show();
            } else {
                goBack.add("A", "");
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
     * super.onBackPressed is not called, so the back key neither finishes this activity by default
     * nor does anything beyond goBack.act.
     */
    @Override
    public void onBackPressed() {
        goBack.act();
    }

    /**
     * POSTs the profile's id_perfis and the device id to /profile/checkconnection, with the token
     * sent as a bearer Authorization header. The reply is read as data.success.conexao_valida. For
     * example, {"data":{"success":{"conexao_valida":0}}} raises the non-cancelable warning that
     * leads to ActivityPerfil, while 1 does nothing.
     */
    public void verifyAuth() {

        try {
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil", Globals.jsonperfil.getString("id_perfis")));
            datas.add(new ElementHttp("token", Globals.deviceandroidid));

            JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);

            // The result arrives as a string in onPostExecute. A reply without the expected keys
            // throws inside it and is swallowed by its own catch, so no dialog appears.
            new HttpControl() {

                @Override
                public void onPostExecute(final String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        json = json.getJSONObject("data").getJSONObject("success");
                        if (json.getInt("conexao_valida") == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                            builder.setCancelable(false);
                            builder.setTitle("Aviso");
                            builder.setMessage("Seu perfil iniciou uma sessão em outro dispositivo.\nVocê será redirecionado para a página de perfil.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                    // The response handler builds its dialog and intent from
                                    // Globals.c, not from this activity.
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
            }.execute(Globals.apiurl + "/profile/checkconnection", "POST", configHttp.config(), "SETPOS");
        } catch (Exception e) {
            // This catch only covers building the request, for example a profile JSON that lacks
            // "id_perfis"; in that case no request is sent.
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
