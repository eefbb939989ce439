/*
 * Renders the first screen once for viewing and asserts nothing; the server's files are kept under
 * target, so they remain after the run.
 */
package com.mivinex.lab.app_accelerator;

import android.graphics.Bitmap;
import android.view.View;

import com.mivinex.plugin.statistics.common.Config;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the stand-in server, points the app at it,
 * launches MainActivity as a device would, prints the texts on the screen and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File folder = new File("target/stand-in");
        // mkdirs also creates target when it is missing and does nothing if the folder exists, so
        // repeated runs reuse it.
        folder.mkdirs();
        StandInServer server = new StandInServer(folder);
        server.useAsProxy();
        Config.serverUrl = server.url();
        Host.ownTaskInFront();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
            // Runs all work queued on the main looper, so texts set by posted tasks appear before
            // printing.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.print(Host.texts(root));
            // An exact 480 by 800 measure and layout sizes the view tree to the bitmap before it
            // is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/main-screen.png");
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen written to target/main-screen.png");
        } finally {
            server.stop();
        }
    }
}
