/*
 * Reads, writes and deletes phone status reports in the provider's phone status table through the
 * ContentResolver, converting between PhoneStatus objects and column values. insert flattens the
 * two APK lists into comma-joined strings, stamps a creation time and returns the new row id.
 * query splits those strings back into lists and maps integer flags back to booleans. The two
 * update overloads change one row by _id, either from caller-built values or from a fixed set of
 * report fields taken from a PhoneStatus. All methods are static and keep no state between calls.
 */
package com.ralsalia.endusertest.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralsalia.endusertest.model.PhoneStatus;
import com.ralsalia.endusertest.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhoneStatusDBManager {

    /**
     * Returns the status stored under the given _id, or null when the provider gives no cursor or
     * no row matches. The id is passed as a bound selection argument, so for id 7 the selection is
     * "_id = ? " with argument "7".
     */
    public static PhoneStatus query(Context context, int id) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        PhoneStatus phoneStatus = null;
        try {
            cursor = contentResolver.query(EndUserTestProvider.CONTENT_URI_PHONESTATUS,
                    null,
                    "_id = ? ",
                    new String[]{id + ""},
                    "_id desc");
            if (cursor == null) {
                return null;
            }
            // the last matching row wins; on error the partially filled status is returned
            while (cursor.moveToNext()) {
                phoneStatus = new PhoneStatus();
                phoneStatus.setmSw(cursor.getString(cursor
                        .getColumnIndex("sw")));
                phoneStatus.setmPerso(cursor.getString(cursor
                        .getColumnIndex("perso")));
                phoneStatus.setmCuRef(cursor.getString(cursor
                        .getColumnIndex("cu_ref")));
                String completeApkListString = cursor
                        .getString(cursor
                                .getColumnIndex("complete_apk_list"));
                // String.split drops trailing empty pieces and never returns an empty array, so
                // "a,b," becomes [a, b] and an empty stored string becomes a one-element list
                // holding "". A null column value throws here and ends the loop through the catch
                // below.
                String[] completeApkListArray = completeApkListString.split(",");
                List<String> completeApkList = new ArrayList<String>();
                for (int i = 0; i < completeApkListArray.length; i++) {
                    completeApkList.add(completeApkListArray[i]);
                }
                phoneStatus.setmCompleteApkList(completeApkList);
                phoneStatus.setmNetworkStatus(cursor
                        .getString(cursor
                                .getColumnIndex("network_status")));
                phoneStatus
                        .setmNetworkSignal(cursor
                                .getInt(cursor.getColumnIndex("network_signal")));
                // 0 maps to false and any other value, such as 1, maps to true; the same rule is
                // used for the other boolean flags below.
                phoneStatus
                        .setmBtStatus(cursor
                                .getInt(cursor.getColumnIndex("bt_status")) == 0 ? false
                                : true);
                // Unlike the neighbouring status columns, wifi_status is kept as a raw integer
                // rather than folded into a boolean.
                phoneStatus
                        .setmWifiStatus(cursor
                                .getInt(cursor
                                        .getColumnIndex("wifi_status")));
                phoneStatus
                        .setmGpsStatus(cursor.getInt(cursor.getColumnIndex("gps_status")) == 0 ? false
                                : true);
                phoneStatus
                        .setmLightSensorStatus(cursor
                                .getInt(cursor
                                        .getColumnIndex("light_sensor_status")) == 0 ? false
                                : true);
                phoneStatus
                        .setmInfraredStatus(cursor
                                .getInt(cursor
                                        .getColumnIndex("infrared_status")) == 0 ? false
                                : true);
                String runningApkListString = cursor
                        .getString(cursor
                                .getColumnIndex("running_apk_list"));
                // Split with the same rules as the complete list, so an empty running list comes
                // back as a single empty entry.
                String[] runningApkListArray = runningApkListString.split(",");
                List<String> runningApkList = new ArrayList<String>();
                for (int i = 0; i < runningApkListArray.length; i++) {
                    runningApkList.add(runningApkListArray[i]);
                }
                phoneStatus.setmRunningApkList(runningApkList);
                phoneStatus
                        .setmMobileLogPath(cursor
                                .getString(cursor
                                        .getColumnIndex("mobile_log_path")));
                phoneStatus
                        .setmNetworkLogPath(cursor
                                .getString(cursor
                                        .getColumnIndex("network_log_path")));
                phoneStatus
                        .setmModemLogPath(cursor
                                .getString(cursor
                                        .getColumnIndex("modem_log_path")));
                phoneStatus.setHw(cursor.getString(cursor
                        .getColumnIndex("hw")));
                phoneStatus
                        .setmSendDate(cursor
                                .getString(cursor
                                        .getColumnIndex("send_date")));
                phoneStatus
                        .setmPhoneNumber(cursor
                                .getString(cursor
                                        .getColumnIndex("phone_number")));
                phoneStatus
                        .setFeedbackType(cursor
                                .getString(cursor
                                        .getColumnIndex("feedback_type")));
                phoneStatus
                        .setCrashType(cursor.getString(cursor
                                .getColumnIndex("crash_type")));
                phoneStatus
                        .setClientId(cursor.getString(cursor
                                .getColumnIndex("client_id")));
                phoneStatus
                        .setCategory(cursor.getString(cursor
                                .getColumnIndex("category")));
                phoneStatus
                        .setDescription(cursor.getString(cursor
                                .getColumnIndex("description")));
                phoneStatus
                        .setFrequency(cursor.getString(cursor
                                .getColumnIndex("frequency")));
                phoneStatus
                        .setReproduce(cursor.getString(cursor
                                .getColumnIndex("reproduce")));
                phoneStatus
                        .setAppName(cursor.getString(cursor
                                .getColumnIndex("app_name")));
                phoneStatus
                        .setAppPackage(cursor.getString(cursor
                                .getColumnIndex("app_package")));
                phoneStatus
                        .setIssueTime(cursor.getString(cursor
                                .getColumnIndex("issue_time")));
                phoneStatus
                        .setSubCategory(cursor.getString(cursor
                                .getColumnIndex("sub_category")));
                phoneStatus
                        .setBatteryTemperature(cursor.getInt(cursor
                                .getColumnIndex("battery_temperature")));
                phoneStatus
                        .setSdModel(cursor.getString(cursor
                                .getColumnIndex("sd_model")));
                phoneStatus
                        .setBtModel(cursor.getString(cursor
                                .getColumnIndex("bt_model")));
            }
        } catch (Exception e) {
            // Any failure, such as a missing column whose index is -1 or a null list string, is
            // only logged. The finally block still closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneStatus;
    }

    /**
     * Writes every field of the status as a new row and returns its _id, or -1 when the provider
     * returns no URI. Nothing here catches exceptions, so a null PhoneStatus or a null list throws
     * to the caller.
     */
    public static int insert(Context context, PhoneStatus phoneStatus) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sw",
                phoneStatus.getmSw());
        values.put("perso",
                phoneStatus.getmPerso());
        values.put("cu_ref",
                phoneStatus.getmCuRef());
        // Joins the list with commas and no trailing separator: [a, b, c] becomes "a,b,c" and an
        // empty list becomes "". An item that contains a comma is read back by query as two items.
        StringBuffer completeApkListString = new StringBuffer();
        List<String> completeApkList = phoneStatus.getmCompleteApkList();
        for (int i = 0; i < completeApkList.size(); i++) {
            completeApkListString.append(completeApkList.get(i));
            if (i != (completeApkList.size() - 1)) {
                completeApkListString.append(",");
            }
        }
        values.put(
                "complete_apk_list",
                completeApkListString.toString());
        values.put(
                "network_status",
                phoneStatus.getmNetworkStatus());
        values.put(
                "network_signal",
                phoneStatus.getmNetworkSignal());
        // Boolean flags are put as Boolean objects; query reads them back with getInt and treats 0
        // as false.
        values.put("bt_status",
                phoneStatus.ismBtStatus());
        values.put("wifi_status",
                phoneStatus.getmWifiStatus());
        values.put("gps_status",
                phoneStatus.ismGpsStatus());
        values.put(
                "light_sensor_status",
                phoneStatus.ismLightSensorStatus());
        values.put(
                "infrared_status",
                phoneStatus.ismInfraredStatus());
        values.put("client_id",
                phoneStatus.getClientId());
        StringBuffer runningApkListString = new StringBuffer();
        List<String> runningApkList = phoneStatus.getmRunningApkList();
        for (int i = 0; i < runningApkList.size(); i++) {
            runningApkListString.append(runningApkList.get(i));
            if (i != (runningApkList.size() - 1)) {
                runningApkListString.append(",");
            }
        }
        values.put(
                "running_apk_list",
                runningApkListString.toString());
        values.put("hw",
                phoneStatus.getHw());
        values.put("send_date",
                phoneStatus.getmSendDate());
        values.put(
                "phone_number",
                phoneStatus.getmPhoneNumber());
        values.put(
                "feedback_type",
                phoneStatus.getFeedbackType());
        values.put("crash_type",
                phoneStatus.getCrashType());
        values.put("category",
                phoneStatus.getCategory());
        values.put("description",
                phoneStatus.getDescription());
        values.put("frequency",
                phoneStatus.getFrequency());
        values.put("reproduce",
                phoneStatus.getReproduce());
        values.put("app_name",
                phoneStatus.getAppName());
        values.put("app_package",
                phoneStatus.getAppPackage());
        values.put("issue_time",
                phoneStatus.getIssueTime());
        values.put("sub_category",
                phoneStatus.getSubCategory());
        values.put(
                "battery_temperature",
                phoneStatus.getBatteryTemperature());
        values.put("sd_model",
                phoneStatus.getSdModel());
        values.put("bt_model",
                phoneStatus.getBtModel());
        // The creation time is set only here, at insert; neither update method changes it.
        values.put("create_time",
                Utils.timeDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        Uri uri = contentResolver.insert(
                EndUserTestProvider.CONTENT_URI_PHONESTATUS, values);
        if (uri == null) {
            return -1;
        } else {
            // parseId reads the trailing numeric segment of the returned URI, and the cast to int
            // truncates ids beyond the int range.
            return (int) ContentUris.parseId(uri);
        }
    }

    /**
     * Applies caller-built values to the row with the given _id and returns the number of rows the
     * provider reports as changed, 0 when no row has that id. The id is concatenated into the
     * selection, giving for example "_id=7" with no selection arguments.
     */
    public static int update(Context context, ContentValues values, int id) {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.update(
                EndUserTestProvider.CONTENT_URI_PHONESTATUS, values, "_id="
                        + id, null);
    }

    /**
     * Updates only the report fields listed below, plus email, on the row with the given _id.
     * Columns such as sw, the APK lists and the log paths stay as inserted. Returns the
     * changed-row count from the provider.
     */
    public static int update(Context context, PhoneStatus info, int id) {
        ContentValues values = new ContentValues();
        values.put("category",
                info.getCategory());
        values.put("sub_category",
                info.getSubCategory());
        values.put("frequency",
                info.getFrequency());
        values.put("description",
                info.getDescription());
        values.put("reproduce",
                info.getReproduce());
        values.put("email",
                info.getEmail());
        values.put("app_name",
                info.getAppName());
        values.put(
                "battery_temperature",
                info.getBatteryTemperature());
        values.put("sd_model",
                info.getSdModel());
        values.put("bt_model",
                info.getBtModel());

        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.update(
                EndUserTestProvider.CONTENT_URI_PHONESTATUS, values, "_id="
                        + id, null);
    }

    /**
     * Deletes with no selection or arguments, asking the provider to remove every phone status
     * row, and returns the count it reports.
     */
    public static int deleteAll(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.delete(EndUserTestProvider.CONTENT_URI_PHONESTATUS, null,
                null);
    }
}
