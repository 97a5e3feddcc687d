/*
 * Checks the Temperature page against SMCDaemonStub, which records every request the app sends.
 * The first test starts logging with a 30 s sample time. It checks the toast, the locked input,
 * the "f s 30" request and the saved sample time, then stops logging. The second test starts
 * logging through SMCClient before the page opens, so the page must take Stop from the daemon's
 * status answer. It then feeds handlerResponse answers directly to see which of them flip the
 * button. Both tests open the page through openAnswered.
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.EditText;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemperatureCatchTest {

    /**
     * The helper counts the requests made before opening, waits until at least one more reaches
     * the stub, then sleeps 300 ms and idles the main looper. The sleep is a fixed allowance for
     * the reply to arrive and be handled before the button is read; no signal for the reply itself
     * is awaited.
     */
    private static SMCBaseActivity openAnswered() throws Exception {
        int before = SMCDaemonStub.requests().size();
        SMCBaseActivity activity = Pages.open("Temperature");
        AppHost.waitFor(() -> SMCDaemonStub.requests().size() > before);
        Thread.sleep(300);
        AppHost.idle();
        return activity;
    }

    @Test
    public void startAndStopTemperatureLogging() throws Exception {
        SMCBaseActivity activity = openAnswered();
        Button button = activity.findViewById(R.id.catch_begin);
        EditText sample = activity.findViewById(R.id.temp_sample_input);
        sample.setText("30");
        button.performClick();
        AppHost.waitFor(() -> "Stop".contentEquals(button.getText()));
        assertEquals("perf_logging is running", ShadowToast.getTextOfLatestToast());
        assertFalse(sample.isEnabled());
        // The newest request carries the typed sample value, so "30" becomes "f s 30".
        assertEquals("f s 30", SMCDaemonStub.requests().get(SMCDaemonStub.requests().size() - 1));
        assertEquals("30", SharedPreferencesUtil.getInstance(activity).readTempSampleTime());

        button.performClick();
        AppHost.waitFor(() -> "Start".contentEquals(button.getText()));
        assertFalse(SMCDaemonStub.isRunning("temperature"));
    }

    @Test
    public void theButtonFollowsTheDaemonsAnswers() throws Exception {
        AppHost.startStandIns();
        // Logging is started outside the page, so the Stop label below can only come from the page
        // querying the daemon when it opens.
        SMCClient.startTempLog("65");
        AppHost.waitFor(() -> SMCDaemonStub.isRunning("temperature"));
        SMCBaseActivity activity = openAnswered();
        Button button = activity.findViewById(R.id.catch_begin);
        assertEquals("Stop", button.getText().toString());

        TemperatureCatch page = (TemperatureCatch) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // A busy failure ('k') must leave the label unchanged. The stopped answer ('c') turns it
        // to Start. idle runs pending main-looper work before each label is read.
        page.handlerResponse((byte) 'f', (byte) 'k', "Command Failed, busy");
        AppHost.idle();
        assertEquals("Stop", button.getText().toString());
        page.handlerResponse((byte) 'f', (byte) 'c', "Command success, logging stopped");
        AppHost.idle();
        assertEquals("Start", button.getText().toString());
        // The test stops the logging it started, so the stub does not end the test with
        // temperature logging still running.
        SMCClient.stopTempLog();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning("temperature"));
    }
}
