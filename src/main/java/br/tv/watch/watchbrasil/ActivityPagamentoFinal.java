/*
 * Shows the last step of renting a title: it collects payment data, checks it on the device and
 * posts the purchase to the server. onCreate sets orientation and layout by device type, turns the
 * terms phrase into a link that opens a dialog, and for methods other than the token one chains
 * focus from card number to month, year and CVV. actAlugar checks the network, the alugando flag
 * and the fields, then sends a POST; the reply either opens the video or shows the server message,
 * and on code 404 it also prunes the cached rental lists. The other act methods and the back key
 * navigate through goBack or go straight to other activities. Every act method shows an offline
 * dialog leading home when no network is found.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPagamentoFinal extends AppCompatActivity {

    /**
     * True while a rental is being validated or its request is in flight. actAlugar ignores taps
     * while it is set, and clears it on a validation error, on any server reply and on a failed
     * reply, so one tap sends at most one request.
     */
    private boolean alugando = false;
    /**
     * Turns on the spinner-to-spinner focus chain. Only the delayed task in the card branch of
     * onCreate sets it, so the initial onItemSelected calls that Spinners make during layout don't
     * pop open the next picker.
     */
    private boolean load = false;
    /**
     * Profile id read from shared preferences in onCreate; it is an empty string when the key was
     * never stored.
     */
    private String id_perfis = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pagamento_final);

        // Dialogs, Intents and toasts in this class are built from Globals.c, so it is pointed at
        // this activity before anything else runs.
        Globals.c = ActivityPagamentoFinal.this;

        // Any exception during setup is swallowed, and its message only reaches the user as a
        // toast when Globals.debug is set. Every handler in this class follows the same pattern.
        try {

            LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);

            // Phones are locked to portrait, and the outer block takes focus ahead of its children
            // so no field grabs focus and raises the keyboard on open. Tablets are locked to
            // landscape and get wide side padding instead.
            if (!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Density is a float, so this is float math until the rounding and nothing is cut
                // early. The width is taken in dp, which Utils.pixel turns back into pixels. For
                // density 2.0 and width 2560: 2560/2.0/100*30/2 = 192 dp, used as both side
                // paddings.
                int size = Math.round(dm.widthPixels / dm.density / 100 * 30 / 2);
                blockstartedit.setPadding(Utils.pixel(size), 0, Utils.pixel(size), Utils.pixel(50));
            }

            // The preferences file name and key both come from string resources, and the getString
            // default keeps id_perfis non-null.
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE);
            this.id_perfis = sharedPreferences.getString(getString(R.string.keypreferencesperfil), "");

            final String payment_method_code = Globals.methodpayment;
            LinearLayout credcarddata = (LinearLayout) findViewById(R.id.credcarddata);

            if (payment_method_code=="credit_card_token") {
                credcarddata.setVisibility(View.GONE);
            }

            // Tapping the linked words opens a dialog with the full terms text inside a scroll
            // view; OK just dismisses it.
            ClickableSpan termosdeuso = new ClickableSpan() {

                @Override
                public void onClick(View textView) {

                    TextView textTermo = new TextView(Globals.c);
                    textTermo.setText(R.string.termos_de_uso_e_privacidade);
                    textTermo.setPadding(Utils.pixel(10),Utils.pixel(10),Utils.pixel(10),Utils.pixel(10));

                    ScrollView scroll = new ScrollView(Globals.c);
                    scroll.setPadding(Utils.pixel(10),Utils.pixel(10),Utils.pixel(10),Utils.pixel(10));
                    scroll.addView(textTermo);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                    builder.setTitle("Watch Brasil - Termos de Uso e Privacidade");
                    builder.setView(scroll);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            };

            TextView termo = (TextView) findViewById(R.id.termo);
            // Only the first occurrence of the phrase in the termo view's text becomes the link.
            makeLinks(termo, new String[]{
                    "Termos de Uso e Privacidade"
            }, new ClickableSpan[]{
                    termosdeuso
            });

            // Card number, month and year listeners are installed only for methods other than the
            // token one; the token branch just moves focus to the CVV field.
            if (payment_method_code!="credit_card_token") {
                final EditText credcardnumber = (EditText) findViewById(R.id.credcardnumber);
                final Spinner mes = (Spinner) findViewById(R.id.mes);
                final Spinner ano = (Spinner) findViewById(R.id.ano);

                // Pressing Next while typing the number hides the keyboard and opens the month
                // picker instead of moving to the next field. Returning true marks every editor
                // action as handled, Next or any other.
                credcardnumber.setOnEditorActionListener(new EditText.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            if (load) {
                                final Spinner mes = (Spinner) findViewById(R.id.mes);
                                hideKeyboard();
                                v.clearFocus();
                                mes.setFocusable(true);
                                mes.requestFocus();
                                mes.performClick();
                            }
                        }

                        return true;
                    }
                });

                // Choosing a month opens the year picker, and choosing a year focuses the CVV.
                // With load set, the user moves through number, month, year and CVV without
                // tapping each field.
                mes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {

                        if (load) {
                            final Spinner ano = (Spinner) findViewById(R.id.ano);
                            ano.setFocusable(true);
                            ano.requestFocus();
                            ano.performClick();
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parentView) {
                    }
                });

                // Whenever the month spinner gains focus, by keyboard navigation or by
                // requestFocus from the number field, the keyboard is hidden and the dropdown
                // opened.
                mes.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {

                    public void onFocusChange(final View v, final boolean hasFocus) {
                        final Spinner mes = (Spinner) findViewById(R.id.mes);
                        if (hasFocus) {
                            hideKeyboard();
                            mes.setFocusable(true);
                            mes.requestFocus();
                            mes.performClick();
                        }
                    }
                });

                ano.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {

                        if (load) {
                            final EditText cvv = (EditText) findViewById(R.id.cvv);
                            cvv.setFocusable(true);
                            cvv.requestFocus();
                            cvv.performClick();
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parentView) {
                    }
                });

                // Same handling for the year spinner: gaining focus hides the keyboard and opens
                // its dropdown.
                ano.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {

                    public void onFocusChange(final View v, final boolean hasFocus) {
                        final Spinner ano = (Spinner) findViewById(R.id.ano);
                        if (hasFocus) {
                            hideKeyboard();
                            ano.setFocusable(true);
                            ano.requestFocus();
                            ano.performClick();
                        }
                    }
                });

                // Runs 200 ms later on the main thread, after the first layout and the spinners'
                // initial selection callbacks. It focuses the cardholder name and only then
                // enables the chain through load.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            final EditText credcardname = (EditText) findViewById(R.id.credcardname);
                            credcardname.requestFocus();
                            load = true;

                        } catch (Exception e) {
                            if (Globals.debug) {
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, 200);
            }else{

                // Token method: after the same 200 ms delay the CVV field gets focus, since it is
                // the only card input asked for here. load stays false in this branch.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            final EditText cvv = (EditText) findViewById(R.id.cvv);
                            cvv.setFocusable(true);
                            cvv.requestFocus();
                        } catch (Exception e) {
                            if (Globals.debug) {
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }, 200);
            }

        } catch (Exception e) {

            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus, so it
     * needs a focused view to work from.
     */
    private void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wraps each phrase in links with the span at the same index in clickableSpans, so the two
     * arrays are read in step and clickableSpans needs at least as many entries. Each phrase must
     * appear in the view's current text: otherwise indexOf returns -1 and setSpan throws.
     */
    public void makeLinks(final TextView textView, final String[] links, final ClickableSpan[] clickableSpans) {

        final SpannableString spannableString = new SpannableString(textView.getText());

        for (int i = 0; i < links.length; i++) {

            final ClickableSpan clickableSpan = clickableSpans[i];
            final String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod routes touches to the ClickableSpans; without it the spans are drawn
        // but taps do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        textView.setText(spannableString, TextView.BufferType.SPANNABLE);

        textView.setLinksClickable(true);
    }

    /**
     * Handler for the rent button. It reads and checks the form, then posts the purchase. The
     * reply is handled asynchronously in onPostExecute, which also clears the alugando flag and
     * hides the loader.
     */
    public void actAlugar(View v) {

        try {

            // Offline: the dialog can't be dismissed by back or by tapping outside it, and its
            // only button opens the home screen.
            if (!Utils.isNetworkAvailable()) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                builder.show();

            } else if (!this.alugando) {

                // Set before any field is read, so a second tap during validation or while the
                // request runs is ignored.
                this.alugando = true;

                final int anoatual = Calendar.getInstance().get(Calendar.YEAR);
                final int mesatual = Calendar.getInstance().get(Calendar.MONTH) + 1; // Calendar.MONTH counts from 0, the month spinner from 1

                final String payment_method_code = Globals.methodpayment;
                String credcardname = "";
                String credcardnumber = "";
                String mes = "";
                String ano = "";
                String bandeira = "";

                // Card fields are read only for the credit_card method. For other methods they
                // stay empty and only the CVV is taken.
                if (payment_method_code=="credit_card") {
                    credcardname = ((EditText) findViewById(R.id.credcardname)).getText().toString();
                    credcardnumber = ((EditText) findViewById(R.id.credcardnumber)).getText().toString();
                    // Only the text before the first " - " of the chosen month item is kept, so an
                    // item "3 - x" yields "3". That value is compared with mesatual and sent as
                    // mes_validade.
                    mes = ((Spinner) findViewById(R.id.mes)).getSelectedItem().toString().split(" - ")[0];
                    ano = ((Spinner) findViewById(R.id.ano)).getSelectedItem().toString();
                    // The brand is derived from the number by credCard.getBrand and sent as
                    // payment_brand.
                    bandeira = credCard.getBrand(credcardnumber);
                }

                String cvv = ((EditText) findViewById(R.id.cvv)).getText().toString();

                // Globals.title identifies the title being rented. Its string form is sent as
                // item_id and, on success, is used as the key into Globals.titles.
                final String item_id = Globals.title.toString();

                String msg = "";

                if (payment_method_code=="credit_card") {
                    // Holder names shorter than four characters are rejected.
                    if (msg == "" && credcardname.length()<4) {
                        msg = "Nome do titular do cartão de crédito inválido.";
                    }

                    // The card counts as expired when its year is before the current one, or when
                    // the year is the same and its month is before the current month. In the same
                    // year, card month 3 against current month 5 fails; card month 5 passes
                    // because the month test is strictly greater.
                    if (anoatual>Integer.valueOf(ano) || (anoatual==Integer.valueOf(ano) && mesatual>Integer.valueOf(mes))) {
                        msg = "Data de vecimento do cartão de crédito vencida.";
                    }
                }

                // The CVV is checked against the card number for every method; for the token
                // method the number is empty at this point.
                if (msg == "" && !credCard.isValidCVV(credcardnumber, cvv)) {
                    msg = "Código verificador do cartão de crédito inválido.";
                }

                if (msg=="") {
                    // The loading view shown here is hidden again through Globals.loader once the
                    // response arrives.
                    Loader.Create((LinearLayout)findViewById(R.id.load));

                    // The bearer token from Globals authenticates the call.
                    final List<ElementHttp> headers = new ArrayList<ElementHttp>();
                    headers.add(new ElementHttp("Authorization", "Bearer "+Globals.token));

                    // Every method sends item_id, payment_method_code and api. Card payments add
                    // holder, expiry, brand and number, plus the coupon when
                    // Globals.discountCoupon is non-empty. The CVV goes last for all methods.
                    final List<ElementHttp> datas = new ArrayList<ElementHttp>();
                    datas.add(new ElementHttp("item_id", item_id));
                    datas.add(new ElementHttp("payment_method_code", payment_method_code));
                    datas.add(new ElementHttp("api", "true"));

                    if (payment_method_code=="credit_card") {
                        datas.add(new ElementHttp("nome", credcardname));
                        datas.add(new ElementHttp("mes_validade", mes));
                        datas.add(new ElementHttp("ano_validade", ano));
                        datas.add(new ElementHttp("payment_brand", bandeira));
                        datas.add(new ElementHttp("numero_cartao", credcardnumber));

                        if (!Globals.discountCoupon.isEmpty()) {
                            datas.add(new ElementHttp("cupom", Globals.discountCoupon));
                        }
                    }

                    datas.add(new ElementHttp("codigo_seguranca", cvv));

                    JsonHttp configHttp = new JsonHttp();
                    configHttp.setHeaders(headers);
                    configHttp.setDatas(datas);

                    // The request goes out as a POST to the finalizar endpoint, with the fourth
                    // argument passed to HttpControl as given. onPostExecute receives the raw body
                    // and parses it as JSON with a data object holding status, msg and an optional
                    // code.
                    new HttpControl() {

                        @Override
                        public void onPostExecute(final String result) {

                            try {

                                final JSONObject jsonData = new JSONObject(result);

                                // A status of false means the rental was refused; msg is shown
                                // exactly as the server sent it.
                                if (!jsonData.getJSONObject("data").getBoolean("status")) {

                                    String msg = jsonData.getJSONObject("data").getString("msg");

                                    // code stays empty when the reply has none, so both 404
                                    // branches are skipped.
                                    String code = "";
                                    if (jsonData.getJSONObject("data").has("code")) {
                                        code = jsonData.getJSONObject("data").getString("code");
                                    }

                                    // Title no longer available: drop it from the cached rental lists
                                    if (code.equals("404")) {

                                        // Each entry of Globals.alugueistitle is an array whose
                                        // first element names a list in Globals.alugueis. The
                                        // rented title is filtered out of every non-empty list, so
                                        // [7, 12, 9] becomes [7, 9] when the title is 12.
                                        ArrayList<Integer> listtitulos;

                                        for (int j=0; j<Globals.alugueistitle.length(); j++) {

                                            JSONArray item = (JSONArray) Globals.alugueistitle.get(j);
                                            String titulolabel = (String) item.get(0);

                                            listtitulos = Globals.alugueis.get(titulolabel);

                                            if (listtitulos.size() > 0) {

                                                ArrayList<Integer> newlisttitulos = new ArrayList<Integer>();

                                                for (int i = 0; i < listtitulos.size(); i++) {
                                                    Integer id = listtitulos.get(i);
                                                    if (!id.equals(Globals.title)) {
                                                        newlisttitulos.add(id);
                                                    }
                                                }

                                                Globals.alugueis.put(titulolabel, newlisttitulos);
                                            }
                                        }
                                    }

                                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPagamentoFinal.this, R.style.AlertDialogStyle);
                                    builder.setTitle("Watch Brasil - Aluguel");
                                    builder.setCancelable(false);
                                    builder.setMessage(msg);

                                    if (code.equals("404")) {

                                        // Filters the lists the same way, but replaces a list only
                                        // when the title was actually found in it.
                                        ArrayList<Integer> listtitulos;

                                        for (int j=0; j<Globals.alugueistitle.length(); j++) {

                                            JSONArray item = (JSONArray) Globals.alugueistitle.get(j);
                                            String titulolabel = (String) item.get(0);

                                            listtitulos = Globals.alugueis.get(titulolabel);

                                            if (listtitulos.size() > 0) {

                                                int i = 0;
                                                boolean update = false;
                                                ArrayList<Integer> list = new ArrayList<Integer>();

                                                while (i < listtitulos.size()) {

                                                    if (!listtitulos.get(i).equals(Globals.title)) {
                                                        list.add(listtitulos.get(i));
                                                    } else {
                                                        update = true;
                                                    }

                                                    i++;
                                                }

                                                if (update) {

                                                    Globals.alugueis.remove(titulolabel);
                                                    Globals.alugueis.put(titulolabel, list);
                                                }
                                            }
                                        }

                                        // After a 404 the OK button leads to ActivityAlugue. Other
                                        // refusals just close the dialog and leave the form in
                                        // place for another try.
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent intent = new Intent(Globals.c, ActivityAlugue.class);
                                                startActivity(intent);
                                            }
                                        });

                                    } else {
                                        builder.setPositiveButton("OK", null);
                                    }

                                    builder.show();

                                } else {

                                    // Success: the cached title is flagged disponivel before the
                                    // player opens.
                                    Globals.titles.getJSONObject(Globals.title.toString()).put("disponivel", true);

                                    Intent intent = new Intent(Globals.c, ActivityVideo.class);

                                    JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                    // An id_kaltura of "0" marks the title as a season rather than
                                    // a single video, and Globals.setTemporadaDisponivel is called
                                    // before ActivityVideo starts.
                                    Globals.tipoconteudo = "VIDEO";
                                    if (titulo.getString("id_kaltura").equals("0")) {
                                        Globals.tipoconteudo = "SEASON";
                                        Globals.setTemporadaDisponivel();
                                    }

                                    startActivity(intent);
                                }

                                // Reached after both refusal and success: the loader created
                                // before the request is hidden, and the form accepts another tap.
                                Globals.loader.setVisibility(View.GONE);
                                ActivityPagamentoFinal.this.alugando = false;

                            } catch (Exception e) {

                                // Also when the request or its reply fails.
                                Globals.loader.setVisibility(View.GONE);
                                ActivityPagamentoFinal.this.alugando = false;

                                if (Globals.debug) {
                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }.execute(new String[]{Globals.apiurl+"/api/comprar/finalizar", "POST", configHttp.config(), "ALUGAR"});

                }else{

                    // Validation failed: the flag is cleared at once so the user can correct the
                    // fields and tap again. The dialog shows the last message that was set.
                    this.alugando = false;

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    builder.setTitle("Watch Brasil - Aluguel");
                    builder.setCancelable(false);
                    builder.setMessage(msg);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }

        } catch (Exception e) {

            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Records an entry with goBack.add before opening the menu. actBusca does the same for search,
     * while actVoltar opens ActivityPagamento without recording one.
     */
    public void actMenu(View v) {

        try {

            if (!Utils.isNetworkAvailable()) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                builder.show();

            } else {

                goBack.add("H", "");

                Intent intent = new Intent(Globals.c, ActivityMenu.class);
                startActivity(intent);
            }

        } catch (Exception e) {

            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void actBusca(View v) {

        try {

            if (!Utils.isNetworkAvailable()) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                builder.show();

            } else {

                goBack.add("H", "");

                Intent intent = new Intent(Globals.c, ActivityBusca.class);
                startActivity(intent);
            }

        } catch (Exception e) {

            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void actVoltar(View v) {

        try {

            if (!Utils.isNetworkAvailable()) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                builder.show();

            } else {

                Intent intent = new Intent(Globals.c, ActivityPagamento.class);
                startActivity(intent);
            }

        } catch (Exception e) {

            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back is handed entirely to goBack.act(). The default handling is not called, so the system
     * does not finish this activity here.
     */
    @Override
    public void onBackPressed() {

        goBack.act();
    }
}
