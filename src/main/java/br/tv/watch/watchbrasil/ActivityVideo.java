/*
 * Builds the title detail screen from catalogue data already held in Globals (titles, series,
 * generos) and from server replies. onCreate resolves the title, picks a season and episode from
 * the extras, from watch progress or as the first one, and hands them to populateSeason.
 * populateSeason draws the episode rows and then calls changeMovie, which fills the header still
 * and wires play. Row taps, spinner picks and related-poster taps all update the Globals fields
 * title, serie, video, keyseason, keyvideo and kalturaid, which goBack.add records before every
 * navigation. /title/expire and /profile/checkconnection are called once per creation;
 * /title/position and /title/price are called on play and rent taps.
 */
package br.tv.watch.watchbrasil;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title detail screen. For a series it shows title info, related titles of the same genre, a
 * season spinner and that season's episodes; a film (id_kaltura other than "0") shows its own
 * data in place of the season and episode. It keeps the current title, season and video in Globals.
 */
public class ActivityVideo extends AppCompatActivity {
    /**
     * Profile picture file name from Globals.jsonperfil. It is appended to Globals.cdnperfil to
     * load the avatar.
     */
    private String foto = "";
    /**
     * Read and written by the /title/expire reply, the still's click handler and the
     * /title/position reply. While it is true, taps on the header still do nothing.
     */
    private boolean play = false;
    /**
     * Starts false for each new instance of this activity and becomes true on the spinner's first
     * selection event. Nothing sets it back to false.
     */
    private boolean changeseason = false;

    /**
     * Builds the screen from Globals plus the optional extras V (title), V1 (season id) and V2
     * (video id). Any exception stops the remaining setup and shows a toast only in debug.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie);

        // Dialogs, intents and async callbacks on this screen all use Globals.c, so it must point
        // at this activity before anything else runs.
        Globals.c = this;
        Globals.ctplayer = 0;

        // A non-empty keyseason on entry holds a season title, not a key. It is resolved with
        // Globals.title as it stands before the intent extras below are read, then overwritten
        // with the matching season key. A film (not in Globals.series) has no season to resolve.
        if(!Globals.keyseason.equals("") && Globals.series.has(Globals.title.toString())){
            try {
                // getSeasonByTitle returns null when no season has this title. The getString then
                // throws, the catch swallows it, and keyseason keeps the title text.
                JSONObject season = getSeasonByTitle(Globals.keyseason);
                Globals.keyseason = season.getString("key");
                JSONObject videos = season.getJSONObject("videos");
                Globals.keyvideo = videos.keys().next();
                JSONObject video = videos.getJSONObject(Globals.keyvideo);
                // This draws the season for the Globals.title current at entry. The main setup
                // below calls populateSeason again with its own choice, and that call replaces the
                // rows and header drawn here.
                populateSeason(season, video);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Phones are locked to portrait, tablets to landscape.
            if(!Utils.isTablet(Globals.c)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            if(!Utils.isNetworkAvailable()){
                // The dialog is not cancelable, so the only way out is OK, which opens
                // ActivityHome.
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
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
                Intent getintent = getIntent();
                String t = getintent.getStringExtra("V");
                String s = getintent.getStringExtra("V1");
                String v = getintent.getStringExtra("V2");

                // Absent extras keep the previous global value. A present but non-numeric extra
                // throws, and the rest of the setup is skipped.
                if(t != null) Globals.title = Integer.valueOf(t);
                if(s != null) Globals.serie = Integer.valueOf(s);
                if(v != null) Globals.video = Integer.valueOf(v);

                // getString throws if the profile has no foto, and then the rest of the setup is
                // skipped.
                foto = Globals.jsonperfil.getString("foto");

                final ImageView avatar = (ImageView) findViewById(R.id.avatar);
                Picasso.with(this).load(Globals.cdnperfil + foto).into(avatar);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                        builder.setTitle("Perfil");
                        builder.setCancelable(false);
                        builder.setMessage("Você deseja trocar de perfil?");
                        // The empty listener only lets the dialog close, so the current profile
                        // stays in place.
                        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is pushed so returning from the profile change
                                // comes back to this series, season and video.
                                goBack.add("S", Globals.title.toString(), Globals.serie.toString(), Globals.video.toString());
                                Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                // The changeProfile extra is set to true for ActivityPerfil to
                                // read.
                                intent.putExtra("changeProfile", true);
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    }
                });

                int mn;
                // Tablets shorten the header by roughly a quarter of the screen height. Phones
                // keep the full height.
                if(!Utils.isTablet(Globals.c)) {
                    mn = 0;
                }else{
                    // The division comes first. For example, screenheight 1250 gives 12 * 25 =
                    // 300, not 312.
                    mn = (Globals.screenheight / 100) * 25;
                }

                RelativeLayout boxsplit = (RelativeLayout) findViewById(R.id.boxsplit);
                // The header height follows splitratio as height/width, less the tablet offset.
                // For example, with a ratio of 16:9 and screenwidth 1080 on a phone, the height is
                // 1080 * 9 / 16 = 607.
                boxsplit.getLayoutParams().height = Globals.screenwidth * Globals.splitratio[1] / Globals.splitratio[0] - mn;

                // Titles are keyed by the id as a string. A title missing from Globals.titles
                // throws here, and nothing below is built.
                JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());
                TextView tcensura = (TextView) findViewById(R.id.censura);
                TextView titulov = (TextView) findViewById(R.id.titulo);
                TextView generos = (TextView) findViewById(R.id.generos);
                TextView diretor = (TextView) findViewById(R.id.diretor);
                TextView elenco = (TextView) findViewById(R.id.elenco);

                String censura;
                // An empty value, "Livre" or "0" all show as the free-rating badge "L".
                if(titulo.getString("censura").equals("") || titulo.getString("censura").equals("Livre") || titulo.getString("censura").equals("0")){
                    censura = "L";
                }else{
                    censura = titulo.getString("censura");
                }

                int censuracor = Color.parseColor("#01a54f");
                // "L", set just above or read from the JSON, keeps the free-rating colour. Any
                // other value must parse as an integer, or the rest of onCreate is skipped
                // through the outer catch.
                if(!censura.equals("L")) {
                    // The number picks one of five colour bands: 18 and over, 15 to 17, 13 to 14,
                    // 11 to 12, and 10 or below, which also takes negative numbers. For example,
                    // "16" takes the 15 to 17 band and "12" the 11 to 12 band.
                    int d = Integer.parseInt(censura);
                    if (d >= 18) {
                        censuracor = Color.parseColor("#000000");
                    } else if (d <= 17 && d > 14) {
                        censuracor = Color.parseColor("#ec1a23");
                    } else if (d <= 14 && d > 12) {
                        censuracor = Color.parseColor("#f6821f");
                    } else if (d <= 12 && d > 10) {
                        censuracor = Color.parseColor("#ffcc03");
                    } else if (d <= 10) {
                        censuracor = Color.parseColor("#0095d9");
                    }
                }

                // The censura view's background must be a GradientDrawable for the cast that
                // follows. Any other drawable throws, and the rest of onCreate is skipped.
                tcensura.setText(censura);
                ((GradientDrawable) tcensura.getBackground()).setColor(censuracor);

                // Each getString throws on a missing key. The setup then ends here, with the badge
                // already set.
                titulov.setText(titulo.getString("title"));
                generos.setText(titulo.getString("generos"));
                diretor.setText("Diretor: " + titulo.getString("diretor"));
                elenco.setText("Elenco: " + titulo.getString("atores"));

                // With these divisors, 2.5 posters span the screen width on a phone and 5.5 on a
                // tablet, margins aside.
                double wc;
                if(!Utils.isTablet(Globals.c)) {
                    wc = 2.5;
                }else{
                    wc = 5.5;
                }

                // Poster size is screenwidth / wc wide and 31/22 of that tall. On a phone with
                // screenwidth 1080, that is 432 by about 608. On a tablet wc is 5.5, so more
                // posters fit per row.
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(((int) (Globals.screenwidth/wc)), (int) (((Globals.screenwidth/wc)*31/22)));
                parms.setMargins(Utils.pixel(1), Utils.pixel(1), Utils.pixel(1), Utils.pixel(1));

                LinearLayout layout = (LinearLayout) findViewById(R.id.linear);
                // A HorizontalScrollView takes a single child. The posters therefore go into
                // layoutscroll, whose default horizontal orientation lays them out in one row.
                HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
                LinearLayout layoutscroll = new LinearLayout(this);

                // Related titles are the ids that Globals.generos lists for this title's genre.
                ArrayList<Integer> listtitulos = Globals.generos.get(titulo.getString("genero"));

                // Nothing here removes the current title, so it appears among its own related
                // titles whenever Globals.generos lists it for its genre. An id in the list that
                // is missing from Globals.titles throws and stops the row and the rest of the
                // setup.
                for(int i = 0; i < listtitulos.size(); i++){
                    JSONObject titulolista = Globals.titles.getJSONObject(listtitulos.get(i).toString());
                    ImageView imageView = new ImageView(this);
                    // An empty cover shows the app logo, padded, on a dark grey tile instead of a
                    // network image.
                    if(!titulolista.getString("cover").equals("")) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Image URLs are imgcdn + imgurl + the image id, then "/ks/" and
                        // Globals.ks. changeMovie and populateSeason build their stills the same
                        // way.
                        Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + titulolista.getString("cover") + "/ks/" + Globals.ks).into(imageView);
                    }else{
                        imageView.setPadding(Utils.pixel(20), Utils.pixel(20), Utils.pixel(20), Utils.pixel(20));
                        imageView.setBackgroundColor(Color.rgb(47, 47, 47));
                        imageView.setImageResource(R.drawable.logo);
                    }
                    // Every poster shares this one LayoutParams object, so all posters have the
                    // same size and margins.
                    imageView.setLayoutParams(parms);
                    imageView.setClickable(true);
                    // The view id carries the title id. The click handler reads it back with getId
                    // to know which title was tapped.
                    imageView.setId(listtitulos.get(i));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Push the current position before Globals.title is overwritten on
                                // the next line, so going back returns to this series.
                                goBack.add("S", Globals.title.toString(), Globals.serie.toString(), Globals.video.toString());
                                Globals.title = v.getId();
                                Intent intent = new Intent(Globals.c, ActivityVideo.class);
                                JSONObject titulolista = Globals.titles.getJSONObject(Globals.title.toString());
                                // tipoconteudo is reset to VIDEO on every tap, so a value left by
                                // an earlier title does not carry over.
                                Globals.tipoconteudo = "VIDEO";
                                // An id_kaltura of "0" marks a title with no single video of its
                                // own. It is opened as a season.
                                if(titulolista.getString("id_kaltura").equals("0")){
                                    Globals.tipoconteudo = "SEASON";
                                }
                                // No extras are put on this intent. The new screen therefore reads
                                // the title from Globals.title and, with V1 and V2 absent, picks
                                // its episode by watch progress.
                                startActivity(intent);
                            }catch (Exception e){
                                if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    imageView.setBackgroundResource(R.drawable.titulo_state);
                    imageView.setFocusable(true);
                    layoutscroll.addView(imageView);
                }
                horizontalScrollView.addView(layoutscroll);
                layout.addView(horizontalScrollView);

                List<ElementHttp> headers = new ArrayList<ElementHttp>();
                headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

                List<ElementHttp> datas = new ArrayList<ElementHttp>();
                datas.add(new ElementHttp("id_title", Globals.title.toString()));

                JsonHttp configHttp = new JsonHttp();
                configHttp.setHeaders(headers);
                configHttp.setDatas(datas);

                // The reply is handled after onCreate has returned, and the rest of the screen is
                // built without waiting for it. A malformed reply only triggers the debug toast
                // and leaves the play box as it was.
                new HttpControl() {
                    @Override
                    public void onPostExecute(String result) {
                        try {
                            JSONObject jSONObject = new JSONObject(result);

                            // The play box appears only when canaccess is true. When success is
                            // false, play is set so the still ignores taps, and the
                            // out-of-coverage notice is shown instead.
                            if (jSONObject.getJSONObject("data").getBoolean("canaccess")) {
                                LinearLayout boxbtplay = (LinearLayout) findViewById(R.id.boxbtplay);
                                boxbtplay.setVisibility(View.VISIBLE);
                                // When success is true, the server's own message is shown under
                                // the play box.
                                if (jSONObject.getJSONObject("data").getBoolean("success")) {
                                    TextView expire = (TextView) findViewById(R.id.expire);
                                    expire.setText(jSONObject.getJSONObject("data").getString("message"));
                                    expire.setVisibility(View.VISIBLE);
                                }else{
                                    play = true;
                                    TextView expire = (TextView) findViewById(R.id.expire);
                                    expire.setText("Você está fora da área de cobertura");
                                    expire.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception e) {
                            if (Globals.debug)
                                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                }.execute(new String[]{Globals.apiurl + "/title/expire", "POST", configHttp.config(), "VERIFYCOMPRADO"});

                Spinner seasons_spinner = (Spinner) findViewById(R.id.seasons);

                // A film has no seasons: its own fields fill the season and video read below.
                final boolean filme = !titulo.getString("id_kaltura").equals("0");
                JSONObject temporadas = filme ? new JSONObject() : Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas");
                // For a film, the empty object has no keys. season_array stays empty, and both
                // season loops below do nothing, leaving season and video null until the film
                // block builds them.
                Iterator<?> keys = temporadas.keys();

                JSONObject season = null;
                JSONObject video = null;

                // First pass: i ends as the number of seasons.
                int i = 0;
                while(keys.hasNext()){
                    keys.next();
                    i++;
                }

                // The first pass only counts the seasons to size the array. The second fills it in
                // the same key order, so spinner positions follow temporadas iteration order.
                String[] season_array = new String[i];
                i = 0;
                keys = temporadas.keys();
                while(keys.hasNext() ) {
                    String key = (String) keys.next();
                    season = temporadas.getJSONObject(key);
                    season_array[i] = season.getString("titulo");
                    i++;
                }

                // When a season (V1) or video (V2) extra was passed, this finds the season whose
                // id equals Globals.serie. keyseason and keyvideo are left at the last keys
                // visited. If no episode in that season has id Globals.video, its first episode
                // is shown. If no season matches, the last season iterated is kept.
                if(s != null || v != null) {
                    keys = temporadas.keys();
                    while(keys.hasNext() ) {
                        String key = (String) keys.next();
                        Globals.keyseason = key;
                        season = temporadas.getJSONObject(key);
                        JSONObject videos = season.getJSONObject("videos");
                        Iterator<?> keysvideos = videos.keys();
                        while(keysvideos.hasNext()){
                            String keyvideo = (String) keysvideos.next();
                            Globals.keyvideo = keyvideo;
                            video = videos.getJSONObject(keyvideo);

                            // Globals.video is an Integer, so == unboxes it here and compares
                            // values, not references.
                            if(video.getInt("id") == Globals.video){
                                break;
                            }
                            video = null;
                        }

                        // An episode match alone does not end the search. The outer loop keeps
                        // running until a season's id equals Globals.serie.
                        if(season.getInt("id") == Globals.serie) {
                            break;
                        }
                    }

                    // For a film, season is still null here, so this fallback is skipped and the
                    // film block below supplies both objects. For a series, it takes the first
                    // episode key of the season that was kept.
                    if(video == null && !filme){
                        JSONObject videos = season.getJSONObject("videos");
                        Globals.keyvideo = videos.keys().next();
                        video = videos.getJSONObject(Globals.keyvideo);
                    }
                }else{
                    // Resume at the first episode not yet watched to the end
                    keys = temporadas.keys();
                    while(keys.hasNext() ) {
                        String key = (String) keys.next();
                        Globals.keyseason = key;
                        season = temporadas.getJSONObject(key);
                        JSONObject videos = season.getJSONObject("videos");
                        Iterator<?> keysvideos = videos.keys();
                        while(keysvideos.hasNext()){
                            String keyvideo = (String) keysvideos.next();
                            Globals.keyvideo = keyvideo;
                            video = videos.getJSONObject(keyvideo);
                            int fim = 0;
                            // Sets the point after which an episode counts as watched. For
                            // example, duracao 1500 gives 1440, duracao 30 gives 25, and duracao 4
                            // stays 4. The first episode whose assistido is below this point is
                            // resumed.
                            if(video.getInt("duracao") > 60){
                                fim = video.getInt("duracao") - 60;
                            } else if(video.getInt("duracao") > 5){
                                fim = video.getInt("duracao") - 5;
                            } else {
                                fim = video.getInt("duracao");
                            }

                            // An episode is resumed when assistido is below the end point. video
                            // is nulled only after a fully watched episode, so a non-null video
                            // after the inner loop means a match was found.
                            if(video.getInt("assistido") < fim){
                                break;
                            }
                            video = null;
                        }

                        // A non-null video ends the search, with keyseason and keyvideo naming the
                        // resumed episode.
                        if(video != null) {
                            break;
                        }
                    }

                    // Reached when every episode has been watched or no season has episodes. It
                    // falls back to the season listed first in the spinner and that season's first
                    // episode. A series with no seasons makes season_array[0] throw, which skips
                    // the rest of the setup.
                    if(video == null && !filme){
                        season = getSeasonByTitle(season_array[0]);
                        Globals.keyseason = season.getString("key");
                        JSONObject videos = season.getJSONObject("videos");
                        Globals.keyvideo = videos.keys().next();
                        video = videos.getJSONObject(Globals.keyvideo);
                    }
                }

                if(filme){
                    // A film has neither seasons nor an episode list, so the picker and the list
                    // are hidden.
                    seasons_spinner.setVisibility(View.GONE);
                    findViewById(R.id.listEpisodios).setVisibility(View.GONE);
                    // Only the fields that populateSeason and changeMovie read are filled. The
                    // empty videos object means no episode rows, id 0 becomes Globals.serie, and
                    // availability, disponivel and preco drive the play and rent logic exactly as
                    // a real season's would.
                    season = new JSONObject().put("id", 0).put("titulo", "")
                            .put("description", titulo.getString("sinopse"))
                            .put("ano", titulo.getString("ano"))
                            .put("availability", titulo.getString("availability"))
                            .put("disponivel", titulo.getBoolean("disponivel"))
                            .put("preco", titulo.getString("preco"))
                            .put("videos", new JSONObject());
                    // "duracao.info" is the literal key that changeMovie reads, so series episodes
                    // must carry it too. Id 0 becomes Globals.video, and id_kaltura becomes the id
                    // sent when play is tapped.
                    video = new JSONObject().put("id", 0)
                            .put("id_kaltura", titulo.getString("id_kaltura"))
                            .put("titulo", titulo.getString("title"))
                            .put("duracao.info", titulo.getString("duracao"))
                            .put("highlight2", titulo.getString("highlight2"));
                }

                Button favorito = (Button) findViewById(R.id.favorito);
                TextView textofavorito = (TextView) findViewById(R.id.textofavorito);
                // The tag holds the title id that both click handlers pass to Favorito.
                favorito.setTag(titulo.getString("id"));
                favorito.setText("+");
                textofavorito.setText("Minha estante");
                // Only a favorito of exactly 1 shows "-" and "Em minha estante"; any other integer
                // shows "+". A missing or non-integer value throws and skips the rest of the
                // setup.
                if (titulo.getInt("favorito") == 1) {
                    favorito.setText("-");
                    textofavorito.setText("Em minha estante");
                }else{
                    favorito.setText("+");
                    textofavorito.setText("Minha estante");
                }
                favorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // This walks up exactly two parents: a LinearLayout, then a
                            // RelativeLayout. Both the button and its label must keep that nesting
                            // in the layout, or the casts fail and only the debug toast appears.
                            LinearLayout l = (LinearLayout) v.getParent();
                            RelativeLayout r = (RelativeLayout) l.getParent();
                            Button b = (Button) r.findViewById(R.id.favorito);
                            TextView t = (TextView) r.findViewById(R.id.textofavorito);
                            // Passes the title id from the button's tag, "movie" or "show"
                            // depending on whether the title is a film, and the button and label
                            // found in the shared RelativeLayout.
                            new Favorito(b.getTag().toString(), filme ? "movie" : "show", b, t, null);
                        }catch (Exception e){
                            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Tapping the label does exactly what tapping the button does.
                textofavorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            LinearLayout l = (LinearLayout) v.getParent();
                            RelativeLayout r = (RelativeLayout) l.getParent();
                            Button b = (Button) r.findViewById(R.id.favorito);
                            TextView t = (TextView) r.findViewById(R.id.textofavorito);
                            new Favorito(b.getTag().toString(), filme ? "movie" : "show", b, t, null);
                        }catch (Exception e){
                            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The ArrayList copy is resizable, unlike the fixed-size view that Arrays.asList
                // returns. For a film, both are empty.
                List<String> season_list = new ArrayList<String>(Arrays.asList(season_array));
                ArrayAdapter<String> season_adapter = new ArrayAdapter<>(this, R.layout.seasson_spinner, season_list);
                // The same seasson_spinner layout is used for the closed spinner and for its
                // drop-down rows.
                season_adapter.setDropDownViewResource(R.layout.seasson_spinner);
                seasons_spinner.setAdapter(season_adapter);
                // The spinner shows the season picked above, not always the first.
                if(!filme) seasons_spinner.setSelection(season_list.indexOf(season.getString("titulo")));

                // The Spinner fires onItemSelected once on its own after the adapter is set.
                // changeseason swallows that first call, so the season picked from the extras or
                // the watch history is not replaced by the spinner's first entry. Later user
                // selections reload the season.
                seasons_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        if(changeseason){
                            String temporada = parentView.getSelectedItem().toString();
                            try {
                                // A title with no matching season gives null. The next line then
                                // throws, and only the debug toast appears.
                                JSONObject season = getSeasonByTitle(temporada);
                                Globals.keyseason = season.getString("key");
                                JSONObject videos = season.getJSONObject("videos");
                                // A season picked by the user always starts at its first episode
                                // in key order, whatever was being watched before.
                                Globals.keyvideo = videos.keys().next();
                                JSONObject video = videos.getJSONObject(Globals.keyvideo);
                                populateSeason(season, video);
                            }catch (Exception e){
                                if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            changeseason = true;
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

                // Renders the season and video chosen above, then the header still, through
                // changeMovie.
                populateSeason(season, video);

                // Called last, so the session check runs only when every step above succeeded. Any
                // earlier throw skips it.
                verifyAuth();
            }
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the header with one episode's title, duration and still. It wires play only when the
     * season is playable.
     */
    public void changeMovie(JSONObject season, JSONObject video){
        try {
            TextView tituloMovie = (TextView) findViewById(R.id.tituloMovie);
            TextView tduracao = (TextView) findViewById(R.id.duracao);
            // The video must carry titulo, duracao.info, id_kaltura, id and highlight2. A missing
            // one throws, and the header is left partly filled.
            tituloMovie.setText(video.getString("titulo"));
            tduracao.setText(video.getString("duracao.info"));

            LinearLayout boxstill = (LinearLayout) findViewById(R.id.boxstill);
            // Clearing first keeps a single still in the header when rows are tapped one after
            // another.
            boxstill.removeAllViews();
            ImageView topStill = new ImageView(Globals.c);
            // kalturaid is the id sent to the position request when play is tapped; video is the
            // episode that the back stack restores.
            Globals.kalturaid = video.getString("id_kaltura");
            Globals.video = video.getInt("id");
            topStill.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // When offline, the still keeps the ImageView default FIT_CENTER scaling.
            if(Utils.isNetworkAvailable()) {
                topStill.setScaleType(ImageView.ScaleType.FIT_START);
            }

            // An empty highlight2 shows the logo on a grey background instead of loading an image.
            if(!video.getString("highlight2").equals("")){
                // On tablets, CENTER_CROP replaces the FIT_START set above.
                if(Utils.isTablet(Globals.c)){
                    topStill.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + video.getString("highlight2") + "/ks/" + Globals.ks).into(topStill);
            }else{
                topStill.setPadding(Utils.pixel(40), Utils.pixel(40), Utils.pixel(40), Utils.pixel(40));
                topStill.setBackgroundColor(Color.rgb(47, 47, 47));
                topStill.setImageResource(R.drawable.logo);
            }

            topStill.setId(video.getInt("id"));

            // Playable when the season is SVOD, "0", or TVOD already rented (disponivel). This is
            // the exact inverse of the rent condition in populateSeason.
            if(season.getString("availability").equals("SVOD") || season.getString("availability").equals("0") || (season.getString("availability").equals("TVOD") && season.getBoolean("disponivel"))) {
                // Focus on the still swaps the separate btplay icon between its focused and plain
                // images.
                topStill.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        ImageView btplay = (ImageView) findViewById(R.id.btplay);
                        if (hasFocus) {
                            btplay.setImageResource(R.drawable.play_focus);
                        } else {
                            btplay.setImageResource(R.drawable.play);
                        }
                    }
                });
                topStill.setFocusable(true);
                topStill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            try {
                                // play goes from false to true on the first tap here, or in the
                                // /title/expire reply when the user is out of coverage, and back
                                // to false only when the position request fails. Otherwise taps on
                                // the still do nothing until the activity is created again. This
                                // also stops repeated taps from sending repeated position requests.
                                if (!play) {
                                    if(!Utils.isNetworkAvailable()){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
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
                                    }else{

                                        // Set before the request goes out, so a second tap while
                                        // the request is pending does nothing.
                                        play = true;
                                        Loader.Create((LinearLayout)findViewById(R.id.load));

                                        // Starts at 0 and is only replaced when the position
                                        // response arrives.
                                        Globals.titlepos = 0L;

                                        List<ElementHttp> headers = new ArrayList<ElementHttp>();
                                        headers.add(new ElementHttp("Authorization","Bearer " + Globals.token));

                                        List<ElementHttp> datas = new ArrayList<ElementHttp>();
                                        // kalturaid is the value set from this episode when the
                                        // header was filled. The profile id comes from
                                        // Globals.jsonperfil.
                                        datas.add(new ElementHttp("id_title",Globals.kalturaid.toString()));
                                        datas.add(new ElementHttp("id_perfil",Globals.jsonperfil.getString("id_perfis")));

                                        JsonHttp configHttp = new JsonHttp();
                                        configHttp.setHeaders(headers);
                                        configHttp.setDatas(datas);

                                        new HttpControl() {
                                            @Override
                                            public void onPostExecute(String result){
                                                try{
                                                    JSONObject json = new JSONObject(result);
                                                    // The server position is multiplied by 1000 before
                                                    // the player reads it. For example, 90 becomes
                                                    // 90000.
                                                    Globals.titlepos = json.getJSONObject("data").getLong("posicao")*1000;
                                                    // The position is pushed only after the reply
                                                    // parsed, just before ActivityPlayer opens.
                                                    goBack.add("S", Globals.title.toString(), Globals.serie.toString(), Globals.video.toString());
                                                    Intent intent = new Intent(Globals.c, ActivityPlayer.class);
                                                    startActivity(intent);
                                                }catch (Exception e){
                                                    // A failed request clears the loader and
                                                    // lets the still be tapped again.
                                                    ((LinearLayout)findViewById(R.id.load)).removeAllViews();
                                                    play = false;
                                                    if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }.execute(Globals.apiurl + "/title/position","POST", configHttp.config(), "GETPOS");

                                    }
                                }
                            }catch (Exception e){
                                if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // The still is added in every case. When the season is not playable, it has no click
            // or focus listener, so taps on it do nothing.
            boxstill.addView(topStill);
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the season info and episode list, then shows the given video in the header.
     */
    public void populateSeason(JSONObject season, JSONObject video){
        try {
            TextView tituloSeason = (TextView) findViewById(R.id.tituloSeason);
            TextView sinopse = (TextView) findViewById(R.id.sinopse);
            TextView tano = (TextView) findViewById(R.id.ano);
            LinearLayout boxbtplay = (LinearLayout) findViewById(R.id.boxbtplay);
            Button alugar = (Button) findViewById(R.id.alugar);
            TextView focusdesc = (TextView) findViewById(R.id.focusdesc);

            // These globals are what the back stack, the rent request and the row clicks read.
            // They must match the season and video shown.
            Globals.serie = season.getInt("id");
            Globals.video = video.getInt("id");
            Globals.kalturaid = video.getString("id_kaltura");
            // The season must carry titulo, description and ano; a film's built season supplies
            // all three.
            tituloSeason.setText(season.getString("titulo"));
            sinopse.setText(season.getString("description"));
            tano.setText(season.getString("ano"));

            // An unrented TVOD season hides the play box with INVISIBLE, which keeps its space,
            // and shows the rent button with the season price. Every other case removes the rent
            // controls with GONE.
            if(season.getString("availability").equals("TVOD") && !season.getBoolean("disponivel")){
                // The rent text spans two lines. For example, preco "9,90" shows "Alugue" above
                // "R$9,90".
                boxbtplay.setVisibility(View.INVISIBLE);
                alugar.setText("Alugue\nR$" + season.getString("preco"));
                alugar.setVisibility(View.VISIBLE);
                focusdesc.setVisibility(View.VISIBLE);
            }else{
                // boxbtplay's visibility is not changed in this branch. Only the /title/expire
                // reply in onCreate makes it visible.
                alugar.setVisibility(View.GONE);
                focusdesc.setVisibility(View.GONE);
            }

            LinearLayout listviewEpisodios = (LinearLayout)findViewById(R.id.listEpisodios);
            JSONObject videos = season.getJSONObject("videos");
            Iterator<?> keysvideos = videos.keys();

            // Each episode row is split into sevenths: 2b for the still and progress bar, 5b for
            // the text. For example, screenwidth 1080 gives b 154, so 308 and 770.
            int b = Globals.screenwidth / 7;

            // Clearing first makes a season change replace the episode rows instead of appending
            // to them.
            listviewEpisodios.removeAllViews();

            // Rows follow the iteration order of the videos keys.
            while(keysvideos.hasNext()){
                String keyvideo = (String) keysvideos.next();
                JSONObject videoloop = videos.getJSONObject(keyvideo);

                // Each row starts with a 2 px grey separator.
                View line = new View(Globals.c);
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                line.setBackgroundColor(Color.parseColor("#9d9d9d"));
                line.setPadding(0, 30, 0, 10);

                // rowplay is a RelativeLayout, and its children have no layout rules. The
                // separator, the row content and the tap overlay added to it therefore all start
                // at its top-left corner and overlap.
                RelativeLayout rowplay = new RelativeLayout(Globals.c);
                rowplay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                LinearLayout rowLinearLayout = new LinearLayout(Globals.c);
                rowLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLinearLayout.setPadding(6, 6, 6, 6);

                LinearLayout imageLinearLayout = new LinearLayout(Globals.c);
                imageLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageLinearLayout.setOrientation(LinearLayout.VERTICAL);
                // The image column is fixed at two sevenths of the screen width.
                imageLinearLayout.getLayoutParams().width = b * 2;

                ImageView still = new ImageView(Globals.c);
                still.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                still.setPadding(0, 20, 0, 0);
                still.setAdjustViewBounds(true);
                still.setScaleType(ImageView.ScaleType.FIT_CENTER);
                still.getLayoutParams().width = b * 2;
                // Height keeps splitratio for the still's width, plus 20 to make room for the 20
                // px top padding. For example, a width of 308 at 16:9 gives 173 + 20 = 193.
                still.getLayoutParams().height = (b * 2 * Globals.splitratio[1]) / Globals.splitratio[0] + 20;
                Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + videoloop.getString("highlight2") + "/ks/" + Globals.ks).into(still);
                imageLinearLayout.addView(still);

                // viewPlayed is a RelativeLayout with no rules on its children, so the two bars
                // overlap at its top-left corner instead of stacking.
                RelativeLayout viewPlayed = new RelativeLayout(Globals.c);
                viewPlayed.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewPlayed.setPadding(0, 30, 0, 30);
                viewPlayed.getLayoutParams().width = b * 2;

                View barplay = new View(Globals.c);
                barplay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
                barplay.setBackgroundColor(Color.parseColor("#000000"));

                View played = new View(Globals.c);
                played.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
                played.setBackgroundColor(Color.parseColor("#ff0000"));
                // The red bar's width is 2b * assistido / duracao in integer arithmetic. For
                // example, b 154, assistido 600 and duracao 1200 give 154, half the track. A
                // duracao of 0 gives no bar.
                played.getLayoutParams().width = videoloop.getInt("duracao") == 0 ? 0 : ( b * 2 * videoloop.getInt("assistido") ) / videoloop.getInt("duracao");

                // Order matters: played is added after barplay, so the red progress is drawn over
                // the black track.
                viewPlayed.addView(barplay);
                viewPlayed.addView(played);

                imageLinearLayout.addView(viewPlayed);
                rowLinearLayout.addView(imageLinearLayout);

                LinearLayout textLinearLayout = new LinearLayout(Globals.c);
                textLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textLinearLayout.setOrientation(LinearLayout.VERTICAL);
                textLinearLayout.setPadding(26, 0, 0, 0);
                // The text column takes five sevenths of the width, for the episode title and
                // synopsis.
                textLinearLayout.getLayoutParams().width = b * 5;

                TextView tituloText = new TextView(Globals.c);
                tituloText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tituloText.setTextSize(14);
                tituloText.setText(videoloop.getString("titulo"));
                tituloText.setPadding(0, 0, 0, 10);

                TextView descricaoText = new TextView(Globals.c);
                descricaoText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                descricaoText.setTextSize(12);
                descricaoText.setText(videoloop.getString("sinopse"));
                descricaoText.setTextColor(Color.parseColor("#9d9d9d"));

                textLinearLayout.addView(tituloText);
                textLinearLayout.addView(descricaoText);
                rowLinearLayout.addView(textLinearLayout);

                // This overlay fills the row and is the only view in it with a click listener, so
                // a tap anywhere on the row picks the episode.
                LinearLayout playLinearLayout = new LinearLayout(Globals.c);
                playLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                playLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                playLinearLayout.setGravity(Gravity.LEFT);
                // The row keeps its video key so the click can find the episode.
                playLinearLayout.setTag(keyvideo);
                playLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scrolls the page to the top so the refilled header is in view.
                        try {
                            ((ScrollView)findViewById(R.id.scroll)).smoothScrollTo(0,0);
                            JSONObject seasons = Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas");
                            JSONObject season = seasons.getJSONObject(Globals.keyseason);
                            JSONObject videos = season.getJSONObject("videos");
                            // The tapped row's video key comes from its tag. The season comes from
                            // Globals.keyseason at tap time, so keyseason must still name the
                            // season whose rows are shown.
                            Globals.keyvideo = v.getTag().toString();
                            JSONObject video = videos.getJSONObject(v.getTag().toString());
                            // Only the header changes. The season info and episode rows stay as
                            // they are, and Globals.serie still names this season.
                            changeMovie(season, video);
                        }catch (Exception e){
                            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                LinearLayout centerLinearLayout = new LinearLayout(Globals.c);
                // centerLinearLayout takes the still's width and height, so CENTER gravity puts
                // the play icon over the middle of the still.
                centerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(still.getLayoutParams().width, still.getLayoutParams().height));
                centerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                centerLinearLayout.setGravity(Gravity.CENTER);

                // Inside the loop, this local ImageView named play hides the activity's boolean
                // field play.
                ImageView play = new ImageView(Globals.c);
                // The icon is a third of the still's height. For example, a height of 193 gives
                // 64.
                play.setLayoutParams(new LinearLayout.LayoutParams(still.getLayoutParams().width, still.getLayoutParams().height/3));
                play.setPadding(0, 20, 0, 0);
                play.setImageResource(R.drawable.play);

                centerLinearLayout.addView(play);
                playLinearLayout.addView(centerLinearLayout);

                rowplay.addView(line);
                rowplay.addView(rowLinearLayout);
                // playLinearLayout is added last, so inside the RelativeLayout it sits over the
                // row and takes the taps. centerLinearLayout matches the still's size, so the play
                // icon is centred over the still.
                rowplay.addView(playLinearLayout);
                listviewEpisodios.addView(rowplay);
            }

            // Closing separator after the last episode row.
            View line = new View(Globals.c);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            line.setBackgroundColor(Color.parseColor("#9d9d9d"));
            line.setPadding(0, 30, 0, 10);
            listviewEpisodios.addView(line);

            // The header still is rebuilt last, for the passed video.
            changeMovie(season, video);
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds a season of the current title by its display title. Returns it with its key added.
     */
    public JSONObject getSeasonByTitle(String title){
        try {
            // When the current title has no entry in Globals.series, as for a film, this throws
            // and the method returns null.
            JSONObject seasons = Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas");
            Iterator<?> keys = seasons.keys();
            while(keys.hasNext()){
                String key = (String) keys.next();
                // Titles are compared with equals, so case and spacing must match the spinner text
                // exactly.
                if(Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas").getJSONObject(key).getString("titulo").equals(title)){
                    // put("key", key) writes the key into the shared Globals.series entry itself.
                    // Callers read "key" back from it. With duplicate titles, the first in
                    // iteration order wins. Returns null when nothing matches or the lookup
                    // throws.
                    return Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas").getJSONObject(key).put("key", key);
                }
            }
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Offline, this shows the same no-connection dialog as the other handlers. Otherwise it pushes
     * the current title, season and video, so going back from the menu returns here.
     */
    public void actMenu(View view){
        try {
            if(!Utils.isNetworkAvailable()){
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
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
            }else {
                goBack.add("S", Globals.title.toString(), Globals.serie.toString(), Globals.video.toString());
                Intent intent = new Intent(Globals.c, ActivityMenu.class);
                startActivity(intent);
            }
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works the same way as actMenu but opens ActivityBusca.
     */
    public void actBusca(View view){
        try {
            if(!Utils.isNetworkAvailable()){
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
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
            }else {
                goBack.add("S", Globals.title.toString(), Globals.serie.toString(), Globals.video.toString());
                Intent intent = new Intent(Globals.c, ActivityBusca.class);
                startActivity(intent);
            }
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server for the current price of the current title and season before opening
     * payment.
     */
    public void actAlugar(View view){
        try {
            if(!Utils.isNetworkAvailable()){
                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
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
            }else {
                // This loader goes into loadbuy, separate from the play loader in load.
                Loader.Create((LinearLayout)findViewById(R.id.loadbuy));

                List<ElementHttp> headers = new ArrayList<ElementHttp>();
                headers.add(new ElementHttp("Authorization","Bearer " + Globals.token));

                List<ElementHttp> datas = new ArrayList<ElementHttp>();
                // For a film, Globals.serie is 0, taken from the season built in onCreate.
                datas.add(new ElementHttp("id_title",Globals.title.toString()));
                datas.add(new ElementHttp("id_season",Globals.serie.toString()));

                JsonHttp configHttp = new JsonHttp();
                configHttp.setHeaders(headers);
                configHttp.setDatas(datas);

                new HttpControl() {
                    @Override
                    public void onPostExecute(String result){
                        try{
                            LinearLayout loadbuy = (LinearLayout) findViewById(R.id.loadbuy);
                            // The loader is removed before the result is parsed, so it goes away
                            // even when parsing fails.
                            loadbuy.removeAllViews();

                            // The local price comes from the title's entry in Globals.titles, not
                            // from the season price shown on the rent button.
                            JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());
                            String price = titulo.getString("preco");

                            JSONObject jSONObject = new JSONObject(result);
                            if (jSONObject.getJSONObject("data").getBoolean("success")) {
                                String serverPrice = jSONObject.getJSONObject("data").getString("price");
                                // Prices are compared as exact strings. On a mismatch, the new
                                // price is stored in Globals.titles and on the button, and the
                                // user must confirm before payment opens.
                                if (serverPrice.equals(price)) {
                                    goBack.add("S", Globals.title.toString(), Globals.serie.toString(), Globals.video.toString());
                                    Intent intent = new Intent(Globals.c, ActivityPagamento.class);
                                    startActivity(intent);
                                } else {
                                    // A later rent tap compares against the stored price. For
                                    // example, stored "9,90" and server "12,90" ask once; if the
                                    // server still says "12,90" on the next tap, payment opens
                                    // directly.
                                    Globals.titles.getJSONObject(Globals.title.toString()).put("preco", serverPrice);
                                    Button alugar = (Button) findViewById(R.id.alugar);
                                    alugar.setText("Alugue\nR$" + serverPrice);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                                    builder.setCancelable(false);
                                    builder.setTitle("Aviso");
                                    builder.setMessage("O valor da locação do titulo '" + titulo.getString("title") + "'.\nMudou de R$" + price + " para R$" + serverPrice + " enquanto carregava os dados desta tela.\nDeseja alugar mesmo assim?");
                                    // Não only closes the dialog. The updated price stays on the
                                    // button and in Globals.titles.
                                    builder.setNegativeButton("Não", null);
                                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            goBack.add("S", Globals.title.toString(), Globals.serie.toString(), Globals.video.toString());
                                            Intent intent = new Intent(Globals.c, ActivityPagamento.class);
                                            startActivity(intent);
                                        }
                                    });
                                    builder.show();
                                }
                            }else {
                                // Any reply whose success is not true gets the same generic
                                // message, and nothing opens.
                                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                                builder.setCancelable(false);
                                builder.setTitle("Aviso");
                                builder.setMessage("Não foi possivel alugar este titulo.\nTente novamente mais tarde.");
                                builder.setPositiveButton("OK", null);
                                builder.show();
                            }
                        }catch (Exception e){
                            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(new String[]{Globals.apiurl + "/title/price",  "POST", configHttp.config(), "GETPRICE"});
            }
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back stack decides where to go. super is not called, so the default finish does not
        // happen.
        goBack.act();
    }

    /**
     * Checks whether this profile's session on this device is still the valid one.
     */
    public void verifyAuth(){
        try {
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            headers.add(new ElementHttp("Authorization","Bearer " + Globals.token));

            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil",Globals.jsonperfil.getString("id_perfis")));
            // The device's deviceandroidid is sent under the field name token.
            datas.add(new ElementHttp("token", Globals.deviceandroidid));

            JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);

            new HttpControl() {
                @Override
                public void onPostExecute(String result){
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only a conexao_valida of 0 acts. It means the profile is in use on
                        // another device, and the user is sent to profile selection. Any other
                        // value leaves the screen as is.
                        int conexaoValida = json.getJSONObject("data").getJSONObject("success").getInt("conexao_valida");
                        if (conexaoValida == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                            builder.setCancelable(false);
                            builder.setTitle("Aviso");
                            builder.setMessage("Seu perfil iniciou uma sessão em outro dispositivo.\nVocê será redirecionado para a página de perfil.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Globals.c is read when OK is tapped, so ActivityPerfil
                                    // starts from whatever screen it points to at that moment.
                                    Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                    Globals.c.startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    }catch (Exception e){
                        // A reply without data.success.conexao_valida lands here, and the screen
                        // stays as it is.
                        if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute(Globals.apiurl + "/profile/checkconnection",  "POST", configHttp.config(), "SETPOS");
        }catch (Exception e){
            if(Globals.debug)Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
