/*
 * Reads and writes user comment rows through the content resolver, all against
 * EndUserTestProvider.CONTENT_URI_USERCOMMENT. Each public query only builds a WHERE clause
 * (inline or with ? arguments) and hands it to queryBySelection, which runs it ordered by time
 * ascending and copies every cursor row into a UserComment. Inserts, updates and deletes call the
 * resolver directly on the same URI and return its row id or affected-row count. The class keeps
 * no state, so calls need no order and each one uses the resolver of the Context it is given.
 */
package com.ralsalia.endusertest.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsalia.endusertest.model.UserComment;

import java.util.ArrayList;
import java.util.List;

public class UserCommentsDBManager {

    public static List<UserComment> queryByIssueId(Context context, String issueId) {
        // String.valueOf turns a null issueId into the text "null", so the query then matches that
        // literal string rather than SQL NULL; the same holds for every String.valueOf(clientId)
        // below.
        return queryBySelection(context, "issue_id = ?", new String[] {String.valueOf(issueId)});
    }

    /**
     * Takes a comma-separated id list and binds each id as its own argument. For example, "3, 7"
     * splits to ["3", " 7"], is trimmed to ["3", "7"] and runs as "_id in (?,?)". An empty string
     * still yields one element, so the clause becomes "_id in (?)" bound to "".
     */
    public static List<UserComment> queryByIds(Context context, String ids) {
        String[] idArray = String.valueOf(ids).split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = idArray[i].trim();
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        return queryBySelection(context, "_id in (" + placeholders + ")", idArray);
    }

    public static List<UserComment> queryByClientId(Context context, String clientId) {
        return queryBySelection(context, "client_id = ?", new String[] {String.valueOf(clientId)});
    }

    public static List<UserComment> queryVisibleByClientId(Context context, String clientId) {
        // Rows whose visibility is NULL count as visible here, unlike queryFromIssue and
        // queryNotSentCom, which require visibility = 0 exactly.
        return queryBySelection(context, "client_id = ?"
                + " and (visibility = 0 or visibility IS NULL)", new String[] {String.valueOf(clientId)});
    }

    public static UserComment queryByFilePath(Context context, String filePath) {
        // Quotes inside the path are doubled so the SQL string literal stays intact
        String escapedPath = String.valueOf(filePath).replace("'", "''");
        // Returns the earliest matching row by time when several share the path, or null when none
        // match or the query fails. For example, a path a'b becomes the literal 'a''b'.
        List<UserComment> list  = queryBySelection(context, "zip_file = '" + escapedPath + "'");
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static List<UserComment> query(Context context) {
        // A null selection applies no filter, so every row comes back.
        return queryBySelection(context, null);
    }

    public static List<UserComment> queryFailedCom(Context context) {
        String selection = "send_status" + " = " + 1;
        return queryBySelection(context, selection);
    }

    public static List<UserComment> queryFromIssue(Context context, String clientId) {
        return queryBySelection(context, "client_id = ?"
                + " and send_status = 1 and visibility = 0", new String[] {String.valueOf(clientId)});
    }

    public static List<UserComment> queryNotSentCom(Context context) {
        // Matches visible rows whose send_status is 1 or 3 across all clients; the overload below
        // adds a client_id filter to the same condition.
        String selection = "visibility" + " = " + 0
                + " and (" + "send_status" + " = " + 1 + " or "
                + "send_status" + " = " + 3
                + ")";
        return queryBySelection(context, selection);
    }

    public static List<UserComment> queryNotSentCom(Context context, String clientId) {
        return queryBySelection(context, "visibility = 0"
                        + " and client_id = ? and ("
                        + "send_status = 1 or "
                        + "send_status = 3)", new String[] {String.valueOf(clientId)});
    }

    public static UserComment queryById(Context context, long id) {
        // The long id is inlined, and its decimal text needs no quoting, so no selection argument
        // is used.
        List<UserComment> list  = queryBySelection(context, "_id = " + id);
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    private static List<UserComment> queryBySelection(Context context, String selection) {
        return queryBySelection(context, selection, null);
    }

    /**
     * Returns null rather than an empty list when the resolver gives no cursor or no row matches,
     * so callers must check for null. An exception is only printed, and the method then returns
     * whatever rows were already collected, which may be null. The cursor is closed in finally on
     * every path.
     */
    private static List<UserComment> queryBySelection(Context context, String selection,
            String[] selectionArgs) {
        List<UserComment> infos = null;
        Uri uri = EndUserTestProvider.CONTENT_URI_USERCOMMENT;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection,
                    selectionArgs, "time ASC");
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                UserComment info = new UserComment();
                // getColumnIndex gives -1 for a column the provider does not return, and reading
                // index -1 throws, which ends the loop through the catch below.
                info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                info.setIssueId(cursor.getString(cursor.getColumnIndex("issue_id")));
                info.setClientId(cursor.getString(cursor.getColumnIndex("client_id")));
                // getInt and getLong return 0 for a SQL NULL, so a NULL visibility or status
                // reaches the model as 0.
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                info.setSendStatus(cursor.getInt(cursor.getColumnIndex("send_status")));
                info.setInputId(cursor.getLong(cursor.getColumnIndex("input_id")));
                info.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                info.setExtraId(cursor.getLong(cursor.getColumnIndex("extra_id")));
                info.setExtraIdStr(cursor.getString(cursor.getColumnIndex("extra_id_str")));
                info.setExtraName(cursor.getString(cursor.getColumnIndex("extra_name")));
                // The file_path column feeds the model's extra path, not the source path, which
                // comes from src_file_path further down.
                info.setExtraPath(cursor.getString(cursor.getColumnIndex("file_path")));
                info.setExtraSize(cursor.getLong(cursor.getColumnIndex("extra_size")));
                info.setExtraThumbnail(cursor.getString(cursor.getColumnIndex("extra_thumbnail")));
                info.setProgress(cursor.getInt(cursor.getColumnIndex("upload_process")));
                info.setZipFile(cursor.getString(cursor.getColumnIndex("zip_file")));
                info.setLogStatus(cursor.getInt(cursor.getColumnIndex("log_status")));
                info.setAppendType(cursor.getInt(cursor.getColumnIndex("append_type")));
                info.setVisibility(cursor.getInt(cursor.getColumnIndex("visibility")));
                info.setSrcFilePath(cursor.getString(cursor.getColumnIndex("src_file_path")));
                // The list is created lazily on the first row, which is why an empty result stays
                // null.
                if (infos == null) {
                    infos = new ArrayList<UserComment>();
                }
                infos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    public static Uri insert(Context context, ContentValues values) {
        return context.getContentResolver().insert(EndUserTestProvider.CONTENT_URI_USERCOMMENT,
                values);
    }

    /**
     * Returns -1 for a null comment or when the resolver returns no URI; otherwise the id parsed
     * from the last segment of the returned URI. Null or empty strings and null boxed numbers are
     * left out, so the table's column defaults apply to them.
     */
    public static long insert(Context context, UserComment info) {
        if (info == null) return -1;
        ContentValues values = new ContentValues();
        if (info.getContent() != null && !TextUtils.isEmpty(info.getContent())) {
            values.put("content", info.getContent());
        }
        if (info.getIssueId() != null && !TextUtils.isEmpty(info.getIssueId())) {
            values.put("issue_id", info.getIssueId());
        }
        if (info.getSendStatus() != null) {
            values.put("send_status", info.getSendStatus());
        }
        if (info.getInputId() != null) {
            values.put("input_id", info.getInputId());
        }
        if (info.getStatus() != null) {
            values.put("status", info.getStatus());
        }
        if (info.getTime() != null) {
            values.put("time", info.getTime());
        }
        if (info.getUpdateTime() != null) {
            values.put("update_time", info.getUpdateTime());
        }
        if (info.getClientId() != null && !TextUtils.isEmpty(info.getClientId())) {
            values.put("client_id", info.getClientId());
        }
        // extra_id, extra_size, upload_process, log_status, append_type, visibility and user_name
        // are put without a check, so a null value here is written as SQL NULL instead of being
        // left out.
        values.put("extra_id", info.getExtraId());
        if (info.getExtraIdStr() != null && !TextUtils.isEmpty(info.getExtraIdStr())) {
            values.put("extra_id_str", info.getExtraIdStr());
        }
        if (info.getExtraName() != null && !TextUtils.isEmpty(info.getExtraName())) {
            values.put("extra_name", info.getExtraName());
        }
        if (info.getExtraPath() != null && !TextUtils.isEmpty(info.getExtraPath())) {
            values.put("file_path", info.getExtraPath());
        }
        values.put("extra_size", info.getExtraSize());
        if (info.getExtraThumbnail() != null && !TextUtils.isEmpty(info.getExtraThumbnail())) {
            values.put("extra_thumbnail", info.getExtraThumbnail());
        }
        values.put("upload_process", info.getProgress());
        if (info.getZipFile() != null && !TextUtils.isEmpty(info.getZipFile())) {
            values.put("zip_file", info.getZipFile());
        }
        values.put("log_status", info.getLogStatus());
        values.put("append_type", info.getAppendType());
        values.put("visibility", info.getVisibility());
        values.put("user_name", info.getUserName());
        if (info.getSrcFilePath() != null && !TextUtils.isEmpty(info.getSrcFilePath())) {
            values.put("src_file_path", info.getSrcFilePath());
        }
        Uri uri = context.getContentResolver().insert(EndUserTestProvider.CONTENT_URI_USERCOMMENT, values);
        if (uri == null) {
            return -1;
        }
        return ContentUris.parseId(uri);
    }

    /**
     * Applies only the keys in values to the one row with this _id and returns how many rows
     * changed, 0 if the id does not exist.
     */
    public static int update(Context context, ContentValues values, long id) {
        return context.getContentResolver().update(EndUserTestProvider.CONTENT_URI_USERCOMMENT, values, "_id"
                + "=" + id, null);
    }

    /**
     * Changes send_status alone and leaves the other columns of the row as they are.
     */
    public static int updateSendStatus(Context context, int status, long id) {
        ContentValues values = new ContentValues();
        values.put("send_status", status);
        return context.getContentResolver().update(EndUserTestProvider.CONTENT_URI_USERCOMMENT, values, "_id"
                + "=" + id, null);
    }

    public static int delete(Context context, long id) {
        return context.getContentResolver().delete(EndUserTestProvider.CONTENT_URI_USERCOMMENT, "_id"
                + "=" + id, null);
    }

    /**
     * Removes every row sharing this input_id, so one call can delete several comments.
     */
    public static int deleteByInputId(Context context, long inputId) {
        return context.getContentResolver().delete(EndUserTestProvider.CONTENT_URI_USERCOMMENT, "input_id"
                + "=" + inputId, null);
    }

    public static int deleteByClientId(Context context, String clientId) {
        return context.getContentResolver().delete(EndUserTestProvider.CONTENT_URI_USERCOMMENT, "client_id"
                + "=?", new String[] {String.valueOf(clientId)});
    }

    /**
     * Passes no selection and no arguments, so the provider gets no row filter.
     */
    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(EndUserTestProvider.CONTENT_URI_USERCOMMENT, null, null);
    }

    /**
     * Moves every row still at send_status 0 to UserComment.SEND_STATUS_FAIL in one update and
     * returns the number of rows moved.
     */
    public static int resetSendStatus(Context context) {
        ContentValues values = new ContentValues();
        values.put("send_status", UserComment.SEND_STATUS_FAIL);
        return context.getContentResolver().update(EndUserTestProvider.CONTENT_URI_USERCOMMENT, values,
                "send_status = 0", null);
    }
}
