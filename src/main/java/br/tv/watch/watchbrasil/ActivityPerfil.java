/*
 * Shows the account's profiles as avatar tiles, registers the one the user picks with the server,
 * loads that profile's catalog into Globals and then opens the home screen or a video screen.
 * onCreate builds the tiles from Globals.jsonperfis when Globals.primeiroperfil is set, and
 * otherwise fetches the list from /profile first. A tap on a tile runs through an optional
 * confirmation dialog into logperfil, which chains /profile/choose, /titles2 and, when switching
 * profiles, /profile/unconect before it navigates. The fields sending, back, idperfis and
 * changeProfile carry state between these asynchronous callbacks, and most data is read from and
 * written to static Globals fields.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.tv.watch.watchbrasil.db.ParamsDAO;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile picker activity; it also serves as the profile switcher when started with the
 * changeProfile extra set to true.
 */
public class ActivityPerfil extends AppCompatActivity {

    /**
     * Id of the last tapped profile, copied from the tapped view's id so that the "Sim" dialog
     * handler, which runs later, can pass it to logperfil.
     */
    protected int idperfis;
    /**
     * Lock shared by every tile's two click handlers and by logperfil's failure paths; while true,
     * taps on any tile are ignored.
     */
    protected boolean sending = false;
    /**
     * Read once from the intent extras in onCreate. When true it relabels the entry button, makes
     * back and exit call goBack.act(), and makes logperfil disconnect the previous profile after
     * loading titles.
     */
    protected boolean changeProfile = false;
    /**
     * Set when the user taps the profile that is already active while switching. Nothing in this
     * class sets it back to false, so later taps in the same activity skip the selection step.
     */
    protected boolean back = false;

    /**
     * Sets up orientation and focus, shows any offline or remote-session notice, reads the
     * switching flag, and then fills the tile rows either at once or after the profile list
     * arrives from the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        // Globals.c is the context that dialogs, intents and toasts across this class use, so it
        // must point at this activity before any of them run.
        Globals.c = this;

        try {

            LinearLayout blockstartedit = (LinearLayout) this.findViewById(R.id.blockstartedit);
            // Phones are locked to portrait, and the container takes focus before its children, so
            // no field inside it gets focus automatically when the screen opens. Tablets are
            // locked to landscape.
            if(!Utils.isTablet(Globals.c)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);
            }else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // verify connection start
            if (!Utils.isNetworkAvailable()) {
                // show() does not block, so onCreate goes on to request the profile list even
                // while this dialog is up. Its only button opens ActivityHome.
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\n" + "Este aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                builder.show();
            }

            // Without extras, changeProfile keeps its default false. getBoolean also returns false
            // when the key is missing.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                changeProfile = extras.getBoolean("changeProfile");
            }

            // The profile active before switching is kept in Globals.jsonperfilold. logperfil
            // reads its id_perfis to disconnect it once the new profile's titles have loaded.
            if(changeProfile){
                TextView botao = (TextView)findViewById(R.id.home_entrar);
                botao.setText("Voltar");
                Globals.jsonperfilold = Globals.jsonperfil;
            }

            // The mere presence of the chromecast extra triggers this notice, whatever its value.
            // OK starts a fresh ActivityPerfil, and the user picks a profile there.
            if(this.getIntent().hasExtra("chromecast")){
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("Aviso");
                builder.setMessage("Seu perfil iniciou uma sessão em outro dispositivo.\n" + "Você será redirecionado para a página de perfil.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                        Globals.c.startActivity(intent);
                    }
                });
                builder.show();
            }

            // On the first pass the list already in Globals.jsonperfis is used as is. Otherwise
            // the list is emptied and fetched again, so mountView never draws stale entries.
            if(Globals.primeiroperfil){
                    mountView();

            }else{
                    Globals.jsonperfis = new JSONArray();
                    List<ElementHttp> builderheaders = new ArrayList<>();
                    // The request authenticates only with the bearer token kept in Globals.token.
                    builderheaders.add(new ElementHttp("Authorization","Bearer " + Globals.token));

                    JsonHttp configHttp = new JsonHttp();
                    configHttp.setHeaders(builderheaders);

                    // The reply is handled in onPostExecute. Any parse error or missing key lands
                    // in the catch, which shows a toast only in debug mode and leaves the tile
                    // rows empty.
                    new HttpControl() {
                        @Override
                        public void onPostExecute(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // The profiles sit at data.success.data. getJSONObject and
                                // getJSONArray throw when a key is missing, and that exception
                                // goes to the catch below.
                                JSONArray data = json.getJSONObject("data").getJSONObject("success").getJSONArray("data");

                                if(data != null && data.length() > 0){
                                    // cdnperfil is the prefix that mountView puts before each
                                    // profile's "foto" value to build the avatar URL. cdnhighlight
                                    // is only stored here.
                                    Globals.cdnperfil = json.getJSONObject("data").getJSONObject("success").getString("cdnperfil");
                                    Globals.cdnhighlight = json.getJSONObject("data").getJSONObject("success").getString("cdnhighlight");
                                    Globals.jsonperfis = data;
                                    mountView();
                                }else{
                                    // An account that has no profiles goes to the profile
                                    // registration screen instead of seeing empty rows.
                                    Intent intent = new Intent(Globals.c, ActivityCadastroPerfil.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                if(Globals.debug) {
                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }.execute(Globals.apiurl + "/profile","GET",configHttp.config(),"PERFIS");
            }
        } catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds the tile rows from Globals.jsonperfis. Each tile is a vertical layout that holds a
     * rounded avatar and a name button, and both the tile and the button carry the profile's
     * id_perfis as their view id.
     */
    public void mountView(){

        try {
            LinearLayout rowperfil = (LinearLayout) findViewById(R.id.rowperfil);
            LinearLayout rowperfil2 = (LinearLayout) findViewById(R.id.rowperfil2);
            // Both rows are cleared first, so calling this again replaces the tiles instead of
            // adding a second set.
            rowperfil.removeAllViews();
            rowperfil2.removeAllViews();

            // An exception for one entry, such as a missing "foto" or "nome", ends the whole loop.
            // Tiles already added stay on screen.
            for (int i = 0; i < Globals.jsonperfis.length(); i++) {
                JSONObject item = Globals.jsonperfis.getJSONObject(i);

                LinearLayout listaperfil = new LinearLayout(this);
                // Each tile is Utils.pixel(130) wide with Utils.pixel(10) padding on either side,
                // which leaves Utils.pixel(110) for the avatar.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.pixel(130),ViewGroup.LayoutParams.MATCH_PARENT);
                listaperfil.setLayoutParams(params);
                listaperfil.setPadding(Utils.pixel(10),0,Utils.pixel(10),0);
                listaperfil.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams imagemtext = new LinearLayout.LayoutParams(Utils.pixel(110),Utils.pixel(110));
                imagemtext.gravity = Gravity.CENTER;
                ImageView images = new ImageView(this, null);
                // A profile flagged "logado" gets a yellow ring (#f1c92b) and the others a white
                // one, which marks profiles already in use elsewhere.
                String cor; if(item.getBoolean("logado")){cor = "#f1c92b";}else{cor = "#ffffff";}
                // Picasso loads the avatar asynchronously, resizes it to Utils.pixel(114) square
                // and then applies RoundedTransformation with margin 0 and border size 3.
                Picasso.with(this).load(Globals.cdnperfil + item.getString("foto")).resize(Utils.pixel(114),Utils.pixel(114)).transform(new RoundedTransformation(Utils.pixel(56),0,cor,3)).into(images);
                images.setLayoutParams(imagemtext);

                LinearLayout.LayoutParams imagemtextbutt1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imagemtextbutt1.gravity = Gravity.CENTER;
                listaperfil.addView(images);
                final Button buttonname = new Button(this);
                buttonname.setLayoutParams(imagemtextbutt1);
                buttonname.setText(item.getString("nome"));
                buttonname.setTextAppearance(this, R.style.Perfil);
                buttonname.setBackgroundColor(Color.TRANSPARENT);
                buttonname.setAllCaps(false);
                // The click handler finds the profile through this id, so id_perfis must be an int
                // and unique within the list.
                buttonname.setId(item.getInt("id_perfis"));

                // The handler on the name button and the one on the tile below run the same steps.
                // Either one reads the profile id from the view that was tapped.
                buttonname.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // sending locks the list after the first tap, so a second tap cannot start
                        // a second selection. In this class it goes back to false only when "Não"
                        // is chosen, or the server refuses the profile or its reply fails to load.
                        if(sending == false){
                            sending = true;
                            if(changeProfile){
                                try {
                                    // A null Globals.jsonperfil or one without id_perfis throws
                                    // here. The catch only reports it, and the selection then goes
                                    // on as if another profile had been tapped.
                                    boolean isProfile = Globals.jsonperfil.getInt("id_perfis") == v.getId();
                                    if(isProfile){
                                        goBack.act();
                                        back = true;
                                    }

                                }catch (Exception e){
                                    if(Globals.debug) {
                                        Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            try {
                                // When the tapped profile is already active, goBack.act() has been
                                // called and no selection request is made. sending stays true.
                                if(back == false) {
                                    idperfis = v.getId();

                                    // The id is matched against the list to read its "logado"
                                    // flag. If nothing matches, neither logperfil nor a dialog
                                    // runs and sending stays true.
                                    for (int i = 0; i < Globals.jsonperfis.length(); i++) {
                                        JSONObject obj = Globals.jsonperfis.getJSONObject(i);
                                        if (obj.getInt("id_perfis") == idperfis) {

                                            // A profile already in use on another device needs
                                            // confirmation before logperfil is called, because
                                            // choosing it ends the other session.
                                            if(obj.getBoolean("logado")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPerfil.this,R.style.AlertDialogStyle);
                                                builder.setTitle("Perfil");
                                                builder.setCancelable(false);
                                                builder.setMessage("O perfil ja está ativo em outro dispositivo.\nDeseja finalizar a outra sessão?");
                                                // Declining only releases the lock, so another tile
                                                // can be tapped.
                                                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        sending = false;
                                                    }
                                                });
                                                // The handler reads the field idperfis, not the loop
                                                // variable, so it uses the id of the tap that opened
                                                // this dialog.
                                                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        logperfil(idperfis);
                                                    }
                                                });
                                                builder.show();
                                            }else{
                                                logperfil(idperfis);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if(Globals.debug) {
                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });

                buttonname.setFocusable(true);
                listaperfil.addView(buttonname);
                // The tile gets the same id as its button, so a tap on the tile's padding or
                // avatar selects the same profile.
                listaperfil.setId(item.getInt("id_perfis"));
                // Same steps as the name button's handler, reached by tapping anywhere else on the
                // tile.
                listaperfil.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if(sending == false){
                            sending = true;
                            if(changeProfile){
                                try {
                                    boolean isProfile = Globals.jsonperfil.getInt("id_perfis") == v.getId();
                                    if(isProfile){
                                        goBack.act();
                                        back = true;
                                    }

                                }catch (Exception e){
                                    if(Globals.debug) {
                                        Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            try {
                                if(back == false) {
                                    idperfis = v.getId();

                                    for (int i = 0; i < Globals.jsonperfis.length(); i++) {
                                        JSONObject obj = Globals.jsonperfis.getJSONObject(i);
                                        if (obj.getInt("id_perfis") == idperfis) {

                                            if(obj.getBoolean("logado")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPerfil.this,R.style.AlertDialogStyle);
                                                builder.setTitle("Perfil");
                                                builder.setCancelable(false);
                                                builder.setMessage("O perfil ja está ativo em outro dispositivo.\nDeseja finalizar a outra sessão?");
                                                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        sending = false;
                                                    }
                                                });
                                                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        logperfil(idperfis);
                                                    }
                                                });
                                                builder.show();
                                            }else{
                                                logperfil(idperfis);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if(Globals.debug) {
                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
                listaperfil.setBackgroundResource(R.drawable.titulo_state);

                // On phones, tiles with index 0 and 1 go in the first row and the rest in the
                // second. With 4 profiles, indexes 0 and 1 go in rowperfil and 2 and 3 in
                // rowperfil2. Tablets put every tile in one row.
                if(!Utils.isTablet(Globals.c)) {
                    if (i > 1) {
                        rowperfil2.addView(listaperfil);
                    } else {
                        rowperfil.addView(listaperfil);
                    }
                }else{
                    rowperfil.addView(listaperfil);
                }
            }
        } catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Selects the given profile on the server, then loads that profile's catalog into Globals and
     * navigates. Each step starts inside the previous request's callback, so they run strictly in
     * order.
     */
    public void logperfil(int id_perfis) {
        try {
            // Globals.reset() runs before the network check, so it runs even when the method stops
            // at the offline dialog.
            Globals.reset();

            if (!Utils.isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c,R.style.AlertDialogStyle);
                builder.setTitle("Watch Brasil");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\n" + "Este aplicativo precisa de internet para funcionar.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                builder.show();
            } else {
                // The loader shown here stays up on success, because the next activity starts over
                // it. The failure paths in the callbacks hide Globals.loader again.
                LinearLayout load = (LinearLayout) this.findViewById(R.id.load);
                Loader.Create(load);

                // Globals.jsonperfil becomes the matching profile object. The reply handler reads
                // the id from it, not from the id_perfis argument.
                for (int i = 0; i < Globals.jsonperfis.length(); i++) {
                    JSONObject obj = Globals.jsonperfis.getJSONObject(i);
                    if (obj.getInt("id_perfis") == id_perfis) {
                        Globals.jsonperfil = obj;
                    }
                }

                // The choose request is form-encoded and sends the profile id together with
                // Globals.deviceandroidid as the "token" field.
                List<ElementHttp> builderheaders = new ArrayList<>();
                builderheaders.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));
                builderheaders.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                List<ElementHttp> builderdatas = new ArrayList<>();
                builderdatas.add(new ElementHttp("id_perfil", String.valueOf(id_perfis)));
                builderdatas.add(new ElementHttp("token", Globals.deviceandroidid));

                JsonHttp configHttp = new JsonHttp();
                configHttp.setHeaders(builderheaders);
                configHttp.setDatas(builderdatas);

                new HttpControl() {
                    @Override
                    public void onPostExecute(String result) {
                        try {

                            JSONObject json = new JSONObject(result);
                            // The choice counts as accepted only when data has a "success" key.
                            // Its value is not checked.
                            boolean login = json.getJSONObject("data").has("success");
                            // If Globals.jsonperfil has no id_perfis this throws, and the catch
                            // below releases the lock and hides the loader.
                            final int perfil = Globals.jsonperfil.getInt("id_perfis");

                            if (login) {

                                // commit() writes the chosen profile id to preferences
                                // synchronously before the titles request starts. actSair removes
                                // this key.
                                SharedPreferences preferences = Globals.c.getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE) ;
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(getString(R.string.keypreferencesperfil), String.valueOf(perfil));
                                editor.commit();

                                // The titles request sends only the bearer header and the profile
                                // id, with no Content-Type header.
                                List<ElementHttp> builderheaders = new ArrayList<>();
                                builderheaders.add(new ElementHttp("Authorization", "Bearer " + Globals.token));
                                List<ElementHttp> builderdatas = new ArrayList<>();
                                builderdatas.add(new ElementHttp("id_perfil", String.valueOf(perfil)));

                                JsonHttp configHttp = new JsonHttp();
                                configHttp.setHeaders(builderheaders);
                                configHttp.setDatas(builderdatas);

                                new HttpControl() {
                                    @Override
                                    public void onPostExecute(String result) {
                                        try {
                                            // Every occurrence of the four letters "null" in the
                                            // raw text is replaced with 0 before parsing, so JSON
                                            // null values read as 0.
                                            JSONObject json = new JSONObject(result.replace("null", "0"));
                                            JSONObject titulos = json.getJSONObject("data");

                                            // The catalog is written to ParamsDAO under
                                            // "general-json" and read straight back, so the fields
                                            // below are filled from the stored copy.
                                            ParamsDAO params = new ParamsDAO(ActivityPerfil.this);
                                            params.insert("general-json", titulos.toString());

                                            json = new JSONObject(params.getValue("general-json"));
                                            Globals.ks = json.getString("ks");
                                            // Each key under "home" maps to an array of title ids.
                                            // The key "minhalista" goes to Globals.minhaestante
                                            // and every other key goes into Globals.home.
                                            Iterator<?> keys = json.getJSONObject("home").keys();

                                            while (keys.hasNext()) {

                                                String key = (String) keys.next();

                                                ArrayList<Integer> arraytitulos = new ArrayList<Integer>();
                                                JSONArray array = json.getJSONObject("home").getJSONArray(key);

                                                // Empty arrays are skipped, so their key gets no
                                                // entry in Globals.home, and minhaestante keeps
                                                // whatever it held before.
                                                if (array != null && array.length() > 0) {
                                                    for (int i = 0; i < array.length(); i++) {
                                                        arraytitulos.add((Integer) array.get(i));
                                                    }

                                                    if(!key.equals("minhalista")) {
                                                        Globals.home.put(key, arraytitulos);
                                                    }else{
                                                        Globals.minhaestante = arraytitulos;
                                                    }
                                                }
                                            }

                                            // Each genre is an array shaped [key, title, [ids]].
                                            // For example, ["g1","Title",[10,11]] puts [10,11] in
                                            // generos under "g1" and links "g1" and "Title" in
                                            // both title maps.
                                            JSONArray arraygeneros = json.getJSONArray("generos");
                                            if (arraygeneros != null && arraygeneros.length() > 0) {
                                                for (int i = 0; i < arraygeneros.length(); i++) {
                                                    JSONArray item = (JSONArray) arraygeneros.get(i);
                                                    JSONArray array = (JSONArray) item.get(2);
                                                    ArrayList<Integer> arraytitulos = new ArrayList<Integer>();
                                                    for (int k = 0; k < array.length(); k++) {
                                                        arraytitulos.add(array.getInt(k));
                                                    }
                                                    Globals.generos.put(item.get(0).toString(), arraytitulos);
                                                    // A genre whose id list is empty is still stored in
                                                    // generos, but it gets no entry in either title map.
                                                    if(arraytitulos.size() > 0){
                                                        Globals.generoskeytitle.put(item.get(0).toString(), item.get(1).toString());
                                                        Globals.generostitlekey.put(item.get(1).toString(), item.get(0).toString());
                                                    }
                                                }
                                            }
                                            // The raw genre array is kept as well, so its order is
                                            // still available.
                                            Globals.generostitle = arraygeneros;

                                            // Each rental group is an array shaped [key, [ids]].
                                            // Its ids are stored in Globals.alugueis under the
                                            // key.
                                            JSONArray arrayalugueis = json.getJSONArray("alugue");
                                            if (arrayalugueis != null && arrayalugueis.length() > 0) {
                                                for (int i = 0; i < arrayalugueis.length(); i++) {
                                                    JSONArray item = (JSONArray) arrayalugueis.get(i);
                                                    JSONArray array = (JSONArray) item.get(1);
                                                    ArrayList<Integer> arraytitulos = new ArrayList<Integer>();
                                                    for (int k = 0; k < array.length(); k++) {
                                                        arraytitulos.add(array.getInt(k));
                                                    }
                                                    Globals.alugueis.put(item.get(0).toString(), arraytitulos);
                                                }
                                            }
                                            Globals.alugueistitle = arrayalugueis;

                                            // titulos is keyed by title id as a string. The
                                            // navigation step below looks Globals.title up here
                                            // with toString().
                                            Globals.titles = json.getJSONObject("titulos");

                                            // "series" may be absent
                                            try {
                                                Globals.series = json.getJSONObject("series");
                                            } catch (Exception e) {
                                            }

                                            // Globals.setVideosTemporadas() runs only after titles
                                            // and series are set, and series keeps its earlier
                                            // value when the key is missing.
                                            Globals.setVideosTemporadas();
                                            Globals.banners = json.getJSONArray("banners");
                                            // Once a catalog has loaded, the next onCreate fetches
                                            // the profile list from the server instead of reusing
                                            // Globals.jsonperfis.
                                            Globals.primeiroperfil = false;

                                            // When switching, the previous profile is disconnected
                                            // for this device before navigating. Navigation waits
                                            // for that reply, whatever it contains.
                                            if(changeProfile){
                                                List<ElementHttp> builderheaders = new ArrayList<>();
                                                builderheaders.add(new ElementHttp("Content-Type","application/x-www-form-urlencoded"));
                                                builderheaders.add(new ElementHttp("Authorization","Bearer " + Globals.token));
                                                List<ElementHttp> builderdatas = new ArrayList<>();
                                                // The id comes from the profile saved in onCreate.
                                                // getString returns a number's text form, so an int
                                                // id_perfis works here too.
                                                builderdatas.add(new ElementHttp("id_perfil",Globals.jsonperfilold.getString("id_perfis")));
                                                builderdatas.add(new ElementHttp("token",Globals.deviceandroidid));

                                                JsonHttp configHttp = new JsonHttp();
                                                configHttp.setHeaders(builderheaders);
                                                configHttp.setDatas(builderdatas);

                                                new HttpControl() {
                                                    @Override
                                                    public void onPostExecute(String result) {
                                                        try {
                                                            // Globals.title.equals(0) compares with the boxed
                                                            // Integer 0. A value of 0 opens ActivityHomeLogada,
                                                            // and any other value opens that title in
                                                            // ActivityVideo.
                                                            if (Globals.title.equals(0)) {
                                                                Intent intent = new Intent(Globals.c, ActivityHomeLogada.class);
                                                                startActivity(intent);
                                                            } else {
                                                                Intent intent = new Intent(Globals.c, ActivityVideo.class);
                                                                JSONObject item = Globals.titles.getJSONObject(Globals.title.toString());
                                                                Globals.tipoconteudo = "VIDEO";
                                                                // A title whose id_kaltura is "0" is opened as
                                                                // "SEASON" content. Any other value keeps the
                                                                // "VIDEO" type.
                                                                if(item.getString("id_kaltura").equals("0")) {
                                                                    Globals.tipoconteudo = "SEASON";
                                                                }
                                                                startActivity(intent);
                                                            }
                                                        } catch (Exception e) {
                                                            if(Globals.debug) {
                                                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }.execute(Globals.apiurl + "/profile/unconect","POST",configHttp.config(),"DESCONECTARPERFIL");

                                            }else {

                                                // The same navigation as in the disconnect callback,
                                                // for a first choice that has no previous profile to
                                                // release.
                                                if (Globals.title.equals(0)) {
                                                    Intent intent = new Intent(Globals.c, ActivityHomeLogada.class);
                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(Globals.c, ActivityVideo.class);
                                                    JSONObject item = Globals.titles.getJSONObject(Globals.title.toString());
                                                    Globals.tipoconteudo = "VIDEO";
                                                    if(item.getString("id_kaltura").equals("0")) {
                                                        Globals.tipoconteudo = "SEASON";
                                                    }
                                                    startActivity(intent);
                                                }
                                            }
                                        } catch (Exception e) {
                                            if(Globals.debug) {
                                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                            // A titles reply that fails to load unlocks the list,
                                            // as a refused choice does below.
                                            Globals.loader.setVisibility(View.GONE);
                                            sending = false;
                                        }
                                    }
                                }.execute(Globals.apiurl + "/titles2","POST",configHttp.config(),"TITULOS");

                            } else {
                                // A refused choice hides the loader and releases the lock, so the
                                // user can pick again. The profile id already written to
                                // preferences is not affected, because it is saved only on
                                // success.
                                Globals.loader.setVisibility(View.GONE);
                                sending = false;
                            }

                        } catch (Exception e) {
                            // Reached when the choose reply is not valid JSON or has no "data"
                            // object. The loader is hidden and the lock released, just as for a
                            // refusal.
                            if(Globals.debug) {
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            Globals.loader.setVisibility(View.GONE);
                            sending = false;
                        }
                    }
                }.execute(Globals.apiurl + "/profile/choose","POST",configHttp.config(),"SELECIONAPERFIL");
            }

        } catch (Exception e) {
            // Errors raised before the choose request starts are only reported in debug mode. The
            // loader and the lock are left as they are.
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A Picasso transformation that crops an avatar to a rounded shape and draws a colored ring on
     * it. It is an inner class, so it can call the activity's runOnUiThread and startActivity.
     */
    public class RoundedTransformation implements Transformation {

        /**
         * radius is in pixels and is used for both corner axes. bordersize is converted with
         * Utils.pixel when drawing, not here.
         */
        private int radius, margin, bordercolor, bordersize;

        public RoundedTransformation(final int radius, final int margin, String cor, int border) {
            this.radius = radius;
            this.margin = margin;
            // Color.parseColor throws IllegalArgumentException for a string that is not a valid
            // color, so callers pass "#rrggbb" strings.
            this.bordercolor = Color.parseColor(cor);
            this.bordersize = border;
        }

        //round
        @Override
        public Bitmap transform(final Bitmap source) {
            // Returns either the source bitmap unchanged (offline), a new rounded bitmap, or null
            // after an error.
            Bitmap output = null;

            try {
                // verify connection start
                if (!Utils.isNetworkAvailable()) {
                    // Picasso transforms on its own thread, so the dialog is built on the main
                    // thread, and the image is kept as it came.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                            builder.setTitle("Watch Brasil");
                            builder.setCancelable(false);
                            builder.setMessage("Conexão com internet indisponível.\n" + "Este aplicativo precisa de internet para funcionar.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Globals.c, ActivityHome.class);
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    });
                    // The source is returned unrecycled here, because Picasso keeps using the
                    // bitmap it gets back.
                    output = source;
                } else {

                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // CLAMP repeats edge pixels outside the source, and the shader makes
                    // drawRoundRect fill the shape with the image itself.
                    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                    // The output has the same size as the resized source and uses ARGB_8888, so
                    // the area outside the rounded shape stays transparent.
                    output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    // The shape is inset by margin on every side. With margin 0 it covers the
                    // whole bitmap.
                    canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

                    // Picasso expects the input to be recycled when the transformation returns a
                    // different bitmap. Here output is always a new bitmap.
                    if (source != output) {
                        source.recycle();
                    }

                    // The ring is a stroke-only, anti-aliased circle in the color chosen by the
                    // tile's logado flag.
                    Paint paintBorder = new Paint();
                    paintBorder.setColor(bordercolor);
                    paintBorder.setStyle(Paint.Style.STROKE);
                    paintBorder.setAntiAlias(true);
                    paintBorder.setStrokeWidth(Utils.pixel(bordersize));
                    // With margin 0, as passed from mountView, the border circle is centred at half
                    // the width and height. Its radius is 2 pixels smaller than the corner radius,
                    // and its stroke width is Utils.pixel(3).
                    canvas.drawCircle((source.getWidth() - margin) / 2, (source.getHeight() - margin) / 2, radius - 2, paintBorder);
                }
            } catch (Exception e) {
                // On any error the toast appears only in debug mode, and null is returned to
                // Picasso instead of an image.
                if(Globals.debug) {
                    Toast.makeText(Globals.c,e.getMessage(),Toast.LENGTH_LONG).show();
                }
                output = null;
            }
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this string when building the cache key for the transformed image, so
            // it names the radius, margin, color and border that the image is drawn with.
            return "rounded" + radius + "-" + margin + "-" + bordercolor + "-" + bordersize;
        }
    }

    /**
     * super.onBackPressed() is never called, so back does nothing on the first profile choice.
     * When switching, it calls goBack.act().
     */
    @Override
    public void onBackPressed() {
        if (changeProfile) {
            goBack.act();
        }
    }

    /**
     * When switching, this exit action calls goBack.act(), just as back does. Otherwise it removes
     * the stored email, password and profile keys, empties the profile list and opens
     * ActivityHome.
     */
    public void actSair(View v) {
        try {
            if(changeProfile){
                goBack.act();
            }else{

                // commit() removes the three keys synchronously, so ActivityHome, started right
                // after, no longer finds them.
                SharedPreferences preferences = Globals.c.getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE) ;
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(getString(R.string.keypreferencesemail));
                editor.remove(getString(R.string.keypreferencessenha));
                editor.remove(getString(R.string.keypreferencesperfil));
                editor.commit();

                // The profile list is emptied so that no tiles from this account are reused later.
                Globals.jsonperfis = new JSONArray();
                Intent intent = new Intent(Globals.c, ActivityHome.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
