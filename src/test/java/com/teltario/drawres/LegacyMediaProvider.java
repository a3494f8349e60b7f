package com.teltario.drawres;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's side: the device's media store as an app with legacy external storage (the
 * manifest's targetSdkVersion 28) has it. A row keeps the _data path that the app gives it, and
 * its stream is that file, or a file of its own. Robolectric's own media store refuses _data, as
 * a device does only under scoped storage.
 */
public class LegacyMediaProvider extends ContentProvider {
    private final List<ContentValues> mRows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so later changes to the caller's values don't reach the row.
        mRows.add(new ContentValues(values));
        // Ids start at 1: the row at index i has id i + 1.
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    private ContentValues row(Uri uri) {
        // An id that insert never handed out throws IndexOutOfBoundsException.
        return mRows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query gives exactly one row, the one the id names; selection and sort are ignored,
        // and a column the row lacks comes out null.
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String column : projection) {
            builder.add(row(uri).get(column));
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        String data = row(uri).getAsString(MediaStore.Images.Media.DATA);
        // A row without _data gets a cache file named after its id, e.g. media3 for id 3, so a
        // write through openOutputStream and a later read meet the same file.
        File file = data != null ? new File(data) : new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
