/*
 * Holds the app's shared state in static fields: the current screen's Context and loader, login
 * and device data, API and image URLs, and catalog caches parsed from JSON (titles, series,
 * genres, rentals, banners, shelf). It also holds the current selection and playback timing
 * values. Screens read and write these fields directly, so whichever screen last set c is the
 * context that later dialogs use. reset clears catalog and selection state but keeps login,
 * profile and URL fields, and the two helpers update or derive series data from the caches.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Globals {

    /**
     * Each screen's onCreate sets this to itself, and dialogs and intents elsewhere are built from
     * it, so it points to the most recently created screen.
     */
    public static Context c;           // contexto atual
    /**
     * Response callbacks hide this once their request finishes.
     */
    static ProgressBar loader;

    static String error = null;
    static String email;
    static String senha;
    static String ticket = "";

    static String player_id = "YOUR_PLAYER_ID";

    static String token;
    static String ks;
    static String methodpayment;

    public static String deviceandroidid;
    static String devicemodel;
    static String deviceversion;


    // padroes
    static String apiurl = "https://api.streaming.example";
    static String imgurl = "";
    static String imgcdn = "https://cdnsecakmi.kaltura.com/api_v3/index.php/service/thumbAsset/action/serve/thumbAssetId/";

    static String cdnperfil = "";
    static String cdnhighlight = "";

    static int[] bannerratio = {75, 92};
    static int[] bannerratio_landscape = {256, 115};

    static int[] splitratio = {744, 418};

    static String kalturaid;

    static int screenwidth;
    static int screenheight;
    static int orientation;

    // dados do usuario
    public static JSONObject jsonperfil;
    public static JSONObject jsonperfilold;
    static JSONArray jsonperfis = new JSONArray();
    static Long titlepos;

    // scroll
    static HorizontalScrollView scrollview;

    // dados de home
    static Map<String, ArrayList<Integer>> home = new HashMap<String, ArrayList<Integer>>();
    /**
     * Item ids on the user's shelf; Favorito puts newly added ids at the front, so the list runs
     * newest first.
     */
    static ArrayList<Integer> minhaestante = new ArrayList<Integer>();

    // dados de generos
    static Map<String,String> generoskeytitle = new HashMap<String,String>();
    static Map<String,String> generostitlekey = new HashMap<String,String>();
    static JSONArray generostitle = new JSONArray();
    static Map<String, ArrayList<Integer>> generos = new HashMap<String, ArrayList<Integer>>();

    // dados aluguéis
    static Map<String, ArrayList<Integer>> alugueis = new HashMap<String, ArrayList<Integer>>();
    static JSONArray alugueistitle = new JSONArray();

    // titulos
    static JSONObject titles = new JSONObject();
    /**
     * Both titles and series are keyed by title id as a string; each series entry has temporadas,
     * whose seasons hold videos, and Favorito treats an id missing from titles as one of these
     * videos.
     */
    static JSONObject series = new JSONObject();
    static JSONArray videosTemporadas = new JSONArray();
    static String currentTemporada = "";

    // banners
    static JSONArray banners = new JSONArray();

    // temp
    static String genero = "";
    /**
     * Current title id; series are looked up by its string form, so 42 becomes "42".
     */
    static Integer title = 0;
    /**
     * setTemporadaDisponivel compares this with each season's id.
     */
    static Integer serie = 0;
    static Integer video = 0;
    static String tipoconteudo = "";
    static String keyseason = "";
    static String keyvideo = "";
    static String userplayerks = "";

    public static String audioDefault = "PT";
    public static String legendaDefault = "NONE";

    static int ctplayer = 0;

    /**
     * When true, catch blocks across the screens show the exception message in a toast.
     */
    public static boolean debug = true;

    static boolean inclose = false;

    static Stack<String[]> stack = new Stack<String[]>();

    static boolean primeiroperfil = true;

    static boolean chromecast = true;

    static String discountCoupon = "";
    static String priceWithDiscount = "";

    static long globalpos = 0L;
    static boolean bupdatepos = false;
    static long updatepos = 10*1000;

    static boolean bupdateuser = false;
    static long updateuser = 10*1000;

    static long timerpos = 10*1000;
    static long timeuser = 10*1000;

    static long delayplay = 5*1000;

    static boolean playbumper = true;


    // reseta valores
    static void reset() {

        // Each collection gets a new instance instead of being cleared, so references taken before
        // reset keep the old data. Login fields, jsonperfil, tipoconteudo, userplayerks, timerpos
        // and timeuser are left as they are.
        home = new HashMap<String, ArrayList<Integer>>();
        minhaestante = new ArrayList<Integer>();

        generoskeytitle = new HashMap<String,String>();
        generostitlekey = new HashMap<String,String>();
        generostitle = new JSONArray();
        generos = new HashMap<String, ArrayList<Integer>>();

        alugueis = new HashMap<String, ArrayList<Integer>>();
        alugueistitle = new JSONArray();

        titles = new JSONObject();
        series = new JSONObject();
        videosTemporadas = new JSONArray();
        currentTemporada = "";

        banners = new JSONArray();

        genero = "";
        title = 0;
        serie = 0;
        video = 0;
        keyseason = "";
        keyvideo = "";

        stack = new Stack<String[]>();

        globalpos = 0L;
        bupdatepos = false;
        updatepos = 10*1000;

        bupdateuser = false;
        updateuser = 10*1000;

        playbumper = true;

        discountCoupon = "";
        priceWithDiscount = "";

    }

    /**
     * After a season is rented, marks "disponivel" on the season of Globals.title whose id is
     * Globals.serie (the id_season sent), the flag ActivityVideo reads for a series.
     */
    static void setTemporadaDisponivel() throws JSONException {
        JSONObject temporadas = Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas");
        // Every season with a matching id is marked, not just the first. A missing series entry or
        // a season without an integer id throws JSONException, and any seasons already marked stay
        // marked.
        for (Iterator<String> keys = temporadas.keys(); keys.hasNext();) {
            JSONObject temporada = temporadas.getJSONObject(keys.next());
            if (temporada.getInt("id") == Globals.serie) temporada.put("disponivel", true);
        }
    }

    /**
     * Flattens every season of every series listed under the generos key "series" into
     * videosTemporadas, one object per season holding the title id, the season cover and the
     * season titulo stored as keyseason. The array is replaced before filling, so a failure leaves
     * only the entries added so far, and with no "series" genre the size call throws and the array
     * stays empty.
     */
    static void setVideosTemporadas() {

        try {

            // listar series
            ArrayList<Integer> listtitulos = Globals.generos.get("series");

            Globals.videosTemporadas = new JSONArray();

            // preencher as series
            for(int i=0; i<listtitulos.size(); i++) {

                // pega os dados da serie
                JSONObject serie = Globals.series.getJSONObject(listtitulos.get(i).toString());
                JSONObject titulo = Globals.titles.getJSONObject(listtitulos.get(i).toString());

                Iterator<String> keys;

                for (keys = serie.getJSONObject("temporadas").keys(); keys.hasNext();) {

                    String key = keys.next();

                    JSONObject temporada = (JSONObject) serie.getJSONObject("temporadas").get(key);

                    JSONObject item = new JSONObject();
                    item.put("id", titulo.getInt("id"));
                    item.put("cover", temporada.getString("cover"));
                    item.put("keyseason", temporada.getString("titulo"));

                    Globals.videosTemporadas.put(item);

                }
            }

            // Logs with an empty tag and writes the whole array as a single debug line.
            Log.d("", "VIDEOS TEMPORADAS");
            Log.d("", Globals.videosTemporadas.toString());

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
