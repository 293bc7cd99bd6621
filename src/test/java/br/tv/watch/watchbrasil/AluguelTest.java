/*
 * Robolectric tests that drive the screens the way a user does: click, call esperar before reading
 * any result, and take the screen that was started with seguir. The fake servidor refuses payments
 * until aceitarPagamentos(true) and records rentals for alugado to check, so every test can tell a
 * refusal by the form from one by the server. The private helpers at the end type into the form,
 * read the screens and list which screen was started; regrasDoCartao tests credCard directly
 * without any screen.
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Renting film 102 and season 2 of series 201 (TVOD) through payment, and the card rules. */
public class AluguelTest extends TesteBase {

    /**
     * The same payment screen is used again after ok(), which shows that a refused payment leaves
     * the form usable.
     */
    @Test
    public void alugarComCartaoNovoLiberaOFilmeParaAssistir() throws Exception {
        ActivityPagamento pagamento = abrirPagamento();
        assertEquals("Preço: R$ 12,90", texto(pagamento, R.id.etOldPrice));
        // The saved card comes from the fake server's data and is shown masked.
        assertEquals("Cartão de crédito\n#### #### #### 1234", texto(pagamento, R.id.credcardtoken));

        pagamento.findViewById(R.id.credcard).performClick();
        esperar();
        ActivityPagamentoFinal fim = (ActivityPagamentoFinal) seguir();
        preencher(fim, "ANA SOUZA", "4111111111111111", "12 - Dezembro", "2030", "123");
        tocar(fim, "Alugar");
        assertEquals("Pagamento não autorizado.", mensagem(dialogo()));
        // A refused payment rents nothing.
        assertFalse(servidor.alugado(EMAIL, 102));
        ok();

        servidor.aceitarPagamentos(true);
        tocar(fim, "Alugar");
        assertTrue(servidor.alugado(EMAIL, 102));
        ActivityVideo video = (ActivityVideo) seguir();
        // Once the title is rented the rent button is gone and the first still opens the player.
        assertEquals(View.GONE, video.findViewById(R.id.alugar).getVisibility());
        ((LinearLayout) video.findViewById(R.id.boxstill)).getChildAt(0).performClick();
        esperar();
        assertEquals(ActivityPlayer.class, proxima());
    }

    @Test
    public void alugarATemporadaLiberaATemporadaNaHora() throws Exception {
        ActivityVideo video = abrirTitulo(logar(), 201);
        ((Spinner) video.findViewById(R.id.seasons)).setSelection(1);
        esperar();
        video.findViewById(R.id.alugar).performClick();
        esperar();
        ActivityPagamento pagamento = (ActivityPagamento) seguir();
        assertEquals("Preço: R$ 9,90", texto(pagamento, R.id.etOldPrice));
        // 9,90 halved gives 4,95.
        assertEquals("Preço com desconto: R$ 4,95", cupom(pagamento, "METADE2024"));
        // Coupons do not stack: 10 % comes off the full 9,90 and gives 8,91, not 10 % off 4,95.
        assertEquals("Preço com desconto: R$ 8,91", cupom(pagamento, "DESCONTO10"));

        pagamento.findViewById(R.id.credcardtoken).performClick();
        esperar();
        ActivityPagamentoFinal fim = (ActivityPagamentoFinal) seguir();
        ((EditText) fim.findViewById(R.id.cvv)).setText("123");
        tocar(fim, "Alugar");
        assertEquals("Pagamento não autorizado.", mensagem(dialogo()));
        ok();
        // After a refusal the season stays unavailable in the local series data.
        assertFalse(Globals.series.getJSONObject("201").getJSONObject("temporadas").getJSONObject("2").optBoolean("disponivel"));

        servidor.aceitarPagamentos(true);
        tocar(fim, "Alugar");
        assertTrue(servidor.alugado(EMAIL, 3012));
        video = (ActivityVideo) seguir();
        ((Spinner) video.findViewById(R.id.seasons)).setSelection(1);
        esperar();
        assertEquals("Temporada 2", texto(video, R.id.tituloSeason));
        assertEquals(View.GONE, video.findViewById(R.id.alugar).getVisibility());
        ((LinearLayout) video.findViewById(R.id.boxstill)).getChildAt(0).performClick();
        esperar();
        assertEquals(ActivityPlayer.class, proxima());
        // Playing the first still of the rented season sets the episode's entry id.
        assertEquals("1_ep4021", Globals.kalturaid);
    }

    @Test
    public void cupomValidoMostraODescontoEInvalidoFicaVermelho() throws Exception {
        ActivityPagamento pagamento = abrirPagamento();
        // 12,90 × 0.5 gives 6,45, and 12,90 × 0.9 on the next line gives 11,61; each coupon is
        // applied to the full price.
        assertEquals("Preço com desconto: R$ 6,45", cupom(pagamento, "METADE2024"));
        assertEquals("Preço com desconto: R$ 11,61", cupom(pagamento, "DESCONTO10"));
        assertEquals(View.VISIBLE, pagamento.findViewById(R.id.etCouponPrice).getVisibility());
        // The last accepted coupon is the one kept.
        assertEquals("DESCONTO10", Globals.discountCoupon);

        // An unknown coupon paints the field red, hides the discount line and clears the kept
        // coupon.
        cupom(pagamento, "ERRADO2024");
        EditText cupom = (EditText) pagamento.findViewById(R.id.etCoupon);
        assertEquals(Color.RED, cupom.getCurrentTextColor());
        assertEquals(View.GONE, pagamento.findViewById(R.id.etCouponPrice).getVisibility());
        assertEquals("", Globals.discountCoupon);
    }

    @Test
    public void precoMudadoPerguntaAntesDoPagamento() throws Exception {
        ActivityVideo video = abrirTitulo(logar(), 102);
        // The local price is changed after the title opened, so it differs from the server's 12,90
        // when the rent button is pressed.
        Globals.titles.getJSONObject("102").put("preco", "10.90");
        video.findViewById(R.id.alugar).performClick();
        esperar();
        assertTrue(mensagem(dialogo()).contains("Mudou de R$10.90 para R$12.90"));
        // No screen is started until the price change is confirmed.
        assertEquals(null, seguir());
        ok();
        assertEquals(ActivityPagamento.class, proxima());
    }

    @Test
    public void formularioRecusaNomeValidadeECvvSemEnviar() throws Exception {
        ActivityPagamento pagamento = abrirPagamento();
        pagamento.findViewById(R.id.credcard).performClick();
        esperar();
        ActivityPagamentoFinal fim = (ActivityPagamentoFinal) seguir();
        // Payments are accepted, so each refusal below can only come from the form checks.
        servidor.aceitarPagamentos(true);

        // A single-word holder name is refused.
        preencher(fim, "ANA", "4111111111111111", "12 - Dezembro", "2030", "123");
        assertEquals("Nome do titular do cartão de crédito inválido.", recusa(fim));
        preencher(fim, "ANA SOUZA", "4111111111111111", "11 - Novembro", "2026", "123");
        assertEquals("Data de vecimento do cartão de crédito vencida.", recusa(fim));
        // An Amex number with a three-digit CVV is refused, since Amex needs four.
        preencher(fim, "ANA SOUZA", "378282246310005", "12 - Dezembro", "2030", "123");
        assertEquals("Código verificador do cartão de crédito inválido.", recusa(fim));
        assertFalse(servidor.alugado(EMAIL, 102));
    }

    @Test
    public void cupomQueZeraOPrecoAlugaDeGraca() throws Exception {
        // A 100 % coupon brings the price to R$ 0,00, which hides the card options and rents
        // through btnFree.
        servidor.adicionarCupom("GRATIS2024", 100);
        ActivityPagamento pagamento = abrirPagamento();
        assertEquals("Preço com desconto: R$ 0,00", cupom(pagamento, "GRATIS2024"));
        assertEquals(View.GONE, pagamento.findViewById(R.id.credcard).getVisibility());
        pagamento.findViewById(R.id.btnFree).performClick();
        esperar();
        assertTrue(servidor.alugado(EMAIL, 102));
        assertEquals(ActivityVideo.class, proxima());
    }

    @Test
    public void cartaoSalvoPedeSoOCvvETituloJaAlugadoSaiDosAlugueis() throws Exception {
        ActivityPagamento pagamento = abrirPagamento();
        pagamento.findViewById(R.id.credcardtoken).performClick();
        esperar();
        ActivityPagamentoFinal fim = (ActivityPagamentoFinal) seguir();
        // With the saved card only the CVV is asked.
        assertEquals(View.GONE, fim.findViewById(R.id.credcarddata).getVisibility());
        servidor.aceitarPagamentos(true);
        ((EditText) fim.findViewById(R.id.cvv)).setText("12");
        assertEquals("Código verificador do cartão de crédito inválido.", recusa(fim));
        ((EditText) fim.findViewById(R.id.cvv)).setText("1234");
        tocar(fim, "Alugar");
        assertTrue(servidor.alugado(EMAIL, 102));
        assertEquals(ActivityVideo.class, proxima());

        // A second rental of a title already rented gets the server's refusal, drops the title
        // from the local "Lançamentos" rentals and, after ok(), opens ActivityAlugue.
        tocar(fim, "Alugar");
        assertEquals("Este título não está mais disponível para aluguel.", mensagem(dialogo()));
        assertFalse(Globals.alugueis.get("Lançamentos").contains(102));
        ok();
        assertEquals(ActivityAlugue.class, proxima());
    }

    @Test
    public void aluguelQueFalhaNoServidorEscondeOLoaderELiberaOBotao() throws Exception {
        servidor.adicionarCupom("GRATIS2024", 100);
        ActivityPagamento pagamento = abrirPagamento();
        pagamento.findViewById(R.id.credcardtoken).performClick();
        esperar();
        ActivityPagamentoFinal fim = (ActivityPagamentoFinal) seguir();
        ((EditText) fim.findViewById(R.id.cvv)).setText("123");
        // Every call to this path now answers 500.
        servidor.falhar("/api/comprar/finalizar", 500, "");
        tocar(fim, "Alugar");
        // After tocar the request has ended and the loader is hidden.
        assertNull(carregando(fim));
        // A bare performClick leaves the request pending until esperar, so the loader can be seen,
        // which also shows the button accepts a second tap after the failure.
        botao(fim, "Alugar").performClick();
        assertNotNull(carregando(fim));
        esperar();
        assertNull(carregando(fim));

        // The free rental of a 100 % coupon fails the same way.
        cupom(pagamento, "GRATIS2024");
        pagamento.findViewById(R.id.btnFree).performClick();
        esperar();
        assertNull(carregando(pagamento));
        // A failed free rental starts no screen.
        assertEquals(null, proxima());
    }

    /**
     * A landscape tablet of 1280 dp; both payment screens pad the form by 15 % of the width on
     * each side, within 0.01.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void pagamentoNoTabletTemMargensDe15PorCento() throws Exception {
        ActivityPagamento pagamento = abrirPagamento();
        assertEquals(0.15, margem(pagamento), 0.01);
        pagamento.findViewById(R.id.credcard).performClick();
        esperar();
        assertEquals(0.15, margem(seguir()), 0.01);
    }

    @Test
    public void regrasDoCartao() {
        // Spaces are stripped before matching.
        assertEquals("visa", credCard.getBrand("4111 1111 1111 1111"));
        assertEquals("mastercard", credCard.getBrand("5555555555554444"));
        assertEquals("mastercard", credCard.getBrand("2221000000000009"));
        assertEquals("amex", credCard.getBrand("378282246310005"));
        assertEquals("elo", credCard.getBrand("6362970000457013"));
        // Starts with 4 but is elo, since elo is checked before visa.
        assertEquals("elo", credCard.getBrand("4389350000000000"));
        assertEquals("hipercard", credCard.getBrand("6062825624254001"));
        assertEquals("diners", credCard.getBrand("36490102462661"));
        // No prefix matches, so the brand is "".
        assertEquals("", credCard.getBrand("9999"));
        assertTrue(credCard.isValidCVV("4111111111111111", "123"));
        assertFalse(credCard.isValidCVV("4111111111111111", "1234"));
        assertTrue(credCard.isValidCVV("378282246310005", "1234"));
        assertFalse(credCard.isValidCVV("378282246310005", "123"));
        assertTrue(credCard.isValidCVV("", "123") && credCard.isValidCVV("", "1234"));
        // A non-digit fails even when the brand is unknown.
        assertFalse(credCard.isValidCVV("", "12a"));
    }

    private ActivityPagamento abrirPagamento() throws Exception {
        // Logs in, opens title 102 and presses its rent button.
        abrirTitulo(logar(), 102).findViewById(R.id.alugar).performClick();
        esperar();
        return (ActivityPagamento) seguir();
    }

    /** Types the coupon, confirms it and returns the discounted price line. */
    private String cupom(ActivityPagamento pagamento, String codigo) {
        EditText cupom = (EditText) pagamento.findViewById(R.id.etCoupon);
        cupom.setText(codigo);
        // IME_ACTION_DONE is what confirms the coupon.
        cupom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        esperar();
        // Returns the line's text even when it is hidden.
        return texto(pagamento, R.id.etCouponPrice);
    }

    private static void preencher(Activity a, String nome, String numero, String mes, String ano, String cvv) {
        ((EditText) a.findViewById(R.id.credcardname)).setText(nome);
        ((EditText) a.findViewById(R.id.credcardnumber)).setText(numero);
        escolher((Spinner) a.findViewById(R.id.mes), mes);
        escolher((Spinner) a.findViewById(R.id.ano), ano);
        ((EditText) a.findViewById(R.id.cvv)).setText(cvv);
    }

    private static void escolher(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) {
            // Does not stop at a match, so the last equal item wins; with no match the spinner
            // keeps its selection.
            if (s.getItemAtPosition(i).toString().equals(item)) s.setSelection(i);
        }
    }

    /** Taps "Alugar" and returns the refusal shown, checking nothing reached the server. */
    private String recusa(ActivityPagamentoFinal fim) {
        tocar(fim, "Alugar");
        String m = mensagem(dialogo());
        ok();
        // Payments are accepted in the tests that call this, so a missing rental shows the refusal
        // came from the form.
        assertFalse(servidor.alugado(EMAIL, 102));
        return m;
    }

    /** Each side padding of the screen's form, as a share of the screen width. */
    private static double margem(Activity a) {
        View b = a.findViewById(R.id.blockstartedit);
        // Both sides must match, and then the left padding is divided by the screen width in
        // pixels.
        assertEquals(b.getPaddingLeft(), b.getPaddingRight());
        return (double) b.getPaddingLeft() / a.getResources().getDisplayMetrics().widthPixels;
    }

    /** The class of the next screen the app started, without opening it. */
    private static Class<?> proxima() throws Exception {
        Intent ultimo = null;
        // Takes every started activity and keeps the last one; the ones taken are gone, so the
        // next call sees only later starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) ultimo = i;
        // Null when no screen was started.
        return ultimo == null ? null : Class.forName(ultimo.getComponent().getClassName());
    }

}
