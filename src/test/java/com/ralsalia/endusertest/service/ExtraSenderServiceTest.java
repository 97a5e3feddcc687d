/*
 * Covers issue reporting from ReportActivity through ExtraSenderService. report fills and sends
 * the report screen, IssueHost sets the network and hands back the service intent the screen
 * started, and upload runs that intent and waits for the stored status. The tests check what the
 * server and the FTP directories receive, which send dialog each network brings up, which status
 * each network allows, and a connectivity-log capture that stops after six minutes and uploads its
 * zip. Issues are found again locally by summary text and on the server by client id, so each
 * summary in a test is distinct.
 */
package com.ralsalia.endusertest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.IssueHost;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.HistoryListActivity;
import com.ralsalia.endusertest.activity.MediaChooseActivity;
import com.ralsalia.endusertest.activity.ReportActivity;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.runnable.UploadRunnable;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.stub.mtklogger.MTKLoggerStub;
import com.ralsalia.stub.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ExtraSenderServiceTest {

    private AppServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
        IssueHost.start();
        context = AppHost.context();
    }

    private ReportActivity report(String summary, String... pictures) throws Exception {
        // Opens the camera report screen, fills in the summary and email, attaches any named
        // pictures and taps send. What send does next depends on the network set beforehand with
        // IssueHost.connect.
        ReportActivity report = AppHost.launch(new Intent(context, ReportActivity.class)
                .putExtra(UserInput.Column.CATEGORY, Constants.CATEGORY_CAMERA));
        ((EditText) report.findViewById(R.id.etxt_summary)).setText(summary);
        ((EditText) report.findViewById(R.id.etxt_email)).setText("reporter@example.com");
        if (pictures.length > 0) {
            GridView grid = report.findViewById(R.id.grid_snapshot);
            // The add button sits in the grid's first cell, built here from the adapter. Tapping
            // it starts the media chooser for a result.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_add).performClick();
            ArrayList<String> paths = new ArrayList<String>();
            for (String name : pictures) {
                File file = new File(context.getCacheDir(), name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Each picture is a 2048-byte file of zeros in the cache dir, so the chosen
                    // path exists when the report is sent.
                    out.write(new byte[2048]);
                }
                paths.add(file.getPath());
            }
            // Answers the chooser's pending request with RESULT_OK and the path list under the key
            // the report screen reads.
            shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(MediaChooseActivity.INTENT_IMAGE_PATH_LIST, paths));
        }
        report.findViewById(R.id.btn_report_send).performClick();
        return report;
    }

    private UserInput issue(String summary) {
        List<UserInput> all = UserInputDBManager.query(context);
        // A null result from query counts as no rows. The method returns null when no issue has
        // that description.
        for (UserInput info : all == null ? List.<UserInput>of() : all) {
            if (summary.equals(info.getDescription())) {
                return info;
            }
        }
        return null;
    }

    private JSONObject serverIssue(String clientId) {
        // Finds the issue the server received by client id, or returns null if it never arrived.
        for (JSONObject issue : server.getIssues()) {
            if (clientId.equals(issue.getString("client_id"))) {
                return issue;
            }
        }
        return null;
    }

    private UserComment media(UserInput info) {
        // Picks the issue's comment with status 4103. get fails the test if there is none.
        return UserCommentsDBManager.queryByClientId(context, info.getClientId()).stream()
                .filter(c -> c.getStatus() == 4103).findFirst().get();
    }

    private UserInput upload(Intent service, String summary, int status) throws Exception {
        // Runs the service once on the given intent, polls until the issue with that summary
        // reaches the wanted status, then reads the row again.
        Robolectric.buildService(ExtraSenderService.class, service).create().startCommand(0, 1);
        AppHost.waitFor(() -> issue(summary).getStatus() == status);
        return issue(summary);
    }

    @Test
    public void reportOnWifiIsZippedUploadedAndShownSubmitted() throws Exception {
        IssueHost.connect(ConnectivityManager.TYPE_WIFI, false);
        ReportActivity report = report("Camera freezes", "shot.jpg");
        UserInput info = upload(IssueHost.startedService(report), "Camera freezes", UserInput.STATUS_SUCCESS);

        JSONObject uploaded = serverIssue(info.getClientId());
        assertEquals("reporter@example.com", uploaded.getString("email"));
        // The report is zipped under rd_test by the issue's root dir. It must hold an XML file
        // whose hwts element equals Build.HARDWARE.
        try (ZipFile zip = new ZipFile("target/stand-in/ftp/rd_test/" + info.getRootDir() + ".zip")) {
            ZipEntry xml = zip.stream().filter(e -> e.getName().endsWith(".xml")).findFirst().get();
            assertTrue(new String(zip.getInputStream(xml).readAllBytes()).contains("<hwts>" + Build.HARDWARE + "</hwts>"));
        }
        // The server receives a category one higher than the local constant, so CATEGORY_CAMERA is
        // posted as CATEGORY_CAMERA + 1.
        assertEquals(Constants.CATEGORY_CAMERA + 1, uploaded.getIntValue("category"));
        // Attachments are sent apart from the report. The comment reaches SEND_STATUS_SUCCESS, and
        // its zip in attach holds the picture as /attach/shot.jpg.
        AppHost.waitFor(() -> media(info).getSendStatus() == UserComment.SEND_STATUS_SUCCESS);
        UserComment media = media(info);
        try (ZipFile zip = new ZipFile("target/stand-in/ftp/attach/" + media.getExtraName() + ".zip")) {
            assertNotNull(zip.getEntry("/attach/shot.jpg"));
        }
        // After sending, the report screen moves on to the history list, where the issue must
        // appear with the submitted status text.
        HistoryListActivity history = AppHost.next(report);
        AppHost.waitFor(() -> AppHost.texts(history.getWindow().getDecorView()).contains("Camera freezes"));
        assertTrue(AppHost.texts(history.getWindow().getDecorView()).contains(context.getString(R.string.status_submit)));
    }

    @Test
    public void sendChoicesFollowTheNetwork() throws Exception {
        // A type of -1 means no connection. Sending shows the SEND-NO-NETWORK dialog and stores no
        // issue.
        IssueHost.connect(-1, false);
        ReportActivity offline = report("Offline");
        AppHost.waitFor(() -> IssueHost.dialog(offline, "SEND-NO-NETWORK") != null);
        assertNull(issue("Offline"));

        // On mobile with the second flag set, sending goes ahead without a dialog, forbids mobile
        // data and leaves the issue as a draft.
        IssueHost.connect(ConnectivityManager.TYPE_MOBILE, true);
        ReportActivity saver = report("Data saver");
        assertFalse(IssueHost.startedService(saver).getBooleanExtra(ExtraSenderService.INTENT_UPLOAD_USE_MOBILE_DATA, true));
        assertEquals(UserInput.STATUS_DRAFT, issue("Data saver").getStatus());

        // On mobile with the flag clear, the SEND-IN-MOBILE dialog asks. The negative answer
        // forbids mobile data and marks the issue pending. The positive answer allows mobile data
        // and marks it sending.
        IssueHost.connect(ConnectivityManager.TYPE_MOBILE, false);
        ReportActivity later = report("On Wi-Fi later");
        IssueHost.answer(later, "SEND-IN-MOBILE", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(IssueHost.startedService(later).getBooleanExtra(ExtraSenderService.INTENT_UPLOAD_USE_MOBILE_DATA, true));
        assertEquals(UserInput.STATUS_PENDING, issue("On Wi-Fi later").getStatus());

        ReportActivity now = report("Over mobile data");
        IssueHost.answer(now, "SEND-IN-MOBILE", DialogInterface.BUTTON_POSITIVE);
        Intent service = IssueHost.startedService(now);
        assertTrue(service.getBooleanExtra(ExtraSenderService.INTENT_UPLOAD_USE_MOBILE_DATA, false));
        assertEquals(UserInput.STATUS_SENDING, issue("Over mobile data").getStatus());
    }

    @Test
    public void uploadSetsTheStatusItsNetworkAllows() throws Exception {
        IssueHost.connect(ConnectivityManager.TYPE_MOBILE, false);
        ReportActivity later = report("Pending");
        IssueHost.answer(later, "SEND-IN-MOBILE", DialogInterface.BUTTON_NEGATIVE);
        // Running the service for the pending issue leaves it pending and sends nothing to the
        // server.
        UserInput pending = upload(IssueHost.startedService(later), "Pending", UserInput.STATUS_PENDING);

        ReportActivity mobile = report("Mobile");
        IssueHost.answer(mobile, "SEND-IN-MOBILE", DialogInterface.BUTTON_POSITIVE);
        // Both intents that allow mobile data are captured before either runs, so Lost can run
        // after the connection is dropped.
        Intent overMobile = IssueHost.startedService(mobile);
        ReportActivity lost = report("Lost");
        IssueHost.answer(lost, "SEND-IN-MOBILE", DialogInterface.BUTTON_POSITIVE);
        Intent lostService = IssueHost.startedService(lost);

        UserInput sent = upload(overMobile, "Mobile", UserInput.STATUS_SUCCESS);
        assertNotNull(serverIssue(sent.getClientId()));
        assertNull(serverIssue(pending.getClientId()));
        assertEquals(UserInput.STATUS_PENDING, issue("Pending").getStatus());

        // With no connection, the Lost upload must end in STATUS_FAIL, stay off the server and
        // post a send-failure notification under its row id.
        IssueHost.connect(-1, false);
        UserInput failed = upload(lostService, "Lost", UserInput.STATUS_FAIL);
        assertNull(serverIssue(failed.getClientId()));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(() -> shadowOf(nm).getNotification((int) failed.getId()) != null);
        assertEquals(context.getString(R.string.notif_title_issue_send_fail), shadowOf(nm)
                .getNotification((int) failed.getId()).extras.getString("android.title"));
    }

    /** A submitted issue, with a modem log on the phone's storage for its connectivity log. */
    private UserInput connectivityIssue(String clientId) throws Exception {
        // The modem log file is created with its parent directories and given 4096 zero bytes.
        File modemLog = new File(AppHost.storage(), "mtklog/mdlog/modem.log");
        modemLog.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(modemLog)) {
            out.write(new byte[4096]);
        }
        UserInput issue = new UserInput();
        issue.setClientId(clientId);
        issue.setStatus(1);
        // Only the client id and status 1 are set. The same object is returned so the caller can
        // read the client id back.
        UserInputDBManager.insert(context, issue);
        return issue;
    }

    @Test
    public void connectivityLogCaptureSendsTheLogAndStopsAfterSixMinutes() throws Exception {
        // The home screen on top, Wi-Fi and a started push receiver are all in place before the
        // service is asked to start the capture for this client id.
        AppHost.homeOnTop();
        AppHost.wifi();
        ((MyApp) context).startPushReceiver();
        UserInput issue = connectivityIssue("1700000000000123");

        Intent intent = new Intent(context, ExtraSenderService.class);
        intent.putExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, ExtraSenderService.UPLOAD_AUTO_START_QXDM);
        intent.putExtra("client_id", issue.getClientId());
        Robolectric.buildService(ExtraSenderService.class, intent).create().startCommand(0, 1);
        AppHost.waitFor(() -> "Connectivity log turned on".equals(ShadowToast.getTextOfLatestToast()));

        // Moving the main looper six minutes forward leads to the stop toast. The test then waits
        // for the issue's first comment to reach send status 2.
        shadowOf(context.getMainLooper()).idleFor(Duration.ofMinutes(6));
        AppHost.waitFor(() -> "Connectivity log stopped".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor(() -> UserCommentsDBManager.queryByClientId(context, issue.getClientId()) != null
                && UserCommentsDBManager.queryByClientId(context, issue.getClientId()).get(0).getSendStatus() == 2);

        UserComment comment = UserCommentsDBManager.queryByClientId(context, issue.getClientId()).get(0);
        // Log status 3 and a zip named after the comment's zip file in attach show the log was
        // packed and uploaded. The logger stub must have seen exactly start 2 and then stop 2.
        assertEquals(3, comment.getLogStatus().intValue());
        List<String> uploaded = Arrays.asList(new File("target/stand-in/ftp/attach").list());
        assertTrue(uploaded.toString(), uploaded.contains(new File(comment.getZipFile()).getName() + ".zip"));
        assertEquals(Arrays.asList("start 2", "stop 2"), MTKLoggerStub.commands());
    }

    @Test
    public void connectivityLogThatCannotBeUploadedIsMarkedFailed() throws Exception {
        AppHost.wifi();
        UserInput issue = connectivityIssue("1700000000000456");
        SharedPreferenceUtil.saveServer(context, "127.0.0.1:" + server.getHttpPort() + ":1");

        new UploadRunnable(context, issue.getClientId()).run();
        UserComment comment = UserCommentsDBManager.queryByClientId(context, issue.getClientId()).get(0);
        assertEquals(UserComment.SEND_STATUS_FAIL, comment.getSendStatus().intValue());
        assertTrue(new File(comment.getZipFile() + ".zip").exists());
    }
}
