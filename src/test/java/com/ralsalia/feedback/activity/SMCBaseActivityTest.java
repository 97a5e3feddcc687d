package com.ralsalia.feedback.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.fragment.BugreportFragment;
import com.ralsalia.feedback.fragment.CrashFragment;
import com.ralsalia.feedback.fragment.DumpPmicFragment;
import com.ralsalia.feedback.fragment.KernelFragment;
import com.ralsalia.feedback.fragment.LeakDetectFragment;
import com.ralsalia.feedback.fragment.LogcatFragment;
import com.ralsalia.feedback.fragment.QxdmFragment;
import com.ralsalia.feedback.fragment.TemperatureCatch;
import com.ralsalia.feedback.fragment.TraceFragment;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMCBaseActivityTest {

    @Test
    public void theDrawerOpensEveryPage() throws Exception {
        AppHost.startStandIns();
        SMCBaseActivity activity = AppHost.launch(new Intent(AppHost.context(), SMCBaseActivity.class));
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // The drawer starts open with LogcatFragment already shown.
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(first instanceof LogcatFragment);

        // Expected fragment classes in the same order as TITLES; the length check keeps each index
        // paired with its title.
        Class<?>[] pages = {LogcatFragment.class, KernelFragment.class, QxdmFragment.class, TemperatureCatch.class,
                BugreportFragment.class, TraceFragment.class, CrashFragment.class, DumpPmicFragment.class,
                LeakDetectFragment.class};
        assertEquals(pages.length, SMCBaseActivity.TITLES.length);
        ListView drawer = activity.findViewById(R.id.start_drawer);
        for (int i = 0; i < pages.length; i++) {
            shadowOf(drawer).performItemClick(i);
            AppHost.idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The title is used as the failure message so a mismatch names the page.
            assertEquals(SMCBaseActivity.TITLES[i], pages[i], shown.getClass());
        }
        // Going back to entry 0 must show the same fragment instance as at launch, so it is reused
        // rather than recreated.
        shadowOf(drawer).performItemClick(0);
        AppHost.idle();
        assertEquals(first, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void refreshLogsCopiesTheLogsAndSaysSo() throws Exception {
        SMCBaseActivity activity = Pages.open("Adb Logcat");
        shadowOf(activity).clickMenuItem(R.id.log_refresh);
        // The refresh is done when this toast appears; the stub must then have received the
        // request "a f " including its trailing space.
        AppHost.waitFor(() -> "Command success, logs copied to /sdcard/BugReport".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SMCDaemonStub.requests().contains("a f "));
    }

    @Test
    public void saveLocationIsStoredAndShownOnTheBugReportPage() throws Exception {
        SMCBaseActivity activity = Pages.open("BugReport");
        shadowOf(activity).clickMenuItem(R.id.set_save_sdcard);
        View view = shadowOf(Pages.dialog()).getView();
        RadioGroup group = view.findViewById(R.id.select_sdcard);
        // The location dialog defaults to the internal sdcard; choosing cache stores
        // "save_incache" and changes the path shown on the page.
        assertEquals(R.id.internal_sdcard, group.getCheckedRadioButtonId());
        group.check(R.id.cache);
        Pages.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("set cache succeed", ShadowToast.getTextOfLatestToast());
        assertEquals("save_incache", SharedPreferencesUtil.getInstance(activity).readBugreportSavePath());
        assertEquals("/cache/BugReport/Bugreport/", ((TextView) activity.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void saveRuleKeepsTheSizesAndTheLargeQxdmSwitch() throws Exception {
        SMCBaseActivity activity = Pages.open("Adb Logcat");
        shadowOf(activity).clickMenuItem(R.id.save_rule);
        View view = shadowOf(Pages.dialog()).getView();
        // The save rule defaults to total size 2048 and block size 50.
        assertEquals("2048", ((EditText) view.findViewById(R.id.total_size)).getText().toString());
        assertEquals("50", ((EditText) view.findViewById(R.id.block_size)).getText().toString());
        ((EditText) view.findViewById(R.id.total_size)).setText(" 4096 ");
        ((EditText) view.findViewById(R.id.block_size)).setText("100");
        view.findViewById(R.id.enlarge_qxdm).performClick();
        Pages.press(DialogInterface.BUTTON_POSITIVE);

        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(activity);
        // The padded " 4096 " is stored trimmed, and the enlarge-QXDM click sets
        // USE_LARGE_QXDM_LOG to true.
        assertEquals("4096", preferences.readTotalSize());
        assertEquals("100", preferences.readBlockSize());
        assertTrue(preferences.getBooleanPreferences(SharedPreferencesUtil.USE_LARGE_QXDM_LOG, false));
    }
}
