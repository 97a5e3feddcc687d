/*
 * Asks the server for the issue details that belong to a locally known client id and stores the
 * answer on the matching issue row. run posts the client id together with a fixed vk value. For
 * result code 1, the callback passes the reply to saveIssueId, which ignores anything that is not
 * a JSON object with a success status. An instance holds only one client id and a context, so each
 * lookup needs its own runnable.
 */
package com.ralsalia.endusertest.runnable;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostIssueIdRunnable implements Runnable {

    private String clientId;

    private Context ctx;

    public PostIssueIdRunnable(Context ctx, String clientId) {
        this.clientId = clientId;
        this.ctx = ctx;
    }

    @Override
    public void run() {

        new VolleyRequest(ctx, getParams(), callback, 1, POST_URL).doHttpRequest();
    }

    private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {

        @Override
        public void result(final int what, String json) {
            switch (what) {

                case 1:
                    Log.i("==========his", json);
                    // The reply is passed on as it is, including non-JSON error text, which
                    // saveIssueId then discards.
                    saveIssueId(json);
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * A known client id gets the server's issue id, bug id, issue status and fixed version, and the
     * screens are told. A network error comes as the error text, not JSON.
     */
    private void saveIssueId(String json) {
        // Invalid JSON, or any status other than 1, leaves the row untouched, so a failed lookup
        // never clears values stored earlier.
        if (!JSON.isValidObject(json)) {
            return;
        }
        JSONObject answer = JSON.parseObject(json);
        if (answer.getIntValue(KEY_STATUS) != VALUE_STATUS_SUCCESS) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_ISSUE_ID, answer.getString(KEY_ISSUE_ID));
        // Missing keys are still written: getString gives null, and getLongValue and getIntValue
        // give 0.
        values.put(KEY_BUG_ID, answer.getLongValue(KEY_BUG_ID));
        values.put(KEY_ISSUE_STATUS, answer.getIntValue(KEY_ISSUE_STATUS));
        // The column is spelled issus_fixed_version while the reply key is issue_fixed_version, so
        // the two names must be changed separately.
        values.put("issus_fixed_version", answer.getString(KEY_FIXED_VERSION));
        UserInputDBManager.updateByClientId(ctx, clientId, values);
        ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
    }

    private static final String KEY_VK = "vk";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_BUG_ID = "bug_id";
    private static final String KEY_ISSUE_ID = "issue_id";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ISSUE_STATUS = "issue_status";
    private static final String KEY_FIXED_VERSION = "issue_fixed_version";
    private static final String POST_URL = "http://203.0.113.10/webserviceCV/getIssueId";
    private static final String VALUE_VK = "VK_SECRET_PLACEHOLDER";
    private static final int VALUE_STATUS_SUCCESS = 1;

    /**
     * The fields go out in insertion order: client id first, then vk.
     */
    public Map<String, String> getParams() {
        Map<String, String> mapParams = new LinkedHashMap<String, String>();
        mapParams.put(KEY_CLIENT_ID, clientId);
        mapParams.put(KEY_VK, VALUE_VK);
        return mapParams;
    }

}
