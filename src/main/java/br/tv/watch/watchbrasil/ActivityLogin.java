/*
 * Drives the sign-in screen: it pre-fills the saved e-mail, posts the credentials to the auth
 * endpoint, and on success chains a second request for the account's profiles before moving on.
 * The shared `sending` flag keeps a second login from starting while the first response is
 * pending. The shared fields in Globals carry the token, credentials and profile list to the
 * screens that follow. The flow is login response, then saved preferences, then the profile
 * request, then either the profile picker or profile creation.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    /**
     * Set before the login request is sent and cleared only at the end of its response handler.
     * While it is true, further taps or keyboard actions that reach actLogin do nothing.
     */
    protected boolean sending = false;

    /**
     * Locks orientation by device type, restores the last e-mail, and makes the keyboard's done or
     * next action on the password field submit the form.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Globals.c = this;

        try{

            LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);

            // Phones are held in portrait. The container takes focus before its children, so no
            // field grabs focus when the screen opens.
            if(!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);
            } else {

                // Tablets are held in landscape with wide side padding. The e-mail field gets
                // focus, presumably so a remote or keyboard can start typing at once.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The width is integer-divided by 100 before multiplying, so the last two digits
                // are dropped. A width of 1280 or 1299 pixels both give 12 * 30 = 360 pixels of
                // padding on each side.
                int m = Math.round((dm.widthPixels / 100) * 30);
                blockstartedit.setPadding(m,0,m, Utils.pixel(50));

                EditText email = (EditText) findViewById(R.id.email);
                email.setFocusable(true);
                email.requestFocus();

            }

            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE);
            // Falls back to an empty string when no e-mail has been stored yet, which leaves the
            // field blank.
            final String smail = sharedPreferences.getString(getString(R.string.keypreferencesemail),"");

            final EditText senha = (EditText) findViewById(R.id.senha);
            final EditText email = (EditText) findViewById(R.id.email);
            email.setText(smail);

            // Treats both done and next on the password field as submit, because the password is
            // the last field of the form.
            senha.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    EditText senha = (EditText) findViewById(R.id.senha);

                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideKeyboard();
                        // Passes the password field as the view argument. actLogin ignores that
                        // argument and reads both fields by id itself.
                        actLogin(senha);
                    }

                    // Returns true for every action, including ones that are not done or next, so
                    // the default editor handling never runs for this field.
                    return true;
                }
            });

        } catch(Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Opens the password-recovery screen. Without a connection it shows a dialog that cannot be
     * dismissed, and its OK button sends the user to ActivityHome instead.
     */
    public void actEsqueci(View view) {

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

                Intent intent = new Intent(Globals.c, ActivityEsqueci.class);
                startActivity(intent);

            }

        } catch(Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Same network gate as actEsqueci, but it opens ActivityTicket.
     */
    public void actCadastro(View view) {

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

                Intent intent = new Intent(Globals.c, ActivityTicket.class);
                startActivity(intent);

            }

        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Reads and trims both fields into Globals, shows the loader, and posts a form-encoded login
     * carrying the device id header plus the OS and model fields. It reacts only to the JSON
     * object under the "data" key of the response.
     */
    public void actLogin(View view) {

        try {

            if(!sending) {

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

                    // Set before any request work starts, so a second tap that arrives while the
                    // request is in flight is ignored by the check above.
                    sending = true;

                    Globals.email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
                    Globals.senha = ((EditText) findViewById(R.id.senha)).getText().toString().trim();

                    Loader.Create((LinearLayout) findViewById(R.id.load));

                    List<ElementHttp> headers = new ArrayList<ElementHttp>();
                    headers.add(new ElementHttp("Content-Type","application/x-www-form-urlencoded"));
                    headers.add(new ElementHttp("deviceid",Globals.deviceandroidid));

                    List<ElementHttp> datas = new ArrayList<ElementHttp>();
                    datas.add(new ElementHttp("email",Globals.email));
                    datas.add(new ElementHttp("password",Globals.senha));
                    datas.add(new ElementHttp("device_os","Android " + Globals.deviceversion));
                    datas.add(new ElementHttp("device_model",Globals.devicemodel));

                    // The ticket field is sent only when Globals.ticket is non-empty.
                    if (!Globals.ticket.equals("")) {
                        datas.add(new ElementHttp("ticket", Globals.ticket));
                    }

                    JsonHttp configHttp = new JsonHttp();
                    configHttp.setHeaders(headers);
                    configHttp.setDatas(datas);

                    new HttpControl() {

                        @Override
                        public void onPostExecute(String result) {

                            try {

                                JSONObject json = new JSONObject(result);

                                // An "error" key means the server rejected the login. Its text is
                                // shown as the dialog message as-is.
                                if (json.getJSONObject("data").has("error")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this, R.style.AlertDialogStyle);

                                    builder.setTitle("Login");
                                    builder.setCancelable(false);

                                    builder.setMessage(json.getJSONObject("data").getString("error"));
                                    builder.setPositiveButton("OK", null);

                                    builder.show();

                                } else if(json.getJSONObject("data").has("success")) {

                                    Globals.token = json.getJSONObject("data").getJSONObject("success").getString("token");

                                    SharedPreferences sharedPreferences = Globals.c.getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // This saved e-mail is the value that onCreate reads back to
                                    // pre-fill the field on the next visit.
                                    editor.putString(getString(R.string.keypreferencesemail),Globals.email);
                                    editor.putString(getString(R.string.keypreferencessenha),Globals.senha);
                                    editor.commit();

                                    List<ElementHttp> headers = new ArrayList<ElementHttp>();
                                    headers.add(new ElementHttp("Authorization","Bearer " + Globals.token));

                                    JsonHttp configHttp = new JsonHttp();
                                    configHttp.setHeaders(headers);

                                    // Second request, authorised only by the new token. It runs
                                    // after the outer handler has already hidden the loader and
                                    // cleared `sending`.
                                    new HttpControl() {
                                        @Override
                                        public void onPostExecute(String result) {

                                            try {

                                                JSONObject json = new JSONObject(result);

                                                JSONArray perfis = json.getJSONObject("data").getJSONObject("success").getJSONArray("data");

                                                // A non-empty profile list goes to ActivityPerfil
                                                // along with the two CDN base strings. An empty list
                                                // means the account has no profiles yet, so
                                                // ActivityCadastroPerfil opens instead.
                                                if(perfis != null && perfis.length() > 0) {

                                                    Globals.jsonperfis = perfis;

                                                    Globals.cdnperfil = json.getJSONObject("data").getJSONObject("success").getString("cdnperfil");
                                                    Globals.cdnhighlight = json.getJSONObject("data").getJSONObject("success").getString("cdnhighlight");

                                                    Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                                    startActivity(intent);

                                                } else {

                                                    Intent intent = new Intent(Globals.c, ActivityCadastroPerfil.class);
                                                    startActivity(intent);

                                                }

                                            } catch (Exception e) {
                                                if(Globals.debug) {
                                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            }

                                        }

                                    }.execute(Globals.apiurl + "/profile", "GET", configHttp.config(), "PERFIS");

                                }

                            } catch (Exception e) {

                                if(Globals.debug) {
                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                // Reached when the response is not valid JSON or has no "data"
                                // object. The user then sees a generic failure dialog rather than
                                // a silent stop.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this, R.style.AlertDialogStyle);
                                builder.setTitle("Login");
                                builder.setCancelable(false);
                                builder.setMessage("Não foi possível entrar.\nTente novamente mais tarde.");
                                builder.setPositiveButton("OK", null);
                                builder.show();

                            }

                            // Runs after every outcome, including a response with neither "error"
                            // nor "success". In that last case nothing else happens, but the form
                            // becomes usable again.
                            Globals.loader.setVisibility(View.GONE);
                            sending = false;

                        }

                    }.execute(Globals.apiurl + "/auth/login", "POST", configHttp.config(), "LOGIN");

                }

            }

        } catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus.
     */
    private void hideKeyboard() {

        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * An empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {}

}
