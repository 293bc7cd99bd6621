/*
 * Stand-in for the app's backend REST server (the host of Globals.apiurl): a small working
 * replacement on 127.0.0.1 that answers the requests the screens send, computed from its own
 * in-memory state, loaded at start from stubs/backend/dados.json. Billing and e-mail are
 * stand-ins inside it: payments are refused until a test calls aceitarPagamentos(true), and the
 * password-reset links are only recorded (linksEnviados()), not mailed.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServidorBackend {

    static final String PASTA = "stubs/backend/";
    static final String LINK_SENHA = "https://watch.example/recuperar-senha/";
    static final long ALUGUEL_MS = 48L * 60 * 60 * 1000;
    static final Set<String> PROTEGIDOS = new HashSet<>(Arrays.asList("/auth/invalidate", "/profile",
            "/profile/create", "/profile/choose", "/profile/checkconnection", "/profile/unconect", "/titles2",
            "/v2/favorite", "/title/expire", "/title/position", "/title/setposition", "/title/price",
            "/validarcupom", "/user/token", "/api/comprar/finalizar"));

    private final HttpServer server;
    private final byte[] imagem;
    private final JSONObject dados;
    private final JSONArray usuarios;
    private final Map<String, Integer> cupons = new HashMap<>();          // code -> % off the price
    private final Map<String, Boolean> tickets = new HashMap<>();          // code -> used
    private final Map<String, Sessao> sessoes = new HashMap<>();           // bearer token -> session
    private final Map<Integer, String> vinculos = new HashMap<>();         // profile -> device
    private final Map<Integer, List<Integer>> favoritos = new HashMap<>(); // profile -> ids, newest first
    private final Map<Integer, Map<String, Long>> posicoes = new HashMap<>(); // profile -> kaltura id -> s
    private final Map<String, Map<Integer, Long>> alugueis = new HashMap<>(); // e-mail -> item -> until
    private final Map<String, Integer> temporadaPreco = new HashMap<>();   // e-mail -> id_season asked
    private final Map<String, JSONObject> resets = new HashMap<>();        // reset token -> user
    private final List<String> links = new ArrayList<>();
    private final Map<String, Object[]> falhas = new HashMap<>();          // path -> {status, body}
    private boolean pagamentos = false;
    private String versao;

    static class Sessao {
        JSONObject usuario;
        String device;
    }

    private ServidorBackend() throws IOException {
        imagem = Files.readAllBytes(new File(PASTA + "imagem.png").toPath());
        try {
            dados = new JSONObject(new String(Files.readAllBytes(new File(PASTA + "dados.json").toPath()), StandardCharsets.UTF_8));
            usuarios = dados.getJSONArray("usuarios");
            versao = dados.getString("versao");
            JSONArray t = dados.getJSONArray("tickets");
            for (int i = 0; i < t.length(); i++) {
                tickets.put(t.getString(i), false);
            }
            JSONObject c = dados.getJSONObject("cupons");
            for (Iterator<String> k = c.keys(); k.hasNext(); ) {
                String codigo = k.next();
                cupons.put(codigo, c.getInt(codigo));
            }
        } catch (JSONException e) {
            throw new IOException(PASTA + "dados.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                atender(ex);
            } finally {
                ex.close();
            }
        });
    }

    public static ServidorBackend iniciar() throws IOException {
        ServidorBackend s = new ServidorBackend();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void parar() {
        server.stop(0);
    }

    // ---- for tests -------------------------------------------------------------------------

    public synchronized void aceitarPagamentos(boolean aceitar) {
        pagamentos = aceitar;
    }

    /** Publishes another app version, as a store release would. */
    public synchronized void publicarVersao(String v) {
        versao = v;
    }

    public synchronized void adicionarCupom(String codigo, int desconto) {
        cupons.put(codigo, desconto);
    }

    /** From now on this path answers with this HTTP status and body, as a failing server would. */
    public synchronized void falhar(String caminho, int status, String corpo) {
        falhas.put(caminho, new Object[]{status, corpo});
    }

    public synchronized List<String> linksEnviados() {
        return new ArrayList<>(links);
    }

    public synchronized long posicao(int idPerfil, String idKaltura) {
        Long p = posicoesDe(idPerfil).get(idKaltura);
        return p == null ? 0 : p;
    }

    public synchronized List<Integer> favoritos(int idPerfil) {
        return new ArrayList<>(favoritosDe(idPerfil));
    }

    public synchronized String dispositivo(int idPerfil) {
        return vinculos.get(idPerfil);
    }

    public synchronized boolean alugado(String email, int item) {
        return alugueisDe(email).getOrDefault(item, 0L) > agora();
    }

    public synchronized JSONArray perfis(String email) {
        JSONObject u = usuario(email);
        return u == null ? null : u.optJSONArray("perfis");
    }

    public synchronized String senha(String email) {
        JSONObject u = usuario(email);
        return u == null ? null : u.optString("senha");
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private synchronized void atender(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/static/") || path.startsWith("/img/")) {
            enviar(ex, "image/png", imagem);
            return;
        }
        if (falhas.containsKey(path)) {
            enviar(ex, "text/html", ((String) falhas.get(path)[1]).getBytes(StandardCharsets.UTF_8), (Integer) falhas.get(path)[0]);
            return;
        }
        Map<String, String> form = lerForm(ex.getRequestURI().getRawQuery());
        form.putAll(lerForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Sessao sessao = auth != null && auth.startsWith("Bearer ") ? sessoes.get(auth.substring(7).trim()) : null;
        String device = ex.getRequestHeaders().getFirst("deviceid");
        String corpo;
        try {
            corpo = rota(path, form, sessao, device == null ? "" : device).toString();
        } catch (JSONException | RuntimeException e) {
            corpo = "{\"error\":\"Requisição inválida.\"}";
        }
        enviar(ex, "application/json; charset=utf-8", corpo.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject rota(String path, Map<String, String> f, Sessao s, String device) throws JSONException {
        switch (path) {
            case "/api/version":
                return new JSONObject().put("version", versao);
            case "/api/home/banner":
                return sucesso(new JSONObject().put("destaque", dados.getJSONObject("destaque")));
            case "/auth/login":
                return login(f, device);
            case "/user":
                return cadastrar(f, device);
            case "/subscription/ticket":
                if (!ticketLivre(f.get("codigo_promocional"))) {
                    return erroMsg("Ticket inválido");
                }
                return new JSONObject().put("success", true);
            case "/user/esqueci-minha-senha":
                JSONObject u = usuario(f.get("email"));
                if (u != null) {
                    String token = novoToken();
                    resets.put(token, u);
                    links.add(LINK_SENHA + token);
                }
                return new JSONObject().put("success", true);
        }
        if (path.startsWith("/user/password/reset/")) {
            return trocarSenha(path.substring("/user/password/reset/".length()), f);
        }
        if (!PROTEGIDOS.contains(path)) {
            return new JSONObject().put("error", "not found");
        }
        if (s == null) {
            return new JSONObject().put("error", "Não autorizado.");
        }
        String email = s.usuario.getString("email");
        switch (path) {
            case "/auth/invalidate":
                Integer idp = idPerfil(s, f);
                if (idp != null && s.device.equals(vinculos.get(idp))) {
                    vinculos.remove(idp);
                }
                sessoes.values().remove(s);
                return new JSONObject().put("success", true);
            case "/profile":
                return perfisDoUsuario(s);
            case "/profile/create":
                String nome = f.getOrDefault("nome", "").trim();
                if (nome.isEmpty()) {
                    return erroMsg("Informe o nome do perfil.");
                }
                int novo = proximoPerfil();
                String foto = f.getOrDefault("foto", "").trim();
                s.usuario.getJSONArray("perfis").put(new JSONObject().put("id_perfis", novo).put("nome", nome)
                        .put("foto", foto.isEmpty() ? "perfil.png" : foto));
                return sucesso(new JSONObject().put("id_perfis", novo));
            case "/user/token":
                return new JSONObject().put("status", true).put("code", s.usuario.optString("cartao", ""));
            case "/validarcupom":
                Integer desconto = cupons.get(f.getOrDefault("cupom", "").trim());
                JSONObject pedido = titulo(f.get("item_id"));
                if (desconto == null || pedido == null) {
                    return new JSONObject().put("success", false).put("message", "Cupom inválido");
                }
                return new JSONObject().put("success", true).put("message", "Cupom aplicado").put("view", true)
                        .put("price", comDesconto(item(email, pedido), desconto));
            case "/title/price":
                return preco(email, f);
            case "/title/expire":
                return expira(email, f.get("id_title"));
            case "/api/comprar/finalizar":
                return comprar(s.usuario, f);
        }
        Integer idPerfil = idPerfil(s, f);
        if (idPerfil == null) {
            return new JSONObject().put("error", "Perfil inválido.");
        }
        String aparelho = f.getOrDefault("token", "");
        switch (path) {
            case "/profile/choose":
                vinculos.put(idPerfil, aparelho);
                return new JSONObject().put("success", true);
            case "/profile/checkconnection":
                String atual = vinculos.get(idPerfil);
                if (atual == null) {
                    vinculos.put(idPerfil, aparelho);
                }
                int valida = atual == null || atual.equals(aparelho) ? 1 : 0;
                return sucesso(new JSONObject().put("conexao_valida", valida));
            case "/profile/unconect":
                if (aparelho.equals(vinculos.get(idPerfil))) {
                    vinculos.remove(idPerfil);
                }
                return new JSONObject().put("success", true);
            case "/titles2":
                return catalogo(email, idPerfil);
            case "/v2/favorite":
                return favoritar(idPerfil, f.get("item_id"));
            case "/title/position":
                return new JSONObject().put("posicao", posicoesDe(idPerfil).getOrDefault(f.getOrDefault("id_title", ""), 0L));
            case "/title/setposition":
                posicoesDe(idPerfil).put(f.getOrDefault("id_title", ""), (long) Double.parseDouble(f.getOrDefault("posicao", "0")));
                return new JSONObject().put("success", true);
        }
        return new JSONObject().put("error", "not found");
    }

    // ---- account -----------------------------------------------------------------------------

    private JSONObject login(Map<String, String> f, String device) throws JSONException {
        JSONObject u = usuario(f.get("email"));
        if (u == null || !u.getString("senha").equals(f.get("password"))) {
            return new JSONObject().put("error", "E-mail ou senha inválidos.");
        }
        return sucesso(new JSONObject().put("token", abrirSessao(u, device)));
    }

    private JSONObject cadastrar(Map<String, String> f, String device) throws JSONException {
        String email = f.getOrDefault("email", "").trim();
        String senha = f.getOrDefault("password", "");
        String ticket = f.getOrDefault("ticket", "");
        if (!email.contains("@") || senha.isEmpty()) {
            return erroMsg("Informe e-mail e senha.");
        }
        if (usuario(email) != null) {
            return erroMsg("E-mail já cadastrado.");
        }
        if (!ticket.isEmpty() && !ticketLivre(ticket)) {
            return erroMsg("Ticket inválido");
        }
        if (!ticket.isEmpty()) {
            tickets.put(ticket, true);
        }
        JSONObject u = new JSONObject().put("email", email).put("senha", senha)
                .put("nome", f.getOrDefault("nome", email)).put("cartao", "").put("perfis", new JSONArray());
        usuarios.put(u);
        return sucesso(new JSONObject().put("token", abrirSessao(u, device)));
    }

    private JSONObject trocarSenha(String token, Map<String, String> f) throws JSONException {
        JSONObject u = resets.get(token);
        if (u == null) {
            return new JSONObject().put("error", new JSONArray().put("Link expirado.")).put("recupera", true);
        }
        String nova = f.getOrDefault("new_password", "");
        if (!nova.equals(f.getOrDefault("password_confirmation", ""))) {
            return new JSONObject().put("error", new JSONArray().put("As senhas não conferem."));
        }
        if (nova.length() < 8) {
            return new JSONObject().put("error", new JSONArray().put("A senha deve ter pelo menos 8 caracteres."));
        }
        u.put("senha", nova);
        resets.remove(token);
        return new JSONObject().put("success", true);
    }

    private JSONObject perfisDoUsuario(Sessao s) throws JSONException {
        JSONArray lista = new JSONArray();
        JSONArray perfis = s.usuario.getJSONArray("perfis");
        for (int i = 0; i < perfis.length(); i++) {
            JSONObject p = new JSONObject(perfis.getJSONObject(i).toString());
            String dev = vinculos.get(p.getInt("id_perfis"));
            lista.put(p.put("logado", dev != null && !dev.equals(s.device)));
        }
        return sucesso(new JSONObject().put("data", lista).put("cdnperfil", url() + "/static/perfil/")
                .put("cdnhighlight", url() + "/static/highlight/"));
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private JSONObject catalogo(String email, int idPerfil) throws JSONException {
        List<Integer> favs = favoritosDe(idPerfil);
        Map<String, Long> pos = posicoesDe(idPerfil);
        JSONObject titulos = new JSONObject(dados.getJSONObject("titulos").toString());
        JSONArray minhalista = new JSONArray();
        for (Integer id : favs) {
            if (titulos.has(String.valueOf(id))) {
                minhalista.put(id);
            }
        }
        JSONObject home = new JSONObject(dados.getJSONObject("home").toString()).put("minhalista", minhalista);
        for (Iterator<String> k = titulos.keys(); k.hasNext(); ) {
            JSONObject t = titulos.getJSONObject(k.next());
            t.put("favorito", favs.contains(t.getInt("id")) ? 1 : 0);
            t.put("disponivel", disponivel(email, t));
        }
        JSONObject series = new JSONObject(dados.getJSONObject("series").toString());
        for (Iterator<String> k = series.keys(); k.hasNext(); ) {
            JSONObject temporadas = series.getJSONObject(k.next()).getJSONObject("temporadas");
            for (Iterator<String> kt = temporadas.keys(); kt.hasNext(); ) {
                JSONObject temp = temporadas.getJSONObject(kt.next());
                temp.put("disponivel", disponivel(email, temp));
                JSONObject videos = temp.getJSONObject("videos");
                for (Iterator<String> kv = videos.keys(); kv.hasNext(); ) {
                    JSONObject v = videos.getJSONObject(kv.next());
                    v.put("assistido", pos.getOrDefault(v.getString("id_kaltura"), 0L));
                    v.put("favorito", favs.contains(v.getInt("id")) ? 1 : 0);
                }
            }
        }
        JSONArray banners = new JSONArray(dados.getJSONArray("banners").toString());
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            b.put("favorito", new JSONObject().put("status", favs.contains(b.getInt("id")) ? 1 : 0));
        }
        return new JSONObject().put("ks", dados.getString("ks")).put("home", home)
                .put("generos", dados.getJSONArray("generos")).put("alugue", dados.getJSONArray("alugue"))
                .put("titulos", titulos).put("series", series).put("banners", banners);
    }

    private JSONObject favoritar(int idPerfil, String itemId) throws JSONException {
        int item = Integer.parseInt(itemId.trim());
        if (titulo(itemId) == null && video(item) == null) {
            return new JSONObject().put("error", "Item inválido.");
        }
        List<Integer> favs = favoritosDe(idPerfil);
        int status = favs.remove(Integer.valueOf(item)) ? 0 : 1;
        if (status == 1) {
            favs.add(0, item);
        }
        return sucesso(new JSONObject().put("favorito", new JSONObject().put("status", status).put("item_id", item)));
    }

    private JSONObject expira(String email, String idTitle) throws JSONException {
        JSONObject t = titulo(idTitle);
        JSONObject r = new JSONObject().put("success", true);
        if (t == null) {
            return r.put("canaccess", false).put("message", "Título não encontrado.");
        }
        Long ate = alugueisDe(email).get(t.getInt("id"));
        if (ate != null && ate > agora()) {
            return r.put("canaccess", true).put("message", "Disponível até " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(ate)));
        }
        if (disponivel(email, t)) {
            return r.put("canaccess", true).put("message", "Incluído na sua assinatura");
        }
        return r.put("canaccess", false).put("message", "Disponível para aluguel");
    }

    // ---- rental ------------------------------------------------------------------------------

    private JSONObject preco(String email, Map<String, String> f) throws JSONException {
        JSONObject t = titulo(f.get("id_title"));
        JSONObject temp = t == null ? null : temporada(t.getInt("id"), f.get("id_season"));
        temporadaPreco.put(email, temp == null ? 0 : temp.getInt("id"));
        JSONObject item = temp != null ? temp : t;
        if (t == null || !alugavel(email, t, item)) {
            return new JSONObject().put("success", false);
        }
        return new JSONObject().put("success", true).put("price", item.getString("preco"));
    }

    private JSONObject comprar(JSONObject u, Map<String, String> f) throws JSONException {
        String email = u.getString("email");
        JSONObject t = titulo(f.get("item_id"));
        JSONObject item = t == null ? null : item(email, t);
        if (t == null || !alugavel(email, t, item)) {
            return falha("Este título não está mais disponível para aluguel.", "404");
        }
        String cupom = f.getOrDefault("cupom", "").trim();
        if (!cupom.isEmpty() && !cupons.containsKey(cupom)) {
            return falha("Cupom inválido.", "400");
        }
        boolean gratis = !cupom.isEmpty() && comDesconto(item, cupons.get(cupom)).equals("0.00");
        if (!gratis) {
            String metodo = f.getOrDefault("payment_method_code", "");
            if (metodo.equals("credit_card_token") && u.optString("cartao", "").isEmpty()) {
                return falha("Nenhum cartão salvo.", "400");
            }
            if (metodo.equals("credit_card") && (f.getOrDefault("numero_cartao", "").isEmpty()
                    || f.getOrDefault("codigo_seguranca", "").isEmpty())) {
                return falha("Dados do cartão incompletos.", "400");
            }
            if (!pagamentos) {
                return falha("Pagamento não autorizado.", "402");
            }
        }
        alugueisDe(email).put(item.getInt("id"), agora() + ALUGUEL_MS);
        temporadaPreco.remove(email);
        return new JSONObject().put("status", true);
    }

    /** The item being rented: the season of the title asked by /title/price, else the title. */
    private JSONObject item(String email, JSONObject t) throws JSONException {
        JSONObject temp = temporada(t.getInt("id"), String.valueOf(temporadaPreco.getOrDefault(email, 0)));
        return temp != null ? temp : t;
    }

    /** The item's price less desconto %, formatted as the other prices ("0.00"). */
    private static String comDesconto(JSONObject item, int desconto) throws JSONException {
        return new BigDecimal(item.getString("preco")).multiply(BigDecimal.valueOf(100 - desconto))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** TVOD item (title or season) of a title that is in the rental lists and not rented now. */
    private boolean alugavel(String email, JSONObject t, JSONObject item) throws JSONException {
        if (!item.getString("availability").equals("TVOD") || disponivel(email, item)) {
            return false;
        }
        JSONArray alugue = dados.getJSONArray("alugue");
        for (int i = 0; i < alugue.length(); i++) {
            JSONArray ids = alugue.getJSONArray(i).getJSONArray(1);
            for (int j = 0; j < ids.length(); j++) {
                if (ids.getInt(j) == t.getInt("id")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A title or season is playable when it is not TVOD or the user's rental has not ended. */
    private boolean disponivel(String email, JSONObject item) throws JSONException {
        return !item.getString("availability").equals("TVOD")
                || alugueisDe(email).getOrDefault(item.getInt("id"), 0L) > agora();
    }

    // ---- look-ups ----------------------------------------------------------------------------

    private JSONObject titulo(String id) throws JSONException {
        return id == null ? null : dados.getJSONObject("titulos").optJSONObject(id.trim());
    }

    private JSONObject temporada(int idTitulo, String idSeason) throws JSONException {
        JSONObject serie = dados.getJSONObject("series").optJSONObject(String.valueOf(idTitulo));
        if (serie == null || idSeason == null) {
            return null;
        }
        JSONObject temporadas = serie.getJSONObject("temporadas");
        for (Iterator<String> k = temporadas.keys(); k.hasNext(); ) {
            JSONObject temp = temporadas.getJSONObject(k.next());
            if (String.valueOf(temp.getInt("id")).equals(idSeason.trim())) {
                return temp;
            }
        }
        return null;
    }

    private JSONObject video(int id) throws JSONException {
        JSONObject series = dados.getJSONObject("series");
        for (Iterator<String> k = series.keys(); k.hasNext(); ) {
            JSONObject temporadas = series.getJSONObject(k.next()).getJSONObject("temporadas");
            for (Iterator<String> kt = temporadas.keys(); kt.hasNext(); ) {
                JSONObject videos = temporadas.getJSONObject(kt.next()).getJSONObject("videos");
                for (Iterator<String> kv = videos.keys(); kv.hasNext(); ) {
                    JSONObject v = videos.getJSONObject(kv.next());
                    if (v.getInt("id") == id) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    private JSONObject usuario(String email) {
        for (int i = 0; email != null && i < usuarios.length(); i++) {
            if (usuarios.optJSONObject(i).optString("email").equalsIgnoreCase(email.trim())) {
                return usuarios.optJSONObject(i);
            }
        }
        return null;
    }

    /** The form's id_perfil when that profile belongs to the session's user, else null. */
    private Integer idPerfil(Sessao s, Map<String, String> f) throws JSONException {
        JSONArray perfis = s.usuario.getJSONArray("perfis");
        for (int i = 0; i < perfis.length(); i++) {
            if (perfis.getJSONObject(i).getString("id_perfis").equals(f.getOrDefault("id_perfil", "").trim())) {
                return perfis.getJSONObject(i).getInt("id_perfis");
            }
        }
        return null;
    }

    private int proximoPerfil() throws JSONException {
        int max = 0;
        for (int i = 0; i < usuarios.length(); i++) {
            JSONArray perfis = usuarios.getJSONObject(i).getJSONArray("perfis");
            for (int j = 0; j < perfis.length(); j++) {
                max = Math.max(max, perfis.getJSONObject(j).getInt("id_perfis"));
            }
        }
        return max + 1;
    }

    private boolean ticketLivre(String codigo) {
        return codigo != null && Boolean.FALSE.equals(tickets.get(codigo.trim()));
    }

    private String abrirSessao(JSONObject u, String device) {
        Sessao s = new Sessao();
        s.usuario = u;
        s.device = device;
        String token = novoToken();
        sessoes.put(token, s);
        return token;
    }

    private List<Integer> favoritosDe(int idPerfil) {
        return favoritos.computeIfAbsent(idPerfil, k -> new ArrayList<>());
    }

    private Map<String, Long> posicoesDe(int idPerfil) {
        return posicoes.computeIfAbsent(idPerfil, k -> new HashMap<>());
    }

    private Map<Integer, Long> alugueisDe(String email) {
        return alugueis.computeIfAbsent(email.toLowerCase(), k -> new HashMap<>());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The host's real clock (Robolectric redirects System.currentTimeMillis() to its own). */
    private static long agora() {
        return Instant.now().toEpochMilli();
    }

    private static String novoToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject sucesso(JSONObject conteudo) throws JSONException {
        return new JSONObject().put("success", conteudo);
    }

    private static JSONObject erroMsg(String mensagem) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", mensagem));
    }

    private static JSONObject falha(String msg, String code) throws JSONException {
        return new JSONObject().put("status", false).put("msg", msg).put("code", code);
    }

    private static Map<String, String> lerForm(String texto) {
        Map<String, String> form = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) {
            return form;
        }
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void enviar(HttpExchange ex, String tipo, byte[] corpo) throws IOException {
        enviar(ex, tipo, corpo, 200);
    }

    private static void enviar(HttpExchange ex, String tipo, byte[] corpo, int status) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(corpo);
        }
    }
}
