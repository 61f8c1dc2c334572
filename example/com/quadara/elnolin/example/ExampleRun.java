/*
 * Drives the example game end to end inside one Robolectric test. A local backend is started and
 * its URL goes into a system property. The app token is copied from the example manifest into the
 * package meta-data, and INTERNET is granted. GameActivity is then built, and the main looper is
 * pumped until the SDK holds a product list or 15 seconds pass. The Activity the game started is
 * built from its Intent, and its decor view is laid out at 720 by 1280 and drawn into a PNG before
 * the backend stops.
 */
package com.quadara.elnolin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the example game under Robolectric against the backend replacement: the SDK starts, the
 * login screen opens, and a picture of it goes to target/example-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Started before anything else, since its url() is what the SDK is pointed at below.
        BackendServer backend = new BackendServer(0).start();
        // Set before GameActivity is built, because the SDK's init runs in that Activity's
        // onCreate.
        System.setProperty("elnolin.server", backend.url());
        // the meta-data of the game's manifest, as the Android build would merge it
        Matcher token = Pattern.compile("elnolin_app_token\" android:value=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("example/AndroidManifest.xml"))));
        // find() must run before group(1); if the manifest has no such entry, group(1) throws
        // IllegalStateException.
        token.find();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("elnolin_app_token", token.group(1));
        // the permission the SDK's manifest asks for, granted as an install grants it
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        // The loop ends on a product list or after 15 s; on timeout the run carries on without
        // failing.
        while (ElnolinSdk2.getInstance().getProductList() == null && System.currentTimeMillis() < end) {
            // idleFor moves the paused main looper's clock on by 50 ms and runs what is due; the
            // sleep gives other threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The Intent the game last started; Elnolin2Activity finishes at once if it carries no
        // ActivityBundle.
        Elnolin2Activity login = Robolectric.buildActivity(Elnolin2Activity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = login.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Measured and laid out at the same 720 by 1280 as the bitmap, so the whole screen lands
        // in the picture.
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/example-login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] login screen written to target/example-login.png");
        backend.stop();
    }
}
