/*
 * Walks the logged-in app by clicking views the way a user would. Each test starts from logar()
 * and chains clicar or abrirPoster, and each call clicks, runs queued work with esperar() and
 * returns the screen reached. Screens are read by walking the whole view tree with vistas. The
 * tests rely on each poster being a clickable ImageView under R.id.linear whose view id is the
 * title id. That lets posters() compare the order of shown titles with plain id lists. Where text
 * repeats on a screen, the index argument picks which match to click.
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Menu, genre, search and rentals. */
public class NavegacaoTest extends TesteBase {

    @Test
    public void menuMostraGenerosEAluguelEInicioVoltaAHomeLogada() throws Exception {
        Activity menu = clicar(logar(), "Menu");
        assertEquals(ActivityMenu.class, menu.getClass());
        List<String> generos = new ArrayList<>();
        ViewGroup g = menu.findViewById(R.id.generos);
        for (int i = 0; i < g.getChildCount(); i++) generos.add(((TextView) g.getChildAt(i)).getText().toString());
        // The menu lists one clickable text per genre under R.id.generos, in the order the
        // catalogue gives them.
        assertEquals(List.of("Drama", "Ação", "Séries"), generos);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btAlugue).getVisibility());

        clicar(menu, "Termos de Uso e Privacidade");
        boolean termos = false;
        // The terms dialog's views are scanned for any text that begins with the heading, because
        // the full terms run on after it.
        for (View v : vistas(dialogo().getWindow().getDecorView())) {
            termos |= v instanceof TextView && ((TextView) v).getText().toString().startsWith("TERMOS DE USO E PRIVACIDADE");
        }
        assertTrue(dialogo().isShowing() && termos);

        // When no new screen starts, clicar returns the screen passed in. Here "Início" must start
        // the logged-in home.
        assertEquals(ActivityHomeLogada.class, clicar(menu, "Início").getClass());
    }

    @Test
    public void sairInvalidaASessaoEApagaSenhaEPerfil() throws Exception {
        Activity menu = clicar(logar(), "Menu");
        assertEquals("aparelho-teste", servidor.dispositivo(PERFIL));
        // Logging out from the menu clears this device on the server and removes the saved
        // password and profile. It keeps the e-mail, unlike leaving from the profile screen, which
        // removes the e-mail too.
        assertEquals(ActivityHome.class, clicar(menu, "Sair").getClass());
        assertNull(servidor.dispositivo(PERFIL));
        SharedPreferences p = app().getSharedPreferences(app().getString(R.string.keysharepreferences), Context.MODE_PRIVATE);
        assertEquals(EMAIL, p.getString(app().getString(R.string.keypreferencesemail), null));
        assertNull(p.getString(app().getString(R.string.keypreferencessenha), null));
        assertNull(p.getString(app().getString(R.string.keypreferencesperfil), null));
    }

    @Test
    public void menuComOPerfilEmOutroAparelhoLevaAosPerfis() throws Exception {
        ActivityHomeLogada home = logar();
        // The profile is taken by another device after login, so the check made when the menu is
        // opened finds it taken.
        outroAparelhoEscolhe(PERFIL);

        clicar(home, "Menu");
        AlertDialog d = (AlertDialog) dialogo();
        assertTrue(mensagem(d).startsWith("Seu perfil iniciou uma sessão em outro dispositivo."));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        assertEquals(ActivityPerfil.class, seguir().getClass());
    }

    @Test
    public void generoMostraSeusTitulosEUmPosterAbreOTitulo() throws Exception {
        Activity genero = clicar(clicar(logar(), "Menu"), "Drama");
        assertEquals(ActivityGenero.class, genero.getClass());
        assertEquals("Drama", ((TextView) genero.findViewById(R.id.titulo)).getText().toString());
        // Poster ids are title ids: the Drama genre shows 101 then 103.
        assertEquals(List.of(101, 103), posters(genero));

        // Voltar in the menu opened from here returns to this genre.
        Activity volta = clicar(clicar(genero, "Menu"), "Voltar");
        assertEquals(ActivityGenero.class, volta.getClass());
        assertEquals("Drama", ((TextView) volta.findViewById(R.id.titulo)).getText().toString());

        Activity video = abrirPoster(volta, 103);
        assertEquals(ActivityVideo.class, video.getClass());
        // No toast may appear while the title opens. A toast here would mean the screen reported a
        // problem.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Noites de Verão", ((TextView) video.findViewById(R.id.titulo)).getText().toString());
    }

    @Test
    public void generoSeriesListaAsTemporadas() throws Exception {
        Activity genero = clicar(clicar(logar(), "Menu"), "Séries");
        // Both seasons of series 201 share id 201. Index 1 opens the second one, and
        // Globals.tipoconteudo becomes "SEASON".
        assertEquals(List.of(201, 201), posters(genero));
        Activity video = abrirPoster(genero, 201, 1);
        assertEquals(ActivityVideo.class, video.getClass());
        assertEquals("SEASON", Globals.tipoconteudo);
        assertEquals("Vila Serena", ((TextView) video.findViewById(R.id.titulo)).getText().toString());
    }

    @Test
    public void buscaMostraOsTitulosComOTextoDigitado() throws Exception {
        Activity busca = clicar(logar(), "Buscar");
        assertEquals(ActivityBusca.class, busca.getClass());
        ((EditText) busca.findViewById(R.id.buscar)).setText("Serra");
        // The search screen has more than one clickable "Buscar" text. Index 1 is the one that
        // runs the search typed in R.id.buscar.
        clicar(busca, "Buscar", 1);
        assertEquals(List.of(102), posters(busca));
        // The summary line shows the term in lower case ("Serra" becomes 'serra') followed by the
        // number of results.
        assertEquals("Resultado da busca por 'serra' (1)", ((TextView) busca.findViewById(R.id.buscaretornos)).getText().toString());
        Activity video = abrirPoster(busca, 102);
        assertEquals("Fuga na Serra", ((TextView) video.findViewById(R.id.titulo)).getText().toString());

        // Back from the title shows the same search again.
        video.onBackPressed();
        // After back is pressed, the search screen is started again and must show the same result
        // list.
        esperar();
        Activity volta = seguir();
        assertEquals(ActivityBusca.class, volta.getClass());
        assertEquals(List.of(102), posters(volta));
    }

    @Test
    public void buscaSemResultadoOuCurtaDemais() throws Exception {
        Activity busca = clicar(logar(), "Buscar");
        EditText campo = busca.findViewById(R.id.buscar);
        // Four letters are accepted and simply find nothing, with the count shown as 0. The
        // two-letter "ab" below is refused with a dialog.
        campo.setText("xyzw");
        clicar(busca, "Buscar", 1);
        assertEquals(List.of(), posters(busca));
        assertEquals("Resultado da busca por 'xyzw' (0)", ((TextView) busca.findViewById(R.id.buscaretornos)).getText().toString());

        campo.setText("ab");
        clicar(busca, "Buscar", 1);
        assertEquals("O termo buscado deve ter mais de 3 caracteres.", mensagem(dialogo()));
    }

    @Test
    public void buscaComUmTituloSemDiretorAchaOsOutrosESegueBuscando() throws Exception {
        Activity home = logar();
        // Removing "diretor" from title 101 after login makes the search meet a title that lacks
        // that field.
        Globals.titles.getJSONObject("101").remove("diretor");
        Activity busca = clicar(home, "Buscar");
        EditText campo = busca.findViewById(R.id.buscar);
        campo.setText("Serra");
        clicar(busca, "Buscar", 1);
        assertEquals(List.of(102), posters(busca));
        // carregando(busca) must be null after that search. The second search below also proves
        // the screen still answers.
        assertNull(carregando(busca));
        campo.setText("Verão");
        clicar(busca, "Buscar", 1);
        assertEquals(List.of(103), posters(busca));
    }

    @Test
    public void alugueMostraAsListasDeAluguel() throws Exception {
        Activity alugue = clicar(clicar(logar(), "Menu"), "Aluguéis");
        assertEquals(ActivityAlugue.class, alugue.getClass());
        ViewGroup linear = alugue.findViewById(R.id.linear);
        // Four children: the headers "Lançamentos" and "Temporadas" sit at positions 0 and 2.
        // Their posters, 102 and 201, are the only clickable ImageViews.
        assertEquals(4, linear.getChildCount());
        assertEquals("Lançamentos", ((TextView) linear.getChildAt(0)).getText().toString());
        assertEquals("Temporadas", ((TextView) linear.getChildAt(2)).getText().toString());
        assertEquals(List.of(102, 201), posters(alugue));
        Activity video = abrirPoster(alugue, 102);
        assertEquals("Fuga na Serra", ((TextView) video.findViewById(R.id.titulo)).getText().toString());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Clicks the n-th clickable view showing this text, as the user would; returns the screen reached (or the same one). */
    private Activity clicar(Activity tela, String texto, int n) throws Exception {
        // Collects every clickable TextView whose whole text equals texto, in layout order.
        // contentEquals also works when the text is a Spanned, not a String.
        List<View> achados = new ArrayList<>();
        for (View v : vistas(tela.getWindow().getDecorView())) {
            if (v instanceof TextView && v.hasOnClickListeners() && texto.contentEquals(((TextView) v).getText())) achados.add(v);
        }
        // If fewer than n + 1 views match, get(n) throws IndexOutOfBoundsException and the test
        // fails at this point.
        achados.get(n).performClick();
        esperar();
        Activity nova = seguir();
        // Returning the same screen when nothing new started lets a click that only opens a
        // dialog, like the terms, still be chained.
        return nova == null ? tela : nova;
    }

    private Activity clicar(Activity tela, String texto) throws Exception {
        return clicar(tela, texto, 0);
    }

    /** Clicks the n-th poster of this title id and returns the screen it opens. */
    private Activity abrirPoster(Activity tela, int id, int n) throws Exception {
        List<View> achados = new ArrayList<>();
        // Matching by view id picks the posters of one title. With seasons, several share the id,
        // and n chooses among them in layout order.
        for (View v : posteres(tela)) if (v.getId() == id) achados.add(v);
        achados.get(n).performClick();
        esperar();
        return seguir();
    }

    private Activity abrirPoster(Activity tela, int id) throws Exception {
        return abrirPoster(tela, id, 0);
    }

    /** The title ids of the posters under R.id.linear, in order. */
    private static List<Integer> posters(Activity tela) {
        List<Integer> r = new ArrayList<>();
        for (View v : posteres(tela)) r.add(v.getId());
        return r;
    }

    private static List<View> posteres(Activity tela) {
        List<View> r = new ArrayList<>();
        // Only clickable ImageViews under R.id.linear count as posters, so row headers and other
        // images are skipped.
        for (View v : vistas(tela.findViewById(R.id.linear))) if (v instanceof ImageView && v.hasOnClickListeners()) r.add(v);
        return r;
    }

    /** The view and all its descendants, in layout order. */
    private static List<View> vistas(View v) {
        List<View> r = new ArrayList<>();
        // Pre-order depth-first: a parent comes before its children, and children keep their
        // child-index order, so results follow the layout.
        r.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(vistas(((ViewGroup) v).getChildAt(i)));
        }
        return r;
    }
}
