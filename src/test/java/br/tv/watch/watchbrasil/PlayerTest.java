/*
 * Drives ActivityPlayer end to end under Robolectric. Each test logs in through TesteBase, opens a
 * title from the home and taps its still. It then takes the player through the bumper into the
 * title and checks playback, the positions ServidorBackend stores, track choice, the profile
 * takeover and casting. The private helpers fix the order every test relies on: tocar opens the
 * player and recreates it as the landscape switch would, midia polls until the player holds the
 * wanted entry, fimDoBumper seeks near the bumper's end so the title follows, and relogio advances
 * the main looper's clock. The field tela is replaced on each abrirPlayer, so its pause, stop,
 * resume and recreate always act on the latest player.
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import br.tv.watch.watchbrasil.cast.ExpandedControlsActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.player.PlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;

/** Play and cast. */
public class PlayerTest extends TesteBase {

    /**
     * Entry id the player loads ahead of every title; comparing against it tells whether the
     * bumper or the title is playing.
     */
    private static final String BUMPER = "1_t0cw5f5x";

    /**
     * Set by abrirPlayer; tests call pause, stop, resume and recreate on it to play Android's
     * lifecycle part for the player.
     */
    private ActivityController<ActivityPlayer> tela;

    @Test
    public void tocarPassaOBumperEDepoisOTituloESalvaAPosicaoQueVoltaNaProximaVez() throws Exception {
        Player p = tocar(abrirTitulo(logar(), 101));
        assertEquals(BUMPER, p.getMediaEntry().getId());
        assertTrue(p.isPlaying());
        p = fimDoBumper(p);
        assertEquals("1_filme101", p.getMediaEntry().getId());
        // A position under 2000 ms shows the title starts from zero instead of carrying over the
        // bumper's position.
        assertTrue(p.isPlaying() && p.getCurrentPosition() < 2000);

        // The user drags to 5 min; the controls save the position as it plays.
        p.seekTo(300000);
        relogio(1500);
        // posicao is in seconds, so the seek to 300000 ms saves 300; the 1500 ms of clock lets it
        // advance by up to two seconds.
        long salva = servidor.posicao(PERFIL, "1_filme101");
        assertTrue(salva >= 300 && salva <= 302);

        // Back (actBack) to the title, which covers the player, and play again.
        ViewGroup topo = (ViewGroup) tela.get().findViewById(R.id.topbuttons);
        topo.getChildAt(0).performClick();
        esperar();
        // The old player is paused and stopped so it no longer runs beside the new one opened from
        // the title screen.
        tela.pause().stop();
        // tocar returns null here because Globals.titlepos is nonzero, so the resume dialog shows
        // instead of media loading.
        tocar((ActivityVideo) seguir());
        Dialog d = dialogo();
        assertEquals("Deseja continuar de onde parou?", mensagem(d));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        p = midia("1_filme101");
        assertTrue(p.isPlaying());
        long pos = p.getCurrentPosition();
        // Playback resumes a little before the saved point: with salva 301 the position must lie
        // between 301000 minus Globals.delayplay and 301000, exclusive.
        assertTrue(pos >= salva * 1000 - Globals.delayplay && pos < salva * 1000);
    }

    @Test
    public void comecarNovamenteTocaOBumperEOTituloDoInicio() throws Exception {
        // Another client saves 300 s for this profile, so opening the title asks whether to
        // continue.
        postar("/title/setposition", entrar(), "id_perfil=" + PERFIL + "&id_title=1_filme101&posicao=300");
        tocar(abrirTitulo(logar(), 101));
        ((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative answer plays the bumper first and then the title from its start.
        Player p = fimDoBumper(midia(BUMPER));
        assertTrue(p.getCurrentPosition() < 2000);
    }

    @Test
    public void audioELegendaEscolhidosTrocamAsFaixasESemOkNadaMuda() throws Exception {
        Player p = fimDoBumper(tocar(abrirTitulo(logar(), 101)));
        ActivityPlayer a = tela.get();
        View pop = a.findViewById(R.id.opcoespop);
        a.findViewById(R.id.linguaopcao).performClick();
        assertEquals(View.VISIBLE, pop.getVisibility());
        a.findViewById(R.id.audioen).performClick();
        a.findViewById(R.id.legendapt).performClick();
        // OK applies both radio choices to the player, as the track ids "audio:en" and "text:pt".
        ok(a).performClick();
        assertEquals(View.INVISIBLE, pop.getVisibility());
        assertEquals("audio:en", p.getSelectedAudioTrackId());
        assertEquals("text:pt", p.getSelectedTextTrackId());

        // Closing the popup without OK puts back the saved choice.
        a.findViewById(R.id.linguaopcao).performClick();
        a.findViewById(R.id.audiopt).performClick();
        // The second tap on linguaopcao closes the popup without OK, so the radio goes back to
        // audioen and the audio track stays.
        a.findViewById(R.id.linguaopcao).performClick();
        assertTrue(((RadioButton) a.findViewById(R.id.audioen)).isChecked());
        assertEquals("audio:en", p.getSelectedAudioTrackId());
    }

    @Test
    public void fimDoEpisodioSalvaAPosicaoEVoltaParaASerie() throws Exception {
        Player p = fimDoBumper(tocar(abrirTitulo(logar(), 201)));
        assertEquals("1_ep4011", p.getMediaEntry().getId());
        // One second of playback before the drag, so the episode is running when it reaches its
        // end.
        relogio(1000);
        // The user drags the bar to its very end: the episode ends there.
        SeekBar barra = tela.get().findViewById(R.id.seekbar);
        // The shadow hands back the listener the player registered, so the test replays a drag in
        // order: start tracking, set progress to max, stop tracking.
        SeekBar.OnSeekBarChangeListener arrasto = shadowOf(barra).getOnSeekBarChangeListener();
        arrasto.onStartTrackingTouch(barra);
        barra.setProgress(barra.getMax());
        arrasto.onStopTrackingTouch(barra);
        esperar();
        // The position saved at the end equals the full duration in seconds.
        assertEquals(p.getDuration() / 1000, servidor.posicao(PERFIL, "1_ep4011"));
        Activity volta = seguir();
        assertEquals(ActivityVideo.class, volta.getClass());
        // The episode's end opens the series screen, with Globals.title still 201.
        assertEquals(Integer.valueOf(201), Globals.title);
    }

    @Test
    public void perfilEscolhidoEmOutroAparelhoEncerraATocagem() throws Exception {
        Player p = fimDoBumper(tocar(abrirTitulo(logar(), 101)));
        // Another device takes profile 5 on the server; while the player then runs 1.5 s of clock
        // it is sent to ActivityPerfil.
        outroAparelhoEscolhe(PERFIL);
        p.seekTo(60000);
        relogio(1500);
        // Android pauses the player as the profile screen opens over it.
        tela.pause();
        assertFalse(p.isPlaying());
        assertEquals(ActivityPerfil.class, seguir().getClass());
        assertTrue(mensagem(dialogo()).startsWith("Seu perfil iniciou uma sessão em outro dispositivo."));
        // The saved profile key is removed from shared preferences, so the next start must ask for
        // a profile again.
        assertFalse(app().getSharedPreferences(app().getString(R.string.keysharepreferences), Context.MODE_PRIVATE)
                .contains(app().getString(R.string.keypreferencesperfil)));
    }

    @Test
    public void transmitirLevaOTituloAoReceptorQueSalvaAPosicaoEVoltaAoAparelho() throws Exception {
        Player p = fimDoBumper(tocar(abrirTitulo(logar(), 101)));
        p.seekTo(600000);
        relogio(1000);
        tela.get().findViewById(R.id.chromecast).performClick();
        relogio(1000);
        // The session the chromecast button started is read back through the shared CastContext.
        SessionManager sessoes = CastContext.getSharedInstance(app()).getSessionManager();
        RemoteMediaClient receptor = sessoes.getCurrentCastSession().getRemoteMediaClient();
        assertTrue(receptor.isPlaying());
        MediaInfo info = receptor.getMediaInfo();
        assertEquals("1_filme101", info.getContentId());
        assertEquals("O Caminho do Rio", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Dois irmãos descem o rio para reencontrar o pai.", info.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertTrue(info.getMetadata().getImages().get(0).getUrl().toString().contains("1_capa101"));
        long inicio = receptor.getApproximateStreamPosition();
        // The receiver starts from the local position, at most Globals.delayplay ms before 600 s.
        assertTrue(inicio >= 600000 - Globals.delayplay && inicio < 600000);
        // Only one side plays: the player here stays paused.
        assertFalse(p.isPlaying());

        // Android pauses the activity when the expanded controls open.
        tela.pause();
        ExpandedControlsActivity controles = (ExpandedControlsActivity) seguir();
        // The first button of the expanded controls must show R.drawable.languages.
        assertEquals(R.drawable.languages, shadowOf(controles.getButtonImageViewAt(0).getDrawable()).getCreatedFromResId());

        relogio(20000);
        long remota = receptor.getApproximateStreamPosition();
        // After 20 s on the receiver the saved position matches its stream position in seconds, so
        // saving follows the receiver rather than the paused local player.
        assertEquals(remota / 1000, servidor.posicao(PERFIL, "1_filme101"));

        // Back on the player the receiver goes on; the cast button ends the session, and the
        // title goes on here with play.
        controles.onBackPressed();
        tela.resume();
        relogio(1000);
        assertTrue(receptor.isPlaying());
        assertFalse(p.isPlaying());
        tela.get().findViewById(R.id.chromecast).performClick();
        esperar();
        // The second tap on the cast button ends the session and the receiver stops; the local
        // player plays again only through playpause.
        assertNull(sessoes.getCurrentCastSession());
        assertFalse(receptor.isPlaying());
        tela.get().findViewById(R.id.playpause).performClick();
        esperar();
        assertTrue(p.isPlaying());
    }

    @Test
    public void transmitirComOPlayerPausadoLevaOTituloAoReceptor() throws Exception {
        Player p = fimDoBumper(tocar(abrirTitulo(logar(), 101)));
        p.seekTo(600000);
        relogio(1000);
        tela.get().findViewById(R.id.playpause).performClick();
        esperar();
        assertFalse(p.isPlaying());
        tela.get().findViewById(R.id.chromecast).performClick();
        // The session starts a message later, then the receiver answers the load in 1 s.
        relogio(2000);
        RemoteMediaClient receptor = CastContext.getSharedInstance(app()).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient();
        assertTrue(receptor.isPlaying());
        assertEquals("1_filme101", receptor.getMediaInfo().getContentId());
        long inicio = receptor.getApproximateStreamPosition();
        // The allowed start here reaches down to twice Globals.delayplay below 600 s, a wider
        // window than when casting while playing.
        assertTrue(inicio >= 600000 - 2 * Globals.delayplay && inicio < 600000);
    }

    @Test
    public void transmitirAntesDaMidiaOuComOTituloSemSinopseNaoDerrubaOPlayer() throws Exception {
        ActivityVideo video = abrirTitulo(logar(), 101);
        // With sinopse removed from the loaded title JSON, KEY_SUBTITLE must come out null on the
        // receiver.
        Globals.titles.getJSONObject("101").remove("sinopse");
        // A tap on cast before the player has loaded media.
        abrirPlayer(video);
        tela.get().findViewById(R.id.chromecast).performClick();
        relogio(1000);
        // Recreated as the landscape switch would, so the player loads media after the early cast
        // tap, and must not fail on it.
        tela.recreate();
        Player p = fimDoBumper(midia(null));
        assertTrue(p.isPlaying());

        // Cast again with the title playing: it reaches the receiver without a subtitle.
        tela.get().findViewById(R.id.chromecast).performClick();
        // Two taps follow the session left by the early tap; after 2 s of clock the receiver holds
        // the title.
        tela.get().findViewById(R.id.chromecast).performClick();
        relogio(2000);
        MediaInfo info = CastContext.getSharedInstance(app()).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient().getMediaInfo();
        assertEquals("1_filme101", info.getContentId());
        assertEquals("O Caminho do Rio", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertNull(info.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
    }

    /**
     * Taps the title's still, opens the player and plays the host's part: on a phone the player's
     * own switch to landscape creates it again, and only then does it load media.
     */
    private Player tocar(ActivityVideo video) throws Exception {
        // The order matters: the still's tap, the first creation, then recreate, which is when
        // media loading starts.
        abrirPlayer(video);
        tela.recreate();
        esperar();
        // With a saved position the app asks first, and loads nothing until answered.
        return Globals.titlepos == 0 ? midia(null) : null;
    }

    /** Taps the title's still and opens the player, before it loads any media. */
    private void abrirPlayer(ActivityVideo video) {
        ((LinearLayout) video.findViewById(R.id.boxstill)).getChildAt(0).performClick();
        esperar();
        Intent ultimo = null;
        // Drains every started intent and keeps the last, the ActivityPlayer launch; older intents
        // left from earlier screens are dropped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) ultimo = i;
        // setup takes the player through create, start and resume, and replaces tela.
        tela = Robolectric.buildActivity(ActivityPlayer.class, ultimo).setup();
        esperar();
    }

    /** The player once its media arrives (the media provider answers on its own thread). */
    private Player midia(String entrada) throws Exception {
        // Polls up to 300 times with 10 ms sleeps, about 3 s plus looper work, because esperar
        // does not drain the provider's thread; a null entrada accepts any entry, and an
        // AssertionError follows if none arrives.
        for (int i = 0; i < 300; i++) {
            esperar();
            LinearLayout l = (LinearLayout) tela.get().findViewById(R.id.playervideo);
            // An empty playervideo means the PlayerView has not been added yet, so there is no
            // player to read.
            Player p = l.getChildCount() == 0 ? null : ((PlayerView) l.getChildAt(0)).getPlayer();
            if (p != null && p.getMediaEntry() != null && (entrada == null || entrada.equals(p.getMediaEntry().getId())))
                return p;
            Thread.sleep(10);
        }
        throw new AssertionError("mídia não chegou: " + entrada);
    }

    /** Runs the bumper to its end; the title follows in the same player. */
    private Player fimDoBumper(Player p) throws Exception {
        assertEquals(BUMPER, p.getMediaEntry().getId());
        // Seeks 500 ms before the end; 1 s of clock plays past it, and the title named by
        // Globals.kalturaid then loads.
        p.seekTo(p.getDuration() - 500);
        relogio(1000);
        return midia(Globals.kalturaid);
    }

    private void relogio(long ms) {
        // idleFor advances the paused looper's clock by ms and runs every task due in that span;
        // esperar then drains the requests those tasks queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        esperar();
    }

    /** The options popup's OK button (layout: actOk). */
    private static View ok(ActivityPlayer a) {
        ViewGroup pop = (ViewGroup) a.findViewById(R.id.opcoespop);
        // Takes OK as the popup's last child, so it holds only while actOk stays last in the
        // layout.
        return pop.getChildAt(pop.getChildCount() - 1);
    }

    /** Logs the data file's user in as another device would, and returns its token. */
    private String entrar() throws Exception {
        // The email is URL-encoded because it holds '@'; the token is read from success.token in
        // the JSON reply.
        String r = postar("/auth/login", null, "email=" + URLEncoder.encode(EMAIL, "UTF-8") + "&password=" + SENHA);
        return new JSONObject(r).getJSONObject("success").getString("token");
    }

}
