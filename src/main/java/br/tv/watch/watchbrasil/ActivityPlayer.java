/*
 * Runs a landscape, full-screen player that fetches media entries through a Kaltura OVP provider,
 * plays them in a PlayKit player, and hands playback to a Google Cast receiver when a session
 * connects. onCreate picks the first entry: a bumper clip when no position is saved, otherwise a
 * dialog that resumes the title or starts over. Each load completion runs onMediaLoaded on the UI
 * thread, which builds the player and its listeners on the first call and afterwards only
 * prepares, plays and seeks. The ENDED listener chains the bumper to the title, and after the
 * title, when serie and video are both nonzero, saves the position and leaves. Positions, flags,
 * counters and the updatepos/updateuser thresholds live in Globals, and checkConnection advances
 * the thresholds as progress arrives; the session listener, mLocation and checkCastPlaying try to
 * keep playback on only one side.
 */
package br.tv.watch.watchbrasil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.tv.watch.watchbrasil.cast.ConverterGoogleCast;
import br.tv.watch.watchbrasil.cast.ConverterImageUrl;
import br.tv.watch.watchbrasil.cast.ConverterMediaMetadata;
import br.tv.watch.watchbrasil.cast.ConverterOvpCast;
import br.tv.watch.watchbrasil.cast.ExpandedControlsActivity;
import br.tv.watch.watchbrasil.cast.PlaybackLocation;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.MediaEntryProvider;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKPluginConfigs;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.addon.cast.BasicCastBuilder;
import com.kaltura.playkit.addon.cast.OVPCastBuilder;
import com.kaltura.playkit.api.ovp.SimpleOvpSessionProvider;
import com.kaltura.playkit.mediaproviders.base.OnMediaLoadCompletion;
import com.kaltura.playkit.mediaproviders.ovp.KalturaOvpMediaProvider;
import com.kaltura.playkit.player.AudioTrack;
import com.kaltura.playkit.player.BaseTrack;
import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.PlayerView;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.playkit.player.VideoTrack;
import com.kaltura.playkit.plugins.ads.AdEvent;
import com.kaltura.playkit.plugins.playback.KalturaPlaybackRequestAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one playback screen; the player, provider and track items belong to the instance, while
 * positions, flags and counters are static fields of Globals and outlive it.
 */
public class ActivityPlayer extends AppCompatActivity {


    /**
     * Passed as autoPlay when the title is loaded on a Cast receiver, so the receiver starts
     * playing as soon as the load completes.
     */
    public static final boolean AUTO_PLAY_ON_RESUME = true;

    // Kaltura partner id
    private static final int PARTNER_ID = 0;

    // track types understood by obtainRelevantTrackInfo
    private static final int TRACK_TYPE_VIDEO = 0;
    private static final int TRACK_TYPE_AUDIO = 1;
    private static final int TRACK_TYPE_TEXT = 2;

    /**
     * Row of playback controls inside playerControls; looked up only when the player is first
     * built in onMediaLoaded.
     */
    private LinearLayout controllers;
    private LinearLayout topbuttons;
    /**
     * True while controllers and topbuttons are shown by a tap; the player view, playervideocontol
     * and back flip or clear it, while the timed show and hide in onMediaLoaded leave it
     * unchanged.
     */
    private boolean controlview = false;
    private LinearLayout layout;
    /**
     * Entry id of the clip played before the title when playback starts from zero; its ENDED event
     * triggers loading Globals.kalturaid.
     */
    private String bumper = "1_t0cw5f5x";
    /**
     * Null until the first entry is loaded; receives each player state change, is released in
     * onPause and resumed in onResume.
     */
    private PlaybackControlsView controlsView;
    /**
     * Audio and subtitle options popup; while it is visible, back only hides it, and actOpenPop
     * and actOk toggle it.
     */
    private LinearLayout opcoespop;


    /**
     * Rebuilt from every TRACKS_AVAILABLE event; actOk reads them, treating text entry 0 as no
     * subtitles and entry 1 as the PT choice.
     */
    private TrackItem[] audioTrackItems;
    private TrackItem[] textTrackItems;

    /**
     * Back closes things before it leaves: a visible popup and shown controls are both hidden by
     * one press, and only a press with neither showing resets ctplayer, runs goBack.act and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            boolean voltar = true;
            if(opcoespop.getVisibility() == View.VISIBLE){
                opcoespop.setVisibility(View.INVISIBLE);
                voltar = false;
            }
            if (controlview) {
                controllers.setVisibility(View.INVISIBLE);
                topbuttons.setVisibility(View.INVISIBLE);
                Button playervideocontol = (Button) findViewById(R.id.playervideocontol);
                // Focus returns to playervideocontol so D-pad presses reach its key listener,
                // which seeks on tablets.
                playervideocontol.requestFocus();
                controlview = !controlview;
                voltar = false;
            }
            if(voltar){
                // ctplayer is reset so the next launch counts creations from zero again.
                Globals.ctplayer=0;
                goBack.act();
                finish();
            }
        } catch (Exception e) {
            // Exceptions are swallowed throughout the class; only with Globals.debug set does a
            // toast show the message.
            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaced by a new provider for every load; the field is simply overwritten each time.
     */
    private MediaEntryProvider mediaProvider;
    /**
     * Created on the first onMediaLoaded and reused for later entries, so its listeners are added
     * only once.
     */
    private Player player;
    /**
     * Set only when the network check in onCreate passes; otherwise it stays 0 and
     * onWindowFocusChanged never applies the immersive flags.
     */
    private int currentApiVersion;
    /**
     * The current title's JSON from Globals.titles; null when the lookup fails, in which case the
     * Cast load carries no metadata.
     */
    private JSONObject titulo;

    /**
     * Reapplies the immersive full-screen flags each time the window regains focus, for example
     * after a dialog closes, because the system can clear them while another window has focus.
     * IMMERSIVE_STICKY needs API 19, hence the version check.
     */
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            if (currentApiVersion >= 19 && hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

        } catch (Exception e) {
            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private static ArrayList<Activity> activities = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The checkConnection throttles restart here: no request is in flight and the thresholds
        // begin at timerpos and timeuser, so with timerpos 60000 the first position save starts
        // once progress passes 60000.
        Globals.bupdatepos=false;
        Globals.updatepos = Globals.timerpos;
        Globals.bupdateuser = false;
        Globals.updateuser = Globals.timeuser;

        // The bumper plays first by default; only the resume dialog's continue button clears this.
        Globals.playbumper = true;


        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below.
        setContentView(R.layout.activity_player);


        // Globals.c becomes this activity; toasts, dialogs, isTablet and the restart in
        // checkConnection all use it as their context.
        Globals.c = this;
        try {
            // A missing key leaves titulo null and only prints the trace.
            titulo = Globals.titles.getJSONObject(Globals.title.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }



        chromecastButton = (MediaRouteButton)findViewById(R.id.chromecast);
        // With Cast disabled the button is hidden and never wired, so showIntroductoryOverlay
        // never shows anything.
        if (!Globals.chromecast) {
            chromecastButton.setVisibility(View.GONE);
        }

        // Registered in onResume and removed in onPause; every state change other than
        // NO_DEVICES_AVAILABLE asks for the introductory overlay.
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                if (newState != CastState.NO_DEVICES_AVAILABLE) {
                    showIntroductoryOverlay();
                }
            }
        };

        if (Globals.chromecast) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), chromecastButton);
        }

        // setupCastListener must run first, since it creates the listener registered just below.
        setupCastListener();
        mCastContext = CastContext.getSharedInstance(this);
        mSessionManager = mCastContext.getSessionManager();
        // onPause removes this listener and onResume adds it back.
        mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);

        // Playback is fixed to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        try {

            // Offline, nothing is loaded and ctplayer is not incremented; the dialog cannot be
            // cancelled and its OK only opens ActivityHome.
            if (!Utils.isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Globals.c, R.style.AlertDialogStyle);

                builder.setTitle("Cinema App");
                builder.setCancelable(false);
                builder.setMessage("Conexão com internet indisponível.\nEste aplicativo precisa de internet para funcionar.");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Globals.c, ActivityHome.class);
                        startActivity(intent);
                    }
                });

                builder.show();


            } else {

                // The keyguard is dismissed and the screen kept on while this window is showing.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                currentApiVersion = Build.VERSION.SDK_INT;
                if (currentApiVersion >= 19) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    final View decorView = getWindow().getDecorView();
                    // When the system bars come back, seen as the FULLSCREEN bit cleared in the
                    // reported visibility, the same flags are set again so playback returns to
                    // full screen.
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                try {
                                    decorView.setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                                } catch (Exception e) {
                                    if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }


                opcoespop = (LinearLayout) findViewById(R.id.opcoespop);
                topbuttons = (LinearLayout) findViewById(R.id.topbuttons);
                // Every creation resets the preferred audio to PT and subtitles to NONE;
                // populateSpinnersWithTrackInfo and actOpenPop read these, and actOk writes them.
                Globals.audioDefault = "PT";
                Globals.legendaDefault = "NONE";


                // Media loads only on a tablet, or when ctplayer is 1 on entry. It is reset to 0 on
                // leaving and incremented at the end of each onCreate. On a phone, the first
                // creation after a reset therefore loads nothing; only the next creation does.
                if (Globals.ctplayer == 1 || Utils.isTablet(Globals.c)) {

                    // titlepos is a boxed Long; a value of exactly zero means no saved position,
                    // so the bumper plays first with no question asked. Any other value opens the
                    // resume dialog.
                    if (Globals.titlepos.equals(0L)) {

                        Globals.playbumper = true;
                        // Loader.Create receives the load container before each provider request;
                        // Globals.loader is hidden later by the player listeners and the delayed
                        // runnable in onMediaLoaded.
                        Loader.Create((LinearLayout) findViewById(R.id.load));

                        OnMediaLoadCompletion bumperCompletion = new OnMediaLoadCompletion() {

                            @Override
                            public void onComplete(final ResultElement<PKMediaEntry> response) {

                                try {
                                    if (response.isSuccess()) {
                                        // The completion is not assumed to run on the main thread,
                                        // so onMediaLoaded, which touches views, is posted through
                                        // runOnUiThread. A failed load is only logged: the loader
                                        // stays up and nothing plays.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (response.isSuccess()) {
                                                    onMediaLoaded(response.getResponse());
                                                }
                                            }
                                        });
                                    } else {
                                        final String error = "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : "");
                                        Log.e(">>>>>>>>>", error);

                                    }
                                } catch (Exception e) {

                                    if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        };

                        // The provider gets the user's ks through a session provider, the player's
                        // uiconf id and the bumper entry; load reports to bumperCompletion when
                        // the entry arrives.
                        mediaProvider = new KalturaOvpMediaProvider()
                                .setSessionProvider(new SimpleOvpSessionProvider("https://cdnapisec.kaltura.com", PARTNER_ID, Globals.userplayerks.toString()))
                                .setUiConfId(Globals.player_id)
                                .setEntryId(bumper);

                        mediaProvider.load(bumperCompletion);


                    } else {


                        // A saved position exists, so the user chooses between resuming the title
                        // and starting over; the dialog cannot be cancelled.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

                        builder.setTitle("Cinema App");
                        builder.setCancelable(false);
                        builder.setMessage("Deseja continuar de onde parou?");

                        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Resuming skips the bumper and loads the title itself;
                                // onMediaLoaded then starts it near titlepos.
                                Globals.playbumper = false;
                                Loader.Create((LinearLayout) findViewById(R.id.load));

                                OnMediaLoadCompletion titleCompletion = new OnMediaLoadCompletion() {

                                    @Override
                                    public void onComplete(final ResultElement<PKMediaEntry> response) {

                                        try {
                                            if (response.isSuccess()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (response.isSuccess()) {
                                                            onMediaLoaded(response.getResponse());
                                                        }
                                                    }
                                                });
                                            } else {
                                                final String error = "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : "");
                                                Log.e(">>>>>>>>>", error);

                                            }
                                        } catch (Exception e) {

                                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                };
                                mediaProvider = new KalturaOvpMediaProvider()
                                        .setSessionProvider(new SimpleOvpSessionProvider("https://cdnapisec.kaltura.com", PARTNER_ID, Globals.userplayerks.toString()))
                                        .setUiConfId(Globals.player_id)
                                        .setReferrer("https://site.example")
                                        .setEntryId(Globals.kalturaid.toString());

                                mediaProvider.load(titleCompletion);

                            }
                        });
                        builder.setNegativeButton("Começar novamente", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting over clears titlepos and plays the bumper first, just
                                // as in the zero-position branch.
                                Globals.playbumper = true;
                                Globals.titlepos = 0L;

                                Loader.Create((LinearLayout) findViewById(R.id.load));

                                OnMediaLoadCompletion bumperCompletion = new OnMediaLoadCompletion() {

                                    @Override
                                    public void onComplete(final ResultElement<PKMediaEntry> response) {

                                        try {

                                            if (response.isSuccess()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (response.isSuccess()) {
                                                            onMediaLoaded(response.getResponse());
                                                        }
                                                    }
                                                });
                                            } else {
                                                final String error = "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : "");
                                                Log.e(">>>>>>>>>", error);

                                            }
                                        } catch (Exception e) {

                                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                };

                                mediaProvider = new KalturaOvpMediaProvider()
                                        .setSessionProvider(new SimpleOvpSessionProvider("https://cdnapisec.kaltura.com", PARTNER_ID, Globals.userplayerks.toString()))
                                        .setUiConfId(Globals.player_id)
                                        .setReferrer("https://site.example")
                                        .setEntryId(bumper);

                                mediaProvider.load(bumperCompletion);
                            }
                        });
                        builder.show();

                    }
                }

                if (Utils.isTablet(Globals.c)) {
                    TextView legenda = (TextView) findViewById(R.id.legenda);
                    // Tablets get larger subtitle text; setTextSize with a bare float is in scaled
                    // pixels.
                    legenda.setTextSize(40);
                }


                // This counter is read by the ctplayer == 1 check above. Resetting it to 0 happens in
                // onBackPressed, actBack and the end-of-episode handler.
                Globals.ctplayer++;
            }
        } catch (

                Exception e

                )

        {
             if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Plays one loaded entry. The first call builds the player, registers every listener and wires
     * the views; later calls, such as the title after the bumper, reuse all of that and only
     * prepare, play and seek. The start position comes from titlepos in both cases.
     */
    private void onMediaLoaded(PKMediaEntry mediaEntry) {

        try {


            PKPluginConfigs pluginConfigs = new PKPluginConfigs();


            PKMediaConfig mediaConfig = new PKMediaConfig(); //your media config containing the desired start position..

            mediaConfig.setMediaEntry(mediaEntry).setStartPosition(Globals.titlepos);

            if (player == null) {

                // No plugins are configured, so the player gets an empty plugin set.
                player = PlayKitManager.loadPlayer(this, pluginConfigs);

                // Installs the Kaltura playback request adapter on this player with the app's
                // referrer string, so its playback requests carry it.
                KalturaPlaybackRequestAdapter.install(player, "https://player.example");

                // Ad RESUMED and PLAY both mean local playback: nowPlaying is set, the location
                // becomes LOCAL, and checkCastPlaying stops a receiver that is still playing so
                // that only one side plays.
                player.addEventListener(new PKEvent.Listener() {
                    @Override
                    public void onEvent(PKEvent event) {

                        try {

                            nowPlaying = true;
                            mLocation = PlaybackLocation.LOCAL;
                            checkCastPlaying();

                            Globals.loader.setVisibility(View.INVISIBLE);

                        } catch (Exception e) {
                             if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    }
                }, AdEvent.Type.RESUMED);

                player.addEventListener(new PKEvent.Listener() {
                    @Override
                    public void onEvent(PKEvent event) {

                        try {

                            Globals.loader.setVisibility(View.INVISIBLE);

                            nowPlaying = true;
                            mLocation = PlaybackLocation.LOCAL;
                            checkCastPlaying();


                        } catch (Exception e) {

                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, PlayerEvent.Type.PLAY);

                // Cleared on pause; onResume then does not restart playback, and
                // onApplicationConnected switches the location without sending media.
                player.addEventListener(new PKEvent.Listener() {
                    @Override
                    public void onEvent(PKEvent event) {

                        try {

                            nowPlaying = false;

                        } catch (Exception e) {

                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, PlayerEvent.Type.PAUSE);

                // After a skipped ad, playback resumes locally and jumps back to the last recorded
                // progress.
                player.addEventListener(new PKEvent.Listener() {
                    @Override
                    public void onEvent(PKEvent event) {

                        try {

                            nowPlaying = true;
                            mLocation = PlaybackLocation.LOCAL;
                            checkCastPlaying();

                            player.play();
                            // Seeks land delayplay before the recorded position: with globalpos
                            // 60000 and delayplay 5000 the seek goes to 55000, while a globalpos
                            // at or under delayplay, such as 3000, leaves the player where it is.
                            // The same rule is used on resume, on session start and in
                            // checkCastPlaying.
                            if (Globals.globalpos > Globals.delayplay)
                                player.seekTo(Globals.globalpos - Globals.delayplay);

                        } catch (Exception e) {

                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, AdEvent.Type.SKIPPED);


                player.addStateChangeListener(new PKEvent.Listener() {
                    @Override
                    public void onEvent(PKEvent event) {

                        try {
                            // state change events carry the new player state
                            if (event instanceof PlayerEvent.StateChanged) {
                                PlayerEvent.StateChanged stateChangeEvent = (PlayerEvent.StateChanged) event;

                                // controlsView is assigned further down in this block, after the
                                // listeners; state changes reach it once it is set.
                                if (controlsView != null) {
                                    controlsView.setPlayerState(stateChangeEvent.newState);
                                }
                            }
                        } catch (Exception e) {
                             if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });

                player.addEventListener(new PKEvent.Listener() {
                    @Override
                    public void onEvent(PKEvent event) {
                        try {

                            // Fires for each prepared entry, so the audio and subtitle menus are
                            // rebuilt for the bumper and again for the title. The unchecked cast
                            // relies on this listener being registered for TRACKS_AVAILABLE only.
                            final PlayerEvent.TracksAvailable tracksAvailableEvent = (PlayerEvent.TracksAvailable) event;
                            populateSpinnersWithTrackInfo(tracksAvailableEvent.tracksInfo);
                        } catch (Exception e) {
                             if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, PlayerEvent.Type.TRACKS_AVAILABLE);


                player.addEventListener(new PKEvent.Listener() {
                    @Override
                    public void onEvent(PKEvent event) {


                        // The end of an entry drives the chain: after the bumper the title is
                        // fetched and played; after the title, when serie and video are both
                        // nonzero, the position is saved and the screen is left. Otherwise the
                        // ended title stays on screen.
                        if (Globals.playbumper) {
                            // Cleared before loading so that the title's own ENDED event takes the
                            // other branch instead of loading the title again.
                            Globals.playbumper = false;
                            Loader.Create((LinearLayout) findViewById(R.id.load));

                            OnMediaLoadCompletion titleCompletion = new OnMediaLoadCompletion() {

                                @Override
                                public void onComplete(final ResultElement<PKMediaEntry> response) {

                                    try {
                                        if (response.isSuccess()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (response.isSuccess()) {
                                                        onMediaLoaded(response.getResponse());
                                                    }
                                                }
                                            });
                                        } else {
                                            final String error = "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : "");
                                            Log.e(">>>>>>>>>", error);

                                        }
                                    } catch (Exception e) {

                                        if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            };


                            mediaProvider = new KalturaOvpMediaProvider()
                                    .setSessionProvider(new SimpleOvpSessionProvider("https://cdnapisec.kaltura.com", PARTNER_ID, Globals.userplayerks.toString()))
                                    .setUiConfId(Globals.player_id)
                                    .setReferrer("https://site.example")
                                    .setEntryId(Globals.kalturaid.toString());

                            mediaProvider.load(titleCompletion);

                        } else {

                            if (Globals.serie != 0 && Globals.video != 0) {


                                try {


                                    // Marking a save as in flight keeps checkConnection from
                                    // starting a second one before this reply.
                                    Globals.bupdatepos=true;
                                    // jsonperfil must hold id_perfis; if it does not, the
                                    // JSONException is caught below, bupdatepos stays true and the
                                    // screen is not left.
                                    PlaybackControlsView.updatePos(Globals.jsonperfil.getString("id_perfis"),Globals.kalturaid,Globals.globalpos, new ResultReceiver(new Handler()) {
                                        @Override
                                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                                            super.onReceiveResult(resultCode, resultData);
                                            Globals.bupdatepos=false;
                                            // The counters are reset before leaving, so the next
                                            // launch starts fresh at ctplayer 0 with no carried-over
                                            // position.
                                            Globals.ctplayer=0;
                                            Globals.globalpos=0L;
                                            goBack.act();

                                        }
                                    });


                                } catch (Exception e) {

                                    if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }, PlayerEvent.Type.ENDED);


                // Container for the player view; this local shadows the field of the same name.
                LinearLayout layout = (LinearLayout) findViewById(R.id.playervideo);

                final PlayerView playerView = player.getView();

                // Tapping the video shows or hides the controls row and top buttons; hiding also
                // moves focus back to playervideocontol.
                playerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (controlview) {
                                controllers.setVisibility(View.INVISIBLE);
                                topbuttons.setVisibility(View.INVISIBLE);
                                Button playervideocontol = (Button) findViewById(R.id.playervideocontol);
                                playervideocontol.requestFocus();
                            } else {
                                controllers.setVisibility(View.VISIBLE);
                                topbuttons.setVisibility(View.VISIBLE);
                            }
                            controlview = !controlview;
                        } catch (Exception e) {
                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });


                playerView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // D-pad seeking works only on tablets and moves by 10000 ms. Left needs
                        // more than 10000 ms played, so at 8000 nothing happens rather than
                        // seeking to zero; right needs the target below the duration, so at 95000
                        // of 100000 the target 105000 is refused. Returning false lets the key go
                        // on to default handling.
                        if (Utils.isTablet(Globals.c)) {
                            switch (keyCode) {

                                case KeyEvent.KEYCODE_DPAD_LEFT:

                                    if (player != null) {
                                        long actualpos = player.getCurrentPosition();
                                        if (actualpos > 10 * 1000) {
                                            long toseek = actualpos - 10 * 1000;
                                            player.seekTo(toseek);
                                        }
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:

                                    if (player != null) {

                                        long duration = player.getDuration();
                                        long actualpos = player.getCurrentPosition();
                                        long toseek = actualpos + 10 * 1000;
                                        if (duration > toseek) {
                                            player.seekTo(toseek);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });


                // Focus target whenever the controls hide; it gets the same toggle on click and
                // the same D-pad seeking as the player view.
                final Button playervideocontol = (Button) findViewById(R.id.playervideocontol);

                playervideocontol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (controlview) {
                                controllers.setVisibility(View.INVISIBLE);
                                topbuttons.setVisibility(View.INVISIBLE);
                                Button playervideocontol = (Button) findViewById(R.id.playervideocontol);
                                playervideocontol.requestFocus();
                            } else {
                                controllers.setVisibility(View.VISIBLE);
                                topbuttons.setVisibility(View.VISIBLE);
                            }
                            controlview = !controlview;
                        } catch (Exception e) {
                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                playervideocontol.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (Utils.isTablet(Globals.c)) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_LEFT:

                                    if (player != null) {
                                        long actualpos = player.getCurrentPosition();
                                        if (actualpos > 10 * 1000) {
                                            long toseek = actualpos - 10 * 1000;
                                            player.seekTo(toseek);
                                        }
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:

                                    if (player != null) {

                                        long duration = player.getDuration();
                                        long actualpos = player.getCurrentPosition();
                                        long toseek = actualpos + 10 * 1000;
                                        if (duration > toseek) {
                                            player.seekTo(toseek);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });
                // The player view is added to its container only once, along with the listeners.
                layout.addView(playerView);

                controlsView = (PlaybackControlsView) findViewById(R.id.playerControls);
                // controllers is taken from inside the controls view, so it exists only after
                // controlsView is found.
                controllers = (LinearLayout) controlsView.findViewById(R.id.controllers);


                // Binds the controls view to this player instance.
                controlsView.setPlayer(player);
            }

            // Each entry is prepared and played on the same player; the seek below then moves it
            // near the saved title position, so titlepos 120000 with delayplay 5000 seeks to
            // 115000.
            player.prepare(mediaConfig);
            player.play();

            if (Globals.titlepos > Globals.delayplay)
                player.seekTo(Globals.titlepos - Globals.delayplay);

            // Controls appear after 7000 ms when the bumper flag is set and after 3000 ms
            // otherwise, with the flag read when the runnable is posted, and they hide 9000 ms
            // later with focus back on playervideocontol. These runnables change visibility but
            // not controlview.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        Globals.loader.setVisibility(View.INVISIBLE);
                        controlsView.setVisibility(View.VISIBLE);
                        topbuttons.setVisibility(View.VISIBLE);

                        Handler hand = new Handler();
                        hand.postDelayed(new Runnable() {
                            public void run() {
                                try {

                                    controllers.setVisibility(View.INVISIBLE);
                                    topbuttons.setVisibility(View.INVISIBLE);
                                    Button playervideocontol = (Button) findViewById(R.id.playervideocontol);
                                    playervideocontol.requestFocus();

                                } catch (Exception e) {
                                    if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 9000);


                    } catch (Exception e) {
                         if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, Globals.playbumper ? 7000 : 3000);

        } catch (Exception e) {

            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Set by the PLAY, ad RESUMED and ad SKIPPED listeners and cleared by PAUSE; ENDED leaves it
     * as it was.
     */
    private boolean nowPlaying;

    @Override
    protected void onPause() {
        // The cast listeners are removed and the session reference dropped first, so no session or
        // cast-state callback reaches the paused screen; onResume restores both.
        mCastContext.removeCastStateListener(mCastStateListener);
        mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);

        mCastSession = null;

        try {

            super.onPause();
            if (controlsView != null)
                controlsView.release();

            // The player is paused through its application lifecycle hook rather than released, so
            // onResume can continue it.
            if (player != null)
                player.onApplicationPaused();

        } catch(Exception e){

            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        // mCastSession is read again from the session manager, and checkCastPlaying runs before
        // the player itself is resumed.
        mCastContext.addCastStateListener(mCastStateListener);


        mCastSession = mSessionManager.getCurrentCastSession();
        mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);

        checkCastPlaying();

        try {

            super.onResume();
            if (player != null) {

                player.onApplicationResumed();

                // Playback restarts only if it was running before the pause, and it restarts near
                // globalpos.
                if (nowPlaying) {
                    player.play();

                    if (Globals.globalpos > Globals.delayplay)
                        player.seekTo(Globals.globalpos - Globals.delayplay);
                }
            }
            if (controlsView != null)
                controlsView.resume();

        } catch(Exception e){

            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Updates the audio and subtitle options when the TRACKS_AVAILABLE event arrives.
     *
     * @param tracksInfo - hold all the information of the available video,audio and subtitle track in the current media.
     */
    private void populateSpinnersWithTrackInfo(PKTracks tracksInfo) {
        try {

            ImageView linguaopcao_disabel = (ImageView) findViewById(R.id.linguaopcao_disabel);
            ImageView linguaopcao = (ImageView) findViewById(R.id.linguaopcao);
            RadioGroup opcoesAudio = (RadioGroup) findViewById(R.id.opcoesAudio);

            // Every option starts visible and is narrowed down below.
            linguaopcao.setVisibility(View.VISIBLE);
            linguaopcao_disabel.setVisibility(View.GONE);
            opcoesAudio.setVisibility(View.VISIBLE);

            boolean hasptaudio = false;
            boolean hasenaudio = false;
            boolean haslegenda = false;

            audioTrackItems = obtainRelevantTrackInfo(TRACK_TYPE_AUDIO, tracksInfo.getAudioTracks());

            // A single audio track hides the options icon; with more than one, the radio button
            // matching audioDefault is preselected and the track whose name equals it is selected.
            if (audioTrackItems.length == 1) {
                ImageView linguaopcao1 = (ImageView) findViewById(R.id.linguaopcao);
                linguaopcao1.setVisibility(View.GONE);
            } else {

                ImageView linguaopcao1 = (ImageView) findViewById(R.id.linguaopcao);
                linguaopcao1.setVisibility(View.VISIBLE);

                if (Globals.audioDefault == "PT") {
                    RadioButton audiopt = (RadioButton) findViewById(R.id.audiopt);
                    audiopt.setChecked(true);
                    RadioButton audioen = (RadioButton) findViewById(R.id.audioen);
                    audioen.setChecked(false);
                } else {
                    RadioButton audiopt = (RadioButton) findViewById(R.id.audiopt);
                    audiopt.setChecked(false);
                    RadioButton audioen = (RadioButton) findViewById(R.id.audioen);
                    audioen.setChecked(true);
                }

                for (int a = 0; a < audioTrackItems.length; a++) {
                    // Track names are the upper-cased language codes built in
                    // obtainRelevantTrackInfo, so a track with language pt is named PT.
                    if (audioTrackItems[a].getTrackName().toString().equals("PT"))
                        hasptaudio = true;
                    if (audioTrackItems[a].getTrackName().toString().equals("EN"))
                        hasenaudio = true;


                    if (Globals.audioDefault.equals(audioTrackItems[a].getTrackName().toString())) {
                        player.changeTrack(audioTrackItems[a].getUniqueId());
                    }

                }
            }

            textTrackItems = obtainRelevantTrackInfo(TRACK_TYPE_TEXT, tracksInfo.getTextTracks());
            // Without text tracks the subtitle group is hidden; otherwise its radio buttons follow
            // legendaDefault, and no track change is made here.
            if (textTrackItems.length == 0) {
                RadioGroup opcoesLegenda = (RadioGroup) findViewById(R.id.opcoesLegenda);
                opcoesLegenda.setVisibility(View.GONE);
            } else {

                RadioGroup opcoesLegenda = (RadioGroup) findViewById(R.id.opcoesLegenda);
                opcoesLegenda.setVisibility(View.VISIBLE);
                haslegenda = true;

                if (Globals.legendaDefault == "NONE") {
                    RadioButton legendanenhuma = (RadioButton) findViewById(R.id.legendanenhuma);
                    legendanenhuma.setChecked(true);
                    RadioButton legendapt = (RadioButton) findViewById(R.id.legendapt);
                    legendapt.setChecked(false);
                } else {
                    RadioButton legendanenhuma = (RadioButton) findViewById(R.id.legendanenhuma);
                    legendanenhuma.setChecked(false);
                    RadioButton legendapt = (RadioButton) findViewById(R.id.legendapt);
                    legendapt.setChecked(true);

                }
            }

            // Audio choices stay only when both PT and EN audio exist. If they do not and there
            // are no subtitles either, the disabled icon replaces the enabled one; with subtitles,
            // only the audio group is hidden.
            if (!(hasptaudio && hasenaudio)) {
                opcoesAudio.setVisibility(View.GONE);

                if (!haslegenda) {

                    ImageView linguaopcao1 = (ImageView) findViewById(R.id.linguaopcao);
                    linguaopcao1.setVisibility(View.GONE);

                    ImageView linguaopcao_desabiblitado = (ImageView) findViewById(R.id.linguaopcao_disabel);
                    linguaopcao_desabiblitado.setVisibility(View.VISIBLE);
                } else {
                    opcoesAudio.setVisibility(View.GONE);
                }
            }


        } catch (Exception e) {
            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Values above 1000000 are shown in mbps with at most one decimal, others in whole kbps:
     * 2500000 gives 2.5 mbps, exactly 1000000 gives 1000 kbps because the test is strict, and
     * 640999 gives 640 kbps since integer division drops the rest. DecimalFormat uses the default
     * locale's separator, so a Portuguese locale prints 2,5.
     */
    public String formatBitRate(long bitrate) {

        try {
            String bitRate = "";
            if (bitrate > 1000000) {
                final DecimalFormat df = new DecimalFormat("#.#");
                float mbps = bitrate / 1000000F;
                bitRate = df.format(mbps) + " mbps";
            } else {
                long kbps = bitrate / 1000;
                bitRate = String.valueOf(kbps) + " kbps";
            }

            return bitRate;

        } catch (Exception e) {

            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return "";
    }

    /**
     * This Function creates a trackItem array from the corresponding track information
     *
     * @param trackType  - The type of track (VIDEO,AUDIO,TEXT)
     * @param trackInfos - the Array of track information that can be extracted from the tracksInfo hold by TRACKS_AVAILABLE
     * @return - the appropriate array of trackItems that correspond with the given track
     */
    private TrackItem[] obtainRelevantTrackInfo(int trackType, List<? extends BaseTrack> trackInfos) {
        // The array matches the list size and is filled by index; if a cast or lookup throws, the
        // remaining slots stay null and the partly filled array is still returned.
        TrackItem[] trackItems = new TrackItem[trackInfos.size()];
        try {
            switch (trackType) {
                case TRACK_TYPE_VIDEO:
                    for (int i = 0; i < trackInfos.size(); i++) {
                        VideoTrack videoTrackInfo = (VideoTrack) trackInfos.get(i);
                        // Adaptive video tracks are labeled Automático, and fixed ones by their
                        // formatted bitrate.
                        if (videoTrackInfo.isAdaptive()) {
                            trackItems[i] = new TrackItem("Automático", videoTrackInfo.getUniqueId());
                        } else {
                            trackItems[i] = new TrackItem(formatBitRate(videoTrackInfo.getBitrate()), videoTrackInfo.getUniqueId());
                        }
                    }
                    break;
                case TRACK_TYPE_AUDIO:
                    for (int i = 0; i < trackInfos.size(); i++) {
                        AudioTrack audioTrackInfo = (AudioTrack) trackInfos.get(i);

                        // Audio names use the language, or the label when the language is null,
                        // upper-cased; text names use the language or unknown and keep their case.
                        String txt = audioTrackInfo.getLanguage() != null ? audioTrackInfo.getLanguage() : audioTrackInfo.getLabel();
                        trackItems[i] = new TrackItem(txt.toUpperCase(), audioTrackInfo.getUniqueId());
                    }
                    break;

                case TRACK_TYPE_TEXT:
                    for (int i = 0; i < trackInfos.size(); i++) {
                        TextTrack textTrackInfo = (TextTrack) trackInfos.get(i);
                        String txt = textTrackInfo.getLanguage() != null ? textTrackInfo.getLanguage() : "unknown";
                        trackItems[i] = new TrackItem(txt, textTrackInfo.getUniqueId());
                    }
            }
        } catch (Exception e) {
            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return trackItems;
    }

    /**
     * Hides the spinner when it has no tracks to show.
     *
     * @param spinner    - the spinner that need manipulation
     * @param trackInfos - the tracks that the specific spinner hold
     */
    private void changeSpinnerVisibility(Spinner spinner, List<? extends BaseTrack> trackInfos) {


        try {

            if (trackInfos.isEmpty()) {
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {

            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Confirms the popup: the radio states are copied into audioDefault and legendaDefault and
     * then applied to the player.
     */
    public void actOk(View v) {
        try {
            opcoespop.setVisibility(View.INVISIBLE);


            RadioButton audiopt = (RadioButton) findViewById(R.id.audiopt);
            if (audiopt.isChecked())
                Globals.audioDefault = "PT";
            else
                Globals.audioDefault = "EN";

            RadioButton legendanenhuma = (RadioButton) findViewById(R.id.legendanenhuma);
            // The subtitle choice maps to text track 0 for none and text track 1 otherwise, so it
            // depends on the player's track order; with fewer entries the exception is caught and
            // the audio loop below does not run.
            if (legendanenhuma.isChecked()) {
                Globals.legendaDefault = "NONE";
                player.changeTrack(textTrackItems[0].getUniqueId());
            } else {
                Globals.legendaDefault = "PT";
                player.changeTrack(textTrackItems[1].getUniqueId());
            }

            // Every audio track whose name equals the choice is applied in turn, so with duplicate
            // names the last one wins.
            for (int a = 0; a < audioTrackItems.length; a++) {
                if (Globals.audioDefault.equals(audioTrackItems[a].getTrackName().toString())) {
                    player.changeTrack(audioTrackItems[a].getUniqueId());
                }

            }


        } catch (Exception e) {

            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Both overloads do the same thing. The View variant serves layout click handlers. Each resets
     * ctplayer and the shared position before going back.
     */
    public void actBack() {
        Globals.ctplayer=0;
        Globals.globalpos=0L;
        goBack.act();
    }

    public void actBack(View v) {
        Globals.ctplayer=0;
        Globals.globalpos=0L;
        goBack.act();
    }


    /**
     * Toggles the popup. Opening shows it as it is; closing without OK first restores the radio
     * buttons from audioDefault and legendaDefault, discarding unconfirmed changes. A GONE popup
     * is handled like a visible one.
     */
    public void actOpenPop(View v) {

        try {
            if(opcoespop.getVisibility() == View.INVISIBLE)
                opcoespop.setVisibility(View.VISIBLE);
            else{
                if (Globals.audioDefault == "PT") {
                    RadioButton audiopt = (RadioButton) findViewById(R.id.audiopt);
                    audiopt.setChecked(true);
                    RadioButton audioen = (RadioButton) findViewById(R.id.audioen);
                    audioen.setChecked(false);
                } else {
                    RadioButton audiopt = (RadioButton) findViewById(R.id.audiopt);
                    audiopt.setChecked(false);
                    RadioButton audioen = (RadioButton) findViewById(R.id.audioen);
                    audioen.setChecked(true);
                }

                if (Globals.legendaDefault == "NONE") {
                    RadioButton legendanenhuma = (RadioButton) findViewById(R.id.legendanenhuma);
                    legendanenhuma.setChecked(true);
                    RadioButton legendapt = (RadioButton) findViewById(R.id.legendapt);
                    legendapt.setChecked(false);
                } else {
                    RadioButton legendanenhuma = (RadioButton) findViewById(R.id.legendanenhuma);
                    legendanenhuma.setChecked(false);
                    RadioButton legendapt = (RadioButton) findViewById(R.id.legendapt);
                    legendapt.setChecked(true);

                }
                opcoespop.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {

            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    //ChromeCast Code ------------------------------------------------------------------------

    private CastContext mCastContext;
    /**
     * Built in onCreate; added in onResume and removed in onPause.
     */
    private CastStateListener mCastStateListener;
    public SessionManager mSessionManager;
    public SessionManagerListener<CastSession> mSessionManagerListener;
    private MediaRouteButton chromecastButton;

    /**
     * Current cast session, overwritten by every session callback, cleared in onPause and read
     * again in onResume; the remote checks treat null as no casting.
     */
    public CastSession mCastSession;
    /**
     * The overlay currently shown, or null once it is dismissed.
     */
    private IntroductoryOverlay mIntroductoryOverlay;

    /**
     * LOCAL by default, after local play events and after a disconnect; REMOTE once
     * onApplicationConnected runs. checkCastPlaying acts only while it is LOCAL.
     */
    private PlaybackLocation mLocation = PlaybackLocation.LOCAL;

    /**
     * Creates the listener that onCreate and onResume register; most callbacks only log and store
     * the session, while start and resume connect and a failure or an end disconnects.
     */
    private void setupCastListener() {

        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionStarting(CastSession session) {


                Log.v("WB", "onSessionStarting");


                // If a loaded title is not playing locally, it is started here. The PLAY listener
                // can then set nowPlaying, which lets onApplicationConnected transfer the current
                // position rather than only switching location.
                if (!nowPlaying && player != null) {
                    player.play();
                    if (Globals.globalpos > Globals.delayplay)
                        player.seekTo(Globals.globalpos - Globals.delayplay);
                }


                mCastSession = session;
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {

                Log.v("WB", "onSessionStarted");

                mCastSession = session;


                onApplicationConnected();
                // After connecting, the location is REMOTE, so the following checkCastPlaying
                // leaves both sides alone.
                checkCastPlaying();


            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {

                Log.v("WB", "onSessionStartFailed");
                mCastSession = session;

                // A failed start returns the location to LOCAL, provided the session passed in is
                // not null.
                onCastDisconnected();

            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {

                Log.v("WB", "onSessionResuming");
                mCastSession = session;
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {

                Log.v("WB", "onSessionResumeFailed");
                mCastSession = session;
                onCastDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {

                Log.v("WB", "onSessionResumed");

                mCastSession = session;

                // A resumed session is handled like a fresh start: playback is transferred and the
                // location set to REMOTE.
                onApplicationConnected();
                checkCastPlaying();


            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.v("WB", "onSessionEnding");

                mCastSession = session;
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {

                mCastSession = session;
                // The ended session is stored so that onCastDisconnected can remove the progress
                // listener from its client.
                onCastDisconnected();
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.d("WB", "onSessionSuspended");
                mCastSession = session;
            }

            private void onApplicationConnected() {

                Log.v("WB", "onApplicationConnected");

                // A playing local title is paused and loaded on the receiver at its current
                // position minus delayplay, never below 0. If delayplay were 5000, local 120000
                // becomes remote 115000. Either way the location becomes REMOTE; when nothing was
                // playing, no media is sent.
                if (nowPlaying) {
                    player.pause();
                    loadRemoteMediaOvp((int) Math.max(0, player.getCurrentPosition() - Globals.delayplay), AUTO_PLAY_ON_RESUME);
                    updatePlaybackLocation(PlaybackLocation.REMOTE);
                } else {
                    updatePlaybackLocation(PlaybackLocation.REMOTE);
                }
            }
        };
    }

    /**
     * Does nothing without a session and remote client. A receiver still playing while the
     * location is LOCAL is stopped and its session ended, so only one side plays. Whenever the
     * receiver is not playing while the location is LOCAL, local playback is (re)started at the
     * current position minus delayplay.
     */
    private void checkCastPlaying() {

        if (mCastSession != null) {
            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {

                Log.d("WB", "checkCastPlaying - isPlaying: " + remoteMediaClient.isPlaying() + " mLocation.LOCAL?: " + (mLocation == PlaybackLocation.LOCAL));
                // endCurrentSession(true) also stops casting on the receiver, not only the local
                // session.
                if (remoteMediaClient.isPlaying() && mLocation == PlaybackLocation.LOCAL) {
                    remoteMediaClient.stop();
                    if (mSessionManager != null) {
                        mSessionManager.endCurrentSession(true);
                    }
                }

                if (!remoteMediaClient.isPlaying() && mLocation == PlaybackLocation.LOCAL) {
                    // With a player present, local playback restarts and jumps near globalpos by
                    // the same delayplay rule.
                    if (player != null) {


                        player.play();

                        if (Globals.globalpos > Globals.delayplay)
                            player.seekTo(Globals.globalpos - Globals.delayplay);


                    }
                }
            }
        }

    }


    /**
     * Stops remote progress from driving checkConnection and returns the location to LOCAL;
     * nothing happens without a session. The options menu is invalidated afterwards.
     */
    private void onCastDisconnected() {

        if (mCastSession != null) {
            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.removeProgressListener(mCastProgressListener);
            }

            updatePlaybackLocation(PlaybackLocation.LOCAL);

            supportInvalidateOptionsMenu();
        }

    }

    /**
     * Each remote progress tick, arriving every PROGRESS_DELAY_MS, goes to checkConnection, which
     * stores the position and runs the throttled server calls.
     */
    private RemoteMediaClient.ProgressListener mCastProgressListener = new RemoteMediaClient.ProgressListener() {

        @Override
        public void onProgressUpdated(long progressMsec, long durationMsec) {


            checkConnection(progressMsec);
        }
    };

    /**
     * Sends the title to the receiver at position ms, or returns quietly without a session or
     * remote client. The one-shot listener opens ExpandedControlsActivity on the first status
     * update and then removes itself; the progress listener stays until a disconnect or an
     * invalid-connection reply.
     */
    private void loadRemoteMediaOvp(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.addProgressListener(mCastProgressListener, PROGRESS_DELAY_MS);
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {

            @Override
            public void onStatusUpdated() {


                Log.d("WB", "onStatusUpdated ");
                Intent intent = new Intent(ActivityPlayer.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onAdBreakStatusUpdated() {
            }
        });
        // The ad tag flag is false here, and the converter is rebuilt for every load from the
        // current Globals and titulo.
        remoteMediaClient.load(getOvpCastMediaInfo(getConverterCastForOvp(), false), autoPlay, position);
    }

    private MediaInfo getOvpCastMediaInfo(ConverterOvpCast converterOvpCast, boolean setAdTagUrl) {

        // The ks is set only when it is not empty.
        final String ks = converterOvpCast.getKs();

        final OVPCastBuilder ovpCastBuilder = new OVPCastBuilder();

        if (!TextUtils.isEmpty(ks)) {
            ovpCastBuilder.setKs(ks);
        }

        return buildMediaInfo(ovpCastBuilder, converterOvpCast, setAdTagUrl);
    }

    /**
     * Applies the optional ad tag and the metadata first, then fills the remaining receiver fields
     * from the converter and builds a VOD MediaInfo.
     */
    private MediaInfo buildMediaInfo(BasicCastBuilder basicCastBuilder, ConverterGoogleCast converterGoogleCast, boolean setAdTagUrl) {
        setAdTagUrl(basicCastBuilder, converterGoogleCast, setAdTagUrl);
        setMediaMetadata(basicCastBuilder, converterGoogleCast);

        MediaInfo mediaInfo = basicCastBuilder
                .setMwEmbedUrl(converterGoogleCast.getMwEmbedURL())
                .setPartnerId(converterGoogleCast.getPartnerId())
                .setAdTagUrl(converterGoogleCast.getAdTagURL())
                .setUiConfId(converterGoogleCast.getUiconfId())
                .setMediaEntryId(converterGoogleCast.getEntryId())
                .setStreamType(BasicCastBuilder.StreamType.VOD)
                .build();
        return mediaInfo;
    }

    /**
     * The ad tag is set only when requested and when the converter's URL is not empty.
     */
    private void setAdTagUrl(BasicCastBuilder basicCastBuilder, ConverterGoogleCast converterGoogleCast, boolean setAdTagUrl) {

        final String adTagUrl = converterGoogleCast.getAdTagURL();

        if (!TextUtils.isEmpty(adTagUrl) && setAdTagUrl) {
            basicCastBuilder.setAdTagUrl(adTagUrl);

        }
    }

    /**
     * Without converter metadata, neither metadata nor a subtitle style is set. Title and subtitle
     * are added only when non-empty, and the image only with a non-empty URL and nonzero width and
     * height, such as the 1200 by 780 passed in getConverterCastForOvp.
     */
    private void setMediaMetadata(BasicCastBuilder basicCastBuilder, ConverterGoogleCast converterGoogleCast) {

        final MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        final ConverterMediaMetadata converterMediaMetadata = converterGoogleCast.getMediaMetadata();

        if (converterMediaMetadata != null) {
            final String title = converterMediaMetadata.getTitle();
            final String subTitle = converterMediaMetadata.getSubtitle();
            final ConverterImageUrl image = converterMediaMetadata.getImageUrl();

            if (!TextUtils.isEmpty(title)) {
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
            }
            if (!TextUtils.isEmpty(subTitle)) {
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
            }
            if (image != null) {


                Uri uri = null;

                final String url = image.getURL();
                final int width = image.getWidth();
                final int height = image.getHeight();

                if (!TextUtils.isEmpty(url)) {
                    uri = Uri.parse(url);
                }
                if (uri != null && width != 0 && height != 0) {
                    mediaMetadata.addImage(new WebImage(uri, width, height));
                }
            }


            basicCastBuilder.setMetadata(mediaMetadata);

            // Receiver subtitles use a transparent background, the given foreground color and a
            // drop-shadow edge.
            final TextTrackStyle textTrackStyle = new TextTrackStyle();

            textTrackStyle.setBackgroundColor(Color.TRANSPARENT);
            textTrackStyle.setForegroundColor(Color.parseColor("#f9f202"));
            textTrackStyle.setEdgeType(TextTrackStyle.EDGE_TYPE_DROP_SHADOW);
            textTrackStyle.setEdgeColor(Color.parseColor("#bb000000"));

            basicCastBuilder.setTextTrackStyle(textTrackStyle);

        }
    }

    /**
     * Without titulo the converter carries no metadata, and a field titulo lacks reads as empty.
     * The receiver image URL is imgcdn + imgurl + cover + "/ks/" + ks, declared at 1200x780.
     */
    private ConverterOvpCast getConverterCastForOvp() {
        ConverterOvpCast converterOvpCast = null;
        try {
            converterOvpCast = new ConverterOvpCast(
                    ConverterGoogleCast.ReceiverEnvironmentType.RECEIVER_OVP_ENVIRONMENT,
                    Globals.userplayerks.toString(),
                    Globals.kalturaid.toString(),
                    "https://site.example",
                    "",
                    String.valueOf(PARTNER_ID),
                    Globals.player_id,
                    titulo == null ? null : new ConverterMediaMetadata(titulo.optString("title"), titulo.optString("sinopse"),
                            new ConverterImageUrl(Globals.imgcdn + Globals.imgurl + titulo.optString("cover") + "/ks/" + Globals.ks, 1200, 780)));
        } catch (Exception e) {
            // A build failure prints the trace and returns null.
            e.printStackTrace();
        }
        return converterOvpCast;
    }

    private void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
    }


    /**
     * Any previous overlay is removed first. A new one is built only when Cast is enabled and the
     * button is visible, posted to the main looper so it runs after the current callback;
     * setSingleTime limits it to one showing, and dismissal clears the field.
     */
    private void showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }
        if (Globals.chromecast && (chromecastButton.getVisibility() == View.VISIBLE)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            ActivityPlayer.this, chromecastButton)
                            .setTitleText("Comece a transmitir agora!")
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            mIntroductoryOverlay = null;
                                        }
                                    })
                            .build();
                    mIntroductoryOverlay.show();
                }
            });
        }
    }

    /**
     * Interval in milliseconds between remote progress callbacks.
     */
    private static final long PROGRESS_DELAY_MS = 10000L;
    /**
     * Receives playback progress, in milliseconds, remote or local (from PlaybackControlsView),
     * and records it as both the global and the title position. It then runs two throttled server
     * calls. The position save fires once progress passes updatepos, and the device/profile check
     * fires once it passes updateuser.
     * Each b-flag stays true while its request is in flight, so a tick arriving before the reply
     * does not start a second request.
     */
    void checkConnection(long posicao) {
        Globals.globalpos=posicao;
        Globals.titlepos=posicao;
        try {
            // A position save starts only when none is in flight and progress has passed
            // updatepos.
            if(!Globals.bupdatepos && Globals.globalpos > Globals.updatepos) {
                Globals.bupdatepos=true;
                PlaybackControlsView.updatePos(Globals.jsonperfil.getString("id_perfis"), Globals.kalturaid, Globals.globalpos, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        // The next threshold is the position at reply time plus timerpos: a reply
                        // at 125000 with timerpos 60000 sets 185000.
                        Globals.updatepos = Globals.globalpos + Globals.timerpos;
                        Globals.bupdatepos=false;

                    }
                });
            }
            if(!Globals.bupdateuser && Globals.globalpos > Globals.updateuser){
                Globals.bupdateuser = true;
                PlaybackControlsView.checkConnection(Globals.jsonperfil.getString("id_perfis"),Globals.deviceandroidid, new ResultReceiver(new Handler()) {

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {

                        super.onReceiveResult(resultCode, resultData);

                        try {
                            // An empty RESULT leaves bupdateuser true, so no later device check
                            // starts; the same happens when parsing throws.
                            String result = resultData.getString("RESULT", "");
                            if (!TextUtils.isEmpty(result)) {

                                JSONObject jso = new JSONObject(result);
                                // The verdict sits at data.success.conexao_valida; 0 stops
                                // casting, removes the saved profile, resets Globals and restarts
                                // at ActivityPerfil.
                                int isValidInt = jso.getJSONObject("data").getJSONObject("success").getInt("conexao_valida");

                                Log.d("WB", "checkConnection is valid? (0: invalid connection; 1: valid connection) " + isValidInt);
                                if (isValidInt == 0) {
                                    Log.d("WB", "checkConnection STOP");

                                    if (mCastSession != null) {
                                        mCastSession.getRemoteMediaClient().stop();
                                    }
                                    if (mSessionManager != null) {
                                        mSessionManager.endCurrentSession(true);
                                    }
                                    if (mCastSession != null) {
                                        mCastSession.getRemoteMediaClient().removeProgressListener(mCastProgressListener);
                                    }

                                    SharedPreferences sharedPreferences = Globals.c.getSharedPreferences(getString(R.string.keysharepreferences), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.remove(getString(R.string.keypreferencesperfil));
                                    // commit writes synchronously, so the profile is gone before
                                    // ActivityPerfil starts.
                                    editor.commit();
                                    ExpandedControlsActivity.finishAct();

                                    Globals.reset();
                                    Intent intent = new Intent(Globals.c, ActivityPerfil.class);

                                    intent.putExtra("chromecast", true);
                                    // NEW_TASK together with CLEAR_TASK discards the current
                                    // task's activities, this one included.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    Globals.c.startActivity(intent);
                                }
                                // Any other value only schedules the next check timeuser past the
                                // current position.
                                Globals.updateuser =  Globals.globalpos+Globals.timeuser;
                                Globals.bupdateuser = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
            // The thresholds follow the position backwards: with updatepos 300000, timerpos 60000
            // and a seek back to 100000, updatepos drops to 160000, so the next save waits 60000
            // from the new position instead of until 300000.
            if(Globals.updatepos > Globals.globalpos+Globals.timerpos)
                Globals.updatepos =  Globals.globalpos+Globals.timerpos;

            if(Globals.updateuser > Globals.globalpos+Globals.timeuser)
                Globals.updateuser = Globals.globalpos+Globals.timeuser;

        } catch (JSONException e) {
            // A missing id_perfis lands here after the matching b-flag has been set, so that flag
            // stays true.
            e.printStackTrace();
        }
    }

    /**
     * Shows an error dialog that cannot be cancelled; its OK reloads the title entry without the
     * bumper, through the same provider and completion path as the other loads.
     */
    private void drmerror(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        builder.setTitle("Cinema App");
        builder.setCancelable(false);
        builder.setMessage("Houve um erro ao tentar reproduzir esse título.\nPor favor entre em contato com nossa equipe.");


        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Globals.playbumper = false;
                Loader.Create((LinearLayout) findViewById(R.id.load));

                OnMediaLoadCompletion titleCompletion = new OnMediaLoadCompletion() {

                    @Override
                    public void onComplete(final ResultElement<PKMediaEntry> response) {

                        try {
                            if (response.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.isSuccess()) {
                                            onMediaLoaded(response.getResponse());
                                        }
                                    }
                                });
                            } else {
                                final String error = "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : "");
                                Log.e(">>>>>>>>>", error);

                            }
                        } catch (Exception e) {

                            if(Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                };


                mediaProvider = new KalturaOvpMediaProvider()
                        .setSessionProvider(new SimpleOvpSessionProvider("https://cdnapisec.kaltura.com", PARTNER_ID, Globals.userplayerks.toString()))
                        .setUiConfId(Globals.player_id)
                        .setReferrer("https://site.example")
                        .setEntryId(Globals.kalturaid.toString());

                mediaProvider.load(titleCompletion);
            }
        });
        builder.show();
    }

}
