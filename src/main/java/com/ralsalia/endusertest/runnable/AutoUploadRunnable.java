/*
 * Finds issues and comments in the local database that have not reached the server and uploads
 * them in one pass. run first retries pending or failed issues. Each one is marked as sending and
 * a data change is broadcast before it goes to the inherited uploadIssue. run then handles
 * comments, which are sent only once their parent issue has success or partly-failed status. The
 * two passes have separate try blocks, so an exception in the issue pass does not stop the comment
 * pass.
 */
package com.ralsalia.endusertest.runnable;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.PlatformFactory;

import java.util.Iterator;
import java.util.List;

public class AutoUploadRunnable extends BaseUploadRunnable {
    private static final String TAG = "OTF_AutoUploadRunnable";

    /**
     * Keeps the context that every query, update and broadcast here uses, and creates mLogManager
     * from it.
     */
    public AutoUploadRunnable(Context ctx) {
        this.ctx = ctx;
        mLogManager = PlatformFactory.createLogManager(ctx);
    }

    @Override
    public void run() {
        // Each pass catches its own exceptions, so a failure in one is logged and the other still
        // runs.
        try {
            uploadIssues();
        } catch (Exception e) {
            Log.e(TAG, "auto upload issues exception", e);
        }

        try {
            uploadExtras();
        } catch (Exception e) {
            Log.e(TAG, "auto upload extras exception", e);
        }

    }

    public void uploadIssues() {

        // A null list and an empty list both end the issue pass at once.
        List<UserInput> list = UserInputDBManager.queryNotSentIssue(ctx);
        if (list == null || list.size() == 0) {
            Log.e(TAG, "auto upload issues finish, have no files to upload");
            return;
        }

        Iterator<UserInput> iterator = list.iterator();
        while (iterator.hasNext()) {
            UserInput info = iterator.next();
            if (info == null) {
                Log.e(TAG, "auto upload issue fail, issue info is null");
                continue;
            }

            // Status is checked again for each row. Only pending or failed issues are retried, and
            // any other status is logged and skipped.
            if (info.getStatus() != UserInput.STATUS_PENDING
                    && info.getStatus() != UserInput.STATUS_FAIL) {
                Log.e(TAG, "auto upload issue fail, issue status is invalid status: "
                        + info.getStatus());
                continue;
            }

            // The row gets a fresh modify time and sending status, and a data-change broadcast
            // goes out before the upload starts. A failed database update is only logged, and the
            // upload still goes ahead.
            info.setModifyTime(System.currentTimeMillis());
            info.setStatus(UserInput.STATUS_SENDING);
            int updatedRows = UserInputDBManager.update(ctx, info);

            if (updatedRows > 0) {
                Log.d(TAG, "auto upload issue ..., update status to sending successful");
            } else {
                Log.d(TAG, "auto upload issue ..., update status to sending fail");
            }
            ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));

            // upload steps
            uploadIssue(info, false);

        }

    }

    public void uploadExtras() {

        // A null or empty list of unsent comments ends the comment pass.
        List<UserComment> list = UserCommentsDBManager.queryNotSentCom(ctx);
        if (list == null || list.size() == 0) {
            Log.e(TAG, "auto upload extras finish, have no files to upload");
            return;
        }

        Iterator<UserComment> iterator = list.iterator();
        while (iterator.hasNext()) {
            UserComment info = iterator.next();
            if (info == null) {
                Log.e(TAG, "auto upload issue extras, extras info is null");
                continue;
            }

            // Only comments whose send status is 3 or 1 go further. Any other value is logged and
            // the comment is skipped.
            if (info.getSendStatus().intValue() != 3
                    && info.getSendStatus().intValue() != 1) {
                Log.e(TAG, "auto upload extras fail, extras status is invalid status: "
                        + info.getStatus());
                continue;
            }

            // The parent issue is found by the comment's client id. Unless it has success or
            // partly-failed status, the comment is left as it is for a later run.
            UserInput inputInfo = UserInputDBManager.queryByClientId(ctx, info.getClientId());
            if (inputInfo.getStatus() != UserInput.STATUS_SUCCESS
                    && inputInfo.getStatus() != UserInput.STATUS_PARTLY_FAILED) {
                Log.i(TAG, "auto upload extras fail, issue have not upload successfully");
                continue;
            }
            boolean uploadSuccess = false;
            try {
                // A comment at send status 1 is first switched to sending and made visible in the
                // database. A comment at 3 keeps its stored values.
                if (info.getSendStatus().intValue() == 1) {
                    info.setUpdateTime(System.currentTimeMillis());
                    info.setSendStatus(UserComment.SEND_STATUS_SENDING);
                    ContentValues values = new ContentValues();
                    values.put("update_time", info.getUpdateTime());
                    values.put("send_status", info.getSendStatus());
                    values.put("visibility", View.VISIBLE);
                    UserCommentsDBManager.update(ctx, values, info.getId());
                    Log.d("nono", "OTF_AutoUploadRunnable, " +
                            "method uploadExtras, status : " + info.getSendStatus());
                }
                // The inherited isPartlyFailed runs on the parent issue before the upload, and
                // again after a failure once the comment's new send status is stored.
                isPartlyFailed(inputInfo);
                uploadSuccess = uploadCommentInfo(inputInfo, info, false);
            } catch (Exception e) {
                // Any exception from marking or uploading counts as a failure and gets the same
                // handling as a false result.
                uploadSuccess = false;
                Log.e(TAG, "auto upload extras exception", e);
            }

            if (uploadSuccess) {
                Log.i(TAG, "auto upload extras success");
            } else {
                // upload fail
                Log.i(TAG, "auto upload extras fail");

                // On failure the comment is stored as SEND_STATUS_FAIL and a data-change broadcast
                // is sent. uploadFinish then receives the parent issue's id with the
                // extra-send-fail title.
                UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_FAIL,
                        info.getId());
                Log.d("nono", "OTF_AutoUploadRunnable, " +
                        "method uploadExtras, status : 1");
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));

                uploadFinish(inputInfo.getId(),
                        R.string.notif_title_extra_send_fail);

                isPartlyFailed(inputInfo);
            }
        }
    }

}
