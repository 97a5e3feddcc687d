/*
 * Tests DetailActivity, the thread of one reported issue, from what it shows to the uploads it
 * starts. setUp runs AppHost.startStandIns, launches the app through IssueHost.start and registers
 * the media store. Each test brings an issue to a known state with IssueHost, opens the thread and
 * waits until every visible comment has a row. Uploads run by building ExtraSenderService on the
 * intent that the activity or chooser queued. Results are checked in the comment table, in the
 * server's record and in the zip files under target. ShadowReceiverContext is applied so that
 * receivers the activity registers get the activity as their context.
 */
package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.IssueHost;
import com.ralsalia.endusertest.MediaStoreProvider;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.ShadowReceiverContext;
import com.ralsalia.endusertest.model.FileInfo;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.StorageHelper;
import com.ralsalia.stub.server.AppServer;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class DetailActivityTest {

    private AppServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
        IssueHost.start();
        context = AppHost.context();
        // Installed after IssueHost.start, so the provider begins empty and tests add files before
        // opening the chooser.
        MediaStoreProvider.install();
    }

    private DetailActivity detail(UserInput info) throws Exception {
        DetailActivity detail = AppHost.launch(new Intent(context, DetailActivity.class).putExtra(UserInput.Column.ID, info.getId()));
        List<UserComment> comments = UserCommentsDBManager.queryVisibleByClientId(context, info.getClientId());
        // The count is one row for the issue itself plus one per visible comment, and a null list
        // counts as none. With two visible comments, the wait is for three rows.
        int rows = 1 + (comments == null ? 0 : comments.size());
        AppHost.waitFor(() -> ((RecyclerView) detail.findViewById(R.id.list_com)).getAdapter().getItemCount() == rows);
        // Idling lays out rows bound after the count changed, before tests read them.
        AppHost.idle();
        return detail;
    }

    private File file(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is zero-filled, so only its size matters.
            out.write(new byte[size]);
        }
        return file;
    }

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** The newest comment of the issue with the status (4097 message, 4101 log, 4102 database, 4103 media). */
    private UserComment comment(UserInput info, int status) {
        UserComment found = null;
        for (UserComment comment : UserCommentsDBManager.queryByClientId(context, info.getClientId())) {
            // With >=, a comment with the same time read later replaces the earlier one. Null
            // comes back when no comment has the status, so callers waiting for a new comment
            // check for null first.
            if (comment.getStatus() == status && (found == null || comment.getTime() >= found.getTime())) {
                found = comment;
            }
        }
        return found;
    }

    /** The log storage of the phone (Robolectric has no volume): mtklog with a mobile log and an exception dump. */
    private void storage() throws Exception {
        File root = new File(context.getCacheDir(), "storage/emulated/0");
        new File(root, "mtklog/mobilelog").mkdirs();
        new File(root, "mtklog/aee_exp").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "mtklog/mobilelog/main_log"))) {
            out.write("boot completed".getBytes());
        }
        // The two files differ in kind, a text log and a 100-byte dump, and the full-log upload
        // must carry both.
        try (FileOutputStream out = new FileOutputStream(new File(root, "mtklog/aee_exp/db.00"))) {
            out.write(new byte[100]);
        }
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // The label Phone is the name the log browser shows in its path.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("phone", root, "Phone",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    /** A server answer asking for more (UserComment.APPEND_TYPE_...), stored and announced as a pushed answer is. */
    private void request(UserInput info, int appendType, String text) {
        UserComment comment = new UserComment();
        comment.setTime(System.currentTimeMillis());
        comment.setUpdateTime(System.currentTimeMillis());
        comment.setAppendType(appendType);
        comment.setClientId(info.getClientId());
        comment.setStatus(4098);
        comment.setIssueId(info.getIssueId());
        comment.setContent(text);
        UserCommentsDBManager.insert(context, comment);
        // The broadcast makes an open thread pick up the new row, which
        // fullLogRequestIsSentOrDenied waits for after its second request.
        context.sendBroadcast(new Intent("com.customer.BroadcastAction.datachage"));
    }

    /** The view in the thread row showing text (any row having the view, null), the thread scrolled to its end. */
    private static View row(DetailActivity detail, String text, int id) {
        RecyclerView list = detail.findViewById(R.id.list_com);
        // Only rows that are laid out are children, so the list is scrolled to its end first. A
        // row scrolled out of view is not found, and null comes back.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && (text == null || AppHost.texts(list.getChildAt(i)).contains(text))) {
                return view;
            }
        }
        return null;
    }

    private static List<String> zip(String path) throws Exception {
        List<String> names = new ArrayList<String>();
        // The service's uploads are read back from the ftp directory under target, and entry names
        // keep their /attach/ prefix.
        try (ZipFile zip = new ZipFile("target/stand-in/ftp" + path)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    public void threadShowsTheIssueAndTakesAComment() throws Exception {
        UserInput info = IssueHost.uploaded("detail@example.com", "Screen flickers");
        DetailActivity detail = detail(info);
        List<String> texts = texts(detail);
        // The thread must show description, issue id and email, and also the server's first answer
        // that the sync stored.
        assertTrue(texts.containsAll(List.of("Description: Screen flickers", "Issue ID: " + info.getIssueId(),
                "Email: detail@example.com", "Issue " + info.getIssueId())));
        assertTrue(texts.contains(comment(info, 4098).getContent()));

        // A comment of a status the thread has no row for, then a reload: the list is read in a
        // worker and the shown list changes only on the main thread.
        UserComment unknown = new UserComment();
        unknown.setClientId(info.getClientId());
        unknown.setStatus(-1);
        unknown.setTime(System.currentTimeMillis());
        UserCommentsDBManager.insert(context, unknown);
        RecyclerView.Adapter<?> thread = ((RecyclerView) detail.findViewById(R.id.list_com)).getAdapter();
        int shown = thread.getItemCount();
        // The private handler field is read by reflection so the test can see the load message
        // waiting in its queue.
        Field handler = DetailActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        detail.loadComList();
        // The check runs off the main thread, so the queued message is not handled while the test
        // looks. The count must stay the same until the main thread runs the message, and then
        // grow by one.
        AppHost.waitOffMain(() -> {
            try {
                return ((Handler) handler.get(detail)).hasMessages(DetailActivity.HANDLER_LOAD_COM);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(shown, thread.getItemCount());
        AppHost.waitFor(() -> thread.getItemCount() == shown + 1);

        ((EditText) detail.findViewById(R.id.etxt_com)).setText("Only in the gallery");
        detail.findViewById(R.id.layout_input).findViewById(R.id.btn_send).performClick();
        // A typed comment is stored with status 4097 and must reach the server under the issue id.
        AppHost.waitFor(() -> comment(info, 4097).getSendStatus() == UserComment.SEND_STATUS_SUCCESS);
        assertTrue(server.getComments().contains(Map.of("issus_id", info.getIssueId(), "content", "Only in the gallery")));
        AppHost.idle();
        assertTrue(texts(detail).contains("Only in the gallery"));
    }

    @Test
    public void picturesPickedInTheGridAreUploadedWithProgress() throws Exception {
        UserInput info = IssueHost.uploaded("media@example.com", "Blurry photos");
        // a.jpg is added before b.jpg, so the grid shows b.jpg first and position 1 is a.jpg, the
        // file the zip must hold.
        MediaStoreProvider.add(file("a.jpg", 3000), 3000, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        MediaStoreProvider.add(file("b.jpg", 4000), 4000, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        DetailActivity detail = detail(info);
        detail.findViewById(R.id.btn_attach).performClick();
        Intent pick = shadowOf(detail).peekNextStartedActivityForResult().intent;
        MediaChooseActivity chooser = AppHost.launch(pick);
        GridView grid = chooser.findViewById(R.id.media_grid);
        AppHost.waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Picking a file queues an upload intent and sets the chooser's result. The intent is kept
        // and runs only after the thread shows the progress row.
        Intent service = IssueHost.startedService(chooser);
        AppHost.waitFor(() -> shadowOf(chooser).getResultCode() == Activity.RESULT_OK);

        // Delivering the result to the thread adds the media comment's row with a progress bar
        // before any upload runs.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, null);
        AppHost.waitFor(() -> row(detail, null, R.id.pb_log_upload) != null);
        Robolectric.buildService(ExtraSenderService.class, service).create().startCommand(0, 1);
        AppHost.waitFor(() -> comment(info, 4103).getSendStatus() == UserComment.SEND_STATUS_SUCCESS);
        assertTrue(zip("/attach/" + comment(info, 4103).getExtraName() + ".zip").contains("/attach/a.jpg"));
        AppHost.idle();
        // After the upload succeeds, the bar in that row reads 100.
        assertEquals(100, ((ProgressBar) row(detail, null, R.id.pb_log_upload)).getProgress());
    }

    @Test
    public void logPickedInTheBrowserIsUploaded() throws Exception {
        UserInput info = IssueHost.uploaded("log@example.com", "Random reboot");
        storage();
        // A link whose target is gone is left out of the browser.
        Files.createSymbolicLink(new File(context.getCacheDir(), "storage/emulated/0/mtklog/mobilelog/gone").toPath(),
                new File(context.getCacheDir(), "gone").toPath());
        DetailActivity detail = detail(info);
        detail.findViewById(R.id.btn_attach).performClick();
        MediaChooseActivity chooser = AppHost.launch(shadowOf(detail).peekNextStartedActivityForResult().intent);
        // Tab 1 of the chooser is the log browser, which opens inside mtklog of the registered
        // volume and lists its two folders.
        chooser.getSupportActionBar().getTabAt(1).select();
        ListView logs = chooser.findViewById(R.id.list_log);
        AppHost.waitFor(() -> logs.getCount() == 2);
        assertTrue(texts(chooser).contains("HOME > Phone > mtklog"));
        open(logs, "mobilelog");
        assertTrue(texts(chooser).contains("HOME > Phone > mtklog > mobilelog"));
        open(logs, "main_log");

        // Opening main_log picks it, and the chooser queues the upload that runs here.
        Robolectric.buildService(ExtraSenderService.class, IssueHost.startedService(chooser)).create().startCommand(0, 1);
        // The null check comes first because the log comment may not exist yet when polling
        // starts.
        AppHost.waitFor(() -> comment(info, 4101) != null
                && comment(info, 4101).getSendStatus() == UserComment.SEND_STATUS_SUCCESS);
        assertTrue(zip("/attach/" + comment(info, 4101).getExtraName() + ".zip").contains("/attach/main_log"));
    }

    /**
     * Clicks the row whose FileInfo has the name, which opens a folder or picks a file, then
     * idles. It fails if no row has the name.
     */
    private static void open(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((FileInfo) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void fullLogRequestIsSentOrDenied() throws Exception {
        UserInput info = IssueHost.uploaded("full@example.com", "Slow phone");
        storage();
        request(info, UserComment.APPEND_TYPE_FULL_LOG, "Please send the full log");
        DetailActivity detail = detail(info);
        TextView reply = (TextView) row(detail, "Please send the full log", R.id.txt_com);
        // The reply's text view must be at least as wide as the request text measured with its own
        // paint, so the text fits on one line.
        assertTrue(reply.getWidth() >= reply.getPaint().measureText("Please send the full log"));
        row(detail, "Please send the full log", R.id.btn_send).performClick();
        Robolectric.buildService(ExtraSenderService.class, IssueHost.startedService(detail)).create().startCommand(0, 1);
        AppHost.waitFor(() -> comment(info, 4101).getSendStatus() == UserComment.SEND_STATUS_SUCCESS);
        // The full log carries both mtklog folders, with each file under its folder name, whereas
        // a single picked log is stored as /attach/main_log.
        assertTrue(zip("/attach/" + comment(info, 4101).getExtraName() + ".zip").containsAll(
                List.of("/attach/mobilelog/main_log", "/attach/aee_exp/db.00")));
        // Once the log is sent, the request row's extra layout is gone.
        assertEquals(View.GONE, row(detail, "Please send the full log", R.id.layout_extra).getVisibility());

        request(info, UserComment.APPEND_TYPE_FULL_LOG, "Could you send it again?");
        // The second request reaches the open thread through the broadcast, so the test waits for
        // its deny button to appear.
        AppHost.waitFor(() -> row(detail, "Could you send it again?", R.id.btn_deny) != null);
        row(detail, "Could you send it again?", R.id.btn_deny).performClick();
        // Denying needs confirming in the DENY-EXTRA dialog. After that, the server receives the
        // comment_full_log text as a comment on the issue.
        IssueHost.answer(detail, "DENY-EXTRA", DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> server.getComments().contains(Map.of("issus_id", info.getIssueId(),
                "content", context.getString(R.string.comment_full_log))));
    }

    @Test
    public void databaseRequestGoesToTheDaemonOnQualcomm() throws Exception {
        // With hardware set to qcom, the database request is expected to go through the daemon
        // stub.
        ShadowBuild.setHardware("qcom");
        UserInput info = IssueHost.uploaded("db@example.com", "Contacts lost");
        request(info, UserComment.APPEND_TYPE_DATABASE, "Please send the contacts database");
        DetailActivity detail = detail(info);
        // The daemon's request count is taken first, so only requests made by this send are
        // checked.
        int before = SMCDaemonStub.requests().size();
        row(detail, "Please send the contacts database", R.id.btn_send).performClick();

        Intent service = IssueHost.startedService(detail);
        // The service intent carries the id of the 4102 comment as a string, and that comment's
        // extra path must lie under the database storage path.
        assertEquals(String.valueOf(comment(info, 4102).getId()), service.getStringExtra(ExtraSenderService.INTENT_COMMENT_ID));
        assertTrue(SMCDaemonStub.requests().subList(before, SMCDaemonStub.requests().size()).stream()
                .anyMatch(r -> r.startsWith("a c ")));
        assertTrue(comment(info, 4102).getExtraPath().startsWith(StorageHelper.getDatabaseStoragePath(context).toString()));
    }

    @Test
    public void failedIssueIsResentAndSharedAsText() throws Exception {
        // The issue is stored as failed and never uploaded, so the resend menu has something to
        // send.
        UserInput info = IssueHost.saved("resend@example.com", "Lost upload", UserInput.STATUS_FAIL);
        IssueHost.connect(ConnectivityManager.TYPE_WIFI, false);
        DetailActivity detail = detail(info);
        shadowOf(detail).clickMenuItem(R.id.action_resend);
        // Resending queues a service intent, which runs here until the issue reads STATUS_SUCCESS.
        IssueHost.upload(IssueHost.startedService(detail), info.getId(), UserInput.STATUS_SUCCESS);

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser whose EXTRA_INTENT holds the plain-text share.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // Each label is on its own line, with the value on the line below it.
        assertEquals("Description: \nLost upload\nEmail: \nresend@example.com", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
