/*
 * Checks ActivityVideo, the film or series screen reached from the logged-in home: the fields it
 * fills from the title JSON, what the still and rent button do, favorites, and for series which
 * season and episode it opens. Positions are saved beforehand with postar, so the episode the
 * screen picks follows from them. tocarStill taps the still and drains all work, and seguir then
 * tells whether the player was started.
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Film and series detail, opened from the logged-in home. */
public class VideoTest extends TesteBase {

    /**
     * Taps the still's first child, the same tap that opens the player in the player tests.
     */
    private void tocarStill(Activity video) {
        ((LinearLayout) video.findViewById(R.id.boxstill)).getChildAt(0).performClick();
        esperar();
    }

    @Test
    public void filmeMostraSeusDadosTocaEVoltaDoPlayer() throws Exception {
        // The home's series row leaves a season title in keyseason, which the film must survive.
        Activity home = logar();
        // Confirms keyseason is set before the film opens, so the film screen must show with it
        // present.
        assertFalse(Globals.keyseason.equals(""));
        Activity video = abrirTitulo(home, 101);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("O Caminho do Rio", texto(video, R.id.titulo));
        assertEquals("Dois irmãos descem o rio para reencontrar o pai.", texto(video, R.id.sinopse));
        assertEquals("2017", texto(video, R.id.ano));
        assertEquals("1h 40min", texto(video, R.id.duracao));
        assertEquals("Diretor: Marta Lins", texto(video, R.id.diretor));
        assertEquals(View.GONE, video.findViewById(R.id.seasons).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.alugar).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.boxbtplay).getVisibility());

        tocarStill(video);
        ActivityPlayer player = (ActivityPlayer) seguir();
        assertEquals("1_filme101", Globals.kalturaid);
        assertEquals(Integer.valueOf(0), Globals.serie);
        // A film with no saved position opens the player with titlepos 0 and serie 0.
        assertEquals(Long.valueOf(0), Globals.titlepos);

        // Called with a null view as the layout's onClick would call it; seguir then opens the
        // screen it started.
        player.actBack(null);
        esperar();
        Activity volta = seguir();
        assertEquals(ActivityVideo.class, volta.getClass());
        assertEquals("O Caminho do Rio", texto(volta, R.id.tituloMovie));
    }

    @Test
    public void filmeLivreMostraSeusDadosEPosicaoQueFalhaDeixaTocarDeNovo() throws Exception {
        Activity home = logar();
        // Rated "L" by the server: a string read from its reply, not the app's own literal.
        Globals.titles.getJSONObject("101").put("censura", new String("L"));
        Activity video = abrirTitulo(home, 101);
        // The rating reads "L" even though the string is a new instance rather than a literal.
        assertEquals("L", texto(video, R.id.censura));
        assertEquals("O Caminho do Rio", texto(video, R.id.titulo));
        assertEquals("Dois irmãos descem o rio para reencontrar o pai.", texto(video, R.id.sinopse));

        servidor.falhar("/title/position", 500, "");
        tocarStill(video);
        // With /title/position failing with 500, the tap ends with no spinner and no player
        // started.
        assertNull(carregando(video));
        assertNull(seguir());
        ((LinearLayout) video.findViewById(R.id.boxstill)).getChildAt(0).performClick();
        // The spinner shows again right after the next tap, before esperar, so a failed request
        // does not block another try.
        assertNotNull(carregando(video));
    }

    @Test
    public void filmeTvodNaoAlugadoOfereceAluguelENaoToca() throws Exception {
        Activity video = abrirTitulo(logar(), 102);
        assertEquals(View.VISIBLE, video.findViewById(R.id.alugar).getVisibility());
        // The rent button shows "Alugue", a line break and the price.
        assertEquals("Alugue\nR$12.90", texto(video, R.id.alugar));
        // INVISIBLE rather than GONE, so the play box keeps its place in the layout.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.boxbtplay).getVisibility());
        tocarStill(video);
        assertNull(seguir());
    }

    @Test
    public void favoritoDoFilmeVaiParaAEstante() throws Exception {
        Activity video = abrirTitulo(logar(), 103);
        video.findViewById(R.id.favorito).performClick();
        esperar();
        assertEquals("-", texto(video, R.id.favorito));
        // After the tap the button reads "-", and the server's first favorite for the profile is
        // 103.
        assertEquals(Integer.valueOf(103), servidor.favoritos(PERFIL).get(0));
    }

    @Test
    public void serieRetomaOEpisodioVoltaAoEpisodioEscolhidoETrocaDeTemporada() throws Exception {
        // Episode 1 watched to its end on an earlier start.
        logar();
        // 2700 s saved for episode 1 is treated as watched to its end, so the series opens on
        // episode 2.
        postar("/title/setposition", Globals.token, "id_perfil=5&id_title=1_ep4011&posicao=2700");
        Activity video = abrirTitulo(logar(), 201);
        assertEquals("Temporada 1", texto(video, R.id.tituloSeason));
        assertEquals("Episódio 2", texto(video, R.id.tituloMovie));

        tocarStill(video);
        // Globals.kalturaid holds the episode's entry before the player opens.
        assertEquals("1_ep4012", Globals.kalturaid);
        ActivityPlayer player = (ActivityPlayer) seguir();
        player.actBack(null);
        esperar();
        video = seguir();
        assertEquals("Episódio 2", texto(video, R.id.tituloMovie));

        // An episode picked from the list is the one the menu's "Voltar" comes back to.
        LinearLayout episodios = (LinearLayout) video.findViewById(R.id.listEpisodios);
        ((ViewGroup) episodios.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("Episódio 1", texto(video, R.id.tituloMovie));
        ((ActivityVideo) video).actMenu(null);
        esperar();
        ((ActivityMenu) seguir()).actVoltar(null);
        esperar();
        video = seguir();
        assertEquals("Episódio 1", texto(video, R.id.tituloMovie));

        Spinner temporadas = (Spinner) video.findViewById(R.id.seasons);
        // Two seasons; choosing index 1 loads season 2's synopsis and its rent price of 9.90.
        assertEquals(2, temporadas.getCount());
        temporadas.setSelection(1);
        esperar();
        assertEquals("O inverno na vila.", texto(video, R.id.sinopse));
        assertEquals("Alugue\nR$9.90", texto(video, R.id.alugar));
        episodios = (LinearLayout) video.findViewById(R.id.listEpisodios);
        assertEquals(2 + 1, episodios.getChildCount()); // two episodes and the closing line
    }

    @Test
    public void serieRetomadaNaSegundaTemporadaMostraNoSeletorETodaAssistidaAbreNoInicio() throws Exception {
        logar();
        postar("/title/setposition", Globals.token, "id_perfil=5&id_title=1_ep4011&posicao=2700");
        // Both season 1 episodes at 2700 and 2640 s count as watched, so the series opens in
        // season 2 and the spinner selects it.
        postar("/title/setposition", Globals.token, "id_perfil=5&id_title=1_ep4012&posicao=2640");
        Activity video = abrirTitulo(logar(), 201);
        assertEquals("Temporada 2", texto(video, R.id.tituloSeason));
        Spinner temporadas = (Spinner) video.findViewById(R.id.seasons);
        assertEquals("Temporada 2", temporadas.getSelectedItem());
        // Choosing index 0 shows season 1 from its first episode.
        temporadas.setSelection(0);
        esperar();
        assertEquals("Temporada 1", texto(video, R.id.tituloSeason));
        assertEquals("Episódio 1", texto(video, R.id.tituloMovie));

        // Every episode watched to its end: on a later start the series opens at its first one.
        postar("/title/setposition", Globals.token, "id_perfil=5&id_title=1_ep4021&posicao=2700");
        postar("/title/setposition", Globals.token, "id_perfil=5&id_title=1_ep4022&posicao=2580");
        // Globals.reset runs before reopening, so the series is chosen again from the positions
        // now saved.
        Globals.reset();
        video = abrirTitulo(logar(), 201);
        assertEquals("Temporada 1", texto(video, R.id.tituloSeason));
        assertEquals("Episódio 1", texto(video, R.id.tituloMovie));
    }

    @Test
    public void serieComEpisodioSemDuracaoOuAbertaSoPelaTemporadaListaOsEpisodios() throws Exception {
        Activity home = logar();
        // Episode 1 of season 1 gets duracao 0; the list must still hold both episodes and the
        // closing line.
        Globals.series.getJSONObject("201").getJSONObject("temporadas").getJSONObject("1")
                .getJSONObject("videos").getJSONObject("1").put("duracao", 0);
        Activity video = abrirTitulo(home, 201);
        assertEquals(2 + 1, ((LinearLayout) video.findViewById(R.id.listEpisodios)).getChildCount());
        assertEquals("Episódio 2", texto(video, R.id.tituloMovie));

        // Opened with the season extra alone: season 2 with its first episode.
        video = abrir(ActivityVideo.class, new Intent(app(), ActivityVideo.class).putExtra("V", "201").putExtra("V1", "3012"));
        assertEquals("Temporada 2", texto(video, R.id.tituloSeason));
        assertEquals("Episódio 1", texto(video, R.id.tituloMovie));
        assertEquals(2 + 1, ((LinearLayout) video.findViewById(R.id.listEpisodios)).getChildCount());
    }
}
