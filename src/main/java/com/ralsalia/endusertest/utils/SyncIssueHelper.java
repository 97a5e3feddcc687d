/*
 * Pulls issue updates from a server and stores them locally. requestSyncIssue checks network
 * access and blocked mobile data, then posts the user ID, a reference time, a direction flag and
 * the device model through VolleyRequest. The shared callback hands each non-null response to a
 * new ParseAndSaveDataThread. That thread parses the issue array off the caller's thread, updates
 * the local database, saves the newest or oldest createTime through SharedPreferenceUtil for the
 * next request, and broadcasts whether data changed.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.model.UpdateData;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.UserInputDBManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncIssueHelper {
    private static final String TAG = "OTF_SyncIssueHelper";
    private static final String POST_URL = "http://203.0.113.10/data_sync.php";
    public static final String KEY_UPDATE_TYPE = "updateType";
    /**
     * The flag is sent to the server and also passed through VolleyRequest back to the callback,
     * where it picks which stored time the thread updates.
     */
    public static final int FLAG_GET_NEW = 1;
    public static final int FLAG_GET_OLD = 2;
    /**
     * Overwritten by every valid request; the worker thread uses the application context instead.
     */
    public static Context ctx;

    /**
     * One callback serves all requests; flags other than the two known ones and null results start
     * no thread, so nothing is parsed, saved or broadcast for them.
     */
    private static VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {
        @Override
        public void result(int flag, String result) {
            if (flag == FLAG_GET_NEW || flag == FLAG_GET_OLD) {
                if (result != null) {
                    Log.i(TAG, "service feedback result :" + result);
                    new ParseAndSaveDataThread(result, flag).start();
                }
            }
        }
    };

    public static void requestSyncIssue(Context context, String userId, long time, int flag, boolean showProcess) {
        if(!NetWorkUtil.checkNetworkIsAvailable(context)) {
            Log.d(TAG, "requestSyncIssue failed, cause there is no network connection");
            return;
        }

        // On mobile data the request also stops when data usage is blocked; on other networks that
        // check is skipped.
        if(NetWorkUtil.isMobileConnected(context)) {
            if(NetWorkUtil.isDataUsageBlocked(context)) {
                Log.d(TAG, "requestSyncIssue failed, cause in mobile data but data usage is blocked");
                return;
            }
        }

        if (flag != FLAG_GET_NEW && flag != FLAG_GET_OLD) {
            Log.e(TAG, "Update flag " + flag + " is wrong.");
            return;
        } else {
            ctx = context;
            Map<String, String> maps = new LinkedHashMap<String, String>();
            maps.put("userid", userId);
            // Numbers are sent as decimal strings; LinkedHashMap keeps the parameters in the order
            // they are put.
            maps.put("updatetime", time + "");
            maps.put("updatetype", flag + "");
            // Spaces are stripped after trimming, e.g. " A B 1 " is sent as "AB1".
            String modelName = Build.MODEL.trim().replace(" ", "");
            maps.put("modelname", modelName);
            VolleyRequest request = new VolleyRequest(context, maps, callback, flag, POST_URL);
            request.doHttpRequest();
        }
    }

    public static class ParseAndSaveDataThread extends Thread {
        String result = null;
        int flag;

        public ParseAndSaveDataThread(String result, int flag) {
            this.result = result;
            this.flag = flag;
        }

        @Override
        public void run() {
            // A parse failure yields only the items parsed before it, possibly none, so a failed
            // parse lands in the no-new-data branch.
            List<UpdateData> jsons = parseUpdateJson();
            Context context = MyApp.getApp().getApplicationContext();
            if (jsons != null && jsons.size() > 0) {
                UserInputDBManager.updateFromSyncData(context, jsons);
                // Only a non-empty result moves the stored sync time; an empty or failed parse
                // leaves it as it was for the next request.
                saveSyncTime(context, jsons);
                Intent intent = new Intent(Constants.BROADCAST_ACTION_DATACHANGE);
                context.sendBroadcast(intent);
            }else if (jsons != null && jsons.size() == 0) {
                Intent intent = new Intent(Constants.BROADCAST_ACTION_NO_NEW_DATA);
                context.sendBroadcast(intent);
            }else {
                Intent intent = new Intent(Constants.BROADCAST_ACTION_NO_NEW_DATA);
                context.sendBroadcast(intent);
            }
        }

        /**
         * The next pull asks for items newer than the newest one got, the next load of older items
         * for items older than the oldest one got.
         */
        private void saveSyncTime(Context context, List<UpdateData> list) {
            // Seeds with the first item's time, e.g. createTimes 5, 9, 7 give 9 for FLAG_GET_NEW
            // and 5 for FLAG_GET_OLD.
            long time = list.get(0).getCreateTime();
            for (UpdateData data : list) {
                time = flag == FLAG_GET_NEW ? Math.max(time, data.getCreateTime()) : Math.min(time, data.getCreateTime());
            }
            if (flag == FLAG_GET_NEW) {
                SharedPreferenceUtil.setIssueUpdateTime(context, time);
            } else {
                SharedPreferenceUtil.setIssueOldTime(context, time);
            }
        }

        private List<UpdateData> parseUpdateJson() {
            List<UpdateData> jsons = new ArrayList<UpdateData>();
            try {
                if (result != null) {
                    JSONObject row = new JSONObject(result);
                    // Expects a top-level object whose "issue" key holds an array; malformed text
                    // or a missing key throws JSONException and the list stays empty.
                    JSONArray jsonArray = row.getJSONArray("issue");
                    int arrayLength = jsonArray.length();
                    JSONObject jsonObject = null;
                    for (int index = 0; index < arrayLength; index++) {
                        jsonObject = jsonArray.getJSONObject(index);
                        // Each element is turned back into text and bound to UpdateData by
                        // fastjson; an exception here keeps the items already added.
                        UpdateData updateData = JSON.parseObject(jsonObject.toString(), UpdateData.class);
                        jsons.add(updateData);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsons;

        }

    }
}
