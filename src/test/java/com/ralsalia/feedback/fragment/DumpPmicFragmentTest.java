/*
 * Covers the Others page, whose buttons and switches send daemon requests, write device files and
 * system properties, pick a command script and control TrimMemoryService. Each test opens a fresh
 * page through Pages. It then checks the outcome in SMCDaemonStub's request log, in the files and
 * properties, or in a second page that must read the saved state back. Where the page writes into
 * device folders, the test creates them only if they are missing and deletes only what it made.
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemProperties;
import android.widget.Spinner;
import android.widget.Switch;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.service.TrimMemoryService;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DumpPmicFragmentTest {

    /**
     * Reads a whole file as UTF-8 text so its contents can be matched against expected strings.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void dumpsAndCopiesReachTheDaemonAndTellTheResult() throws Exception {
        SMCBaseActivity activity = Pages.open("Others");
        Pages.toastAfter(activity, R.id.dump_pmic, "Register saved to /sdcard/BugReport/Pmic_Register");
        Pages.toastAfter(activity, R.id.dump_smb1351, "Register saved to  /sdcard/BugReport/smb1351/");
        Pages.toastAfter(activity, R.id.audio_test, "Command success");
        activity.findViewById(R.id.copy_btlogs).performClick();
        // Requests without an argument end with a space after the subcommand, as in "a l ", so the
        // match must include that space.
        AppHost.waitFor(() -> SMCDaemonStub.requests().contains("a l "));

        Pages.toastAfter(activity, R.id.bt_batteryshell, "Register saved to /sdcard/BugReport/shell/");
        // The battery shell dump must leave no dialog showing once its toast has appeared, and its
        // request is the bare "a t ".
        assertFalse(Pages.dialog().isShowing());
        assertTrue(SMCDaemonStub.requests().contains("a t "));
    }

    @Test
    public void customCommandFileSendsEachLine() throws Exception {
        // The script goes in the external storage directory under the name that Pages.choose
        // selects below.
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        File script = new File(sdcard, "cmds.sh");
        // Each line becomes its own "a a" request, so these two lines are expected as two
        // requests.
        Files.write(script.toPath(), "echo 1 > /proc/a\ncat /proc/b\n".getBytes(StandardCharsets.UTF_8));

        SMCBaseActivity activity = Pages.open("Others");
        activity.findViewById(R.id.custmer_cmd).performClick();
        // The page starts the chooser for a result and passes ".sh" in the "extend" extra.
        assertEquals(".sh", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("extend"));
        Pages.choose(activity, "cmds.sh");

        // containsAll allows other requests in the log, so this checks only that both lines were
        // sent.
        AppHost.waitFor(() -> SMCDaemonStub.requests().containsAll(Arrays.asList("a a echo 1 > /proc/a", "a a cat /proc/b")));
    }

    @Test
    public void firstBootFlagAndChargingLogWriteTheirDeviceFiles() throws Exception {
        // The device's own folders, which the page writes into.
        File tctpersist = new File("/tctpersist");
        File cache = new File("/cache");
        // mkdirs returns true only when it created the folder, so these flags tell cleanup which
        // trees belong to this test.
        boolean madePersist = tctpersist.mkdirs();
        boolean madeCache = cache.mkdirs();
        try {
            SMCBaseActivity activity = Pages.open("Others");
            // Turning first boot on writes a file holding a logcat command line, and turning it
            // off again deletes that file.
            activity.findViewById(R.id.first_boot_enable).performClick();
            File flag = new File(tctpersist, "smc_sharedpreference.xml");
            assertTrue(read(flag).contains("logcat -v threadtime -b all"));
            activity.findViewById(R.id.first_boot_enable).performClick();
            assertFalse(flag.exists());

            Switch charging = activity.findViewById(R.id.enable_charginglog);
            // The charging log switch needs a typed yes, then writes its config file, saves the
            // preference and sends the "a n " request.
            Pages.touch(activity, R.id.enable_charginglog);
            Pages.answer("yes");
            assertTrue(charging.isChecked());
            assertEquals("charging_log : true\n", read(new File(cache, "charging_log.config")));
            assertTrue(SharedPreferencesUtil.getInstance(activity).readEnableChargingLog());
            AppHost.waitFor(() -> SMCDaemonStub.requests().contains("a n "));
        } finally {
            if (madePersist) {
                Utils.deleteAllFileOrDic(tctpersist);
            }
            if (madeCache) {
                Utils.deleteAllFileOrDic(cache);
            }
        }
    }

    @Test
    public void debugSwitchesPSensorAndLogLevel() throws Exception {
        SMCBaseActivity activity = Pages.open("Others");
        // The log level property starts empty, so the later "4" can only come from the spinner.
        assertEquals("", SystemProperties.get("persist.target.logs.level"));
        for (int id : new int[]{R.id.bt_logging, R.id.camera_logging, R.id.gps_auto_reset, R.id.psensor_enable}) {
            activity.findViewById(id).performClick();
        }
        assertEquals("true", SystemProperties.get("persist.tct.bluetooth.debug_mode"));
        assertEquals("true", SystemProperties.get("persist.camera.apk.debug.enable"));
        assertEquals("true", SystemProperties.get("persist.tct.gps.enableAutoReset"));
        // The proximity sensor switch sends an 'a' 'o' request whose shell line writes 1 to the
        // sensor's log node.
        AppHost.waitFor(() -> SMCDaemonStub.requests().contains("a o echo 1 >/sys/class/sensors/tsl2772-ps/device/tslx_log"));
        activity.findViewById(R.id.psensor_read).performClick();
        AppHost.waitFor(() -> SMCDaemonStub.requests().contains(
                "a o cat /sys/class/sensors/tsl2772-ps/device/allreg >/sdcard/BugReport/tsl2772_reg"));

        ((Spinner) activity.findViewById(R.id.spinner_logs_level)).setSelection(2);
        // Selection callbacks run on the looper, so the test idles it before checking that spinner
        // position 2 set the level property to "4".
        AppHost.idle();
        assertEquals("4", SystemProperties.get("persist.target.logs.level"));
        assertEquals("Log level set success, please reboot now", ShadowToast.getTextOfLatestToast());

        // A second page must show all four switches on and the spinner at position 2, read back
        // from the saved state.
        SMCBaseActivity again = Pages.open("Others");
        for (int id : new int[]{R.id.bt_logging, R.id.camera_logging, R.id.gps_auto_reset, R.id.psensor_enable}) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_logs_level)).getSelectedItemPosition());
    }

    @Test
    public void dumpMeminfoSwitchKeepsTheTrimMemoryService() throws Exception {
        SMCBaseActivity activity = Pages.open("Others");
        // Opening the page starts TrimMemoryService.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(TrimMemoryService.class.getName(), started.getComponent().getClassName());

        // Clicking turns the option off: the preference becomes false and the service is stopped.
        activity.findViewById(R.id.dump_meminfo).performClick();
        assertFalse(SharedPreferencesUtil.getInstance(activity).getTrimMemoryEnable());
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());

        // A separately built service instance is driven directly to check which requests it sends
        // for each trim level.
        TrimMemoryService service = Robolectric.buildService(TrimMemoryService.class).create().get();
        int before = SMCDaemonStub.requests().size();
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        AppHost.waitFor(() -> SMCDaemonStub.requests().size() > before);
        // The pause lets any late request arrive, so the exact list check proves that the two trim
        // calls sent only one "a i " request.
        Thread.sleep(200);
        assertEquals(Arrays.asList("a i "), SMCDaemonStub.requests().subList(before, SMCDaemonStub.requests().size()));
    }

    @Test
    public void aFailedRegisterDumpShowsTheDaemonsText() throws Exception {
        SMCBaseActivity activity = Pages.open("Others");
        DumpPmicFragment page = (DumpPmicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // For this failure answer the toast shows the daemon's text unchanged.
        page.handlerResponse((byte) 'a', (byte) 'b', "command failed, no pmic node");
        AppHost.idle();
        assertEquals("command failed, no pmic node", ShadowToast.getTextOfLatestToast());
    }
}
