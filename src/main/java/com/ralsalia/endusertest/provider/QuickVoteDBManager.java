/*
 * Stores quick vote records in the provider's quick vote table and reads them back as QuickVote
 * objects. Both public queries build a plain SQL selection string and share queryBySelection,
 * which maps each row to a QuickVote and signals no result with null instead of an empty list.
 * insert and update share buildContentValues, which skips empty text fields and stamps
 * modify_time. update, updateStatus and updateById each address a single row by appending its _id
 * to the table URI.
 */
package com.ralsalia.endusertest.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsalia.endusertest.model.QuickVote;

import java.util.ArrayList;
import java.util.List;

/**
 * 表 QuickVote 快速vote 请参见QuickVote
 */
public class QuickVoteDBManager {

    /**
     * Selects records whose status is 0 or 2, built as "status = 0 or status = 2", and returns
     * null when none match.
     */
    public static List<QuickVote> queryUnsentInfos(Context ctx) {
        StringBuilder selection = new StringBuilder();
        selection.append("status").append(" = ")
                .append(0).append(" or ")
                .append("status").append(" = ")
                .append(2);
        return queryBySelection(ctx, selection);
    }

    /**
     * Matches one _id, for example "_id = 12", and returns null when no row has that id.
     */
    public static List<QuickVote> queryById(Context ctx, long id) {
        StringBuilder selection = new StringBuilder();
        selection.append("_id").append(" = ").append(id);
        return queryBySelection(ctx, selection);
    }

    /**
     * Callers must handle null: it is returned both when the provider gives no cursor and when no
     * row matches. On an exception, the rows read before it are still returned, or null if there
     * were none, and the cursor is closed in every case.
     */
    private static List<QuickVote> queryBySelection(Context ctx, StringBuilder selection) {
        List<QuickVote> infoList = new ArrayList<QuickVote>();
        Uri uri = EndUserTestProvider.CONTENT_URI_QUICKVOTE;
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, null, selection.toString(), null, null);
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {
                QuickVote info = new QuickVote();
                info.set_id(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                info.setType(cursor.getInt(cursor
                        .getColumnIndex("type")));
                info.setEmail(cursor.getString(cursor
                        .getColumnIndex("email")));
                info.setOption_id(cursor.getInt(cursor
                        .getColumnIndex("option_id")));
                info.setQuestion(cursor.getString(cursor
                        .getColumnIndex("question")));
                info.setQuestions(cursor.getString(cursor
                        .getColumnIndex("questions")));
                info.setQuestion_id(cursor.getInt(cursor
                        .getColumnIndex("question_id")));
                info.setSalt(cursor.getString(cursor
                        .getColumnIndex("salt")));
                info.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                info.setVk(cursor.getString(cursor
                        .getColumnIndex("vk")));
                info.setSentTime(cursor.getLong(cursor
                        .getColumnIndex("sent_time")));
                info.setOptionStr(cursor.getString(cursor
                        .getColumnIndex("options")));
                info.setUserId(cursor.getString(cursor
                        .getColumnIndex("user_id")));
                info.setModifyTime(cursor.getLong(cursor
                        .getColumnIndex("modify_time")));
                infoList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (infoList == null || infoList.size() <= 0) {
            return null;
        }
        return infoList;
    }

    /**
     * Returns the new row's _id parsed from the URI the provider returns, or -1 when it returns
     * none.
     */
    public static long insert(Context context, QuickVote info) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = buildContentValues(info);
        Uri uri = contentResolver.insert(EndUserTestProvider.CONTENT_URI_QUICKVOTE, values);
        if (uri == null) {
            return -1;
        } else {
            return ContentUris.parseId(uri);
        }
    }

    /**
     * Addresses the row by appending its _id to the table URI, so the record must already carry
     * its _id. Text fields left empty on info keep their stored values rather than being cleared.
     */
    public static int update(Context context, QuickVote info) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = buildContentValues(info);
        return contentResolver.update(
                Uri.parse(EndUserTestProvider.CONTENT_URI_QUICKVOTE + "/" + info.get_id()), values,
                null, null);
    }

    /**
     * Changes only status; unlike update, it leaves modify_time as it was. Returns the changed-row
     * count.
     */
    public static int updateStatus(Context context, long id, int status) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("status", status);
        return contentResolver.update(
                Uri.parse(EndUserTestProvider.CONTENT_URI_QUICKVOTE + "/" + id), values, null, null);
    }

    public static int updateById(Context ctx, long id, ContentValues values) {
        return ctx
                .getContentResolver()
                .update(Uri.parse(EndUserTestProvider.CONTENT_URI_QUICKVOTE + "/" + id), values,
                        null, null);
    }

    /**
     * Text fields are added only when non-empty, so an update never clears them, while integer and
     * long fields are always written, zero included. modify_time is set to the current epoch
     * milliseconds on every call.
     */
    private static ContentValues buildContentValues(QuickVote info) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(info.getEmail())) {
            values.put("email", info.getEmail());
        }
        values.put("option_id", info.getOption_id());
        values.put("question_id", info.getQuestion_id());
        if (!TextUtils.isEmpty(info.getQuestion())) {
            values.put("question", info.getQuestion());
        }
        if (!TextUtils.isEmpty(info.getQuestions())) {
            values.put("questions", info.getQuestions());
        }
        if (!TextUtils.isEmpty(info.getSalt())) {
            values.put("salt", info.getSalt());
        }
        if (!TextUtils.isEmpty(info.getVk())) {
            values.put("vk", info.getVk());
        }
        values.put("status", info.getStatus());
        values.put("sent_time", info.getSentTime());
        values.put("type", info.getType());
        if (!TextUtils.isEmpty(info.getUserId())) {
            values.put("user_id", info.getUserId());
        }
        if (!TextUtils.isEmpty(info.getOptionStr())) {
            values.put("options", info.getOptionStr());
        }
        values.put("modify_time", System.currentTimeMillis());
        return values;
    }

    /**
     * Passes no selection, asking the provider to delete every quick vote row, and returns the
     * count it reports.
     */
    public static int deleteAll(Context ctx) {
        return ctx.getContentResolver().delete(EndUserTestProvider.CONTENT_URI_QUICKVOTE, null,
                null);
    }
}
