/*
 * Tests CategoryActivity, the grid of issue categories, against the server returned by
 * AppHost.startStandIns. Each test opens the activity with INTENT_CHECK_ACCOUNT set, with or
 * without a saved user. It then taps grid cells by category code and checks which activity starts
 * next or which dialog comes first. prompt taps a cell, expects a dialog instead of an activity,
 * confirms it by title and returns whatever then starts. report checks that an intent opens
 * ReportActivity for the expected code.
 */
package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.stub.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
        context = AppHost.context();
    }

    private CategoryActivity start() throws Exception {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(CategoryActivity.INTENT_CHECK_ACCOUNT, true);
        return AppHost.launch(intent);
    }

    private CategoryActivity signedIn(String email) throws Exception {
        // The account exists on the server, verified, with the same password that is saved
        // locally, so the account check passes.
        server.addAccount(email, "secret1", true);
        SharedPreferenceUtil.saveUser(context, email, "secret1", "Europe");
        return start();
    }

    private static void tap(CategoryActivity category, int code) {
        GridView grid = category.findViewById(R.id.grid_category);
        // Grid positions follow CATEGORY_CODES, so the cell for a code is at the index where the
        // code is found. A code not in the table clicks nothing.
        for (int pos = 0; pos < Constants.CATEGORY_CODES.length; pos++) {
            if (Constants.CATEGORY_CODES[pos] == code) {
                grid.performItemClick(null, pos, pos);
            }
        }
        // Idling runs what the click posted, so the started activity or dialog exists when the
        // test looks.
        AppHost.idle();
    }

    private static Intent next(CategoryActivity category, Class<?> expected) {
        Intent next = shadowOf(category).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static boolean historyShown(CategoryActivity category) {
        Menu menu = new RoboMenu(category);
        // onCreateOptionsMenu is called on a fresh RoboMenu so that the history item's visibility
        // can be read without an action bar.
        category.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_history).isVisible();
    }

    private static void clickOk(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static Intent prompt(CategoryActivity category, int code, String title) {
        tap(category, code);
        // Nothing may start before the dialog is confirmed.
        assertNull(shadowOf(category).getNextStartedActivity());
        clickOk(title);
        // This can be null when confirming starts nothing, as in the Bluetooth case.
        return shadowOf(category).getNextStartedActivity();
    }

    private static Intent report(Intent intent, int code) {
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(code, intent.getIntExtra("category", -1));
        return intent;
    }

    @Test
    public void signedInUserReachesTheReportOfEachKindOfCategory() throws Exception {
        CategoryActivity category = signedIn("grid@example.com");
        assertEquals(18, ((GridView) category.findViewById(R.id.grid_category)).getAdapter().getCount());

        tap(category, 6);
        // Code 6 opens the app list first and carries the category along, while code 7 goes
        // straight to the report.
        assertEquals(6, next(category, AppListActivity.class).getIntExtra("category", -1));
        tap(category, 7);
        report(shadowOf(category).getNextStartedActivity(), 7);

        // After each dialog, the report's NEED-CONNECTIVITY flag is false for code 13 and true for
        // codes 2 and 5.
        assertFalse(report(prompt(category, 13, "Battery issue"), 13).getBooleanExtra("NEED-CONNECTIVITY", false));
        assertTrue(report(prompt(category, 2, "Mobile data is off"), 2).getBooleanExtra("NEED-CONNECTIVITY", false));
        assertTrue(report(prompt(category, 5, "GPS is off"), 5).getBooleanExtra("NEED-CONNECTIVITY", false));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the adapter enabled, confirming the Bluetooth dialog starts nothing but sets the
        // debug property to true. The next tap on the same cell goes straight to the report.
        assertNull(prompt(category, 4, "Bluetooth issue"));
        assertEquals("true", Utils.getSystemProperties(category, "persist.tct.bluetooth.debug_mode", ""));
        tap(category, 4);
        report(shadowOf(category).getNextStartedActivity(), 4);
    }

    @Test
    public void accountGateSendsToEnterEmailOrLogin() throws Exception {
        CategoryActivity category = start();
        tap(category, 7);
        // With no user saved, the tap asks for an email and history is hidden from the menu.
        next(category, EnterEmailActivity.class);
        assertFalse(historyShown(category));

        // A saved user with an empty password sends the tap to login with the email filled in.
        SharedPreferenceUtil.saveUser(context, "gate@example.com", "", "Europe");
        category = start();
        tap(category, 7);
        assertEquals("gate@example.com", next(category, LoginActivity.class).getStringExtra("email"));
    }

    @Test
    public void recheckAtStartAsksForLoginOrVerification() throws Exception {
        server.addAccount("moved@example.com", "newpass1", true);
        // The local password no longer matches the server's, so the start-up check shows a Log in
        // dialog. Confirming it clears the saved password and opens login.
        SharedPreferenceUtil.saveUser(context, "moved@example.com", "oldpass1", "Europe");
        CategoryActivity category = start();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickOk("Log in");
        assertEquals("", SharedPreferenceUtil.readUser(context)[1]);
        assertEquals("moved@example.com", next(category, LoginActivity.class).getStringExtra("email"));

        server.addAccount("new@example.com", "secret1", false);
        SharedPreferenceUtil.saveUser(context, "new@example.com", "secret1", "Europe");
        CategoryActivity unverified = start();
        // Taps are repeated until one starts nothing, and a Log in dialog is then expected for the
        // unverified account.
        AppHost.waitFor(() -> {
            tap(unverified, 7);
            return shadowOf(unverified).getNextStartedActivity() == null;
        });
        clickOk("Log in");
        Intent verify = next(unverified, VerifiedActivity.class);
        assertEquals("new@example.com", verify.getStringExtra(VerifiedActivity.INTENT_EMAIL));
        assertEquals("secret1", verify.getStringExtra(VerifiedActivity.INTENT_PSW));
    }

    @Test
    public void unsentVoteBannerAndMenu() throws Exception {
        QuickVote vote = new QuickVote();
        vote.setQuestion_id(7);
        vote.setStatus(QuickVote.STATUS_UNSENT);
        // The unsent vote is stored before the start so that the banner counts it.
        QuickVoteDBManager.insert(context, vote);
        CategoryActivity category = signedIn("menu@example.com");
        View banner = category.findViewById(R.id.layout_notify);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(AppHost.texts(banner).contains("You have 1 unanswered quick votes"));
        category.findViewById(R.id.btn_notify_ok).performClick();
        next(category, VoteHistoryActivity.class);
        category.findViewById(R.id.btn_notify_ignore).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Ignoring hides the banner and saves the choice, so a new start of the activity shows no
        // banner either.
        assertFalse(SharedPreferenceUtil.showVoteInCategory(context));
        assertEquals(View.GONE, start().findViewById(R.id.layout_notify).getVisibility());

        assertTrue(historyShown(category));
        shadowOf(category).clickMenuItem(R.id.action_history);
        next(category, HistoryListActivity.class);
        shadowOf(category).clickMenuItem(R.id.action_settings);
        next(category, SettingActivity.class);
        // The settings text opens the same screen as the settings menu item.
        category.findViewById(R.id.txt_setting).performClick();
        next(category, SettingActivity.class);
    }
}
