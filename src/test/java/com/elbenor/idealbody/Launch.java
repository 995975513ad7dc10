/*
 * Starts MainActivity in Robolectric with native graphics on a 360 by 640 dp xhdpi screen, lets it
 * settle, and saves a PNG of the whole window. It runs through JUnit but asserts nothing.
 */
package com.elbenor.idealbody;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test: `mvn -B test -Dtest=Launch` starts MainActivity in Robolectric as the
 * launcher would and writes its window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second of main-looper time lets posted layout and start-up work run before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view captures the toolbar, the drawer content and the fragment
        // together.
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and PNG compression ignores the quality
        // argument of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
