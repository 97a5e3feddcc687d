/*
 * Base screen for issue reports. It keeps a broadcast receiver registered between start and stop,
 * supplies text-input filters, removes an issue's files and database rows, and shows a set of
 * confirmation dialogs. Each dialog-showing method records a status code in dialogStatus before
 * showing, and the shared click callbacks read that code to pick an action. checkNet chooses
 * between sending now, asking about mobile data, saving a draft or reporting no network; here the
 * send and draft methods only log or do nothing.
 */
package com.ralsalia.endusertest.activity;

import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.fragment.BaseDialogFragment;
import com.ralsalia.endusertest.fragment.SendAlertDialogFragment;
import com.ralsalia.endusertest.fragment.TwoButtonDialogFragment;
import com.ralsalia.endusertest.interfaces.OnDataChangeListener;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.receiver.DataChangeReceiver;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.FileUtils;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.StorageHelper;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseInfoActivity extends BaseActivity implements OnDataChangeListener, OnDialogBtnClick {
    
    private static final String TAG = "OTF_BaseInfoActivity";
    
    /**
     * Dialog status codes, one distinct value each; they are stored in dialogStatus so the click
     * callbacks know which dialog was answered.
     */
    protected static final int DIALOG_STATUS_SEND_IN_MOBILE = 0;
    
    protected static final int DIALOG_STATUS_NO_NETWORK = 1;
    
    protected static final int DIALOG_STATUS_DELETE_ISSUE = 2;
    
    protected static final int DIALOG_STATUS_SAVE_DRAFT = 3;
    
    protected static final int DIALOG_STATUS_DELETE_SELECTED = 4;
    
    protected static final int DIALOG_STATUS_NEED_CONNECTIVITY = 5;
    
    protected static final int DIALOG_STATUS_SEND_EXTRA = 6;
    
    protected static final int DIALOG_STATUS_DENY_EXTRA = 7;
    
    /**
     * Dialog fragments are created on first use and cached, so later calls re-show the same
     * instance with the same texts.
     */
    protected TwoButtonDialogFragment dialogDelete;
    
    protected SendAlertDialogFragment dialogMobile;
    
    protected TwoButtonDialogFragment dialogNoNetWork;
    
    protected TwoButtonDialogFragment dialogSaveDraft;
    
    protected TwoButtonDialogFragment dialogDeleteSelected;
    
    protected DialogFragment dialogNeedConnectivity;
    
    protected DialogFragment dialogSendExtra;
    
    protected DialogFragment dialogDenyExtra;
    
    /**
     * Set by every showDialog method just before showing; the click callbacks act on whatever was
     * last set, so showing another dialog changes what an earlier one's buttons do.
     */
    protected int dialogStatus;
    
    private DataChangeReceiver myReceiver;
    
    /**
     * A new receiver is built and registered on each start and unregistered in onStop, so the two
     * calls must stay paired; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onStart() {
        myReceiver = new DataChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCAST_ACTION_DATACHANGE);
        filter.addAction(Constants.BROADCAST_ACTION_NO_NEW_DATA);
        registerReceiver(myReceiver, filter);
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        unregisterReceiver(myReceiver);
        super.onStop();
    }
    
    /**
     * Empty here, so these callbacks do nothing unless overridden.
     */
    @Override
    public void onDataChange() {
    
    }
    
    @Override
    public void onNoNewData() {
    
    }
    
    // Rejects input containing emoji and symbol characters
    protected InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern
                .compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\u2b55\u2b50-\u2b55]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // The match runs over the whole source, not just start..end; one match rejects the
            // entire insertion, and a toast tells the user why.
            if (emojiMatcher.find()) {
                Toast.makeText(BaseInfoActivity.this, R.string.toast_input_string,
                        Toast.LENGTH_SHORT).show();
                // An empty string replaces the inserted text; null below keeps the input
                // unchanged.
                return "";
            }
            return null;
        }
    };
    
    /**
     * Length caps are applied by the platform filter to the field's full content, so input past
     * the limit is cut off.
     */
    protected InputFilter sizeFilter = new InputFilter.LengthFilter(Constants.LIMIT_FEEDBACK_INPUT);
    
    protected InputFilter summarySizeFilter = new InputFilter.LengthFilter(Constants.LIMIT_SUMMARY);
    
    /**
     * Null input is ignored. The issue and log directories are removed only when a root directory
     * is set, and the database rows only when the id is positive. Each step runs independently, so
     * a record with an id but no root directory still loses its rows.
     */
    protected void deleteInfo(UserInput info) {
        if (info == null) {
            return;
        }
        String rootDir = info.getRootDir();
        if (rootDir != null && !TextUtils.isEmpty(rootDir)) {
            // Both paths join the same root directory name onto two different storage bases, so
            // one issue's files are removed from both places.
            String issuePath = StorageHelper.getIssueStoragePath(BaseInfoActivity.this)
                    + File.separator + info.getRootDir();
            String logPath = StorageHelper.getLogStoragePath(BaseInfoActivity.this)
                    + File.separator + info.getRootDir();
            Log.d(TAG, "Delete issue file : " + FileUtils.deleteFile(new File(issuePath)));
            Log.d(TAG, "Delete Log files : " + FileUtils.deleteFile(new File(logPath)));
        }
        // Comments are deleted by client id before the issue row is deleted by its numeric id; the
        // deletion results are only logged, not checked.
        if (info.getId() > 0) {
            List<UserComment> comList =
                    UserCommentsDBManager.queryByClientId(BaseInfoActivity.this,
                    info.getClientId());
            if (null != comList && comList.size() > 0) {
                UserComment comment = comList.get(0);
                // Only the first comment for the client id is checked; for a log comment its zip
                // path gets both a ".tmp" and a ".zip" suffix deleted, and other statuses leave
                // those files in place.
                if (comment.getStatus() == UserComment.STATUS_LOG) {
                    String zipFilePath = comment.getZipFile();
                    if (null != zipFilePath && !TextUtils.isEmpty(zipFilePath)) {
                        String tmpZipFileString = zipFilePath + Constants.TMP_FILE_SUFFIX;
                        String zipFileString = zipFilePath + ".zip";
                        FileUtils.deleteFile(new File(tmpZipFileString));
                        FileUtils.deleteFile(new File(zipFileString));
                    }
                }
            }
            Log.d(TAG,
                    "Delete comments : "
                            + UserCommentsDBManager.deleteByClientId(BaseInfoActivity.this,
                            info.getClientId()));
            Log.d(TAG, "Delete issue : "
                    + UserInputDBManager.delete(BaseInfoActivity.this, info.getId()));
            // The notification id is the issue id narrowed to int. Any exception from cancelling
            // is caught and printed, so it does not undo the deletions already done.
            try {
                NotifyManager.cancel((int)info.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * The delete dialog passes null as its third argument, unlike the save-draft dialog, which
     * gives a discard label there.
     */
    public void showDialogDelete() {
        dialogStatus = DIALOG_STATUS_DELETE_ISSUE;
        if (dialogDelete == null) {
            dialogDelete = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_issue_delete),
                    getString(R.string.dialog_btn_delete), null);
        }
        showDialogFragment(dialogDelete, "DELETE-ISSUE");
    }
    
    public void showDialogMobile() {
        dialogStatus = DIALOG_STATUS_SEND_IN_MOBILE;
        if (dialogMobile == null) {
            dialogMobile = SendAlertDialogFragment.newInstance();
        }
        showDialogFragment(dialogMobile, "SEND-IN-MOBILE");
    }

    public void showDialogNoNetwork() {
        dialogStatus = DIALOG_STATUS_NO_NETWORK;
        if (dialogNoNetWork == null) {
            // This factory call takes four arguments, a title and a message with two nulls, while
            // the other two-button dialogs pass a title and button labels.
            dialogNoNetWork = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_network),
                    getString(R.string.dialog_msg_no_network), null, null);
        }
        showDialogFragment(dialogNoNetWork, "SEND-NO-NETWORK");
    }
    
    public void showDialogSaveDraft() {
        dialogStatus = DIALOG_STATUS_SAVE_DRAFT;
        if (dialogSaveDraft == null) {
            dialogSaveDraft = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_save_draft),
                    getString(R.string.dialog_btn_save), getString(R.string.dialog_btn_discard));
        }
        showDialogFragment(dialogSaveDraft, "SAVE-DRAFT");
    }
    
    public void showDialogDeleteSelected() {
        dialogStatus = DIALOG_STATUS_DELETE_SELECTED;
        if (dialogDeleteSelected == null) {
            dialogDeleteSelected = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_issue_delete_selected),
                    getString(R.string.dialog_btn_delete), null);
        }
        showDialogFragment(dialogDeleteSelected, "DELETE-SELECTED-ISSUE");
    }
    
    public void showDialogNeedConnectivity() {
        dialogStatus = DIALOG_STATUS_NEED_CONNECTIVITY;
        if (dialogNeedConnectivity == null) {
            dialogNeedConnectivity = BaseDialogFragment
                    .newInstance(
                            getString(R.string.dialog_title_turn_on_log),
                            getString(R.string.dialog_msg_open_connectivity),
                            getString(R.string.dialog_btn_ok),
                            getString(R.string.dialog_btn_log_neg));
        }
        showDialogFragment(dialogNeedConnectivity, "NEED-QXDM");
    }

    public void showDialogSendExtra() {
        dialogStatus = DIALOG_STATUS_SEND_EXTRA;
        if (dialogSendExtra == null){
            // The title and message are fixed English strings while the buttons come from
            // resources; the deny dialog below shares the same texts and differs only in its
            // positive label.
            dialogSendExtra = BaseDialogFragment.newInstance("Deny sending contacts?",
                    "It might be impossible to fix your issue without it.", getString(R.string.send),
                    getString(R.string.dialog_btn_cancel));
        }
        showDialogFragment(dialogSendExtra, "SEND-EXTRA");
    }

    public void showDialogDenyExtra() {
        dialogStatus = DIALOG_STATUS_DENY_EXTRA;
        if (dialogDenyExtra == null){
            dialogDenyExtra = BaseDialogFragment.newInstance("Deny sending contacts?",
                    "It might be impossible to fix your issue without it.", getString(R.string.deny),
                    getString(R.string.dialog_btn_cancel));
        }
        showDialogFragment(dialogDenyExtra, "DENY-EXTRA");
    }
    
    /**
     * Only the no-network and send-on-mobile statuses act here; any other status makes a click a
     * no-op. For example, after showDialogNoNetwork, positive opens Wi-Fi settings.
     */
    @Override
    public void doPositiveClick() {
        if (dialogStatus == DIALOG_STATUS_NO_NETWORK) {
            NetWorkUtil.openWIFISettingsActivity(this);
        } else if (dialogStatus == DIALOG_STATUS_SEND_IN_MOBILE) {
            sendInMobile();
        }
    }
    
    @Override
    public void doNegativeClick() {
        // For the mobile-data dialog, positive sends over mobile data, negative defers to Wi-Fi
        // and neutral saves a draft.
        if (dialogStatus == DIALOG_STATUS_SEND_IN_MOBILE) {
            sendInWiFi();
        }
        
    }
    
    @Override
    public void doNeutralClick() {
        if (dialogStatus == DIALOG_STATUS_SEND_IN_MOBILE) {
            saveIssueAsDraft();
        }
    }
    
    /**
     * Defaults to checking the connection type, so a mobile connection is not sent on without
     * asking.
     */
    public void checkNet() {
        checkNet(true);
    }
    
    /**
     * No network shows the no-network dialog. With network and the check on, a mobile connection
     * with data usage blocked saves a draft, and one without that block shows the mobile dialog;
     * any other connection sends now. With the check off, any available network sends now, mobile
     * included.
     */
    public void checkNet(boolean needCheckMobileNet) {
        if (NetWorkUtil.checkNetworkIsAvailable(this)) {
            if (needCheckMobileNet) {
                if (NetWorkUtil.checkMobileConnection(this)) {
                    if (NetWorkUtil.isDataUsageBlocked(BaseInfoActivity.this)) {
                        saveIssueAsDraft();
                    } else {
                        showDialogMobile();
                    }
                } else {
                    sendNow();
                }
            } else {
                sendNow();
            }
        } else {
            showDialogNoNetwork();
        }
        
    }
    
    /**
     * The send and draft methods below only log or do nothing here, so these are the points where
     * real sending and saving must be supplied.
     */
    public void sendNow() {
        Log.d(TAG, "send file in WI-FI environment");
    }
    
    public void sendInWiFi() {
        Log.d(TAG, "send file in next phone connected WI-FI");
    }
    
    public void sendInMobile() {
        Log.d(TAG, "send file in mobile data");
    }
    
    public void saveIssueAsDraft() {
        
    }
}
