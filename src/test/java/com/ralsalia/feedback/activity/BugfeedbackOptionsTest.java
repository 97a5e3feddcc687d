package com.ralsalia.feedback.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.Switch;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.StorageHelper;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BugfeedbackOptionsTest {

    /**
     * Exact commands the daemon stub is expected to run for the logcat and kernel-message sources.
     */
    private static final String LOGCAT = "logcat -v threadtime -b all";
    private static final String KMSG = "cat /proc/kmsg";

    private BugfeedbackOptions activity;
    private PreferenceFragment options;
    private Switch master;

    @Before
    public void setUp() throws Exception {
        // Hardware is set before launch so the activity sees qcom when it builds its options.
        ShadowBuild.setHardware("qcom");
        AppHost.startStandIns();
        activity = AppHost.launch(new Intent(AppHost.context(), BugfeedbackOptions.class));
        options = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_content);
        master = activity.getSwitchBar().getSwitch();
    }

    /**
     * Casts to CheckBoxPreference, so a key for another preference type throws.
     */
    private CheckBoxPreference pref(String key) {
        return (CheckBoxPreference) options.findPreference(key);
    }

    /**
     * Finds the preference's row in the fragment's list and clicks it; a preference not in the
     * adapter leads to no click.
     */
    private void tap(Preference preference) {
        ListView list = options.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    @Test
    public void masterSwitchStartsAndStopsTheCheckedSourcesAndLocksThem() throws Exception {
        // Defaults: master off, logcat and kmsg checked, protocol off; checking protocol enables
        // the mask-file choice.
        assertFalse(master.isChecked());
        assertTrue(pref("enable_adblog").isChecked());
        assertTrue(pref("enable_kmsg").isChecked());
        tap(pref("enable_protocol"));
        assertTrue(pref("enable_protocol").isChecked());
        assertTrue(options.findPreference("select_maskfile").isEnabled());

        // Switching on runs both commands, locks the options, stores logcat id 1 with the kernel
        // and debug flags, and copies the default cfg byte for byte as Diag.cfg into the
        // connectivity log path.
        master.performClick();
        AppHost.waitFor(() -> SMCDaemonStub.isRunning(LOGCAT) && SMCDaemonStub.isRunning(KMSG));
        assertFalse(pref("enable_adblog").isEnabled());
        assertFalse(options.findPreference("select_maskfile").isEnabled());
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(activity);
        assertEquals(1, preferences.readLogcatId());
        assertTrue(preferences.readKernelCMD());
        assertTrue(preferences.readDebugStatus());
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/cfg/default.cfg").toPath()),
                Files.readAllBytes(new File(StorageHelper.getConnectivityLogPath(activity), "Diag.cfg").toPath()));

        // Switching off stops both commands, unlocks the options and resets logcat id to 0 and the
        // debug status to false.
        master.performClick();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning(LOGCAT) && !SMCDaemonStub.isRunning(KMSG));
        assertTrue(pref("enable_adblog").isEnabled());
        assertEquals(0, preferences.readLogcatId());
        assertFalse(preferences.readDebugStatus());
    }

    @Test
    public void nothingCheckedWarnsAndTurnsTheSwitchBackOff() throws Exception {
        // Unchecking both default sources leaves nothing to start, so the switch click should only
        // show a warning.
        tap(pref("enable_adblog"));
        tap(pref("enable_kmsg"));
        int before = SMCDaemonStub.requests().size();
        master.performClick();
        assertEquals(activity.getString(R.string.swicth_warning_message),
                shadowOf(Pages.dialog()).getMessage().toString());
        Pages.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(master.isChecked());
        assertTrue(pref("enable_adblog").isEnabled());
        // An unchanged request count shows that no daemon request was sent.
        assertEquals(before, SMCDaemonStub.requests().size());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // The about entry's summary shows the app version.
        assertEquals("1.0 build 1", options.findPreference("meta_info").getSummary().toString());
    }
}
