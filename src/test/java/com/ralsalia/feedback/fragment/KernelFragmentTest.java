/*
 * Checks that the kernel message page's start button toggles a daemon job running cat /proc/kmsg,
 * and that the status line and the saved preference follow it. The first click starts the job and
 * the second click stops it.
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class KernelFragmentTest {

    @Test
    public void startAndStopKmsgCapture() throws Exception {
        SMCBaseActivity activity = Pages.open("Kernel Kmsg");
        TextView status = activity.findViewById(R.id.kmsg_status);
        activity.findViewById(R.id.kmsg_start).performClick();
        AppHost.waitFor(() -> SMCDaemonStub.isRunning("cat /proc/kmsg"));
        assertEquals("Status: Running cat /proc/kmsg", status.getText().toString());
        // The running state is also saved in shared preferences.
        assertTrue(SharedPreferencesUtil.getInstance(activity).readKernelCMD());

        activity.findViewById(R.id.kmsg_start).performClick();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning("cat /proc/kmsg"));
        assertEquals("Status: stop", status.getText().toString());
    }
}
