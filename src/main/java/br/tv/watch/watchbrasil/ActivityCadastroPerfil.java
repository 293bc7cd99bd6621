/*
 * Creates a profile from a typed name and a chosen avatar, then moves on to profile selection.
 * onCreate sets orientation and layout padding by device type. actCriar checks the network and the
 * name, then POSTs nome and foto to /profile/create with the bearer token. When the server accepts
 * it, a second request GETs /profile, stores the list and image prefixes in Globals and opens
 * ActivityPerfil; when it refuses, the server's message is shown. The sending flag spans both
 * requests and blocks a second submission until a reply has been handled.
 */
package br.tv.watch.watchbrasil;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile creation, opened when the account has no profile. The server stores the profile, then
 * the profile list is fetched again and ActivityPerfil opens, where the new profile is chosen.
 */
public class ActivityCadastroPerfil extends AppCompatActivity {

    /**
     * True from a valid tap on Criar until the create request fails, the server reports an error,
     * or the profile list reply is handled. While it is true, further taps only run the offline
     * check, so the profile is not posted twice.
     */
    protected boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_perfil);

        // Dialogs and intents in actCriar and its callbacks go through Globals.c, so it must point
        // at this screen before any tap.
        Globals.c = this;

        try {

            final LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);

            if (Utils.isTablet(Globals.c)) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Each side gets 15% of the screen width in density-independent units. For
                // example, widthPixels 2560 at density 2.0 is 1280, and 1280 / 100 * 30 / 2 gives
                // 192, which Utils.pixel receives for both sides.
                int m = Math.round((dm.widthPixels / dm.density / 100) * 30 / 2);
                blockstartedit.setPadding(Utils.pixel(m), 0, Utils.pixel(m), Utils.pixel(50));

            } else {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // The container takes focus ahead of its children and can hold focus in touch
                // mode, so the name field does not get focus first when the screen opens.
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);

            }

        } catch (Exception e) {
            // When Globals.debug is set, a setup error shows a toast. The screen keeps whatever
            // was applied before the throw.
            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // ao pressionar botao Criar perfil
    public void actCriar(View v) {
        try {

            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                builder.show();

            } else if (!sending) {

                // trim makes a name of only spaces count as empty.
                String nome = ((EditText) findViewById(R.id.nome)).getText().toString().trim();

                if (nome.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                    builder.setTitle("Perfil");
                    builder.setCancelable(false);
                    builder.setMessage("Informe o nome do perfil.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }

                // Set only after the name check, so an empty name leaves the button usable.
                sending = true;

                // The chosen avatar's file name is the tag of its radio button.
                RadioGroup avatares = (RadioGroup) findViewById(R.id.avatares);
                String foto = findViewById(avatares.getCheckedRadioButtonId()).getTag().toString();

                Loader.Create((LinearLayout) findViewById(R.id.load));

                List<ElementHttp> headers = new ArrayList<ElementHttp>();
                headers.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                List<ElementHttp> datas = new ArrayList<ElementHttp>();
                datas.add(new ElementHttp("nome", nome));
                datas.add(new ElementHttp("foto", foto));

                JsonHttp configHttp = new JsonHttp();
                configHttp.setHeaders(headers);
                configHttp.setDatas(datas);

                new HttpControl() {
                    @Override
                    public void onPostExecute(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            // The server reports a failure as an error object inside data. Its
                            // message is shown, and sending is cleared so the user can correct the
                            // name and retry.
                            if (json.getJSONObject("data").has("error")) {

                                Globals.loader.setVisibility(View.GONE);
                                sending = false;

                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCadastroPerfil.this, R.style.AlertDialogStyle);
                                builder.setTitle("Perfil");
                                builder.setCancelable(false);
                                builder.setMessage(json.getJSONObject("data").getJSONObject("error").getString("message"));
                                builder.setPositiveButton("OK", null);
                                builder.show();

                            } else {

                                // The list is fetched again, as after a login, so ActivityPerfil
                                // draws the new profile whatever Globals.primeiroperfil holds.
                                List<ElementHttp> headersPerfis = new ArrayList<ElementHttp>();
                                headersPerfis.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                                JsonHttp configPerfis = new JsonHttp();
                                configPerfis.setHeaders(headersPerfis);

                                new HttpControl() {
                                    @Override
                                    public void onPostExecute(String result) {
                                        try {
                                            // The list reply nests the profiles at
                                            // data.success.data, with the two image prefixes
                                            // beside them. Any missing key throws before
                                            // ActivityPerfil opens.
                                            JSONObject success = new JSONObject(result).getJSONObject("data").getJSONObject("success");
                                            JSONArray perfis = success.getJSONArray("data");
                                            Globals.jsonperfis = perfis;
                                            Globals.cdnperfil = success.getString("cdnperfil");
                                            Globals.cdnhighlight = success.getString("cdnhighlight");

                                            Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        // These run whether or not the list parsed, so the loader
                                        // always hides and Criar works again.
                                        Globals.loader.setVisibility(View.GONE);
                                        sending = false;
                                    }
                                }.execute(Globals.apiurl + "/profile", "GET", configPerfis.config(), "PERFIS");

                            }

                        } catch (Exception e) {
                            // A reply that is not JSON or has no data object lands here and also
                            // frees the button.
                            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            Globals.loader.setVisibility(View.GONE);
                            sending = false;
                        }
                    }
                }.execute(Globals.apiurl + "/profile/create", "POST", configHttp.config(), "CADASTROPERFIL");

            }

        } catch (Exception e) {
            // This only covers the synchronous part of the tap. Each reply handles its own errors
            // inside its callback.
            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back does nothing: an account needs a profile before going on.
     */
    @Override
    public void onBackPressed() {
    }

}
