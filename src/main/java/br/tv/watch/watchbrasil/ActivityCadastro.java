/*
 * Implements the sign-up screen. It sets orientation and padding by device type and turns the
 * phrase "Termos de Uso e Privacidade" in the terms text into a link that opens the terms in a
 * scrolling dialog. actCadastrar checks e-mail format, matching confirmation and password strength
 * in that order and shows only the first failure in a dialog. A valid form is posted to /user; on
 * success the returned token goes to Globals.token, e-mail and password are saved in shared
 * preferences, and ActivityCadastroPerfil opens. The sending flag blocks another submission until
 * a validation failure or the handled reply clears it.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityCadastro extends AppCompatActivity {

    /**
     * Set when a submission starts. It is cleared on a validation failure and in every path of the
     * reply handler, so repeated taps send at most one request at a time.
     */
    protected boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);

        // Set first because Utils.isTablet and the dialog builders, including those in the terms
        // link, take Globals.c as their context.
        Globals.c = this;

        try {
            final LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);

            if(!Utils.isTablet(Globals.c)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // With FOCUS_AFTER_DESCENDANTS the container takes focus only when no child wants
                // it, and being focusable in touch mode lets it hold that focus.
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);
            }
            else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Half of 30% of the screen width in dp, computed in float because density is a
                // float. Example: 1920 px at density 2 is 960 dp, giving 144 dp of padding on each
                // side.
                int m = Math.round((dm.widthPixels / dm.density) / 100 * 30 /2);

                blockstartedit.setPadding(Utils.pixel(m),0,Utils.pixel(m),Utils.pixel(50));

                // On tablets the e-mail box is made focusable and takes focus as soon as the
                // screen opens.
                EditText email = (EditText)findViewById(R.id.email);
                email.setFocusable(true);
                email.requestFocus();
            }

            final TextView termo = (TextView)findViewById(R.id.termo);

            // Clicking the link shows the terms string in a padded TextView wrapped in a
            // ScrollView, so long text scrolls inside the dialog.
            ClickableSpan termosdeuso = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    TextView textTermo = new TextView(Globals.c);
                    textTermo.setText(R.string.termos_de_uso_e_privacidade);
                    textTermo.setPadding(Utils.pixel(10),Utils.pixel(10),Utils.pixel(10),Utils.pixel(10));

                    ScrollView scroll = new ScrollView(Globals.c);
                    scroll.setPadding(Utils.pixel(10),Utils.pixel(10),Utils.pixel(10),Utils.pixel(10));
                    scroll.addView(textTermo);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
                    builder.setTitle("Watch Brasil - Termos de Uso e Privacidade");
                    builder.setView(scroll);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            };

            // The phrase must appear exactly in the termo view's text, because makeLinks finds it
            // with indexOf.
            makeLinks(termo, new String[]{"Termos de Uso e Privacidade"},new ClickableSpan[]{termosdeuso});
        }
        catch(Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Does not call super, so the back key leaves this screen open.
     */
    @Override
    public void onBackPressed(){
    }

    /**
     * Opens ActivityLogin, or when offline shows the dialog leading to ActivityHome.
     */
    public void actLogin(final View view){
        try  {

            // Verifica conexão com internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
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
            }
            else{
                Intent intent = new Intent(Globals.c, ActivityLogin.class);
                startActivity(intent);
            }
        }
        catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Validates the form and posts it. The guard is set before validation and is not reset on the
     * offline path, which returns before it is set.
     */
    public void actCadastrar(final View view){
        try  {

            // Verifica conexão com internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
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
            }
            else{
                String msg = "";

                if(!sending) {
                    sending = true;

                    // The fields are written straight into Globals.email and Globals.senha, so
                    // those values change even when validation fails.
                    Globals.email = ((EditText) findViewById(R.id.email)).getText().toString();
                    Globals.senha = ((EditText) findViewById(R.id.senha)).getText().toString();
                    String senhaconfirma = ((EditText) findViewById(R.id.senhaconfirma)).getText().toString();

                    // Each check runs only while msg is still empty, so only the first failure is
                    // reported. For example, a bad e-mail with mismatched passwords shows only
                    // "E-mail inválido.".
                    if (msg == "") {
                        if (!Validates.isemail(Globals.email)) {
                            msg = "E-mail inválido.";
                        }
                    }

                    if (msg == "") {
                        if (!Globals.senha.equals(senhaconfirma)) {
                            msg = "A senha e confirmação de senha são diferentes.";
                        }
                    }

                    if (msg == "") {
                        // The strength check runs last, so a mismatched confirmation is reported
                        // before a weak password.
                        if (!Validates.ispassword(Globals.senha)) {
                            msg = "Sua senha deve conter no mínimo 8 caracteres;\nPelo menos uma letra maiúscula;\nPelo menos uma letra minúscula;\nPelo menos um número.";
                        }
                    }

                    if (msg == "") {
                        /* Cria o loader de dados */
                        Loader.Create((LinearLayout) findViewById(R.id.load));

                        /* Define o callback de retorno asincrono do http enviado para esta activity, assim vamos criar eventos diferentes para cada http */
                        List<ElementHttp> headers = new ArrayList<ElementHttp>();
                        headers.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));
                        headers.add(new ElementHttp("deviceid", Globals.deviceandroidid));

                        List<ElementHttp> datas = new ArrayList<ElementHttp>();
                        datas.add(new ElementHttp("email", Globals.email));
                        datas.add(new ElementHttp("password", Globals.senha));
                        // nome is filled with the e-mail address, since no name is read from the
                        // form.
                        datas.add(new ElementHttp("nome", Globals.email));
                        datas.add(new ElementHttp("ticket", Globals.ticket));
                        datas.add(new ElementHttp("device_os", "Android " + Globals.deviceversion));
                        datas.add(new ElementHttp("device_model", Globals.devicemodel));

                        JsonHttp configHttp = new JsonHttp();
                        configHttp.setHeaders(headers);
                        configHttp.setDatas(datas);

                        HttpControl http = new HttpControl() {
                            public void onPostExecute(String result) {
                                try {
                                    JSONObject jObj = new JSONObject(result);

                                    // data.error.message is read on failure and data.success.token
                                    // on success. A reply with neither key only hides the loader
                                    // and clears the guard.
                                    if (jObj.getJSONObject("data").has("error")) {
                                        String msg = jObj.getJSONObject("data").getJSONObject("error").getString("message");

                                        // Uses ActivityCadastro.this rather than Globals.c, so the
                                        // dialog belongs to this screen.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCadastro.this, R.style.AlertDialogStyle);
                                        builder.setTitle("Cadastro");
                                        builder.setCancelable(false);
                                        builder.setMessage(msg);
                                        builder.setPositiveButton("OK", null);
                                        builder.show();
                                    } else if (jObj.getJSONObject("data").has("success")) {
                                        Globals.token = jObj.getJSONObject("data").getJSONObject("success").getString("token");

                                        SharedPreferences sharedPreferences = Globals.c.getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE);

                                        // Grava email e senha nas preferencias
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString(getString(R.string.keypreferencesemail), Globals.email);
                                        editor.putString(getString(R.string.keypreferencessenha), Globals.senha);
                                        // commit writes synchronously, so the stored values are
                                        // saved before ActivityCadastroPerfil starts.
                                        editor.commit();

                                        /* Inicia a próxima activity cadastro de perfil */
                                        Intent intent = new Intent(Globals.c, ActivityCadastroPerfil.class);
                                        startActivity(intent);
                                    }

                                    // Runs after both branches so that the loader is hidden and
                                    // the form can be submitted again.
                                    Globals.loader.setVisibility(View.GONE);
                                    sending = false;
                                } catch (Exception e) {
                                    if (Globals.debug) {
                                        Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    // Parse and missing-key errors also hide the loader and
                                    // release the form, then show a generic try-again message.
                                    Globals.loader.setVisibility(View.GONE);
                                    sending = false;

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCadastro.this, R.style.AlertDialogStyle);
                                    builder.setTitle("Cadastro");
                                    builder.setCancelable(false);
                                    builder.setMessage("Não foi possível concluir o cadastro.\nTente novamente mais tarde.");
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                }
                            }
                        };

                        // The reply is handled in onPostExecute, and sending stays true until
                        // then.
                        http.execute(Globals.apiurl + "/user", "POST", configHttp.config(), "CADASTRO");
                    }
                    else{
                        // A validation failure releases the guard at once because no request was
                        // sent.
                        sending = false;

                        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
                        builder.setTitle("Cadastro");
                        builder.setCancelable(false);
                        builder.setMessage(msg);
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                }
            }
        }
        catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Wraps the first occurrence of each links[i] in the text with clickableSpans[i]. The arrays
     * are paired by index and must have the same length. An absent phrase gives indexOf -1, and
     * setSpan then throws on the negative start.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        // The spannable is copied from the current text once, and every span goes onto this copy
        // before it replaces the text.
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod routes taps to the ClickableSpan. Without it the span is drawn but
        // tapping does nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        textView.setLinksClickable(true);
    }
}
