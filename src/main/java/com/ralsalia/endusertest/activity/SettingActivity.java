/*
 * Settings screen for turning log capture (general, connectivity and, where enabled, fingerprint)
 * on and off, and for travel mode, auto-update, the persistent notification, clearing logs,
 * account actions and update checks. Every log start or stop runs on a worker thread that posts
 * its Boolean result to myHandler, and the finish methods below turn that result into the switch
 * state. Switch states therefore follow what the log manager reports, not the user's tap. A single
 * dialogStatus field records which dialog was shown last, and the shared doPositiveClick callback
 * acts on it. Each onResume calls loadView, which resyncs switches, sizes, the fingerprint row,
 * the investigation notice and the account header.
 */
package com.ralsalia.endusertest.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.customize.AppConfig;
import com.ralsalia.endusertest.fragment.BaseDialogFragment;
import com.ralsalia.endusertest.fragment.TurnOnQxdmDialogFragment;
import com.ralsalia.endusertest.fragment.TwoButtonDialogFragment;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.provider.MediaInfoDBManager;
import com.ralsalia.endusertest.provider.PhoneStatusDBManager;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.AutoUpdateManager;
import com.ralsalia.endusertest.utils.LinkifyUtils;
import com.ralsalia.endusertest.utils.LogUtil;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.QCTLogManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, OnDialogBtnClick, AutoUpdateManager.OnApkUpdate {

    private static final String TAG = "OTF_SettingActivity";

    /**
     * Shows whether general logging runs. Touches on it are consumed in onTouch, so only loadView
     * and onSwitchGeneralFinish change its checked state.
     */
    private Switch generalSwitch;

    /**
     * Shows whether connectivity logging runs. Its clickable flag is cleared while a start or stop
     * is in progress and restored by the finish methods.
     */
    private Switch connectSwitch;

    private Switch autoUpdateSwitch;

    private Switch persistentNotifySwitch;

    private TextView connectSizeTV;

    private TextView generalSizeTV;

    private Switch travelSwitch;

    /**
     * Same touch handling as the connectivity switch. It is only meaningful when
     * isShowFingerprintView is true.
     */
    private Switch fingerprintSwitch;

    private TextView fingerprintSizeTV;

    /**
     * Row holding the fingerprint switch and size. loadFingerprintView hides it when the
     * fingerprint view is not shown.
     */
    private View fingerprintLayout;

    private Button clearBtn;

    private Button devModeBtn;

    /**
     * Created in onCreate. This activity implements OnApkUpdate, whose callbacks OnNoApk, OnNewApk
     * and OnException post their outcome to myHandler.
     */
    private AutoUpdateManager updateManager;

    private TextView versionNameTextView;

    private TextView mLoggedUserTextView;

    /**
     * Stored user as last read by loadAccount. Index 0 is the user name and index 1 the password.
     * onClick passes it on when the password is empty.
     */
    private String[] accountInfo;

    private TextView accountMsgTV;

    private TextView investigationTitleTV;

    private TextView investigationTV;

    private View investigationLayout;

    /**
     * The DIALOG_STATE values are the possible values of dialogStatus. Each show method assigns
     * one just before showing its dialog.
     */
    private static final int DIALOG_STATE_GENERAL = 0;

    private static final int DIALOG_STATE_CONNECTIVITY = 1;

    private static final int DIALOG_STATE_NEW_APK = 2;

    private static final int DIALOG_STATE_LOGOUT = 3;

    /**
     * doPositiveClick has no branch for this state, so confirming the no-network dialog only
     * closes it.
     */
    private static final int DIALOG_STATE_NO_NETWORK = 4;

    private static final int DIALOG_STATE_MOBILE_NETWORK = 5;

    /**
     * The dialog fields are built on first use and then reused, so their text is fixed when first
     * created. For example, dialogUpdate keeps the version and size from the first update it
     * announced.
     */
    private TwoButtonDialogFragment dialogGeneral;

    /**
     * Declared as DialogFragment because showDialogConnectivity stores either a
     * TurnOnQxdmDialogFragment or a TwoButtonDialogFragment here, depending on the platform.
     */
    private DialogFragment dialogConnectivity;

    private TwoButtonDialogFragment dialogUpdate;

    private TwoButtonDialogFragment dialogLogout;

    private TwoButtonDialogFragment dialogMobileNetwork;

    private BaseDialogFragment dialogNoNetWork;

    /**
     * Starts at GENERAL, so a positive click arriving before any show method has run would stop
     * general logging.
     */
    private int dialogStatus = DIALOG_STATE_GENERAL;

    /**
     * Set by loadAccount to ACCOUNT_EMPTY, ACCOUNT_PWD_EMPTY or ACCOUNT_NORMAL, and read by
     * onClick for the account views.
     */
    private int accountStatus;

    /**
     * Reset to 0 by checkfingerprintLogStatus before it requests the status, and read on that same
     * worker thread after a two-second wait.
     */
    private int fingerprintLogStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_setting);
        // Views must be bound before the version text below is set and before onResume calls
        // loadView.
        initView();
        updateManager = new AutoUpdateManager(this);
        // Created before any worker thread can start, because every start, stop, clear and logout
        // thread posts its result here.
        myHandler = new MyHandler(this);
        setTitle(R.string.setting);
        versionNameTextView.setText(getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so switches and sizes pick up changes made
        // while another screen was in front.
        loadView();
    }

    private void initView() {
        generalSizeTV = (TextView) findViewById(R.id.txt_general_size);
        generalSwitch = (Switch) findViewById(R.id.switch_logs_general);
        connectSizeTV = (TextView) findViewById(R.id.txt_connectivity_size);
        connectSwitch = (Switch) findViewById(R.id.switch_connectivity);
        travelSwitch = (Switch) findViewById(R.id.switch_travel);
        fingerprintSwitch = (Switch) findViewById(R.id.switch_fingerprint);
        clearBtn = (Button) findViewById(R.id.btn_clear);
        autoUpdateSwitch = (Switch) findViewById(R.id.switch_update);
        devModeBtn = (Button) findViewById(R.id.btn_developer);
        persistentNotifySwitch = (Switch) findViewById(R.id.switch_notify_persistent);
        versionNameTextView = (TextView) findViewById(R.id.txt_version_summary);
        mLoggedUserTextView = (TextView) findViewById(R.id.txt_header_account);
        fingerprintSizeTV = (TextView) findViewById(R.id.txt_fingerprint_size);
        fingerprintLayout = findViewById(R.id.layout_fingerprit);
        accountMsgTV = (TextView) findViewById(R.id.txt_content_account);

        // Travel, notification and update switches toggle freely and react through
        // onCheckedChanged. The three log switches get touch listeners instead, so their state
        // waits for a real result.
        travelSwitch.setOnCheckedChangeListener(SettingActivity.this);
        persistentNotifySwitch.setOnCheckedChangeListener(SettingActivity.this);
        autoUpdateSwitch.setOnCheckedChangeListener(SettingActivity.this);
        generalSwitch.setOnTouchListener(SettingActivity.this);
        connectSwitch.setOnTouchListener(SettingActivity.this);
        fingerprintSwitch.setOnTouchListener(SettingActivity.this);
        mLoggedUserTextView.setOnClickListener(SettingActivity.this);
        accountMsgTV.setOnClickListener(SettingActivity.this);
        devModeBtn.setOnClickListener(SettingActivity.this);
        clearBtn.setOnClickListener(SettingActivity.this);
        // These calls run after the listeners are attached. A stored value that differs from the
        // layout default fires onCheckedChanged, which saves the value again and posts or cancels
        // the notification.
        persistentNotifySwitch.setChecked(SharedPreferenceUtil.isOpendPersistentNotification(this));
        autoUpdateSwitch.setChecked(SharedPreferenceUtil.isAutoUpdateOpened(this));
        initInvestigationView();
    }

    public void loadView() {
        // Checked state comes from the log manager rather than preferences, so a log started or
        // stopped elsewhere shows correctly.
        boolean isGeneralOpen = mLogManager.isGeneralLogRunning();
        boolean isConnectivityOpen = mLogManager.isConnectivityLogRunning();
        // The two log switches have no checked-change listener, so setChecked here only updates
        // the display.
        generalSwitch.setChecked(isGeneralOpen);
        connectSwitch.setChecked(isConnectivityOpen);
        boolean isTravelOn = AppConfig.isTravelModeOn(this);
        // The travel switch does have a listener. If this changes its state, switchTravelMode runs
        // and saves USER_ON or OFF to match.
        travelSwitch.setChecked(isTravelOn);
        refreshLogSize();
        // The cached fingerprint state is shown first. checkfingerprintLogStatus may then correct
        // it from a background query.
        loadFingerprintView();
        checkfingerprintLogStatus();
        loadInvestigationView();
        loadAccount();
    }

    public void loadAccount() {
        accountInfo = SharedPreferenceUtil.readUser(this);
        // accountStatus records the account state: no stored user, user and password stored, or
        // user stored with an empty password. onClick chooses logout, re-entry or login from it.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo[0])) {
            // Header reads the account title, a space, then the stored user name.
            String accountHeaderStr = getString(R.string.setting_account_title) + " " + accountInfo[0];
            mLoggedUserTextView.setText(accountHeaderStr);
            accountMsgTV.setVisibility(View.VISIBLE);
            // A stored name with an empty password gets the re-entry message, and a click then
            // leads to goToEnterEmailInterface.
            if (TextUtils.isEmpty(accountInfo[1])) {
                accountStatus = ACCOUNT_PWD_EMPTY;
                accountMsgTV.setText(R.string.login_pwd_changed);
            } else {
                accountStatus = ACCOUNT_NORMAL;
                SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.setting_account_summary));
                // Underlines and colours the whole summary, from index 0 to its length, so it
                // reads as a link.
                LinkifyUtils.setTextUnderLine(builder, getResources().getColor(R.color.color_yellow), 0, builder.length());
                accountMsgTV.setText(builder);
            }
        } else {
            accountStatus = ACCOUNT_EMPTY;
            // With no user the message line is hidden, and the header itself becomes the
            // underlined login link.
            accountMsgTV.setVisibility(View.GONE);
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.setting_account_login));
            LinkifyUtils.setTextUnderLine(builder, getResources().getColor(R.color.color_yellow), 0, builder.length());
            mLoggedUserTextView.setText(builder);
        }
    }

    public void initInvestigationView() {
        investigationLayout = findViewById(R.id.layout_investigation);
        investigationTV = (TextView) findViewById(R.id.txt_msg_investigation);
        investigationTitleTV = (TextView) findViewById(R.id.txt_title_investigation);
        StringBuilder strBuilder = new StringBuilder();
        // Message and click text are joined with a newline and handed to LinkifyUtils, whose
        // listener opens VoteHistoryActivity.
        strBuilder.append(getString(R.string.setting_investigation_msg))
                .append("\n")
                .append(getString(R.string.setting_investigation_click_string));
        LinkifyUtils.linkify(investigationTV, strBuilder, new LinkifyUtils.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(new Intent(SettingActivity.this, VoteHistoryActivity.class));
            }
        }, getResources().getColor(R.color.color_yellow));
    }

    public void loadInvestigationView() {
        List<QuickVote> list = QuickVoteDBManager.queryUnsentInfos(this);
        // The section is shown only when at least one unsent quick vote exists. A null or empty
        // list hides both title and layout.
        if (list != null && list.size() > 0) {
            investigationTitleTV.setVisibility(View.VISIBLE);
            investigationLayout.setVisibility(View.VISIBLE);
        } else {
            investigationTitleTV.setVisibility(View.GONE);
            investigationLayout.setVisibility(View.GONE);
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the travel, update and persistent-notification switches register this listener. Any
        // other id falls through with no effect.
        switch (buttonView.getId()) {
            case R.id.switch_travel: {
                switchTravelMode(isChecked);
                break;
            }
            case R.id.switch_update: {
                // Auto-update only stores the preference. Nothing else happens until an update
                // check reads it.
                SharedPreferenceUtil.saveAutoUpdate(this, isChecked);
                break;
            }
            case R.id.switch_notify_persistent: {
                onNotificationSettingChanged(isChecked);
                break;
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_header_account:
            case R.id.txt_content_account: {
                // accountStatus reflects the last loadAccount call, which runs on every resume.
                if (accountStatus == ACCOUNT_NORMAL) {
                    showDialogLogOut();
                } else if (accountStatus == ACCOUNT_PWD_EMPTY) {
                    goToEnterEmailInterface(accountInfo);
                } else if (accountStatus == ACCOUNT_EMPTY) {
                    goToLoginInterface();
                }
                break;
            }
            case R.id.btn_clear: {
                // Clearing asks for confirmation first. Cancel has an empty handler, so the dialog
                // just closes.
                new AlertDialog.Builder(this).setMessage("Are you sure to delete the logs")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // clearLog runs off the UI thread and returns the number of bytes
                                // freed.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long clearSize = mLogManager.clearLog();
                                        // Freed size goes through formatFileSize. For example,
                                        // 2048 bytes gives 2.00 KB in the toast.
                                        final String str = String.format(getString(R.string.toast_clear_log), formatFileSize(clearSize));
                                        // Sizes and the toast touch views, so they are posted back
                                        // to the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshLogSize();
                                                Toast.makeText(SettingActivity.this, str, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .show();
                break;
            }
            case R.id.btn_developer: {
                mLogManager.goToDevelopMode();
                break;
            }
        }
    }

    /**
     * Returning true for the general and connectivity switches consumes ACTION_DOWN, so the Switch
     * never toggles itself. Their checked state changes only through loadView or the finish
     * callbacks, after the log manager reports the real result. The fingerprint switch is
     * handled the same way, and a touch while its start or stop runs is ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is examined. Other actions, and views other than the three switches,
        // fall through to return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.switch_logs_general: {
                    onGeneralSwitchTouch();
                    return true;
                }
                case R.id.switch_connectivity: {
                    // Clickable is false while startConnectivityLog or stopConnectivityLog is
                    // running. The toast then says which operation is still pending.
                    if (connectSwitch.isClickable()) {
                        onConSwitchTouch();
                    } else {
                        String toastString;
                        // If the switch is still checked, the pending operation must be a stop,
                        // because the checked state only changes when the finish method runs.
                        if (connectSwitch.isChecked()) {
                            toastString = String.format(getString(R.string.toast_log_stoping), getString(R.string.connectivity));
                        } else {
                            toastString = String.format(getString(R.string.toast_log_starting), getString(R.string.connectivity));
                        }
                        Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                case R.id.switch_fingerprint: {
                    if (fingerprintSwitch.isClickable()) {
                        onFingerprintSwitchTouch();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void onNotificationSettingChanged(boolean isChanged) {
        // Preference is saved before the notification is posted or cancelled.
        SharedPreferenceUtil.setPersistentNotification(this, isChanged);
        if (isChanged) {
            NotifyManager.notifyApp(this);
        } else {
            NotifyManager.cancelApp();
        }
    }

    private void showDialogLogOut() {
        // Set before showing, so doPositiveClick knows the confirmation came from the logout
        // dialog.
        dialogStatus = DIALOG_STATE_LOGOUT;
        if (dialogLogout == null) {
            // A null fourth argument is passed for the second button text. The dialog offers only
            // the log-out action text.
            dialogLogout = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_on_logout),
                    getString(R.string.dialog_msg_on_logout),
                    getString(R.string.log_out),
                    null);
        }
        showDialogFragment(dialogLogout, "USER-LOGOUT");
    }

    /**
     * Several dialogs share this single positive callback. dialogStatus, set by the show method
     * just before each dialog, decides the action. Only the logout, new-APK, mobile-network,
     * general and connectivity states act here.
     */
    @Override
    public void doPositiveClick() {
        if (dialogStatus == DIALOG_STATE_LOGOUT) {
            doLogout();
        } else if (dialogStatus == DIALOG_STATE_NEW_APK) {
            // On mobile data a second confirmation is shown. Its positive click lands in the
            // MOBILE_NETWORK branch, which downloads.
            if (NetWorkUtil.isMobileConnected(this)) {
                showDialogMobileNetwork();
            } else {
                updateManager.doDownload();
            }

        } else if (dialogStatus == DIALOG_STATE_MOBILE_NETWORK) {
            updateManager.doDownload();
        } else if (dialogStatus == DIALOG_STATE_GENERAL) {
            stopGeneralLog();
        } else if (dialogStatus == DIALOG_STATE_CONNECTIVITY) {
            startConnectivityLog();
        }
    }

    @Override
    public void doNegativeClick() {

    }

    @Override
    public void doNeutralClick() {

    }

    /**
     * Returns the default name when fewer than two fields are stored, or when name or password is
     * empty. For example, a stored name with an empty password yields the default, not the name.
     */
    private String getLoggedUserName() {
        String[] userinfo = SharedPreferenceUtil.readUser(this);
        String defaultName = getString(R.string.setting_account_default);
        if (userinfo.length < 2) {
            return defaultName;
        }

        String name = userinfo[0];
        String pwd = userinfo[1];
        if (TextUtils.equals(name, "")) {
            return defaultName;
        }
        if (TextUtils.equals(pwd, "")) {
            return defaultName;
        }
        return name;
    }

    public void onUpdateClick() {
        // Three outcomes: no network shows a dialog, mobile data with data usage blocked shows a
        // toast, and otherwise the check runs.
        if (NetWorkUtil.checkNetworkIsAvailable(this)) {
            if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
                Toast.makeText(this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onUpdateClick failed, cause in mobile data but data usage is blocked");
                return;
            }
            // Progress dialog is shown before the check starts. The check's outcome comes back
            // through the OnApkUpdate callbacks.
            showProDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // checkUpdate runs on its own thread, so the OnApkUpdate callbacks may arrive
                    // off the UI thread.
                    updateManager.checkUpdate();
                }
            }).start();
        } else {
            showDialogNoNetwork();
            Log.d(TAG, "onUpdateClick failed, cause there is no network connection");
        }
    }

    public void showDialogNoNetwork() {
        dialogStatus = DIALOG_STATE_NO_NETWORK;
        if (dialogNoNetWork == null) {
            // Single-button dialog. Its positive click matches no branch in doPositiveClick.
            dialogNoNetWork = BaseDialogFragment.newInstance(
                    getString(R.string.dialog_title_network),
                    getString(R.string.dialog_msg_no_network),
                    getString(R.string.dialog_btn_ok));
        }
        showDialogFragment(dialogNoNetWork, "UPDATE-NO-NETWORK");
    }

    public void showDialogUpdate() {
        dialogStatus = DIALOG_STATE_NEW_APK;
        if (dialogUpdate == null) {
            // Message is filled with the version name and size string from updateManager at first
            // creation only.
            dialogUpdate = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_new_apk),
                    String.format(getString(R.string.dialog_msg_new_apk),
                            updateManager.getAppVersionName(),
                            updateManager.getAppSizeStr()),
                    getString(R.string.dialog_btn_update),
                    getString(R.string.dialog_btn_later));
        }
        showDialogFragment(dialogUpdate, "UPDATE-NEW-APK");
    }

    public void showDialogMobileNetwork() {
        // This dialog is reached only from doPositiveClick in the NEW_APK state when mobile data
        // is connected.
        dialogStatus = DIALOG_STATE_MOBILE_NETWORK;
        if (dialogMobileNetwork == null) {
            dialogMobileNetwork = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_send_mobile),
                    getString(R.string.dialog_msg_update_mobile),
                    getString(R.string.dialog_btn_yes),
                    getString(R.string.dialog_btn_no));
        }
        showDialogFragment(dialogMobileNetwork, "UPDATE-NI-MOBILE");
    }

    /**
     * These callbacks post to myHandler, so they can be invoked from a worker thread. A toast
     * message carries its text as msg.obj.
     */
    @Override
    public void OnNoApk() {
        Message msg = myHandler.obtainMessage(HANDLER_SHOW_TOAST,
                getString(R.string.toast_no_apk));
        myHandler.sendMessage(msg);
    }

    @Override
    public void OnNewApk() {
        // Sends no payload, only the message code.
        myHandler.sendEmptyMessage(HANDLER_CHECK_UPDATE_FINISHED);
    }

    @Override
    public void OnException() {
        Message msg = myHandler.obtainMessage(HANDLER_SHOW_TOAST,
                getString(R.string.toast_network_anomalies));
        myHandler.sendMessage(msg);
    }

    public void refreshLogSize() {
        // Sizes are read on the calling thread. This runs from loadView and from the clear-log
        // callback on the UI thread.
        generalSizeTV.setText(formatFileSize(mLogManager.getGeneralLogSize()));
        connectSizeTV.setText(formatFileSize(mLogManager.getConnectivityLogSize()));
        refreshFingerprintLogSize();
    }

    public static String formatFileSize(long fileS) {
        // The pattern gives exactly two decimals and uses the default locale, so the separator may
        // be a comma.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero or negative sizes print as "0 B" without decimals.
        if (fileS <= 0) {
            fileSizeString = "0 B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + " B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + " KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + " MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + " GB";
        }
        return fileSizeString;
    }

    private void onGeneralSwitchTouch() {
        // Stopping general logging needs confirmation through showDialogGeneral, while starting it
        // happens at once.
        boolean isLogStarted = mLogManager.isGeneralLogRunning();
        if (isLogStarted) {
            showDialogGeneral();
        } else {
            startGeneralLog();
        }
    }

    /**
     * The result goes to the handler as HANDLER_START_GENERAL_FINISH, with the Boolean result as
     * msg.obj.
     */
    public void startGeneralLog() {
        // Progress dialog covers the start. The switch itself is not disabled here, unlike the
        // connectivity switch.
        showProDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean val = false;
                try {
                    val = mLogManager.startGeneralLog();
                } catch (Exception e) {
                    Log.e(TAG, "general start exception", e);
                }
                Log.e(TAG, "general start finish : " + val);
                // The preference stores whether the start succeeded, false on exception.
                SharedPreferenceUtil.saveGeneralLog(SettingActivity.this, val);
                // val is autoboxed to a Boolean in msg.obj.
                Message msg = myHandler.obtainMessage(HANDLER_START_GENERAL_FINISH, val);
                myHandler.sendMessage(msg);
            }
        }).start();

    }

    public void onSwitchGeneralFinish(boolean isRunning) {
        // Called with the running state, so a failed start leaves the switch off.
        generalSwitch.setChecked(isRunning);
    }

    /**
     * The result goes to the handler as HANDLER_STOP_GENERAL_FINISH, with whether the stop
     * succeeded as msg.obj.
     */
    public void stopGeneralLog() {
        showProDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean val = false;
                try {
                    val = mLogManager.stopGeneralLog();
                } catch (Exception e) {
                    Log.e(TAG, "stop general exception ", e);
                }
                Log.e(TAG, "stop general finish : " + val);
                // Stores !val, so a successful stop records general logging as off and a failed
                // stop records it as still on.
                SharedPreferenceUtil.saveGeneralLog(SettingActivity.this, !val);
                Message msg = myHandler.obtainMessage(HANDLER_STOP_GENERAL_FINISH, val);
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    private void onConSwitchTouch() {
        // The reverse of the general switch: starting connectivity needs confirmation and stopping
        // happens at once.
        boolean isLogStarted = mLogManager.isConnectivityLogRunning();
        if (!isLogStarted) {
            showDialogConnectivity();
        } else {
            stopConnectivityLog();
        }
    }

    public void startConnectivityLog() {
        // Clickable is cleared before the thread starts. onTouch then shows a "starting" toast
        // until onStartConnectivityFinish restores it.
        connectSwitch.setClickable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to false, so an exception in the log manager is reported as a failed
                // start.
                boolean val = false;
                try {
                    val = mLogManager.startConnectivityLog();
                } catch (Exception e) {
                    Log.e(TAG, "connectivity start exception", e);
                }
                Log.e(TAG, "connectivity start finish : " + val);
                Message msg = myHandler.obtainMessage(HANDLER_START_CONNECTIVITY_FINISH, val);
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Clickable is cleared as in startConnectivityLog. The result arrives as
     * HANDLER_STOP_CONNECTIVITY_FINISH with whether the stop succeeded.
     */
    public void stopConnectivityLog() {
        if (connectSwitch != null) {
            connectSwitch.setClickable(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean val = false;
                try {
                    val = mLogManager.stopConnectivityLog();
                } catch (Exception e) {
                    Log.e(TAG, "connectivity stop  exception", e);
                }
                Log.e(TAG, "connectivity stop finish : " + val);
                Message msg = myHandler.obtainMessage(HANDLER_STOP_CONNECTIVITY_FINISH, val);
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    public void onStartConnectivityFinish(Message msg) {
        // msg.obj must be the Boolean posted by startConnectivityLog, because the cast unboxes it.
        boolean isConStartSuccess = (boolean) msg.obj;
        connectSwitch.setChecked(isConStartSuccess);
        // Clickable is restored on success and on failure alike, so the user can try again.
        connectSwitch.setClickable(true);

        if (!isConStartSuccess) {
            String toastString = String.format(getString(R.string.toast_log_start_fail), getString(R.string.connectivity));
            Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
        } else {
            // Only a successful start is recorded as started by the user.
            SharedPreferenceUtil.saveIsConnectivityStartedByUser(this, true);
        }
    }

    public void onStopConnectivityFinish(Message msg) {
        boolean isConStopSuccess = (boolean) msg.obj;
        // A successful stop unchecks the switch. A failed stop leaves it checked.
        connectSwitch.setChecked(!isConStopSuccess);
        connectSwitch.setClickable(true);

        if (!isConStopSuccess) {
            String toastString = String.format(getString(R.string.toast_log_stop_fail), getString(R.string.connectivity));
            Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
        } else {
            // A successful stop clears the started-by-user flag.
            SharedPreferenceUtil.saveIsConnectivityStartedByUser(this, false);
        }
    }

    public void showDialogGeneral() {
        // The positive click for this dialog stops general logging.
        dialogStatus = DIALOG_STATE_GENERAL;
        if (dialogGeneral == null) {
            dialogGeneral = TwoButtonDialogFragment.newInstance(
                    getString(R.string.dialog_title_off_general),
                    getString(R.string.dialog_msg_off_general),
                    getString(R.string.turn_off),
                    null);
        }
        showDialogFragment(dialogGeneral, "STOP-GENERAL");
    }

    public void showDialogConnectivity() {
        dialogStatus = DIALOG_STATE_CONNECTIVITY;
        if (dialogConnectivity == null) {
            // Dialog class is chosen once, on first show. Later calls reuse whichever was built.
            if (PlatformFactory.isQCTPlatform()) {
                dialogConnectivity = TurnOnQxdmDialogFragment.newInstance(
                        getString(R.string.dialog_title_on_connectivity),
                        getString(R.string.dialog_msg_on_connectivity),
                        getString(R.string.turn_on),
                        null);
            } else {
                dialogConnectivity = TwoButtonDialogFragment.newInstance(
                        getString(R.string.dialog_title_on_connectivity),
                        getString(R.string.dialog_msg_on_connectivity),
                        getString(R.string.turn_on),
                        null);
            }

        }
        showDialogFragment(dialogConnectivity, "START-CONNECTIVITY");
    }

    private String getVersionName() {
        String appName = getString(R.string.app_name);
        PackageManager manager = this.getPackageManager();
        // Starts with a space so the result is the app name, a space, then the version.
        String versionName = " ";
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName += info.versionName;
            Log.i(TAG, "versionName : " + info.versionName);
        } catch (Exception e) {
            // If the package info cannot be read, only the app name is returned.
            e.printStackTrace();
            return appName;
        }

        return appName + versionName;
    }

    /**
     * The travel switch is stored as turned on by the user when on, and as off when off.
     */
    public void switchTravelMode(boolean isChecked) {
        int status;
        if (isChecked) {
            status = SharedPreferenceUtil.AUTO_CATCH_QXDM_USER_ON;
        } else {
            status = SharedPreferenceUtil.AUTO_CATCH_QXDM_OFF;
        }
        SharedPreferenceUtil.saveAutoCatchQXDMStatus(this, status);
    }

    public boolean isShowFingerprintView() {
        // Requires both the app config flag and a QCT platform. Several fingerprint methods depend
        // on this before casting mLogManager to QCTLogManager.
        return AppConfig.showFingerprintLog(this) && PlatformFactory.isQCTPlatform();
    }

    private void onFingerCheckedChanged(boolean isChecked) {
        if (isShowFingerprintView()) {
            // Acts only when the requested state differs from the manager's current state.
            boolean isLogStarted = ((QCTLogManager) mLogManager).isTZLogRunning();
            if (isChecked) {
                if (!isLogStarted) {
                    startFingerprintLog();
                }
            } else {
                if (isLogStarted) {
                    stopFingerprintLog();
                }
            }
        }
    }

    private void onFingerprintSwitchTouch() {
        if (isShowFingerprintView()) {
            // The toggle direction comes from the manager's running state, not from the switch's
            // checked state.
            boolean isLogStarted = ((QCTLogManager) mLogManager).isTZLogRunning();
            if (isLogStarted) {
                stopFingerprintLog();
            } else {
                startFingerprintLog();
            }
        }
    }

    public void startFingerprintLog() {
        if (fingerprintSwitch != null) {
            // Blocks further touches via onTouch until onStartFingerprintFinish sets clickable
            // again.
            fingerprintSwitch.setClickable(false);

            // System property name depends on the device model prefix. It is set to "1" before the
            // start and to "0" before the stop.
            if (Build.MODEL.startsWith("BBE100")) {
                Utils.setSystemProperties(getApplicationContext(), "gf.debug.dump_data", "1");
            } else {
                Utils.setSystemProperties(getApplicationContext(), "goodix.fp.debug", "1");
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cast inside is made only after an instanceof check.
                    if (mLogManager instanceof QCTLogManager) {
                        boolean val = false;
                        try {
                            val = ((QCTLogManager) mLogManager).startTZLog();
                        } catch (Exception e) {
                            Log.e(TAG, "startFingerprintLog exception");
                            LogUtil.writeMessage(SettingActivity.this, "OTF_SettingActivity" + "startFingerprintLog exception");
                            e.printStackTrace();
                        }
                        Log.e(TAG, "startFingerprintLog : " + val);

                        // The Boolean start result becomes msg.obj for onStartFingerprintFinish.
                        Message msg = myHandler.obtainMessage(HANDLER_START_FINGERPRINT_FINISHED, val);
                        myHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    public void stopFingerprintLog() {
        if (fingerprintSwitch != null) {
            // Same clickable guard as in startFingerprintLog, restored by onStopFingerprintFinish.
            fingerprintSwitch.setClickable(false);

            if (Build.MODEL.startsWith("BBE100")) {
                Utils.setSystemProperties(getApplicationContext(), "gf.debug.dump_data", "0");
            } else {
                Utils.setSystemProperties(getApplicationContext(), "goodix.fp.debug", "0");
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mLogManager instanceof QCTLogManager) {
                        boolean val = false;
                        try {
                            // stopTZLog returns whether the stop succeeded. The message negates it
                            // below.
                            val = ((QCTLogManager) mLogManager).stopTZLog();
                        } catch (Exception e) {
                            Log.e(TAG, "stopFingerprintLog exception");
                            LogUtil.writeMessage(SettingActivity.this, "OTF_SettingActivity" + "stopFingerprintLog exception");
                            e.printStackTrace();
                        }
                        Log.e(TAG, "stopFingerprintLog : " + val);

                        // The message carries whether the log is still running
                        Message msg = myHandler.obtainMessage(HANDLER_STOP_FINGERPRINT_FINISHED, !val);
                        myHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    public void loadFingerprintView() {
        if (isShowFingerprintView()) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            // Falls back to false when the manager is not a QCTLogManager.
            boolean isRunning = (mLogManager instanceof QCTLogManager) ? ((QCTLogManager) mLogManager).isTZLogRunning() : false;
            fingerprintSwitch.setChecked(isRunning);
        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    public void refreshFingerprintLogSize() {
        if (isShowFingerprintView()) {
            // Nothing is updated when the fingerprint view is hidden.
            fingerprintSizeTV.setText(formatFileSize(((QCTLogManager) mLogManager).getTZLogSize()));
        }
    }

    public void onStartFingerprintFinish(Message msg) {
        boolean isFingerStartSuccess = (boolean) msg.obj;
        Log.d(TAG, "HANDLER_START_FINGERPRINT_FINISHED : " + isFingerStartSuccess);
        // A failed start leaves the switch off. Clickable is restored in either case.
        fingerprintSwitch.setChecked(isFingerStartSuccess);
        fingerprintSwitch.setClickable(true);

        if (!isFingerStartSuccess) {
            String toastString = String.format(getString(R.string.toast_log_start_fail), getString(R.string.fingerprint));
            Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
        }

        LogUtil.writeMessage(this, "OTF_SettingActivity: start fingerprint  " + isFingerStartSuccess);

    }

    public void onStopFingerprintFinish(Message msg) {
        boolean isStillRunning = (boolean) msg.obj;
        Log.d(TAG, "HANDLER_STOP_FINGERPRINT_FINISHED : " + isStillRunning);
        // obj already holds the still-running flag. The switch is checked when the stop failed,
        // and a toast reports that.
        fingerprintSwitch.setChecked(isStillRunning);
        fingerprintSwitch.setClickable(true);

        if (isStillRunning) {
            String toastString = String.format(getString(R.string.toast_log_stop_fail), getString(R.string.fingerprint));
            Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
        }

        LogUtil.writeMessage(this, "OTF_SettingActivity: stop Connectivity  " + !isStillRunning);
    }

    public void checkfingerprintLogStatus() {
        if (isShowFingerprintView()) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The check is repeated on the worker thread before casting. Resetting to 0
                    // first means any value read after the wait is taken as a reply to this
                    // request.
                    if (isShowFingerprintView() && mLogManager != null) {
                        fingerprintLogStatus = 0;
                        ((QCTLogManager) mLogManager).checkTZLogStatus();
                    }

                    try {
                        // Fixed two-second wait for a reply, on the worker thread.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A nonzero value after the wait counts as a reply: 1 means running, any other
                    // nonzero value means stopped. HANDLER_LOAD_FINGERPRINT_VIEW is sent only when
                    // that reply differs from the manager's cached state.
                    if (fingerprintLogStatus == 0) {
                        Log.d(TAG, "checkTZLogStatus no tzlog status result");
                    } else {
                        boolean status = false;
                        if (fingerprintLogStatus == 1) {
                            status = true;
                        }
                        // Updating the cached state with setTZLogStatus keeps later isTZLogRunning
                        // calls in line with the reply.
                        if (((QCTLogManager) mLogManager).isTZLogRunning() != status) {
                            ((QCTLogManager) mLogManager).setTZLogStatus(status);
                            myHandler.sendEmptyMessage(HANDLER_LOAD_FINGERPRINT_VIEW);
                        } else {
                            Log.d(TAG, "checkTZLogStatus tzlog status have no changes");
                        }
                    }
                }
            }).start();
        } else {
            Log.d(TAG, "checkTZLogStatus did not show fingerprint view");
        }
    }

    public void goToEnterEmailInterface(String[] user) {
        // With a null argument, the user is read fresh from preferences.
        if (user == null) {
            user = SharedPreferenceUtil.readUser(this);
        }
        // Opens LoginActivity with the stored name as the "email" extra, only when the name is
        // present and the password is empty. Otherwise nothing happens.
        if (!TextUtils.isEmpty(user[0]) && TextUtils.isEmpty(user[1])) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("email", user[0]);
            startActivity(intent);
        }
    }

    public void goToLoginInterface() {
        // This activity is finished after launching EnterEmailActivity, so back navigation does
        // not return here.
        startActivity(new Intent(this, EnterEmailActivity.class));
        finish();
    }

    /**
     * All clearing runs on a worker thread. Stored issue times are reset to 0, every activity is
     * finished, and only then is HANDLER_USER_LOGOUT_FINISH sent, which reaches onLogoutFinish.
     */
    public void doLogout() {
        showProDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user is logged out in preferences before app info and the five database
                // tables are cleared. Each deleteAll result is logged.
                SharedPreferenceUtil.logOutUser(SettingActivity.this);
                mLogManager.clearAppInfo();
                Log.d(TAG, "delete userinput " + UserInputDBManager.deleteAll(SettingActivity.this));
                Log.d(TAG, "delete usercomment " + UserCommentsDBManager.deleteAll(SettingActivity.this));
                Log.d(TAG, "delete phonestate " + PhoneStatusDBManager.deleteAll(SettingActivity.this));
                Log.d(TAG, "delete quick vote " + QuickVoteDBManager.deleteAll(SettingActivity.this));
                Log.d(TAG, "delete media info " + MediaInfoDBManager.deleteAll(SettingActivity.this));
                SharedPreferenceUtil.setIssueUpdateTime(SettingActivity.this, 0L);
                SharedPreferenceUtil.setIssueOldTime(SettingActivity.this, 0L);
                // Activities are finished before the finish message is posted.
                AppManager.getAppManager().finishAllActivity();
                NotifyManager.cancelAll();
                myHandler.sendEmptyMessage(HANDLER_USER_LOGOUT_FINISH);
            }
        }).start();
    }

    public void onLogoutFinish() {
        // Progress dialog from doLogout is dismissed, then SplashActivity is started.
        dismissProDialog();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
    }

}
