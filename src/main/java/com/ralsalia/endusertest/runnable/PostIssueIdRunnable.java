package com.ralsalia.endusertest.runnable;

import android.content.Context;
import android.util.Log;

import com.ralsalia.endusertest.net.VolleyRequest;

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
                    break;

                default:
                    break;

            }
        }
    };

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

    public Map<String, String> getParams() {
        Map<String, String> mapParams = new LinkedHashMap<String, String>();
        mapParams.put(KEY_CLIENT_ID, clientId);
        mapParams.put(KEY_VK, VALUE_VK);
        return mapParams;
    }

}
