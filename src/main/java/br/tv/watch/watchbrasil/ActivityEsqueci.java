/*
 * Lets the user request a password-recovery email. The screen is laid out by device type, the
 * typed address is validated, and it is posted to the API's /user/esqueci-minha-senha endpoint.
 * actEnviar drives the flow: it checks connectivity, ignores taps while a request is in flight,
 * stores the address in Globals.email, shows the loader and sends a form-encoded POST. Its
 * callback either confirms and leads to ActivityLogin or shows a failure dialog. Globals.c is
 * pointed at this activity in onCreate, and most dialogs, toasts and intents here are built from
 * it. The back key does not leave this screen.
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

import org.json.JSONObject;

public class ActivityEsqueci extends AppCompatActivity {

    /**
     * Set just before the request goes out and cleared once the response has been handled; while
     * it is true, taps on the send button do nothing.
     */
    protected boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueci);
        // Globals.c is set before anything else because most of the dialogs, toasts and intents
        // below are built from that shared context rather than from this.
        Globals.c = this;

        try {


            LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);
            // Phones get a fixed portrait layout. The container is made focusable ahead of its
            // children, so the container, rather than the email field, can take the initial focus.
            if (!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);

            } else {
                // Tablets get landscape, with the form narrowed by side padding and the email
                // field focused directly.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Side padding is 15% of the width in dp, which Utils.pixel turns back into pixels,
                // e.g. density 2 and width 2560 give 2560÷2/100×30/2 = 192 dp, 384 px.
                int m = Math.round(((dm.widthPixels / dm.density) / 100) * 30 / 2);

                // The bottom padding is a fixed 50 dp, passed through Utils.pixel like the sides.
                blockstartedit.setPadding(Utils.pixel(m), 0, Utils.pixel(m), Utils.pixel(50));

                EditText email = (EditText) findViewById(R.id.email);
                email.setFocusable(true);
                email.requestFocus();
            }


        }catch(Exception e){
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Send action with three gates: connectivity, the in-flight flag and address validity. Only
     * when all three pass is the request marked in flight and sent.
     */
    public void actEnviar(View view){
        try {
            if (!Utils.isNetworkAvailable()) {

                // Without a connection nothing is sent and sending is left unchanged. The dialog
                // cannot be cancelled, and its OK opens ActivityHome.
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

            } else if (!sending) {
                String email = ((EditText) findViewById(R.id.email)).getText().toString();
                // An address rejected by Validates.isemail gets a dismiss-only dialog and leaves
                // sending false, so the user can correct it and tap again.
                if (!Validates.isemail(email)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                    builder.setTitle("Watch Brasil");
                    builder.setCancelable(false);
                    builder.setMessage("Email inválido. Por favor, preencha corretamente");
                    builder.setPositiveButton("OK", null);
                    builder.show();

                } else {
                    // The flag is raised before any other work, so a second tap that arrives while
                    // the request is being built or awaited is ignored.
                    sending = true;
                    // The address is stored in Globals.email, and the request body below reads it
                    // back from there.
                    Globals.email = ((EditText) findViewById(R.id.email)).getText().toString();

                    // Loader.Create receives the load container, while the callbacks later hide
                    // Globals.loader rather than this layout directly.
                    Loader.Create((LinearLayout) findViewById(R.id.load));


                    // The body is sent form-encoded: the email field plus api=true. JsonHttp
                    // carries both as a header list and a data list.
                    List<ElementHttp> headers = new ArrayList<ElementHttp>();
                    headers.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));

                    List<ElementHttp> datas = new ArrayList<ElementHttp>();
                    datas.add(new ElementHttp("email", Globals.email));
                    datas.add(new ElementHttp("api", "true"));

                    JsonHttp configHttp = new JsonHttp();
                    configHttp.setHeaders(headers);
                    configHttp.setDatas(datas);

                    // The anonymous HttpControl is an inner object of this activity, so its
                    // callback can clear sending and build dialogs on ActivityEsqueci.this.
                    HttpControl httpRequest = new HttpControl() {

                        public void onPostExecute(String result) {
                            try {
                                // A result that is not valid JSON throws here, and the catch below
                                // routes it to falhou.
                                JSONObject json = new JSONObject(result);

                                // A "data" object without "success" and a response without a
                                // "data" object both end in the failure dialog below.
                                if (json.getJSONObject("data").has("success")) {
                                    // On success the loader is hidden and the button freed before
                                    // the confirmation shows; its OK opens ActivityLogin.
                                    Globals.loader.setVisibility(View.GONE);

                                    sending = false;

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEsqueci.this, R.style.AlertDialogStyle);
                                    builder.setTitle("Esqueceu a senha");
                                    builder.setCancelable(false);
                                    builder.setMessage("Um email com um link de recuperação foi enviado para seu endereço eletronico.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(Globals.c, ActivityLogin.class);
                                            startActivity(intent);

                                        }
                                    });
                                    builder.show();
                                } else {
                                    falhou();
                                }

                            } catch (Exception e) {
                                if (Globals.debug) {
                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                // Parsing or lookup errors end the same way as a missing success
                                // key, after a toast shown only in debug mode.
                                falhou();
                            }
                        }

                        /** Hides the loader, frees the send button and says the link was not sent. */
                        private void falhou() {
                            Globals.loader.setVisibility(View.GONE);
                            sending = false;

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEsqueci.this, R.style.AlertDialogStyle);
                            builder.setTitle("Esqueceu a senha");
                            builder.setCancelable(false);
                            builder.setMessage("Não foi possível enviar o email de recuperação.\nTente novamente mais tarde.");
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        }
                    };
                    // The arguments are the endpoint URL, the method, the encoded config from
                    // configHttp.config() and the tag "LOGIN". The reply arrives later in
                    // onPostExecute.
                    httpRequest.execute(Globals.apiurl + "/user/esqueci-minha-senha", "POST", configHttp.config(), "LOGIN");
                }
            }
        }catch(Exception e){
            // Exceptions raised before the request goes out are only shown as a toast in debug
            // mode.
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Back-to-login action. With a connection it opens ActivityLogin. Without one it shows the
     * same no-connection dialog as actEnviar, whose OK leads to ActivityHome.
     */
    public void actLogin(View view){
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
                Intent intent = new Intent(Globals.c, ActivityLogin.class);
                startActivity(intent);
            }

        }catch(Exception e){
            if(Globals.debug) {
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
