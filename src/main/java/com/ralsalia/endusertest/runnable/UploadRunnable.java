/*
 * Performs one on-demand upload, chosen by the constructor used: a single issue by row id, one
 * comment's extra files by comment id, or a new connectivity log for a client id. run checks each
 * target in turn, and only a target that was set does anything. A comment upload zips the extras
 * with an XML file built from the issue, sends the zip, and records the send status. It then
 * broadcasts a data change, and a failure also reaches the inherited uploadFinish.
 */
package com.ralsalia.endusertest.runnable;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.Utils;

import java.io.File;

public class UploadRunnable extends BaseUploadRunnable {
    private static final String TAG = "OTF_IssueUploadRunnable";

    /**
     * These fields default to 0 or null, meaning no target of that kind. run acts only on ids
     * above 0 and on a non-empty clientId.
     */
    private long issueId;
    private long commentId;
    private String clientId;

    private boolean useMobileData;

    public UploadRunnable(Context ctx, long id, boolean useMobileData) {
        this.ctx = ctx;
        this.issueId = id;
        this.useMobileData = useMobileData;
        mLogManager = PlatformFactory.createLogManager(ctx);
    }

    /**
     * The comment id arrives as text and is parsed with Long.valueOf, so null or non-numeric text
     * throws NumberFormatException here.
     */
    public UploadRunnable(Context ctx, String commentId, boolean useMobileData) {
        this.ctx = ctx;
        this.commentId = Long.valueOf(commentId);
        this.useMobileData = useMobileData;
        mLogManager = PlatformFactory.createLogManager(ctx);
    }

    /**
     * Connectivity-log uploads never use mobile data.
     */
    public UploadRunnable(Context ctx, String clientId) {
        this.ctx = ctx;
        this.clientId = clientId;
        this.useMobileData = false;
        mLogManager = PlatformFactory.createLogManager(ctx);
    }

    @Override
    public void run() {
        if (issueId > 0) {
            Log.i(TAG, "start to upload issue");
            UserInput info = UserInputDBManager.queryById(ctx, issueId);
            if (info == null) {
                Log.i(TAG, "issue upload failed, info is null");
            } else {
                uploadIssue(info, useMobileData);
            }
        }

        if (commentId > 0) {
            uploadExtras(commentId);
        }

        if (!TextUtils.isEmpty(clientId)) {
            uploadConnectivityLog(clientId);
        }
    }

    public void uploadExtras(long commentId) {
        if (commentId <= 0) {
            return;
        }

        UserComment userComment = null;
        UserInput inputInfo = null;
        try {

            userComment = UserCommentsDBManager.queryById(ctx, commentId);
            if (userComment == null) {
                return;
            }

            // Extras need a parent issue with success or partly-failed status. Otherwise
            // onExtrasUploadFail handles the comment and nothing is sent.
            inputInfo = UserInputDBManager.queryByClientId(ctx, userComment.getClientId());
            if (inputInfo.getStatus() != UserInput.STATUS_SUCCESS
                    && inputInfo.getStatus() != UserInput.STATUS_PARTLY_FAILED) {
                // information is not sended successfully, send extra is failed
                Log.i(TAG, "extras upload ..., issue information have not upload successfully");
                onExtrasUploadFail(userComment, inputInfo.getId());
                return;
            }

            isPartlyFailed(inputInfo);

            // build the zip file path when the extra info has none
            if (TextUtils.isEmpty(userComment.getZipFile())) {
                // Index 1 of the generated pair is the zip path. It is stored at once, so later
                // attempts reuse the same file name.
                userComment.setZipFile(Utils.buildExtraZipFilePath(ctx, inputInfo, userComment)[1]);
                ContentValues values = new ContentValues();
                values.put("zip_file", userComment.getZipFile());
                UserCommentsDBManager.update(ctx, values, userComment.getId());
            }

            // build the xml by issue's input information
            File extraXmlFile = buildExtraXmlFile(ctx, inputInfo);

            File zipFile = compressExtraFile(inputInfo, userComment, extraXmlFile);

            String fromFilePath = zipFile.getPath();
            // The server path is /attach/ plus the extra name plus .zip, so an extra named abc
            // goes to /attach/abc.zip.
            String toFilePath = "/attach/" + userComment.getExtraName() + ".zip";
            boolean val = uploadFile(userComment, fromFilePath, toFilePath, useMobileData);

            // The local zip is deleted only after a successful upload. A failed upload leaves it
            // on disk.
            if (val) {
                // upload success, update the comment send status
                zipFile.delete();

                UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_SUCCESS,
                        userComment.getId());
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
            } else {
                // On failure the comment is stored as failed, the issue row is marked RECEIVED,
                // and only then is the parent's status evaluated again.
                UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_FAIL,
                        userComment.getId());
                ContentValues values = new ContentValues();
                values.put("received", UserInput.RECEIVED);
                UserInputDBManager.updateById(ctx, inputInfo.getId(), values);
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
                uploadFinish(inputInfo.getId(),
                        R.string.notif_title_extra_send_fail);

                isPartlyFailed(inputInfo);
            }
        } catch (Exception e) {
            // If the exception happened before the parent issue was read, no failure is recorded
            // and only the log entry remains.
            if (inputInfo != null) {
                onExtrasUploadFail(userComment, inputInfo.getId());
            }
            Log.i(TAG, "extras upload exception : ", e);
        }
    }

    /**
     * A null comment does nothing. Only a comment at send status 0 is switched to failed, but the
     * broadcast and uploadFinish always follow.
     */
    public void onExtrasUploadFail(UserComment userComment, long inputId) {
        if (userComment == null) {
            return;
        }
        //just change the send status of comment to fail when upload comment
        if (userComment.getSendStatus().intValue() == 0) {
            UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_FAIL,
                    userComment.getId());
        }
        ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
        uploadFinish(inputId, R.string.notif_title_extra_send_fail);
    }

    /**
     * upload the log of connectivity.
     *
     * @param clientId
     */
    public void uploadConnectivityLog(String clientId) {
        UserInput inputInfo = UserInputDBManager.queryByClientId(ctx, clientId);
        if (inputInfo == null) {
            Log.e(TAG, "cannot find input info through client id, clientId : " + clientId);
            return;
        }

        // The comment and its zip are built before the status check, so every path below inserts a
        // row.
        UserComment comInfo = createConnectivityLogCom(ctx, inputInfo);
        File zipFile = compressCommentInfo(inputInfo, comInfo);

        // Sending needs a parent with success or partly-failed status and a zip. Otherwise the
        // comment is stored as failed, and it is visible only when the parent's status would have
        // allowed sending.
        if ((inputInfo.getStatus() == UserInput.STATUS_SUCCESS ||
                inputInfo.getStatus() == UserInput.STATUS_PARTLY_FAILED)
                && zipFile != null) {
            comInfo.setVisibility(View.VISIBLE);
            comInfo.setSendStatus(UserComment.SEND_STATUS_SENDING);
            // The id returned by the insert identifies the row for the later send-status updates.
            long id = UserCommentsDBManager.insert(ctx, comInfo);

            isPartlyFailed(inputInfo);

            boolean val = uploadCommentInfo(zipFile, comInfo, false);

            if (val) {
                UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_SUCCESS, id);
                Log.d("nono", "OTF_IssueUploadRunnable, " +
                        "method uploadConnectivityLog, status : " +
                        "UserComment.SEND_STATUS_SUCCESS");
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                Log.d(TAG, "connectivity log info upload success");
            } else {
                // Marked failed, so a later job sends the kept zip again.
                UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_FAIL, id);
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
            }
        } else {
            if ((inputInfo.getStatus() == UserInput.STATUS_SUCCESS ||
                    inputInfo.getStatus() == UserInput.STATUS_PARTLY_FAILED)) {
                comInfo.setVisibility(View.VISIBLE);
            } else {
                comInfo.setVisibility(View.GONE);
            }
            comInfo.setSendStatus(UserComment.SEND_STATUS_FAIL);
            UserCommentsDBManager.insert(ctx, comInfo);
        }
    }

    /**
     * Builds a connectivity-log comment that starts as failed and is not inserted here. Index 0 of
     * the generated pair becomes the extra name and index 1 the zip path.
     */
    public UserComment createConnectivityLogCom(Context ctx, UserInput inputInfo) {
        UserComment info = new UserComment();
        info.setClientId(inputInfo.getClientId());
        info.setSendStatus(UserComment.SEND_STATUS_FAIL);
        info.setStatus(UserComment.STATUS_LOG);
        info.setLogStatus(UserComment.LOG_STATUS_CONNECTIVITY);
        info.setTime(System.currentTimeMillis());
        info.setUpdateTime(System.currentTimeMillis());
        String[] nameArray = Utils.buildExtraZipFilePath(ctx, inputInfo, info);
        info.setZipFile(nameArray[1]);
        info.setExtraName(nameArray[0]);
        info.setInputId(inputInfo.getId());
        return info;
    }

}
