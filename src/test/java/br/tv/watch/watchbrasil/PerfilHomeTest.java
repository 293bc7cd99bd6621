/*
 * Covers the profile screen and the logged-in home. It checks choosing, switching and leaving
 * profiles, taking a profile back from another device, the home's carousel and rows, and the
 * favourite toggle. Profiles on the profile screen are found by their profile id used as view id,
 * and posters on the home by row × 1000 + position. Dialog buttons go through clicar(int), which
 * first asserts the dialog is still showing. Each check compares the screen with what servidor
 * recorded for the device and favourites, and with Globals and the saved preferences.
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choose / switch profile, log out, the logged-in home and favourites. */
public class PerfilHomeTest extends TesteBase {

    @Test
    public void escolherPerfilLigaOAparelhoEAbreAHomeComOCatalogo() throws Exception {
        Activity perfis = abrirPerfis();
        // Entries on the profile screen carry the profile id as their view id.
        perfis.findViewById(PERFIL).performClick();
        esperar();
        assertEquals(ActivityHomeLogada.class, seguir().getClass());
        assertEquals("aparelho-teste", servidor.dispositivo(PERFIL));
        // Choosing a profile saves its id as a string in the preferences and loads the catalogue
        // into Globals.titles.
        assertEquals(String.valueOf(PERFIL), prefs().getString(app().getString(R.string.keypreferencesperfil), null));
        assertEquals("Fuga na Serra", Globals.titles.getJSONObject("102").getString("title"));
    }

    /** A failed choice or catalogue hides the loader and the list can be tapped again. */
    @Test
    public void falhaAoEscolherPerfilLiberaALista() throws Exception {
        Activity perfis = abrirPerfis();
        // /titles2 fails first, then /profile/choose. Each failure must leave no new screen and
        // the loader hidden.
        for (String caminho : Arrays.asList("/titles2", "/profile/choose")) {
            servidor.falhar(caminho, 500, "");
            perfis.findViewById(PERFIL).performClick();
            esperar();
            assertNull(seguir());
            assertEquals(View.GONE, Globals.loader.getVisibility());
        }
        // A new tap queuing work proves the list was released after the failures. esperar() then
        // runs that work.
        perfis.findViewById(PERFIL).performClick();
        assertTrue(bg.hasQueuedTasks());
        esperar();
    }

    /** Offline, the profile photos still show, with the connection notice, and the app goes on. */
    @Test
    public void semInternetAsFotosDosPerfisAparecemComOAviso() throws Exception {
        salvarLogin(EMAIL, SENHA, "");
        abrir(ActivityLoad.class);
        // Connectivity is cut after the start has run but before the profile screen is followed,
        // so only that screen sees itself as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity perfis = seguir();
        ImageView foto = (ImageView) ((ViewGroup) perfis.findViewById(PERFIL)).getChildAt(0);
        // Picasso batches its results on a delay of the (paused) clock, so the clock moves here.
        for (int i = 0; i < 500 && foto.getDrawable() == null; i++) {
            // At most 500 rounds, stopping as soon as the photo has a drawable. Each round sleeps
            // 10 ms of real time for the loading thread and moves the clock 50 ms. That is at most
            // 5 s of sleep and 25 s of clock.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(foto.getDrawable() != null);
        assertTrue(mensagem(dialogo()).startsWith("Conexão com internet indisponível."));
    }

    @Test
    public void perfilAtivoEmOutroAparelhoPedeParaFinalizarAOutraSessao() throws Exception {
        // The other device holds the profile before the start, so choosing it asks whether to end
        // that session.
        outroAparelhoEscolhe(PERFIL);
        Activity perfis = abrirPerfis();
        perfis.findViewById(PERFIL).performClick();
        assertTrue(mensagem(dialogo()).endsWith("Deseja finalizar a outra sessão?"));
        // Refusing keeps the other device's session and opens nothing. Accepting below moves the
        // profile to this device and opens the home.
        clicar(DialogInterface.BUTTON_NEGATIVE);
        assertNull(seguir());
        assertEquals("outro-aparelho", servidor.dispositivo(PERFIL));

        perfis.findViewById(PERFIL).performClick();
        clicar(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityHomeLogada.class, seguir().getClass());
        assertEquals("aparelho-teste", servidor.dispositivo(PERFIL));
    }

    @Test
    public void avatarTrocaDePerfilEDesligaOAnterior() throws Exception {
        ActivityHomeLogada home = logar();
        // A second profile is created straight through the API with the current token. Its id is
        // read from the "success" object of the reply.
        int outro = new JSONObject(postar("/profile/create", Globals.token, "nome=Beto"))
                .getJSONObject("success").getInt("id_perfis");
        home.findViewById(R.id.avatar).performClick();
        assertEquals("Você deseja trocar de perfil?", mensagem(dialogo()));
        clicar(DialogInterface.BUTTON_POSITIVE);
        Activity perfis = seguir();
        // Reached from the home, the profile screen's home_entrar button reads "Voltar" and only
        // goes back.
        TextView voltar = (TextView) perfis.findViewById(R.id.home_entrar);
        assertEquals("Voltar", voltar.getText().toString());

        // "Voltar" only returns: the saved login stays.
        voltar.performClick();
        esperar();
        assertEquals(ActivityHomeLogada.class, seguir().getClass());
        assertEquals(EMAIL, prefs().getString(app().getString(R.string.keypreferencesemail), null));

        // Second round: switch again and pick the new profile this time.
        atual.findViewById(R.id.avatar).performClick();
        clicar(DialogInterface.BUTTON_POSITIVE);
        seguir().findViewById(outro).performClick();
        esperar();
        assertEquals(ActivityHomeLogada.class, seguir().getClass());
        assertEquals(outro, Globals.jsonperfil.getInt("id_perfis"));
        // Switching moves this device to the new profile and removes it from the one used before.
        assertEquals("aparelho-teste", servidor.dispositivo(outro));
        assertNull(servidor.dispositivo(PERFIL));
    }

    @Test
    public void sairApagaOLoginSalvoEAbreAHome() throws Exception {
        Activity perfis = abrirPerfis();
        // Reached from the start, the same button logs out: the e-mail, password and profile keys
        // are all removed.
        perfis.findViewById(R.id.home_entrar).performClick();
        esperar();
        assertEquals(ActivityHome.class, seguir().getClass());
        assertFalse(prefs().contains(app().getString(R.string.keypreferencesemail)));
        assertFalse(prefs().contains(app().getString(R.string.keypreferencessenha)));
        assertFalse(prefs().contains(app().getString(R.string.keypreferencesperfil)));
    }

    @Test
    public void perfilTomadoPorOutroAparelhoAvisaNaHomeEVoltaAosPerfis() throws Exception {
        logar();
        outroAparelhoEscolhe(PERFIL);
        // Reopening the logged-in home makes it check the session again and find the profile
        // taken.
        abrir(ActivityHomeLogada.class);
        assertTrue(mensagem(dialogo()).startsWith("Seu perfil iniciou uma sessão em outro dispositivo"));
        clicar(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityPerfil.class, seguir().getClass());
    }

    @Test
    public void homeMostraBannersLinhasEUmPosterAbreOTitulo() throws Exception {
        ActivityHomeLogada home = logar();
        ViewGroup paginas = paginas(home);
        // The carousel holds two banner pages. The second one shows "Vila Serena".
        assertEquals(2, paginas.getChildCount());
        assertEquals("Vila Serena", ((TextView) paginas.getChildAt(1).findViewById(R.id.titulo)).getText().toString());
        assertEquals(Arrays.asList("Sugestões", "Em alta", "Filmes", "Series", "Escolhas para você", "Mais populares"),
                linhas(home));

        // second poster of the "Filmes" row (row 2)
        home.findViewById(2 * 1000 + 1).performClick();
        esperar();
        // The id 2001 clicked above follows row × 1000 + position. "Filmes" is header index 2 in
        // the list asserted before, and position 1 is its second poster, expected to be title 102.
        Activity video = seguir();
        assertEquals(ActivityVideo.class, video.getClass());
        assertEquals(Integer.valueOf(102), Globals.title);
        assertEquals("Fuga na Serra", ((TextView) video.findViewById(R.id.titulo)).getText().toString());
    }

    @Test
    public void favoritoDoBannerVaiEVoltaDaEstante() throws Exception {
        ActivityHomeLogada home = logar();
        View banner = paginas(home).getChildAt(0);
        TextView botao = (TextView) banner.findViewById(R.id.favorito);
        TextView texto = (TextView) banner.findViewById(R.id.textofavorito);
        // "+" marks a title that is not a favourite.
        assertEquals("+", botao.getText().toString());

        botao.performClick();
        esperar();
        // Adding saves the favourite on the server and in Globals.minhaestante. The button turns
        // to "-", and a "Minha estante" row appears on the home.
        assertEquals(Arrays.asList(101), servidor.favoritos(PERFIL));
        assertEquals(Arrays.asList(101), Globals.minhaestante);
        assertEquals("-", botao.getText().toString());
        assertEquals("Em minha estante", texto.getText().toString());
        assertTrue(linhas(home).contains("Minha estante"));

        // Tapping the label toggles too: it removes the favourite everywhere and the row
        // disappears.
        texto.performClick();
        esperar();
        assertTrue(servidor.favoritos(PERFIL).isEmpty());
        assertTrue(Globals.minhaestante.isEmpty());
        assertEquals("+", botao.getText().toString());
        assertEquals("Minha estante", texto.getText().toString());
        assertFalse(linhas(home).contains("Minha estante"));
    }

    /** Starts the app with a saved login but no saved profile: it stops on the profile screen. */
    private Activity abrirPerfis() throws Exception {
        // An empty saved profile stops the start on profile choice, with the e-mail and password
        // still saved.
        salvarLogin(EMAIL, SENHA, "");
        abrir(ActivityLoad.class);
        Activity perfis = seguir();
        assertEquals(ActivityPerfil.class, perfis.getClass());
        return perfis;
    }

    /** Clicks a button of the dialog on screen (a dismissed one would still run its listener). */
    private void clicar(int botao) {
        assertTrue(dialogo().isShowing());
        ((AlertDialog) dialogo()).getButton(botao).performClick();
        esperar();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.keysharepreferences), Context.MODE_PRIVATE);
    }

    private static ViewGroup paginas(Activity home) {
        // The carousel's first child is the container holding one view per banner page.
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.carouselView)).getChildAt(0);
    }

    /** The row headers of the home, in order. */
    private static List<String> linhas(Activity home) {
        // Row headers are the direct TextView children of R.id.linear. Other children, like the
        // poster rows, are skipped.
        ViewGroup linear = (ViewGroup) home.findViewById(R.id.linear);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < linear.getChildCount(); i++) {
            if (linear.getChildAt(i) instanceof TextView) r.add(((TextView) linear.getChildAt(i)).getText().toString());
        }
        return r;
    }

}
