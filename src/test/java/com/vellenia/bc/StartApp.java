/*
 * Runs the app once end to end under Robolectric on a fixed 360x640dp xhdpi screen with native
 * graphics. It resets the shared test state, starts the backend and logs in to reach MainActivity.
 * It then lets the main looper run for six seconds, prints every text on the main screen and
 * renders the window into a PNG file. The backend is stopped at the end.
 */
package com.vellenia.bc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vellenia.bc.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start (README): the backend stand-in, then the app from its launcher through login; prints
 * the main screen's texts and writes its picture to target/start/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.reset();
        AppRun.backend();
        MainActivity main = AppRun.login().get();
        // Idling lets delayed start-up work, such as ad loads, finish before the texts and the
        // picture are taken.
        AppRun.idle(6000);
        System.out.println("---- main screen ----");
        System.out.print(AppRun.texts(main));
        System.out.println("---------------------");
        File png = picture(main.getWindow().getDecorView(), "main");
        System.out.println("picture: " + png.getAbsolutePath());
        BackendServer.stop();
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of the view's current size. The view must already be
     * laid out, because a zero width or height makes createBitmap throw.
     */
    static File picture(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start when it is missing. The result is ignored, since the directory may
        // already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
