/*
 * Tests the logcat page, which runs a chosen logcat command as a daemon job after a confirmation
 * and lets the user add one custom command. The exec button switches between start and stop, and a
 * freshly opened page sees the running job and shows Stop. Custom commands must pass
 * checkLogcatCommand, both when typed and when loaded from shared preferences.
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogcatFragmentTest {

    @Test
    public void fixedCommandStartsAndAFreshPageStopsIt() throws Exception {
        SMCBaseActivity activity = Pages.open("Adb Logcat");
        activity.findViewById(R.id.command_two).performClick();
        activity.findViewById(R.id.exec_command).performClick();
        // Running a command asks for confirmation first, and only the positive button starts it.
        Pages.press(DialogInterface.BUTTON_POSITIVE);

        AppHost.waitFor(() -> SMCDaemonStub.isRunning(LogcatFragment.COMMAND_TWO));
        assertEquals("Status: Running " + LogcatFragment.COMMAND_TWO,
                ((TextView) activity.findViewById(R.id.adb_log_status)).getText().toString());

        // The new page sees that COMMAND_TWO is running and offers Stop, and clicking another
        // radio button first does not change what gets stopped.
        SMCBaseActivity again = Pages.open("Adb Logcat");
        Button stop = again.findViewById(R.id.exec_command);
        assertEquals("Stop", stop.getText().toString());
        again.findViewById(R.id.command_three).performClick();
        stop.performClick();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning(LogcatFragment.COMMAND_TWO));
        assertEquals("Status: stop", ((TextView) again.findViewById(R.id.adb_log_status)).getText().toString());
        // Stopping resets the saved logcat choice to 0.
        assertEquals(0, SharedPreferencesUtil.getInstance(again).readLogcatId());
    }

    @Test
    public void customCommandIsCheckedSavedAndRun() throws Exception {
        SMCBaseActivity activity = Pages.open("Adb Logcat");
        activity.findViewById(R.id.extend_command).performClick();
        // The redirect character makes the typed command fail the check, so the custom option
        // stays hidden.
        Pages.answer("logcat -d > /sdcard/out");
        assertEquals("Input Incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.command_more).getVisibility());

        String command = "logcat -v brief -b events";
        activity.findViewById(R.id.extend_command).performClick();
        Pages.answer(command);
        RadioButton more = activity.findViewById(R.id.command_more);
        assertTrue(more.isChecked());
        assertEquals(command, more.getText().toString());

        // A custom command runs like the fixed ones, and the second press stops it without a
        // dialog.
        activity.findViewById(R.id.exec_command).performClick();
        Pages.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> SMCDaemonStub.isRunning(command));
        activity.findViewById(R.id.exec_command).performClick();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning(command));
    }

    @Test
    public void onlyAPlainLogcatCommandPassesTheCheck() throws Exception {
        // checkLogcatCommand is called on a bare instance here, without an attached page.
        LogcatFragment page = new LogcatFragment();
        assertTrue(page.checkLogcatCommand("logcat -b main"));
        assertFalse(page.checkLogcatCommand(""));
        assertFalse(page.checkLogcatCommand("ls -l"));
        // The command must start with the word logcat itself, not just those letters.
        assertFalse(page.checkLogcatCommand("logcatx -b main"));
        // Shell separators, pipes, command substitution, redirection and newlines all fail the
        // check.
        for (String bad : new String[]{"logcat;reboot", "logcat && rm x", "logcat | sh", "logcat `id`",
                "logcat $(id)", "logcat < in", "logcat\nreboot"}) {
            assertFalse(bad, page.checkLogcatCommand(bad));
        }

        // A saved custom command that fails the check is rejected when the page loads it too, so
        // the custom option stays hidden.
        SharedPreferencesUtil.getInstance(AppHost.context()).saveLogcatMoreCMD("logcat | sh");
        SMCBaseActivity activity = Pages.open("Adb Logcat");
        assertEquals(View.GONE, activity.findViewById(R.id.command_more).getVisibility());
    }
}
