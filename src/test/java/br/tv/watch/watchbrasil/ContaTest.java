/*
 * Drives the account screens end to end through the TesteBase helpers. Each test opens a screen,
 * fills its fields and taps by visible text, then follows the next screen with seguir(). It checks
 * the dialog text, the saved preferences, Globals and what servidor recorded. Tests that expect no
 * screen change assert that seguir() returns null. Tests of refused input read bg.hasQueuedTasks()
 * right after the click, to prove no request was queued. The private helpers at the end chain the
 * user's steps, so every flow starts again from ActivityLoad.
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Welcome screen, log in, sign up, forgot and reset password, create a profile. */
public class ContaTest extends TesteBase {

    /**
     * Address of the account the sign-up tests create. The refusal test asserts
     * servidor.senha(NOVO) is still null after its attempts, which shows the account never reached
     * the server.
     */
    private static final String NOVO = "bia@exemplo.com.br";

    @Test
    public void homeMostraODestaqueEEntrarAbreOLogin() throws Exception {
        abrir(ActivityLoad.class);
        Activity home = seguir();
        assertEquals(ActivityHome.class, home.getClass());
        // The banner text holds a newline, and the comparison is exact, so the line break is part
        // of what is checked.
        assertEquals("Filmes e séries brasileiros\nonde você estiver",
                ((TextView) home.findViewById(R.id.bannertext)).getText().toString());
        home.findViewById(R.id.home_entrar).performClick();
        esperar();
        assertEquals(ActivityLogin.class, seguir().getClass());
    }

    /** The server stops answering between the start and the welcome screen's banner request. */
    @Test
    public void homeSemRespostaDoServidorMostraOErroDeConexaoEEntrarAbreOLogin() throws Exception {
        abrir(ActivityLoad.class);
        // The server stops after abrir but before seguir. The start still lands on the welcome
        // screen, and the refused connection appears there as a toast instead of blocking the
        // start.
        servidor.parar();
        Activity home = seguir();
        assertEquals(ActivityHome.class, home.getClass());
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.home_entrar).performClick();
        esperar();
        assertEquals(ActivityLogin.class, seguir().getClass());
    }

    @Test
    public void loginComSenhaCertaAbreOsPerfis() throws Exception {
        entrarComo(EMAIL, SENHA);
        // After a good login both the e-mail and the password are stored as strings under the
        // resource-named keys of the private preferences file.
        SharedPreferences prefs = app().getSharedPreferences(app().getString(R.string.keysharepreferences), Context.MODE_PRIVATE);
        assertEquals(EMAIL, prefs.getString(app().getString(R.string.keypreferencesemail), null));
        assertEquals(SENHA, prefs.getString(app().getString(R.string.keypreferencessenha), null));
        assertTrue(Globals.token != null);
        Activity perfis = seguir();
        assertEquals(ActivityPerfil.class, perfis.getClass());
        // mostra needs an exact text match, so a profile named, say, "Anabela" would not count as
        // "Ana".
        assertTrue(mostra(perfis, "Ana"));
    }

    @Test
    public void loginComSenhaErradaMostraOErro() throws Exception {
        entrarComo(EMAIL, "Errada123");
        // A wrong password must show this exact dialog text, leave Globals.token null and start no
        // new screen.
        assertEquals("E-mail ou senha inválidos.", mensagem(dialogo()));
        assertNull(Globals.token);
        assertNull(seguir());
    }

    /** Sign up, create a profile, choose it, and the home shows the catalogue. */
    @Test
    public void cadastroCriaContaEPerfilEEntraNaHomeComOCatalogo() throws Exception {
        // Path is welcome screen, login, "Cadastre-se", ticket screen. A valid ticket is what
        // opens ActivityCadastro.
        Activity ticket = cadastroAteOTicket();
        escrever(ticket, R.id.ticket, "PROMO2024");
        tocar(ticket, "Validar ticket");
        Activity cadastro = seguir();
        assertEquals(ActivityCadastro.class, cadastro.getClass());
        escrever(cadastro, R.id.email, NOVO);
        escrever(cadastro, R.id.senha, "Nova1234");
        escrever(cadastro, R.id.senhaconfirma, "Nova1234");
        tocar(cadastro, "Cadastrar");
        // servidor keeps the password each account was created with, which proves the form sent
        // the typed value.
        assertEquals("Nova1234", servidor.senha(NOVO));

        Activity criar = seguir();
        assertEquals(ActivityCadastroPerfil.class, criar.getClass());
        escrever(criar, R.id.nome, "Bia");
        // The second avatar tile is expected to be stored as "avatar2.png" in the new profile's
        // "foto" field.
        tocar(criar, "Avatar 2");
        tocar(criar, "Criar perfil");
        JSONArray perfis = servidor.perfis(NOVO);
        assertEquals(1, perfis.length());
        assertEquals("Bia", perfis.getJSONObject(0).getString("nome"));
        assertEquals("avatar2.png", perfis.getJSONObject(0).getString("foto"));

        Activity escolha = seguir();
        assertEquals(ActivityPerfil.class, escolha.getClass());
        // The new profile is chosen by tapping its name. Globals.jsonperfil then holds it, and the
        // logged-in home shows the "Sugestões" row.
        tocar(escolha, "Bia");
        Activity home = seguir();
        assertEquals(ActivityHomeLogada.class, home.getClass());
        assertEquals("Bia", Globals.jsonperfil.getString("nome"));
        assertTrue(mostra(home, "Sugestões"));
    }

    @Test
    public void cadastroRecusaTicketInvalidoEDadosErradosSemEnviar() throws Exception {
        Activity ticket = cadastroAteOTicket();
        escrever(ticket, R.id.ticket, "NAOEXISTE");
        tocar(ticket, "Validar ticket");
        assertEquals("Ticket inválido", mensagem(dialogo()));
        // An invalid ticket only shows a dialog and never opens the sign-up form.
        assertNull(seguir());

        // The form is opened directly here, so the ticket step is skipped for the input checks.
        Activity cadastro = abrir(ActivityCadastro.class);
        // Each row is e-mail, password, confirmation, expected message start. The e-mail lacks a
        // dot after the domain. The two passwords differ. The third password is eight characters
        // long yet all lower case, and is still refused with a message that begins with the
        // minimum-length rule.
        String[][] casos = {
                {"bia@exemplo", "Nova1234", "Nova1234", "E-mail inválido."},
                {NOVO, "Nova1234", "Nova4321", "A senha e confirmação de senha são diferentes."},
                {NOVO, "nova1234", "nova1234", "Sua senha deve conter no mínimo 8 caracteres;"}};
        for (String[] c : casos) {
            escrever(cadastro, R.id.email, c[0]);
            escrever(cadastro, R.id.senha, c[1]);
            escrever(cadastro, R.id.senhaconfirma, c[2]);
            // botao(...).performClick() is used instead of tocar, so the queue can be inspected
            // before anything is run.
            botao(cadastro, "Cadastrar").performClick();
            // Read before esperar(): a refused form must be rejected on the main thread with
            // nothing queued. After esperar() this check would pass either way.
            assertFalse(c[3], bg.hasQueuedTasks());
            esperar();
            // startsWith lets the dialog carry more text after the expected sentence. The full
            // message is also given as the assertion text, to show it on failure.
            assertTrue(mensagem(dialogo()), mensagem(dialogo()).startsWith(c[3]));
        }
        assertNull(servidor.senha(NOVO));
        assertNull(seguir());

        TextView termo = (TextView) cadastro.findViewById(R.id.termo);
        ((Spanned) termo.getText()).getSpans(0, termo.length(), ClickableSpan.class)[0].onClick(termo);
        esperar();
        assertTrue(mostra(dialogo().getWindow().getDecorView(), app().getString(R.string.termos_de_uso_e_privacidade)));
    }

    @Test
    public void esqueciEnviaOLinkETrocaSenhaPeloLinkEntraComANova() throws Exception {
        Activity login = ateOLogin();
        tocar(login, "Esqueci minha senha");
        Activity esqueci = seguir();
        assertEquals(ActivityEsqueci.class, esqueci.getClass());
        escrever(esqueci, R.id.email, EMAIL);
        tocar(esqueci, "Enviar");
        // linksEnviados() records every recovery link the server mailed. Exactly one must exist
        // after one request.
        assertEquals(1, servidor.linksEnviados().size());
        assertTrue(mensagem(dialogo()).startsWith("Um email com um link de recuperação foi enviado"));
        ok();
        assertEquals(ActivityLogin.class, seguir().getClass());

        // The mailed link is handed to the reset screen as ACTION_VIEW data, as if the user had
        // opened it from the message.
        Activity troca = abrir(ActivityTrocaSenha.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(servidor.linksEnviados().get(0))));
        escrever(troca, R.id.senha, "Nova1234");
        escrever(troca, R.id.senhaconfirma, "Nova1234");
        tocar(troca, "Alterar");
        assertEquals("Senha alterada com sucesso.", mensagem(dialogo()));
        assertEquals("Nova1234", servidor.senha(EMAIL));
        ok();
        // Logging in again with the new password reaches the profile screen, showing that the old
        // password was replaced.
        Activity relogin = seguir();
        assertEquals(ActivityLogin.class, relogin.getClass());
        escrever(relogin, R.id.email, EMAIL);
        escrever(relogin, R.id.senha, "Nova1234");
        tocar(relogin, "Entrar");
        assertEquals(ActivityPerfil.class, seguir().getClass());
    }

    @Test
    public void emailInvalidoNaoPedeLinkELinkQuebradoLevaAoPedido() throws Exception {
        Activity esqueci = abrir(ActivityEsqueci.class);
        escrever(esqueci, R.id.email, "ana@exemplo");
        // "ana@exemplo" has no dot after the domain and is refused on the main thread. bg stays
        // empty, so no link request goes out.
        botao(esqueci, "Enviar").performClick();
        assertFalse(bg.hasQueuedTasks());
        assertEquals("Email inválido. Por favor, preencha corretamente", mensagem(dialogo()));

        // A link with nothing usable in its path makes the reset screen show its error. OK then
        // leads to the request screen, and no link is ever sent.
        abrir(ActivityTrocaSenha.class, new Intent(Intent.ACTION_VIEW, Uri.parse("///")));
        assertTrue(mensagem(dialogo()).contains("O link de acesso apresenta um erro."));
        ok();
        assertEquals(ActivityEsqueci.class, seguir().getClass());
        assertTrue(servidor.linksEnviados().isEmpty());
    }

    /** A reply without success, or a failed request, is told to the user and the form can be sent again. */
    @Test
    public void respostaSemSucessoOuComFalhaAvisaELiberaONovoEnvio() throws Exception {
        Activity esqueci = abrir(ActivityEsqueci.class);
        escrever(esqueci, R.id.email, EMAIL);
        // A 200 reply with an empty JSON object counts as "no success". The second round below
        // uses a plain 500 with an empty body.
        servidor.falhar("/user/esqueci-minha-senha", 200, "{}");
        tocar(esqueci, "Enviar");
        assertFalhaEReenvio(esqueci, "Enviar", "Não foi possível enviar o email de recuperação.");
        // Set after assertFalhaEReenvio queued the resend but before esperar() runs it, so the
        // queued resend meets the 500.
        servidor.falhar("/user/esqueci-minha-senha", 500, "");
        esperar();
        assertFalhaEReenvio(esqueci, "Enviar", "Não foi possível enviar o email de recuperação.");
        assertTrue(servidor.linksEnviados().isEmpty());

        Activity cadastro = abrir(ActivityCadastro.class);
        escrever(cadastro, R.id.email, NOVO);
        escrever(cadastro, R.id.senha, "Nova1234");
        escrever(cadastro, R.id.senhaconfirma, "Nova1234");
        // The sign-up request is made to fail with a 500, so the form must report it and allow
        // another try.
        servidor.falhar("/user", 500, "");
        tocar(cadastro, "Cadastrar");
        assertFalhaEReenvio(cadastro, "Cadastrar", "Não foi possível concluir o cadastro.");

        // The reset screen takes the token from the link. The failure below is set on the request
        // path that ends in that same token.
        Activity troca = abrir(ActivityTrocaSenha.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/recuperar-senha/abc")));
        escrever(troca, R.id.senha, "Nova1234");
        escrever(troca, R.id.senhaconfirma, "Nova1234");
        // A 200 reply whose body is not JSON must be treated as a failure, like an error status.
        servidor.falhar("/user/password/reset/abc", 200, "not json");
        tocar(troca, "Alterar");
        assertFalhaEReenvio(troca, "Alterar", "Não foi possível alterar a senha.");
        // Runs the resend queued by assertFalhaEReenvio. It still fails, and no screen follows.
        esperar();
        assertNull(seguir());
    }

    /** On a tablet the account forms keep 15 % of the width as each side's margin. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-xhdpi")
    public void formulariosNoTabletTemMargemLateralDe15PorCento() throws Exception {
        for (Class<? extends Activity> tela : Arrays.asList(ActivityCadastro.class, ActivityTicket.class,
                ActivityEsqueci.class, ActivityTrocaSenha.class)) {
            Activity a = abrir(tela);
            int largura = a.getResources().getDisplayMetrics().widthPixels;
            // Worked numbers: w1280dp at xhdpi (2 px per dp) is 2560 px, and 15 % of that is 384
            // px. A left padding within 2 px of that passes, which absorbs rounding.
            assertEquals(tela.getSimpleName(), Math.round(largura * 0.15f),
                    a.findViewById(R.id.blockstartedit).getPaddingLeft(), 2);
        }
    }

    @Test
    public void perfilSemNomeERecusadoSemEnviar() throws Exception {
        Activity criar = abrir(ActivityCadastroPerfil.class);
        // A name of only spaces counts as empty: it is refused at once, with nothing queued.
        escrever(criar, R.id.nome, "  ");
        botao(criar, "Criar perfil").performClick();
        assertFalse(bg.hasQueuedTasks());
        assertEquals("Informe o nome do perfil.", mensagem(dialogo()));
        assertNull(seguir());
    }

    // ---- the user's steps ----------------------------------------------------------------------

    /** From the app's start with no saved login, through the welcome screen to the login screen. */
    private Activity ateOLogin() throws Exception {
        // Depends on there being no saved login, so the start stops on the welcome screen whose
        // "Entrar" leads to login.
        abrir(ActivityLoad.class);
        tocar(seguir(), "Entrar");
        return seguir();
    }

    /**
     * Does not follow to the next screen itself; callers call seguir() to see where the login led.
     */
    private void entrarComo(String email, String senha) throws Exception {
        Activity login = ateOLogin();
        escrever(login, R.id.email, email);
        escrever(login, R.id.senha, senha);
        tocar(login, "Entrar");
    }

    private Activity cadastroAteOTicket() throws Exception {
        tocar(ateOLogin(), "Cadastre-se");
        Activity ticket = seguir();
        assertEquals(ActivityTicket.class, ticket.getClass());
        return ticket;
    }

    /** The screen told the failure, hid its loader, and a new tap sends the form again. */
    private void assertFalhaEReenvio(Activity a, String botao, String falha) {
        // The full dialog text is given as the assertion message, so a wrong failure text shows up
        // in the report.
        assertTrue(mensagem(dialogo()), mensagem(dialogo()).startsWith(falha));
        // A loader left visible would leave the screen stuck, so it must be GONE after the
        // failure.
        assertEquals(View.GONE, Globals.loader.getVisibility());
        // No esperar() after this click: the resend stays queued, so the caller can change
        // servidor's answer before running it.
        botao(a, botao).performClick();
        assertTrue(bg.hasQueuedTasks());
    }

    private static void escrever(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static boolean mostra(Activity a, String texto) {
        return mostra(a.getWindow().getDecorView(), texto);
    }

    /**
     * findViewsWithText matches case-insensitive substrings. The equals test keeps only views
     * whose whole text is exactly the one asked for.
     */
    private static boolean mostra(View raiz, String texto) {
        ArrayList<View> vs = new ArrayList<>();
        raiz.findViewsWithText(vs, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View v : vs) {
            if (((TextView) v).getText().toString().equals(texto)) return true;
        }
        return false;
    }

}
