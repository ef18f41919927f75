/*
 * Runs the whole first run once, from launch through login to MainActivity, and reports the result
 * on standard output: the home screen's class, every visible non-empty text in its view tree, and
 * the path of a PNG of the decor view. NATIVE graphics mode draws real pixels into the bitmap. Any
 * failure while drawing or saving is printed and does not fail the test, and the servers are
 * stopped in finally whatever happens.
 */
package com.quanenor.tma;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in servers on loopback and runs the app's first
 * run under Robolectric, from the launcher's StartActivity to the home screen, then prints that
 * screen and its visible texts and saves a screenshot of it as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        AppRun run = new AppRun();
        try {
            // A fixed phone number; enterPhone adds the leading plus sign when it types it.
            Activity home = run.firstRun("48600700800");
            View root = home.getWindow().getDecorView();
            System.out.println("Screen: " + home.getClass().getName());
            printTexts(root);
            try {
                // The decor view must already be laid out: a width or height of 0 makes
                // createBitmap throw, and the catch below turns that into a printed line.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // FileOutputStream does not create the target directory, so it must already exist,
                // or the save fails into the same catch.
                try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: target/home-screen.png");
            } catch (Throwable e) {
                System.out.println("No screenshot here: " + e);
            }
        } finally {
            run.stop();
        }
    }

    /**
     * Walks the tree depth first and prints a TextView before its children. isShown also requires
     * every ancestor to be visible, so texts inside hidden containers are skipped.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
