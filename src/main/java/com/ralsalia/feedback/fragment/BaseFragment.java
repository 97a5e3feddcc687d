/*
 * Turns daemon responses into UI work on the thread that attached the fragment, for the feedback
 * fragments. onAttach creates a MyHandler and registers the fragment with SMCClient as a response
 * listener. handlerResponse maps each (command, subcommand, result) triple to a handler message,
 * and MyHandler.handleMessage later runs that message, showing a toast or calling back into the
 * matching subclass. onDestroyView drops every pending message and unregisters, so work queued
 * before then is discarded. A subclass that overrides handlerResponse without calling super
 * bypasses this routing entirely.
 */
package com.ralsalia.feedback.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsalia.feedback.client.SMCClient;

import java.lang.ref.WeakReference;

/**
 * Subclasses post their own UI work through the protected myHandler and the HANDLER_* codes, so
 * results from worker threads are applied on the handler's thread.
 */
public class BaseFragment extends Fragment implements SMCClient.SMCDCommandListen {

    private static final String TAG = "OTF_BaseFragment";

    /**
     * Codes for msg.what in MyHandler; every value must stay distinct, because handleMessage
     * switches on it and a repeated value would send a message to the wrong branch.
     */
    protected static final int HANDLER_TOAST_MSG = 0;
    protected static final int HANDLER_LOAD_SMARTLOG_MODE_SWITCH = 1;
    protected static final int HANDLER_START_BUGREPORT_FINISH = 2;
    protected static final int HANDLER_EXECUTE_COMMAND_FINISH = 3;
    protected static final int HANDLER_DUMP_BATTERY_SHELL_FINISH = 4;
    protected static final int HANDLER_LOAD_FINGERPRINT_VIEW = 5;
    protected static final int HANDLER_START_FINGERPRINT_FINISHED = 6;
    protected static final int HANDLER_STOP_FINGERPRINT_FINISHED = 7;
    protected static final int HANDLER_SWITCH_SMART_LOG = 8;
    protected static final int HANDLER_SWITCH_TCPDUMP_STATUS = 9;

    /**
     * Replaced by a new handler on every onAttach; it is bound to the Looper of the thread that
     * ran onAttach, so its messages run there.
     */
    protected MyHandler myHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The handler exists before the listener is registered on the next line, so a response
        // delivered right after registration already has a handler to post to.
        myHandler = new MyHandler(this);
        SMCClient.registerResponseListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myHandler != null) {
            try {
                // A null token removes every pending callback and message, so nothing queued for
                // the old view runs after it is destroyed.
                myHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }
        // Undoes the registration from onAttach; after this the fragment receives no further
        // responses until it is attached again.
        SMCClient.unregisterResponseListener(this);
    }

    /**
     * May be called on whatever thread SMCClient delivers responses on, so it only posts messages
     * and leaves UI work to MyHandler. Commands without a branch here, and subcommands without a
     * case, are ignored without any message.
     */
    @Override
    public void  handlerResponse(byte command, byte subcommand, String result) {
        Message msg;
        if (command == SMCClient.CMD_EXECUTE) {
            switch (subcommand) {
                // Only subcommand 98 is forwarded; the raw result becomes msg.obj for
                // HANDLER_EXECUTE_COMMAND_FINISH, which only BugreportFragment acts on.
                case 98:
                    msg = myHandler.obtainMessage(HANDLER_EXECUTE_COMMAND_FINISH, result);
                    myHandler.sendMessage(msg);
                    break;
                default:
                    break;
            }

        } else if (command == SMCClient.CMD_SMARTLOG) {
            // smart log mode
            switch (subcommand) {
                case SMCClient.SUB_SMARTLOG_CLEAR:
                    // A null or empty result shows no toast, and a result containing neither
                    // marker is not logged; either way the switch reload below still runs.
                    if (!TextUtils.isEmpty(result)) {
                        if (result.contains("command success")) {
                            Log.e("TctFeedback","OTF_BaseFragment, handlerResponse clear smart log mode success");
                            msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, "Clear smartlog mode success, please reboot now");
                            myHandler.sendMessage(msg);
                        } else if (result.contains("command failed")) {
                            Log.e("TctFeedback","OTF_BaseFragment, handlerResponse clear smart log mode fail");
                        }
                    }
                    break;
                case SMCClient.SUB_SMARTLOG_SET:
                    // Unlike the clear case, result is read here without an emptiness check, so
                    // this branch expects a non-null result.
                    if (result.contains("command success")) {
                        Log.e("TctFeedback","OTF_BaseFragment, handlerResponse set smart log mode success");
                        msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, "Set smartlog mode success, please reboot now");
                        myHandler.sendMessage(msg);
                    } else if (result.contains("command failed")) {
                        Log.e("TctFeedback","OTF_BaseFragment, handlerResponse set smart log mode fail");
                    }
                    break;
                default:
                    break;
            }
            // Sent after every smart log response, whatever the subcommand or outcome, so
            // CrashFragment reloads its switch each time.
            myHandler.sendEmptyMessage(HANDLER_LOAD_SMARTLOG_MODE_SWITCH);

        } else if (command == SMCClient.CMD_DUMP) {
            // register dumps
            switch (subcommand) {
                // ANR and recovery copies, like the three shell-style cases below, toast the
                // daemon's result text exactly as received, with no success check.
                case SMCClient.SUB_COPY_ANR:
                    msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, result);
                    myHandler.sendMessage(msg);
                    Log.e("TctFeedback","BaseFragment handlerResponse send message CommandCode_V2.A, SubCommandCode_V2.F");
                    break;
                case SMCClient.SUB_COPY_RECOVERY:
                    msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, result);
                    myHandler.sendMessage(msg);
                    Log.e("TctFeedback","BaseFragment handlerResponse send message CommandCode_V2.A, SubCommandCode_V2.G");
                    break;
                case SMCClient.SUB_SHELL:
                case SMCClient.SUB_AUDIO_DEBUG:
                case SMCClient.SUB_WIFI_KERNEL_LOG:
                    msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, result);
                    myHandler.sendMessage(msg);
                    break;
                // For a non-empty result the toast names the fixed save directory, unless the
                // result contains "command failed", in which case that result text is shown
                // instead. An empty or null result shows nothing.
                case SMCClient.SUB_SMB1351_REGISTER:
                    if (!TextUtils.isEmpty(result)) {
                        String toast = "Register saved to  /sdcard/BugReport/smb1351/";
                        if (result.contains("command failed")) {
                            toast = result;
                        }
                        msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, toast);
                        myHandler.sendMessage(msg);
                    }
                    break;
                case SMCClient.SUB_PMIC_REGISTER:
                    if (!TextUtils.isEmpty(result)) {
                        String toast = "Register saved to /sdcard/BugReport/Pmic_Register";
                        if (result.contains("command failed")) {
                            toast = result;
                        }
                        msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, toast);
                        myHandler.sendMessage(msg);
                    }
                    break;
                // Same toast rule as the register dumps, but the finish message below is sent even
                // for an empty result, so DumpPmicFragment is told the dump ended in every case.
                case SMCClient.SUB_BATTERY_SHELL:
                    if (!TextUtils.isEmpty(result)) {
                        String toast = "Register saved to /sdcard/BugReport/shell/";
                        if (result.contains("command failed")) {
                            toast = result;
                        }
                        msg = myHandler.obtainMessage(HANDLER_TOAST_MSG, toast);
                        myHandler.sendMessage(msg);
                    }
                    myHandler.sendEmptyMessage(HANDLER_DUMP_BATTERY_SHELL_FINISH);
                    break;
                default:
                    break;
            }

        } else if (command == SMCClient.CMD_TZLOG) {
            // tzlog
            switch (subcommand) {
                // tzlog and tcpdump responses are only logged; no message is posted for any of
                // their subcommands, so they never change the UI.
                case SMCClient.SUB_START:
                    if (!TextUtils.isEmpty(result)) {
                        if (result.contains("command success")) {
                            Log.d("TctFeedback", "OTF_BaseFragment, start tzlog success");
                        } else {
                            Log.d("TctFeedback", "OTF_BaseFragment, start tzlog failed");
                        }
                    }
                    break;
                case SMCClient.SUB_STOP:
                    if (!TextUtils.isEmpty(result)) {
                        if (result.contains("command success")) {
                            Log.d("TctFeedback", "OTF_BaseFragment, stop tzlog success");
                        } else {
                            Log.d("TctFeedback", "OTF_BaseFragment, stop tzlog failed");
                        }
                    }
                    break;
                case SMCClient.SUB_STATUS:
                    if (!TextUtils.isEmpty(result)) {
                        if (result.contains("command success")) {
                            // Running or stopped is read only from a successful status reply; a
                            // success reply containing neither phrase logs nothing.
                            if (result.contains("logging running")) {
                                Log.d("TctFeedback", "OTF_BaseFragment, tzlog is running background");
                            } else if (result.contains("logging stopped")) {
                                Log.d("TctFeedback", "OTF_BaseFragment, tzlog is not running background");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        } else if (command == SMCClient.CMD_TCPDUMP) {
            // tcp dump
            switch (subcommand) {
                case SMCClient.SUB_START:
                    if (!TextUtils.isEmpty(result)) {
                        if (result.contains("command success")) {
                            Log.d("TctFeedback", "OTF_BaseFragment, start tcp dump success");
                        } else {
                            Log.d("TctFeedback", "OTF_BaseFragment, start tcp dump failed");
                        }
                    }
                    break;
                case SMCClient.SUB_STOP:
                    if (!TextUtils.isEmpty(result)) {
                        if (result.contains("command success")) {
                            Log.d("TctFeedback", "OTF_BaseFragment, stop tcp dump success");
                        } else {
                            Log.d("TctFeedback", "OTF_BaseFragment, stop tcp dump failed");
                        }
                    }
                    break;
                case SMCClient.SUB_STATUS:
                    if (!TextUtils.isEmpty(result)) {
                        if (result.contains("command success")) {
                            Log.d("TctFeedback", "OTF_BaseFragment, get tcp dump status success, result : " + result);
                        } else {
                            Log.d("TctFeedback", "OTF_BaseFragment, get tcp dump status failed");
                        }
                    }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * Static, so it keeps no implicit reference to the enclosing fragment; the fragment is held
     * only through the weak reference and can be collected while messages are still queued.
     */
    static class MyHandler extends Handler {

        private WeakReference<Fragment> fragmentWeakReference;

        public MyHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the fragment has been collected, the message is logged and dropped without
            // touching any UI.
            Fragment fragment = fragmentWeakReference.get();
            if (fragment == null) {
                Log.e(TAG, "fragmentWeakReference get fragment is null ");
                return;
            }

            // Each code except HANDLER_TOAST_MSG acts only when the fragment is the subclass that
            // owns the callback; for any other fragment the message is ignored.
            switch (msg.what) {
                case HANDLER_TOAST_MSG:
                    Log.e("TctFeedback", "BaseFragment MyHandler HANDLER_TOAST_MSG");
                    // msg.obj must be non-null here; any object is accepted and shown through its
                    // toString.
                    String str = msg.obj.toString();
                    Toast.makeText(fragment.getActivity(), str, Toast.LENGTH_SHORT).show();
                    break;

                case HANDLER_LOAD_SMARTLOG_MODE_SWITCH:
                    Log.e("TctFeedback", "BaseFragment MyHandler HANDLER_LOAD_SMARTLOG_MODE_SWITCH");
                    if (fragment instanceof CrashFragment) {
                        ((CrashFragment)fragment).loadSmartLogModeSwitch();
                    }
                    break;

                case HANDLER_START_BUGREPORT_FINISH:
                    Log.e("TctFeedback", "BaseFragment MyHandler HANDLER_START_BUGREPORT_FINISH");
                    // The payload is the Boolean that BugreportFragment's start thread puts in
                    // msg.obj.
                    if (fragment instanceof BugreportFragment) {
                        ((BugreportFragment) fragment).onStartBugreportFinish(msg);
                    }
                    break;

                case HANDLER_EXECUTE_COMMAND_FINISH:
                    Log.e("TctFeedback", "BaseFragment MyHandler HANDLER_EXECUTE_COMMAND_FINISH");
                    if (fragment instanceof BugreportFragment) {
                        ((BugreportFragment) fragment).onExecuteCommandFinsh(msg);
                    }
                    break;

                case HANDLER_DUMP_BATTERY_SHELL_FINISH:
                    if (fragment instanceof DumpPmicFragment) {
                        ((DumpPmicFragment) fragment).onDumpBatteryShellFinish();
                    }
                    break;

                case HANDLER_LOAD_FINGERPRINT_VIEW:
                    if (fragment instanceof DumpPmicFragment) {
                        ((DumpPmicFragment) fragment).loadFingerprintView();
                    }
                    break;

                case HANDLER_START_FINGERPRINT_FINISHED:
                    if (fragment instanceof DumpPmicFragment) {
                        ((DumpPmicFragment) fragment).onStartFingerprintFinish(msg);
                    }
                    break;

                case HANDLER_STOP_FINGERPRINT_FINISHED:
                    if (fragment instanceof DumpPmicFragment) {
                        ((DumpPmicFragment) fragment).onStopFingerprintFinish(msg);
                    }
                    break;

                case HANDLER_SWITCH_SMART_LOG:
                    if (fragment instanceof CrashFragment) {
                        ((CrashFragment)fragment).switchSmartLog();
                    }
                    break;

                case HANDLER_SWITCH_TCPDUMP_STATUS:
                    // msg.obj carries a Boolean that is unboxed as the new switch state; a null
                    // obj skips the update, and any other type would fail the cast.
                    if (msg.obj != null) {
                        boolean checked = (boolean)msg.obj;
                        if (fragment instanceof CrashFragment) {
                            ((CrashFragment)fragment).switchTCPDumpStatus(checked);
                        }
                    }
                    break;
            }
        }
    }
}
