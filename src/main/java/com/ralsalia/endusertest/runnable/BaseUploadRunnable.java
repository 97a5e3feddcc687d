/*
 * Packages user issue reports and their follow-up attachments into zip files, sends them to an FTP
 * server, and keeps the issue and comment rows in the local databases in step with each result.
 * uploadIssue is the main path. It sorts the issue's existing comments by kind and creates any
 * missing media, log and server-response comments. It builds the per-issue extra XML and
 * compresses each attachment by writing a .tmp file and then renaming it. It uploads the main
 * issue zip and, only after that succeeds, the media and log zips. Every transfer goes through
 * uploadFile, which chooses Wi-Fi or mobile data and retries once in a second FTP mode. ctx and
 * mLogManager are never assigned here, so a subclass must set them before any method runs.
 */
package com.ralsalia.endusertest.runnable;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.ftp.FTPUtil;
import com.ralsalia.endusertest.ftp.UploadStatus;
import com.ralsalia.endusertest.model.CompressFile;
import com.ralsalia.endusertest.model.PhoneStatus;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.PhoneStatusDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.DeviceInfo;
import com.ralsalia.endusertest.utils.DeviceInfoBuilder;
import com.ralsalia.endusertest.utils.LogManager;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.StorageHelper;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.endusertest.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Declares no run(), so a concrete subclass supplies it and drives these helpers.
 */
public abstract class BaseUploadRunnable implements Runnable {

    private static final String TAG = "OTF_BaseUploadRunnable";

    /**
     * Used for network checks, the database managers, storage paths, resources and broadcasts;
     * nearly every method dereferences it.
     */
    protected Context ctx;

    /**
     * Supplies the log compressors and the extra-file tree used by compressLogFile and
     * compressExtraFile(UserInput, UserComment, File).
     */
    protected LogManager mLogManager;

    /**
     * Static, so all instances share one location; compressIssueFile writes these values into the
     * issue XML, and they read 0.0 until something assigns them.
     */
    public static double mLongitude;
    public static double mLatitude;
    /**
     * Seeded with 0, so each instance yields the same sequence; nextInt(1000) adds a suffix from 0
     * to 999 to generated zip names.
     */
    protected Random random = new Random(0);

    /**
     * Overload that passes no comment to FTPUtil, used for the main issue zip and for comment zips
     * uploaded by file.
     */
    public boolean uploadFile(String srcFileName, String fileName , boolean nowNetwork) {
        return uploadFile(null,srcFileName,fileName , nowNetwork);
    }
    
    /**
     * Returns true only when an upload reports success. Wi-Fi is always tried first, and mobile
     * data is used only when nowNetwork is true. A failed first attempt in mode 0 is retried once
     * in mode 1, with the network checked again before the retry, so a link that drops between
     * tries ends with false.
     */
    public boolean uploadFile(UserComment com ,String srcFileName, String fileName , boolean nowNetwork){
        Log.e(TAG, "uploadFile targetFile : "+fileName);
        boolean uploadStatus = false;
        try {

            // These two results only feed the log line; each branch below queries the network
            // state again.
            boolean isWifiConn = NetWorkUtil.checkWifiConnection(ctx);
            boolean isMobileConn = NetWorkUtil.checkMobileConnection(ctx);
            Log.i(TAG, "huaidi wifi connect = " + isWifiConn + "mobile connect = " + isMobileConn);

            if (NetWorkUtil.checkWifiConnection(ctx)) {
                // use wifi
                Log.i(TAG, "use wifi to upload default");
                uploadStatus = uploadFileToFTP(ctx,com,srcFileName, fileName,0);

            } else if (NetWorkUtil.checkMobileConnection(ctx) && nowNetwork) { // user
                // allowable
                // the
                // mobile
                // data
                Log.i(TAG, "use mobile data to upload");
                uploadStatus = uploadFileToFTP(ctx,com,srcFileName, fileName,0);
            } else {
                Log.i(TAG, " upload failed, wifi is available  useMobileData = " + nowNetwork);
                // With no usable network nothing is attempted, and the caller gets the same false
                // as a failed upload.
                return false;
            }

            // Reached only after a first attempt ran; a true result skips the retry.
            if (!uploadStatus) {
                if (NetWorkUtil.checkWifiConnection(ctx)) {
                    // use wifi
                    Log.i(TAG, "resend again use wifi to upload default use ACTIVE_MODE");
                    // The retry passes mode 1 to FTPUtil.upload instead of 0; everything else is
                    // the same as the first attempt.
                    uploadStatus = uploadFileToFTP(ctx,com,srcFileName, fileName,1);

                } else if (NetWorkUtil.checkMobileConnection(ctx) && nowNetwork) { // user
                    // allowable
                    // the
                    // mobile
                    // data
                    Log.i(TAG, "resend use mobile data to upload use ACTIVE_MODE");
                    uploadStatus = uploadFileToFTP(ctx,com,srcFileName, fileName,1);
                } else {
                    Log.i(TAG, " upload failed again, wifi is not available  useMobileData = " + nowNetwork);
                    return false;
                }
            }

        } catch (Exception e) {
            // An exception can only come from an attempt that had not yet returned true, so the
            // value returned after it is always false.
            e.printStackTrace();
            Log.e(TAG, " file upload exception : ", e);
        }
        return uploadStatus;
    }

    /**
     * Opens a new FTPUtil connection for each attempt, using the server address returned by
     * SharedPreferenceUtil.readServerFtp. A connect that fails or throws returns false without
     * uploading.
     */
    private boolean uploadFileToFTP(Context ctx , UserComment comment , String srcFileName, String fileName , int mode) {
        FTPUtil ftp = new FTPUtil();

        try {
            boolean status = ftp.connect(SharedPreferenceUtil.readServerFtp(ctx, "203.0.113.10"), "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
            if(!status) {
                Log.e(TAG, " ftp connect fail");
                return status;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, " ftp connect exception", e);
            return false;
        }
        // The comment, when one is given, and the mode are handed to FTPUtil.upload with the local
        // and remote paths.
        UploadStatus result = ftp.upload(srcFileName, fileName,comment,null,mode);
        // Four outcomes count as success: a new upload, a resumed upload, a remote file that
        // already exists, and a remote file larger than the local one; any other result is false.
        return result == UploadStatus.Upload_New_File_Success || result == UploadStatus.File_Exits
                || result == UploadStatus.Remote_Bigger_Local || result == UploadStatus.Upload_From_Break_Success;
    }

    /**
     * upload the issue, which include issue log.zip, issue zip file and extra
     * files zip
     */
    public boolean uploadIssue(UserInput info, boolean nowNetwork) {
        // Holds the value returned to the caller: true for a successful main upload, for send
        // status 3, and for a failed upload whose send status was 4; false otherwise, which
        // triggers the failure handling at the end.
        boolean status = false;
        int sendLog = info.getSendLog();
        UserComment logZipComment = null;
        UserComment responseComment = null;
        UserComment mediaLogComment = null;
        UserComment connectivityComment = null;
        // Existing comments for this client id are reused on a resend, so rows and zip names made
        // by an earlier attempt are found again instead of being inserted twice.
        List<UserComment> commentList = UserCommentsDBManager.queryByClientId(ctx, info.getClientId());
        boolean showMediaFile = info.getMediaFilePath() == null ? false : true;
        if (null == commentList) {
            commentList = new ArrayList<UserComment>();
        }

        if (null != commentList && commentList.size() > 0) {
            // When several comments share a kind, the last one in the list wins. A log comment
            // whose log status is connectivity is kept apart from the ordinary log comment.
            for (UserComment item : commentList) {
                if (item.getStatus() == UserComment.STATUS_MEDIA) {
                    mediaLogComment = item;
                } else if (item.getStatus() == UserComment.STATUS_LOG) {
                    if (item.getLogStatus() == UserComment.LOG_STATUS_CONNECTIVITY) {
                        connectivityComment = item;
                    } else {
                        logZipComment = item;
                    }
                } else if (item.getStatus() == UserComment.STATUS_SERVER) {
                    responseComment = item;
                }
            }
        }

        // A media path on the issue means a media attachment. Its zip is built now so it already
        // exists at upload time, and compressExtraFile returns an existing zip unchanged on later
        // calls.
        if (showMediaFile) {
            // reupload the mediaLog
            if (mediaLogComment == null) {
                mediaLogComment = createMediaComment(info);
                commentList.add(mediaLogComment);
            }
            // buildExtraXmlFile returns the existing XML if it is already on disk, so this call
            // and the one in the log branch share one file.
            File xmlFile = buildExtraXmlFile(ctx, info);
            if (null != xmlFile && xmlFile.exists()) {
                // The returned file is not kept; the media upload later rebuilds the path from
                // getZipFile() plus .zip.
                compressExtraFile(info, mediaLogComment, xmlFile);
            } else {
                Log.i(TAG, "Compress MediaLog failed");
            }
        }

        // A server-response comment is always ensured; it is inserted hidden and made visible only
        // after the main upload succeeds.
        if (responseComment == null) {
            responseComment = createResponseComment(info);
            commentList.add(responseComment);
        }

        // Any positive send-log value requests a log. createLogComment copies that value as the
        // log status, which selects basic, complete or connectivity compression.
        if (sendLog > 0) {
            // upload log
            if (logZipComment == null) {
                logZipComment = createLogComment(info);
                commentList.add(logZipComment);
            }
            File xmlFile = buildExtraXmlFile(ctx, info);
            if (null != xmlFile && xmlFile.exists()) {
                File zipFile = compressLogFile(info, logZipComment, xmlFile);
                if (null == zipFile || !zipFile.exists()) {
                    // Clearing the reference means a failed log zip is neither shown nor uploaded
                    // below, while the inserted row keeps its hidden state.
                    logZipComment = null;
                }
            } else {
                Log.i(TAG, "build issue log zip file fail");
            }
        }

        int sendStatus = info.getStatus();// send status

        // Only send status 0 or 4 continues to upload; 3 returns true without uploading, and any
        // other value falls through to the failure handling with false.
        if (sendStatus != 4 && sendStatus != 0) {
            if (sendStatus == 3) {
                Log.i(TAG, "save issue as draft");
                status = true;
            } else {
                Log.i(TAG, "issue upload failed, need issue send status to be STATUS_PENDING or STATUS_SENDING or STATUS_DRAFT, now is : "
                                + sendStatus);
            }
        } else {

            // Loads and refreshes the stored phone status, or builds and inserts a new one; null
            // stops the upload.
            PhoneStatus ps = getPhoneStatus(info);
            if (ps != null) {
                File zipFile = compressIssueFile(info, ps);
                if (zipFile != null && zipFile.exists()) {
                    // upload the file
                    String destFile = "/rd_test/" + info.getRootDir() + ".zip";
                    status = uploadFile(zipFile.getPath(), destFile, nowNetwork);
                    // The KPI notification is cancelled whether or not the upload succeeded.
                    if (info.getSubCategory() == Constants.SUBCATEGORY_SYSTEM_SLOW_KPI_ISSUE) {
                        NotifyManager.cancelKPIUpload();
                    }
                    if (status) {
                        // success
                        info.setStatus(UserInput.STATUS_SUCCESS);
                        // Only the send status column is written here; partly failed may replace
                        // it later through isPartlyFailed.
                        UserInputDBManager.updateSendStatus(ctx, info.getId(), info.getStatus());// only
                        // update
                        // status
                        if (zipFile.exists()) {
                            // The local issue zip is deleted only after a confirmed upload, so a
                            // failed attempt reuses it next time through the existence check in
                            // compressIssueFile.
                            zipFile.delete();
                        }

                        // All comment rows become visible once the main issue is on the server.
                        // Media and log rows are set to sending before their own uploads start. A
                        // connectivity log comment is marked failed here, because this method
                        // never uploads it.
                        if (mediaLogComment != null) {
                            ContentValues mcv = new ContentValues();
                            mcv.put("visibility", View.VISIBLE);
                            mcv.put("send_status", UserComment.SEND_STATUS_SENDING);
                            mcv.put("update_time", System.currentTimeMillis());
                            UserCommentsDBManager.update(ctx, mcv, mediaLogComment.getId());
                        }

                        if (null != responseComment) {
                            ContentValues cv = new ContentValues();
                            cv.put("visibility", View.VISIBLE);
                            UserCommentsDBManager.update(ctx, cv, responseComment.getId());
                        }

                        if (null != logZipComment) {
                            ContentValues cv = new ContentValues();
                            cv.put("visibility", View.VISIBLE);
                            cv.put("send_status", UserComment.SEND_STATUS_SENDING);
                            cv.put("update_time", System.currentTimeMillis());
                            UserCommentsDBManager.update(ctx, cv, logZipComment.getId());
                        }
                        if (connectivityComment != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("visibility", View.VISIBLE);
                            cv.put("send_status", UserComment.SEND_STATUS_FAIL);
                            cv.put("update_time", System.currentTimeMillis());
                            UserCommentsDBManager.update(ctx, cv, connectivityComment.getId());
                        }
                        // update UI according to database
                        ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));

                        // try to send the media log zip file
                        if (mediaLogComment != null) {
                            // The media upload runs only after the main zip is on the server. Its
                            // failure never changes the returned status; it changes only the
                            // comment row, the notification and the partly-failed flag.
                            boolean res = false;
                            try {
                                // upload the media log
                                String srcMediaFile = mediaLogComment.getZipFile();
                                // The stored zip path has no extension; compressExtraFile wrote
                                // the archive at that path plus .zip.
                                String newfilePath = srcMediaFile + ".zip";
                                destFile = "/attach/" + mediaLogComment.getExtraName() + ".zip";
                                // Media comments keep their extra name on the server under
                                // /attach/, matching the name uploadCommentInfo uses on a resend.
                                res = uploadFile(mediaLogComment,newfilePath, destFile.toString(), nowNetwork);

                                if (res) {
                                    // The local media zip is removed only after its row is marked
                                    // sent, so a failure leaves it for a resend.
                                    UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_SUCCESS, mediaLogComment.getId());
                                    // delete file
                                    File fn = new File(newfilePath);
                                    if (fn.exists()) {
                                        fn.delete();
                                    }
                                    mediaLogComment.setSendStatus(UserComment.SEND_STATUS_SUCCESS);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Upload media info exception : ", e);
                            }
                            // Reached both on a false result and after an exception thrown by the
                            // upload.
                            if (!res) {
                                try {
                                    UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_FAIL, mediaLogComment.getId());
                                    mediaLogComment.setSendStatus(UserComment.SEND_STATUS_FAIL);
                                    // update notification
                                    uploadFinish(info.getId(), R.string.notif_title_extra_send_fail);
                                    // Rechecks the client's unsent comments and may turn this
                                    // issue's success into partly failed.
                                    isPartlyFailed(info);

                                } catch (Exception e) {
                                    Log.e(TAG, "Occur exception when update media com status", e);
                                }
                            }
                            // Broadcast after the media row settles so the UI shows the sent or
                            // failed state before the log upload begins.
                            ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
                        }

                        if (logZipComment != null) {
                            try {
                                // upload log
                                if (logZipComment.getZipFile() == null) {
                                    // No zip path means there is nothing to send, so the row is
                                    // shown as failed without an upload attempt.
                                    ContentValues cv = new ContentValues();
                                    cv.put("visibility", View.VISIBLE);
                                    cv.put("send_status", UserComment.SEND_STATUS_FAIL);
                                    cv.put("update_time", System.currentTimeMillis());
                                    UserCommentsDBManager.update(ctx, cv, logZipComment.getId());

                                    Log.i(TAG, "Upload log failed, zip file is null");
                                } else {
                                    boolean result = false;
                                    try {
                                        String srcExtraFile = logZipComment.getZipFile();
                                        String newFilePath = srcExtraFile + ".zip";
                                        String xmlFileName = null;
                                        // The check only asks that some separator exists; the name
                                        // is taken after the last one. For /s/R/extra/abc with a
                                        // basic log, the remote path becomes /attach/abc.zip.
                                        int pos = srcExtraFile.indexOf(File.separator);
                                        if (pos >= 0) {
                                            xmlFileName = srcExtraFile.substring(srcExtraFile.lastIndexOf(File.separator) + 1, srcExtraFile.length());
                                        }
                                        StringBuilder sb = new StringBuilder();
                                        // A log status other than basic or complete appends no
                                        // folder, so the remote path is just the name plus .zip.
                                        int logStatus = logZipComment.getLogStatus();
                                        if (logStatus == UserComment.LOG_STATUS_BASIC) {
                                            sb.append("/attach/");
                                        } else if (logStatus == UserComment.LOG_STATUS_COMPLETE) {
                                            sb.append("/full_log/");
                                        }
                                        sb.append(xmlFileName).append(".zip");

                                        // The comment object is passed so FTPUtil receives it
                                        // along with the file.
                                        result = uploadFile(logZipComment,newFilePath, sb.toString(), nowNetwork);

                                        if (result) {
                                            UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_SUCCESS, logZipComment.getId());
                                            // delete file
                                            File fn = new File(newFilePath);
                                            if (fn.exists()) {
                                                fn.delete();
                                            }
                                            logZipComment.setSendStatus(UserComment.SEND_STATUS_SUCCESS);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Occur exception when upload log info", e);
                                    }
                                    // Reached on a false result or an exception; the row and the
                                    // in-memory comment are both marked failed.
                                    if (!result) {
                                        UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_FAIL, logZipComment.getId());
                                        logZipComment.setSendStatus(UserComment.SEND_STATUS_FAIL);
                                        // update notification
                                        uploadFinish(info.getId(), R.string.notif_title_extra_send_fail);
                                        isPartlyFailed(info);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Occur exception when upload log", e);
                            }
                            // update UI according to database
                            ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
                        }

                    } else {
                        // failed, update the status
                        if (sendStatus == 4) {
                            // With send status 4 a failed upload still returns true, so the
                            // failure handling below leaves the issue row untouched.
                            status = true;// return true
                            Log.i(TAG, "Issue upload failed, issue is pending");
                        } else {
                            Log.i(TAG, "Issue upload failed, upload file to ftp failed");
                        }
                    }
                } else {
                    Log.i(TAG, "Issue upload failed, compress issue zip file failed");
                }
            } else {
                Log.i(TAG, "Issue upload failed, phone status build failed");
            }
        }
        // Only an issue whose stored status is still 0 is moved to 2 and gets a failure
        // notification; the broadcast refreshes the UI in every failing case.
        if (!status) {
            // upload failed, check the status of issue
            if (UserInputDBManager.queryStatusById(ctx, info.getId()) == 0) {
                UserInputDBManager.updateSendStatus(ctx, info.getId(), 2);
                uploadFinish(info.getId(), R.string.notif_title_issue_send_fail);
            }
            // update the UI
            ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
        }
        return status;
    }

    /**
     * Builds a comment's zip without uploading it. When the comment has no zip path yet, a name is
     * generated from the issue id, an optional Full_Log or database tag, a millisecond timestamp
     * and a 0 to 999 suffix. For example, issue 42 with a complete log gives
     * 42_Full_Log_<time>_<n> in the extra folder. The name is set on the object only, not written
     * to the database. Returns null on missing input or failed compression.
     */
    public File compressCommentInfo(UserInput info, UserComment comment) {
        if (comment != null && info != null) {
            String zipFile = comment.getZipFile();
            String srcPath = StorageHelper.getIssueStoragePath(ctx) + File.separator + info.getRootDir() + File.separator + "extra";
            if (TextUtils.isEmpty(zipFile)) {
                // need create the compress file name.
                StringBuilder zipFileName = new StringBuilder();
                zipFileName.append(comment.getIssueId());
                if(comment.getLogStatus() == UserComment.LOG_STATUS_COMPLETE){
                    zipFileName.append("_").append("Full_Log");
                }
                if(comment.getStatus() == UserComment.STATUS_DATABASE){
                    zipFileName.append("_").append("database");
                }
                zipFileName.append("_").append(Utils.timeLongToString(System.currentTimeMillis(), "yyyyMMddHHmmssS")).append("_")
                .append(random.nextInt(1000));;
                zipFile = srcPath + File.separator + zipFileName;
                comment.setZipFile(zipFile);
            }
            
            // Every comment zip includes the extra XML, so a missing XML stops compression for all
            // kinds.
            File xmlFile = buildExtraXmlFile(ctx, info);
            if (null == xmlFile || !xmlFile.exists()) {
                Log.e(TAG, "extra information upload fail, xml file build fail");
                return null;
            }
            
            int status = comment.getStatus();
            int logStatus = comment.getLogStatus();
            File compressZipFile = null;
                // Log comments of the three known log statuses go through mLogManager; every other
                // kind, media included, goes through ZipUtil.compressCommentInfo.
                if (status == UserComment.STATUS_LOG
                        && (logStatus == UserComment.LOG_STATUS_BASIC
                                || logStatus == UserComment.LOG_STATUS_COMPLETE
                                || logStatus == UserComment.LOG_STATUS_CONNECTIVITY)) {
                // compress log
                compressZipFile = compressLogFile(info, comment, xmlFile);
            } else {
                // compress extra information
                compressZipFile = compressExtraFile(comment, xmlFile);
            }
            if (compressZipFile == null) {
                return null;
            }else{
                return compressZipFile;
            }
        } else {
            Log.e(TAG, "extra info compress faile, comment info or issue info is empty");
            return null;
        }
    }

    
    
    /**
     * Uploads an already built zip: /full_log/ for complete logs and /attach/ otherwise, under the
     * zip's own file name. This method changes no database row; the caller handles the result.
     */
    public boolean uploadCommentInfo(File zipFile , UserComment info, boolean nowNetwork) {
        StringBuilder destFile = new StringBuilder();

        // The upload file is log.
        if (info.getStatus() == UserComment.STATUS_LOG && info.getLogStatus() == UserComment.LOG_STATUS_COMPLETE) {
            destFile.append("/full_log/");
        } else {
            destFile.append("/attach/");
        }
        destFile.append(zipFile.getName());

        // A pending comment is sent only over Wi-Fi. Without Wi-Fi it returns true without trying,
        // so the caller does not mark it failed. With Wi-Fi it clears nowNetwork, so uploadFile
        // cannot fall back to mobile data.
        if (info.getSendStatus() == UserComment.SEND_STATUS_PENDING) {
            // upload mobile data image
            if (!NetWorkUtil.isWifiConnected(ctx)) {
                // return true will not reset the state
                return true;
            }
            // default use wifi
            nowNetwork = false;
        }
        
        return uploadFile(zipFile.getPath(), destFile.toString(), nowNetwork);
    }
    
    /**
     * Full resend path for one comment. It makes sure a zip name exists, builds the XML,
     * compresses by comment kind and uploads. On success it marks the row sent, broadcasts and
     * deletes the local zip. Every failure returns false without changing the stored send status.
     */
    public boolean uploadCommentInfo(UserInput info, UserComment comment, boolean nowNetwork) {
        if (comment != null) {
            String zipFile = comment.getZipFile();
            String srcPath = StorageHelper.getIssueStoragePath(ctx) + File.separator + info.getRootDir() + File.separator + "extra";
            if (TextUtils.isEmpty(zipFile)) {
                // need create the compress file name.
                StringBuilder zipFileName = new StringBuilder();
                zipFileName.append(comment.getIssueId());
                if(comment.getLogStatus() == UserComment.LOG_STATUS_COMPLETE){
                    zipFileName.append("_").append("Full_Log");
                }
                if(comment.getStatus() == UserComment.STATUS_DATABASE){
                    zipFileName.append("_").append("database");
                }
                zipFileName.append("_").append(Utils.timeLongToString(System.currentTimeMillis(), "yyyyMMddHHmmssS")).append("_")
                .append(random.nextInt(1000));;
                // Unlike compressCommentInfo, the generated name is also saved to the zip_file
                // column, so a later retry finds the same archive.
                zipFile = srcPath + File.separator + zipFileName;
                comment.setZipFile(zipFile);
                ContentValues cv = new ContentValues();
                cv.put("zip_file", zipFile);
                UserCommentsDBManager.update(ctx, cv, comment.getId());
            }
            File xmlFile = buildExtraXmlFile(ctx, info);
            if (null == xmlFile || !xmlFile.exists()) {
                Log.e(TAG, "extra information upload fail, xml file build fail");
                return false;
            }
            int status = comment.getStatus();
            int logStatus = comment.getLogStatus();
            File compressZipFile = null;
            // Media comments use the input-aware compressor that gathers files through
            // mLogManager; other non-log kinds are zipped by ZipUtil.compressCommentInfo.
            if (status == UserComment.STATUS_MEDIA) {
                compressZipFile = compressExtraFile(info, comment, xmlFile);
            } else {
                if (status == UserComment.STATUS_LOG
                        && (logStatus == UserComment.LOG_STATUS_BASIC 
                                || logStatus == UserComment.LOG_STATUS_COMPLETE
                                || logStatus == UserComment.LOG_STATUS_CONNECTIVITY)) {
                    // compress log
                    compressZipFile = compressLogFile(info, comment, xmlFile);
                } else {
                    // compress extra information
                    compressZipFile = compressExtraFile(comment, xmlFile);
                }
            }

            if (compressZipFile == null) {
                return false;
            }
            StringBuilder destFile = new StringBuilder();
            // A media comment keeps its extra name on the server, matching the path uploadIssue
            // uses; other comments are named after the zip file.
            if (comment.getExtraName().contains("_medialog")) {
                destFile.append("/attach/").append(comment.getExtraName()).append(".zip");
            } else {
                // The upload file is log.
                if (comment.getStatus() == UserComment.STATUS_LOG && comment.getLogStatus() == UserComment.LOG_STATUS_COMPLETE) {
                    destFile.append("/full_log/");
                } else {
                    destFile.append("/attach/");
                }
                destFile.append(compressZipFile.getName());
            }
            // Same pending-comment rule as the file-based overload: without Wi-Fi, true is
            // returned and the comment is left as it is.
            if (comment.getSendStatus() == UserComment.SEND_STATUS_PENDING) {
                // upload mobile data image
                if (!NetWorkUtil.isWifiConnected(ctx)) {
                    // return true will not reset the state
                    return true;
                }
                // default use wifi
                nowNetwork = false;
            }
            // The comment object is passed so FTPUtil receives it with the upload.
            boolean uploadStatus  = uploadFile(comment,compressZipFile.getPath(), destFile.toString(), nowNetwork);

            if (uploadStatus) {
                comment.setSendStatus(UserComment.SEND_STATUS_SUCCESS);
                UserCommentsDBManager.updateSendStatus(ctx, UserComment.SEND_STATUS_SUCCESS, comment.getId());
                Log.d("nono", TAG + ", method uploadCommentInfo, update send status : " + 2);
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
                // success
                if (compressZipFile.exists()) {
                    // The local zip is deleted only after success; a failed upload keeps it so the
                    // next attempt skips compression.
                    compressZipFile.delete();
                }
                Log.d(TAG, "com info upload success");
            } else {
                // failed, update the status
                Log.d(TAG, "com info upload failed");
                return false;
            }
        } else {
            Log.i(TAG, "com info upload failed, info is null");
            return false;
        }
        return true;
    }

    /**
     * Inserts a hidden log comment row and returns it with its new id. A pending issue makes the
     * comment pending; any other status makes it failed until an upload succeeds.
     * Utils.buildExtraZipFilePath returns the extra name at index 0 and the zip base path at index
     * 1.
     */
    public UserComment createLogComment(UserInput inputInfo) {
        UserComment comment = new UserComment();
        comment.setClientId(inputInfo.getClientId());
        if (inputInfo.getStatus() == UserInput.STATUS_PENDING) {
            comment.setSendStatus(UserComment.SEND_STATUS_PENDING);
        } else {
            comment.setSendStatus(UserComment.SEND_STATUS_FAIL);
        }
        comment.setStatus(UserComment.STATUS_LOG);

        // The issue's send-log value becomes the log status, so only a value compressLogFile
        // recognises will yield a zip.
        comment.setLogStatus(inputInfo.getSendLog());

        comment.setTime(System.currentTimeMillis());
        comment.setUpdateTime(System.currentTimeMillis());
        String[] exZipName = Utils.buildExtraZipFilePath(ctx, inputInfo, comment);
        comment.setZipFile(exZipName[1]);
        comment.setExtraName(exZipName[0]);
        comment.setInputId(inputInfo.getId());
        comment.setVisibility(View.GONE);
        // The id returned by the insert is set on the object so later updates address the same
        // row.
        long cmId = UserCommentsDBManager.insert(ctx, comment);
        comment.setId(cmId);
        return comment;
    }

    /**
     * Same as createLogComment for a media comment. It also records the issue's media file path as
     * the source and sets no log status.
     */
    public UserComment createMediaComment(UserInput inputInfo) {
        UserComment comment = new UserComment();
        comment.setClientId(inputInfo.getClientId());
        if (inputInfo.getStatus() == UserInput.STATUS_PENDING) {
            comment.setSendStatus(UserComment.SEND_STATUS_PENDING);
        } else {
            comment.setSendStatus(UserComment.SEND_STATUS_FAIL);
        }
        comment.setStatus(UserComment.STATUS_MEDIA);
        comment.setTime(System.currentTimeMillis());
        comment.setUpdateTime(System.currentTimeMillis());
        String[] exZipName = Utils.buildExtraZipFilePath(ctx, inputInfo, comment);
        comment.setZipFile(exZipName[1]);
        comment.setExtraName(exZipName[0]);
        comment.setInputId(inputInfo.getId());
        comment.setVisibility(View.GONE);
        comment.setSrcFilePath(inputInfo.getMediaFilePath());
        long cmId = UserCommentsDBManager.insert(ctx, comment);
        comment.setId(cmId);
        return comment;
    }

    /**
     * Recomputes a comment's send status from the issue's status, where pending stays pending and
     * anything else becomes failed, and writes it with a fresh update time.
     */
    public void updateCommentInfo(UserComment comment,int inputStatus){
        if (inputStatus == UserInput.STATUS_PENDING) {
            comment.setSendStatus(UserComment.SEND_STATUS_PENDING);
        } else {
            comment.setSendStatus(UserComment.SEND_STATUS_FAIL);
        }
        comment.setUpdateTime(System.currentTimeMillis());
        ContentValues cValues = new ContentValues();
        cValues.put("send_status", comment.getSendStatus());
        cValues.put("update_time", comment.getUpdateTime());
        UserCommentsDBManager.update(ctx, cValues, comment.getId());
        Log.d("nono", TAG + ", method updateCommentInfo, status : " + comment.getSendStatus());
    }
    
    /**
     * Inserts the hidden server-response comment, with its text taken from resources and the issue
     * id attached. It has no zip and becomes visible only after the main upload.
     */
    public UserComment createResponseComment(UserInput info) {
        UserComment serverCom = new UserComment();
        serverCom.setClientId(info.getClientId());
        serverCom.setContent(ctx.getResources().getString(R.string.responce_com));
        serverCom.setInputId(info.getId());
        serverCom.setIssueId(info.getIssueId());
        serverCom.setStatus(UserComment.STATUS_SERVER);
        serverCom.setTime(System.currentTimeMillis());
        serverCom.setUpdateTime(System.currentTimeMillis());
        serverCom.setVisibility(View.GONE);
        long cid = UserCommentsDBManager.insert(ctx, serverCom);
        serverCom.setId(cid);
        return serverCom;
    }

    /**
     * Builds the log zip at the comment's zip path plus .zip. It writes to .tmp first and then
     * renames, so a half-written archive never carries the .zip name. An existing .zip is returned
     * as it is. Only a compressor result of 1 yields a file; anything else, or an exception, gives
     * null.
     */
    protected File compressLogFile(UserInput inputInfo , UserComment info, File xmlFile) {
        String basePath = info.getZipFile();
        String tmpFile = basePath + ".tmp";
        String zipFile = basePath + ".zip";
        File tmp = new File(tmpFile);
        File zip = new File(zipFile);
        boolean result = false;
        try {
            if (!zip.exists()) {
                // A leftover .tmp from an interrupted run is removed before compressing again.
                if (tmp.exists()) {
                    tmp.delete();
                }

                // Stays -1 when the log status matches none of the three branches, which then
                // takes the hiding path below.
                int status = -1;
                boolean success = false;
                if (info.getLogStatus() == UserComment.LOG_STATUS_BASIC) {
                    status = mLogManager.compressBasicLog(inputInfo, tmpFile, xmlFile);
                } else if (info.getLogStatus() == UserComment.LOG_STATUS_COMPLETE) {
                    status = mLogManager.compressCompleteLog(tmpFile, xmlFile);
                }else if (info.getLogStatus() == UserComment.LOG_STATUS_CONNECTIVITY) {
                    Log.e(TAG, "compressLogFile connectivity log start ...");
                    status = mLogManager.compressConnectivityLog(tmpFile, xmlFile);
                }

                // Any value other than 1 is a failure; only -1 also hides the comment, both on the
                // object and in the row.
                if (status == 1) {
                    success = true;
                } else if (status == -1) {
                    // cannot get operation log, hide the log comment
                    info.setVisibility(View.GONE);
                    ContentValues cv = new ContentValues();
                    cv.put("visibility", View.GONE);
                    UserCommentsDBManager.update(ctx, cv, info.getId());
                    success = false;
                }

                result = success;

                if (!result) {
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    Log.i(TAG, "Compress log failed, then delete tmp file");
                    return null;
                } else {
                    // renameTo reports failure by returning false rather than throwing, so the tmp
                    // file is removed here to keep the next attempt clean.
                    if (tmp.renameTo(zip)) {
                        Log.i(TAG, "Compress log success");
                        return zip;
                    } else {
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                        Log.i(TAG, "Compress log success, but rename tmp file to zip file failed, delete the tmp file");
                        return null;
                    }
                }
            } else {
                return zip;
            }
        } catch (Exception e) {
            Log.e(TAG, "Compress log file exception", e);
            return null;
        }
    }

    /**
     * Comment-only version of the tmp-then-rename step, zipping the comment with the XML through
     * ZipUtil.compressCommentInfo. An existing .zip is reused without rebuilding; an exception
     * gives null.
     */
    public File compressExtraFile(UserComment info, File xmlFile) {
        String basePath = info.getZipFile();
        String tmpFile = basePath + ".tmp";
        String zipFile = basePath + ".zip";
        File tmp = new File(tmpFile);
        File zip = new File(zipFile);
        boolean result = false;
        try {
            if (!zip.exists()) {
                if (tmp.exists()) {
                    tmp.delete();
                }

                // The result decides between deleting the tmp file and renaming it; a false result
                // leaves no .zip behind.
                result = ZipUtil.compressCommentInfo(tmpFile, info, xmlFile);
                if (!result) {
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    Log.i(TAG, "Compress extra failed, then delete tmp file");
                    return null;
                } else {
                    if (tmp.renameTo(zip)) {
                        Log.i(TAG, "Compress extra success");
                        return zip;
                    } else {
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                        Log.i(TAG, "Compress extra success, but rename tmp file to zip file failed, delete the tmp file");
                        return null;
                    }
                }
            } else {
                return zip;
            }
        } catch (Exception e) {
            Log.e(TAG, "Compress extra file exception", e);
            return null;
        }
    }

    /**
     * Returns the phone status used for the issue XML. A positive stored id reloads the row,
     * overwrites the user-editable fields with the issue's current values and saves it back.
     * Otherwise a fresh status is built from the device and inserted.
     */
    private PhoneStatus getPhoneStatus(UserInput info) {
        PhoneStatus ps = null;
        if (info.getPhonestatusID() > 0) {
            ps = PhoneStatusDBManager.query(ctx, info.getPhonestatusID());
            // Category is stored one higher than the issue's value; for example, 0 becomes "1".
            ps.setCategory(String.valueOf((info.getCategory() + 1)));
            ps.setFrequency(String.valueOf(info.getFrequency()));
            ps.setDescription(info.getDescription());
            ps.setReproduce(info.getReproduce());
            ps.setEmail(info.getEmail());
            ps.setAppName(info.getAppName());
            ps.setSdModel(info.getSdModel());
            ps.setBtModel(info.getBtModel());
            PhoneStatusDBManager.update(ctx, ps, info.getPhonestatusID());
        } else {
            ps = buildPhoneStatus(ctx, info);
            if (null != ps) {
                int id = PhoneStatusDBManager.insert(ctx, ps);
                // The new id is set on the in-memory issue only; this method does not write it to
                // the issue row.
                info.setPhonestatusID(id);
            }
        }
        return ps;
    }

    /**
     * Collects device state through the DeviceInfo from PlatformFactory and copies the issue
     * fields onto a new PhoneStatus. Empty text values become unknown. Any exception returns null,
     * except a failure reading the app lists, which only leaves those lists unset.
     */
    public PhoneStatus buildPhoneStatus(Context context, UserInput info) {
        PhoneStatus mPhoneStatus = null;
        try {
            DeviceInfo deviceInfo = PlatformFactory.createDeviceInfo(context);
            PhoneStatus p = new PhoneStatus();
            p.setmSw(deviceInfo.getSWVersion());
            p.setmPerso(deviceInfo.getHWVersion());

            String cu = deviceInfo.getCU();
            // The value NA from the device is treated the same as a missing one.
            if (cu == null || TextUtils.isEmpty(cu) || cu.equals("NA")) {
                p.setmCuRef("unknown");
            } else {
                p.setmCuRef(cu);
            }

            String networkStatus = deviceInfo.getNetworkTypeName();

            if (TextUtils.isEmpty(networkStatus)) {
                p.setmNetworkStatus("unknown");
            } else {
                p.setmNetworkStatus(networkStatus);
            }

            // Signal strength
            int rssi = -1;

            // The signal is read from the static DeviceInfo field only when a network type name
            // exists; otherwise -1 is stored.
            if (networkStatus != null && networkStatus.length() > 0) {
                rssi = DeviceInfo.sSignalStrengh;
                p.setmNetworkSignal(rssi);
            } else {
                p.setmNetworkSignal(rssi);
            }

            boolean btStatus = deviceInfo.getBTStatus();
            p.setmBtStatus(btStatus);

            int wifi = deviceInfo.getWifiStatus();
            p.setmWifiStatus(wifi);

            boolean gps = deviceInfo.getGPSStatus();
            p.setmGpsStatus(gps);

            boolean sensor = deviceInfo.getLightSensorStatus();
            p.setmLightSensorStatus(sensor);

            boolean infrared = deviceInfo.getInfraredStatus();
            p.setmInfraredStatus(infrared);

            String hw = deviceInfo.getHWTS();
            if (TextUtils.isEmpty(hw)) {
                p.setHw("unknown");
            } else {
                p.setHw(hw);
            }

            // build time
            Date d = new Date();
            // The send date uses the yyyy-MM-dd pattern in the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            p.setmSendDate(format.format(d));
            String phNb = deviceInfo.getPhoneNumber();

            if (TextUtils.isEmpty(phNb)) {
                p.setmPhoneNumber("unknown");
            } else {
                p.setmPhoneNumber(phNb);
            }
            p.setFeedbackType("1");
            p.setCrashType("unknown");

            p.setClientId(info.getClientId());
            p.setCategory(String.valueOf((info.getCategory() + 1)));
            p.setFrequency(String.valueOf(info.getFrequency()));
            p.setReproduce(info.getReproduce());
            p.setDescription(info.getDescription());
            p.setEmail(info.getEmail());
            p.setAppName(info.getAppName());
            p.setAppPackage(info.getAppPackageName());
            p.setIssueTime(info.getIssueTime());
            // Sub-category is stored as it is, unlike category, which is shifted by one.
            p.setSubCategory(String.valueOf((info.getSubCategory())));
            p.setBatteryTemperature(info.getBatteryTemperature());
            p.setSdModel(info.getSdModel());
            p.setBtModel(info.getBtModel());
            try{
                List<String> completeAPKList = deviceInfo.getCompleteAPKList();
                p.setmCompleteApkList(completeAPKList);
                List<String> runningAPKList = deviceInfo.getRunningAPKList();
                p.setmRunningApkList(runningAPKList);
            }catch (Exception e) {
                e.printStackTrace();
            }
            
            mPhoneStatus = p;
        } catch (Exception e) {

            e.printStackTrace();

        }
        return mPhoneStatus;
    }

    /**
     * Zips a comment's source file with the XML at the comment's zip path, using the same
     * tmp-then-rename step. With no source path, a comment with a positive log status goes through
     * compressLogFile. Otherwise the extra path becomes the source and is saved to src_file_path
     * for later runs.
     */
    protected File compressAddFile(UserInput info, UserComment comment, File xmlFile) {
        String tmpFile = comment.getZipFile() + ".tmp";
        String zipFile = comment.getZipFile() + ".zip";
        File tmp = new File(tmpFile);
        File zip = new File(zipFile);

        if (!zip.exists()) {
            // need to build the zip file
            if (tmp.exists()) {
                tmp.delete();
            }
            String path = comment.getSrcFilePath();
            if (path == null) {
                if (comment.getLogStatus() > 0) {
                    // this is log
                    return compressLogFile(info, comment, xmlFile);
                } else {
                    path = comment.getExtraPath();
                    ContentValues cv = new ContentValues();
                    cv.put("src_file_path", path);
                    UserCommentsDBManager.update(ctx, cv, comment.getId());
                }
            }
            // need to zip the file
            boolean result = ZipUtil.compressAddZip(comment.getStatus(), tmpFile, path, xmlFile);
            // On failure the tmp file is removed and null returned, so a retry starts from
            // scratch.
            if (!result) {
                Log.i(TAG, "issue upload failed, build issue zip file faild");
                // delete the tmp file
                if (tmp.exists()) {
                    tmp.delete();
                }
                return null;
            } else {
                if (tmp.renameTo(zip)) {
                    return zip;
                } else {
                    Log.i(TAG, "issue upload failed, issue tmp file rename failed");
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    return null;
                }
            }
        } else {
            return zip;
        }
    }

    /**
     * Builds media and other extra zips. mLogManager supplies the file tree, the XML is added to
     * it, and the platform log helper writes the .tmp archive before the rename. An existing .zip
     * is returned without rebuilding. Requires a readable XML file.
     */
    protected File compressExtraFile(UserInput inputInfo, UserComment info, File xmlFile) {
        String tmpFile = info.getZipFile() + ".tmp";
        String zipFile = info.getZipFile() + ".zip";
        File tmp = new File(tmpFile);
        File zip = new File(zipFile);
        boolean result = false;
        if (!zip.exists()) {
            // need to build the zip file
            if (tmp.exists()) {
                tmp.delete();
            }
            if (!xmlFile.exists() || !xmlFile.canRead()) {
                Log.e(TAG, "getExtraCompressFile xml file not exists or can not read");
                return null;
            }
            CompressFile compressFile = mLogManager.getExtraCompressFile(inputInfo, info);
            // add xml file
            addXmlFile(compressFile, xmlFile);
            result = PlatformFactory.createLogHelper(ctx).compressFiles(tmpFile, compressFile);
            // Database comments have their gathered files removed whether or not compression
            // succeeded.
            if (info.getStatus() == UserComment.STATUS_DATABASE) {
                // need to delete the file
                mLogManager.deleteCompressFile(compressFile);
            }

            if (!result) {
                Log.i(TAG, "issue upload failed, build issue zip file failed");
                // delete the tmp file
                if (tmp.exists()) {
                    tmp.delete();
                }
                return null;
            } else {
                if (tmp.renameTo(zip)) {
                    return zip;
                } else {
                    Log.i(TAG, "issue upload failed, issue tmp file rename failed");
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    return null;
                }
            }

        } else {
            return zip;
        }
    }

    /**
     * Places the XML at the archive root by giving it the separator plus its own name; for
     * example, root.xml becomes /root.xml.
     */
    private void addXmlFile(CompressFile compressFile, File xmlFile) {
        if (compressFile != null && compressFile.subList != null) {
            CompressFile cf = new CompressFile();
            cf.destPath = File.separator + xmlFile.getName();
            cf.file = xmlFile;
            cf.isDirectory = false;
            compressFile.subList.add(cf);
        }
    }

    /**
     * Writes the issue XML from the phone status and the shared coordinates into the issue
     * directory, then zips the whole directory to a sibling .zip through a .tmp file. The XML is
     * rewritten on every call, but an existing .zip is returned before recompressing. Returns null
     * when the XML or the zip cannot be built.
     */
    protected File compressIssueFile(UserInput info, PhoneStatus ps) {
        File zip = null;
        String basePath = StorageHelper.getIssueStoragePath(ctx);
        String rootPath = info.getRootDir();
        // Example: storage path /s and root dir R give directory /s/R, XML /s/R/R.xml and zip
        // /s/R.zip.
        String srcPath = basePath + File.separator + rootPath;
        Utils.getIssueAttachPath(ctx, info);
        DeviceInfoBuilder deviceInfoBuilder = new DeviceInfoBuilder(ctx);
        String xmlFilePath = srcPath + File.separator + rootPath + ".xml";
        File file = new File(srcPath);
        // The directory is created before the XML is written into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        if (deviceInfoBuilder.buildIssueInfoXml(xmlFilePath, ps, mLongitude, mLatitude)) {
            // need to build the zip file
            String tmpFile = srcPath + ".tmp";
            String zipFile = srcPath + ".zip";
            File tmp = new File(tmpFile);
            zip = new File(zipFile);
            if (zip.exists()) {
                return zip;
            }
            if (tmp.exists()) {
                tmp.delete();
            }
            // The .tmp file sits beside the directory, not inside it, so it is not swept into the
            // archive.
            boolean result = ZipUtil.compressZip(tmpFile, srcPath);
            if (!result) {
                Log.i(TAG, "issue upload failed, build issue zip file faild");
                // delete the tmp file
                if (tmp.exists()) {
                    tmp.delete();
                }
            } else {
                if (tmp.renameTo(zip)) {
                    return zip;
                } else {
                    Log.i(TAG, "issue upload failed, issue tmp file rename failed");
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                }
            }
        } else {
            Log.i(TAG, "issue upload failed, build issue xml file failed");
        }
        return null;
    }

    /**
     * Posts a notification for the issue id with the given title resource; the success and failure
     * paths in uploadIssue both go through here.
     */
    public void uploadFinish(long id, int resId) {
        Log.e(TAG, "upload finish id : " + id);
        NotifyManager.notifyIssue(id, resId);
    }

    /**
     * Returns the per-issue extra XML at <storage>/<root>/extra/<root>.xml, creating it once and
     * reusing it afterwards. If the issue has no root directory yet, one is generated from the
     * issue id and saved on the object and in the row, so every later path uses the same name.
     * Returns null when the directory or the XML cannot be made.
     */
    public File buildExtraXmlFile(Context ctx, UserInput info) {

        String rootPath = info.getRootDir();
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = Utils.buildIssueRootName(ctx, info.getIssueId());
            info.setRootDir(rootPath);
            ContentValues values = new ContentValues();
            values.put("root_dir", rootPath);
            UserInputDBManager.updateById(ctx, info.getId(), values);
        }

        StringBuilder xmlFilePath = new StringBuilder();
        xmlFilePath.append(StorageHelper.getIssueStoragePath(ctx)).append(File.separator)
                .append(rootPath).append(File.separator).append("extra").append(File.separator).append(info.getRootDir()).append(".xml");
        File xmlFile = new File(xmlFilePath.toString());
        File parentPath = xmlFile.getParentFile();
        // An existing file is returned without being regenerated, so its contents stay as first
        // written.
        if (xmlFile.exists()) {
            return xmlFile;
        } else if (!parentPath.exists()) {
            boolean result = parentPath.mkdirs();
            Log.i(TAG, "xml file mkdirs parent : " + result);
            if (!result) {
                return null;
            }
        }

        String[] name = null;
        String[] value = null;
        // Without an issue id the XML is keyed by the client id; otherwise the issue id is written
        // under the issus_id key. Both cases carry feedback_type 50.
        if (TextUtils.isEmpty(info.getIssueId())) {
            name = new String[] { "client_id" , "feedback_type"};
            value = new String[] { info.getClientId() ,"50"};
        } else {
            name = new String[] { "issus_id" , "feedback_type"};
            value = new String[] { info.getIssueId() ,"50"};
        }

        DeviceInfoBuilder deviceInfoBuilder = new DeviceInfoBuilder(ctx);
        // The XML is written under a phone_info root holding the name and value pairs in matching
        // order.
        boolean status = deviceInfoBuilder.generateDeviceInfoXml(xmlFilePath.toString(), "phone_info", name, value);
        if (status) {
            return xmlFile;
        } else {
            Log.i(TAG, "build extra xml file fail");
            return null;
        }
    }

    /**
     * Brings the issue's overall status in line with its comments. Any unsent comment for the
     * client turns success into partly failed, and none turns partly failed back into success.
     * Other statuses are left alone; a change is written to the row and broadcast.
     */
    public void isPartlyFailed(UserInput info) {
        // Queried by client id, so every comment of this client counts, not only those touched in
        // the current run.
        List<UserComment> list = UserCommentsDBManager.queryNotSentCom(ctx, info.getClientId());
        if (null != list && list.size() > 0) {
            if (info.getStatus() == UserInput.STATUS_SUCCESS) {
                info.setStatus(UserInput.STATUS_PARTLY_FAILED);
                ContentValues values = new ContentValues();
                values.put("status", info.getStatus());
                UserInputDBManager.updateById(ctx, info.getId(), values);
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
            }
        } else {
            if (info.getStatus() == UserInput.STATUS_PARTLY_FAILED) {
                info.setStatus(UserInput.STATUS_SUCCESS);
                ContentValues values = new ContentValues();
                values.put("status", info.getStatus());
                UserInputDBManager.updateById(ctx, info.getId(), values);
                ctx.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATACHANGE));
            }
        }
    }

}
