/*
 * Builds the signed-in home screen: a carousel of highlight banners from Globals.banners, followed
 * by horizontal rows of title covers that mklist builds from Globals.home,
 * Globals.videosTemporadas and the shelf list Globals.minhaestante. onCreate sets Globals.c and
 * locks the orientation by device type. It then loads the profile avatar, sizes and fills the
 * carousel, and calls mklist and verifyAuth. The favorite buttons on each banner call mklist again
 * after a toggle, so the shelf row is rebuilt. The chosen title reaches ActivityVideo through the
 * shared static fields Globals.title, Globals.tipoconteudo and Globals.keyseason rather than
 * intent extras, and navigating from a title, the avatar, the menu or search first pushes an "H"
 * entry through goBack.add, which onBackPressed later unwinds with goBack.act. The carousel page
 * builder, onCreate, mklist, actMenu and actBusca each check the network first; when it is down
 * they show a non-cancelable dialog whose OK starts ActivityHome.
 */
package br.tv.watch.watchbrasil;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logged-in home activity; besides the carousel and the photo name it keeps no state of its own
 * and reads everything else from Globals.
 */
public class ActivityHomeLogada extends AppCompatActivity {
    /**
     * Looked up and sized in onCreate; it stays null when onCreate finds no network, since the
     * lookup sits in the online branch.
     */
    CarouselView carouselView;
    /**
     * File name of the profile photo read from Globals.jsonperfil in onCreate and appended to
     * Globals.cdnperfil to load the avatar.
     */
    private String foto = "";

    /**
     * Supplies one view per carousel page; the carousel asks for positions below the count given
     * to setPageCount, which is Globals.banners.length(), so position indexes the banners array
     * directly.
     */
    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            // Inflated first and returned in every case, so a page still appears unfilled when the
            // network is down or a JSON field is missing and the catch below swallows the error.
            View customView = getLayoutInflater().inflate(R.layout.banner, null);
            try {

                // Without network each page build shows the same blocking dialog; OK starts
                // ActivityHome instead of closing this screen.
                if(!Utils.isNetworkAvailable()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                    dialog.setTitle("Watch Brasil");
                    dialog.setCancelable(false);
                    dialog.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                    dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            Intent intent = new Intent(Globals.c, ActivityHome.class);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }else {
                    // Each banner object must carry id, image, image5 and titulo; a missing key
                    // throws JSONException, which lands in the outer catch and leaves the page
                    // partly filled.
                    JSONObject banner = Globals.banners.getJSONObject(position);

                    ImageView imageView = (ImageView) customView.findViewById(R.id.imagebanner);
                    Button assistir = (Button) customView.findViewById(R.id.assistir);
                    TextView titulo = (TextView) customView.findViewById(R.id.titulo);
                    Button favorito = (Button) customView.findViewById(R.id.favorito);
                    // The banner id is kept as a string tag on the favorite button, and both
                    // favorite click handlers read it back to tell Favorito which title to toggle.
                    favorito.setTag(banner.getString("id"));
                    TextView textofavorito = (TextView) customView.findViewById(R.id.textofavorito);


                    // Phones load the "image" file and tablets the "image5" file, both appended to
                    // Globals.cdnhighlight.
                    Picasso.with(ActivityHomeLogada.this)
                            .load(Globals.cdnhighlight + (Utils.isTablet(Globals.c) == false ? banner.getString("image") : banner.getString("image5")))
                            .into(imageView);
                    titulo.setText(banner.getString("titulo"));
                    // The play button's view id is replaced by the numeric banner id, so the click
                    // handler recovers the title with v.getId(); e.g. banner id 812 makes
                    // Globals.title 812.
                    assistir.setId(banner.getInt("id"));
                    assistir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Globals.title must be set before startActivity because the
                                // intent carries no extras and ActivityVideo works from the shared
                                // field.
                                Globals.title = v.getId();

                                //Seta goBack de H
                                goBack.add("H", "");

                                Intent intent = new Intent(Globals.c, ActivityVideo.class);

                                // Globals.titles is keyed by the id as text; an id absent from it
                                // throws, which skips startActivity and shows the message only in
                                // debug.
                                JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                // An id_kaltura of "0" switches the content type to SEASON; any
                                // other value leaves VIDEO.
                                Globals.tipoconteudo = "VIDEO";
                                if (titulo.getString("id_kaltura").equals("0"))
                                    Globals.tipoconteudo = "SEASON";

                                startActivity(intent);

                            } catch (Exception ex) {
                                if (Globals.debug)
                                    Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });


                    favorito.setText("+");
                    textofavorito.setText("Minha estante");
                    // Linear scan of the shelf list comparing Integer.equals with the autoboxed
                    // banner id, so the match is by value; a hit shows "-" with "Em minha
                    // estante", otherwise "+" with "Minha estante".
                    boolean inshelf = false;
                    for (Integer elem : Globals.minhaestante) {
                        if (elem.equals(banner.getInt("id"))) {
                            inshelf = true;
                        }
                    }
                    if (inshelf) {
                        favorito.setText("-");
                        textofavorito.setText("Em minha estante");
                    } else {
                        favorito.setText("+");
                        textofavorito.setText("Minha estante");
                    }

                    favorito.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // Walks two levels up from the clicked view, first its
                                // LinearLayout parent and then that parent's RelativeLayout
                                // parent, to find the button and label of the same banner page; if
                                // the layout nests differently the cast throws and the click is
                                // dropped.
                                RelativeLayout r = (RelativeLayout) ((LinearLayout) v.getParent()).getParent();

                                Button b = (Button) r.findViewById(R.id.favorito);

                                TextView t = (TextView) r.findViewById(R.id.textofavorito);

                                // Favorito gets the title id, the "movie" type and both views,
                                // plus a Runnable that reruns mklist so the rows below, including
                                // the shelf row, are rebuilt after the toggle.
                                new Favorito(b.getTag().toString(), "movie", b, t, new Runnable(){
                                    public void run() {
                                        //Atualiza tela
                                        mklist();
                                    }
                                });
                            } catch (Exception ex) {
                                if (Globals.debug)
                                    Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // The label behaves like the button: walking up from its own parent reaches
                    // the same RelativeLayout, so it toggles the same title.
                    textofavorito.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                RelativeLayout r = (RelativeLayout) ((LinearLayout) v.getParent()).getParent();

                                Button b = (Button) r.findViewById(R.id.favorito);

                                TextView t = (TextView) r.findViewById(R.id.textofavorito);

                                new Favorito(b.getTag().toString(), "movie", b, t, new Runnable(){
                                    public void run() {
                                        //Atualiza tela
                                        mklist();
                                    }
                                });
                            } catch (Exception ex) {
                                if (Globals.debug)
                                    Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            }catch (Exception ex) {
                // Any failure while filling the page is swallowed; the message appears only when
                // Globals.debug is on.
                if (Globals.debug)
                    Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            return customView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_logada);

        // Assigned before anything else because the dialogs, intents and Utils.isTablet calls
        // below all use Globals.c as their context.
        Globals.c = this;

        try {
            LinearLayout blockstartedit = (LinearLayout) this.findViewById(R.id.blockstartedit);

            // Phones lock to portrait, and blockstartedit takes focus before its descendants and
            // is focusable in touch mode, so no child claims focus on open; tablets lock to
            // landscape and get 50 units of bottom padding via Utils.pixel.
            if( !Utils.isTablet(Globals.c) ) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                blockstartedit.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                blockstartedit.setFocusableInTouchMode(true);

            }else{

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                blockstartedit.setPadding(0, 0, 0, Utils.pixel(50));

            }

            // Offline, none of the content is built and only the blocking dialog is shown.
            if(!Utils.isNetworkAvailable()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                dialog.setTitle("Watch Brasil");
                dialog.setCancelable(false);
                dialog.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }else {

                // Throws when the profile JSON has no foto key, which skips the avatar, carousel,
                // lists and session check and falls into the catch at the end.
                foto = Globals.jsonperfil.getString("foto");

                ImageView avatar = (ImageView) findViewById(R.id.avatar);
                Picasso.with(ActivityHomeLogada.this).load(Globals.cdnperfil + foto).into(avatar);

                // The avatar asks for confirmation: "Não" only dismisses, while "Sim" pushes H
                // onto goBack and opens ActivityPerfil with changeProfile set to true.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                        dialog.setTitle("Perfil");
                        dialog.setCancelable(false);
                        dialog.setMessage("Você deseja trocar de perfil?");
                        dialog.setNegativeButton("Não",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {

                            }
                        });
                        dialog.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                goBack.add("H", "");

                                Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                intent.putExtra("changeProfile", true);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                });

                carouselView = (CarouselView) findViewById(R.id.carouselView);

                if( Utils.isTablet(Globals.c) == false ) {
                    // Height follows the banner ratio stored as {width, height}, and multiplying
                    // before dividing keeps integer precision; e.g. screenwidth 1080 with a ratio
                    // of {16, 9} gives 1080*9/16 = 607 after truncation. Tablets use the landscape
                    // pair instead.
                    carouselView.getLayoutParams().height = (Globals.screenwidth * Globals.bannerratio[1]) / Globals.bannerratio[0];
                }else{
                    carouselView.getLayoutParams().height = (Globals.screenwidth * Globals.bannerratio_landscape[1]) / Globals.bannerratio_landscape[0];
                }
                // The page count must match Globals.banners because setViewForPosition indexes
                // that array directly.
                carouselView.setPageCount(Globals.banners.length());
                // Once the listener is set, the rows are built and the session is checked with the
                // server; both run only on the online path.
                carouselView.setViewListener(viewListener);

                //Monta lista de videos
                mklist();

                //Verifica se o perfil ainda está válido no dispositivo
                verifyAuth();

            }

            } catch(Exception ex) {
            if (Globals.debug)
                Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds every row under R.id.linear from scratch. It adds a heading and a horizontal strip
     * of covers for each category present in Globals.home, then the shelf row when
     * Globals.minhaestante is not empty. Because it runs from onCreate and again after each
     * favorite toggle, the removeAllViews call is what keeps rows from piling up.
     */
    public void mklist() {
        try {

            if(!Utils.isNetworkAvailable()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                dialog.setTitle("Watch Brasil");
                dialog.setCancelable(false);
                dialog.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }else {

                // wc is how many covers fit across the screen: 2.5 on phones, 5.5 on tablets.
                double wc;

                if (Utils.isTablet(Globals.c) == false)
                    wc = 2.5;
                else
                    wc = 5.5;

                // One LayoutParams instance is shared by every cover: width is screenwidth/wc and
                // height keeps a 22:31 width-to-height ratio. E.g. 1080 px on a phone gives
                // 1080/2.5 = 432 wide and 432*31/22 = 608.7, truncated to 608 high; a 1920 px
                // tablet gives 1920/5.5 = 349.09, so 349 by 491.
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) (Globals.screenwidth / wc), (int) ((Globals.screenwidth / wc) * 31 / 22));
                parms.setMargins(Utils.pixel(1), Utils.pixel(1), Utils.pixel(1), Utils.pixel(1));

                //Lista de videos
                LinearLayout linear = (LinearLayout) findViewById(R.id.linear);

                //Limpa lista antiga
                linear.removeAllViews();

                //Monta titulos
                String[] listahomekeys = {"sugestoes", "em_alta", "filme", "serie", "escolha", "novamente", "populares", "porqueassistiu"};
                // Parallel to listahomekeys: the heading at index r labels the list stored under
                // the key at the same index, so both arrays must keep the same order and length.
                String[] listahometitles = {"Sugestões", "Em alta", "Filmes", "Series", "Escolhas para você", "Assista novamente", "Mais populares", "Por que assistiu ..."};

                // Rows appear in array order, and r also seeds the view ids (r * 1000 + i), so
                // each category owns its own block of a thousand ids.
                for (int r = 0; r < listahomekeys.length; r++) {

                    // A key missing from Globals.home yields null, and that category is skipped
                    // entirely, heading included.
                    ArrayList<Integer> listtitulos = Globals.home.get(listahomekeys[r]);

                    if (listtitulos != null) {
                        TextView textView = new TextView(this);
                        textView.setText(listahometitles[r]);
                        if (Utils.isTablet(Globals.c) == false)
                            textView.setTextSize(Utils.pixel(10));
                        else
                            textView.setTextSize(Utils.pixel(20));
                        textView.setPadding(Utils.pixel(8), Utils.pixel(20), 0, Utils.pixel(8));

                        //add titulo
                        linear.addView(textView);

                        //cria scroll view
                        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);

                        //cria layout dinamico para colocar imagens
                        LinearLayout layoutscroll = new LinearLayout(this);

                        // The "serie" row takes its covers from Globals.videosTemporadas and
                        // ignores the ids in its Globals.home list; that key must still be present
                        // in Globals.home for the row to show at all.
                        if (listahomekeys[r].equals("serie")) {
                            JSONArray videosTemporadas = Globals.videosTemporadas;

                            for (int i = 0; i < videosTemporadas.length(); i++) {

                                //alimenta objeto
                                JSONObject titulo = Globals.videosTemporadas.getJSONObject(i);

                                // Overwritten on every pass, so after the loop it holds the
                                // keyseason of the last entry; each cover also captures its own
                                // keyseason in its listener for use on click.
                                Globals.keyseason = titulo.getString("keyseason");

                                //add imagens
                                ImageView imageView = new ImageView(this);
                                // An empty cover name shows the bundled logo on a padded dark grey
                                // background; otherwise the URL is imgcdn + imgurl + cover +
                                // "/ks/" + Globals.ks.
                                if (!titulo.getString("cover").equals("")) {
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    // To display picture use, DOWNLOAD FROM INTERNET
                                    Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + titulo.getString("cover") + "/ks/" + Globals.ks).into(imageView);
                                } else {
                                    imageView.setPadding(Utils.pixel(20), Utils.pixel(20), Utils.pixel(20), Utils.pixel(20));
                                    imageView.setBackgroundColor(Color.rgb(47, 47, 47));
                                    imageView.setImageResource(R.drawable.logo);
                                }
                                imageView.setLayoutParams(parms);
                                imageView.setClickable(true);
                                // Ids are row-scoped: the third cover of the series row (r = 3, i
                                // = 2) gets 3002, and the focus links and the scroll view tag
                                // below rely on this scheme.
                                imageView.setId(r * 1000 + i);
                                imageView.setTag(titulo.getString("id"));
                                // Built as an anonymous subclass of MyClickImageSerieView, so
                                // this.keyseason inside onClick reads the value captured for this
                                // cover, not the global one.
                                imageView.setOnClickListener(new ActivityHomeLogada.MyClickImageSerieView(titulo.getInt("id"), titulo.getString("keyseason")){
                                    public void onClick(View v) {

                                        try {
                                            // The tag holds the title id as text, so it is parsed
                                            // back to an Integer before becoming Globals.title.
                                            Globals.title = Integer.valueOf(v.getTag().toString());

                                            //Seta goBack de H
                                            goBack.add("H", "");

                                            Intent intent = new Intent(Globals.c, ActivityVideo.class);

                                            JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                            Globals.tipoconteudo = "VIDEO";
                                            if (titulo.getString("id_kaltura").equals("0")) {
                                                Globals.tipoconteudo = "SEASON";

                                                // Only SEASON entries copy the captured keyseason
                                                // into Globals.keyseason; VIDEO entries leave
                                                // whatever value the loop last stored.
                                                Globals.keyseason = this.keyseason;
                                            }
                                            startActivity(intent);

                                        } catch (Exception ex) {
                                            if (Globals.debug)
                                                Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                                //coloca a imagem como botam pressed
                                imageView.setBackgroundResource(R.drawable.titulo_state);
                                //seta focus na imagem
                                imageView.setFocusable(true);

                                // Horizontal focus stops at the ends of the row: the last cover
                                // points right to itself and the first points left to itself. E.g.
                                // with four covers in row 3, id 3003 points right to 3003 and id
                                // 3000 points left to 3000.
                                if (i == videosTemporadas.length() - 1)
                                    imageView.setNextFocusRightId(r * 1000 + i);
                                else
                                    imageView.setNextFocusRightId(r * 1000 + i + 1);

                                if (i == 0)
                                    imageView.setNextFocusLeftId(r * 1000 + i);
                                else
                                    imageView.setNextFocusLeftId(r * 1000 + i - 1);

                                //add imagens
                                layoutscroll.addView(imageView);
                            }

                            //add scroll de imagens
                            horizontalScrollView.setTag(r * 1000);
                            // When the strip gains focus while the shared Globals.scrollview is
                            // still null, the strip is recorded there and focus moves to the view
                            // whose id equals the tag r * 1000, the row's first cover; once
                            // Globals.scrollview is set, this listener does nothing more.
                            horizontalScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {

                                    HorizontalScrollView hsv = ((HorizontalScrollView) v);

                                    if (hasFocus && Globals.scrollview == null) {

                                        Globals.scrollview = hsv;

                                        ImageView imageView = (ImageView) findViewById(Integer.parseInt(hsv.getTag().toString()));

                                        //focus na imagem
                                        imageView.requestFocus();
                                    }
                                }
                            });
                            // The strip is made non-focusable after its covers are added, so D-pad
                            // focus lands on the covers rather than on the scroll view.
                            horizontalScrollView.addView(layoutscroll);

                            //seta o scroll view como não prioritário
                            horizontalScrollView.setFocusable(false);

                            linear.addView(horizontalScrollView);

                        } else if (listtitulos != null && listtitulos.size() > 0) {

                            //cria objeto das imagens
                            for (int i = 0; i < listtitulos.size(); i++) {

                                //alimenta objeto
                                JSONObject titulo = Globals.titles.getJSONObject(listtitulos.get(i).toString());

                                //add imagens
                                ImageView imageView = new ImageView(this);
                                // Every other category resolves each id from its Globals.home list
                                // through Globals.titles, using the same cover-or-logo fallback;
                                // an id missing there throws and ends mklist, keeping the rows
                                // built so far.
                                if (!titulo.getString("cover").equals("")) {
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    // To display picture use, DOWNLOAD FROM INTERNET
                                    Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + titulo.getString("cover") + "/ks/" + Globals.ks).into(imageView);
                                } else {
                                    imageView.setPadding(Utils.pixel(20), Utils.pixel(20), Utils.pixel(20), Utils.pixel(20));
                                    imageView.setBackgroundColor(Color.rgb(47, 47, 47));
                                    imageView.setImageResource(R.drawable.logo);
                                }
                                imageView.setLayoutParams(parms);
                                imageView.setClickable(true);
                                imageView.setId(r * 1000 + i);
                                // The tag is the Integer id itself; the click handler turns it
                                // into text and parses it back.
                                imageView.setTag(listtitulos.get(i));
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {

                                        try {
                                            Globals.title = Integer.valueOf(v.getTag().toString());

                                            //Seta goBack de H
                                            goBack.add("H", "");

                                            Intent intent = new Intent(Globals.c, ActivityVideo.class);

                                            JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                            Globals.tipoconteudo = "VIDEO";
                                            // These covers never set Globals.keyseason, so a
                                            // SEASON opened from here carries whatever value it
                                            // last held.
                                            if (titulo.getString("id_kaltura").equals("0"))
                                                Globals.tipoconteudo = "SEASON";

                                            startActivity(intent);

                                        } catch (Exception ex) {
                                            if (Globals.debug)
                                                Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                                //coloca a imagem como botam pressed
                                imageView.setBackgroundResource(R.drawable.titulo_state);
                                //seta focus na imagem
                                imageView.setFocusable(true);

                                // Same end-stop focus links as the series row, bounded by the size
                                // of listtitulos.
                                if (i == listtitulos.size() - 1)
                                    imageView.setNextFocusRightId(r * 1000 + i);
                                else
                                    imageView.setNextFocusRightId(r * 1000 + i + 1);

                                if (i == 0)
                                    imageView.setNextFocusLeftId(r * 1000 + i);
                                else
                                    imageView.setNextFocusLeftId(r * 1000 + i - 1);

                                //add imagens
                                layoutscroll.addView(imageView);
                            }

                            //add scroll de imagens
                            horizontalScrollView.setTag(r * 1000);
                            // Same focus hand-off to the first cover, tag r * 1000, as the series
                            // row.
                            horizontalScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {

                                    HorizontalScrollView hsv = ((HorizontalScrollView) v);

                                    if (hasFocus && Globals.scrollview == null) {

                                        Globals.scrollview = hsv;

                                        ImageView imageView = (ImageView) findViewById(Integer.parseInt(hsv.getTag().toString()));

                                        //focus na imagem
                                        imageView.requestFocus();
                                    }
                                }
                            });
                            horizontalScrollView.addView(layoutscroll);

                            //seta o scroll view como não prioritário
                            horizontalScrollView.setFocusable(false);

                            linear.addView(horizontalScrollView);
                        }
                    }
                }

                //Minha estante
                if (Globals.minhaestante.size() > 0) {

                    // The shelf row comes after all category rows, is built only when
                    // Globals.minhaestante has items, and uses the same heading sizes as the
                    // others.
                    TextView textView = new TextView(this);
                    textView.setText("Minha estante");
                    if (Utils.isTablet(Globals.c) == false)
                        textView.setTextSize(Utils.pixel(10));
                    else
                        textView.setTextSize(Utils.pixel(20));
                    textView.setPadding(Utils.pixel(8), Utils.pixel(20), 0, Utils.pixel(8));

                    //add titulo
                    linear.addView(textView);

                    //cria scroll view
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);

                    //cria layout dinamico para colocar imagens
                    LinearLayout layoutscroll = new LinearLayout(this);

                    // Position counter for the for-each loop; the focus links need it to look up
                    // neighbours with Globals.minhaestante.get(index ± 1).
                    int index = 0;

                    for (Integer elem : Globals.minhaestante) {

                        //alimenta objeto
                        JSONObject titulo = Globals.titles.getJSONObject(String.valueOf(elem));

                        //add imagens
                        ImageView imageView = new ImageView(this);
                        if (!titulo.getString("cover").equals("")) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // To display picture use, DOWNLOAD FROM INTERNET
                            Picasso.with(this).load(Globals.imgcdn + Globals.imgurl + titulo.getString("cover") + "/ks/" + Globals.ks).into(imageView);
                        } else {
                            imageView.setPadding(Utils.pixel(20), Utils.pixel(20), Utils.pixel(20), Utils.pixel(20));
                            imageView.setBackgroundColor(Color.rgb(47, 47, 47));
                            imageView.setImageResource(R.drawable.logo);
                        }
                        imageView.setLayoutParams(parms);
                        imageView.setClickable(true);
                        // Here the view id is the title id itself, so the click handler reads it
                        // with v.getId() and no tag is set.
                        imageView.setId(elem);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                try {
                                    Globals.title = v.getId();

                                    //Seta goBack de H
                                    goBack.add("H", "");

                                    Intent intent = new Intent(Globals.c, ActivityVideo.class);

                                    JSONObject titulo = Globals.titles.getJSONObject(Globals.title.toString());

                                    Globals.tipoconteudo = "VIDEO";
                                    if (titulo.getString("id_kaltura").equals("0"))
                                        Globals.tipoconteudo = "SEASON";

                                    startActivity(intent);

                                } catch (Exception ex) {
                                    if (Globals.debug)
                                        Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        //coloca a imagem como botam pressed
                        imageView.setBackgroundResource(R.drawable.titulo_state);
                        //seta focus na imagem
                        imageView.setFocusable(true);

                        // Neighbours are named by their view ids, which are their title ids.
                        if (index == Globals.minhaestante.size() - 1)
                            imageView.setNextFocusRightId(elem);
                        else
                            imageView.setNextFocusRightId(Globals.minhaestante.get(index + 1));

                        // E.g. shelf [12, 40, 7]: cover 40 points left to 12 and right to 7, while
                        // 12 points left to itself and 7 points right to itself.
                        if (index == 0)
                            imageView.setNextFocusLeftId(elem);
                        else
                            imageView.setNextFocusLeftId(Globals.minhaestante.get(index - 1));

                        //add imagens
                        layoutscroll.addView(imageView);

                        // Advanced last, so the neighbour lookups above see this cover's own
                        // position.
                        index++;
                    }

                    //add scroll de imagens
                    horizontalScrollView.addView(layoutscroll);

                    // This strip gets no tag or focus listener and keeps its default focusability,
                    // so it stays out of the Globals.scrollview hand-off the category rows use.
                    linear.addView(horizontalScrollView);
                }
            }

        } catch (Exception ex) {
            // An exception stops the rebuild where it occurred; rows already added stay on screen.
            if (Globals.debug)
                Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the clicked view and ignores it; offline it shows the blocking dialog, online it
     * pushes H onto goBack and opens ActivityMenu.
     */
    public void actMenu(View view)
    {
        try
        {

            if(!Utils.isNetworkAvailable()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                dialog.setTitle("Watch Brasil");
                dialog.setCancelable(false);
                dialog.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }else {

                //Seta goBack de H
                goBack.add("H", "");

                Intent it = new Intent(Globals.c, ActivityMenu.class);
                startActivity(it);
            }

        }catch(Exception ex) {
            if (Globals.debug)
                Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as actMenu, ending in ActivityBusca.
     */
    public void actBusca(View view)
    {
        try
        {

            if(!Utils.isNetworkAvailable()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                dialog.setTitle("Watch Brasil");
                dialog.setCancelable(false);
                dialog.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");
                dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }else {

                //Seta goBack de H
                goBack.add("H", "");

                Intent it = new Intent(Globals.c, ActivityBusca.class);
                startActivity(it);
            }

        }catch(Exception ex) {
            if (Globals.debug)
                Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * super.onBackPressed is not called, so the activity is not finished here; goBack.act reports
     * whether it handled the step, and when it returns false the whole task is moved to the
     * background.
     */
    public void onBackPressed()
    {
        if( !goBack.act() ){
            // Resetting Globals.title to 0 clears the selected title when the app is left this
            // way.
            moveTaskToBack(true);
            //Zera id da tela ao sair da aplicação
            Globals.title = 0;
        }
    }

    /**
     * Asks the server whether this profile's session still belongs to this device; it runs once
     * from onCreate, after the rows are built.
     */
    public void verifyAuth() {

        try {

            //Seta os Headers
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            // The bearer token comes from Globals.token; the body sends the profile id from the
            // id_perfis field and the device id under the name token.
            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token ));

            //Seta os Dados
            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil", Globals.jsonperfil.getString("id_perfis") ));
            datas.add(new ElementHttp("token", Globals.deviceandroidid ));

            //Configurações http
            JsonHttp configHttp = new JsonHttp();

            //Seta Headers no objeto
            configHttp.setHeaders(headers);

            //Seta Dados no objeto
            configHttp.setDatas(datas);

            //Chama HTTP
            new HttpControl(){
                // Receives the raw response text and expects data.success.conexao_valida; only the
                // value 0 reacts, with a non-cancelable notice whose OK opens ActivityPerfil
                // without the changeProfile extra, while malformed JSON lands in the catch.
                public void onPostExecute(String result) {
                    try {

                        JSONObject json = new JSONObject(result);

                        JSONObject data = json.getJSONObject("data");

                        JSONObject success = data.getJSONObject("success");

                        int conexao_valida = success.getInt("conexao_valida");

                        if (conexao_valida == 0) {

                            AlertDialog.Builder dialog = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);
                            dialog.setCancelable(false);
                            dialog.setTitle("Aviso");
                            dialog.setMessage("Seu perfil iniciou uma sessão em outro dispositivo.\nVocê será redirecionado para a página de perfil.");
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Globals.c, ActivityPerfil.class);
                                    Globals.c.startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                    }catch(Exception e){
                        if( Globals.debug )
                            Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute(Globals.apiurl + "/profile/checkconnection", "POST", configHttp.config(), "SETPOS" );

        } catch (Exception ex) {
            // Catches failures while building the request, such as jsonperfil lacking id_perfis,
            // in which case no request is sent.
            if( Globals.debug )
                Toast.makeText(Globals.c, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Click listener that stores a title id and its keyseason; its own onClick does nothing, so it
     * acts only through subclasses that override onClick, as mklist does for series covers. Being
     * non-static, it is created from an instance of the activity.
     */
    public class MyClickImageSerieView implements View.OnClickListener {

        int id;
        String keyseason;

        public MyClickImageSerieView(int id, String keyseason) {
            this.id = id;
            this.keyseason = keyseason;
        }

        public void onClick(View v) {


        }
    }
}
