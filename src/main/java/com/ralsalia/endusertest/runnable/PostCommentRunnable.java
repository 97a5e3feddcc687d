/*
 * Posts one comment's content to the feedback server and records the outcome. run builds a salted,
 * hashed form and starts the request. The callback sets sendStatus from the reply and writes it to
 * the comment row. It then recomputes the parent issue's status through isPartlyFailed and reports
 * the result to the caller's Handler as HANDLER_COM_SEND_FINISH. sendStatus is shared between run
 * and the callback.
 */
package com.ralsalia.endusertest.runnable;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.DetailActivity;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.SHA1Util;
import com.ralsalia.endusertest.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostCommentRunnable implements Runnable {
    private static final String TAG = "PostCommentRunnable";

    private UserComment info;
    private Handler handler;
    private Context ctx;
    /**
     * run resets it to 0 and the callback sets it to 1 or 2. The same value goes to the database
     * and to the Handler message.
     */
    int sendStatus;

    public PostCommentRunnable(Context ctx, Handler handler, UserComment info) {
        this.info = info;
        this.handler = handler;
        this.ctx = ctx;
    }

    @Override
    public void run() {

        // LinkedHashMap keeps the form fields in the order they are put.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("issus_id", info.getIssueId());
        map.put("content", info.getContent());
        // The salt is the current time in milliseconds. vk is the SHA-1 of the literal issus_id=
        // followed by the issue id and the salt: for issue id 42 and salt 1000 the hashed text is
        // issus_id=421000. The salt itself is sent as a field too.
        String salt = String.valueOf(System.currentTimeMillis());
        map.put("salt", salt);
        map.put("vk", SHA1Util.getStringSha1("issus_id=" + info.getIssueId() + salt));
        map.put("imei", Utils.getIMEI(ctx));
        sendStatus = 0;
        new VolleyRequest(ctx, map, callback, 1, "http://sw-pkg.example/rd_feedback_test.php").doHttpRequest();
    }

    private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {

        @Override
        public void result(final int what, String json) {
            switch (what) {
                // Only result code 1 is handled. Any other code leaves the comment row and the
                // Handler untouched.
                case 1:
                    Log.i(TAG, json);
                    // The network-error text and any other non-empty reply both give send status
                    // 1. Only an empty reply gives 2.
                    if (json.equals(ctx.getResources().getString(R.string.dialog_title_network))) {
                        sendStatus = 1;
                    } else {
                        if ((json != null) && !TextUtils.isEmpty(json)) {
                            sendStatus = 1;
                        } else {
                            sendStatus = 2;
                        }
                    }
                    Log.d(TAG, json);
                    info.setSendStatus(sendStatus);
                    UserCommentsDBManager.updateSendStatus(ctx, sendStatus, info.getId());
                    // The send status is written first because isPartlyFailed reads the not-sent
                    // comments from the database to decide the issue's status.
                    isPartlyFailed(info.getClientId());
                    Message msg = new Message();
                    msg.what = DetailActivity.HANDLER_COM_SEND_FINISH;
                    // The Handler receives the status boxed as an Integer in msg.obj.
                    msg.obj = sendStatus;
                    handler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * trigger the partly fail detect mechanism
     *
     * @param clientId
     */
    public void isPartlyFailed(String clientId) {
        // An issue at success with at least one unsent comment becomes partly failed. An issue
        // that is partly failed with none left goes back to success. For example, a success issue
        // with one unsent comment is stored as partly failed, and once that comment is sent the
        // next call restores success.
        UserInput info = UserInputDBManager.queryByClientId(ctx, clientId);
        List<UserComment> list = UserCommentsDBManager.queryNotSentCom(ctx, clientId);

        if (list != null && list.size() > 0 && info.getStatus() == UserInput.STATUS_SUCCESS) {
            info.setStatus(UserInput.STATUS_PARTLY_FAILED);
        }

        if ((list == null || list.size() == 0) && info.getStatus() == UserInput.STATUS_PARTLY_FAILED) {
            info.setStatus(UserInput.STATUS_SUCCESS);
        }

        // The status is always written back and a data-change broadcast is always sent, even when
        // the status did not change.
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(info.getStatus()));
        UserInputDBManager.updateById(ctx, info.getId(), values);

        ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));

    }
}
