/*
 * Resolves the launcher activity from the package manager's launch intent and drives it through
 * its whole lifecycle. It then polls the main looper until every attached thumbnail has a
 * drawable, since they appear only after posted work runs. NATIVE graphics mode makes draw()
 * render real pixels into the saved bitmap.
 */
package com.mivorio.dev623844.app716396;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher intent with Robolectric as the host, prints what the index
 * screen holds and writes a PNG of its window to target/start-screen.png. Run by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        int loaded = 0;
        // Stops once every attached child shows an image, or after 200 rounds of 10 ms sleeps.
        // With no children the loop never runs.
        for (int i = 0; i < 200 && loaded < grid.getChildCount(); i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
            // Recounted from zero each round, because children may be rebound between rounds.
            loaded = 0;
            for (int c = 0; c < grid.getChildCount(); c++) {
                ImageView thumbnail = grid.getChildAt(c).findViewById(R.id.thumbnail);
                loaded += thumbnail.getDrawable() != null ? 1 : 0;
            }
        }
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        // The adapter count covers every item, while loaded counts only attached children.
        System.out.println("Thumbnails: " + grid.getAdapter().getItemCount() + " (" + loaded + " shown)");

        View window = activity.getWindow().getDecorView();
        // Sized to the decor view as laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory; the stream fails if target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
