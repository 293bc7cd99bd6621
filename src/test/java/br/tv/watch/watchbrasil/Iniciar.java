/*
 * Runs the app's start path once and saves a picture of where it ends up. It opens ActivityLoad
 * and keeps the last screen seguir() gives until seguir() returns null. It then lets queued image
 * work finish, lays out the decor view at the display size and renders it to a PNG. NATIVE
 * graphics mode makes Robolectric draw real pixels into the bitmap.
 */
package br.tv.watch.watchbrasil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): plays the host's part. It starts the backend stand-in on a free
 * loopback port, launches ActivityLoad, follows the screens it opens, prints the name of the
 * screen reached and writes its picture to target/ActivityXxx.png. The test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar extends TesteBase {

    @Test
    public void iniciar() throws Exception {
        Activity tela = abrir(ActivityLoad.class);
        for (Activity a; (a = seguir()) != null; ) tela = a;
        // Picasso hands its images over on delayed messages: let the clock run a little.
        for (int i = 0; i < 60; i++) {
            // Sixty rounds of 50 ms advance the paused main clock 3 s in all. The 20 ms real
            // sleeps give image-loading threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        String nome = tela.getClass().getSimpleName();
        DisplayMetrics dm = tela.getResources().getDisplayMetrics();
        View raiz = tela.getWindow().getDecorView();
        // Measuring and laying out at exactly the display's pixel size gives the view tree the
        // same bounds as the bitmap, so the drawing fills the picture.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bmp));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/" + nome + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Tela: " + nome + " (" + png + ")");
    }
}
