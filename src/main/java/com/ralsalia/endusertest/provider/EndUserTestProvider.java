/*
 * Serves six SQLite tables through one content provider, picking the table for each call by
 * matching the incoming URI against the UriMatcher filled in the static block. onCreate opens a
 * readable and a writable database handle once, and query, insert, delete and update then run the
 * matching SQLiteDatabase call on one of them. insert, delete and update notify observers of the
 * given URI after writing. getType maps both the table form and the "/#" row form of each URI to a
 * MIME type, and update narrows a row URI to the row whose _id is its last path segment. A URI
 * that matches no case is logged and rejected with IllegalArgumentException.
 */
package com.ralsalia.endusertest.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Content provider class. The data will be provided by an SQL database.
 */
public class EndUserTestProvider extends ContentProvider {

    /** Tag */
    private static final String TAG = "EndUserTestProvider";

    /** Content provider authority */
    public static final String AUTHORITY = "com.endusertest";

    /**
     * URI MIME TYPE for USERINPUT table
     */
    public static final String URI_MIME_USERINPUT = "vnd.android.cursor.dir/vnd.endusertest.userinput";

    /**
     * URI MIME TYPE for USERINPUT item
     */
    public static final String URI_MIME_ITEM_USERINPUT = "vnd.android.cursor.item/vnd.endusertest.userinput";

    /**
     * Directory MIME type that getType returns for the phonestatus table URI; the item type below
     * is returned for its "/#" row form, and the same pairing holds for every table.
     */
    public static final String URI_MIME_PHONESTATUS = "vnd.android.cursor.dir/vnd.endusertest.phonestatus";

    /**
     * Item MIME type for one phonestatus row.
     */
    public static final String URI_MIME_ITEM_PHONESTATUS = "vnd.android.cursor.item/vnd.endusertest.phonestatus";

    /**
     * Directory MIME type for the cpumemstatus table URI.
     */
    public static final String URI_MIME_CPUMEMSTATUS = "vnd.android.cursor.dir/vnd.endusertest.cpumemstatus";

    public static final String URI_MIME_ITEM_CPUMEMSTATUS = "vnd.android.cursor.item/vnd.endusertest.cpumemstatus";

    /**
     * Directory MIME type for the usercomment table URI.
     */
    public static final String URI_MIME_USERCOMMENT = "vnd.android.cursor.dir/vnd.endusertest.usercomment";

    public static final String URI_MIME_ITEM_USERCOMMENT = "vnd.android.cursor.item/vnd.endusertest.usercomment";

    /**
     * Directory MIME type for the quickvote table URI.
     */
    public static final String URI_MIME_QUICKVOTE = "vnd.android.cursor.dir/vnd.endusertest.quickvote";

    public static final String URI_MIME_ITEM_QUICKVOTE = "vnd.android.cursor.item/vnd.endusertest.quickvote";

    /**
     * Directory MIME type for the mediainfo table URI.
     */
    public static final String URI_MIME_MEDIAINFO = "vnd.android.cursor.dir/vnd.endusertest.mediainfo";

    public static final String URI_MIME_ITEM_MEDIAINFO = "vnd.android.cursor.item/vnd.endusertest.mediainfo";

    // table names
    public static final String TABLE_USERINPUT = "userinput";

    /**
     * Each table name doubles as the URI path segment in the CONTENT_URI constants and the matcher
     * patterns, so renaming one changes the public URI as well as the SQL table.
     */
    public static final String TABLE_PHONESTATUS = "phonestatus";

    public static final String TABLE_CPUMEMSTATUS = "cpumemstatus";

    public static final String TABLE_USERCOMMENT = "usercomment";

    public static final String TABLE_QUICKVOTE = "quickvote";

    public static final String TABLE_MEDIAINFO = "mediainfo";

    // content uri
    public static final Uri CONTENT_URI_USERINPUT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_USERINPUT);

    /**
     * This URI keeps a literal "#" as its last segment, so it describes the row pattern rather
     * than a real row; insert builds real row URIs by appending the id to the table URI instead.
     */
    public static final Uri CONTENT_URI_USERINPUT_ID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_USERINPUT + "/#");

    public static final Uri CONTENT_URI_USERCOMMENT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_USERCOMMENT);

    public static final Uri CONTENT_URI_USERCOMMENT_ID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_USERCOMMENT + "/#");

    public static final Uri CONTENT_URI_PHONESTATUS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PHONESTATUS);

    public static final Uri CONTENT_URI_PHONESTATUS_ID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PHONESTATUS + "/#");

    public static final Uri CONTENT_URI_CPUMEMSTATUS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CPUMEMSTATUS);

    public static final Uri CONTENT_URI_CPUMEMSTATUS_ID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CPUMEMSTATUS + "/#");

    public static final Uri CONTENT_URI_QUICKVOTE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_QUICKVOTE);

    public static final Uri CONTENT_URI_QUICKVOTE_ID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_QUICKVOTE + "/#");

    public static final Uri CONTENT_URI_MEDIAINFO = Uri.parse("content://" + AUTHORITY + "/" + TABLE_MEDIAINFO);

    public static final Uri CONTENT_URI_MEDIAINFO_ID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_MEDIAINFO + "/#");

    // database helper object
    private DatabaseHelper mDatabaseHelper;

    /**
     * Opened once in onCreate and shared by every query call.
     */
    private SQLiteDatabase mReadableDb;

    /**
     * Opened once in onCreate and shared by insert, delete and update.
     */
    private SQLiteDatabase mWritableDb;

    /**
     * Describe the various URI operations supported by this content provider.
     */
    private static final int URI_USERINPUT = 1;

    /**
     * mUriMatcher.match returns these codes and each method switches on them, so every code must
     * stay distinct; the "_ID" codes stand for the "/#" row form of a table URI.
     */
    private static final int URI_PHONESTATUS = 2;

    private static final int URI_CPUMEMSTATUS = 3;

    private static final int URI_USERINPUT_ID = 5;

    private static final int URI_PHONESTATUS_ID = 6;

    private static final int URI_CPUMEMSTATUS_ID = 7;

    private static final int URI_USERCOMMENT = 9;

    private static final int URI_USERCOMMENT_ID = 10;

    private static final int URI_QUICKVOTE = 11;

    private static final int URI_QUICKVOTE_ID = 12;

    private static final int URI_MEDIAINFO = 13;

    private static final int URI_MEDIAINFO_ID = 14;



    /**
     * Use matcher to bind the URI to its corresponding resources.
     */
    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Anything not registered here makes match return UriMatcher.NO_MATCH, which reaches the
        // default branch of each switch.
        mUriMatcher.addURI(AUTHORITY, TABLE_USERINPUT, URI_USERINPUT);
        mUriMatcher.addURI(AUTHORITY, TABLE_PHONESTATUS, URI_PHONESTATUS);
        mUriMatcher.addURI(AUTHORITY, TABLE_CPUMEMSTATUS, URI_CPUMEMSTATUS);

        mUriMatcher.addURI(AUTHORITY, TABLE_USERINPUT + "/#", URI_USERINPUT_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_PHONESTATUS + "/#", URI_PHONESTATUS_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_CPUMEMSTATUS + "/#", URI_CPUMEMSTATUS_ID);

        mUriMatcher.addURI(AUTHORITY, TABLE_USERCOMMENT, URI_USERCOMMENT);
        mUriMatcher.addURI(AUTHORITY, TABLE_USERCOMMENT + "/#", URI_USERCOMMENT_ID);

        mUriMatcher.addURI(AUTHORITY, TABLE_QUICKVOTE, URI_QUICKVOTE);
        mUriMatcher.addURI(AUTHORITY, TABLE_QUICKVOTE + "/#", URI_QUICKVOTE_ID);

        mUriMatcher.addURI(AUTHORITY, TABLE_MEDIAINFO, URI_MEDIAINFO);
        mUriMatcher.addURI(AUTHORITY, TABLE_MEDIAINFO + "/#", URI_MEDIAINFO_ID);
    }

    @Override
    public boolean onCreate() {
        // Both handles come from this shared helper and are kept for the provider's lifetime, so
        // every method below depends on onCreate having run first.
        mDatabaseHelper = DatabaseHelper.getInstance(getContext());
        mReadableDb = mDatabaseHelper.getReadableDatabase();
        mWritableDb = mDatabaseHelper.getWritableDatabase();
        // Returning true reports to Android that the provider loaded successfully.
        return true;
    }



    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Stays null only until a case assigns it; an unmatched URI throws before the return.
        Cursor cursor = null;

        // Only the table URIs are handled here, and the caller's projection, selection, arguments
        // and sort order are passed through unchanged.
        switch (mUriMatcher.match(uri)) {

            case URI_USERINPUT:
                // The two nulls are groupBy and having, so rows come back ungrouped.
                cursor = mReadableDb.query(TABLE_USERINPUT, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            case URI_PHONESTATUS:
                cursor = mReadableDb.query(TABLE_PHONESTATUS, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            case URI_CPUMEMSTATUS:
                cursor = mReadableDb.query(TABLE_CPUMEMSTATUS, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            case URI_USERCOMMENT:
                cursor = mReadableDb.query(TABLE_USERCOMMENT, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            case URI_QUICKVOTE:
                cursor = mReadableDb.query(TABLE_QUICKVOTE, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            case URI_MEDIAINFO:
                cursor = mReadableDb.query(TABLE_MEDIAINFO, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            // A "/#" row URI has no case here, so it lands in this branch as well.
            default:
                Log.e(TAG, "Unknown URI:" + uri);
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }


        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Result is one of the twelve MIME constants above, or an exception for an unmatched URI.
        String type = null;

        switch (mUriMatcher.match(uri)) {

            case URI_USERINPUT:
                type = URI_MIME_USERINPUT;
                break;

            case URI_PHONESTATUS:
                type = URI_MIME_PHONESTATUS;
                break;

            case URI_CPUMEMSTATUS:
                type = URI_MIME_CPUMEMSTATUS;
                break;

            // Row URIs get the "vnd.android.cursor.item" type, which marks a single record rather
            // than a set.
            case URI_USERINPUT_ID:
                type = URI_MIME_ITEM_USERINPUT;
                break;

            case URI_PHONESTATUS_ID:
                type = URI_MIME_ITEM_PHONESTATUS;
                break;

            case URI_CPUMEMSTATUS_ID:
                type = URI_MIME_ITEM_CPUMEMSTATUS;
                break;

            case URI_USERCOMMENT:
                type = URI_MIME_USERCOMMENT;
                break;

            case URI_USERCOMMENT_ID:
                type = URI_MIME_ITEM_USERCOMMENT;
                break;

            case URI_QUICKVOTE:
                type = URI_MIME_QUICKVOTE;
                break;

            case URI_QUICKVOTE_ID:
                type = URI_MIME_ITEM_QUICKVOTE;
                break;

            case URI_MEDIAINFO:
                type = URI_MIME_MEDIAINFO;
                break;

            case URI_MEDIAINFO_ID:
                type = URI_MIME_ITEM_MEDIAINFO;
                break;

            default:
                Log.e(TAG, "Unknown URI:" + uri);
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // -1 is the value SQLiteDatabase.insert returns on failure, and the check below relies on
        // it.
        long id = -1;
        String tableName = null;
        Uri insertedUri = null;
        // Table URI that the new row id is appended to in order to form the returned URI.
        Uri uri_id = null;

        switch (mUriMatcher.match(uri)) {

            case URI_USERINPUT:
                tableName = TABLE_USERINPUT;
                uri_id = CONTENT_URI_USERINPUT;
                break;

            case URI_PHONESTATUS:
                tableName = TABLE_PHONESTATUS;
                uri_id = CONTENT_URI_PHONESTATUS;
                break;

            case URI_CPUMEMSTATUS:
                tableName = TABLE_CPUMEMSTATUS;
                uri_id = CONTENT_URI_CPUMEMSTATUS;
                break;

            case URI_USERCOMMENT:
                tableName = TABLE_USERCOMMENT;
                uri_id = CONTENT_URI_USERCOMMENT;
                break;

            case URI_QUICKVOTE:
                tableName = TABLE_QUICKVOTE;
                uri_id = CONTENT_URI_QUICKVOTE;
                break;

            case URI_MEDIAINFO:
                tableName = TABLE_MEDIAINFO;
                uri_id = CONTENT_URI_MEDIAINFO;
                break;

            default:
                Log.e(TAG, "Unknown URI:" + uri);
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }

        // With a null nullColumnHack, an empty ContentValues cannot be written as a row and the
        // call returns -1.
        id = mWritableDb.insert(tableName, null, values);

        if (id != -1) {
            insertedUri = ContentUris.withAppendedId(uri_id, id);
        } else {
            // A failed insert returns null to the ContentResolver caller instead of a row URI.
            insertedUri = null;
        }

        // Observers registered on the passed URI are told of the change; false means no
        // sync-to-network request is made.
        getContext().getContentResolver().notifyChange(uri, null, false);

        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection makes SQLiteDatabase.delete remove every row of the matched table and
        // return how many rows went.
        int affectedRows = 0;

        switch (mUriMatcher.match(uri)) {

            case URI_USERINPUT:
                affectedRows = mWritableDb.delete(TABLE_USERINPUT, selection, selectionArgs);
                // The row count is logged for the userinput table alone; the other tables delete
                // silently.
                Log.d(TAG, "delete" + affectedRows + " rows in the table " + TABLE_USERINPUT);
                break;

            case URI_PHONESTATUS:
                affectedRows = mWritableDb.delete(TABLE_PHONESTATUS, selection, selectionArgs);
                break;

            case URI_CPUMEMSTATUS:
                affectedRows = mWritableDb.delete(TABLE_CPUMEMSTATUS, selection, selectionArgs);
                break;

            case URI_USERCOMMENT:
                affectedRows = mWritableDb.delete(TABLE_USERCOMMENT, selection, selectionArgs);
                break;

            case URI_QUICKVOTE:
                affectedRows = mWritableDb.delete(TABLE_QUICKVOTE, selection, selectionArgs);
                break;

            case URI_MEDIAINFO:
                affectedRows = mWritableDb.delete(TABLE_MEDIAINFO, selection, selectionArgs);
                break;

            default:
                Log.e(TAG, "Unknown URI:" + uri);
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        // Observers of the passed URI are notified after the rows are removed, even when
        // affectedRows is 0.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return affectedRows;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Two passes over the URI: the first switch resolves the table and, for row URIs, the id
        // column, and the second runs the update with the clause that fits.
        int rows = 0;

        String tableName = null;
        // Stays null for table URIs and is set to "_id" for row URIs, where it starts the WHERE
        // clause.
        String idColumnName = null;

        switch (mUriMatcher.match(uri)) {

            case URI_USERINPUT:
                tableName = TABLE_USERINPUT;
                break;

            case URI_PHONESTATUS:
                tableName = TABLE_PHONESTATUS;
                break;

            case URI_CPUMEMSTATUS:
                tableName = TABLE_CPUMEMSTATUS;
                break;

            case URI_USERINPUT_ID:
                idColumnName = "_id";
                tableName = TABLE_USERINPUT;
                break;

            case URI_PHONESTATUS_ID:
                idColumnName = "_id";
                tableName = TABLE_PHONESTATUS;
                break;

            case URI_CPUMEMSTATUS_ID:
                idColumnName = "_id";
                tableName = TABLE_CPUMEMSTATUS;
                break;

            case URI_USERCOMMENT:
                tableName = TABLE_USERCOMMENT;
                break;

            case URI_USERCOMMENT_ID:
                idColumnName = "_id";
                tableName = TABLE_USERCOMMENT;
                break;

            case URI_QUICKVOTE:
                tableName = TABLE_QUICKVOTE;
                break;

            case URI_QUICKVOTE_ID:
                idColumnName = "_id";
                tableName = TABLE_QUICKVOTE;
                break;

            case URI_MEDIAINFO_ID:
                idColumnName = "_id";
                tableName = TABLE_MEDIAINFO;
                break;

            default:
                Log.e(TAG, "Unknown URI:" + uri);
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // No default branch is needed here, because the first switch has already thrown for every
        // code it does not handle.
        switch (mUriMatcher.match(uri)) {

            // Table URIs update whatever rows the caller's selection picks; a null selection
            // updates the whole table.
            case URI_USERINPUT:
                rows = mWritableDb.update(tableName, values, selection, selectionArgs);
                break;

            case URI_PHONESTATUS:
                rows = mWritableDb.update(tableName, values, selection, selectionArgs);
                break;

            case URI_CPUMEMSTATUS:
                rows = mWritableDb.update(tableName, values, selection, selectionArgs);
                break;

            case URI_USERINPUT_ID:

                // For .../userinput/42 with selection "x=?" the clause becomes "_id=42 AND (x=?)";
                // the parentheses keep an OR in the caller's text inside the id filter, and
                // selectionArgs bind only the caller's "?" because the id is written in directly.
                rows = mWritableDb.update(tableName, values, idColumnName + "="
                        + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case URI_PHONESTATUS_ID:

                // Same id-plus-selection clause as the userinput row case, applied to phonestatus.
                rows = mWritableDb.update(tableName, values, idColumnName + "="
                        + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case URI_CPUMEMSTATUS_ID:

                // Same id-plus-selection clause, applied to cpumemstatus.
                rows = mWritableDb.update(tableName, values, idColumnName + "="
                        + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case URI_USERCOMMENT:
                rows = mWritableDb.update(tableName, values, selection, selectionArgs);
                break;

            case URI_USERCOMMENT_ID:
                // Same id-plus-selection clause, applied to usercomment.
                rows = mWritableDb.update(tableName, values, idColumnName + "="
                        + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case URI_QUICKVOTE:
                rows = mWritableDb.update(tableName, values, selection, selectionArgs);
                break;

            case URI_QUICKVOTE_ID:
                // Same id-plus-selection clause, applied to quickvote.
                rows = mWritableDb.update(tableName, values, idColumnName + "="
                        + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case URI_MEDIAINFO_ID:
                // Same id-plus-selection clause, applied to mediainfo.
                rows = mWritableDb.update(tableName, values, idColumnName + "="
                        + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
        }
        // The notification goes to the exact URI passed in, so for a row URI it names that row.
        getContext().getContentResolver().notifyChange(uri, null, false);

        // Number of rows SQLite reports as changed.
        return rows;
    }

}
