/*
 * Exercises the history list over issues seeded through IssueHost and stored by
 * UserInputDBManager. It launches the screen and replays clicks, raw touch gestures and dialog
 * answers. It then checks navigation, background id lookup, server sync, multi-select deletion,
 * resending and the connectivity prompt. Delayed work runs only when the main looper is advanced,
 * so the gesture helpers move its clock explicitly. Store writes happen in workers, so the tests
 * wait on the store first and on the visible texts after.
 */
package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.EditText;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.IssueHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.ShadowReceiverContext;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class HistoryListActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        IssueHost.start();
        context = AppHost.context();
    }

    /**
     * Waits until the adapter reports at least one item, so callers always start after the first
     * load. The store must therefore hold a row before this is called.
     */
    private HistoryListActivity history() throws Exception {
        HistoryListActivity history = AppHost.launch(new Intent(context, HistoryListActivity.class));
        AppHost.waitFor(() -> ((RecyclerView) history.findViewById(R.id.history_list)).getAdapter().getItemCount() > 0);
        return history;
    }

    /**
     * Searches only the children currently laid out. A row scrolled out of view fails with an
     * AssertionError naming the summary.
     */
    private static View row(HistoryListActivity history, String summary) {
        RecyclerView list = history.findViewById(R.id.history_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(summary)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(summary + " not shown");
    }

    private static List<String> texts(HistoryListActivity history) {
        return AppHost.texts(history.getWindow().getDecorView());
    }

    /** A finger moved dy pixels over the view; the host then runs the frames of the next 2 seconds. */
    private static void drag(View view, int dy) {
        // Sends one down, ten evenly spaced moves 10 ms apart, and an up at 120 ms. A positive dy
        // starts 10 px below the top and a negative one 10 px above the bottom, so the finger
        // starts inside the view. For dy = 800 the moves land at y = 90, 170, … 810.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Advancing the main looper by two seconds lets work posted with a delay during the
        // gesture run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Waiting twice the system long-press timeout lets the long-press callback posted on the
        // down event fire before the up event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.idle();
    }

    /** Pulls the list down; the host draws no frames, so the end of the spinner's animation is signalled. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        drag(swipe, 800);
        // The listener is a private field of SwipeRefreshLayout read by reflection. If the field
        // is absent, getDeclaredField throws NoSuchFieldException and every pull fails.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(swipe)).onAnimationEnd(null);
        AppHost.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void rowsOpenTheDetailOrReopenTheDraft() throws Exception {
        // The sent row exists before launch and appears in the first load. The draft is saved
        // after launch and appears only once getDataList reloads.
        UserInput sent = IssueHost.saved("list@example.com", "Sent one", UserInput.STATUS_SUCCESS);
        HistoryListActivity history = history();
        IssueHost.saved("list@example.com", "Draft one", UserInput.STATUS_DRAFT);
        history.getDataList();
        // The store is read in a worker; the list that the screen shows changes only on the main thread.
        AppHost.waitOffMain(() -> history.myHandler.hasMessages(12));
        // The adapter still holds the items of the first load here. The wait below then sees the
        // count grow to 3.
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.history_list)).getAdapter().getItemCount());
        AppHost.waitFor(() -> ((RecyclerView) history.findViewById(R.id.history_list)).getAdapter().getItemCount() == 3);
        assertTrue(AppHost.texts(row(history, "Draft one")).contains(context.getString(R.string.status_draft)));
        assertTrue(AppHost.texts(row(history, "Sent one")).contains(context.getString(R.string.status_submit)));

        row(history, "Sent one").performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // A sent row opens DetailActivity with the row's database id under UserInput.Column.ID. A
        // draft row instead reopens ReportActivity with its summary and email filled in.
        assertEquals(sent.getId(), detail.getLongExtra(UserInput.Column.ID, -1));

        row(history, "Draft one").performClick();
        ReportActivity draft = AppHost.next(history);
        assertEquals("Draft one", ((EditText) draft.findViewById(R.id.etxt_summary)).getText().toString());
        assertEquals("list@example.com", ((EditText) draft.findViewById(R.id.etxt_email)).getText().toString());
    }

    @Test
    public void submittedIssueWithoutIdAsksTheServerForItAfterHalfAnHour() throws Exception {
        UserInput sent = IssueHost.sent("late@example.com", "Waiting");
        ContentValues values = new ContentValues();
        // Subtracting 31 minutes plus 1.5 s (1 861 500 ms) puts the creation time just past the
        // half-hour mark. Loading the list then makes the screen fetch the issue id from the
        // server.
        values.put(UserInput.Column.CREATE_TIME, System.currentTimeMillis() - 31 * 60 * 1000L - 1500);
        UserInputDBManager.updateById(context, sent.getId(), values);
        HistoryListActivity history = history();

        AppHost.waitFor(() -> UserInputDBManager.queryById(context, sent.getId()).getIssueId() != null);
        UserInput known = UserInputDBManager.queryById(context, sent.getId());
        assertEquals(1, known.getIssueStatus());
        AppHost.waitFor(() -> texts(history).contains(context.getString(R.string.status_issue_created)));
        assertTrue(texts(history).contains(context.getString(R.string.detail_issue_id) + " " + known.getIssueId()));
    }

    @Test
    public void pullAsksForNewerItemsAndLoadingOlderForOlderOnes() throws Exception {
        // A user is saved before the screen opens. Nine drafts plus two sent rows make the 11 rows
        // counted after each sync.
        SharedPreferenceUtil.saveUser(context, "sync@example.com", "secret", "");
        for (int i = 0; i < 9; i++) {
            IssueHost.saved("sync@example.com", "Draft " + i, UserInput.STATUS_DRAFT);
        }
        UserInput older = IssueHost.sent("sync@example.com", "Older");
        UserInput newer = IssueHost.sent("sync@example.com", "Newer");
        HistoryListActivity history = history();
        SwipeRefreshLayout swipe = history.findViewById(R.id.swiperefresh);

        pull(swipe);
        // The uploads' own data change can end the spinner before the sync's answer is saved.
        AppHost.waitFor(() -> SharedPreferenceUtil.getIssueUpdateTime(context) != 0);
        // The sync stores the server's id on the newer row, and the list then shows the id label
        // followed by that id.
        String newerId = UserInputDBManager.queryById(context, newer.getId()).getIssueId();
        AppHost.waitFor(() -> texts(history).contains(context.getString(R.string.detail_issue_id) + " " + newerId));
        // Still 11 rows after the sync, so the server's answer updated the existing rows instead
        // of adding copies.
        assertEquals(11, UserInputDBManager.query(context).size());

        // With older deleted locally, a second pull does not restore it, because a pull asks only
        // for newer items.
        UserInputDBManager.delete(context, older.getId());
        pull(swipe);
        assertNull(UserInputDBManager.queryByClientId(context, older.getClientId()));

        // Two upward drags of 2000 px scroll toward the end of the list, which loads older items.
        // The older row comes back with success status and its description, again making 11 rows.
        drag(history.findViewById(R.id.history_list), -2000);
        drag(history.findViewById(R.id.history_list), -2000);
        AppHost.waitFor(() -> UserInputDBManager.queryByClientId(context, older.getClientId()) != null);
        UserInput back = UserInputDBManager.queryByClientId(context, older.getClientId());
        assertEquals(UserInput.STATUS_SUCCESS, back.getStatus());
        assertEquals("Older", back.getDescription());
        assertEquals(11, UserInputDBManager.query(context).size());
    }

    @Test
    public void selectedRowsAreDeleted() throws Exception {
        IssueHost.saved("del@example.com", "First", UserInput.STATUS_SUCCESS);
        IssueHost.saved("del@example.com", "Second", UserInput.STATUS_FAIL);
        IssueHost.saved("del@example.com", "Third", UserInput.STATUS_DRAFT);
        HistoryListActivity history = history();
        // A long press enters multi-select with a count of 1. After that, a plain click on the
        // draft row adds it to the selection instead of opening it, raising the count to 2.
        longPress(row(history, "First"));
        assertTrue(texts(history).contains(String.format(context.getString(R.string.list_mult_select), 1)));
        row(history, "Third").performClick();
        AppHost.idle();
        assertTrue(texts(history).contains(String.format(context.getString(R.string.list_mult_select), 2)));

        ArrayList<View> delete = new ArrayList<View>();
        // The delete action is found by its visible text, so this lookup depends on the label
        // reading exactly Delete.
        history.getWindow().getDecorView().findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        AppHost.waitFor(() -> IssueHost.dialog(history, "DELETE-SELECTED-ISSUE") != null);
        IssueHost.dialog(history, "DELETE-SELECTED-ISSUE").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs just one queued main-thread task after the confirm click. The adapter check below
        // relies on the refreshed list not having been applied yet.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The rows go in a worker; the list that the screen shows changes only on the main thread.
        AppHost.waitOffMain(() -> UserInputDBManager.query(context).size() == 1);
        // The adapter still reports its earlier 4 items even though the store is down to the
        // Second row. The wait that follows sees First and Third leave the screen.
        assertEquals(4, ((RecyclerView) history.findViewById(R.id.history_list)).getAdapter().getItemCount());
        assertEquals("Second", UserInputDBManager.query(context).get(0).getDescription());
        AppHost.waitFor(() -> !texts(history).contains("First") && !texts(history).contains("Third"));
        assertTrue(texts(history).contains("Second"));
    }

    @Test
    public void failedIssueIsResentOverMobileDataWhenTheUserAgrees() throws Exception {
        UserInput failed = IssueHost.saved("resend@example.com", "Failed one", UserInput.STATUS_FAIL);
        // The connection is set to mobile before launch, so resending the failed row first asks
        // whether mobile data may be used.
        IssueHost.connect(ConnectivityManager.TYPE_MOBILE, false);
        HistoryListActivity history = history();
        // The click goes to the row's category area, not to the row itself.
        row(history, "Failed one").findViewById(R.id.layout_category).performClick();
        IssueHost.answer(history, "SEND-IN-MOBILE", DialogInterface.BUTTON_POSITIVE);

        // Agreeing starts ExtraSenderService with the mobile-data flag and marks the row as
        // sending. IssueHost.upload then completes it with success, after which the row shows the
        // submitted label.
        Intent service = IssueHost.startedService(history);
        assertTrue(service.getBooleanExtra(ExtraSenderService.INTENT_UPLOAD_USE_MOBILE_DATA, false));
        assertEquals(UserInput.STATUS_SENDING, UserInputDBManager.queryStatusById(context, failed.getId()));
        IssueHost.upload(service, failed.getId(), UserInput.STATUS_SUCCESS);
        AppHost.waitFor(() -> texts(history).contains(context.getString(R.string.status_submit)));
    }

    @Test
    public void connectivityPromptStartsTheConnectivityLog() throws Exception {
        UserInput info = IssueHost.saved("net@example.com", "No signal", UserInput.STATUS_SENDING);
        // The need-connectivity flag and a client id make the screen open the NEED-QXDM dialog as
        // soon as it launches. The positive answer starts the service with UPLOAD_AUTO_START_QXDM
        // for that client id.
        HistoryListActivity history = AppHost.launch(new Intent(context, HistoryListActivity.class)
                .putExtra(Constants.INTENT_NEED_CONNECTIVITY, true).putExtra("client_id", info.getClientId()));
        assertEquals(context.getString(R.string.dialog_msg_open_connectivity), shadowOf(
                IssueHost.dialog(history, "NEED-QXDM")).getMessage().toString());
        IssueHost.answer(history, "NEED-QXDM", DialogInterface.BUTTON_POSITIVE);

        Intent service = IssueHost.startedService(history);
        assertEquals(ExtraSenderService.UPLOAD_AUTO_START_QXDM, service.getIntExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, -1));
        assertEquals(info.getClientId(), service.getStringExtra("client_id"));
        // The shadow only records the intent, so the service is built and given the start command
        // here to reach the toast it shows.
        Robolectric.buildService(ExtraSenderService.class, service).create().startCommand(0, 1);
        AppHost.waitFor(() -> context.getString(R.string.toast_connectivity_log_enable).equals(ShadowToast.getTextOfLatestToast()));
    }
}
