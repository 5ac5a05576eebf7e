/*
 * Renders the launched screen to a PNG file. Native graphics mode draws real pixels, and the decor
 * view is drawn into a bitmap of its own laid-out size.
 */
package pl.weldevo.bestequalizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (AppHost: the service created, its binder registered for
 * binding; MainActivity launched past the splash) and writes its main screen to
 * target/main-screen.png. Run it with the README's start command; it asserts nothing and is not
 * one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp-xhdpi")
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        AppHost.startService();
        View screen = AppHost.launch().get().getWindow().getDecorView();

        // The qualifiers give 600 by 960 dp at xhdpi, which is 2 pixels per dp, so a full-window
        // decor view is 1200 by 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
