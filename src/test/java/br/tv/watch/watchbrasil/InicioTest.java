/*
 * Checks where the start in ActivityLoad leads, depending on the saved login, the network, the
 * server's answers and the published version. It also checks that a title link passes through the
 * start before the title opens. Each test sets its state through salvarLogin, servidor or the
 * connectivity shadow before abrir, because the start reads that state as the activity opens. It
 * then follows the screens with seguir().
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import org.junit.Test;

/** Start-up and a shared title link. */
public class InicioTest extends TesteBase {

    @Test
    public void loginSalvoEntraNaHomeLogadaComOCatalogo() throws Exception {
        ActivityHomeLogada home = logar();
        // After logar() the chosen profile's id is held as a string in Globals.jsonperfil. The
        // catalogue is loaded with title 101, and the server has this device registered for the
        // profile.
        assertEquals(String.valueOf(PERFIL), Globals.jsonperfil.getString("id_perfis"));
        assertTrue(Globals.titles.has("101"));
        assertEquals("aparelho-teste", servidor.dispositivo(PERFIL));
        assertTrue(home.getClass() == ActivityHomeLogada.class);
    }

    @Test
    public void semLoginSalvoVaiParaAHome() throws Exception {
        abrir(ActivityLoad.class);
        assertEquals(ActivityHome.class, seguir().getClass());
    }

    @Test
    public void loginSalvoSemPerfilOuComSenhaTrocadaNaoEntraDireto() throws Exception {
        // With an empty saved profile the start stops at profile choice. With a saved password the
        // server no longer accepts, it falls back to the welcome screen.
        salvarLogin(EMAIL, SENHA, "");
        abrir(ActivityLoad.class);
        assertEquals(ActivityPerfil.class, seguir().getClass());

        salvarLogin(EMAIL, "Outra123", String.valueOf(PERFIL));
        abrir(ActivityLoad.class);
        assertEquals(ActivityHome.class, seguir().getClass());
    }

    @Test
    public void semInternetMostraOAvisoEOkLevaAHome() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection. It is set before
        // abrir, so the start's check sees it.
        shadowOf(cm).setActiveNetworkInfo(null);
        abrir(ActivityLoad.class);
        Dialog d = dialogo();
        assertTrue(mensagem(d).startsWith("Conexão com internet indisponível."));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        assertEquals(ActivityHome.class, seguir().getClass());
    }

    /** Each failing request of the start leaves the loader for a screen the user can go on from. */
    @Test
    public void falhaDeUmPedidoNoInicioNaoPrendeNoCarregando() throws Exception {
        // Each case adds one failing request and restarts from ActivityLoad. The screen expected
        // shows how far the start gets before that request fails.
        salvarLogin(EMAIL, SENHA, String.valueOf(PERFIL));
        servidor.falhar("/profile/checkconnection", 500, "");
        abrir(ActivityLoad.class);
        assertEquals(ActivityPerfil.class, seguir().getClass());

        servidor.falhar("/profile", 500, "");
        abrir(ActivityLoad.class);
        assertEquals(ActivityHome.class, seguir().getClass());

        // A 200 reply with a body that is not JSON is expected to end at the welcome screen, just
        // like the error statuses before it.
        servidor.falhar("/auth/login", 200, "not json");
        abrir(ActivityLoad.class);
        assertEquals(ActivityHome.class, seguir().getClass());

        servidor.falhar("/api/version", 500, "");
        abrir(ActivityLoad.class);
        // A failed version request shows the same notice as having no internet, and OK still leads
        // on to the welcome screen.
        assertTrue(mensagem(dialogo()).startsWith("Conexão com internet indisponível."));
        ((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        assertEquals(ActivityHome.class, seguir().getClass());
    }

    @Test
    public void outraVersaoPedeAtualizacao() throws Exception {
        servidor.publicarVersao("1.2");
        salvarLogin(EMAIL, SENHA, String.valueOf(PERFIL));
        abrir(ActivityLoad.class);
        assertTrue(mensagem(dialogo()).startsWith("Existe uma nova versão do aplicativo"));
        // The update dialog holds the start: no further screen is opened.
        assertEquals(null, seguir());
    }

    @Test
    public void linkDeTituloAbreOTituloDepoisDoInicio() throws Exception {
        salvarLogin(EMAIL, SENHA, String.valueOf(PERFIL));
        // The title link opens ActivityOpenTitle. It first goes through ActivityLoad, then
        // ActivityVideo opens with Globals.title set to the id from the link, 103.
        abrir(ActivityOpenTitle.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/titulo/103")));
        Activity load = seguir();
        assertEquals(ActivityLoad.class, load.getClass());
        Activity video = seguir();
        assertEquals(ActivityVideo.class, video.getClass());
        assertEquals(Integer.valueOf(103), Globals.title);
        assertEquals("Noites de Verão", ((android.widget.TextView) video.findViewById(R.id.titulo)).getText().toString());
    }
}
