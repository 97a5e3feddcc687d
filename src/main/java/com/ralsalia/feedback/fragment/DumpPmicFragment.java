/*
 * Runs a debug settings screen that switches device-side logging on and off and triggers register
 * or state dumps. Each control takes one of three paths: it writes an Android system property
 * through Utils, it writes or deletes a flag file, or it sends a request through SMCClient.
 * onViewCreated binds every widget and reads the starting state, onResume re-syncs the switches
 * from their sources, and the click and touch callbacks push changes out. Fingerprint log start
 * and stop run on worker threads and report back through handler messages, and the switch stays
 * locked until the answer arrives. SendCommands, executeCustomCmd and the dump methods all write
 * one static result flag that every instance shares.
 */
package com.ralsalia.feedback.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.customize.AppConfig;
import com.ralsalia.endusertest.utils.QCTLogManager;
import com.ralsalia.endusertest.utils.ReflectUtil;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.activity.QxdmConfigChooserActivity;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.service.TrimMemoryService;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Serves as the click listener for buttons and most switches. It is also the touch listener for
 * the two switches whose state must not flip until an outside operation confirms the change.
 */
public class DumpPmicFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = DumpPmicFragment.class.getSimpleName();
    private static final String LOG_TAG = "TctFeedback";

    private QCTLogManager mLogManager;
    private Button btDumpPmic;
    private Button btCustorCMD;
    private Switch mSwitch;
    private Switch mSwitchChargingLog;
    private Switch mSwitchPsensor;
    private Switch mSwitchBT;
    private Switch mSwitchCamera;
    private Switch mSwitchGPS;
    private SharedPreferencesUtil mPreferences;
    /**
     * set_charging_log rewrites this config file with a single line built from
     * CHARGING_LOGCONFIG_JSON.
     */
    private static final String CHARGING_LOGCONFIG = "/cache/charging_log.config";
    /**
     * Prefix of that line. For example, turning the log on from an unchecked switch writes
     * "charging_log : true".
     */
    private static final String CHARGING_LOGCONFIG_JSON = "charging_log :";
    private static final String CUSTOM_CMD_HELP_MSG = "You can running your command by save you comand file with cfg format, "
            + "only allowed echo/cat/cp command now";
    private static final String ENABLE_CHARGING_LOG_KEY = "charging_log";
    /**
     * When the first-boot flag is turned on, the flag file gets these two lines, CMD1 then CMD2,
     * each followed by a newline.
     */
    private static final String FIRST_BOOT_CMD1 = " <string name='cmd:'>logcat -v threadtime -b all</string>";
    private static final String FIRST_BOOT_CMD2 = "<boolean name='kmsg:' value='true' />";
    private static final String PSENSOR_ENABLE_COMMAND = "echo 1 >/sys/class/sensors/tsl2772-ps/device/tslx_log";
    private static final String PSENSOR_DISABLE_COMMAND = "echo 0 >/sys/class/sensors/tsl2772-ps/device/tslx_log";
    private static final String PSENSOR_REG_READ_COMMAND = "cat /sys/class/sensors/tsl2772-ps/device/allreg >/sdcard/BugReport/tsl2772_reg";
    private static final String PSENSOR_ENABLE = "psensor_debug";
    /**
     * Only whether this file exists decides if the first-boot switch shows as checked; its content
     * is never read here.
     */
    private static final String FIRST_BOOT_LOG_FLOG = "/tctpersist/smc_sharedpreference.xml";
    private static final String FIRST_BOOT_LOG_HELP_MSG = "The kernel log will save to /sdcard/ when charger."
            + " Please disable it if not want to get charger log.";
    private static final String TAB_OTHER_WARNING_MSG = "Hi,\nThis tab is for special debug,\n"
            + "Please do not use it only if related Engineer tell you to use it";
    private static final String WARNING_TAB_OTHER = "other_tab_warning";
    /**
     * Display texts for the log level spinner. Index i pairs with LOGS_LEVEL[i], so both arrays
     * must keep the same length and order.
     */
    private static final String[] LOGS_LEVEL_DES = {"\u201c2\u201d \u2013 print VERBOSE and above tags’ logs",
            "\u201c3\u201d \u2013 print DEBUG and above tag’s logs", "\u201c4\u201d \u2013 print INFO and above tag’s logs",
            "\u201c5\u201d \u2013 print WARN and above tag’s logs", "\u201c6\u201d \u2013 print ERROR and above tag’s logs",
            "\u201c7\u201d \u2013 print IFATAL tag’s logs",
            "\u201c8\u201d \u2013 no logs print"};
    /**
     * The value written to persist.target.logs.level for each spinner position.
     */
    private static final String[] LOGS_LEVEL = {"2", "3", "4", "5", "6", "7", "8"};
    /**
     * Path returned by the file chooser; onActivityResult sets it just before the file is
     * executed.
     */
    private String customCmdFilePath;
    /**
     * Host activity cached in onAttach. The meminfo switch, the log level spinner and
     * dumpBatteryShell use it.
     */
    private Context context;
    private Button btDumsmb1351;
    private Button btDumpsysPower ;
    private Button btCopyBTlogs;
    private Button btAudioDebug;
    private Button btDumpPsensor;
    private Switch mSwitchWifi;
    private Switch mSwitchDiag;
    private Switch mSwitchDumpMemInfo;
    private Button btWifiKernel;
    /**
     * Progress dialog of the latest battery shell dump. Each call replaces it, and it is dismissed
     * on send failure or in onDumpBatteryShellFinish.
     */
    private ProgressDialog pDialog;
    private Spinner spLogsLevel;
    private BluetoothAdapter mBtAdapter = null;
    private Switch mSwitchFingerprintLog;
    /**
     * Fingerprint log state that checkTZLogStatus reads after its wait: 0 means no result, 1 means
     * running, and any other value means stopped.
     */
    private int tzLogStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dump_pmic, container, false);

        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registration and the creation of mLogManager and mPreferences come before any widget
        // code. loadFingerprintView, checkTZLogStatus, the warning check and onResume all depend
        // on these objects.
        SMCClient.registerResponseListener(this);
        mLogManager = new QCTLogManager(getActivity());
        mPreferences = SharedPreferencesUtil.getInstance(getActivity());
        boolean not_show_msg = mPreferences.readCrashWaring();
        // The warning appears only once, because the stored flag is set right after it is shown
        // and later visits read it as true.
        if (!not_show_msg) {
            ShowWarningMessage(TAB_OTHER_WARNING_MSG);
            mPreferences.saveCrashWaring(true);
        }

        btDumpPmic = (Button) view.findViewById(R.id.dump_pmic);
        btDumpPmic.setOnClickListener(this);
        btAudioDebug = (Button) view.findViewById(R.id.audio_test);
        btAudioDebug.setOnClickListener(this);
        btDumsmb1351 = (Button) view.findViewById(R.id.dump_smb1351);
        btDumsmb1351.setOnClickListener(this);
        btCopyBTlogs = (Button) view.findViewById(R.id.copy_btlogs);
        btCopyBTlogs.setOnClickListener(this);
        btCustorCMD = (Button) view.findViewById(R.id.custmer_cmd);
        btCustorCMD.setOnClickListener(this);
        mSwitch = (Switch) view.findViewById(R.id.first_boot_enable);
        mSwitch.setOnClickListener(this);
        mSwitchChargingLog = (Switch) view.findViewById(R.id.enable_charginglog);
        mSwitchChargingLog.setOnTouchListener(this);

        mSwitchPsensor = (Switch) view.findViewById(R.id.psensor_enable);
        mSwitchPsensor.setOnClickListener(this);
        mSwitchBT = (Switch) view.findViewById(R.id.bt_logging);
        mSwitchBT.setOnClickListener(this);
        mSwitchCamera = (Switch) view.findViewById(R.id.camera_logging);
        mSwitchCamera.setOnClickListener(this);
        mSwitchGPS = (Switch) view.findViewById(R.id.gps_auto_reset);
        mSwitchGPS.setOnClickListener(this);
        mSwitchDiag = (Switch)view.findViewById(R.id.diag_enable);
        mSwitchDiag.setOnClickListener(this);

        String productName = Utils.getSystemProperties(getActivity(), "ro.product.name", "");
        // The diag switch is usable only when ro.product.name contains one of the four listed
        // strings. On any other product it is disabled and keeps the checked state from the
        // layout.
        if (productName != null && (productName.contains("bbd100") || productName.contains("bbb100")
                || productName.contains("bbe100") || productName.contains("bbf100"))) {

            mSwitchDiag.setEnabled(true);
            // The starting state comes from the live USB config, so any value that contains "diag"
            // shows the switch as on.
            String usbconfig = Utils.getSystemProperties(getContext(), "sys.usb.config", "");
            if(usbconfig != "" && usbconfig.contains("diag")) {
                mSwitchDiag.setChecked(true);
            }else{
                mSwitchDiag.setChecked(false);
            }
        }else{
            mSwitchDiag.setEnabled(false);
        }

        mSwitchWifi = (Switch) view.findViewById(R.id.wifi_logging);
        mSwitchWifi.setOnClickListener(this);

        mSwitchFingerprintLog =(Switch) view.findViewById(R.id.fingerpint_logging);
        mSwitchFingerprintLog.setOnTouchListener(this);

        mSwitchDumpMemInfo = (Switch)view.findViewById(R.id.dump_meminfo) ;
        mSwitchDumpMemInfo.setOnClickListener(this);
        // This must run after mSwitchFingerprintLog is looked up, because it sets that switch's
        // visibility and checked state.
        loadFingerprintView();
        Button btFBootHelp = (Button) view.findViewById(R.id.first_boot_help);
        btFBootHelp.setOnClickListener(this);

        Button btCmdHelp = (Button) view.findViewById(R.id.custmer_cmd_help);
        btCmdHelp.setOnClickListener(this);

        btDumpPsensor = (Button) view.findViewById(R.id.psensor_read);
        btDumpPsensor.setOnClickListener(this);

        btWifiKernel = (Button) view.findViewById(R.id.wifi_kernel_logging);
        btWifiKernel.setOnClickListener(this);

        btDumpsysPower = (Button) view.findViewById(R.id.bt_batteryshell);
        btDumpsysPower.setOnClickListener(this);

        // spLogsLevel must be assigned before loadLogsLevel, which installs its adapter and
        // selection listener.
        spLogsLevel = (Spinner) view.findViewById(R.id.spinner_logs_level);
        checkTZLogStatus();
        loadLogsLevel();
        // mBtAdapter stays null on hardware without Bluetooth. The Bluetooth handlers check for
        // null before using it.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        // Stays null until the fragment is attached. The meminfo handler skips its work while it
        // is null.
        context = getActivity();
        super.onAttach(activity);
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        // Every switch is re-read from its real source on each resume, so a change made elsewhere,
        // or a failed toggle, shows its true state again.
        mSwitch.setChecked(is_first_boot_log_enable());
        mSwitchChargingLog.setChecked(mPreferences.readEnableChargingLog());
        mSwitchPsensor.setChecked(is_psensor_debug_enable());
        mSwitchBT.setChecked(GetBTLogging());
        mSwitchCamera.setChecked(GetCameraLogging());

        mSwitchGPS.setChecked(GetGPSAutoReset());
        // Only a verbose level of exactly 1 shows the Wi-Fi switch as on. For example, a reported
        // level of 2 leaves it unchecked.
        mSwitchWifi.setChecked(1 == GetWifiVerboseLogging());
        mSwitchDumpMemInfo.setChecked(mPreferences.getTrimMemoryEnable());
        // The trim-memory service is started or stopped on every resume to match the stored
        // preference, not just when the switch is clicked.
        Intent trimMemoryService = new Intent(getActivity(), TrimMemoryService.class);
        if(mSwitchDumpMemInfo.isChecked()) {
            getActivity().startService(trimMemoryService);
        } else {
            getActivity().stopService(trimMemoryService);
        }
        super.onResume();
    }

    private void makeToast(String msg) {
        // Messages are dropped when the fragment is detached or hidden, so results that arrive in
        // the background show nothing.
        if (isAdded() && isVisible()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so all instances share it. It is set true after a whole batch of commands is sent,
     * and set false when a single dump request fails.
     */
    private static boolean waitForResult = false;

    // Send command to Protocol
    public static boolean SendCommands(byte subcommand, String[] cmds) {
        // Each command goes out with SMCClient.CMD_DUMP and is tried up to three times. If one
        // command still fails after three attempts, the batch ends with false and waitForResult is
        // left as it was.
        int subcommandTemp = 111;
        int i = 0;
        boolean startStatus;

        for (i = 0; i < cmds.length; i++) {
            startStatus = false;
            int count = 0;
            while (!startStatus && count < 3) {
                startStatus = SMCClient.sendCommand(SMCClient.CMD_DUMP, (byte) subcommandTemp, cmds[i]);
                Log.d(LOG_TAG, "TctFeedback SendCommands : " + cmds[i] + " startStatus:" + startStatus
                        + ", subcommandTemp : " + subcommandTemp);
                count++;
            }

            if (!startStatus) {
                return false;
            } else {
                try {
                    // After each successful send the loop waits 100 ms before the next one; an
                    // interrupt only shortens that wait.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            // The caller's subcommand takes effect after the next-to-last command, so only the
            // last command carries it. Three commands go out as 111, 111, subcommand; a single
            // command never reaches this branch and goes out with 111.
            if (i == cmds.length - 2) {
                subcommandTemp = subcommand;
            }
        }

        // An empty array skips the loop and still reports success.
        waitForResult = true;
        return true;
    }

    // Check First boot log Enable or not
    private boolean is_first_boot_log_enable() {
        File file = new File(FIRST_BOOT_LOG_FLOG);
        return file.exists();
    }

    // set flog for first boot
    private boolean set_config_flog(boolean set) {
        try {
            // When set is true, the file is created if missing and then overwritten with the two
            // first-boot lines. When set is false, the file is deleted and true is returned
            // whatever delete reports. Any IOException returns false.
            Log.e(LOG_TAG, "delete filer=begin==" + set);
            File file = new File(FIRST_BOOT_LOG_FLOG);
            if (!file.exists() && set) {
                file.createNewFile();
                Log.i(LOG_TAG, file.toString() + " has been created.");
            } else if (!set) {
                Log.e(LOG_TAG, "delete filer!");
                file.delete();
                return true;
            }

            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(FIRST_BOOT_CMD1);
            bw.write('\n');
            bw.write(FIRST_BOOT_CMD2);
            bw.write('\n');
            // Closing the BufferedWriter flushes both lines and also closes the underlying
            // FileWriter.
            bw.close();
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "write file error!");
            return false;
        }
    }

    // Enable or disable charging log
    private boolean set_charging_log(boolean val) {
        // val is the switch state before the change, because onTouch stops the switch from
        // toggling by itself. The new state is therefore !val. For example, an unchecked switch
        // (val false) writes "charging_log : true", calls startChargingLog and saves true.
        try {
            File file = new File(CHARGING_LOGCONFIG);
            if (!file.exists() && val) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            String JSON = CHARGING_LOGCONFIG_JSON + " " + !val + "\n";
            Log.i(LOG_TAG, JSON);
            bufferedWriter.write(JSON);
            bufferedWriter.close();

            // These calls only run after the file write succeeded; an IOException skips both the
            // SMCClient call and the saved preference.
            if (!val) {
                SMCClient.startChargingLog();
            } else {
                SMCClient.stopChargingLog();
            }

            mPreferences.saveEnableChargingLog(!val);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Check PSensor Enable or disable
    private boolean is_psensor_debug_enable() {
        // Falls back to false when preferences are not set up yet. The stored preference, not the
        // sensor node, decides the switch's state.
        boolean bexist = false;
        if (mPreferences != null) {
            bexist = mPreferences.readEnablePsensor();
        }
        return bexist;
    }

    @Override
    public void onClick(View v) {
        // For switches, this listener runs after the switch has toggled, so isChecked() already
        // holds the new state.
        if (v.getId() == R.id.dump_pmic) {
            dumpPmicRegister();
        } else if (v.getId() == R.id.custmer_cmd) {
            // Request code 1 links the chooser's result to executeCustomCmd in onActivityResult.
            // The "extend" extra passes ".sh" to the chooser.
            Intent intent = new Intent(getActivity(), QxdmConfigChooserActivity.class);
            intent.putExtra("extend", ".sh");
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.first_boot_enable) {
            // A failure leaves the switch in its new position until onResume resets it from
            // whether the file exists.
            boolean status = set_config_flog(mSwitch.isChecked());
            if (!status)
                makeToast("Disable/Enable First boot log failed!");
        } else if (v.getId() == R.id.audio_test) {
            enableAudioDebug();
        } else if (v.getId() == R.id.dump_smb1351) {
            dumpSMB1351Register();
        } else if (v.getId() == R.id.copy_btlogs) {
            SMCClient.copyBluetoothLogs();
        } else if (v.getId() == R.id.first_boot_help) {
            ShowWarningMessage(FIRST_BOOT_LOG_HELP_MSG);
        } else if (v.getId() == R.id.custmer_cmd_help) {
            ShowWarningMessage(CUSTOM_CMD_HELP_MSG);
        } else if (v.getId() == R.id.wifi_logging) {
            SetWifiVerboseLogging(mSwitchWifi.isChecked() ? 1 : 0);
        } else if (v.getId() == R.id.bt_logging) {
            // This only warns. The logging setting is still changed while Bluetooth is off.
            if (null != mBtAdapter && !mBtAdapter.isEnabled()) {
                makeToast("please first open Bluetooth if you want to use bt debug log");
            }
            SetBTLogging(mSwitchBT.isChecked());
        } else if (v.getId() == R.id.camera_logging) {
            SetCameraLogging(mSwitchCamera.isChecked());
        } else if (v.getId() == R.id.gps_auto_reset) {
            SetGPSAutoReset(mSwitchGPS.isChecked());
        } else if (v.getId() == R.id.diag_enable) {
            setDiagEnable(mSwitchDiag.isChecked());
        } else if (v.getId() == R.id.wifi_kernel_logging) {
            enableWIFIKernelLog();
        } else if (v.getId() == R.id.bt_batteryshell) {
            dumpBatteryShell();
        } else if (v.getId() == R.id.psensor_enable) {
            // The preference is saved only if the command was sent. After a failed send the switch
            // stays toggled until onResume restores it from the old preference. The single command
            // goes out with subcommand 111.
            if (SendCommands((byte) 0, new String[]{mSwitchPsensor.isChecked() ? PSENSOR_ENABLE_COMMAND : PSENSOR_DISABLE_COMMAND})) {
                mPreferences.saveEnablePsensor(mSwitchPsensor.isChecked());
            }
        } else if (v.getId() == R.id.psensor_read) {
            SendCommands((byte) 0, new String[]{PSENSOR_REG_READ_COMMAND});
        }else if (v.getId() == R.id.dump_meminfo) {
            Intent trimMemoryService = new Intent(getActivity(), TrimMemoryService.class);
            // Builds a local preferences instance from the cached context. If that context is
            // null, nothing is saved and the service is left alone.
            SharedPreferencesUtil mPreferences = SharedPreferencesUtil.getInstance(context);
            if(context != null) {
                if(mSwitchDumpMemInfo.isChecked()) {
                    mPreferences.saveTrimMemoryEnable(true);
                    context.startService(trimMemoryService);
                } else {
                    mPreferences.saveTrimMemoryEnable(false);
                    context.stopService(trimMemoryService);
                }
            }
        }
    }

    private void setDiagEnable(boolean isChecked){
        String systemUSBConfig;
        // Enabling first saves the current persisted USB config, then sets both the persistent and
        // the live property to the diag combination. Disabling writes the saved value back to
        // both, or "mtp,adb" when nothing was saved.
        if(isChecked){
            systemUSBConfig = Utils.getSystemProperties(
                    getContext(), "persist.sys.usb.config", "");
            mPreferences.saveUSBConfig(systemUSBConfig);
            Log.d(TAG,"save " + "systemUSBConfig = " + systemUSBConfig);
            Utils.setSystemProperties(getContext(),
                    "persist.sys.usb.config", "diag,serial_cdev,rmnet,adb");
            Utils
                    .setSystemProperties(getContext(),
                            "sys.usb.config", "diag,serial_cdev,rmnet,adb");
        }else{
            systemUSBConfig = mPreferences.getUSBConfig();
            Log.d(TAG, "get getUSBConfig = " + systemUSBConfig);
            if(!TextUtils.isEmpty(systemUSBConfig)){
                Utils.setSystemProperties(
                        getContext(), "persist.sys.usb.config", systemUSBConfig);
                Utils.setSystemProperties(
                        getContext(), "sys.usb.config", systemUSBConfig);
            }else{
                Utils.setSystemProperties(
                        getContext(), "persist.sys.usb.config", "mtp,adb");
                Utils.setSystemProperties(
                        getContext(), "sys.usb.config", "mtp,adb");
            }
        }
    }

    private void SetWifiVerboseLogging(int value) {
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // The method is found by reflection with getDeclaredMethod, which searches only the
        // runtime class itself. Any failure is printed and ignored, so the switch can be left out
        // of step with the device until the next resume.
        try {
            Class c = wifiManager.getClass();
            Method method = c.getDeclaredMethod("enableVerboseLogging", int.class);
            method.invoke(wifiManager, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    private int GetWifiVerboseLogging() {
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        Object result = null;
        try {
            Class c = wifiManager.getClass();
            Method method = c.getDeclaredMethod("getVerboseLoggingLevel");
            result = method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing result counts as level 0. Otherwise the result's text is parsed; for example,
        // an Integer 1 becomes 1.
        if (null != result) {
            return Integer.parseInt(result.toString());
        }
        return 0;
    }

    private void SetBTLogging(boolean enable) {
        // Enabling writes the property before calling ReflectUtil, and disabling calls ReflectUtil
        // before clearing the property. Without a Bluetooth adapter the ReflectUtil call is
        // skipped, but the property is always written.
        if (enable) {
            Log.i(TAG, "alexr to enable bt debug log");
            Utils.setSystemProperties(getContext(),
                    "persist.tct.bluetooth.debug_mode", "true");
            if (null != mBtAdapter) {
                ReflectUtil.SetBTLogging(getContext(), 1);
            }
        } else {
            Log.i(TAG, "alexr to disable bt debug log");
            if (null != mBtAdapter) {
                ReflectUtil.SetBTLogging(getContext(), 0);
            }
            Utils.setSystemProperties(getContext(),
                    "persist.tct.bluetooth.debug_mode", "false");
        }
    }

    private boolean GetBTLogging() {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
        // odd property value reads as off.
        boolean debugMode = Boolean.parseBoolean(Utils.getSystemProperties(getContext(),
                "persist.tct.bluetooth.debug_mode", "false"));
        Log.i(TAG, "alexr bt debug mode enable = " + debugMode);
        return debugMode;
    }

    private void SetCameraLogging(boolean enable) {
        // Writes the property as the text "true" or "false", which is the form GetCameraLogging
        // parses back.
        if(enable) {
            Log.i(TAG, "enable camera debug log!");
            Utils.setSystemProperties(getContext(),"persist.camera.apk.debug.enable", "true");
        } else {
            Log.i(TAG, "disable camera debug log!");
            Utils.setSystemProperties(getContext(),"persist.camera.apk.debug.enable", "false");
        }
    }

    private boolean GetCameraLogging() {
        // A missing property falls back to "false", so the switch starts unchecked.
        boolean debugmode = Boolean.parseBoolean(Utils.getSystemProperties(getContext(),
                "persist.camera.apk.debug.enable", "false"));

        Log.i(TAG, "camera debug log = " + debugmode);
        return debugmode;
    }

    private void SetGPSAutoReset(boolean enable) {
        // The property is written as "true" or "false" text; GetGPSAutoReset reads it back on
        // every resume.
        if (enable) {
            Log.i(TAG, "alexr to enable GPS cold auto reset");
            Utils.setSystemProperties(getContext(),
                    "persist.tct.gps.enableAutoReset", "true");
        } else {
            Log.i(TAG, "alexr to disable GPS cold auto reset");
            Utils.setSystemProperties(getContext(),
                    "persist.tct.gps.enableAutoReset", "false");
        }
    }

    private boolean GetGPSAutoReset() {
        boolean debugMode = Boolean.parseBoolean(Utils.getSystemProperties(getContext(),
                "persist.tct.gps.enableAutoReset", "false"));
        Log.i(TAG, "alexr  GPS cold auto reset enable = " + debugMode);
        return debugMode;
    }

    @Override
    public void onDestroy() {
        // Only logs. The response listener registered in onViewCreated is not touched here.
        Log.i(LOG_TAG, "DumpPmicFragment onDestroy");
        super.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a result intent is handled. A missing "PATH" extra passes null
        // on, and executeCustomCmd's open then fails inside its catch-all.
        if (requestCode == 1) {
            if (data != null) {
                customCmdFilePath = data.getStringExtra("PATH");
                executeCustomCmd(customCmdFilePath);
            }
        }
    }

    private void ShowWarningMessage(String msg) {
        // The OK button only closes the dialog. The dialog is built on the host activity, so the
        // fragment must be attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog aDialog = builder.create();
        aDialog.show();
    }

    public void switchChargingLog() {
        // Runs only after the user typed "yes". On success the switch is flipped here by hand,
        // because onTouch consumed the touch that would have toggled it.
        if (set_charging_log(mSwitchChargingLog.isChecked())) {
            mSwitchChargingLog.setChecked(!mSwitchChargingLog.isChecked());
            makeToast("Disable/Enable charging log success!");
        } else {
            makeToast("Disable/Enable charging log failed!");
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled. For the charging switch the touch is consumed by returning
        // true, so the switch never toggles itself. For the fingerprint switch, start or stop
        // begins on the press and false is returned, so the switch's normal handling still runs.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            switch (v.getId()) {
            case R.id.enable_charginglog:
                final EditText editText = new EditText(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Please input yes if you are sure what you are doing.")
                        .setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String inputStr = editText.getText().toString();
                                // The check is exact and case-sensitive, so "Yes" or "yes " leaves
                                // everything unchanged.
                                if (inputStr.equals("yes")) {
                                    switchChargingLog();
                                } else {
                                    Toast.makeText(getActivity(), "Error String,Nothing has done", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                AlertDialog aDialog = builder.create();
                aDialog.show();
                return true;
            case R.id.fingerpint_logging:
                onFingerprintSwitchTouch();
                break;
            default:
                break;
            }
            break;
        }
        return false;
    }

    public void loadLogsLevel() {
        spLogsLevel.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, LOGS_LEVEL_DES));
        // The stored level is matched as a substring against each description, and the last match
        // wins; for example, "5" selects index 3. A value that matches nothing selects 0, and an
        // empty property leaves the spinner at its default.
        String logLevel = Utils.getSystemProperties(context, "persist.target.logs.level", "");
        if (logLevel != null && !TextUtils.isEmpty(logLevel)) {
            int selection = 0;
            for (int i = 0; i < LOGS_LEVEL_DES.length; i++) {
                String item = LOGS_LEVEL_DES[i];
                if (item != null && item.contains(logLevel)) {
                    selection = i;
                }
            }
            spLogsLevel.setSelection(selection, true);
        }


        spLogsLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner also reports the level loaded above when it is first laid out; only a
            // different pick is written.
            private int shown = spLogsLevel.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == shown) {
                    return;
                }
                shown = position;
                Log.e(LOG_TAG, "onItemSelected position : " +position + ", set persist.target.logs.level : " + LOGS_LEVEL[position]);
                // After writing, the property is read back. If it differs, for example because the
                // write was refused, the failure toast is shown; the stored position still moves
                // to the new pick.
                Utils.setSystemProperties(getContext(), "persist.target.logs.level", LOGS_LEVEL[position]);
                if(!LOGS_LEVEL[position].equals(Utils.getSystemProperties(context, "persist.target.logs.level", ""))) {
                    Toast.makeText(getActivity(), "Sorry, log level set fail", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Log level set success, please reboot now", Toast.LENGTH_SHORT).show();
                }
                Log.e(LOG_TAG, "onItemSelected persist.target.logs.level : " + Utils.getSystemProperties(context, "persist.target.logs.level", ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public boolean isShowFingerprintView() {
        // AppConfig alone decides this. loadFingerprintView, checkTZLogStatus and the touch
        // handler all depend on it.
        if (AppConfig.showFingerprintLog(getActivity())) {
            Log.d(LOG_TAG, TAG+ ", show fingerprintView");
            return true;
        }

        Log.d(LOG_TAG, TAG+ ", hide fingerprintView");
        return false;
    }

    public void loadFingerprintView() {
        if(isShowFingerprintView()) {
            mSwitchFingerprintLog.setVisibility(View.VISIBLE);
            // The checked state comes from mLogManager's view of the log, not from a stored
            // preference.
            boolean isFingerprintOpen = mLogManager.isTZLogRunning();
            mSwitchFingerprintLog.setChecked(isFingerprintOpen);
        } else {
            mSwitchFingerprintLog.setVisibility(View.GONE);
        }
    }

    public void checkTZLogStatus() {
        if(isShowFingerprintView()) {
            // Runs off the main thread. It resets tzLogStatus, waits 2 s and then compares, so
            // view changes are handed to myHandler instead of being made here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                if (isShowFingerprintView()) {
                    if (mLogManager != null) {
                        tzLogStatus = 0;
                    }
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A value still at 0 after the wait means no status arrived, and nothing changes.
                if (tzLogStatus == 0) {
                    Log.d(LOG_TAG, TAG + ", checkTZLogStatus no tzlog status result");
                    return;
                } else {
                    boolean status = false;
                    // Only 1 counts as running; any other nonzero value counts as stopped. If that
                    // differs from mLogManager, its state is updated and
                    // HANDLER_LOAD_FINGERPRINT_VIEW is posted so the switch is redrawn on the
                    // handler's thread.
                    if (tzLogStatus == 1) {
                        status = true;
                    }
                    if(mLogManager.isTZLogRunning() != status) {
                        mLogManager.setTZLogStatus(status);
                        // refresh the UI
                        myHandler.sendEmptyMessage(HANDLER_LOAD_FINGERPRINT_VIEW);
                    } else {
                        Log.d(LOG_TAG, TAG + ", checkTZLogStatus tzlog status have no changes");
                    }
                }
                }
            }).start();
        } else {
            Log.d(LOG_TAG, TAG + ", checkTZLogStatus did not show fingerprint view");
        }
    }

    private void onFingerprintSwitchTouch() {
        if(isShowFingerprintView()) {
            // Picks the action from mLogManager's state rather than from the switch, so it always
            // does the opposite of what is actually running.
            boolean isLogStarted = mLogManager.isTZLogRunning();
            if (isLogStarted) {
                stopFingerprintLog();
            } else {
                startFingerprintLog();
            }
        }
    }

    public void startFingerprintLog() {
        if(mSwitchFingerprintLog != null) {
            // The switch stays unclickable until onStartFingerprintFinish restores it, so a second
            // touch cannot start another request while one is running.
            mSwitchFingerprintLog.setClickable(false);
            // Models whose name starts with "BBE100" use gf.debug.dump_data, and all others use
            // goodix.fp.debug. The property is set before the log starts.
            if(Build.MODEL.startsWith("BBE100")){
                Utils.setSystemProperties(getContext(), "gf.debug.dump_data", "1");
            }else {
                Utils.setSystemProperties(getContext(), "goodix.fp.debug", "1");
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean started = false;
                    try {
                        // An exception counts as a failed start. The result message is always
                        // posted, so the switch is always made clickable again.
                        started = mLogManager.startTZLog();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, TAG + ", startFingerprintLog exception");
                        e.printStackTrace();
                    }
                    Log.e(LOG_TAG, TAG + ", startFingerprintLog : " + started);
                    // start finished
                    Message msg = myHandler.obtainMessage(HANDLER_START_FINGERPRINT_FINISHED, started);
                    myHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    public void stopFingerprintLog(){
        if(mSwitchFingerprintLog != null) {
            mSwitchFingerprintLog.setClickable(false);
            if(Build.MODEL.startsWith("BBE100")){
                // Same model split as startFingerprintLog, with the property set to "0" before the
                // stop begins.
                Utils.setSystemProperties(getContext(), "gf.debug.dump_data", "0");
            }else {
                Utils.setSystemProperties(getContext(), "goodix.fp.debug", "0");
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean stopped = false;
                    try {
                        // An exception leaves stopped false, so the message reports the log as
                        // still running.
                        stopped = mLogManager.stopTZLog();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, TAG + ", stopFingerprintLog exception");
                        e.printStackTrace();
                    }
                    Log.e(LOG_TAG, TAG+ ", stopFingerprintLog : " + stopped);
                    // stop finished; the message carries whether the log is still running
                    Message msg = myHandler.obtainMessage(HANDLER_STOP_FINGERPRINT_FINISHED, !stopped);
                    myHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    public void onStartFingerprintFinish(Message msg) {
        // msg.obj must be the Boolean posted by startFingerprintLog; a null obj would throw when
        // unboxed.
        boolean isFingerStartSuccess = (boolean) msg.obj;
        Log.d(LOG_TAG, TAG + "HANDLER_START_FINGERPRINT_FINISHED : " + isFingerStartSuccess);
        mSwitchFingerprintLog.setChecked(isFingerStartSuccess);
        mSwitchFingerprintLog.setClickable(true);
        if (!isFingerStartSuccess) {
            String toastString = String
                    .format(getString(R.string.toast_log_start_fail), getString(R.string.fingerprint));
            Toast.makeText(getActivity(), toastString, Toast.LENGTH_SHORT).show();
        }
    }

    public void onStopFingerprintFinish(Message msg) {
        boolean isStillRunning = (boolean) msg.obj;
        Log.d(LOG_TAG, TAG + ", HANDLER_STOP_FINGERPRINT_FINISHED : " + isStillRunning);
        // true means the stop failed, so the switch stays checked and the failure toast is shown.
        mSwitchFingerprintLog.setChecked(isStillRunning);
        mSwitchFingerprintLog.setClickable(true);
        if (isStillRunning) {
            String toastString = String
                    .format(getString(R.string.toast_log_stop_fail), getString(R.string.fingerprint));
            Toast.makeText(getActivity(), toastString, Toast.LENGTH_SHORT).show();
        }
    }

    public void executeCustomCmd(String filePath) {
        BufferedReader reader = null;
        try {
            // Lines are passed to SMCClient.executeCustomCmd in file order with 100 ms between
            // them, and the first refused line ends the run without setting waitForResult. This
            // blocks the calling thread, which is the main thread when called from
            // onActivityResult, so a 20-line file blocks for at least 2 s.
            reader = new BufferedReader(new FileReader(filePath));
            String line = null;
            while ((line = reader.readLine()) != null) {
                boolean startStatus = SMCClient.executeCustomCmd(line);
                if (!startStatus) {
                    return;
                }
                Thread.sleep(100);
            }

            // An empty file also reaches this point, with nothing sent.
            waitForResult = true;

        } catch (Exception e) {

        } finally {
            // The reader is closed on every exit path, including the early return after a refused
            // line. Any earlier failure, such as a missing file or a null path, ends quietly, and
            // lines already sent stay sent.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void dumpPmicRegister() {
        // Only failure is handled here: a toast, and the shared flag is cleared. Success changes
        // nothing locally.
        if (!SMCClient.dumpPmicRegister()) {
            makeToast("Command Failed,Send Command Failed!");
            waitForResult = false;
        }
    }

    public void enableAudioDebug() {
        // Same pattern as dumpPmicRegister: a failed send shows a toast and clears the shared
        // flag.
        if (!SMCClient.enableAudioDebug()) {
            makeToast("Command Failed,Send audio test command Failed!");
            waitForResult = false;
        }
    }

    public void dumpSMB1351Register() {
        // A failed send shows a toast and clears the shared flag; success is not acted on here.
        if (!SMCClient.dumpSMB1351Register()) {
            makeToast("Command Failed,Send dump smb 1351 command failed");
            waitForResult = false;
        }
    }

    public void enableWIFIKernelLog() {
        // This request also needs the host activity, so it must run while the fragment is
        // attached.
        if (!SMCClient.enableWIFIKernelLog(getActivity())) {
            makeToast("Command Failed,Send wifi kernel enable");
            waitForResult = false;
        }
    }

    public void dumpBatteryShell(){
        // The dialog is shown before sending, using the cached context. After a successful send it
        // stays open until onDumpBatteryShellFinish dismisses it.
        pDialog = ProgressDialog.show(context,
                "Command", "Running...");
        if (!SMCClient.dumpBatteryShell()) {
            pDialog.dismiss();
            makeToast("Command Failed,Send DUMPSYS_POWER Failed");
            waitForResult = false;
        }
    }

    public void onDumpBatteryShellFinish(){
        // The null check covers a finish call that arrives before any dump has started.
        if(pDialog != null){
            pDialog.dismiss();
        }
    }
}
