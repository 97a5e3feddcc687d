/*
 * Reads and writes mediainfo rows through the ContentResolver using EndUserTestProvider's
 * mediainfo table URI, converting between cursor rows and MediaInfo objects. Queries filter on the
 * com_id column and build a list with one MediaInfo per row. insert turns a MediaInfo into
 * ContentValues with buildValues and returns the new row id read from the URI the provider hands
 * back. Deletes remove rows by com_id or every row of the table.
 */
package com.ralsalia.endusertest.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.model.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaInfoDBManager {


    private static final String TAG = "OTF_MediaInfoDBManager";

    /**
     * The id is written into the clause directly, for example comId 12 gives "com_id = 12", so no
     * selection arguments are needed.
     */
    public static List<MediaInfo> queryByComId(Context context , long comId) {
        StringBuilder selection = new StringBuilder();
        selection.append("com_id").append(" = ").append(comId);
        return queryBySelection(context, selection);
    }


    /**
     * Returns null rather than an empty list when the cursor is null or no rows were read, so
     * callers must check for null.
     */
    private static List<MediaInfo> queryBySelection(Context context , StringBuilder selection) {
        List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
        MediaInfo mediaInfo  = null;
        Uri uri = EndUserTestProvider.CONTENT_URI_MEDIAINFO;

        String selectionString = null;
        Cursor cursor = null;
        try {
            // A null selection would make the query return every mediainfo row.
            selectionString = selection != null ? selection.toString() : null;
            cursor = context.getContentResolver().query(uri, null, selectionString, null, null);
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                mediaInfo = new MediaInfo();
                // getColumnIndex returns -1 for a missing column and the getter then throws; the
                // catch below logs it, and rows read before that point are still returned.
                mediaInfo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                mediaInfo.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                // The row id is read with getInt and narrowed to int.
                mediaInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                mediaInfo.setMediaType(cursor.getInt(cursor.getColumnIndex("type")));
                mediaInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                mediaInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
                mediaInfo.setThumbnailPath(cursor.getString(cursor.getColumnIndex("thumbnail")));
                mediaInfo.setComId(cursor.getLong(cursor.getColumnIndex("com_id")));
                mediaInfos.add(mediaInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "Occur exception when query by selection",e);
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            if (cursor != null)
                cursor.close();
        }

        if (mediaInfos == null || mediaInfos.size() <= 0) {
            return null;
        }else {
            return mediaInfos;
        }
    }

    public static long insert(Context context , MediaInfo mediaInfo) {

        // Stays -1 when mediaInfo is null or the provider returns no URI.
        long id = -1;

        ContentValues values = buildValues(mediaInfo);

        if (values != null) {
            Uri uri = context.getContentResolver().insert(EndUserTestProvider.CONTENT_URI_MEDIAINFO, values);
            if (uri != null) {
                // parseId reads the trailing number of the row URI, for example 7 from
                // .../mediainfo/7.
                id = ContentUris.parseId(uri);
            }
        }
        return id;
    }

    /**
     * Returns null for a null MediaInfo. Path, name and thumbnail are left out when null or empty,
     * so those columns take the table default, while the four numeric fields are always written.
     */
    public static ContentValues buildValues(MediaInfo mediaInfo) {
        ContentValues values = null;
        if(mediaInfo != null) {
            values = new ContentValues();
            if (!TextUtils.isEmpty(mediaInfo.getPath())) {
                values.put("path", mediaInfo.getPath());
            }
            if (!TextUtils.isEmpty(mediaInfo.getName())) {
                values.put("name", mediaInfo.getName());
            }
            if (!TextUtils.isEmpty(mediaInfo.getThumbnailPath())) {
                values.put("thumbnail", mediaInfo.getThumbnailPath());
            }
            values.put("com_id", Long.valueOf(mediaInfo.getComId()));
            // The duration is stored as a Long, although the query reads it back with getInt.
            values.put("duration", Long.valueOf(mediaInfo.getDuration()));
            values.put("size", Long.valueOf(mediaInfo.getSize()));
            values.put("type", Integer.valueOf(mediaInfo.getMediaType()));
        }
        return values;
    }

    public static int deleteByComId(Context context, long commentId) {

        Uri uri = EndUserTestProvider.CONTENT_URI_MEDIAINFO;
        // For example, commentId 5 gives "com_id=5"; the return value is the number of rows
        // deleted.
        String whereClause = "com_id" + "=" + commentId;
        return context.getContentResolver().delete(uri, whereClause, null);

    }

    public static int deleteAll(Context context) {

        Uri uri = EndUserTestProvider.CONTENT_URI_MEDIAINFO;
        // A null where clause makes the provider delete every mediainfo row.
        String whereClause = null;
        return context.getContentResolver().delete(uri, whereClause, null);

    }
}
