/*
 * Lets the app be run from a main method: JUnit runs the single test under Robolectric with native
 * graphics, so the launched window can be laid out, drawn into a real bitmap and saved as a PNG.
 * awaitPreview is also what the other tests use to wait for a launch.
 */
package com.belvalix.wallpaper.color;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric, and draws its window into target/screen.png.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // JUnitCore.main runs the test and exits the JVM with its result.
        JUnitCore.main(Start.class.getName());
    }

    /** Runs the main looper until the preview that WallpaperLoader decodes is shown. */
    static void awaitPreview(RedAppWallpaper app) throws InterruptedException {
        ImageView preview = app.findViewById(R.id.wallpaper);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 500 times at 10 ms each, about five seconds, idling the looper after each
        // sleep so a posted preview can reach the view. If none arrives, it returns without
        // failing.
        for (int i = 0; i < 500 && preview.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        RedAppWallpaper app = Robolectric.buildActivity(RedAppWallpaper.class).setup().get();
        awaitPreview(app);
        View root = app.getWindow().getDecorView();
        // An exact 480 by 800 measure and layout give the window a size before it is drawn, since
        // no real screen sizes it here.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The gallery holds " + ((Gallery) app.findViewById(R.id.gallery)).getCount()
                + " wallpapers; the screen is drawn in " + file.getAbsolutePath());
    }
}
