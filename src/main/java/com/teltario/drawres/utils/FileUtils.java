package com.teltario.drawres.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the graffiti board: the paths behind image URIs, and the temp folder that holds the
 * copies and the images it sends.
 */
public class FileUtils {

    /**
     * Made on every call so writers never find it missing; mkdirs gives false, not an error, when
     * it exists.
     */
    private static File getTempDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "graffiti_temp");
        dir.mkdirs();
        return dir;
    }

    private static File newTempFile(String extension) {
        // nanoTime keeps two files made in the same millisecond apart; extension "" gives a name
        // with no extension.
        return new File(getTempDir(), System.currentTimeMillis() + "_" + System.nanoTime() + extension);
    }

    /**
     * The file path behind a file:// URI, a plain path, or a content:// URI whose media-store row
     * has its DATA column; "" otherwise.
     */
    public static String getRealFilePath(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        // With no scheme the string is already a path.
        if (scheme == null) {
            return uriString;
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // For an opaque URI such as file:photo.png getPath gives null, and that null is
            // returned.
            return uri.getPath();
        }
        String path = "";
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                // No row, or a null DATA column, leaves the empty result.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Copies what the URI holds into the temp folder; the copy's path, or null when it can't be read.
     */
    public static String copyByUri(Context context, Uri uri) {
        File file = newTempFile("");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies until read gives -1 (or 0).
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG into the temp folder and gives its path.
     */
    public static String copyFromBitmap(Bitmap bitmap) throws IOException {
        File file = newTempFile(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Empties the temp folder.
     */
    public static void deleteTemp() {
        File[] files = getTempDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries go, and a failed delete is ignored.
                file.delete();
            }
        }
    }
}
