/*
 * Runs the payment screen for renting one title, the one that Globals.title points to inside
 * Globals.titles. onCreate sets orientation and padding by device kind, shows the profile avatar
 * and the price, and wires the coupon field. That field posts to /validarcupom and keeps the
 * accepted coupon and its discounted price in Globals.discountCoupon and
 * Globals.priceWithDiscount. onCreate also asks /user/token for a saved card, whose last digits
 * reveal the saved-card button. Each button handler first checks the network and, when offline,
 * shows a dialog that cannot be dismissed and leads to ActivityHome. actFinal and actFinalToken
 * only set Globals.methodpayment and open ActivityPagamentoFinal, while actFinalFree posts the
 * rental directly to /api/comprar/finalizar.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPagamento extends AppCompatActivity {
    /**
     * Guards actFinalFree against repeated taps. It turns true when a free-rental request is sent
     * and false once its reply has been handled or has failed, so taps made while a request is in
     * flight send nothing.
     */
    private boolean freeRenting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, otherwise every lookup
        // returns null and the first use throws into the outer catch.
        setContentView(R.layout.activity_pagamento);

        // Contexto da aplicação
        Globals.c = this;

        // These views are final because the anonymous listeners and HTTP callbacks below capture
        // them and change their text, colour and visibility later.
        final EditText etOldPrice = (EditText) findViewById(R.id.etOldPrice);
        final Button btnCredcard = (Button) findViewById(R.id.credcard);
        final Button btnFree = (Button) findViewById(R.id.btnFree);
        final EditText etCoupon = (EditText) findViewById(R.id.etCoupon);
        final EditText etCouponPrice = (EditText) findViewById(R.id.etCouponPrice);

        // A single try wraps all of the setup. A missing JSON key, an absent profile or a null
        // view aborts the rest of onCreate at that point, and the message is shown only when
        // Globals.debug is set.
        try {
            // Configura orientação da tela com base se é tablet
            // ou não
            LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);
            // Phones are locked to portrait. The container is allowed to take focus before its
            // children and in touch mode, so it rather than the coupon field can hold the initial
            // focus.
            if (!Utils.isTablet(Globals.c)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);
            } else {
                // Tablets are locked to landscape and get wide side padding, computed below, that
                // centres the form.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Margin on each side is 15% of the screen width in dp, which Utils.pixel turns
                // back into pixels. At density 1.0 and 1280 px wide: 1280 / 100 = 12.8, times 30
                // = 384, halved = 192. At density 2.0 and 1920 px: 960 dp gives 144, so 288 px.
                int m = Math.round(((dm.widthPixels / dm.density / 100) * 30) / 2);
                // Sides use the computed margin m and the bottom gets 50, each converted by
                // Utils.pixel. The top padding is zero.
                blockstartedit.setPadding(
                        Utils.pixel(m),
                        0,
                        Utils.pixel(m),
                        Utils.pixel(50)
                );

                // Ativa foco no icone de menu
                ImageView icomenu = (ImageView) findViewById(R.id.icomenu);
                // On tablets the menu icon is made focusable and given initial focus, so
                // key-driven navigation starts on it rather than on an input field.
                icomenu.setFocusable(true);
                icomenu.requestFocus();
            }

            // Verifica se tem conexão com a internet
            if (!Utils.isNetworkAvailable()) {
                // When offline the dialog cannot be cancelled, so OK is the only way out and it
                // opens ActivityHome. Nothing in the else branch runs in this case, so no avatar,
                // price, coupon listener or saved-card lookup is set up.
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                // Configura mensagem do alertdialog
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                // Exibe alerta na tela
                builder.show();
            } else {
                // Carrega avatar do perfil
                String foto = Globals.jsonperfil.getString("foto");
                // The avatar URL is Globals.cdnperfil with the profile's "foto" value appended
                // directly, with no separator added here.
                ImageView avatar = (ImageView) findViewById(R.id.avatar);
                // Picasso loads the image asynchronously into the view. If the load fails, the
                // view keeps whatever the layout gave it.
                Picasso.with(this).load(Globals.cdnperfil + foto).into(avatar);

                // Carrega dados do título
                JSONObject title = Globals.titles.getJSONObject(Globals.title.toString());
                // The title is looked up in Globals.titles by Globals.title as text. Its "id"
                // field is captured here for the coupon request.
                final String titleId = title.getString("id");
                // The price is kept as the API's string, so no number parsing happens here.
                final String price = title.getString("preco");
                // Only the decimal point is swapped for a comma for display. For example, "12.90"
                // shows as "Preço: R$ 12,90".
                etOldPrice.setText("Preço: R$ " + price.replace(".", ","));

                // Ação do teclado para aplicar cupom
                etCoupon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Starts false so that keyboard actions other than search, done or Enter
                        // are left to the default handling.
                        boolean handled = false;

                        // Because && binds tighter than ||, this matches the search action, the
                        // done action, or a non-null key event that is an Enter key going down.
                        // The null check matters because IME actions arrive with a null event.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                                || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            // The soft keyboard is hidden first, so a toast or dialog shown next
                            // is not covered by it.
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            // Verifica se a quantidade de digitos no cupom
                            if (v.getText().toString().length() >= 8) {
                                // Verifica se tem conexão com a internet
                                if (!Utils.isNetworkAvailable()) {
                                    // The network is checked again at submit time, since it may
                                    // have dropped after the screen opened. The offline dialog is
                                    // the same one onCreate uses.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                                    // Configura mensagem do alertdialog
                                    builder.setTitle("Watch Brasil");
                                    builder.setCancelable(false);
                                    builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Globals.c, ActivityHome.class);
                                            startActivity(intent);
                                        }
                                    });

                                    // Exibe alerta na tela
                                    builder.show();
                                } else {
                                    // Autorização para consumo da api
                                    List<ElementHttp> headers = new ArrayList<ElementHttp>();
                                    // The session token from Globals is sent as a Bearer
                                    // authorization header.
                                    headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                                    // API para envio de dados post
                                    List<ElementHttp> datas = new ArrayList<ElementHttp>();
                                    // The coupon is sent exactly as typed, without trimming or
                                    // changing case, together with the title's "id" captured
                                    // above.
                                    datas.add(new ElementHttp("cupom", v.getText().toString()));
                                    datas.add(new ElementHttp("item_id", titleId));

                                    // Configuração para efetuar um post
                                    JsonHttp configHttp = new JsonHttp();
                                    // JsonHttp gathers the headers and body fields. Its config()
                                    // result is passed as the third argument to execute below.
                                    configHttp.setHeaders(headers);
                                    configHttp.setDatas(datas);

                                    // Conexão com a API
                                    HttpControl httpControl = new HttpControl() {
                                        // The reply is expected as
                                        // {"data":{"success","message","view"?,"price"?}}. Any
                                        // parse error or missing key ends up in the catch, which
                                        // resets the discount.
                                        @Override
                                        public void onPostExecute(String result) {
                                            // The message is read before the success check, so a
                                            // reply without "message" is treated like a failure
                                            // even when success is true.
                                            String message;

                                            try {
                                                // Converte resposta para objeto json
                                                JSONObject data = new JSONObject(result).getJSONObject("data");

                                                // Lê status da api
                                                Boolean isSuccess = data.getBoolean("success");

                                                // Mensagem que vem da API
                                                message = data.getString("message");

                                                // Verifica se a trasação foi um sucesso
                                                if (isSuccess) {
                                                    // When the API sends no "view" flag, the default is
                                                    // true, so a successful reply shows the discounted
                                                    // price.
                                                    Boolean isView = true;

                                                    // Verifica se a flag view existe se existir aplica o valor
                                                    if (data.has("view")) {
                                                        // A successful reply with view=false is handled
                                                        // exactly like a rejected coupon: the discount is
                                                        // cleared and the message is shown.
                                                        isView = data.getBoolean("view");
                                                    }

                                                    // Verifica se e para exibir o preço com desconto
                                                    if (isView) {
                                                        // Preço com desconto retornado pela API
                                                        Globals.priceWithDiscount = data.getString("price");

                                                        // Guarda cupom que foi aplicado
                                                        Globals.discountCoupon = etCoupon.getText().toString();

                                                        // Mostra preço com desconto
                                                        etCouponPrice.setText("Preço com desconto: R$ " + Globals.priceWithDiscount.replace(".", ","));
                                                        // The "Preço com desconto" field is revealed, and
                                                        // the black text marks the coupon as accepted,
                                                        // undoing the red of any earlier rejection.
                                                        etCouponPrice.setVisibility(View.VISIBLE);
                                                        etCoupon.setTextColor(Color.BLACK);

                                                        // Verifica o preço com desconto é zero
                                                        if (Globals.priceWithDiscount.equals("0.00")) {
                                                            // The check is an exact string compare with "0.00".
                                                            // The price "0.00" hides the card button and shows
                                                            // the free button, while any other string keeps card
                                                            // payment visible.
                                                            btnCredcard.setVisibility(View.GONE);
                                                            btnFree.setVisibility(View.VISIBLE);
                                                        } else {
                                                            // A non-zero discounted price still goes through
                                                            // card payment. The free button is hidden in case an
                                                            // earlier coupon had shown it.
                                                            btnCredcard.setVisibility(View.VISIBLE);
                                                            btnFree.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        // Reseta as variaveis de desconto
                                                        Globals.priceWithDiscount = "";
                                                        // Clearing both globals keeps actFinalFree and the
                                                        // restore step in onCreate from using a coupon that
                                                        // has since been rejected.
                                                        Globals.discountCoupon = "";

                                                        // Esconde preço com desconto e botoes de pagamento sao exibidos
                                                        etCouponPrice.setVisibility(View.GONE);
                                                        // Red text marks the typed coupon as rejected but
                                                        // leaves it in the field, so the user can edit it.
                                                        etCoupon.setTextColor(Color.RED);
                                                        btnCredcard.setVisibility(View.VISIBLE);
                                                        btnFree.setVisibility(View.GONE);

                                                        // Exibe mensagem de status
                                                        Toast.makeText(ActivityPagamento.this, message, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    // Reseta as variaveis de desconto
                                                    Globals.priceWithDiscount = "";
                                                    // Same reset as the view=false case. Every failing
                                                    // path leaves the coupon and discount globals empty
                                                    // and card payment visible.
                                                    Globals.discountCoupon = "";

                                                    // Esconde preço com desconto e botoes de pagamento sao exibidos
                                                    etCouponPrice.setVisibility(View.GONE);
                                                    // This hides the discount, marks the coupon red,
                                                    // shows the card button and hides the free button,
                                                    // the same view state as every other rejection path.
                                                    etCoupon.setTextColor(Color.RED);
                                                    btnCredcard.setVisibility(View.VISIBLE);
                                                    btnFree.setVisibility(View.GONE);

                                                    // Exibe mensagem de status
                                                    Toast.makeText(ActivityPagamento.this, message, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                // Reseta as variaveis de desconto
                                                Globals.priceWithDiscount = "";
                                                // A network error, an unparsable body or a missing
                                                // key also clears the discount, so a stale
                                                // discounted price from an earlier coupon never
                                                // survives a failed check.
                                                Globals.discountCoupon = "";

                                                // Esconde preço com desconto e botoes de pagamento sao exibidos
                                                etCouponPrice.setVisibility(View.GONE);
                                                etCoupon.setTextColor(Color.RED);
                                                btnCredcard.setVisibility(View.VISIBLE);
                                                btnFree.setVisibility(View.GONE);

                                                // The exception text is only shown in debug builds,
                                                // so users see just the red coupon and no message.
                                                if (Globals.debug) {
                                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    };

                                    // Requisição a API
                                    httpControl.execute(new String[]{
                                            Globals.apiurl + "/validarcupom", "POST", configHttp.config(), "VALIDARCUPOM"
                                    });
                                }
                            } else {
                                // Reseta as variaveis de desconto
                                Globals.priceWithDiscount = "";
                                // Coupons shorter than 8 characters are rejected locally without
                                // any request. For example, "ABC123" has 6 characters and gets
                                // this toast, while "ABC12345" is sent.
                                Globals.discountCoupon = "";

                                // Exibe mensagem de alerta sobre os digitos
                                Toast.makeText(Globals.c, "O cupom deve ter pelo menos 8 caracteres.", Toast.LENGTH_SHORT).show();

                                // Esconde preço com desconto e botoes de pagamento sao exibidos
                                etCouponPrice.setVisibility(View.GONE);
                                etCoupon.setTextColor(Color.RED);
                                btnCredcard.setVisibility(View.VISIBLE);
                                btnFree.setVisibility(View.GONE);
                            }
                            // The event is reported as handled for every matching action,
                            // whichever branch ran, so the editor does not also run its default
                            // action.
                            handled = true;
                        }
                        // False here means the action did not match, and the system applies its
                        // normal behaviour.
                        return handled;
                    }
                });

                // The coupon is restored when this screen is opened again after one was accepted,
                // because the globals outlive the activity. Only the price text and coupon text
                // are restored here; the two payment buttons keep their layout defaults.
                if (!Globals.discountCoupon.isEmpty()) {
                    // Mostra preço com desconto
                    etCouponPrice.setText("Preço com desconto: R$ " + Globals.priceWithDiscount.replace(".", ","));
                    etCouponPrice.setVisibility(View.VISIBLE);
                    etCoupon.setText(Globals.discountCoupon);
                    etCoupon.setTextColor(Color.BLACK);
                }

                // Botao para trocar de perfil
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar asks for confirmation before switching profile. The
                        // dialog cannot be cancelled, so one of its two buttons must be chosen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                        // Configura mensagem do alertdialog
                        builder.setTitle("Perfil");
                        builder.setCancelable(false);
                        builder.setMessage("Você deseja trocar de perfil?");
                        // "Não" only closes the dialog and the user stays on this screen.
                        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Like the menu and search handlers, this records an entry with
                                // goBack before leaving, which actVoltar and onBackPressed then
                                // use through goBack.act().
                                goBack.add("H", "");

                                Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                // The changeProfile extra tells ActivityPerfil that it was opened
                                // to switch profile.
                                intent.putExtra("changeProfile", true);
                                startActivity(intent);
                            }
                        });

                        // Exibe alerta na tela
                        builder.show();
                    }
                });

                // Autorização para consumo da api
                List<ElementHttp> headers = new ArrayList<ElementHttp>();
                // This second request sends only the authorization header with an empty body. It
                // runs alongside the coupon wiring and does not wait for it.
                headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                // API para envio de dados post
                List<ElementHttp> datas = new ArrayList<ElementHttp>();

                // Configuração para efetuar um post
                JsonHttp configHttp = new JsonHttp();
                configHttp.setHeaders(headers);
                configHttp.setDatas(datas);

                // Conexão com a API
                HttpControl httpControl = new HttpControl() {
                    @Override
                    public void onPostExecute(String result) {
                        // The reply is expected as {"data":{"status","code"}}. Any failure is
                        // swallowed, and the saved-card button simply stays hidden.
                        try {
                            // Converte resposta para objeto json
                            JSONObject umProcess = new JSONObject(result);

                            // Lê status da api
                            if (umProcess.getJSONObject("data").getBoolean("status")) {
                                // Cartão termina com
                                String codecard = umProcess.getJSONObject("data").getString("code");

                                // Verifica se existe o cartão
                                if (!codecard.equals("") && !codecard.equals("null")) {
                                    // Botão de pagamento com cartão de credito em token
                                    Button credcardtoken = (Button) findViewById(R.id.credcardtoken);
                                    // Reached only when code is neither empty nor the text "null",
                                    // which org.json's getString returns for a JSON null value.
                                    // For example, code "4242" labels the button "#### #### ####
                                    // 4242" and makes it visible.
                                    credcardtoken.setText("Cartão de crédito\n#### #### #### " + codecard);
                                    credcardtoken.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            // Failures of the saved-card lookup are reported only in debug builds.
                            if (Globals.debug) {
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };

                // Requisição a API
                httpControl.execute(new String[]{
                        Globals.apiurl + "/user/token", "POST", configHttp.config(), "GETPOS"
                });
            }
        } catch (Exception e) {
            // Catches anything thrown during setup, including missing keys in Globals.jsonperfil
            // or Globals.titles.
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Caso aperte no botão de menu
    public void actMenu(View v) {
        // These public methods take a View and have no caller in this code. That is the signature
        // Android expects for onClick handlers declared in a layout. Each one checks the network
        // first.
        try {
            // Verifica se tem conexão com a internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                // Configura mensagem do alertdialog
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                // Exibe alerta na tela
                builder.show();
            } else {
                // An entry is recorded with goBack before the menu opens, so back navigation from
                // there can return to this flow.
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

    // Caso aperte no botão de buscar
    public void actBusca(View v) {
        // Opens the search screen if there is a network, and otherwise shows the offline dialog
        // that leads to ActivityHome.
        try {
            // Verifica se tem conexão com a internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                // Configura mensagem do alertdialog
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                // Exibe alerta na tela
                builder.show();
            } else {
                // The same goBack bookkeeping as actMenu is done before the search screen opens.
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

    // Caso aperte no botão de voltar
    public void actVoltar(View v) {
        // The on-screen back button, unlike onBackPressed, checks the network before navigating.
        try {
            // Verifica se tem conexão com a internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                // Configura mensagem do alertdialog
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                // Exibe alerta na tela
                builder.show();
            } else {
                // Navigation back is left to goBack.act(); this activity is not finished
                // explicitly.
                goBack.act();
            }
        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Pagamento com cartão de crédito
    public void actFinal(View v) {
        // Card payment starts by tagging the chosen method and then moves to the final payment
        // screen.
        try {
            // Verifica se tem conexão com a internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                // Configura mensagem do alertdialog
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                // Exibe alerta na tela
                builder.show();
            } else {
                // "credit_card" tells this path apart from actFinalToken's "credit_card_token"
                // when ActivityPagamentoFinal reads Globals.methodpayment. Any coupon stays in the
                // globals for that screen.
                Globals.methodpayment = "credit_card";
                Intent intent = new Intent(Globals.c, ActivityPagamentoFinal.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Aluguel gratuito quando o cupom zera o preço
    public void actFinalFree(View v) {
        // The free rental path, reached through the button shown only when the discounted price is
        // "0.00".
        try {
            // Verifica se tem conexão com a internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                // Configura mensagem do alertdialog
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                // Exibe alerta na tela
                builder.show();
            } else {
                // A tap while a request is outstanding does nothing, and no second loader or
                // request is created.
                if (!freeRenting) {
                    freeRenting = true;

                    // item_id here is Globals.title as text, the key into Globals.titles, whereas
                    // the coupon check sends the title's "id" field.
                    String item_id = Globals.title.toString();

                    // Gerar load de box
                    Loader.Create(
                            (LinearLayout)findViewById(R.id.load)
                    );

                    // Autorização para consumo da api
                    List<ElementHttp> headers = new ArrayList<ElementHttp>();
                    headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                    // API para envio de dados post
                    List<ElementHttp> datas = new ArrayList<ElementHttp>();
                    datas.add(new ElementHttp("item_id", item_id));
                    // The body also carries api=true alongside the item.
                    datas.add(new ElementHttp("api", "true"));

                    // The coupon is sent only when one was accepted, so without a coupon the
                    // request carries just item_id and api.
                    if (!Globals.discountCoupon.isEmpty()) {
                        datas.add(new ElementHttp("cupom", Globals.discountCoupon));
                    }

                    // Configuração para efetuar um post
                    JsonHttp configHttp = new JsonHttp();
                    configHttp.setHeaders(headers);
                    configHttp.setDatas(datas);

                    // Conexão com a API
                    HttpControl httpControl = new HttpControl() {
                        @Override
                        public void onPostExecute(String result) {
                            // The reply is expected as {"data":{"status","msg"?,"code"?}}. "msg"
                            // is read only on failure, and "code" is optional.
                            try {
                                AlertDialog.Builder builder;

                                // Converte resposta para objeto json
                                JSONObject umProcess = new JSONObject(result);

                                // Verifica se o status foi entregue
                                if (!umProcess.getJSONObject("data").getBoolean("status")) {
                                    String msg = umProcess.getJSONObject("data").getString("msg");
                                    // code defaults to the empty string, so the "404" comparisons
                                    // below are false when the API sends no code.
                                    String code = "";

                                    // Verifica se tem o codigo quando houver algum erro
                                    if (umProcess.getJSONObject("data").has("code")) {
                                        code = umProcess.getJSONObject("data").getString("code");
                                    }

                                    // Verificar se o código for 404 então deve
                                    // remover o aluguel da lista
                                    if (code.equals("404")) {
                                        // For a 404, each section of Globals.alugueistitle (an
                                        // array whose element 0 is the section label) has its id
                                        // list in Globals.alugueis rebuilt without Globals.title.
                                        // For example, [5, 9, 5] with title 5 becomes [9].
                                        int i, j;

                                        // Lista alugueis
                                        for (j = 0; j < Globals.alugueistitle.length(); j++) {
                                            // Lista de alugueis
                                            JSONArray item = (JSONArray) Globals.alugueistitle.get(j);

                                            // Título da seção
                                            String titulolabel = (String) item.get(0);

                                            // Obtem lista de id's
                                            ArrayList<Integer> listtitulos = (ArrayList<Integer>) Globals.alugueis.get(titulolabel);

                                            // Verifica se a quantidade na lista é maior que zero
                                            if (listtitulos.size() > 0) {
                                                // The rebuilt list replaces the old one even when
                                                // nothing was removed. Empty lists are skipped
                                                // entirely.
                                                ArrayList<Integer> newlisttitulos = new ArrayList();

                                                for (i = 0; i < listtitulos.size(); i++) {
                                                    // Obtem o id atual
                                                    Integer id = listtitulos.get(i);

                                                    // Verifica se o id é diferente da lista, se for adiciona
                                                    if (!id.equals(Globals.title)) {
                                                        newlisttitulos.add(id);
                                                    }
                                                }

                                                // Atualiza a lista
                                                Globals.alugueis.put(titulolabel, newlisttitulos);
                                            }
                                        }
                                    }

                                    // The activity itself is used as the dialog context, rather
                                    // than Globals.c.
                                    builder = new AlertDialog.Builder(ActivityPagamento.this, R.style.AlertDialogStyle);

                                    // Configura mensagem do alertdialog
                                    builder.setTitle("Watch Brasil - Aluguel");
                                    builder.setCancelable(false);
                                    builder.setMessage(msg);

                                    // Caso o código for 404
                                    if (code.equals("404")) {
                                        // Verficar onde esta o aluguel e remove o
                                        // titulo da lista de aluguéis, caso
                                        // seja encontrado
                                        int i, j;

                                        // Lista alugueis
                                        for(j=0; j < Globals.alugueistitle.length(); j++) {
                                            // Lista de alugueis
                                            JSONArray item = (JSONArray)Globals.alugueistitle.get(j);

                                            // Título da seção
                                            String titulolabel = (String)item.get(0);

                                            // Obtem lista de id's
                                            ArrayList<Integer> listtitulos = (ArrayList<Integer>) Globals.alugueis.get(titulolabel);

                                            // Verifica se a quantidade na lista é maior que zero
                                            if (listtitulos.size() > 0) {
                                                // This second pass tracks whether any id matched and
                                                // replaces a section's list only when at least one
                                                // entry was removed.
                                                Boolean update = false;
                                                ArrayList<Integer> list = new ArrayList<>();

                                                for (i = 0; i < listtitulos.size(); i++) {
                                                    // Verifica se o id é diferente, se for adiciona
                                                    if (!listtitulos.get(i).equals(Globals.title)) {
                                                        list.add(listtitulos.get(i));
                                                    } else {
                                                        update = true;
                                                    }
                                                }

                                                if (update) {
                                                    // The old entry is removed and then the filtered
                                                    // list is put under the same section label.
                                                    Globals.alugueis.remove(titulolabel);
                                                    Globals.alugueis.put(titulolabel, list);
                                                }
                                            }
                                        }

                                        // Exibe tela de meus títulos
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            // After a 404, OK takes the user to ActivityAlugue,
                                            // whose lists were just filtered above.
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Globals.c, ActivityAlugue.class);
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        // For other failures, OK only closes the dialog, and the
                                        // user stays here and may try again.
                                        builder.setPositiveButton("OK", null);
                                    }

                                    // Exibe alerta de erro
                                    builder.show();
                                } else {
                                    // The cached title JSON is marked available, so later reads of
                                    // Globals.titles for this title see it as rented.
                                    Globals.titles.getJSONObject(Globals.title.toString()).put("disponivel", true);

                                    // Abre tela para possibilitar que usuário assista
                                    Intent intent = new Intent(Globals.c, ActivityVideo.class);

                                    // Obtem as informações do titulo
                                    JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                    // Tipos de conteúdo que existe
                                    Globals.tipoconteudo = "VIDEO";

                                    // Se for uma série de televisão não deve
                                    // estar no padrão de um video
                                    if (titulo.getString("id_kaltura").equals("0")) {
                                        // A title whose id_kaltura is "0" is played as a season
                                        // rather than a single video, and
                                        // Globals.setTemporadaDisponivel() runs before
                                        // ActivityVideo opens.
                                        Globals.tipoconteudo = "SEASON";
                                        Globals.setTemporadaDisponivel();
                                    }

                                    // ActivityVideo starts with Globals.tipoconteudo already set
                                    // to VIDEO or SEASON.
                                    startActivity(intent);
                                }

                                // Oculta load de esperar
                                Globals.loader.setVisibility(View.GONE);

                                // Libera a flag para permitir um novo aluguel
                                freeRenting = false;
                            } catch (Exception e) {
                                // A failed request or reply also hides the wait view and frees
                                // the flag, so the user can try again.
                                Globals.loader.setVisibility(View.GONE);
                                freeRenting = false;
                                // Error details are shown only in debug builds. In every case the
                                // loader is already hidden and a retry is possible.
                                if (Globals.debug) {
                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };

                    // Requisição a API
                    httpControl.execute(new String[]{
                            Globals.apiurl + "/api/comprar/finalizar", "POST", configHttp.config(), "ALUGAR"
                    });
                }
            }
        } catch (Exception e) {
            // This catch covers only the synchronous part (the network check, the loader and
            // building the request). If something throws after freeRenting was set, the flag stays
            // true.
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Pagamento com cartão de crédito salvo
    public void actFinalToken(View v) {
        try {
            // Verifica se tem conexão com a internet
            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                // Configura mensagem do alertdialog
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                // Exibe alerta na tela
                builder.show();
            } else {
                // "credit_card_token" marks payment with the saved card revealed in onCreate. It
                // opens the same final screen as actFinal.
                Globals.methodpayment = "credit_card_token";
                Intent intent = new Intent(Globals.c, ActivityPagamentoFinal.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            if (Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back is handed entirely to goBack.act() without calling super, and unlike actVoltar there is
     * no network check.
     */
    public void onBackPressed() {
        goBack.act();
    }
}
