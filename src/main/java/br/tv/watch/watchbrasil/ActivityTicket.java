/*
 * Shows the ticket screen, sends the typed code to the subscription ticket endpoint and, when the
 * reply has no error, opens the registration screen. onCreate sizes and focuses the form.
 * actValidarTicket and actLogin are button handlers that first check the network and send the user
 * home when it is down. The sending field is shared between the click handler and the response
 * callback, so only one request runs at a time. Globals.c and Globals.ticket are written here for
 * other code to read.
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

public class ActivityTicket extends AppCompatActivity {

    /**
     * True from the moment a validation request starts until its reply has been handled; while it
     * is true, further taps on the validate button do nothing.
     */
    protected boolean sending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        // Dialogs and intents in this file are built from Globals.c, so it is set before the try
        // block and again each time this screen is created.
        Globals.c = this;

        try {

            int m;

            final LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);

            // Tablets get wide side padding and focus on the code field. Phones are locked to
            // portrait and the container takes focus ahead of its children, so the container, not
            // the field, can take the first focus.
            if (Utils.isTablet(Globals.c)) {

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Side padding is 15% of the screen width in dp: density 2 and width 2400 px give
                // 2400/2/100 = 12, then *30/2 = 180 dp, which Utils.pixel makes 360 px.
                m = Math.round((dm.widthPixels / dm.density / 100) * 30 / 2);

                blockstartedit.setPadding(Utils.pixel(m), 0, Utils.pixel(m), Utils.pixel(50));

                EditText ticket = (EditText) this.findViewById(R.id.ticket);
                ticket.setFocusable(true);
                ticket.requestFocus();

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);

            }

        } catch (Exception e) {
            // Layout or sizing errors are swallowed; the exception message appears only when
            // Globals.debug is set.
            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // ao pressionar botao Validar ticket
    public void actValidarTicket(View v) {
        try {

            // When offline no request is made, and because the dialog cannot be cancelled, its OK
            // button, which leads to ActivityHome, is the only way out.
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

                // A tap while a request is in flight falls through with no feedback.
                if (!sending) {

                    sending = true;

                    // The typed code is stored in Globals.ticket before sending, so it stays there
                    // even when the server rejects it.
                    Globals.ticket = ((EditText) this.findViewById(R.id.ticket)).getText().toString();

                    // mostra loader
                    Loader.Create((LinearLayout) findViewById(R.id.load));

                    // monta header
                    List<ElementHttp> headers = new ArrayList<ElementHttp>();
                    headers.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));

                    // monta datas
                    List<ElementHttp> datas = new ArrayList<ElementHttp>();
                    // The code travels as the form field codigo_promocional, matching the
                    // urlencoded content type set above.
                    datas.add(new ElementHttp("codigo_promocional", Globals.ticket));

                    // The request is sent right after the callback below is defined; sending stays
                    // true until that callback has handled the reply.
                    JsonHttp configHttp = new JsonHttp();
                    configHttp.setHeaders(headers);
                    configHttp.setDatas(datas);

                    (new HttpControl() {
                        @Override
                        public void onPostExecute(String response) {

                            try {

                                JSONObject json = new JSONObject(response);

                                // Only the presence of data.error decides the outcome; any other
                                // data object, even an empty one, counts as success.
                                if (json.getJSONObject("data").has("error")) {

                                    Globals.loader.setVisibility(View.GONE);
                                    sending = false;

                                    // Expects data.error to be an object holding a message string;
                                    // any other shape throws and ends in the generic failure
                                    // dialog.
                                    String error = json.getJSONObject("data").getJSONObject("error").getString("message");

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTicket.this, R.style.AlertDialogStyle);
                                    builder.setTitle("Ticket");
                                    builder.setCancelable(false);
                                    builder.setMessage(error);
                                    builder.setPositiveButton("OK", null);
                                    builder.show();

                                } else {
                                    // On success ActivityCadastro is started, and the loader and
                                    // flag are still reset after this branch.
                                    Intent intent = new Intent(Globals.c, ActivityCadastro.class);
                                    startActivity(intent);
                                }

                            } catch (Exception e) {
                                // A response that is not JSON or lacks "data" ends here with a
                                // message. The lines below still hide the loader and clear the flag.
                                if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();

                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTicket.this, R.style.AlertDialogStyle);
                                builder.setTitle("Ticket");
                                builder.setCancelable(false);
                                builder.setMessage("Não foi possível validar o ticket.\nTente novamente mais tarde.");
                                builder.setPositiveButton("OK", null);
                                builder.show();
                            }

                            // Runs after every path through the try, including the success branch,
                            // so the flag is cleared even though another screen has been started.
                            Globals.loader.setVisibility(View.GONE);
                            sending = false;
                        }
                    })
                            .execute(Globals.apiurl + "/subscription/ticket", "POST", configHttp.config(), "LOGIN");

                }

            }

        } catch (Exception e) {
            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // ao pressionar botao Login
    public void actLogin(View v) {
        try {

            // Uses the same offline guard as the validate button; when online it only opens
            // ActivityLogin and sends nothing.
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
     * Left empty so the back button does nothing here; the screen is left only through the buttons
     * or a dialog.
     */
    @Override
    public void onBackPressed() {
    }

}
