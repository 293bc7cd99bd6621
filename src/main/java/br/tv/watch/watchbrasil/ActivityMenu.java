/*
 * Builds the navigation menu for a signed-in profile: one button per genre from Globals, plus
 * optional rentals, home, logout and terms entries. On creation it also asks the server whether
 * the profile's session is still valid on this device. The id of the current profile is read once
 * in onCreate and reused by logout. Globals.c is pointed at this activity, so dialogs and intents
 * started from callbacks use it.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMenu extends AppCompatActivity {

    /**
     * Copied from Globals.jsonperfil in onCreate. If onCreate took the no-network branch, it stays
     * empty and logout sends an empty id_perfil.
     */
    private String id_perfis = "";

    /**
     * Sizes the home button from the screen, then either shows the no-network dialog or builds the
     * genre list and runs verifyAuth.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Globals.c = this;

        try {

            Button inicio = (Button) findViewById(R.id.inicio);

            int w;

            // Phones use the shorter screen side and tablets the longer, which matches the
            // portrait or landscape lock set next. A 1080 by 1920 screen gives w = 1080 on a phone
            // and 1920 on a tablet.
            if(!Utils.isTablet(Globals.c)) {

                if (Globals.screenwidth < Globals.screenheight) {
                    w = Globals.screenwidth;
                } else {
                    w = Globals.screenheight;
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {

                if (Globals.screenwidth > Globals.screenheight) {
                    w = Globals.screenwidth;
                } else {
                    w = Globals.screenheight;
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                inicio.setFocusable(true);
                inicio.requestFocus();

            }

            // The home button's width is the chosen side minus a fixed margin converted by
            // Utils.pixel.
            inicio.setLayoutParams(new LinearLayout.LayoutParams(w - Utils.pixel(65), LinearLayout.LayoutParams.WRAP_CONTENT));

            if(!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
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

                id_perfis = Globals.jsonperfil.getString("id_perfis");

                LinearLayout generos = (LinearLayout) findViewById(R.id.generos);

                LinearLayout.LayoutParams layoutParamscardView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamscardView.setMargins(0,0,0, Utils.pixel(2));
                LinearLayout.LayoutParams layoutParamsTextBtnCallAction = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParamsBtnCallAction = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                Button alugue = (Button) findViewById(R.id.btAlugue);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,0,0, Utils.pixel(2));

                // The rentals button is made visible only when there is at least one rental entry.
                if(Globals.alugueistitle != null && Globals.alugueistitle.length() > 0) {
                    alugue.setVisibility(View.VISIBLE);
                }

                if(Globals.generostitle != null && Globals.generostitle.length() > 0) {

                    // Each entry of generostitle is itself an array. Index 0 is the key stored as
                    // the button tag and index 1 is the visible label.
                    for (int i=0; i<Globals.generostitle.length(); i++) {

                        JSONArray item = (JSONArray) Globals.generostitle.get(i);

                        boolean hasitem = true;

                        // The "series" genre is left out when Globals.series is empty, so the menu
                        // never leads to an empty series page.
                        if (item.get(0).toString().equals("series") && Globals.series.length() == 0) {
                            hasitem = false;
                        }

                        if(hasitem) {
                            Button button = new Button (new ContextThemeWrapper(this, R.style.ButtonMenu), null, R.style.ButtonMenu);

                            // The id is the position in generostitle, not a running count, so ids
                            // skip numbers where series was left out.
                            button.setId(i);
                            button.setBackgroundColor(Color.parseColor("#e6181818"));
                            button.setText(item.get(1) + "");
                            // All genre buttons share this one params object, so they all get the
                            // same full width and 2-pixel-scaled bottom gap.
                            button.setLayoutParams(layoutParams);
                            button.setTag(item.get(0) + "");

                            button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    try {

                                        // The tag set when the button was built is handed to
                                        // ActivityGenero through Globals.genero.
                                        Globals.genero = (String) v.getTag();

                                        Intent intent = new Intent(Globals.c, ActivityGenero.class);
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        if(Globals.debug) {
                                            Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }

                            });

                            button.setFocusable(true);

                            generos.addView(button);
                        }

                    }

                }

                // Started only after the menu is built. Its reply arrives later and may put a
                // dialog over the finished menu.
                verifyAuth();

                // Focus moves back to the home button after the genre buttons are added, so on
                // tablets a remote starts from the top entry.
                inicio.setFocusable(true);
                inicio.requestFocus();

            }

        } catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Delegates to goBack.act(), the same call the back key makes.
     */
    public void actVoltar(View view) {

        try {

            goBack.act();

        } catch(Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Opens ActivityHomeLogada when online. Otherwise it shows the blocking no-network dialog,
     * whose OK button goes to ActivityHome.
     */
    public void actInicio(View view) {

        try {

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

                Intent intent = new Intent(Globals.c, ActivityHomeLogada.class);
                startActivity(intent);

            }

        } catch (Exception e) {

            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Calls the invalidate endpoint for the current profile. Then, for any response, it deletes
     * the saved password and profile but keeps the e-mail, empties Globals.jsonperfis, and goes to
     * ActivityHome.
     */
    public void actSair(View view) {

        try {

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

                List<ElementHttp> headers = new ArrayList<ElementHttp>();
                headers.add(new ElementHttp("Authorization","Bearer " + Globals.token));

                JsonHttp configHttp = new JsonHttp();
                configHttp.setHeaders(headers);

                new HttpControl() {

                    @Override
                    public void onPostExecute(String result) {

                        // The response body is never read, so the local logout happens whether or
                        // not the server accepted it.
                        try {

                            SharedPreferences sharedPreferences = Globals.c.getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The e-mail key is left in place, so the login screen still pre-fills
                            // it after logout.
                            editor.remove(getString(R.string.keypreferencessenha));
                            editor.remove(getString(R.string.keypreferencesperfil));
                            editor.commit();

                            Globals.jsonperfis = new JSONArray();

                            Intent intent = new Intent(Globals.c, ActivityHome.class);
                            startActivity(intent);

                        } catch (Exception e) {
                            if(Globals.debug) {
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                }.execute(Globals.apiurl + "/auth/invalidate?id_perfil=" + id_perfis, "GET", configHttp.config(), "SAIR");

            }

        } catch(Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        goBack.act();
    }

    /**
     * Posts the profile id and the device's Android id under the name "token". The session is
     * treated as taken over only when "conexao_valida" is exactly 0.
     */
    public void verifyAuth() {

        try {

            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            headers.add(new ElementHttp("Authorization","Bearer " + Globals.token));

            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil",Globals.jsonperfil.getString("id_perfis")));
            datas.add(new ElementHttp("token",Globals.deviceandroidid));

            JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);

            new HttpControl() {

                @Override
                public void onPostExecute(String result) {

                    try {

                        JSONObject json = new JSONObject(result);

                        // Any other value leaves the user on the menu. A missing key or malformed
                        // reply throws, and the exception only shows a toast in debug builds.
                        if (json.getJSONObject("data").getJSONObject("success").getInt("conexao_valida") == 0) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                            builder.setCancelable(false);
                            builder.setTitle("Aviso");
                            builder.setMessage("Seu perfil iniciou uma sessão em outro dispositivo.\nVocê será redirecionado para a página de perfil.");
                            // The dialog cannot be dismissed, so OK is the only way out. It opens
                            // ActivityPerfil so that a profile can be chosen again.
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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

            }.execute(Globals.apiurl + "/profile/checkconnection", "POST", configHttp.config(), "SETPOS");

        } catch(Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Opens ActivityAlugue when online. Otherwise it shows the same blocking no-network dialog as
     * the other actions.
     */
    public void actAlugue(View view) {

        try {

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

                Intent intent = new Intent(Globals.c, ActivityAlugue.class);
                startActivity(intent);

            }

        } catch(Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Shows the terms text in a padded scroll view inside a dialog. There is no network check
     * here, and the dialog stays cancelable because setCancelable is never called.
     */
    public void actPolitica(View view) {

        TextView textPolitica = new TextView(Globals.c);
        textPolitica.setText(R.string.termos_de_uso_e_privacidade);
        textPolitica.setPadding(Utils.pixel(10),Utils.pixel(10),Utils.pixel(10),Utils.pixel(10));

        ScrollView scroll = new ScrollView(Globals.c);
        scroll.setPadding(Utils.pixel(10),Utils.pixel(10),Utils.pixel(10),Utils.pixel(10));
        scroll.addView(textPolitica);

        AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
        builder.setTitle("Watch Brasil - Termos de Uso e Privacidade");
        builder.setView(scroll);
        builder.setPositiveButton("OK",null);

        builder.show();

    }

}
