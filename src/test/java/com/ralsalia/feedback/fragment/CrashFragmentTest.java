/*
 * Exercises the crash page. Its switches write system properties or start daemon jobs, and a
 * freshly opened page reads them back. Its action buttons send daemon requests, and the dangerous
 * ones wait for a typed yes. Its response handler turns daemon answers into toasts and switch
 * states. SMCDaemonStub records the requests and which jobs are running, and Pages opens the page
 * and answers its dialogs.
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.Switch;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashFragmentTest {

    @Test
    public void switchesSetTheirPropertiesAndShowThemAgain() throws Exception {
        SMCBaseActivity activity = Pages.open("Crash");
        // Each of these switches is clicked once to turn it on.
        for (int id : new int[]{R.id.subsys_dump, R.id.crash_boot, R.id.crash_tombstone, R.id.crash_redirect_kmsg,
                R.id.enable_coredump, R.id.traceability_ram_dump}) {
            activity.findViewById(id).performClick();
        }
        assertEquals("1", SystemProperties.get("persist.sys.ssr.enable_ramdumps"));
        assertEquals("ALL_ENABLE", SystemProperties.get("persist.sys.ssr.restart_level"));
        assertEquals("1", SystemProperties.get("persist.sys.dload.enable"));
        assertEquals("1", SystemProperties.get("persist.sys.tombstone.enable"));
        assertEquals("1", SystemProperties.get("debug.redirect_kmsg"));
        // The enable_coredump switch later sets this property back to "0" on its second click.
        assertEquals("1", SystemProperties.get("persist.debug.trace"));
        // The ram dump switch's effect is a daemon job that starts asynchronously, so the test
        // polls for it.
        AppHost.waitFor(() -> SMCDaemonStub.isRunning("ramdump"));

        // A second page instance must show the saved states, which shows they are read back on
        // open and not kept only in the first page's views.
        SMCBaseActivity again = Pages.open("Crash");
        assertTrue(((Switch) again.findViewById(R.id.crash_tombstone)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.enable_coredump)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.traceability_ram_dump)).isChecked());
        again.findViewById(R.id.traceability_ram_dump).performClick();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning("ramdump"));

        again.findViewById(R.id.enable_coredump).performClick();
        assertEquals("0", SystemProperties.get("persist.debug.trace"));
    }

    @Test
    public void actionsRunAndTheDangerousOnesWaitForYes() throws Exception {
        SMCBaseActivity activity = Pages.open("Crash");
        // These three actions are checked only by the toast text the page shows for the daemon's
        // success answer.
        Pages.toastAfter(activity, R.id.copy_logs, "Command success, logs copied to /sdcard/BugReport");
        Pages.toastAfter(activity, R.id.copy_recovery, "Recovery log copy success");
        Pages.toastAfter(activity, R.id.clear_coredump, "remove coredump logs success");

        activity.findViewById(R.id.trigger_dump).performClick();
        // Confirmation needs exactly lower-case "yes": "Yes" only gets an error toast, while "yes"
        // below sends the sysrq trigger command.
        Pages.answer("Yes");
        assertEquals("Error String,Nothing has done", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.trigger_dump).performClick();
        Pages.answer("yes");
        AppHost.waitFor(() -> SMCDaemonStub.requests().contains("a a echo c > /proc/sysrq-trigger"));

        Switch smartLog = activity.findViewById(R.id.smartlog_mode);
        // The smart log switch turns on only after the typed yes, and only once the daemon job is
        // running.
        Pages.touch(activity, R.id.smartlog_mode);
        Pages.answer("yes");
        AppHost.waitFor(smartLog::isChecked);
        assertTrue(SMCDaemonStub.isRunning("smartlog"));

        Pages.touch(activity, R.id.tcp_dump);
        Pages.answer("yes");
        assertTrue(((Switch) activity.findViewById(R.id.tcp_dump)).isChecked());
        AppHost.waitFor(() -> SMCDaemonStub.isRunning("tcpdump"));
        // Turning tcpdump off also asks for a yes before the daemon job stops.
        Pages.touch(activity, R.id.tcp_dump);
        Pages.answer("yes");
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning("tcpdump"));

        activity.findViewById(R.id.force_root).performClick();
        // Item index 1 of the root access list stores 3 in the global setting root_access.
        shadowOf(Pages.dialog()).clickOnItem(1);
        assertEquals(3, Settings.Global.getInt(activity.getContentResolver(), "root_access"));
        // Smart log is cleared directly through the client so that it does not stay running into
        // other tests.
        SMCClient.clearSmartLogMode();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning("smartlog"));
    }

    @Test
    public void thePageReadsTheDaemonsAnswers() throws Exception {
        // Starting tcpdump before the page opens checks that the page learns the running state
        // from the daemon when it opens.
        AppHost.startStandIns();
        SMCClient.startTCPDump();
        AppHost.waitFor(() -> SMCDaemonStub.isRunning("tcpdump"));
        SMCBaseActivity activity = Pages.open("Crash");
        Switch tcpDump = activity.findViewById(R.id.tcp_dump);
        AppHost.waitFor(tcpDump::isChecked);
        SMCClient.stopTCPDump();

        CrashFragment page = (CrashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Answers go straight to the page. For 'a' 'f' the failure text after "Command Failed" is
        // kept, lower-cased, behind "Logs copy failed", so "No such file" shows as "no such file".
        page.handlerResponse((byte) 'a', (byte) 'f', "Command Failed, cp: /data/anr: No such file");
        // The toast is read only after idling the main looper, where the page's reaction runs.
        AppHost.idle();
        assertEquals("Logs copy failed, cp: /data/anr: no such file", ShadowToast.getTextOfLatestToast());
        // An empty result for 'a' 'g' is treated as a failed recovery copy.
        page.handlerResponse((byte) 'a', (byte) 'g', "");
        AppHost.idle();
        assertEquals("Recovery log copy failed", ShadowToast.getTextOfLatestToast());
        // A 'j' 'c' answer reporting "stopped" unchecks the tcpdump switch.
        page.handlerResponse((byte) 'j', (byte) 'c', "command success, stopped");
        AppHost.idle();
        assertFalse(tcpDump.isChecked());
    }
}
