/*
 * Runs the password reset screen opened from a link. onCreate lays out the form and keeps the last
 * path segment of the intent's data as the reset token. actAlterar checks the two password fields
 * locally, then posts them to the reset endpoint with that token in the URL. The reply leads to an
 * error dialog, a dialog that returns to ActivityEsqueci to ask for a new link, or a success
 * dialog that opens ActivityLogin. The sending flag is set on a tap and cleared on every exit, so
 * only one request runs at a time, and token carries the link from onCreate to the request.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTrocaSenha extends AppCompatActivity {

    /**
     * Set when a change attempt starts; cleared when the local checks fail or when the server
     * reply, good or bad, has been handled.
     */
    protected boolean sending = false;
    /**
     * Filled in onCreate from the opening link and appended to the reset URL; stays empty if
     * anything throws before it is assigned.
     */
    protected String token = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troca_senha);

        // Set before the try because the catch block's dialog and its intent are built from
        // Globals.c.
        Globals.c = this;

        try {

            int m;

            final LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);

            // Tablets focus the password field at once; phones are held in portrait and let the
            // container take focus first.
            if (Utils.isTablet(Globals.c)) {

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Same width-based padding as the ticket screen, e.g. density 2 and width 2400 px
                // give 180 dp, 360 px.
                m = Math.round((dm.widthPixels / dm.density / 100) * 30 / 2);

                // define margem lateral
                blockstartedit.setPadding(Utils.pixel(m), 0, Utils.pixel(m), Utils.pixel(50));

                // foco nessa tela
                EditText senha = (EditText) this.findViewById(R.id.senha);
                senha.setFocusable(true);
                senha.requestFocus();

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);
            }

            // pegar o link

            Intent intent= getIntent();
            intent.getAction();
            // String.valueOf turns a missing Uri into the text "null", so no exception is raised
            // here and the token becomes "null".
            String data = String.valueOf(intent.getData());

            // split drops trailing empty strings, so a path ending in /reset/abc and one ending in
            // /reset/abc/ both give the token abc.
            String[] parts = data.split("/");

            token = parts[parts.length-1];

        }
        catch(Exception e) {

            // Any exception in layout setup or link parsing lands here. The dialog can only be
            // closed with OK, which sends the user to ActivityEsqueci to ask for a new link.
            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
            builder.setTitle("Cine Tela");
            builder.setCancelable(false);
            builder.setMessage("Recuperar Senha.\nO link de acesso apresenta um erro.\nClique em OK e envie outro pedido de senha.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(Globals.c, ActivityEsqueci.class);
                    startActivity(intent);

                }
            });
            builder.show();
        }

    }

    // ao pressionar botao Alterar
    public void actAlterar(View v) {

        try {

            // Taps made while offline never reach the checks below; OK on this dialog opens
            // ActivityHome.
            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Cine Tela");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);

                    }
                });
                builder.show();

            } else {

                // msg stays this same empty literal until a check fails, and each check runs only
                // while msg is still that literal, so the == test with "" holds and the first
                // failure's text is the one shown.
                String msg = "";

                // verifica se esta enviando
                if (!sending) {

                    sending = true;

                    // The new password goes into Globals.senha before validation, so it is stored
                    // even when the checks below reject it.
                    Globals.senha = ((EditText) this.findViewById(R.id.senha)).getText().toString();
                    String senhaconfirma = ((EditText) this.findViewById(R.id.senhaconfirma)).getText().toString();

                    // verifica se senha e iguais
                    if ((msg == "") && (!Globals.senha.equals(senhaconfirma))) {
                        msg = "A senha e confirmação de senha são diferentes.";
                    }

                    // The strength rules are applied by Validates.ispassword; this text is shown
                    // only when the two fields already match.
                    if ((msg == "") && (!Validates.ispassword(Globals.senha))) {
                        msg = "Sua senha deve conter no mínimo 8 caracteres;\nPelo menos uma letra maiúscula;\nPelo menos uma letra minúscula;\nPelo menos um número.";
                    }

                    // se passou de todas verificações
                    if (msg == "") {

                        // mostra loader
                        Loader.Create((LinearLayout) findViewById(R.id.load));

                        // monta header
                        List<ElementHttp> headers = new ArrayList<ElementHttp>();
                        headers.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));

                        // monta datas
                        List<ElementHttp> datas = new ArrayList<ElementHttp>();
                        // Both fields are sent in the body so the server can repeat the match
                        // check, while the token goes in the URL path instead.
                        datas.add(new ElementHttp("new_password", Globals.senha));
                        datas.add(new ElementHttp("password_confirmation", senhaconfirma));

                        // The request URL is the reset path with token appended as is, so an empty
                        // token posts to the bare reset path.
                        JsonHttp configHttp = new JsonHttp();
                        configHttp.setHeaders(headers);
                        configHttp.setDatas(datas);

                        (new HttpControl() {
                            @Override
                            public void onPostExecute(String response) {

                                try {

                                    JSONObject json = new JSONObject(response);

                                    // This endpoint's data.error is read as an array and only its
                                    // first entry is shown; an empty array throws and ends in the
                                    // generic failure dialog.
                                    if (json.getJSONObject("data").has("error")) {

                                        // When data also has recupera, OK leads to
                                        // ActivityEsqueci; without it the dialog just closes and
                                        // the user can try again.
                                        if (json.getJSONObject("data").has("recupera")) {

                                            JSONArray msg = json.getJSONObject("data").getJSONArray("error");

                                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTrocaSenha.this, R.style.AlertDialogStyle);
                                            builder.setTitle("Recuperar senha");
                                            builder.setCancelable(false);
                                            builder.setMessage(msg.getString(0));
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    Intent intent = new Intent(Globals.c, ActivityEsqueci.class);
                                                    startActivity(intent);

                                                }
                                            });
                                            builder.show();

                                        } else {

                                            JSONArray msg = json.getJSONObject("data").getJSONArray("error");

                                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTrocaSenha.this, R.style.AlertDialogStyle);
                                            builder.setTitle("Recuperar senha");
                                            builder.setCancelable(false);
                                            builder.setMessage(msg.getString(0));
                                            builder.setPositiveButton("OK", null);
                                            builder.show();

                                        }
                                    } else {

                                        // A reply with neither error nor success shows no dialog;
                                        // the loader is still hidden and the flag cleared after
                                        // this branch.
                                        if (json.getJSONObject("data").has("success")) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTrocaSenha.this, R.style.AlertDialogStyle);
                                            builder.setTitle("Recuperar senha");
                                            builder.setCancelable(false);
                                            builder.setMessage("Senha alterada com sucesso.");
                                            // The success dialog can only be closed with OK, which
                                            // opens ActivityLogin.
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    Intent intent = new Intent(Globals.c, ActivityLogin.class);
                                                    startActivity(intent);

                                                }
                                            });
                                            builder.show();

                                        }

                                    }

                                    // Reached after every branch that parses without throwing. An
                                    // exception jumps straight to the catch, which does the same and
                                    // says the password was not changed.
                                    Globals.loader.setVisibility(View.GONE);
                                    sending = false;

                                } catch (Exception e) {
                                    if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                    Globals.loader.setVisibility(View.GONE);
                                    sending = false;

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTrocaSenha.this, R.style.AlertDialogStyle);
                                    builder.setTitle("Recuperar senha");
                                    builder.setCancelable(false);
                                    builder.setMessage("Não foi possível alterar a senha.\nTente novamente mais tarde.");
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                }

                            }
                        })
                                .execute(Globals.apiurl + "/user/password/reset/"+token, "POST", configHttp.config(), "TROCASENHA");

                    } else {

                        // libera novo envio
                        sending = false;

                        // exibe mensagem
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        // A local check failure uses the title Cadastro and makes no request.
                        builder.setTitle("Cadastro");
                        builder.setCancelable(false);
                        builder.setMessage(msg);
                        builder.setPositiveButton("OK", null);
                        builder.show();

                    }

                }
            }
        } catch (Exception e) {
            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // ao pressionar botao Login
    public void actLogin(View v) {
        // Uses the same offline guard as actAlterar; when online it opens ActivityLogin without
        // touching the token or the fields.
        try {

            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Cine Tela");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);

                    }
                });
                builder.show();

            } else {

                Intent intent = new Intent(Globals.c, ActivityLogin.class);
                startActivity(intent);

            }

        } catch (Exception e) {
            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty so the back button does nothing; the screen is left only through the buttons or a
     * dialog's OK.
     */
    @Override
    public void onBackPressed() {
    }

}
