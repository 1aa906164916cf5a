package com.branera.amplifi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.branera.amplifi.ui.music.JamTracksTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the cloud server stand-in and the app from the
 * manifest's launcher, follows the app's own hand-overs, prints the visible texts of the screen it
 * reaches and writes a screenshot. It asserts nothing.
 * <p>Options (system properties): start.user=NAME (a stored, logged-in user), start.data=URI (a
 * VIEW intent's data, e.g. a tone link), start.screenshot=FILE.</p>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // the server keeps a jam-track zip for each category the app downloads
        File jam = new File("target/jam");
        jam.mkdirs();
        int toneId = 9001;
        for (String name : new String[] {"Blues", "Country", "Funk", "Jazz", "Metal", "Rock1", "Rock2"}) {
            JamTracksTest.jamZip(new File(jam, name + ".zip"), name, new String[] {name + " Groove"},
                    new Object[][] {{toneId++, name + " Tone", name + " Groove"}});
        }
        AppRunner.server().setJamFolder(jam);
        String user = System.getProperty("start.user");
        if (user != null && !user.isEmpty()) {
            AppRunner.storeUser(user);
        }
        String data = System.getProperty("start.data");
        Activity activity = AppRunner.start(data == null || data.isEmpty() ? null : data);

        System.out.println("== screen: " + activity.getClass().getSimpleName());
        for (String text : AppRunner.visibleTexts(activity)) {
            System.out.println("   " + text);
        }

        File file = new File(System.getProperty("start.screenshot", "target/start.png"));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
