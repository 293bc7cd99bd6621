/*
 * Runs the app's startup sequence. It checks connectivity and compares the server's version
 * string. It then signs in with saved credentials, confirms the saved profile and loads the
 * catalogue before starting the screen that fits the outcome. Each step is an HTTP request whose
 * response callback builds and sends the next one, so the order is fixed: /api/version,
 * /auth/login, /profile, /profile/checkconnection, /titles2. Results pass between steps through
 * static fields of Globals and through the mail, senha and id_perfis fields. Each callback catches
 * its own exceptions and falls back to ActivityHome, ActivityPerfil or an offline dialog,
 * depending on which step failed.
 */
package br.tv.watch.watchbrasil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.tv.watch.watchbrasil.db.ParamsDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoad extends AppCompatActivity {
    /**
     * Saved email, password and profile id, filled from shared preferences only after the version
     * check passes. The nested callbacks read them later, and id_perfis is compared with each
     * profile's id_perfis field.
     */
    protected String mail;
    protected String senha;
    protected String id_perfis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a ProgressBar with id progress, because the update branch looks
        // it up and hides it.
        setContentView(R.layout.activity_load);

        // Stores this activity in Globals.c before any request is built, because the dialogs,
        // intents and toasts created inside the later callbacks use Globals.c as their context.
        Globals.c = this;

        // This try only covers work done synchronously in onCreate, such as building and sending
        // the first request. The callbacks run later and catch their own errors. When this catch
        // fires, only a debug toast can appear and no screen is started, so the loading layout
        // stays up.
        try {
            // When Utils.isNetworkAvailable returns false, no request is sent at all and only the
            // dialog below is shown.
            if(!Utils.isNetworkAvailable()){
                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                alertDialog.setTitle("Watch Brasil");
                // Not cancelable, so neither back nor a tap outside dismisses it. OK is the only
                // way on, and onBackPressed is empty as well.
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // OK leads to ActivityHome, the same screen used whenever signing in
                        // cannot go ahead.
                        Intent intent = new Intent(Globals.c,ActivityHome.class);
                        startActivity(intent);


                    }
                });
                alertDialog.show();
            }else {

                // No headers or form data are set on this config, so the version request goes out
                // with the defaults of JsonHttp.
                JsonHttp configHttp = new JsonHttp();
                @SuppressLint("StaticFieldLeak")
                HttpControl jsonHttp = new HttpControl() {
                    @Override
                    public void onPostExecute(String response) {
                        try {
                            // The response must be a JSON object with a data object holding
                            // version. A missing key or unparsable body throws into the catch at
                            // the end of this callback, which shows the offline dialog.
                            JSONObject jsonObj = new JSONObject(response);
                            // The version is compared as a string, and only an exact match
                            // continues. For example, a data.version of "1.2" or "1.10" goes to
                            // the update dialog. A numeric 1.1 is turned into "1.1" by getString
                            // and passes.
                            if (jsonObj.getJSONObject("data").getString("version").equals("1.1")) {

                                // The cache directory is wiped on every start that passes the
                                // version check, before the login request. deleteDir also removes
                                // the directory itself once it is empty. Its result is not
                                // checked, so a file that cannot be deleted does not stop startup.
                                File file = Globals.c.getCacheDir();
                                deleteDir(file);

                                if (!Utils.isTablet(Globals.c)) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }

                                // getting device screen size
                                Display display = getWindowManager().getDefaultDisplay();
                                // getSize fills the Point with the display size in pixels. Width
                                // and height are stored exactly as read, so which one is larger
                                // depends on the orientation the display has at that moment.
                                Point size = new Point();
                                display.getSize(size);
                                Globals.screenwidth = size.x;
                                Globals.screenheight = size.y;
                                // getting device model
                                Globals.devicemodel = android.os.Build.MODEL;
                                // getting device version
                                Globals.deviceversion = Build.VERSION.RELEASE;
                                // getting device android id
                                Globals.deviceandroidid = Settings.Secure.getString(Globals.c.getContentResolver(), Settings.Secure.ANDROID_ID);

                                // ler preferências de email, senha e perfil
                                SharedPreferences sharePrefer = getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE);
                                // Each value falls back to an empty string when its key was never
                                // saved, and the checks below treat an empty string as absent.
                                mail = sharePrefer.getString(getString(R.string.keypreferencesemail), "");
                                senha = sharePrefer.getString(getString(R.string.keypreferencessenha), "");
                                id_perfis = sharePrefer.getString(getString(R.string.keypreferencesperfil), "");

                                // Both email and password must be non-empty to sign in. If either
                                // is empty, the user goes straight to ActivityHome and no request
                                // is sent.
                                if(!mail.equals("") && !senha.equals("")){

                                    // Copied into Globals first because the login form fields
                                    // below read them back from there.
                                    Globals.email=mail;
                                    Globals.senha=senha;

                                    // Login is posted as a URL-encoded form, with the device id
                                    // carried in a header rather than in the form body.
                                    List<ElementHttp> headersControl = new ArrayList<>();
                                    headersControl.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));
                                    headersControl.add(new ElementHttp("deviceid", Globals.deviceandroidid));

                                    List<ElementHttp> datasControl = new ArrayList<>();
                                    datasControl.add(new ElementHttp("email", Globals.email));
                                    datasControl.add(new ElementHttp("password", Globals.senha));
                                    // device_os is built from the release, e.g. "Android 9".
                                    datasControl.add(new ElementHttp("device_os", "Android " + Globals.deviceversion));
                                    datasControl.add(new ElementHttp("device_model", Globals.devicemodel));

                                    // Headers and form fields are attached before config() is
                                    // called in the execute call, which passes the resulting
                                    // configuration to the request.
                                    JsonHttp configHttpControl = new JsonHttp();
                                    configHttpControl.setHeaders(headersControl);
                                    configHttpControl.setDatas(datasControl);

                                    @SuppressLint("StaticFieldLeak")
                                    HttpControl jsonHttpControl = new HttpControl() {
                                        @Override
                                        public void onPostExecute(String response) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(response);
                                                // Only the presence of the keys is tested. error is
                                                // checked first, so a reply carrying both error and
                                                // success counts as a refused login.
                                                if (jsonObj.getJSONObject("data").has("error")) {

                                                    Intent intent = new Intent(Globals.c, ActivityHome.class);
                                                    startActivity(intent);

                                                } else if (jsonObj.getJSONObject("data").has("success")) {

                                                    // The token is kept globally and sent as a Bearer
                                                    // Authorization header on every later request in
                                                    // this chain. A success object without token throws
                                                    // into the catch, which opens ActivityHome.
                                                    Globals.token = jsonObj.getJSONObject("data").getJSONObject("success").getString("token");

                                                    List<ElementHttp> headers = new ArrayList<>();
                                                    headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                                                    // The profile list is fetched with GET and carries
                                                    // only the Authorization header, with no form data.
                                                    JsonHttp configHttp = new JsonHttp();
                                                    configHttp.setHeaders(headers);

                                                    @SuppressLint("StaticFieldLeak")
                                                    HttpControl jsonHttp = new HttpControl() {
                                                        @Override
                                                        public void onPostExecute(String response) {

                                                            try {

                                                                JSONObject jsonObj = new JSONObject(response);
                                                                // getJSONArray throws when data.success.data is
                                                                // missing or is not an array. That case reaches the
                                                                // catch below and ActivityHome, not profile
                                                                // creation.
                                                                JSONArray data = jsonObj.getJSONObject("data").getJSONObject("success").getJSONArray("data");

                                                                // Only a non-empty array goes on to profile
                                                                // matching. An empty one opens
                                                                // ActivityCadastroPerfil.
                                                                if (data != null && data.length() > 0) {

                                                                    // Both strings are required. If either is missing,
                                                                    // getString throws and the user lands on
                                                                    // ActivityHome, even though the profile list was
                                                                    // non-empty.
                                                                    Globals.cdnperfil = jsonObj.getJSONObject("data").getJSONObject("success").getString("cdnperfil");
                                                                    Globals.cdnhighlight = jsonObj.getJSONObject("data").getJSONObject("success").getString("cdnhighlight");

                                                                    // The full list is kept globally, and both profile
                                                                    // searches below scan this same array.
                                                                    Globals.jsonperfis = data;

                                                                    // With no saved profile id, the user is sent to
                                                                    // ActivityPerfil without a connection check.
                                                                    if (!id_perfis.equals("")) {

                                                                        boolean perfilExiste = false;

                                                                        int i;
                                                                        // Scans every entry without stopping at a match. An
                                                                        // entry that is not an object or lacks id_perfis
                                                                        // throws JSONException, which is ignored so the scan
                                                                        // goes on. Ids are compared as strings, so a numeric
                                                                        // id_perfis of 12 matches a saved "12".
                                                                        for (i = 0; i < Globals.jsonperfis.length(); i++) {
                                                                            JSONObject obj = null;
                                                                            try {
                                                                                obj = Globals.jsonperfis.getJSONObject(i);
                                                                                if(obj.getString("id_perfis").equals(id_perfis)){
                                                                                    perfilExiste = true;
                                                                                }
                                                                            } catch (JSONException ignored) {
                                                                            }
                                                                        }

                                                                        // Only a saved id that still appears in the list
                                                                        // goes on to the connection check. Otherwise the
                                                                        // user picks a profile again.
                                                                        if(perfilExiste){

                                                                            // The connection check posts a form with the saved
                                                                            // profile id and the device id, the latter under the
                                                                            // field name token, and is authorized with the
                                                                            // bearer token from login.
                                                                            List<ElementHttp> headers = new ArrayList<>();
                                                                            headers.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));
                                                                            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                                                                            List<ElementHttp> datas = new ArrayList<>();
                                                                            datas.add(new ElementHttp("id_perfil", id_perfis));
                                                                            datas.add(new ElementHttp("token", Globals.deviceandroidid));

                                                                            JsonHttp configHttp = new JsonHttp();
                                                                            configHttp.setHeaders(headers);
                                                                            configHttp.setDatas(datas);

                                                                            @SuppressLint("StaticFieldLeak")
                                                                            HttpControl jsonHttp = new HttpControl() {
                                                                                @Override
                                                                                public void onPostExecute(String response) {
                                                                                    try {
                                                                                        JSONObject jsonObj = new JSONObject(response);
                                                                                        boolean conexaoPermitida = false;
                                                                                        if (jsonObj.getJSONObject("data").has("success")) {
                                                                                            // Only conexao_valida == 1 allows the connection. A
                                                                                            // data object without success also leaves this
                                                                                            // false, so the user goes to profile selection. A
                                                                                            // success without conexao_valida throws into the
                                                                                            // catch, which also opens profile selection.
                                                                                            if(jsonObj.getJSONObject("data").getJSONObject("success").getInt("conexao_valida") == 1){
                                                                                                conexaoPermitida = true;
                                                                                            }else{
                                                                                                conexaoPermitida = false;
                                                                                            }
                                                                                        }
                                                                                        if(conexaoPermitida){

                                                                                            int i;
                                                                                            // Picks the profile object whose id_perfis equals
                                                                                            // the saved id and stores it in Globals.jsonperfil.
                                                                                            // The loop has no break, so if several entries
                                                                                            // match, the last one is kept. Entries that fail to
                                                                                            // parse are skipped as in the earlier scan.
                                                                                            for (i = 0; i < Globals.jsonperfis.length(); i++) {
                                                                                                JSONObject obj = null;
                                                                                                try {
                                                                                                    obj = Globals.jsonperfis.getJSONObject(i);
                                                                                                    if(obj.getString("id_perfis").equals(id_perfis)){
                                                                                                        Globals.jsonperfil = obj;
                                                                                                    }
                                                                                                } catch (JSONException ignored) {
                                                                                                }
                                                                                            }

                                                                                            // The catalogue request sends the profile id as form
                                                                                            // data with the bearer token. Unlike the earlier
                                                                                            // POSTs, no Content-Type header is added to this
                                                                                            // one.
                                                                                            List<ElementHttp> headers = new ArrayList<>();
                                                                                            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                                                                                            List<ElementHttp> datas = new ArrayList<>();
                                                                                            datas.add(new ElementHttp("id_perfil", id_perfis));

                                                                                            JsonHttp configHttp = new JsonHttp();

                                                                                            configHttp.setHeaders(headers);
                                                                                            configHttp.setDatas(datas);

                                                                                            @SuppressLint("StaticFieldLeak") HttpControl jsonHttp = new HttpControl() {
                                                                                                // Handles the /titles2 reply. It saves the raw data,
                                                                                                // fills the catalogue globals from it, then opens
                                                                                                // either the logged-in home or a video.
                                                                                                @Override
                                                                                                public void onPostExecute(String response) {

                                                                                                    try {

                                                                                                        // Every occurrence of the text null is replaced by 0
                                                                                                        // before parsing, inside quoted strings as well as
                                                                                                        // bare JSON nulls. For example, "id_kaltura":null
                                                                                                        // becomes "id_kaltura":0, which getString later
                                                                                                        // reads as "0".
                                                                                                        response = response.replace("null", "0");

                                                                                                        JSONObject jsonObj = new JSONObject(response);
                                                                                                        // data is required. Without it, getJSONObject throws
                                                                                                        // and the user goes to profile selection.
                                                                                                        JSONObject data = jsonObj.getJSONObject("data");
                                                                                                        ParamsDAO paramsDAO = new ParamsDAO(ActivityLoad.this);
                                                                                                        // The raw data object is stored as text under
                                                                                                        // general-json before any field is read. It
                                                                                                        // therefore stays saved even when a later step
                                                                                                        // throws.
                                                                                                        paramsDAO.insert("general-json", data.toString());

                                                                                                        // Everything read below comes from what getValue
                                                                                                        // returns for "general-json", not from data
                                                                                                        // directly, so it depends on the insert having
                                                                                                        // stored that key.
                                                                                                        jsonObj = new JSONObject(paramsDAO.getValue("general-json"));
                                                                                                        // Globals.ks is read with getString, so a missing ks
                                                                                                        // key throws and ends the load in profile selection.
                                                                                                        Globals.ks = jsonObj.getString("ks");

                                                                                                        // home maps list names to arrays of title ids. Each
                                                                                                        // non-empty array becomes a list of ids. Empty
                                                                                                        // arrays are skipped entirely, so their keys are not
                                                                                                        // added and the matching global keeps whatever it
                                                                                                        // held before.
                                                                                                        Iterator<?> keys = jsonObj.getJSONObject("home").keys();
                                                                                                        while (keys.hasNext()) {
                                                                                                            String key = (String) keys.next();

                                                                                                            ArrayList<Integer> arrayIds = new ArrayList<>();
                                                                                                            // The value is fetched again by key from the same
                                                                                                            // home object, so getJSONArray throws here only when
                                                                                                            // a value is not an array.
                                                                                                            JSONArray array = jsonObj.getJSONObject("home").getJSONArray(key);
                                                                                                            if (array != null && array.length() > 0) {
                                                                                                                for (int i = 0; i < array.length(); i++) {
                                                                                                                    // The cast requires each id to parse as an Integer.
                                                                                                                    // A Long or Double value throws ClassCastException,
                                                                                                                    // which the outer catch turns into profile
                                                                                                                    // selection.
                                                                                                                    arrayIds.add((Integer) array.get(i));
                                                                                                                }
                                                                                                                // minhalista is kept out of Globals.home and stored
                                                                                                                // in Globals.minhaestante. Every other key, whatever
                                                                                                                // its name, is added to home under that name.
                                                                                                                if(!key.equals("minhalista")) {
                                                                                                                    Globals.home.put(key, arrayIds);
                                                                                                                }else{
                                                                                                                    Globals.minhaestante = arrayIds;
                                                                                                                }
                                                                                                            }

                                                                                                        }

                                                                                                        // Each generos entry is an array of key, title and
                                                                                                        // id list. For example, ["10","Drama",[5,7]] maps
                                                                                                        // "10" to [5,7] in generos, "10" to "Drama" in
                                                                                                        // generoskeytitle, and "Drama" to "10" in
                                                                                                        // generostitlekey. An entry with an empty id list
                                                                                                        // still goes into generos but gets no title
                                                                                                        // mappings.
                                                                                                        JSONArray array = jsonObj.getJSONArray("generos");
                                                                                                        if (array != null && array.length() > 0) {
                                                                                                            for (int i = 0; i < array.length(); i++) {
                                                                                                                JSONArray arrayGeneros = (JSONArray) array.get(i);
                                                                                                                // Index 2 must hold a JSONArray. A missing index or
                                                                                                                // a value of another type throws and ends the whole
                                                                                                                // load in profile selection.
                                                                                                                JSONArray arrayGenerosIds = (JSONArray) arrayGeneros.get(2);
                                                                                                                ArrayList<Integer> arrayIds = new ArrayList<>();
                                                                                                                for (int j = 0; j < arrayGenerosIds.length(); j++) {
                                                                                                                    // getInt also accepts ids sent as numeric strings,
                                                                                                                    // so these lists are less strict than the Integer
                                                                                                                    // cast used for home.
                                                                                                                    arrayIds.add(arrayGenerosIds.getInt(j));
                                                                                                                }
                                                                                                                Globals.generos.put(arrayGeneros.get(0).toString(), arrayIds);
                                                                                                                if(arrayIds.size() > 0) {
                                                                                                                    Globals.generoskeytitle.put(arrayGeneros.get(0).toString(), arrayGeneros.get(1).toString());
                                                                                                                    Globals.generostitlekey.put(arrayGeneros.get(1).toString(), arrayGeneros.get(0).toString());
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                        // The raw generos array is stored as received, in
                                                                                                        // server order, including entries whose id lists
                                                                                                        // were empty. A missing generos key has already
                                                                                                        // thrown at getJSONArray.
                                                                                                        Globals.generostitle = array;

                                                                                                        // Each alugue entry is an array of key and id list.
                                                                                                        // For example, ["a",[3]] maps "a" to [3] in
                                                                                                        // Globals.alugueis. Entries with empty lists are
                                                                                                        // still added, and the raw array is stored
                                                                                                        // afterwards as alugueistitle.
                                                                                                        array = jsonObj.getJSONArray("alugue");
                                                                                                        if (array != null && array.length() > 0) {
                                                                                                            for (int i = 0; i < array.length(); i++) {
                                                                                                                JSONArray arrayAlugues = (JSONArray) array.get(i);
                                                                                                                JSONArray arrayAluguesIds = (JSONArray) arrayAlugues.get(1);
                                                                                                                ArrayList<Integer> arrayIds = new ArrayList<>();
                                                                                                                for (int j = 0; j < arrayAluguesIds.length(); j++) {
                                                                                                                    arrayIds.add(arrayAluguesIds.getInt(j));
                                                                                                                }
                                                                                                                Globals.alugueis.put(arrayAlugues.get(0).toString(), arrayIds);
                                                                                                            }
                                                                                                        }
                                                                                                        Globals.alugueistitle = array;

                                                                                                        // titulos is required. It is the object that a
                                                                                                        // non-zero Globals.title is later looked up in, by
                                                                                                        // its string form.
                                                                                                        Globals.titles = jsonObj.getJSONObject("titulos");

                                                                                                        try {
                                                                                                            // series is optional. If it is missing, the
                                                                                                            // exception is ignored and Globals.series keeps its
                                                                                                            // earlier value.
                                                                                                            Globals.series = jsonObj.getJSONObject("series");
                                                                                                        }catch (Exception e){
                                                                                                            e.getStackTrace();
                                                                                                        }
                                                                                                        // Called only after titles and series have been
                                                                                                        // assigned, so it runs on this response's titulos
                                                                                                        // and on either this response's series or an earlier
                                                                                                        // one.
                                                                                                        Globals.setVideosTemporadas();
                                                                                                        // banners is required. If it is missing, this throws
                                                                                                        // after the globals above are already set, and the
                                                                                                        // catch opens profile selection.
                                                                                                        Globals.banners = jsonObj.getJSONArray("banners");

                                                                                                        // Cleared only after every required catalogue field
                                                                                                        // has loaded. A failure above leaves its earlier
                                                                                                        // value in place.
                                                                                                        Globals.primeiroperfil = false;

                                                                                                        // A title of 0 means open the logged-in home. Any
                                                                                                        // other value is converted to a string and used as
                                                                                                        // the key into titulos; if that key is absent,
                                                                                                        // getJSONObject throws and the catch opens profile
                                                                                                        // selection.
                                                                                                        if(Globals.title.equals(0)) {
                                                                                                            // abrir home do perfil logado
                                                                                                            Intent intent = new Intent(Globals.c, ActivityHomeLogada.class);
                                                                                                            startActivity(intent);
                                                                                                        }else{
                                                                                                            // abrir vídeo do título definido em Globals.title
                                                                                                            Intent intent = new Intent(Globals.c, ActivityVideo.class);
                                                                                                            JSONObject objVideo = Globals.titles.getJSONObject(Globals.title.toString());
                                                                                                            Globals.tipoconteudo = "VIDEO";
                                                                                                            // tipoconteudo starts as VIDEO and becomes SEASON
                                                                                                            // when id_kaltura reads as "0", which includes a
                                                                                                            // null that the replace above turned into 0.
                                                                                                            // ActivityVideo is opened in both cases, and the
                                                                                                            // choice travels only through Globals.tipoconteudo.
                                                                                                            if (objVideo.getString("id_kaltura").equals("0")){
                                                                                                                Globals.tipoconteudo = "SEASON";
                                                                                                            }
                                                                                                            startActivity(intent);
                                                                                                        }

                                                                                                    } catch (Exception e) {

                                                                                                        // Any failure in parsing or storing leads to
                                                                                                        // profile selection, where choosing the profile
                                                                                                        // loads the titles again.
                                                                                                        if (Globals.debug) {
                                                                                                            Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                                                                        }
                                                                                                        startActivity(new Intent(Globals.c, ActivityPerfil.class));

                                                                                                    }
                                                                                                }
                                                                                            };
                                                                                            // Sent only after an allowed connection check. The
                                                                                            // next screen is chosen in the callback above, once
                                                                                            // the catalogue has been parsed.
                                                                                            jsonHttp.execute(Globals.apiurl + "/titles2", "POST", configHttp.config(), "TITULOS");

                                                                                        }else {

                                                                                            // abrir tela de seleção de perfil
                                                                                            Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                                                                            startActivity(intent);
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        // A failed connection check leads to profile
                                                                                        // selection, as a refused one does.
                                                                                        if (Globals.debug) {
                                                                                            Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                                                        }
                                                                                        startActivity(new Intent(Globals.c, ActivityPerfil.class));
                                                                                    }
                                                                                }
                                                                            };
                                                                            // Its reply decides between loading the catalogue
                                                                            // and profile selection.
                                                                            jsonHttp.execute(Globals.apiurl + "/profile/checkconnection", "POST", configHttp.config(), "LOGIN");

                                                                        } else {
                                                                            // The saved id no longer matches any profile in the
                                                                            // fetched list, so the user chooses one.
                                                                            Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                                                            startActivity(intent);
                                                                        }

                                                                    } else {
                                                                        // abrir tela de seleção de perfil
                                                                        Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                                                        startActivity(intent);
                                                                    }
                                                                } else {
                                                                    // abrir tela de criação de perfil
                                                                    Intent intent = new Intent(Globals.c, ActivityCadastroPerfil.class);
                                                                    startActivity(intent);
                                                                }
                                                            } catch (Exception e) {
                                                                // A failed profile list leads to ActivityHome, as a
                                                                // refused login does.
                                                                if (Globals.debug) {
                                                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                                }
                                                                startActivity(new Intent(Globals.c, ActivityHome.class));
                                                            }
                                                        }
                                                    };
                                                    // Runs only after a token has been stored from a
                                                    // successful login, since its only header is built
                                                    // from that token.
                                                    jsonHttp.execute(Globals.apiurl + "/profile", "GET", configHttp.config(), "PERFIS");
                                                }
                                            } catch (Exception e) {
                                                // A failed login request leads to ActivityHome, as a
                                                // refused login does.
                                                if (Globals.debug) {
                                                    Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                                startActivity(new Intent(Globals.c, ActivityHome.class));
                                            }
                                        }
                                    };
                                    // Sending the login request is the last thing this branch
                                    // does. The next screen is chosen in its callback.
                                    jsonHttpControl.execute(Globals.apiurl + "/auth/login", "POST", configHttpControl.config(), "LOGIN");

                                }else{
                                    Intent intent = new Intent(Globals.c,ActivityHome.class);
                                    startActivity(intent);
                                }

                            }else{
                                // The progress view is hidden only in this branch, so the update
                                // dialog appears without the loading indicator behind it.
                                ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
                                pb.setVisibility(View.GONE);
                                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(ActivityLoad.this, R.style.AlertDialogStyle);
                                alertDialog.setTitle("Watch Brasil");
                                // Not cancelable, and back is disabled, so OK is the only way out,
                                // and it leaves the app.
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("Existe uma nova versão do aplicativo Watch Brasil.\nAtualize-o para garantir a qualidade do seu entretenimento.");
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            // Opens this package's page in an app that handles the
                                            // market scheme. If none handles it,
                                            // ActivityNotFoundException falls back to the web
                                            // store page. The process is killed after either
                                            // request, so with a mismatched version the app ends
                                            // at this dialog on every start.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }

                                    }
                                });
                                alertDialog.show();

                            }
                        }catch (Exception e){
                            // A failed version request shows the same dialog as a missing
                            // connection, whose OK opens ActivityHome.
                            if(Globals.debug) {
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(ActivityLoad.this, R.style.AlertDialogStyle);
                            alertDialog.setTitle("Watch Brasil");
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Globals.c, ActivityHome.class));
                                }
                            });
                            alertDialog.show();
                        }
                    }
                };

                // First request of the chain: a GET to /api/version under Globals.apiurl. Every
                // later request is started from inside its callback.
                jsonHttp.execute(Globals.apiurl + "/api/version","GET", configHttp.config(),"VERSION");

            }
        }catch (Exception e){
            // The message is shown only when Globals.debug is set. Otherwise the failure is silent
            // and the loading screen remains.
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Left empty so the back key does nothing here. This keeps the user on this screen while
     * requests run and behind the non-cancelable dialogs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Deletes dir and everything beneath it, depth first. For a cache folder holding a/b.txt,
     * b.txt is removed first, then a, then the cache folder itself. A plain file is deleted
     * directly. The result is true only if every delete succeeded.
     */
    public static boolean deleteDir(File dir) {
        try {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    // Stops at the first child that cannot be deleted and returns false, leaving
                    // the remaining siblings and the directory itself on disk.
                    if (!success) {
                        return false;
                    }
                }
                // A directory can only be deleted once it is empty, which is why every child is
                // handled before this call.
                return dir.delete();
            } else if (dir != null && dir.isFile()) {
                return dir.delete();
            } else {
                // null, or a path that is neither a file nor a directory, returns false without
                // deleting anything.
                return false;
            }
        }catch (Exception e){
            if(Globals.debug) {
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            return false;
        }
    }


}
