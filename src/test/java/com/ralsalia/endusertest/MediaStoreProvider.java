/*
 * Answers media store queries from a static list that tests fill, so activities that read the
 * media store see a fixed set of files. install clears the list and registers the provider under
 * MediaStore.AUTHORITY. installDown does the same and then makes every query return null. add puts
 * a new row at the front.
 */
package com.ralsalia.endusertest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's media store (Robolectric has none): the pictures and videos on the phone, newest first. */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Each row holds id, display name, path, size, media type and a zero duration, in the column
     * order query declares.
     */
    private static final List<Object[]> items = new ArrayList<Object[]>();

    private static boolean down;

    /** Registers the provider with no items. */
    public static void install() {
        items.clear();
        down = false;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    /** Registers the provider as one that answers no cursor, as a media store that is unavailable does. */
    public static void installDown() {
        install();
        down = true;
    }

    /** Adds a picture (or a video, MEDIA_TYPE_VIDEO) of the given size as the media store records it. */
    public static void add(File file, long size, int mediaType) {
        // The id is the count before the add plus one, and the row goes to the front. Adding a.jpg
        // then b.jpg gives b.jpg id 2 at position 0 and a.jpg id 1 at position 1.
        items.add(0, new Object[] { items.size() + 1, file.getName(), file.getPath(), size, mediaType, 0 });
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Projection, selection and sort order are ignored: every query returns all rows in list
        // order.
        if (down) {
            return null;
        }
        String[] columns = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Video.VideoColumns.DURATION };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] item : items) {
            cursor.addRow(item);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
