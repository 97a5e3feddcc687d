/*
 * Presents a crash-debugging tab whose switches and buttons set system properties for dump and
 * crash behaviour and send privileged commands through SMCClient. On every resume, switch states
 * are reloaded from system properties, a sysfs node and a subsystem restart-level file, so the
 * screen follows the device rather than the last tap. Commands sent through SMCClient answer later
 * in handlerResponse, which turns the reply text into a toast or a switch change posted to
 * myHandler. The smart-log and tcpdump switches do not toggle on touch; they open a dialog that
 * needs the typed word "yes" before anything changes. The tcpdump state is asked for once, right
 * after the view is built.
 */
package com.ralsalia.feedback.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.root.RootSwitch;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class CrashFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Log tag shared by every Log.d call in this class.
     */
    private static final String TAG = "Feedback_Crash";

    /**
     * Read by isDownloadModeEnable to show the crash_boot switch, while clicks on that switch
     * write DLOAD_MODE_PROPERTY, so the shown state and the written value go through different
     * keys.
     */
    private static final String DLOAD_MODE_NODE = "/sys/module/msm_poweroff/parameters/download_mode";
    private static final String DLOAD_MODE_PROPERTY = "persist.sys.dload.enable";

    /**
     * Written as "1" or "0" by the enable_coredump switch and read back in onResume, where only
     * "1" counts as on.
     */
    public static final String CORE_DUMP_PROPERTY = "persist.debug.trace";

    /**
     * Read with Boolean.parseBoolean in onResume, so only "true" in any letter case shows dSwitch
     * on; clicks on dSwitch go through switchTraceabilityRamDump instead of writing this property.
     */
    public static final String TRACEABILITY_RAM_DUMP_PROPERTY="persist.tct.ram_dump";


    /**
     * Written as "1" or "0" by the tombstone switch; onResume treats any value other than "1",
     * including a missing one, as off.
     */
    private static final String TOMBSTONE_MODE_PROPERTY = "persist.sys.tombstone.enable";

    /**
     * Written by the redirect-kmsg switch; onResume instead shows that switch on only when
     * init.svc.redirect_kmsg reads "running".
     */
    private static final String REDIRECT_KMSG_PROPERTY = "debug.redirect_kmsg";

    /**
     * Shown once by onViewCreated, the first time this tab's view is built.
     */
    private static final String TAB_OTHER_WARNING_MSG = "Hi,\nThis tab is related to crash behaviour, not useful to most people.Please do not use it only if you know it well!";

    private static final String WARNING_TAB_CRASH = "other_tab_warning";

    /**
     * Read by loadSmartLogModeSwitch; only the exact string "true" shows the smart-log switch as
     * on.
     */
    private static final String SYS_PRE_ROOT_MODE = "tct.debug.smtlog";

    /**
     * Together with subsys4's restart_level file this decides sSubSysDump's state: both must agree
     * for the switch to show on.
     */
    private static final String SSR_ENABLE_RAMDUMPS = "persist.sys.ssr.enable_ramdumps";

    private static final String SSR_RESTART_LEVEL = "persist.sys.ssr.restart_level";

    /**
     * Written to SSR_RESTART_LEVEL when sSubSysDump is turned on; ALL_DISABLE below is written
     * when it is turned off.
     */
    private static final String SSR_RESTART_LEVEL_ENABLE = "ALL_ENABLE";

    private static final String SSR_RESTART_LEVEL_DISABLE = "ALL_DISABLE";

    /**
     * Shell commands that gather dropbox, ANR, tombstone, cached bug-report, binder and
     * kernel-crash logs under /sdcard/BugReport; the first creates that folder so each later cp
     * has a target.
     */
    public static final String[] COPY_LOGS = {
            "mkdir -p /sdcard/BugReport",
            "cp -r /data/system/dropbox /sdcard/BugReport/",
            "cp -r /data/anr /sdcard/BugReport/",
            "cp -r /data/tombstones /sdcard/BugReport/",
            "cp -r /cache/BugReport/* /sdcard/BugReport/",
            "cp -r /sys/kernel/debug/binder/failed_transaction_log /sdcard/BugReport/anr/",
            "cp -r /sys/kernel/debug/binder/transaction_log  /sdcard/BugReport/anr/",
            "cp -r /oempersist/minilog/kernel_crash /sdcard/BugReport/kernel_crash"};

    /**
     * Shell command that copies the recovery folder into the same BugReport folder.
     */
    public static final String COPY_RECOVERY = "cp -r /cache/recovery/ /sdcard/BugReport/";

    /**
     * Shell command that writes 'c' to the kernel's sysrq trigger, which makes the kernel crash on
     * purpose.
     */
    public static final String TRIAGGER_DUMP = "echo 'c'>/proc/sysrq-trigger";

    public static final String TRACEABILITY_RAM_DUMP= "traceability ram dump:";

    /**
     * Captured when attached; the force-root and trigger-dump dialogs use it for toasts and for
     * the content resolver passed to RootSwitch.
     */
    private Context mContext;

    /**
     * Each switch below mirrors one device setting; onResume refreshes them from the device and
     * onClick writes a tapped switch's new state back.
     */
    private Switch sSubSysDump;
    private Switch mSwitch;
    private Switch tSwitch;
    private Switch rSwitch;
    private Button copyButton;
    private Button cpRcoveryButton;
    private Button mTriggerButton;
    private Button mBTNRootForce;
    private Button mClearCoreDumButton;

    /**
     * cSwitch and dSwitch follow the same click-to-write pattern as the switches above.
     */
    private Switch cSwitch;
    private Switch dSwitch;
    /**
     * Unlike the others, these two use touch listeners, so a tap asks for confirmation instead of
     * flipping them directly.
     */
    private Switch smartLogSwitch;
    private Switch mSwitchTCPDump;

    /**
     * Holds the flag that keeps the first-visit warning from showing again.
     */
    private SharedPreferencesUtil mPreferences;

    @Override
    public void onAttach(Activity activity) {
        // Stores the hosting activity as the context for dialog toasts and RootSwitch calls.
        mContext = getActivity();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The stored flag starts false, so the warning dialog appears on the first visit only.
        mPreferences = SharedPreferencesUtil.getInstance(getActivity());
        boolean not_show_msg = mPreferences.readCrashWaring();
        if (!not_show_msg) {
            ShowWarningMessage(TAB_OTHER_WARNING_MSG);
            // The flag is saved right after the dialog is shown, not when OK is pressed, so
            // closing the dialog any way still counts as having seen it.
            mPreferences.saveCrashWaring(true);
        }

        // Must run before checkTCPDump, because the status reply handled in handlerResponse reads
        // mSwitchTCPDump; onResume also relies on these fields, and it runs after this method.
        initContentView(view);
        checkTCPDump();
    }

    @Override
    public void handlerResponse(byte command, byte subcommand, String result) {
        if (command == SMCClient.CMD_DUMP) {
            if (subcommand == SMCClient.SUB_COPY_ANR) {
                // Kept as-is when the reply is empty or holds neither marker.
                String toastStr = "Logs copy failed";
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse copy anr log failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse copy anr log failed");
                    // The whole reply is lowercased before the marker is swapped, e.g. "Command
                    // Failed: denied" becomes "Logs copy failed: denied".
                    toastStr = result.toLowerCase().replace("command failed", toastStr);
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse copy anr log success");
                    // On success the raw reply text is shown unchanged, unlike the other branches,
                    // which use fixed success texts.
                    toastStr =  result;
                } else {
                    Log.d(TAG, "handlerResponse copy anr log failed, cause result have no validate strings");
                }
                // The text goes through myHandler rather than being shown here; how it is
                // displayed is up to that handler.
                Message msg = myHandler.obtainMessage(HANDLER_TOAST_MSG,toastStr);
                myHandler.sendMessage( msg);
            } else if (subcommand == SMCClient.SUB_COPY_RECOVERY) {
                // Same reply handling as the ANR branch, but success shows a fixed text instead of
                // the reply.
                String toastStr = "Recovery log copy failed";
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse copy recovery log failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse copy recovery log failed");
                    toastStr = result.toLowerCase().replace("command failed", toastStr);
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse copy recovery log success");
                    toastStr = "Recovery log copy success";
                } else {
                    Log.d(TAG, "handlerResponse copy recovery log failed, cause result have no validate strings");
                }
                Message msg = myHandler.obtainMessage(HANDLER_TOAST_MSG,toastStr);
                myHandler.sendMessage( msg);
            } else if (subcommand == SMCClient.SUB_SHELL) {
                // Reply to the sysrq dump command sent by triggerPhoneDump.
                String toastStr = "Trigger phone dump failed";
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse trigger phone dump failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse trigger phone dump failed");
                    toastStr = result.toLowerCase().replace("command failed", toastStr);
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse trigger phone dump success");
                } else {
                    Log.d(TAG, "handlerResponse trigger phone dump failed, cause result have no validate strings");
                }
                Message msg = myHandler.obtainMessage(HANDLER_TOAST_MSG,toastStr);
                myHandler.sendMessage( msg);
            } else if (subcommand == SMCClient.SUB_CLEAR_COREDUMP) {
                // Reply to clearCoreDump; the failure reply is rewritten the same way as in the
                // copy branches.
                String toastStr = "remove coredump logs failed";
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse remove coredump logs failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse remove coredump logs failed");
                    toastStr = result.toLowerCase().replace("command failed", toastStr);
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse remove coredump logs success");
                    toastStr = "remove coredump logs success";
                } else {
                    Log.d(TAG, "handlerResponse remove coredump logs failed, cause result have no validate strings");
                }
                Message msg = myHandler.obtainMessage(HANDLER_TOAST_MSG,toastStr);
                myHandler.sendMessage( msg);
            }
        } else if (command == SMCClient.CMD_SMARTLOG) {
            // Replies to the smart-log set and clear commands; both success texts ask for a
            // reboot.
            if (subcommand == SMCClient.SUB_SMARTLOG_CLEAR) {
                String toastStr = "Clear smart log mode failed";
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse clear smart log failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse clear smart log failed");
                    toastStr = result.toLowerCase().replace("command failed", toastStr);
                } else if (result.toLowerCase().contains("command success")) {
                    toastStr = "Clear smartlog mode success, please reboot now";
                    Log.d(TAG, "handlerResponse clear smart log success");
                } else {
                    Log.d(TAG, "handlerResponse clear smart log failed, cause result have no validate strings");
                }
                Message msg = myHandler.obtainMessage(HANDLER_TOAST_MSG,toastStr);
                myHandler.sendMessage( msg);
            } else if (subcommand == SMCClient.SUB_SMARTLOG_SET) {
                String toastStr = "Set smartlog mode failed";
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse set smart log failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse set smart log failed");
                    toastStr = result.toLowerCase().replace("command failed", toastStr);
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse set smart log success");
                    toastStr = "Set smartlog mode success, please reboot now";
                } else {
                    Log.d(TAG, "handlerResponse set smart log failed, cause result have no validate strings");
                }
                Message msg = myHandler.obtainMessage(HANDLER_TOAST_MSG,toastStr);
                myHandler.sendMessage( msg);
            }
        } else if (command == SMCClient.CMD_RAMDUMP) {
            // RAM-dump start and stop replies are only logged; no toast is posted and dSwitch is
            // not changed.
            if (subcommand == SMCClient.SUB_RAMDUMP_START) {
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse start ram dump failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse start ram dump failed");
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse start ram dump success");
                } else {
                    Log.d(TAG, "handlerResponse start ram dump failed, cause result have no validate strings");
                }
            } else if (subcommand == SMCClient.SUB_RAMDUMP_STOP) {
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse stop ram dump failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse stop ram dump failed");
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse stop ram dump success");
                } else {
                    Log.d(TAG, "handlerResponse stop ram dump failed, cause result have no validate strings");
                }
            }

        } else if (command == SMCClient.CMD_TCPDUMP) {
            // Reply to getTCPDumpStatus, sent from checkTCPDump when the view is created.
            if (subcommand == SMCClient.SUB_STATUS) {
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse check tcp dump status failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse check tcp dump status failed");
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse check tcp dump status success");
                    // "running" is tested before "stopped", so a reply containing both counts as
                    // running. HANDLER_SWITCH_TCPDUMP_STATUS is posted only when the switch disagrees with
                    // the reported state.
                    if (result.toLowerCase().contains("running")) {
                        // the status is running
                        if (!mSwitchTCPDump.isChecked()) {
                            Log.d(TAG, "handlerResponse check tcp dump is running, change view");
                            Message msg = myHandler.obtainMessage(HANDLER_SWITCH_TCPDUMP_STATUS, true);
                            myHandler.sendMessage(msg);
                        }
                    } else if (result.toLowerCase().contains("stopped")) {
                        // the status is stopped
                        if (mSwitchTCPDump.isChecked()) {
                            Log.d(TAG, "handlerResponse check tcp dump is stopped, change view");
                            Message msg = myHandler.obtainMessage(HANDLER_SWITCH_TCPDUMP_STATUS, false);
                            myHandler.sendMessage(msg);
                        }
                    }
                } else {
                    Log.d(TAG, "handlerResponse check tcp dump failed, cause result have no validate strings");
                }
            } else if (subcommand == SMCClient.SUB_STOP) {
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse stop tcp dump failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse stop tcp dump failed");
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse stop tcp dump success");
                } else {
                    Log.d(TAG, "handlerResponse stop tcp dump failed, cause result have no validate strings");
                }
            } else if (subcommand == SMCClient.SUB_START) {
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "handlerResponse start tcp dump failed, cause result is empty");
                } else if (result.toLowerCase().contains("command failed")) {
                    Log.d(TAG, "handlerResponse start tcp dump failed");
                } else if (result.toLowerCase().contains("command success")) {
                    Log.d(TAG, "handlerResponse start tcp dump success");
                } else {
                    Log.d(TAG, "handlerResponse start tcp dump failed, cause result have no validate strings");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays null when the restart_level file can't be read or is empty, which leaves
        // sSubSysDump off.
        String s = null;
        try (BufferedReader bufferReader = new BufferedReader(new FileReader("/sys/bus/msm_subsys/devices/subsys4/restart_level"))) {
            s = bufferReader.readLine();

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "can not get the value IOException");
        }
        // Defaults to "0" when the property is unset, which also leaves sSubSysDump off.
        String ssrEnableRamdumps = Utils.getSystemProperties(getContext(), SSR_ENABLE_RAMDUMPS, "0");

        // For example, a file reading "RELATED" with the property at "1" shows the switch on;
        // "RELATED" with "0", or any other level, shows it off.
        if (s != null && s.equals("RELATED") && ssrEnableRamdumps.equals("1")) {
            sSubSysDump.setChecked(true);
        } else {
            sSubSysDump.setChecked(false);
        }

        // Reads the sysfs node, not DLOAD_MODE_PROPERTY, so the switch shows the mode currently in
        // effect.
        mSwitch.setChecked(isDownloadModeEnable());
        tSwitch.setChecked("1".equals(Utils.getSystemProperties(getContext(), TOMBSTONE_MODE_PROPERTY, "0")));
        rSwitch.setChecked("running".equals(Utils.getSystemProperties(getContext(), "init.svc.redirect_kmsg", "")));
        cSwitch.setChecked("1".equals(Utils.getSystemProperties(getContext(), CORE_DUMP_PROPERTY, "0")));
        // parseBoolean returns false for anything but "true", so values such as "1" show dSwitch
        // off.
        dSwitch.setChecked(Boolean.parseBoolean(Utils.getSystemProperties(getContext(), TRACEABILITY_RAM_DUMP_PROPERTY, "false")));

        // The smart-log switch is refreshed here too, so a mode set earlier shows correctly when
        // the tab returns.
        loadSmartLogModeSwitch();
   }

    /**
     * Finds every control and wires it to this fragment; the smart-log and tcpdump switches get
     * touch listeners so their taps can be intercepted before they toggle.
     */
    private void initContentView(View view) {
        sSubSysDump = (Switch) view.findViewById(R.id.subsys_dump);
        sSubSysDump.setOnClickListener(this);

        mSwitch = (Switch) view.findViewById(R.id.crash_boot);
        mSwitch.setOnClickListener(this);

        tSwitch = (Switch) view.findViewById(R.id.crash_tombstone);
        tSwitch.setOnClickListener(this);

        rSwitch = (Switch) view.findViewById(R.id.crash_redirect_kmsg);
        rSwitch.setOnClickListener(this);

        cSwitch = (Switch) view.findViewById(R.id.enable_coredump);
        cSwitch.setOnClickListener(this);
        dSwitch = (Switch) view.findViewById(R.id.traceability_ram_dump);
        dSwitch.setOnClickListener(this);

        smartLogSwitch = (Switch) view.findViewById(R.id.smartlog_mode);
        smartLogSwitch.setOnTouchListener(this);

        mSwitchTCPDump = (Switch) view.findViewById(R.id.tcp_dump);
        mSwitchTCPDump.setOnTouchListener(this);

        copyButton = (Button) view.findViewById(R.id.copy_logs);
        copyButton.setOnClickListener(this);

        cpRcoveryButton = (Button) view.findViewById(R.id.copy_recovery);
        cpRcoveryButton.setOnClickListener(this);

        mTriggerButton = (Button) view.findViewById(R.id.trigger_dump);
        mTriggerButton.setOnClickListener(this);

        mBTNRootForce = (Button) view.findViewById(R.id.force_root);
        mBTNRootForce.setOnClickListener(this);

        mClearCoreDumButton = (Button) view.findViewById(R.id.clear_coredump);
        mClearCoreDumButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For switches, the click arrives after the switch has toggled, so isChecked() already
        // holds the new state that gets written.
        switch (v.getId()) {
            case R.id.subsys_dump: {
                // Both subsystem properties are written from the same checked state, so ramdumps
                // and the restart level are turned on or off together.
                Utils.setSystemProperties(getContext(), SSR_ENABLE_RAMDUMPS,
                        sSubSysDump.isChecked() ? "1" : "0");
                Utils.setSystemProperties(getContext(), SSR_RESTART_LEVEL,
                        sSubSysDump.isChecked() ? SSR_RESTART_LEVEL_ENABLE
                                : SSR_RESTART_LEVEL_DISABLE);
                break;
            }
            case R.id.crash_boot: {
                Utils.setSystemProperties(getContext(), DLOAD_MODE_PROPERTY,
                        mSwitch.isChecked() ? "1" : "0");
                break;
            }
            case R.id.crash_tombstone: {
                Utils.setSystemProperties(getContext(), TOMBSTONE_MODE_PROPERTY,
                        tSwitch.isChecked() ? "1" : "0");
                break;
            }
            case R.id.enable_coredump: {
                Utils.setSystemProperties(getContext(), CORE_DUMP_PROPERTY,
                        cSwitch.isChecked() ? "1" : "0");
                break;
            }
            case R.id.crash_redirect_kmsg: {
                Utils.setSystemProperties(getContext(), REDIRECT_KMSG_PROPERTY,
                        rSwitch.isChecked() ? "1" : "0");
                break;
            }
            case R.id.traceability_ram_dump: {  //Traceability Ram Dump
                // Sends a RAM-dump start or stop command instead of writing
                // TRACEABILITY_RAM_DUMP_PROPERTY; the reply is only logged.
                switchTraceabilityRamDump(dSwitch.isChecked());
                break;
            }

            case R.id.copy_logs: {
                // The reply comes back in handlerResponse as CMD_DUMP/SUB_COPY_ANR and ends as a
                // toast.
                SMCClient.copyAnrLogs();
                break;
            }
            case R.id.copy_recovery: {
                // The reply comes back as SUB_COPY_RECOVERY.
                SMCClient.copyRecovery();
                break;
            }
            case R.id.force_root: {
                // Opens a single-choice dialog with "user model" preselected; tapping either item
                // applies it right away, even one that is already checked.
                new AlertDialog.Builder(getActivity()).setTitle("Switch Model")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(
                                new String[]{"user model", "root model"}, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Index 0 switches to user mode and index 1 to root mode
                                        // through RootSwitch, then shows a success toast without
                                        // checking any result.
                                        switch (which) {
                                            case 0:
                                                RootSwitch.Root2User(mContext
                                                        .getContentResolver());
                                                Toast.makeText(
                                                        mContext,
                                                        "switch to user model success!",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                break;
                                            case 1:
                                                RootSwitch.User2Root(mContext
                                                        .getContentResolver());
                                                Toast.makeText(
                                                        mContext,
                                                        "switch to root model success!",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                break;
                                            default:
                                                break;
                                        }
                                        // Dismissed after any item tap, so each choice applies at
                                        // most one switch per dialog.
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                break;
            }
            case R.id.trigger_dump: {
                // The dump needs typed confirmation; the EditText is the dialog's only content.
                final EditText editText = new EditText(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Please input yes if you are sure what you are doing.")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(editText)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The match is exact and case-sensitive, so "Yes" or "
                                        // yes" shows the error toast and sends nothing.
                                        if (editText.getText().toString().equals("yes")) {
                                            SMCClient.triggerPhoneDump();
                                        } else {
                                            Toast.makeText(mContext, "Error String,Nothing has done", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                AlertDialog aDialog = builder.create();
                aDialog.show();
                break;
            }
            case R.id.clear_coredump: {
                // The reply comes back as SUB_CLEAR_COREDUMP and is shown as a toast.
                SMCClient.clearCoreDump();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Sets the smart-log switch from SYS_PRE_ROOT_MODE; an unset property reads as "" and leaves
     * it off.
     */
    public void loadSmartLogModeSwitch() {
        smartLogSwitch.setChecked("true".equals(Utils.getSystemProperties(getContext(), SYS_PRE_ROOT_MODE, "")));
    }

    private void ShowWarningMessage(String msg) {
        // The OK listener is empty; pressing the button only closes the dialog, as AlertDialog
        // buttons do by default.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog aDialog = builder.create();
        aDialog.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the down event opens a dialog, so one tap opens one dialog rather than one per
        // touch event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.smartlog_mode:
                    final EditText editText = new EditText(getActivity());
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Please input yes if you are sure what you are doing.")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(editText)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Same exact "yes" rule as the trigger-dump dialog.
                                            if (editText.getText().toString().equals("yes")) {
                                                switchSmartlogMode();
                                            } else {
                                                Toast.makeText(getActivity(), "Error String,Nothing has done", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog aDialog = builder.create();
                    aDialog.show();
                    // Returning true consumes the down event, so the switch's own touch handling
                    // never sees the press and does not flip it.
                    return true;

                case R.id.tcp_dump:
                    final EditText tcpEditer = new EditText(getActivity());
                    AlertDialog.Builder tcpBuilder = new AlertDialog.Builder(getActivity())
                            .setTitle("Please input yes if you are sure what you are doing.")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(tcpEditer)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (tcpEditer.getText().toString().equals("yes")) {
                                                // switchTCPDump chooses start or stop from the
                                                // switch's current state.
                                                switchTCPDump();
                                            } else {
                                                Toast.makeText(getActivity(), "Error String,Nothing has done", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                    tcpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog tcpDialog = tcpBuilder.create();
                    tcpDialog.show();
                    return true;

                default:
                    break;
            }
        }
        // All other events and views fall through to normal handling.
        return false;
    }

    public void switchSmartlogMode() {
        // Runs on a worker thread because the SMCClient smart-log calls return their result
        // directly to this code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean val;
                StringBuilder strBuilder = new StringBuilder();
                // The current checked state picks the direction: on means clear the mode, off
                // means set it.
                if (smartLogSwitch.isChecked()) {
                    // we need clear smartlog mode
                    val = SMCClient.clearSmartLogMode();
                    strBuilder.append("Clear smartlog mode");
                } else {
                    // we need set smartlog mode
                    val = SMCClient.setSmartLogMode();
                    strBuilder.append("Set smartlog mode");
                }
                if (!val) {
                    // report the failure
                    strBuilder.append(" fail.");
                    // On failure the switch stays as it is and only a toast such as "Set smartlog
                    // mode fail." is posted.
                    Message msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, strBuilder.toString());
                    myHandler.sendMessage(msg);
                } else {
                    //change switch status
                    myHandler.sendEmptyMessage(HANDLER_SWITCH_SMART_LOG);
                    strBuilder.append(" success");
                }
            }
        }).start();
    }

    // Enables or disables the traceability RAM dump
    public void switchTraceabilityRamDump(boolean checked) {
        // Each call only sends a command; replies arrive as CMD_RAMDUMP and are only logged.
        if(checked)
        {
            SMCClient.startRamDump();
        }
        else
        {
            SMCClient.stopRamDump();
        }
    }
    public void switchTCPDump() {
        // The switch is flipped right after the command is sent, without waiting for the SUB_START
        // or SUB_STOP reply.
        if (mSwitchTCPDump.isChecked()) {
            SMCClient.stopTCPDump();
            mSwitchTCPDump.setChecked(false);
        } else {
            SMCClient.startTCPDump();
            mSwitchTCPDump.setChecked(true);
        }
    }

    public void checkTCPDump() {
        // Sends the status request only; the switch is updated later, if needed, from the
        // SUB_STATUS reply.
        SMCClient.getTCPDumpStatus();
    }

    public void switchTCPDumpStatus(boolean checked) {
        // Sets the tcpdump switch to the given state without sending any command.
        mSwitchTCPDump.setChecked(checked);
    }

    public void switchSmartLog() {
        // Inverts the smart-log switch without sending any command.
        smartLogSwitch.setChecked(!smartLogSwitch.isChecked());
    }

    /**
     * Returns true only when the download-mode node reads "1" after trimming; any other content or
     * an IOException gives false.
     */
    private boolean isDownloadModeEnable() {
        try {
            File file = new File(DLOAD_MODE_NODE);
            FileInputStream fInS = new FileInputStream(file);
            // The buffer is sized from available(), so a read returns whatever the node reports at
            // that moment, e.g. "1\n".
            int length = fInS.available();
            byte[] buf = new byte[length];
            fInS.read(buf);
            fInS.close();
            // Trimming drops the trailing newline, so "1\n" compares equal to "1".
            String ret = (new String(buf)).trim();
            Log.d(TAG, "isDownloadModeEnable: NodeDate:" + ret + ", equal 1? " + ret.equals("1"));
            if (ret.equals("1")) {
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }
}
