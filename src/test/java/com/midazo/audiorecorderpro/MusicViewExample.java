/*
 * Puts a MusicView inside a Robolectric activity drawn with native graphics, starts it, steps it
 * through each volume in the "volumes" system property and saves a PNG after each one, then stops
 * it and saves one last PNG. Each picture comes from frames(), which draws and advances the main
 * looper in turns, so the saved image is the view after that much animation.
 */
package com.midazo.audiorecorderpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The host app's part: shows a MusicView, feeds it volumes and saves what it draws.
// mvn -B test -Dtest=MusicViewExample -Dvolumes=0.3,1
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicViewExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicView view = new MusicView(activity);
        activity.setContentView(view);
        // Runs the pending layout so the view has a real width and height before frames() sizes
        // its bitmap from them.
        shadowOf(Looper.getMainLooper()).idle();
        view.start();
        int picture = 0;
        // Falls back to "0.5,1" when the property is unset, and a malformed entry throws
        // NumberFormatException; with "0.3,1" this writes pictures 1 and 2, and the stop adds
        // picture 3.
        for (String volume : System.getProperty("volumes", "0.5,1").split(",")) {
            view.setVolume(Float.parseFloat(volume));
            save(frames(view), ++picture);
        }
        view.stop();
        save(frames(view), ++picture);
    }

    // Draws as Android does after each invalidate(), then lets the 50 ms pass
    private static Bitmap frames(MusicView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty draws 50 ms apart cover one second of animation; erasing to white first means
        // only the last draw shows in the saved bitmap.
        for (int i = 0; i < 20; i++) {
            bitmap.eraseColor(Color.WHITE);
            view.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return bitmap;
    }

    private static void save(Bitmap bitmap, int picture) throws Exception {
        // Needs an existing target directory and overwrites the same numbered files on every run.
        try (FileOutputStream out = new FileOutputStream("target/musicview-" + picture + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
