/*
 * Launches the app through its launcher intent and checks the two start-up paths of
 * SplashActivity. On a first run it creates a user id, schedules one job and waits for the start
 * button before opening the category grid. On a later run it forwards to CategoryActivity at once,
 * asking it to check the account, and finishes.
 */
package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns();
        context = AppHost.context();
    }

    private Intent launcher() {
        // Resolves the launcher activity declared for this package, so the test enters through the
        // same point as the home screen.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void firstRunStartButtonOpensTheCategoryGrid() throws Exception {
        Activity splash = AppHost.launch(launcher());
        assertFalse(SharedPreferenceUtil.readUserId(context).isEmpty());
        assertEquals(1, context.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        splash.findViewById(R.id.btn_start).performClick();

        CategoryActivity category = AppHost.next(splash);
        GridView grid = category.findViewById(R.id.grid_category);
        // The grid holds eighteen categories, and pressing start has cleared the first-user flag.
        assertEquals(18, grid.getAdapter().getCount());
        assertFalse(SharedPreferenceUtil.readFirstUser(context));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunGoesStraightToTheCategories() throws Exception {
        // Clearing the first-user flag beforehand is what selects the later-run path.
        SharedPreferenceUtil.saveFirstUser(context, false);
        Activity splash = AppHost.launch(launcher());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT-CHECK-ACCOUNT", false));
        assertTrue(splash.isFinishing());
    }
}
