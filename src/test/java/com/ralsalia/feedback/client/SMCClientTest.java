package com.ralsalia.feedback.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMCClientTest {

    /**
     * Filled only from handlerResponse: each entry holds the command and subcommand bytes as
     * characters, then the result text, such as "f s Command success".
     */
    private final List<String> answers = new ArrayList<String>();

    @Test
    public void commandReachesTheDaemonAndItsAnswerEveryListenerOnTheMainThread() throws Exception {
        AppHost.startStandIns();
        SMCClient.SMCDCommandListen listener = new SMCClient.SMCDCommandListen() {
            @Override
            public void handlerResponse(byte command, byte subcommand, String result) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answers.add((char) command + " " + (char) subcommand + " " + result);
            }
        };
        SMCClient.registerResponseListener(listener);
        // Registering the same listener again must not double delivery, because the size check of
        // 2 below depends on that.
        SMCClient.registerResponseListener(listener);
        try {
            assertTrue(SMCClient.startTempLog("65"));
            AppHost.waitFor(() -> answers.size() >= 1);
            assertTrue(SMCDaemonStub.requests().contains("f s 65"));
            assertTrue(SMCClient.getTempStatus());
            AppHost.waitFor(() -> answers.size() >= 2);
            assertEquals("f s Command success", answers.get(0));
            assertEquals("f c Command success, logging running", answers.get(1));
            assertEquals(2, answers.size());

            ArrayList<String> trace = new ArrayList<String>();
            trace.add("sched");
            trace.add("gfx");
            assertTrue(SMCClient.startTrace(4096, trace));
            AppHost.waitFor(() -> answers.size() >= 3);
            // The buffer size and each trace tag go on their own lines after the command letters,
            // so 4096 with sched and gfx becomes "a B 4096\nsched\ngfx".
            assertTrue(SMCDaemonStub.requests().contains("a B 4096\nsched\ngfx"));
        } finally {
            // Stopping the log and trace and unregistering in finally stops the listener and any
            // running daemon job from carrying into later tests.
            SMCClient.stopTempLog();
            SMCClient.stopTrace();
            SMCClient.unregisterResponseListener(listener);
        }
    }
}
