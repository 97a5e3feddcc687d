/*
 * Presents the feedback logging settings and starts or stops log capture when the host activity's
 * switch bar is toggled. onCreate loads the preferences from XML and collects the logcat,
 * kernel-message and protocol checkboxes plus the mask-file list into one list whose enabled state
 * is switched together. onActivityCreated registers with the host's switch bar, and onResume
 * rebuilds checkbox and switch state from saved values and a system property. onSwitchChanged
 * sends commands through SMCClient, runs the connectivity log on a background thread and records
 * each status in SharedPreferencesUtil. While logging is on, the preferences stay disabled.
 */
package com.ralsalia.feedback.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Switch;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.LogManager;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.activity.BugfeedbackOptions;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.feedback.utils.qxdm.QXDMUtil;
import com.ralsalia.feedback.widget.SwitchBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Listens to the host's switch bar, to changes of the mask-file list, and to the warning dialog's
 * button and dismissal.
 */
public class OptionsFragment extends PreferenceFragment
        implements SwitchBar.OnSwitchChangeListener, Preference.OnPreferenceChangeListener,
        DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
    private static final String META_INFO = "meta_info";
    private static final String ENABLE_PROTOCOL = "enable_protocol";
    private static final String ENABLE_KMSG = "enable_kmsg";
    private static final String ENABLE_LOGCAT = "enable_adblog";
    private static final String DEBUG_KEY = "enable_debug";

    private static final String QXDM_CMD_KEY = "QXDM";
    private static final String LOGCAT_CMD_KEY = "cmd:";
    private static final String KMSG_CMD_KEY = "kmsg:";

    /**
     * Asset folder whose file names become both the entries and the values of the mask-file list.
     */
    public static final String QXDM_INNEL_FOLDER = "cfg";

    /**
     * Sent to start logcat capture and saved as the current logcat command so a later start or
     * stop uses the same string.
     */
    private static final String DEFAULT_LOGCAT_CMD = "logcat -v threadtime -b all";
    private static final String KMSG_CMD = "cat /proc/kmsg";

    private static final String MASK_KEY = "mask";
    private static final String MASKFILE_LIST = "select_maskfile";

    private static final String LOGCAT_ID_KEY = "cmd_id";
    private static final String ADVANCED_OPTIONS = "advanced_settings";

    private SharedPreferencesUtil mSharedPreferences;
    private CheckBoxPreference mEnableLogcat;
    private CheckBoxPreference mEnableKmsg;
    private CheckBoxPreference mEnableProcotol;
    private ListPreference mMaskFileList;
    /**
     * Cached asset names, filled only while empty; the selected mask is stored as an entry of this
     * list.
     */
    private List<String> maskfileList = new ArrayList<String>();
    private PreferenceScreen mAdvancedOptions;

    /**
     * Every preference passed through the two helper methods, so setPrefsEnabledState can enable
     * or disable them together.
     */
    private final ArrayList<Preference> mAllPrefs = new ArrayList<Preference>();
    /**
     * Preferences that setPrefsEnabledState never enables; the mask list is added in onCreate, so
     * only direct setEnabled calls turn it on.
     */
    private final HashSet<Preference> mDisabledPrefs = new HashSet<Preference>();

    private Context context;
    private LogManager mLogManager;
    private Preference metaInfo;
    private String appVersionName;
    private int appVersionCode;
    /**
     * Warning shown when the switch is turned on with no source checked; onClick and onDismiss
     * compare against it to react only to this dialog.
     */
    private Dialog mDebugDialog;
    private SwitchBar mSwitchBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onCreate and onResume can reach the package manager and system properties.
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, since the lookups below search the hierarchy
        // this inflates.
        this.addPreferencesFromResource(R.xml.feedback_settings);
        mSharedPreferences = SharedPreferencesUtil.getInstance(getActivity());
        //feedback settings
        mEnableLogcat = findAndInitCheckboxPref(ENABLE_LOGCAT);
        mEnableKmsg = findAndInitCheckboxPref(ENABLE_KMSG);

        mEnableProcotol = findAndInitCheckboxPref(ENABLE_PROTOCOL);

        mMaskFileList = addListPreference(MASKFILE_LIST);
        mAdvancedOptions = (PreferenceScreen) findPreference(ADVANCED_OPTIONS);

        // Added after addListPreference so the mask list is both in mAllPrefs and excluded from
        // bulk enabling.
        mDisabledPrefs.add(mMaskFileList);

        //about
        metaInfo = findPreference(META_INFO);
        PackageManager pm = context.getPackageManager();

        try {
            // If the package lookup fails, the name stays null and the code 0, giving the summary
            // "null build 0"; versionName "1.2" with code 5 gives "1.2 build 5".
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = pi.versionName;
            appVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        metaInfo.setSummary(appVersionName + " build " + appVersionCode);

        // Used to start and stop the connectivity log
        mLogManager = PlatformFactory.createLogManager(context);

    }

    @SuppressLint("ShowToast")
    @Override
    public void onSwitchChanged(Switch switchView, boolean isChecked) {
        // Ignores any other switch that reaches this listener.
        if (switchView != mSwitchBar.getSwitch()) return;

        if (isChecked) {
            // Becomes true as soon as one checked source has been started, and decides both the
            // saved debug status and whether the preferences lock.
            boolean bEnabledState = false;
            if (mEnableLogcat.isChecked()) {
                runDefaultLogCommand(DEFAULT_LOGCAT_CMD);
                mSharedPreferences.saveLogcatId(1);
                mSharedPreferences.saveLogcatCMD(DEFAULT_LOGCAT_CMD);
                bEnabledState = true;
            }

            if (mEnableKmsg.isChecked()) {
                runDefaultLogCommand(KMSG_CMD);
                mSharedPreferences.saveKernelCMD(true);
                bEnabledState = true;
            }

            if (mEnableProcotol.isChecked()) {
                // Passes the selected mask-file value to QXDMUtil before the connectivity log
                // starts.
                QXDMUtil.setCFGFile(getActivity(),mMaskFileList.getValue(),"QXDM_INNEL");
                // The connectivity log starts off the UI thread; the protocol status below is
                // saved without waiting for it.
                new Thread() {
                    @Override
                    public void run() {
                        mLogManager.startConnectivityLog();
                    }
                }.start();
                mSharedPreferences.saveQXDMStatus(true);
                bEnabledState = true;
            }

            // With no source checked, any earlier warning is dismissed first so only one is
            // tracked; its button and its dismissal both uncheck the switch.
            if(!bEnabledState) {
                if (mDebugDialog != null) {
                    dismissDialogs();
                }
                mDebugDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getResources().getString(R.string.swicth_warning_message))  
                        .setTitle(R.string.switch_warning_title)
                        .setPositiveButton(android.R.string.yes, this)
                        .show();
                mDebugDialog.setOnDismissListener(this);
            }
            mSharedPreferences.saveDebugStatus(bEnabledState);
            // Locks the preferences while capture runs, and leaves them enabled when nothing was
            // started.
            setPrefsEnabledState(!bEnabledState);

        }  else {
            // Here the flag means capture is still running; each checked source reassigns it, so
            // with logcat failing to stop and kmsg stopping, it ends false.
            boolean bEnabledState = true;
            if (mEnableLogcat.isChecked()) {
                bEnabledState = !stopDefaultLogCommand(DEFAULT_LOGCAT_CMD);
                if (!bEnabledState) {
                    mSharedPreferences.saveLogcatId(0);
                    mSharedPreferences.saveLogcatCMD(null);
                }
            }

            if (mEnableKmsg.isChecked()) {
                bEnabledState = !stopDefaultLogCommand(KMSG_CMD);
                if (!bEnabledState)
                    mSharedPreferences.saveKernelCMD(false);
            }

            if (mEnableProcotol.isChecked()) {
                new Thread() {
                    @Override
                    public void run() {
                        mLogManager.stopConnectivityLog();
                    }
                }.start();
                bEnabledState = false;
                // Enabled directly because setPrefsEnabledState keeps the mask list disabled.
                mMaskFileList.setEnabled(true);
                mSharedPreferences.saveQXDMStatus(false);
            }

            // False unlocks the preferences and clears the saved debug status; true keeps them
            // locked and shows the failure toast.
            if (!bEnabledState) {
                setPrefsEnabledState(!bEnabledState);
                mSharedPreferences.saveDebugStatus(false);
                } else {
                Toast.makeText(getActivity(), "Stop failed, Errors makes log still running", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the host is BugfeedbackOptions; any other host throws ClassCastException here.
        // This runs before onResume, which needs mSwitchBar.
        final BugfeedbackOptions bugfeedbackOption = (BugfeedbackOptions) getActivity();
        mSwitchBar = bugfeedbackOption.getSwitchBar();
        mSwitchBar.addOnSwitchChangeListener(this);
    }

    private CheckBoxPreference findAndInitCheckboxPref(String key) {
        CheckBoxPreference pref = (CheckBoxPreference)findPreference(key);

        if (pref == null) {
            // Fails at creation when the XML lacks the key, rather than later on a null
            // preference.
            throw new IllegalArgumentException("Cannot find preference with key = " + key);
        }

        mAllPrefs.add(pref);
        return pref;
    }

    private ListPreference addListPreference(String prefKey) {
        ListPreference pref = (ListPreference) findPreference(prefKey);
        // A missing key makes the listener call below throw NullPointerException, as there is no
        // null check.
        mAllPrefs.add(pref);
        pref.setOnPreferenceChangeListener(this);
        return pref;
    }

    // onResume to update the checked status of preferences.
    @Override
    public void onResume() {
        // Set when any source is found running, from the saved logcat id, the saved kernel flag or
        // the service-state property.
        boolean bEnabledState = false;
        setPrefsEnabledState(true);
        mEnableLogcat.setChecked(false);
        mEnableKmsg.setChecked(false);

        if (mSharedPreferences.readLogcatId() != 0) {
            mEnableLogcat.setChecked(true);
            mSharedPreferences.saveDebugStatus(true);
            bEnabledState = true;
        }

       if(mSharedPreferences.readKernelCMD()) {
           mEnableKmsg.setChecked(true);
           mSharedPreferences.saveDebugStatus(true);
           bEnabledState = true;
       }

       // The empty default means a missing property never counts as running.
       if(Utils.getSystemProperties(context,"init.svc.tct_diag_mdlog","").equals("running")){
           mEnableProcotol.setChecked(true);

           mSharedPreferences.saveDebugStatus(true);

           bEnabledState = true;
       }
        // Reached only when the protocol checkbox kept its checked state while no source is
        // running.
        if(mEnableProcotol.isChecked() && (!bEnabledState)){
            mMaskFileList.setEnabled(true);
            Log.i("TctFeedback","onResume.mEnableProcotol.isChecked( ) && (!bEnabledState)");
        }

        mSwitchBar.setChecked(bEnabledState);
        mSwitchBar.show();

        // When nothing runs, logcat and kernel capture default to checked for the next start.
        if (bEnabledState == false) {
            mEnableLogcat.setChecked(true);
            mEnableKmsg.setChecked(true);
        }
        setPrefsEnabledState(!bEnabledState);
        super.onResume();
    }

    public boolean onPreferenceChange(Preference preference, Object value) {
        // Only the mask list is handled; returning true lets the new value be stored, false
        // rejects changes to anything else.
        if (preference == mMaskFileList) {
            final String str = value.toString();

            mMaskFileList.setSummary(str);
            mSharedPreferences.saveMask(str);

            return true;
        }
        return false;
    }

    private void setPrefsEnabledState(boolean enabled) {
        for (int i = 0; i < mAllPrefs.size(); i++) {
            Preference pref = mAllPrefs.get(i);
            // With enabled true, the mask list still gets false because it is in mDisabledPrefs.
            pref.setEnabled(enabled && !mDisabledPrefs.contains(pref));
        }
        // Every enable or disable also refreshes the mask-file entries and selection.
        updateAllOptions();
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,  Preference preference) {
        // Ticking the protocol checkbox enables the mask list, unticking disables it; returning
        // false keeps the default click handling.
        if(preference == mEnableProcotol){
            if (mEnableProcotol.isChecked()){
                mMaskFileList.setEnabled(true);
            }else{
                mMaskFileList.setEnabled(false);
            }
        }
        return false;
    }

    private void updateAllOptions() {
        updateMaskfileList();
    }

    /**
     * Lists the assets once, then restores the saved mask, falling back to the first entry when it
     * is null or absent: with entries a.cfg and b.cfg, saved "b.cfg" selects index 1 and "x.cfg"
     * selects 0. Any exception, such as an empty folder making get(0) throw, is caught and leaves
     * the list as it was.
     */
    private void updateMaskfileList() {
        try {
            if (maskfileList.isEmpty()) {
                maskfileList.addAll(Arrays.asList(getResources().getAssets().list(QXDM_INNEL_FOLDER)));
                CharSequence []cs = maskfileList.toArray(new CharSequence[maskfileList.size()]);

                mMaskFileList.setEntries(cs);
                mMaskFileList.setEntryValues(cs);
            }

            final String currentMaskfile = mSharedPreferences.readMask();
            int index = 0;
            if (currentMaskfile != null) {
                index = maskfileList.contains(currentMaskfile) ? maskfileList.indexOf(currentMaskfile) : 0;
                Log.e("XYZ", "index is " + index);
            }

            mMaskFileList.setValue(maskfileList.get(index));
            mMaskFileList.setSummary(maskfileList.get(index));
            mMaskFileList.setOnPreferenceChangeListener(this);
        } catch (Exception e) {}
    }

    public static boolean runDefaultLogCommand(String command) {
        boolean connectStatus = false;
        int count = 0;
            // At most two attempts, stopping at the first success; returns the last result.
            while (connectStatus == false && count < 2) {
                connectStatus = SMCClient.sendCommand('e', command);
                count++;
            }

        return connectStatus;
    }

    public static boolean stopDefaultLogCommand(String command) {
        // One attempt only; returns whether SMCClient reported success.
        return SMCClient.sendCommand('s', command);
    }

    private void dismissDialogs() {
        if (mDebugDialog != null) {
            mDebugDialog.dismiss();
            // Cleared so later checks no longer treat the dismissed dialog as current.
            mDebugDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the tracked warning dialog unchecks the switch, so the switch does not stay on with
        // nothing started.
        if (dialog == mDebugDialog) {
            mSwitchBar.setChecked(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == mDebugDialog) {
            mSwitchBar.setChecked(false); 
        }
    }
}
