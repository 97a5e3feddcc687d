/*
 * Sends system and app broadcasts to the startup handling and checks the preferences, system
 * properties and notifications left behind. It also checks the ExtraSenderService start each
 * broadcast requests. broadcast sends one action, idles and returns the first started intent aimed
 * at ExtraSenderService, or null if there is none. run executes such an intent in a built service
 * so its effects can be awaited. Before each test, setUp starts the servers and puts the home
 * screen on top.
 */
package com.ralsalia.endusertest.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.MTKLogManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.feedback.utils.qxdm.QXDMUtil;
import com.ralsalia.stub.server.AppServer;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {

    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
        context = AppHost.context();
        AppHost.homeOnTop();
    }

    private Intent broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        AppHost.idle();
        Intent service;
        // Other services may start alongside. The loop skips them, and it uses up the
        // started-service queue up to the match, so a later call sees only new starts.
        do {
            service = shadowOf((Application) context).getNextStartedService();
        } while (service != null && !ExtraSenderService.class.getName().equals(service.getComponent().getClassName()));
        return service;
    }

    private static void run(Intent service) {
        // Creates the service around the captured intent and runs onStartCommand once, with flags
        // 0 and start id 1.
        Robolectric.buildService(ExtraSenderService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void bootRecordsItselfAndStartsTheConnectivityLogInTravelMode() {
        // Seeding a last boot time of 1234 shows that boot moves it into the previous boot time
        // and stores a later last boot time.
        SharedPreferenceUtil.saveLastBootTime(context, 1234L);
        // With auto catch set to user on, the boot broadcast must ask ExtraSenderService for
        // UPLOAD_AUTO_START_QXDM and post notification 0.
        SharedPreferenceUtil.saveAutoCatchQXDMStatus(context, SharedPreferenceUtil.AUTO_CATCH_QXDM_USER_ON);

        Intent service = broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertEquals(1234L, SharedPreferenceUtil.readPreviousBootTime(context));
        assertTrue(SharedPreferenceUtil.readLastBootTime(context) > 1234L);
        assertTrue(SharedPreferenceUtil.readRebootFlag(context));
        assertEquals("0", SystemProperties.get("tct.sys.bootcomplete"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(0));
        assertEquals(ExtraSenderService.class.getName(), service.getComponent().getClassName());
        assertEquals(ExtraSenderService.UPLOAD_AUTO_START_QXDM, service.getIntExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, -1));
    }

    @Test
    public void shutdownRecordsItself() {
        SharedPreferenceUtil.saveAutoCatchQXDMStatus(context, SharedPreferenceUtil.AUTO_CATCH_QXDM_USER_ON);
        // Shutdown records its time and the reboot flag, but starts no ExtraSenderService even
        // with auto catch on.
        assertNull(broadcast(Intent.ACTION_SHUTDOWN));
        assertTrue(SharedPreferenceUtil.readShutdownTime(context) > 0);
        assertTrue(SharedPreferenceUtil.readRebootFlag(context));
    }

    @Test
    public void travelModeStartsTheConnectivityLogWhenAirplaneModeGoesOff() {
        // Each early broadcast must start nothing: first with the default setting, then with auto
        // catch off, then while airplane mode is on, then while the modem log property reads 1.
        // Only the last one, with airplane mode off, auto catch user on and the property at 0,
        // asks for the log start.
        assertNull(broadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        SharedPreferenceUtil.saveAutoCatchQXDMStatus(context, SharedPreferenceUtil.AUTO_CATCH_QXDM_OFF);
        assertNull(broadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        SharedPreferenceUtil.saveAutoCatchQXDMStatus(context, SharedPreferenceUtil.AUTO_CATCH_QXDM_USER_ON);
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertNull(broadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        SystemProperties.set(MTKLogManager.PROP_MODEM_LOG_RUNNING, "1");
        assertNull(broadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        SystemProperties.set(MTKLogManager.PROP_MODEM_LOG_RUNNING, "0");
        assertEquals(ExtraSenderService.UPLOAD_AUTO_START_QXDM, broadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                .getIntExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, -1));
    }

    @Test
    public void modemLogRequestStartsTheDiagLoggerDuringACall() throws Exception {
        // With the hardware reported as qcom and no call in progress, the Startmodemlog broadcast
        // starts nothing.
        ShadowBuild.setHardware("qcom");
        assertNull(broadcast("Startmodemlog"));

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With the call state off-hook, the same broadcast starts the service. Running it must
        // bring QXDMUtil to running with its config present.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        run(broadcast("Startmodemlog"));

        AppHost.waitFor(QXDMUtil::QXDMisRunning);
        assertTrue(QXDMUtil.isConfigExists());
    }

    @Test
    public void kpiReportCreatesAnIssueAndSendsIt() throws Exception {
        ShadowBuild.setHardware("qcom");
        ((MyApp) context).startPushReceiver();
        // The push receiver is started and idled before the KPI broadcast is sent.
        AppHost.idle();
        Intent service = broadcast("com.ralsalia.intent.action.KPI_REPORT");

        // The KPI broadcast stores a new issue with subcategory 25 and passes its row id to the
        // service as _id. The daemon stub must record the request shown.
        AppHost.waitFor(() -> SMCDaemonStub.requests().contains("a k "));
        UserInput issue = UserInputDBManager.queryById(context, service.getLongExtra("_id", -1));
        assertEquals(25, issue.getSubCategory());
        run(service);
        // Moving the main looper two minutes forward runs work due in that span. The test then
        // waits for the server to receive the issue and for the row's status to reach 1.
        shadowOf(context.getMainLooper()).idleFor(Duration.ofMinutes(2));
        AppHost.waitFor(() -> server.getIssues().stream()
                .anyMatch(i -> issue.getClientId().equals(i.getString("client_id"))));
        AppHost.waitFor(() -> UserInputDBManager.queryById(context, issue.getId()).getStatus() == 1);
    }
}
