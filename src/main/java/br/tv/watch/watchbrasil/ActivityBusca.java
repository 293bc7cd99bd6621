/*
 * Implements the search screen. It sizes a search box for phone or tablet, runs a search at once
 * when a term arrives in the "V" extra, and matches the typed term against every entry of
 * Globals.titles. buscar() trims and lower-cases the term, tests it as a substring of title,
 * synopsis, director, actors and genres, and builds one clickable poster per hit in a single
 * horizontal row. The current term lives in the busca field and is handed to goBack.add("B", ...)
 * before leaving for the profile, menu, a new search or a title, and back presses go through
 * goBack.act(). verifyAuth sends a checkconnection request on every creation and moves the user to
 * the profile screen when the reply marks the session as no longer valid.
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
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Every instance points Globals.c at itself in onCreate, and the dialogs and intents below use
 * Globals.c as their context.
 */
public class ActivityBusca extends AppCompatActivity {

    /**
     * Profile photo name read from Globals.jsonperfil in onCreate and appended to
     * Globals.cdnperfil to build the avatar URL.
     */
    private String foto = "";

    /**
     * Guard that makes buscar do nothing while a result list is being built. It is set before the
     * loader is created and cleared after the row has been added to the layout.
     */
    protected boolean sending = false;

    /**
     * Last submitted term, trimmed and lower-cased. It stays empty until buscar runs, and menu and
     * new-search navigation record it with goBack only when it is non-empty.
     */
    private String busca = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busca);

        // Set first because Utils.isTablet and every dialog builder below take Globals.c as their
        // context.
        Globals.c = this;

        try {

            // Side margin in dp. It stays 0 on phones, so the box-width formulas further down
            // subtract nothing for it there.
            int m = 0;

            final LinearLayout blockstartedit = (LinearLayout) findViewById(R.id.blockstartedit);
            // Phones are locked to portrait and tablets to landscape, and the width arithmetic
            // below relies on the matching screen width.
            if(!Utils.isTablet(Globals.c)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // With FOCUS_AFTER_DESCENDANTS the container takes focus only when no child wants
                // it, and making it focusable in touch mode lets it hold that focus.
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);

            }
            else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                final LinearLayout boxbusca = (LinearLayout) findViewById(R.id.boxbusca);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Half of 30% of the screen width in dp, used as padding on each side so the box
                // area spans the middle 70%. The division is in float because density is a float.
                // Example: 1920 px at density 2 is 960 dp, and 960 / 100 * 30 / 2 = 144 dp per
                // side.
                m = Math.round((dm.widthPixels / dm.density) / 100 * 30 /2);

                boxbusca.setPadding(Utils.pixel(m),0,Utils.pixel(m),Utils.pixel(50));

            }

            // Verifica conexão com internet
            if (!Utils.isNetworkAvailable()) {
                // When offline, a non-cancelable dialog opens ActivityHome from its only button,
                // and the search box, avatar and listeners below are left unset.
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

                final EditText buscar = (EditText) findViewById(R.id.buscar);

                // A term passed in the "V" extra is put into the box and searched at once. buscar
                // reads the box text, so setText must come first. This search runs before the
                // avatar, box size and editor listener are set up.
                String termo = getIntent().getStringExtra("V");

                if(termo != null){
                    buscar.setText(termo);

                    buscar();
                }

                // getString throws when the profile JSON has no "foto" key. That jumps to the
                // catch and skips the avatar, the box sizing and the editor listener.
                foto = Globals.jsonperfil.getString("foto");

                ImageView avatar = (ImageView) findViewById(R.id.avatar);

                Picasso.with(this).load(Globals.cdnperfil+foto).into(avatar);

                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
                        builder.setTitle("Perfil");
                        builder.setCancelable(false);
                        builder.setMessage("Você deseja trocar de perfil?");
                        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Records busca under "B" before opening the profile chooser with
                                // changeProfile set. This happens even when no search has run and
                                // busca is still empty.
                                goBack.add("B",busca);

                                Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                intent.putExtra("changeProfile",true);
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    }
                });

                // Box width is the screen width minus 200 dp minus both side margins, which are
                // zero on phones. Tablets take a further 70 dp off the width and use a 60 dp
                // height instead of 50.
                if(!Utils.isTablet(Globals.c)) {
                    buscar.setLayoutParams(new LinearLayout.LayoutParams(Globals.screenwidth - Utils.pixel(200) - (Utils.pixel(m) * 2), Utils.pixel(50)));
                }
                else{
                    buscar.setLayoutParams(new LinearLayout.LayoutParams(Globals.screenwidth - Utils.pixel(200) - (Utils.pixel(m) * 2) - Utils.pixel(70), Utils.pixel(60)));
                }

                buscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Searches on a hardware Enter key or the keyboard Done action. Returning
                        // true consumes every editor action, including those that do not search.
                        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                            buscar();
                        }

                        return true;
                    }
                });
            }

            /* Thread paralela para verifação da autorização do perfil */
            verifyAuth();

        }
        catch (Exception e) {
            // Errors are toasted only when Globals.debug is set. Otherwise onCreate stops
            // silently, keeping whatever was set up before the exception.
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Has the View-taking signature of a click handler and only delegates to buscar.
     */
    public void actBuscar(View view){
        buscar();
    }

    /**
     * Runs one search and replaces the contents of R.id.linear with the hits. Steps run in order:
     * network check, keyboard close, focus reset and term normalization. Filtering and poster
     * building follow only when no search is running and the trimmed term has at least 3
     * characters.
     */
    public void buscar(){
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
            else {

                // Runs before the focus reset below because hideKeyboard takes the window token
                // from the view that currently has focus.
                hideKeyboard();

                EditText buscar = (EditText) findViewById(R.id.buscar);
                // Turning focusability off clears the box's focus. Turning it back on leaves the
                // box tappable for the next edit.
                buscar.setFocusableInTouchMode(false);
                buscar.setFocusable(false);
                buscar.setFocusableInTouchMode(true);
                buscar.setFocusable(true);

                // Trimming and lower-casing here pairs with lower-casing each field below, giving
                // a case-insensitive substring match; "  Drama " becomes "drama".
                busca = buscar.getText().toString();
                busca = busca.trim();
                busca = busca.toLowerCase();

                int ct = 0;
                Iterator<String> iter = null;

                // A call made while a search is running does nothing, not even the too-short
                // dialog.
                if(!sending) {
                    // Length is measured after trimming, so "ab " counts as 2 and gets the dialog.
                    if(busca.length() >= 3){
                        sending = true;

                        /* Cria o loader da pagina */
                        Loader.Create((LinearLayout) findViewById(R.id.load));

                        /* Cria posters dos titulos */
                        double wc;

                        // wc is the number of posters per screen width: 2.5 on phones (two whole
                        // posters and half of a third) and 5.5 on tablets.
                        if(!Utils.isTablet(Globals.c)) {
                            wc = 2.5;
                        }
                        else{
                            wc = 5.5;
                        }

                        // Poster width is the screen width divided by wc, and the height keeps a
                        // 22:31 width-to-height ratio. Example: a 1080 px phone gives 1080 / 2.5 =
                        // 432 px wide and 432 * 31 / 22 = 608.7, truncated to 608 px tall.
                        final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) (Globals.screenwidth / wc), (int) (((Globals.screenwidth / wc) * 31) / 22));
                        parms.setMargins(Utils.pixel(1), Utils.pixel(1), Utils.pixel(1), Utils.pixel(1));

                        final LinearLayout layout = (LinearLayout) findViewById(R.id.linear);

                        // Adiciona Scroll no layout
                        layout.removeAllViews();

                        // Each search builds a new scroll view and row. The default horizontal
                        // orientation of the LinearLayout keeps every hit in one line.
                        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
                        LinearLayout layoutscroll = new LinearLayout(this);

                        // Adiciona no layout a lista de titulos
                        ImageView imageView;

                        String key;

                        // Iteration follows the JSON object's key order. The keys are title ids
                        // and later become view ids.
                        iter = Globals.titles.keys();
                        while (iter.hasNext()) {
                            key = iter.next();

                            /* Filtra por titulo, sinopse, diretor, atores e generos */
                            JSONObject titulo = Globals.titles.getJSONObject(key);

                            // A title matches when the term appears anywhere in any of the five
                            // fields. optString yields an empty string for a missing field, and a
                            // term of 3 or more characters never matches an empty string.
                            if ( (titulo.optString("title").toLowerCase().indexOf(busca) > -1) ||
                                    (titulo.optString("sinopse").toLowerCase().indexOf(busca) > -1) ||
                                    (titulo.optString("diretor").toLowerCase().indexOf(busca) > -1) ||
                                    (titulo.optString("atores").toLowerCase().indexOf(busca) > -1) ||
                                    (titulo.optString("generos").toLowerCase().indexOf(busca) > -1)
                                    ){
                                        ct++;

                                        /* Cria a imagem do titulo */
                                        imageView = new ImageView(this);

                                        // A title with a cover loads it through Picasso from the
                                        // image host, path, cover name, "/ks/" and Globals.ks
                                        // joined together. A title without one shows the logo,
                                        // padded, on a dark grey background.
                                        if(! titulo.optString("cover").equals("")) {
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + titulo.getString("cover") + "/ks/" + Globals.ks).into(imageView);
                                        }
                                        else {
                                            imageView.setPadding(Utils.pixel(20),Utils.pixel(20),Utils.pixel(20),Utils.pixel(20));
                                            imageView.setBackgroundColor(Color.rgb(47, 47, 47));
                                            imageView.setImageResource(R.drawable.logo);
                                        }
                                        imageView.setLayoutParams(parms);
                                        imageView.setClickable(true);
                                        // The numeric key is stored as the view id so the click
                                        // listener can find the title again. A key that is not a
                                        // number makes parseInt throw, which ends the whole search
                                        // in the catch.
                                        imageView.setId(Integer.parseInt(key));
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // Globals.title takes the view id and is turned back
                                                    // into the JSON key with toString, so the key must
                                                    // be the plain decimal form of that id.
                                                    Globals.title = v.getId();
                                                    if (busca != "") {
                                                        goBack.add("B", busca);
                                                    }

                                                    Intent intent = new Intent(Globals.c, ActivityVideo.class);

                                                    JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                                    // Content type defaults to VIDEO and switches to
                                                    // SEASON when the title's id_kaltura field is the
                                                    // string "0". getString throws if the field is
                                                    // missing, and the catch then skips the launch.
                                                    Globals.tipoconteudo = "VIDEO";
                                                    if(titulo.getString("id_kaltura").equals("0")){
                                                        Globals.tipoconteudo = "SEASON";
                                                    }

                                                    startActivity(intent);
                                                }
                                                catch (Exception e) {
                                                    if(Globals.debug) {
                                                        Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        });
                                        // This background replaces the grey colour set above for
                                        // titles without a cover. Being focusable lets key or
                                        // D-pad navigation reach each poster.
                                        imageView.setBackgroundResource(R.drawable.titulo_state);
                                        imageView.setFocusable(true);

                                        layoutscroll.addView(imageView);

                            }
                        }

                        horizontalScrollView.addView(layoutscroll);
                        layout.addView(horizontalScrollView);

                        TextView buscaretornos = (TextView) findViewById(R.id.buscaretornos);
                        // The header shows the term and the hit count, for example "Resultado da
                        // busca por 'drama' (4)". It is made visible even when the count is 0.
                        buscaretornos.setText("Resultado da busca por '"+busca+"' (" + ct + ")");
                        buscaretornos.setVisibility(View.VISIBLE);

                        // Hides the loader through Globals.loader and clears sending so that the
                        // next search can run.
                        Globals.loader.setVisibility(View.GONE);
                        sending = false;
                    }
                    else{
                        // Terms of 0 to 2 characters after trimming get only this dialog, and the
                        // previous results stay on screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
                        builder.setTitle("Busca");
                        builder.setCancelable(false);
                        builder.setMessage("O termo buscado deve ter mais de 3 caracteres.");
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
     * Opens ActivityMenu, first handing a non-empty term to goBack.add under "B". When offline it
     * shows the dialog leading to ActivityHome instead.
     */
    public void actMenu(final View view){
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
                if (!busca.equals("")) {
                    goBack.add("B", busca);
                }

                Intent intent = new Intent(Globals.c, ActivityMenu.class);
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
     * Starts a new ActivityBusca on top of this one. It passes no "V" extra, so the new screen
     * opens with an empty box and runs no search. The current term is recorded with goBack first
     * when non-empty.
     */
    public void actBusca(final View view){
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
                if (!busca.equals("")) {
                    goBack.add("B", busca);
                }

                Intent intent = new Intent(Globals.c, ActivityBusca.class);
                startActivity(intent);
            }
        }
        catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Back navigation goes through goBack.act and does not call the default handling.
        goBack.act();
    }

    /**
     * Posts the profile's id_perfis and Globals.deviceandroidid with a Bearer token to
     * /profile/checkconnection. The callback reads data.success.conexao_valida and reacts only to
     * 0. Any other value, a missing key or an unparsable reply ends in the catch.
     */
    public void verifyAuth(){
        try  {
            /* Define o callback de retorno asincrono do http enviado para esta activity, assim vamos criar eventos diferentes para cada http */
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil", Globals.jsonperfil.getString("id_perfis")));
            datas.add(new ElementHttp("token", Globals.deviceandroidid));

            JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);

            HttpControl http = new HttpControl() {
                public void onPostExecute(String result) {
                    try {
                        JSONObject jObj = new JSONObject(result);

                        if(jObj.getJSONObject("data").getJSONObject("success").getInt("conexao_valida") == 0){

                            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
                            builder.setCancelable(false);
                            builder.setTitle("Aviso");
                            builder.setMessage("Seu perfil iniciou uma sessão em outro dispositivo.\nVocê será redirecionado para a página de perfil.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                    // Launches from Globals.c rather than from this activity, so
                                    // the profile screen starts from whichever activity last set
                                    // Globals.c when the reply arrives.
                                    Globals.c.startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    }
                    catch (Exception e) {
                        if(Globals.debug) {
                            Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            http.execute(Globals.apiurl+"/profile/checkconnection", "POST", configHttp.config(), "SETPOS");
        }
        catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /* Metodo interno desta activity que fecha o teclado do aparelho */
    private void hideKeyboard() {
        // Acts only when some view has focus, since the window token comes from the focused view;
        // with no focus the keyboard is left as is.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
