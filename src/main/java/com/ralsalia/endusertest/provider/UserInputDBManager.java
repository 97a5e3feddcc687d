/*
 * Wraps the user-input content URI of EndUserTestProvider in static helpers that read, write and
 * delete issue rows. Every lookup that returns UserInput objects goes through queryBySelection,
 * which adds a tag = 0 condition, sorts by create_time descending and maps each cursor row column
 * by column. The other readers query the URI directly without that tag filter. Writes either build
 * ContentValues from a UserInput through buildConentValues or take values from the caller, and
 * they address rows by appending the id to the URI path or by a selection. updateFromSyncData
 * combines both sides: it looks up each synced record by client id, then inserts or updates it.
 */
package com.ralsalia.endusertest.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.model.UpdateData;
import com.ralsalia.endusertest.model.UserInput;

import java.util.ArrayList;
import java.util.List;

public class UserInputDBManager {
    /**
     * Log tag, used only by queryIdByClientId; the other catch blocks print the stack trace
     * instead.
     */
    private static final String TAG = "OTF_UserInputDBManager";

    /**
     * Holds no state, and every member is static, so callers never need an instance.
     */
    public UserInputDBManager() {

    }

    /**
     * Returns the newest tag-0 row for the client id, because the list is sorted by create_time
     * descending and only element 0 is taken. Returns null when nothing matches or the query
     * fails.
     */
    public static UserInput queryByClientId(Context context, String clientId) {
        StringBuilder selection = new StringBuilder();
        selection.append("client_id").append(" = ?");
        List<UserInput> userInputList = queryBySelection(context, selection, new String[] {clientId});
        if (userInputList != null && userInputList.size() > 0) {
            return userInputList.get(0);
        }
        return null;
    }

    /**
     * Uses the same lookup on the exact root_dir value, whereas queryByZipPath matches root_dir by
     * suffix.
     */
    public static UserInput queryByDir(Context context, String dir) {
        StringBuilder selection = new StringBuilder();
        selection.append("root_dir").append(" = ?");
        List<UserInput> userInputList = queryBySelection(context, selection, new String[] {dir});
        if (userInputList != null && userInputList.size() > 0) {
            return userInputList.get(0);
        }
        return null;
    }

    /**
     * The long is written into the selection text instead of being bound, so id 42 gives the
     * selection "_id = 42 and tag = 0".
     */
    public static UserInput queryById(Context context, long id) {
        StringBuilder selection = new StringBuilder();
        selection.append("_id").append(" = ").append(id);
        List<UserInput> userInputList = queryBySelection(context, selection);
        if (userInputList != null && userInputList.size() > 0) {
            return userInputList.get(0);
        }
        return null;
    }

    /**
     * Returns the newest tag-0 row for the issue id, or null. Rows with another tag are invisible
     * here, although getIssueStatus and the three-argument queryByIssueId do see them.
     */
    public static UserInput queryByIssueId(Context context, String issueId) {
        StringBuilder selection = new StringBuilder();
        selection.append("issue_id").append(" = ?");
        List<UserInput> userInputList = queryBySelection(context, selection, new String[] {issueId});
        if (userInputList != null && userInputList.size() > 0) {
            return userInputList.get(0);
        }
        return null;
    }

    /**
     * Returns all tag-0 rows, newest first, and null rather than an empty list when there are
     * none.
     */
    public static List<UserInput> query(Context context) {
        return queryBySelection(context, null);
    }

    /**
     * Returns rows with status 2 and tag 0, newest first, or null when there are none.
     */
    public static List<UserInput> queryFailedIssue(Context context) {
        StringBuilder selection = new StringBuilder();
        selection.append("status").append(" = ").append(2);
        return queryBySelection(context, selection);
    }

    public static List<UserInput> queryNotSentIssue(Context context) {
        StringBuilder selection = new StringBuilder();
        // Bracketed, so the tag condition appended later holds for both statuses.
        selection.append("(").append("status").append(" = ").append(2);
        selection.append(" or ");
        selection.append("status").append(" = ").append(4).append(")");
        // After queryBySelection adds the tag filter, the selection reads "(status = 2 or status =
        // 4) and tag = 0".
        return queryBySelection(context, selection);
    }

    /**
     * Shortcut for selections that have no ? placeholders, so the selection args passed on are
     * null.
     */
    private static List<UserInput> queryBySelection(Context context, StringBuilder build) {
        return queryBySelection(context, build, null);
    }

    /**
     * Shared reader behind every UserInput lookup. It appends to the caller's StringBuilder, so a
     * builder must not be reused across calls. It returns null when the resolver gives no cursor,
     * when no row matches, or when an exception occurs before any row is added. An exception after
     * some rows were added returns those rows.
     */
    private static List<UserInput> queryBySelection(Context context, StringBuilder build,
            String[] selectionArgs) {
        List<UserInput> infoList = new ArrayList<>();
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        Cursor cursor = null;
        try {
            if(build == null) {
                build = new StringBuilder();
            } else {
                // With a caller selection, the tag filter is joined with "and", giving for example
                // "client_id = ? and tag = 0"; with no selection, the text is just "tag = 0".
                build.append(" and ");
            }
            build.append("tag").append(" = ").append(0);
            // The newest-first order is what makes get(0) in the single-row lookups pick the
            // latest row.
            cursor = context.getContentResolver().query(uri, null, build.toString(), selectionArgs,
                    "create_time DESC");
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                UserInput info = new UserInput();
                // Each column is found by name, so the column order in the provider's result does
                // not matter.
                info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                info.setBugId(cursor.getLong(cursor.getColumnIndex("bug_id")));
                info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
                info.setClientId(cursor.getString(cursor.getColumnIndex("client_id")));
                info.setCreateTime(cursor
                        .getLong(cursor.getColumnIndex("create_time")));
                info.setModifyTime(cursor
                        .getLong(cursor.getColumnIndex("modify_time")));
                info.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                info.setFixedVersion(cursor.getString(cursor
                        .getColumnIndex("issus_fixed_version")));
                info.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));
                info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setIssueId(cursor.getString(cursor.getColumnIndex("issue_id")));
                info.setIssueStatus(cursor.getInt(cursor
                        .getColumnIndex("issue_status")));
                info.setPhonestatusID(cursor.getInt(cursor
                        .getColumnIndex("phone_status_id")));
                info.setReproduce(cursor
                        .getString(cursor.getColumnIndex("reproduce")));
                info.setRootDir(cursor.getString(cursor.getColumnIndex("root_dir")));
                info.setSendLog(cursor.getInt(cursor.getColumnIndex("send_log")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                info.setAppPackageName(cursor.getString(cursor.getColumnIndex("app_package_name")));
                info.setIssueTime(cursor.getString(cursor.getColumnIndex("issue_time")));
                info.setAppVersionName(cursor.getString(cursor.getColumnIndex("app_version_name")));
                info.setSubCategory(cursor.getInt(cursor.getColumnIndex("sub_category")));
                info.setReceived(cursor.getInt(cursor.getColumnIndex("received")));
                info.setBatteryTemperature(cursor.getInt(cursor.getColumnIndex("battery_temperature")));
                info.setSdModel(cursor.getString(cursor.getColumnIndex("sd_model")));
                info.setBtModel(cursor.getString(cursor.getColumnIndex("bt_model")));
                info.setZipFileSize(cursor.getLong(cursor.getColumnIndex("zip_file_size")));
                info.setUploadSize(cursor.getLong(cursor.getColumnIndex("upload_size")));
                info.setMediaFilePath(cursor.getString(cursor.getColumnIndex("media_file_path")));
                infoList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // infoList is never null at this point, so only its size decides the result, and callers
        // must test for null rather than for an empty list.
        return infoList != null && infoList.size() > 0 ? infoList : null;
    }

    /**
     * Deletes by _id whatever the tag, and returns the number of rows deleted, which is 0 when the
     * id is absent.
     */
    public static int delete(Context context, long id) {
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        int ret = context.getContentResolver().delete(uri, "_id= " + id, null);
        return ret;
    }

    /**
     * Returns the new row id parsed from the URI the provider hands back, or -1 when no URI comes
     * back. Any id set on info is ignored, because buildConentValues never writes _id.
     */
    public static long insert(Context context, UserInput info) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = buildConentValues(info);
        Uri uri = contentResolver.insert(EndUserTestProvider.CONTENT_URI_USERINPUT, values);
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * Addresses the row by appending info.getId() to the URI path and writes every column that
     * buildConentValues emits. Empty guarded text fields are left out and so keep their stored
     * values, while all other fields overwrite the stored ones. Returns the number of affected
     * rows.
     */
    public static int update(Context context, UserInput info) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = buildConentValues(info);
        int ret = contentResolver.update(
                Uri.parse(EndUserTestProvider.CONTENT_URI_USERINPUT + "/" + info.getId()), values,
                null, null);
        return ret;
    }

    /**
     * Applies values built by the caller to the row whose id is appended to the URI path, touching
     * only the columns those values contain.
     */
    public static int updateById(Context context, long id, ContentValues values) {
        ContentResolver contentResolver = context.getContentResolver();
        int ret = contentResolver.update(
                Uri.parse(EndUserTestProvider.CONTENT_URI_USERINPUT + "/" + id), values, null, null);
        return ret;
    }

    /**
     * Updates every row with this client id, not only tag-0 rows, and returns how many rows
     * changed.
     */
    public static int updateByClientId(Context context, String clientId, ContentValues values) {
        ContentResolver contentResolver = context.getContentResolver();
        int ret = contentResolver.update(EndUserTestProvider.CONTENT_URI_USERINPUT, values, "client_id= ?",
                new String[] {clientId});
        return ret;
    }
    
    /**
     * Writes only the status column, so updateSendStatus(ctx, 7, 2) leaves the rest of row 7 as it
     * was and lets queryFailedIssue find that row if its tag is 0.
     */
    public static int updateSendStatus(Context context, long id, int sendStatus) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("status", sendStatus);
        int ret = contentResolver.update(Uri.parse(EndUserTestProvider.CONTENT_URI_USERINPUT
                + "/" + id), values, null, null);
        return ret;
    }

    /**
     * Keyed on the exact root_dir like updateByClientId is keyed on client id; note that here the
     * values argument comes before the key.
     */
    public static int updateByRootDir(Context context, ContentValues values, String rootDir) {
        ContentResolver contentResolver = context.getContentResolver();
        int ret = contentResolver.update(EndUserTestProvider.CONTENT_URI_USERINPUT, values, "root_dir = ?",
                new String[] {rootDir});
        return ret;
    }

    /**
     * Reads every row with the issue id, whatever its tag. The loop keeps overwriting, so the
     * result comes from the last row read, which under create_time DESC is the oldest. Returns -1
     * when there is no cursor, no match, or a failure before the first read.
     */
    public static int getIssueStatus (Context context, String issueId) {
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        Cursor cursor = null;
        int issueStatus = -1;
        try {
            cursor = context.getContentResolver().query(uri, null, "issue_id= ?", new String[] {issueId},
                    "create_time DESC");
            if (cursor == null) {
                return -1;
            }
            while (cursor.moveToNext()) {
                issueStatus = cursor.getInt(cursor.getColumnIndex("issue_status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return issueStatus;
    }

    /**
     * Reads root_dir from every row with the issue id and keeps the last one read. No sort order
     * is passed, so the provider's default order decides which row that is. Returns null when
     * there is no cursor, no match, or a failure.
     */
    public static String getDicByIssueId(Context context, String issueId) {
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        Cursor cursor = null;
        String rootDir = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"root_dir"}, "issue_id= ?",
                    new String[] {issueId}, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                rootDir = cursor.getString(cursor.getColumnIndex("root_dir"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rootDir;
    }

    /**
     * Parses the _id text returned by queryByIssueId. Unlike queryIdByClientId, it returns 0
     * rather than -1 when nothing matches or issueId is empty.
     */
    public static long queryIdByIssueId(Context context, String issueId) {
        Object[] objs = queryByIssueId(context, new String[] {"_id"}, issueId);
        if (objs != null && objs.length > 0) {
            return Long.valueOf(objs[0].toString());
        }
        return 0;
    }

    /**
     * Returns the _id of the last matching row read, ignoring tag, or -1 when nothing matches or
     * the query fails; failures are logged with TAG.
     */
    public static long queryIdByClientId(Context context, String clientId) {
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        Cursor cursor = null;
        long id = -1;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id"}, "client_id= ?",
                    new String[] {clientId}, null);
            if (cursor == null) {
                return id;
            }
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Occur exception when query id by client id", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns one value per requested column, in the order given by colums, from the last matching
     * row, since each row overwrites the array. Every value is read with getString, so numeric
     * columns come back as text. Returns null for null or empty input, a null cursor, or no match.
     */
    public static Object[] queryByIssueId(Context context, String[] colums, String issueId) {
        if (colums == null || issueId == null || TextUtils.isEmpty(issueId)) {
            return null;
        }
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        Cursor cursor = null;
        Object[] objects = null;
        try {
            cursor = context.getContentResolver().query(uri, colums, "issue_id= ?", new String[] {issueId}, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                if (objects == null) {
                    objects = new Object[colums.length];
                }
                for (int i = 0; i < colums.length; i++) {
                    objects[i] = cursor.getString(cursor.getColumnIndex(colums[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return objects;
    }
    
    /**
     * Collects the issue_id of every row whose root_dir ends with path, because only a leading %
     * is added: "b.zip" matches "/data/a/b.zip". Any % or _ inside path also acts as a LIKE
     * wildcard. Returns null rather than an empty list when nothing matches.
     */
    public static List<String> queryByZipPath(Context context, String path) {
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        Cursor cursor = null;
        List<String> issueIds = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"issue_id"}, "root_dir like ?",
                    new String[] {"%" + path}, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                if (issueIds == null) {
                    issueIds = new ArrayList<String>();
                }
                issueIds.add(cursor.getString(cursor.getColumnIndex("issue_id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return issueIds;
    }

    /**
     * Index 0 is status, because the projection holds only that column. Returns -1 when the row is
     * absent or the query fails, and ignores tag.
     */
    public static int queryStatusById(Context context, long id) {
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        Cursor cursor = null;
        int status = -1;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"status"}, "_id= "+id, null, null);
            if (cursor == null) {
                return status;
            }
            while (cursor.moveToNext()) {
                status = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * A null selection removes every row, whatever its tag or status, and the count removed is
     * returned.
     */
    public static int deleteAll(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int ret = contentResolver.delete(
                EndUserTestProvider.CONTENT_URI_USERINPUT, null, null);
        return ret;
    }

    /**
     * Maps a UserInput to column values for insert and update, never including _id. Text fields
     * behind a non-empty check are left out when empty, so an update keeps their stored values.
     * Every other field, from bug_id to media_file_path, is written as given on each call.
     */
    public static ContentValues buildConentValues(UserInput info) {
        ContentValues values = new ContentValues();
        values.put("bug_id", info.getBugId());
        values.put("category", info.getCategory());
        if (info.getClientId() != null && !TextUtils.isEmpty(info.getClientId())) {
            values.put("client_id", info.getClientId());
        }
        values.put("create_time", info.getCreateTime());
        values.put("modify_time", info.getModifyTime());
        if (info.getDescription() != null && !TextUtils.isEmpty(info.getDescription())) {
            values.put("description", info.getDescription());
        }
        if(info.getEmail() != null && !TextUtils.isEmpty(info.getEmail())) {
            values.put("email", info.getEmail());
        }
        if (info.getIssueId() != null && !TextUtils.isEmpty(info.getIssueId())) {
            values.put("issue_id", info.getIssueId());
        }
        values.put("issue_status", info.getIssueStatus());
        if (info.getFixedVersion()!=null && !TextUtils.isEmpty(info.getFixedVersion())) {
            values.put("issus_fixed_version", info.getFixedVersion());
        }
        values.put("frequency", info.getFrequency());
        values.put("phone_status_id", info.getPhonestatusID());
        if (info.getReproduce() != null && !TextUtils.isEmpty(info.getReproduce())) {
            values.put("reproduce", info.getReproduce());
        }
        if (info.getRootDir() != null && !TextUtils.isEmpty(info.getRootDir())) {
            values.put("root_dir", info.getRootDir());
        }
        if (info.getAppName() != null && !TextUtils.isEmpty(info.getAppName())) {
            values.put("app_name", info.getAppName());
        }
        values.put("send_log" ,info.getSendLog());
        values.put("status", info.getStatus());
        values.put("tag", info.getTag());
        values.put("app_package_name", info.getAppPackageName());
        values.put("issue_time", info.getIssueTime());
        values.put("app_version_name", info.getAppVersionName());
        values.put("sub_category", info.getSubCategory());
        values.put("received", info.getReceived());
        values.put("battery_temperature", info.getBatteryTemperature());
        values.put("sd_model", info.getSdModel());
        values.put("bt_model", info.getBtModel());
        values.put("zip_file_size", info.getZipFileSize());
        values.put("upload_size", info.getUploadSize());
        values.put("media_file_path", info.getMediaFilePath());
        return values;
    }
    
    /**
     * Merges synced records into the table by client id. list must not be null; null entries and
     * entries without a client id are skipped. queryByClientId sees only tag-0 rows, so a record
     * whose stored row has another tag is inserted as a new row. The results of insert and update
     * are discarded.
     */
    public static void updateFromSyncData(Context context, List<UpdateData> list) {
        for (UpdateData data : list) {
            if (data != null) {
                String clientId = data.getClientId();
                if (clientId == null) {
                    continue;
                }
                UserInput issue = queryByClientId(context, clientId);
                if (issue == null) {// create
                    issue = new UserInput();
                    // The status is set before initOrUpdate, so a new row stays submitted unless
                    // that call sets its own status.
                    issue.setStatus(UserInput.STATUS_SUCCESS);
                    issue.initOrUpdate(data);
                    insert(context, issue);
                } else {// update
                    // update addresses the row through issue.getId(), which the query filled from
                    // _id unless initOrUpdate changes it.
                    issue.initOrUpdate(data);
                    update(context, issue);
                }
            }
        }
    }

    /**
     * The selection ignores tag, so rows hidden from the tag-0 queries are reset as well.
     */
    public static int resetStatus(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = EndUserTestProvider.CONTENT_URI_USERINPUT;
        ContentValues values = new ContentValues();
        // Every row still sending is moved to failed, the status that queryFailedIssue and
        // queryNotSentIssue select. The return value is the number of rows changed.
        values.put("status", UserInput.STATUS_FAIL);
        int ret = contentResolver.update(
                uri, values, "status = 0", null);
        return ret;
    }
}
