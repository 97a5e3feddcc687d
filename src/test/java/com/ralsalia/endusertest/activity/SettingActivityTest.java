package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.customize.AppConfig;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.AutoUpdateManager;
import com.ralsalia.endusertest.utils.QCTLogManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.utils.qxdm.QXDMUtil;
import com.ralsalia.stub.mtklogger.MTKLoggerStub;
import com.ralsalia.stub.server.AppServer;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final String APK = "com.ralsalia.endusertest-2-2.0.apk";

    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
        context = AppHost.context();
    }

    @After
    public void tearDown() {
        // Removing the offered APK after each test keeps a later test, such as the one expecting
        // no new version, from finding a build left behind.
        Utils.deleteAllFileOrDic(new File("target/stand-in/apps", APK));
    }

    private SettingActivity launch() throws Exception {
        return AppHost.launch(new Intent(context, SettingActivity.class));
    }

    private static void touch(View view) {
        // Only an ACTION_DOWN at (0, 0) is sent, with down time, event time and meta state all
        // zero; no up event follows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.idle();
    }

    private static void confirm(SettingActivity activity, String tag) {
        // If no fragment carries the tag this throws a NullPointerException, so a missing dialog
        // fails the test at once.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Creates the directory if needed, fills the file with size zero bytes and sets its modified
     * time in milliseconds, so 1000000L is older than 2000000L.
     */
    private static File file(File dir, String name, int size, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void mtkLogSwitchesDriveTheLogger() throws Exception {
        SettingActivity activity = launch();
        Switch general = activity.findViewById(R.id.switch_logs_general);
        Switch connectivity = activity.findViewById(R.id.switch_connectivity);

        // Starting the general log needs no confirmation but stopping it asks through
        // STOP-GENERAL; connectivity is the other way round and asks only on start.
        touch(general);
        AppHost.waitFor(general::isChecked);
        touch(general);
        confirm(activity, "STOP-GENERAL");
        AppHost.waitFor(() -> !general.isChecked());

        touch(connectivity);
        confirm(activity, "START-CONNECTIVITY");
        AppHost.waitFor(connectivity::isChecked);
        touch(connectivity);
        AppHost.waitFor(() -> !connectivity.isChecked());

        // The stub records commands in order, so this also checks that each stop follows its own
        // start.
        assertEquals(Arrays.asList("start 5", "stop 5", "start 2", "stop 2"), MTKLoggerStub.commands());
    }

    @Test
    public void qualcommLogSwitchesDriveTheDaemonAndTheDiagLogger() throws Exception {
        // Reporting qcom hardware sends the switches to the daemon stub and the diag logger
        // instead of the MTK logger.
        ShadowBuild.setHardware("qcom");
        SettingActivity activity = launch();
        Switch general = activity.findViewById(R.id.switch_logs_general);
        Switch connectivity = activity.findViewById(R.id.switch_connectivity);
        Switch fingerprint = activity.findViewById(R.id.switch_fingerprint);

        touch(general);
        AppHost.waitFor(general::isChecked);
        assertTrue(SMCDaemonStub.isRunning(QCTLogManager.COMMAND_ONE));

        touch(connectivity);
        confirm(activity, "START-CONNECTIVITY");
        AppHost.waitFor(connectivity::isChecked);
        // Starting connectivity logging leaves a diag config in place and the diag logger running
        // until the switch is turned off.
        assertTrue(QXDMUtil.isConfigExists());
        assertTrue(QXDMUtil.QXDMisRunning());
        touch(connectivity);
        AppHost.waitFor(() -> !connectivity.isChecked());
        assertFalse(QXDMUtil.QXDMisRunning());

        // The fingerprint row is shown on this hardware, and its switch starts the tzlog daemon
        // command without a dialog.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fingerprit).getVisibility());
        touch(fingerprint);
        AppHost.waitFor(fingerprint::isChecked);
        assertTrue(SMCDaemonStub.isRunning("tzlog"));
    }

    @Test
    public void generalSwitchesSaveTheirSettings() throws Exception {
        SettingActivity activity = launch();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Switch persistent = activity.findViewById(R.id.switch_notify_persistent);

        // Each click flips one preference at once, with no dialog, so the stored value is read
        // right after it.
        activity.findViewById(R.id.switch_travel).performClick();
        assertTrue(AppConfig.isTravelModeOn(context));
        activity.findViewById(R.id.switch_travel).performClick();
        assertFalse(AppConfig.isTravelModeOn(context));

        // One click turns auto update off, so it starts out on.
        activity.findViewById(R.id.switch_update).performClick();
        assertFalse(SharedPreferenceUtil.isAutoUpdateOpened(context));

        // Persistent notification also starts on: the first click removes notification 0, and the
        // second posts it again as an ongoing one whose tap opens SplashActivity.
        persistent.performClick();
        assertFalse(SharedPreferenceUtil.isOpendPersistentNotification(context));
        assertNull(shadowOf(nm).getNotification(0));
        persistent.performClick();
        Notification notification = shadowOf(nm).getNotification(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("EndUserTest 1.0", ((TextView) activity.findViewById(R.id.txt_version_summary)).getText().toString());
    }

    @Test
    public void clearLogsKeepsOnlyTheNewestLogOfEachFolder() throws Exception {
        File mobileLog = new File(AppHost.storage(), "mtklog/mobilelog");
        // old holds 1536 bytes and is the one removed; 1536 / 1024 gives the 1.50 KB in the toast,
        // and the remaining newest file gives the 100.00 B shown afterwards.
        File old = file(mobileLog, "old", 1536, 1000000L);
        File newest = file(mobileLog, "newest", 100, 2000000L);
        SettingActivity activity = launch();

        activity.findViewById(R.id.btn_clear).performClick();
        // The clear confirmation is a plain AlertDialog, not a tagged fragment, so it is reached
        // as the latest shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("1.50 KB of logs cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(old.exists());
        assertTrue(newest.exists());
        assertEquals("100.00 B", ((TextView) activity.findViewById(R.id.txt_general_size)).getText().toString());
    }

    @Test
    public void accountRowLogsIn() throws Exception {
        SettingActivity activity = launch();
        // With no saved user the header row opens the e-mail entry and finishes settings; once an
        // e-mail is saved, even with an empty password, the content row opens the login with that
        // e-mail.
        activity.findViewById(R.id.txt_header_account).performClick();
        assertEquals(EnterEmailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        SharedPreferenceUtil.saveUser(context, "a@example.com", "", "");
        activity = launch();
        activity.findViewById(R.id.txt_content_account).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("a@example.com", login.getStringExtra("email"));
    }

    @Test
    public void logoutWipesTheAccountAndItsData() throws Exception {
        // A saved password makes the account row offer logout; one stored issue and one vote give
        // the wipe something to remove.
        SharedPreferenceUtil.saveUser(context, "a@example.com", "secret", "");
        UserInput issue = new UserInput();
        issue.setClientId("1");
        issue.setStatus(1);
        UserInputDBManager.insert(context, issue);
        QuickVote vote = new QuickVote();
        QuickVoteDBManager.insert(context, vote);
        SettingActivity activity = launch();

        activity.findViewById(R.id.txt_content_account).performClick();
        AppHost.idle();
        confirm(activity, "USER-LOGOUT");
        // peekNextStartedActivity leaves the intent queued, so polling it repeatedly does not
        // consume the one being waited for.
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && SplashActivity.class.getName().equals(shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));

        assertEquals("", SharedPreferenceUtil.readUser(context)[0]);
        assertEquals("", SharedPreferenceUtil.readUser(context)[1]);
        // Both queries give null when their table is empty, which is how the wipe is checked.
        assertNull(UserInputDBManager.query(context));
        assertNull(QuickVoteDBManager.queryUnsentInfos(context));
    }

    @Test
    public void voteLinkOpensTheUnsentVotes() throws Exception {
        QuickVoteDBManager.insert(context, new QuickVote());
        SettingActivity activity = launch();

        // The link is a span inside the message text, so its first ClickableSpan is invoked
        // directly rather than clicking the view.
        TextView link = activity.findViewById(R.id.txt_msg_investigation);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_investigation).getVisibility());
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(VoteHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void developerButtonOpensTheEngineeringTool() throws Exception {
        SettingActivity activity = launch();
        activity.findViewById(R.id.btn_developer).performClick();
        assertEquals(SMCBaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateOffersTheNewVersionAndDownloadsItOverMobileData() throws Exception {
        // A 2048-byte APK is announced as 0.0 MB: 2048 / 1048576 is about 0.002, which rounds to
        // 0.0 at one decimal.
        file(new File("target/stand-in/apps"), APK, 2048, 1000000L);
        SettingActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_update);
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("UPDATE-NEW-APK") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UPDATE-NEW-APK");
        assertTrue(AppHost.texts(dialog.getDialog().getWindow().getDecorView()).contains(
                "Version 2.0 is available (0.0 MB). Update now?"));
        confirm(activity, "UPDATE-NEW-APK");
        // Accepting the offer leads to a second dialog about downloading over mobile data; both
        // are confirmed before a request is enqueued.
        confirm(activity, "UPDATE-NI-MOBILE");

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The app keeps the download id in the default preferences, and that id finds the request
        // in the shadow DownloadManager.
        DownloadManager.Request request = shadowOf(dm).getRequest(PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(AutoUpdateManager.SHARED_DOWNLOAD_ID, 0));
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/apps/" + APK,
                shadowOf(request).getUri().toString());

        // That download ended; a newer build, whose description already ends in ".apk", is
        // downloaded in its place, and the other settings stay.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_adblog", true).commit();
        String newer = "com.ralsalia.endusertest-3-3.0.apk.apk";
        File offered = file(new File("target/stand-in/apps"), newer, 2048, 2000000L);
        try {
            shadowOf(activity).clickMenuItem(R.id.action_update);
            AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("UPDATE-NEW-APK") != null);
        } finally {
            // The newer APK is deleted as soon as the offer appears, since tearDown only removes
            // the first build.
            offered.delete();
        }
        confirm(activity, "UPDATE-NEW-APK");
        confirm(activity, "UPDATE-NI-MOBILE");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_adblog", false));
        DownloadManager.Request second = shadowOf(dm).getRequest(PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(AutoUpdateManager.SHARED_DOWNLOAD_ID, 0));
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/apps/" + newer, shadowOf(second).getUri().toString());
        // The doubled .apk suffix stays in the URL but is dropped once in the file name the
        // download is saved under.
        assertEquals("com.ralsalia.endusertest-3-3.0.apk", shadowOf(second).getDestination().getLastPathSegment());
    }

    @Test
    public void updateTriesToInstallAnAlreadyDownloadedApkThenOffersTheDownload() throws Exception {
        file(new File("target/stand-in/apps"), APK, 2048, 1000000L);
        // A copy of the offered build already sits in Downloads, registered as an archive of this
        // package with version 2.0 and the installed app's own signatures.
        File downloaded = file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APK, 2048, 1000000L);
        PackageManager pm = context.getPackageManager();
        Signature[] signatures = {new Signature("0123abcd")};
        shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.versionName = "2.0";
        archive.signatures = signatures;
        archive.activities = new ActivityInfo[] {new ActivityInfo()};
        archive.activities[0].packageName = context.getPackageName();
        shadowOf(pm).setPackageArchiveInfo(downloaded.getPath(), archive);
        SettingActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_update);
        // That copy is expected to be deleted before the download is offered again.
        AppHost.waitFor(() -> !downloaded.exists());
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("UPDATE-NEW-APK") != null);
    }

    @Test
    public void updateAnswersWithoutANewVersion() throws Exception {
        SettingActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_update);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts lets the next waitFor see only the toast from the second check.
        ShadowToast.reset();
        // The saved server points at port 1 on the loopback address, and the check there ends in a
        // network error instead of an answer.
        SharedPreferenceUtil.saveServer(context, "127.0.0.1:1:1");
        shadowOf(activity).clickMenuItem(R.id.action_update);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error. Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
