/*
 * Base for the app's Robolectric tests. Before each test it starts a ServidorBackend, points
 * Globals.apiurl and imgcdn at it, routes AsyncTasks into a PausedExecutorService and resets the
 * Globals statics that outlive a test in the same process. Helpers then play the user's steps:
 * logar saves a login and follows ActivityLoad to the home, abrirTitulo taps a poster, seguir
 * opens whatever the app last started, and esperar runs background and main-looper work until both
 * are idle. postar and outroAparelhoEscolhe talk to the server over HTTP as a second device, so
 * server state can change beside the app. After each test, image work is waited out and the server
 * stopped.
 */
package br.tv.watch.watchbrasil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ThreadPoolExecutor;

import backend.ServidorBackend;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, with the app's AsyncTasks queued
 * on a PausedExecutorService that esperar() drains.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    /** The data file's user and its one profile. */
    protected static final String EMAIL = "ana@exemplo.com.br", SENHA = "Senha123";
    /**
     * Profile id of the data file's user, sent in positions and profile choices.
     */
    protected static final int PERFIL = 5;

    /**
     * A new instance per test; tests read saved positions and favorites from it and make routes
     * fail through it.
     */
    protected ServidorBackend servidor;
    /**
     * Holds the app's AsyncTasks until esperar runs them, so each test decides when requests
     * complete.
     */
    protected PausedExecutorService bg;
    /**
     * Last activity opened through abrir, including those reached by seguir.
     */
    protected Activity atual;

    @Before
    public void preparar() throws Exception {
        servidor = ServidorBackend.iniciar();
        Globals.apiurl = servidor.url();
        Globals.imgcdn = servidor.url() + "/img/";
        bg = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(bg);
        // A fixed ANDROID_ID, so the device id the app sends is the same in every run.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "aparelho-teste");
        // Globals fields are static and survive between tests in one JVM, so each one the app
        // reads is reset here; titlepos null means no position has been read.
        Globals.reset();
        Globals.stack = new Stack<String[]>();
        Globals.token = null;
        Globals.email = null;
        Globals.senha = null;
        Globals.ticket = "";
        Globals.jsonperfil = null;
        Globals.jsonperfis = new JSONArray();
        Globals.primeiroperfil = true;
        Globals.cdnperfil = "";
        Globals.cdnhighlight = "";
        Globals.titlepos = null;
        Globals.ctplayer = 0;
    }

    @After
    public void encerrar() throws Exception {
        // Images are waited out while the server still answers, then the executor and the server
        // are shut down.
        esperarImagens();
        bg.shutdown();
        servidor.parar();
    }

    /**
     * Picasso is one instance for the whole run: its image work of this test must end here, or a
     * late result lands on the main looper of the next test.
     */
    private static void esperarImagens() throws Exception {
        // Reflection reaches Picasso's private dispatcher and its executor, whose active and
        // queued counts show whether image work remains.
        Field dispatcher = Picasso.class.getDeclaredField("dispatcher");
        dispatcher.setAccessible(true);
        Object d = dispatcher.get(Picasso.with(app()));
        Field service = d.getClass().getDeclaredField("service");
        service.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) service.get(d);
        // Waits at most 500 × 10 ms, about 5 s, and returns without failing if work is still left.
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the queued requests and the main looper until nothing is left. */
    protected void esperar() {
        // Each pass runs the queued requests and then the looper; looper callbacks can queue new
        // requests, so the loop repeats until the executor is empty.
        do {
            bg.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (bg.hasQueuedTasks());
    }

    protected <T extends Activity> T abrir(Class<T> classe) {
        return abrir(classe, new Intent(app(), classe));
    }

    protected <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        T a = Robolectric.buildActivity(classe, intent).setup().get();
        atual = a;
        esperar();
        return a;
    }

    /** Opens the last activity the app started (the screen the user now sees), or null. */
    @SuppressWarnings("unchecked")
    protected Activity seguir() throws Exception {
        Intent ultimo = null;
        // Keeps only the last intent started since the previous drain; returns null when nothing
        // was started, which tests use to assert no screen opened.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) ultimo = i;
        if (ultimo == null) return null;
        return abrir((Class<Activity>) Class.forName(ultimo.getComponent().getClassName()), ultimo);
    }

    /** Saves a login as a previous session would have, so ActivityLoad logs in by itself. */
    protected void salvarLogin(String email, String senha, String perfil) {
        // commit writes at once, so ActivityLoad finds the login as soon as abrir creates it.
        app().getSharedPreferences(app().getString(R.string.keysharepreferences), Context.MODE_PRIVATE).edit()
                .putString(app().getString(R.string.keypreferencesemail), email)
                .putString(app().getString(R.string.keypreferencessenha), senha)
                .putString(app().getString(R.string.keypreferencesperfil), perfil)
                .commit();
    }

    /** Starts the app with the data file's user saved, and lands on the logged-in home. */
    protected ActivityHomeLogada logar() throws Exception {
        salvarLogin(EMAIL, SENHA, String.valueOf(PERFIL));
        abrir(ActivityLoad.class);
        return (ActivityHomeLogada) seguir();
    }

    /** From the logged-in home, taps the poster that carries this title id and opens the title. */
    protected ActivityVideo abrirTitulo(Activity home, int id) throws Exception {
        // Posters carry their title id as an Integer tag, so the boxed int finds the matching one.
        home.getWindow().getDecorView().findViewWithTag(id).performClick();
        esperar();
        Activity video = seguir();
        assertEquals(ActivityVideo.class, video.getClass());
        assertEquals(Integer.valueOf(id), Globals.title);
        return (ActivityVideo) video;
    }

    /** Taps the button showing exactly this text (the layout's onClick) and waits. */
    protected void tocar(Activity a, String texto) {
        botao(a, texto).performClick();
        esperar();
    }

    protected static Button botao(Activity a, String texto) {
        ArrayList<View> vs = new ArrayList<>();
        // findViewsWithText matches case-insensitive parts of the text, so the loop keeps only a
        // Button whose text equals texto exactly.
        a.getWindow().getDecorView().findViewsWithText(vs, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View v : vs) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) return (Button) v;
        }
        fail("Sem o botão " + texto + " em " + a.getClass().getSimpleName());
        return null;
    }

    /** Presses OK on the latest dialog. */
    protected void ok() {
        ((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sends a form to the backend stand-in as another client would (token may be null). */
    protected String postar(String caminho, String token, String corpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(servidor.url() + caminho).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // deviceid "outro-aparelho" differs from the app's ANDROID_ID, so the server sees a second
        // device.
        c.setRequestProperty("deviceid", "outro-aparelho");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(corpo.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as UTF-8; HttpURLConnection's getInputStream throws on an error
        // status, so a failing call ends the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Another device logs in with the data file's user and chooses this profile. */
    protected void outroAparelhoEscolhe(int perfil) throws Exception {
        String token = new JSONObject(postar("/auth/login", null, "email=" + EMAIL + "&password=" + SENHA))
                .getJSONObject("success").getString("token");
        // The same device name goes in the form's token field when the profile is chosen.
        postar("/profile/choose", token, "id_perfil=" + perfil + "&token=outro-aparelho");
    }

    protected static String mensagem(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static Dialog dialogo() {
        // Any dialog shown last in this test, not only AlertDialogs; callers cast it where they
        // need buttons.
        return ShadowDialog.getLatestDialog();
    }

    /** The spinner Loader shows in the screen's R.id.load while a request runs, or null. */
    protected static View carregando(Activity a) {
        ViewGroup load = a.findViewById(R.id.load);
        // Only the first child of R.id.load counts, and only while visible; an empty container
        // also gives null.
        View p = load.getChildCount() == 0 ? null : load.getChildAt(0);
        return p != null && p.getVisibility() == View.VISIBLE ? p : null;
    }
}
