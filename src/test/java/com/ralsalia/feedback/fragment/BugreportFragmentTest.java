package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BugreportFragmentTest {

    @Test
    public void startRunsABugReportAndResetsBatteryStatsAfter() throws Exception {
        // A report time of 500 keeps the page in its running state long enough for the waits below
        // to see "Running..." and the disabled button.
        SMCDaemonStub.setBugreportTime(500);
        try {
            SMCBaseActivity activity = Pages.open("BugReport");
            TextView status = activity.findViewById(R.id.status);
            Button start = activity.findViewById(R.id.startButton);
            start.performClick();
            // The status reads "Starting..." straight after the click, before any daemon answer
            // has arrived.
            assertEquals("Starting...", status.getText().toString());
            AppHost.waitFor(() -> "Running...".contentEquals(status.getText()));
            assertFalse(start.isEnabled());

            AppHost.waitFor(() -> "Command success, bugreport finished".contentEquals(status.getText()));
            assertTrue(start.isEnabled());
            // After the finished answer the page also asks the daemon to reset battery statistics,
            // so the test waits for that request to show up.
            AppHost.waitFor(() -> SMCDaemonStub.requests().contains("a a dumpsys batterystats --reset"));
        } finally {
            SMCDaemonStub.setBugreportTime(0);
        }
    }

    @Test
    public void listedReportsAreDeletedAfterYesAndTheAutoCatchSwitchIsKept() throws Exception {
        // The device's internal storage path, which the page lists.
        File sdcard = new File("/sdcard");
        // Remembers whether /sdcard was absent, so cleanup deletes the whole tree only when this
        // test made it, and otherwise only the report folder.
        boolean made = !sdcard.exists();
        File folder = new File("/sdcard/BugReport/Bugreport");
        folder.mkdirs();
        File older = new File(folder, "bugreport-1.zip");
        File newer = new File(folder, "bugreport-2.zip");
        try {
            older.createNewFile();
            newer.createNewFile();
            // Distinct modification times fix the list order: newest first, so bugreport-2.zip
            // (2000000) is row 0 and bugreport-1.zip (1000000) is row 1.
            older.setLastModified(1000000L);
            newer.setLastModified(2000000L);

            SMCBaseActivity activity = Pages.open("BugReport");
            activity.findViewById(R.id.deleteButton).performClick();
            // With nothing checked, delete stops at this toast.
            assertEquals("No File Selected!", ShadowToast.getTextOfLatestToast());

            ListView list = activity.findViewById(R.id.bugreport_listView);
            assertEquals(2, list.getAdapter().getCount());
            // Each row is a ViewGroup whose first child is the check box labelled with the file
            // name.
            CheckBox first = (CheckBox) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
            assertEquals("bugreport-2.zip", first.getText().toString());
            first.performClick();
            activity.findViewById(R.id.deleteButton).performClick();
            AlertDialog dialog = Pages.dialog();
            assertEquals(activity.getString(R.string.bugreport_delete_notice),
                    shadowOf(dialog).getMessage().toString());
            // The positive button deletes only the checked file: the newer one goes, the older one
            // stays, and one row is left.
            Pages.press(DialogInterface.BUTTON_POSITIVE);
            assertFalse(newer.exists());
            assertTrue(older.exists());
            assertEquals(1, list.getAdapter().getCount());

            // The cache folder holds no reports yet, so none of the phone's stays listed.
            shadowOf(activity).clickMenuItem(R.id.set_save_sdcard);
            ((RadioGroup) shadowOf(Pages.dialog()).getView().findViewById(R.id.select_sdcard)).check(R.id.cache);
            // Confirming the choice reloads the same adapter in place, which is why the list
            // reference held from before now counts 0.
            Pages.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, list.getAdapter().getCount());

            activity.findViewById(R.id.catchAppError).performClick();
            // The auto-catch switch is saved to shared preferences as soon as it is clicked.
            assertTrue(SharedPreferencesUtil.getInstance(activity).readAutoCathcBugreport());
        } finally {
            // Deletes the whole /sdcard tree only if this test created it, otherwise just the
            // report folder.
            Utils.deleteAllFileOrDic(made ? sdcard : folder);
        }
    }

    @Test
    public void backAsksFirstOnlyWhileABugReportRuns() throws Exception {
        // A longer report time than in the first test keeps the report running while the back
        // press and its dialog are handled.
        SMCDaemonStub.setBugreportTime(1000);
        try {
            SMCBaseActivity activity = Pages.open("BugReport");
            TextView status = activity.findViewById(R.id.status);
            activity.findViewById(R.id.startButton).performClick();
            AppHost.waitFor(() -> "Running...".contentEquals(status.getText()));
            activity.onBackPressed();
            assertEquals("Are you sure to return? if return the bugreport will be stop",
                    shadowOf(Pages.dialog()).getMessage().toString());
            // The negative button keeps the page open and lets the report carry on to its finished
            // status.
            Pages.press(DialogInterface.BUTTON_NEGATIVE);

            AppHost.waitFor(() -> "Command success, bugreport finished".contentEquals(status.getText()));
            // Clearing Robolectric's record of the earlier dialog means the null check below
            // passes only if the back press after completion opens no dialog.
            ShadowAlertDialog.reset();
            activity.onBackPressed();
            assertNull(Pages.dialog());
        } finally {
            SMCDaemonStub.setBugreportTime(0);
        }
    }
}
