package com.ralsalia.endusertest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.stub.mtklogger.MTKLoggerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtraSenderServiceTest {

    @Test
    public void connectivityLogCaptureSendsTheLogAndStopsAfterSixMinutes() throws Exception {
        AppHost.startStandIns();
        Context context = AppHost.context();
        AppHost.homeOnTop();
        AppHost.wifi();
        ((MyApp) context).startPushReceiver();
        File modemLog = new File(AppHost.storage(), "mtklog/mdlog/modem.log");
        modemLog.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(modemLog)) {
            out.write(new byte[4096]);
        }
        UserInput issue = new UserInput();
        issue.setClientId("1700000000000123");
        issue.setStatus(1);
        UserInputDBManager.insert(context, issue);

        Intent intent = new Intent(context, ExtraSenderService.class);
        intent.putExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, ExtraSenderService.UPLOAD_AUTO_START_QXDM);
        intent.putExtra("client_id", issue.getClientId());
        Robolectric.buildService(ExtraSenderService.class, intent).create().startCommand(0, 1);
        AppHost.waitFor(() -> "Connectivity log turned on".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(context.getMainLooper()).idleFor(Duration.ofMinutes(6));
        AppHost.waitFor(() -> "Connectivity log stopped".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor(() -> UserCommentsDBManager.queryByClientId(context, issue.getClientId()) != null
                && UserCommentsDBManager.queryByClientId(context, issue.getClientId()).get(0).getSendStatus() == 2);

        UserComment comment = UserCommentsDBManager.queryByClientId(context, issue.getClientId()).get(0);
        assertEquals(3, comment.getLogStatus().intValue());
        List<String> uploaded = Arrays.asList(new File("target/stand-in/ftp/attach").list());
        assertTrue(uploaded.toString(), uploaded.contains(new File(comment.getZipFile()).getName() + ".zip"));
        assertEquals(Arrays.asList("start 2", "stop 2"), MTKLoggerStub.commands());
    }
}
