/*
 * Tests the leak detection page. It keeps its type and process names in system properties and
 * sends kill ('K') and dump ('D') requests to the daemon for the chosen process. For the name
 * app_process, kill is sent for system_server while dump goes to the separate Android process
 * name, and both names survive reopening the page.
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeakDetectFragmentTest {

    /**
     * Clears the recorded toast first so an older identical toast cannot satisfy the wait, then
     * waits until both the request and the new toast have appeared.
     */
    private static void clickAndWait(SMCBaseActivity activity, int id, String request, String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        AppHost.waitFor(() -> SMCDaemonStub.requests().contains(request) && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void typeProcessKillAndDump() throws Exception {
        SMCBaseActivity activity = Pages.open("Leak Detect");
        ((Spinner) activity.findViewById(R.id.spinner_leak_type)).setSelection(1);
        // Spinner position 1 sets libc.debug.leakdetect to "1" once the selection callback has run
        // on the idled looper.
        AppHost.idle();
        assertEquals("1", SystemProperties.get("libc.debug.leakdetect"));
        assertEquals("leak detect type set success", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.kill_process).performClick();
        // With no process name set, kill only shows a prompt toast.
        assertEquals("please input the process name", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_process)).setText("mediaserver");
        // Setting the name stores it in libc.debug.leakdetect.program, and the kill and dump
        // requests below use it.
        activity.findViewById(R.id.set_process_name).performClick();
        assertEquals("mediaserver", SystemProperties.get("libc.debug.leakdetect.program"));
        assertEquals("set process name success", ShadowToast.getTextOfLatestToast());
        clickAndWait(activity, R.id.kill_process, "a K mediaserver", "Kill Process Successfull");
        clickAndWait(activity, R.id.start_stop, "a D mediaserver", "dump Process Successfull");
    }

    @Test
    public void appProcessMeansSystemServerAndTheNamedAndroidProcess() throws Exception {
        SMCBaseActivity activity = Pages.open("Leak Detect");
        ((EditText) activity.findViewById(R.id.edit_process)).setText("app_process");
        ((EditText) activity.findViewById(R.id.edit_android_process)).setText("com.example.app");
        activity.findViewById(R.id.set_process_name).performClick();
        // With app_process set, kill targets system_server and not the typed name.
        clickAndWait(activity, R.id.kill_process, "a K system_server", "Kill Process Successfull");
        clickAndWait(activity, R.id.start_stop, "a D com.example.app", "dump Process Successfull");

        SMCBaseActivity again = Pages.open("Leak Detect");
        assertEquals("app_process", ((EditText) again.findViewById(R.id.edit_process)).getText().toString());
        assertEquals("com.example.app", ((EditText) again.findViewById(R.id.edit_android_process)).getText().toString());
    }
}
