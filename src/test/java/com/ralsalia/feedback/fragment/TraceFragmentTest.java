/*
 * Exercises the Trace page's delayed start, timed stop, presets, custom events and input limits
 * against SMCDaemonStub. fill writes trace time, buffer size and delay, in that order. pass
 * advances the paused main looper's clock, so countdowns and timed stops progress only when a test
 * calls it. Daemon-side effects are awaited with waitFor. lastTraceStart and systraceNotification
 * read what reached the daemon stub and the notification manager. Tests therefore follow a fixed
 * order: fill, choose a preset, press btn_trace, pass time, then wait for "Tracing…".
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceFragmentTest {

    private static void fill(SMCBaseActivity activity, String time, String buffer, String delay) {
        ((EditText) activity.findViewById(R.id.edt_trace_time)).setText(time);
        ((EditText) activity.findViewById(R.id.edt_trace_buf_size)).setText(buffer);
        ((EditText) activity.findViewById(R.id.edt_trace_delay)).setText(delay);
    }

    /**
     * idleFor moves the looper clock forward and runs every task that becomes due, so a 300 s
     * countdown costs no real time.
     */
    private static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String status(SMCBaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_trace_status)).getText().toString();
    }

    /**
     * The scan runs from newest to oldest and returns the latest request starting "a B ", or null
     * if there is none. As the assertions show, that request holds the buffer size and then one
     * event per line.
     */
    private static String lastTraceStart() {
        List<String> requests = SMCDaemonStub.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith("a B ")) {
                return requests.get(i);
            }
        }
        return null;
    }

    private static Notification systraceNotification() {
        NotificationManager nm = (NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns null when no notification with this id is posted, which the check
        // after the timed stop relies on.
        return shadowOf(nm).getNotification(2);
    }

    @Test
    public void powerPresetCountsDownTracesNotifiesAndStopsByItself() throws Exception {
        SMCBaseActivity activity = Pages.open("Trace");
        // Trace time is 5 s, buffer 2048, delay 2 s. One second in, the status shows 2 − 1 = 1 s
        // left. Two more seconds pass the delay, and the final pass(5) covers the 5 s trace time.
        fill(activity, "5", "2048", "2");
        activity.findViewById(R.id.radio_trace_power).performClick();
        activity.findViewById(R.id.btn_trace).performClick();
        pass(1);
        assertEquals("Starting in 1 s", status(activity));
        pass(2);
        AppHost.waitFor(() -> "Tracing…".equals(status(activity)));
        assertTrue(SMCDaemonStub.isRunning("trace"));
        assertEquals("a B 2048\npower:cpu_frequency\npower:cpu_idle\npower:suspend_resume\n"
                + "power:wakeup_source_activate\npower:wakeup_source_deactivate\npower:clock_set_rate", lastTraceStart());

        // The notification's content intent must open the Trace page with the drawer closed, both
        // in a fresh activity and when delivered through onNewIntent to an activity showing Adb
        // Logcat.
        Intent open = shadowOf(systraceNotification().contentIntent).getSavedIntent();
        SMCBaseActivity opened = AppHost.launch(open);
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TraceFragment);
        assertFalse(((DrawerLayout) opened.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("Tracing…", status(opened));
        SMCBaseActivity onLogcat = Pages.open("Adb Logcat");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(onLogcat, open);
        AppHost.idle();
        assertTrue(onLogcat.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TraceFragment);

        pass(5);
        AppHost.waitFor(() -> "Trace stopped".equals(status(activity)));
        assertFalse(SMCDaemonStub.isRunning("trace"));
        // The timed stop must also remove the notification and clear the stored trace status.
        assertNull(systraceNotification());
        assertFalse(SharedPreferencesUtil.getInstance(activity).getTraceStatus());
    }

    @Test
    public void performanceCategoriesSetTheTraceFlagsAndTheStopButtonStops() throws Exception {
        SMCBaseActivity activity = Pages.open("Trace");
        fill(activity, "0", "4096", "0");
        activity.findViewById(R.id.radio_trace_performance).performClick();
        AppHost.idle();
        // Each performItemClick toggles one list item. After confirming, the stored category mask
        // must be 0x85.
        for (int unchecked : new int[]{1, 3, 4, 5, 6}) {
            shadowOf(Pages.dialog().getListView()).performItemClick(unchecked);
        }
        Pages.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x85, SharedPreferencesUtil.getInstance(activity).getTraceCatgryPfrm());

        activity.findViewById(R.id.btn_trace).performClick();
        pass(1);
        AppHost.waitFor(() -> "Tracing…".equals(status(activity)));
        // The stored mask reaches the property as hex text with a 0x prefix.
        assertEquals("0x85", SystemProperties.get("debug.atrace.tags.enableflags"));
        assertTrue(lastTraceStart().startsWith("a B 4096\nsched:sched_switch\n"));
        // Leaving and returning must keep the running state, with the button still enabled so it
        // can stop the trace.
        Pages.pick(activity, "Adb Logcat");
        Pages.pick(activity, "Trace");
        assertEquals("Tracing…", status(activity));
        assertTrue(activity.findViewById(R.id.btn_trace).isEnabled());

        activity.findViewById(R.id.btn_trace).performClick();
        AppHost.waitFor(() -> "Trace stopped".equals(status(activity)));
        assertFalse(SMCDaemonStub.isRunning("trace"));
    }

    @Test
    public void aStopByHandCancelsTheTimedStop() throws Exception {
        SMCBaseActivity activity = Pages.open("Trace");
        // With delay 0 and a 3 s trace time, the first trace starts about 1 s in, so its timed
        // stop falls due about 4 s in. It is stopped by hand first. The second trace starts about
        // 2 s in and is due about 5 s in. pass(2) then reaches the first stop's time, and the last
        // pass(2) goes beyond the second's.
        fill(activity, "3", "2048", "0");
        activity.findViewById(R.id.radio_trace_power).performClick();
        activity.findViewById(R.id.btn_trace).performClick();
        pass(1);
        AppHost.waitFor(() -> "Tracing…".equals(status(activity)));
        activity.findViewById(R.id.btn_trace).performClick();
        AppHost.waitFor(() -> "Trace stopped".equals(status(activity)));

        activity.findViewById(R.id.btn_trace).performClick();
        pass(1);
        AppHost.waitFor(() -> "Tracing…".equals(status(activity)));
        pass(2);
        // The first trace's timed stop was due now. The daemon serves requests in order, so once
        // a later status query has reached it, any stop sent before has too.
        int asked = SMCDaemonStub.requests().size();
        SMCClient.getTempStatus();
        AppHost.waitOffMain(() -> SMCDaemonStub.requests().subList(asked, SMCDaemonStub.requests().size()).contains("f c "));
        // The second trace must still be running, so the first trace's timed stop must have been
        // cancelled and not sent.
        assertTrue(SMCDaemonStub.isRunning("trace"));
        pass(2);
        AppHost.waitFor(() -> "Trace stopped".equals(status(activity)));
    }

    @Test
    public void customEventsAreCollectedSavedAndTraced() throws Exception {
        SMCBaseActivity activity = Pages.open("Trace");
        activity.findViewById(R.id.btn_trace_more).performClick();
        View custom = shadowOf(Pages.dialog()).getView();
        ((EditText) custom.findViewById(R.id.mulatcmp_trace_custom_item)).setText(":");
        ((EditText) custom.findViewById(R.id.mulatcmp_trace_custom_item)).setText("sched:sched_switch ");
        Pages.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.trace_tips_title_null), shadowOf(Pages.dialog()).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.radio_trace_customcmd).getVisibility());

        activity.findViewById(R.id.btn_trace_more).performClick();
        custom = shadowOf(Pages.dialog()).getView();
        // Although the confirm was refused, the reopened dialog already lists one collected entry.
        assertEquals(1, ((ListView) custom.findViewById(R.id.listview_trace_custom)).getAdapter().getCount());
        ((EditText) custom.findViewById(R.id.mulatcmp_trace_custom_item)).setText("irq:irq_handler_entry,irq:irq_handler_exit");
        ((EditText) custom.findViewById(R.id.edt_trace_custom_title)).setText("IRQ");
        Pages.press(DialogInterface.BUTTON_POSITIVE);
        RadioButton more = activity.findViewById(R.id.radio_trace_customcmd);
        assertEquals("IRQ", more.getText().toString());
        // The comma-separated entry is split into two events and appended after the first, and the
        // trailing space of the first entry is gone.
        assertEquals("sched:sched_switch irq:irq_handler_entry irq:irq_handler_exit",
                String.join(" ", SharedPreferencesUtil.getInstance(activity).getTraceRadioCustomEvents()));

        more.performClick();
        fill(activity, "0", "1024", "0");
        activity.findViewById(R.id.btn_trace).performClick();
        pass(1);
        AppHost.waitFor(() -> "Tracing…".equals(status(activity)));
        // The custom preset sends the buffer size and then its three events in saved order.
        assertEquals("a B 1024\nsched:sched_switch\nirq:irq_handler_entry\nirq:irq_handler_exit", lastTraceStart());
        activity.findViewById(R.id.btn_trace).performClick();
        AppHost.waitFor(() -> !SMCDaemonStub.isRunning("trace"));
    }

    @Test
    public void traceLimitsAreCheckedBeforeTheCountdown() throws Exception {
        SMCBaseActivity activity = Pages.open("Trace");
        // Each row holds time, buffer and delay, then the expected refusal message. Buffer sizes
        // 1023 and 102401 are refused, as are a time of 121 and a delay of 301. The limits 120,
        // 102400 and 300 are accepted further down.
        String[][] refused = {
                {"5", "", "0", activity.getString(R.string.trace_tips_buffer_null)},
                {"5", "1023", "0", activity.getString(R.string.trace_tips_buffer_over)},
                {"5", "102401", "0", activity.getString(R.string.trace_tips_buffer_over)},
                {"", "2048", "0", activity.getString(R.string.trace_tips_duratiop_null)},
                {"121", "2048", "0", activity.getString(R.string.trace_tips_duration_over)},
                {"5", "2048", "", activity.getString(R.string.trace_tips_delay_null)},
                {"5", "2048", "301", activity.getString(R.string.trace_tips_delay_over)},
        };
        for (String[] values : refused) {
            fill(activity, values[0], values[1], values[2]);
            activity.findViewById(R.id.btn_trace).performClick();
            assertEquals(values[3], shadowOf(Pages.dialog()).getMessage().toString());
        }
        pass(2);
        // After all the refusals and two seconds more, the status still reads Trace stopped, so no
        // refused press started a countdown.
        assertEquals("Trace stopped", status(activity));

        // reset forgets the refusal dialogs, so the null check afterwards shows that the maximum
        // values raise none.
        ShadowAlertDialog.reset();
        fill(activity, "120", "102400", "300");
        activity.findViewById(R.id.btn_trace).performClick();
        // A second press while counting down neither cancels nor restarts the count: one second
        // later the status shows 300 − 1 = 299 s.
        activity.findViewById(R.id.btn_trace).performClick();
        pass(1);
        assertNull(Pages.dialog());
        assertEquals("Starting in 299 s", status(activity));
    }
}
