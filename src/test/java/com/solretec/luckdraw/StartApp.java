/*
 * Walks the app from its launcher screen through every screen it starts, under Robolectric with
 * native graphics. start follows each Intent the app sends with TestSupport.follow and prints the
 * screen it leaves. After a quiet spell it prints the last screen and saves it as a PNG. save
 * refuses a picture whose sampled pixels are all one colour.
 */
package com.solretec.luckdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (not a test; the test command skips it): starts the server replacement, launches the
 * manifest's launcher Activity, runs the main looper through the splash, prints each screen it reaches
 * with its texts and saves a picture of the last one as target/start.png. Run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + TestSupport.server());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = TestSupport.follow(launch);
        // A screen is left behind when it starts the next one; 10 s of app time without one ends the run.
        for (int quiet = 0; quiet < 100; quiet++) {
            TestSupport.idleFor(100);
            // Real time for background threads, such as HTTP replies, to post their results.
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                print(screen);
                screen = TestSupport.follow(next);
                quiet = 0;
            }
        }
        print(screen);
        // build.dir chooses the folder, or target when it is not set.
        save(screen.getWindow().getDecorView(),
                new File(System.getProperty("build.dir", "target"), "start.png"));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + TestSupport.texts(screen));
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int first = bitmap.getPixel(0, 0);
        boolean plain = true;
        // Samples every 4th pixel in both directions and stops at the first one that differs from
        // the top-left pixel.
        for (int y = 0; y < bitmap.getHeight() && plain; y += 4) {
            for (int x = 0; x < bitmap.getWidth() && plain; x += 4) {
                plain = bitmap.getPixel(x, y) == first;
            }
        }
        if (plain) {
            throw new AssertionError("the picture of " + view + " is blank");
        }
        // Creates the folder if the build has not made it yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
    }
}
