package com.teltario.drawres;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the activity tests share: images to start with, touches, and the result's image.
 */
public class TestSupport {
    /**
     * A PNG of the given size on white, with one black rectangle.
     */
    public static File png(int width, int height, int left, int top, int right, int bottom) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The clip limits the black fill to left..right by top..bottom, right and bottom
        // exclusive; png(100, 80, 20, 10, 60, 50) gives a 40 x 40 black square.
        canvas.clipRect(left, top, right, bottom);
        canvas.drawColor(Color.BLACK);
        // nanoTime keeps the files of separate calls apart.
        File file = new File(Environment.getExternalStorageDirectory(), "test" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Runs the main looper for the given time, giving background tasks the chance to post to it.
     */
    public static void idle(long millis) throws InterruptedException {
        // Runs millis / 50 + 1 rounds, so idle(0) still runs one 50 ms round and idle(300) runs
        // seven.
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * A finger down at the first point, moving through the others, up at the last.
     */
    public static void touch(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Values come as x, y pairs: the first is down, the last up, the rest moves; a single
            // pair gives only a down. Event times step by i ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets what the touches posted to the main looper run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The image that a finished activity returned as its result's file URI.
     */
    public static Bitmap resultImage(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
    }
}
