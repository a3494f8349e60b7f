package com.teltario.drawres;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.teltario.drawres.activities.cropimage.CropImageActivity;
import com.teltario.drawres.activities.graffitiboard.GraffitiBoardActivity;
import com.teltario.drawres.activities.imagepreview.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, in the Android launcher's part: starts the activity named by -Dactivity with the
 * data URI -Duri and the extras -Dextras=key=value,..., lets its looper run for 3 s, saves a
 * screenshot of its window as target/ACTIVITY.png and prints whether it finished, with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "GraffitiBoardActivity");
        Class<? extends Activity> type = null;
        // Matched by simple name, so -Dactivity=CropImageActivity picks that class.
        for (Class<? extends Activity> c : java.util.Arrays.asList(GraffitiBoardActivity.class, ImagePreviewActivity.class, CropImageActivity.class)) {
            if (c.getSimpleName().equals(name)) {
                type = c;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (System.getProperty("uri") != null) {
            intent.setData(Uri.parse(System.getProperty("uri")));
        }
        // Split on commas, then at the first '=', so a value may hold '=' but not ','; entries
        // without '=' are skipped, and all values are strings.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        // setup runs create, start, postCreate, resume and visible, so the decor view is laid out
        // before the screenshot.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of 100 ms give the 3 s of looper time; the real 20 ms sleep lets worker
        // threads finish before the next round.
        for (int i = 0; i < 30; i++) {
            // background tasks post their results to the main looper while it runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        // A decor of zero width or height makes createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        // Relative to the working directory; target/ must already exist.
        String path = "target/" + name + ".png";
        FileOutputStream out = new FileOutputStream(path);
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(name + ": screenshot " + path);
        if (activity.isFinishing()) {
            System.out.println(name + " finished: result code " + shadowOf(activity).getResultCode() + ", data " + shadowOf(activity).getResultIntent());
        } else {
            System.out.println(name + " is running");
        }
    }
}
