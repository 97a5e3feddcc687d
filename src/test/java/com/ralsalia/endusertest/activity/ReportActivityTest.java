/*
 * Checks the issue form for the camera category. A complete form whose confirmation dialog is
 * accepted is stored as one row in sending state. It is then handed to ExtraSenderService as an
 * issue upload with the row id and mobile data allowed, and the screen moves on to
 * HistoryListActivity. Incomplete input is stopped before any dialog appears: a missing summary by
 * a toast, a malformed address by an error on the email field.
 */
package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void filledFormIsSavedAndHandedToTheUploadService() throws Exception {
        AppHost.startStandIns();
        Application app = (Application) AppHost.context();
        Intent open = new Intent(app, ReportActivity.class);
        open.putExtra("category", Constants.CATEGORY_CAMERA);
        final ReportActivity report = AppHost.launch(open);

        ((EditText) report.findViewById(R.id.etxt_summary)).setText("Blurry photos");
        ((EditText) report.findViewById(R.id.etxt_description)).setText("Open the camera and shoot");
        ((EditText) report.findViewById(R.id.etxt_email)).setText("user@example.com");
        report.findViewById(R.id.btn_report_send).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The next started activity is taken as the end of the send, so the store and the service
        // are checked only after it appears.
        AppHost.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);

        List<UserInput> rows = UserInputDBManager.query(app);
        assertEquals(1, rows.size());
        UserInput row = rows.get(0);
        // The text typed as the summary is what the row returns from getDescription.
        assertEquals("Blurry photos", row.getDescription());
        assertEquals("user@example.com", row.getEmail());
        assertEquals(Constants.CATEGORY_CAMERA, row.getCategory());
        assertEquals(UserInput.STATUS_SENDING, row.getStatus());
        // The service start is read from the application's shadow, not from the activity's.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ExtraSenderService.class.getName(), service.getComponent().getClassName());
        assertEquals(ExtraSenderService.UPLOAD_ISSUE, service.getIntExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, -1));
        assertEquals(row.getId(), service.getLongExtra(UserInput.Column.ID, -1));
        assertTrue(service.getBooleanExtra(ExtraSenderService.INTENT_UPLOAD_USE_MOBILE_DATA, false));
        assertEquals(HistoryListActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formWithoutSummaryOrWithABadEmailIsNotSent() throws Exception {
        Intent open = new Intent(AppHost.context(), ReportActivity.class);
        open.putExtra("category", Constants.CATEGORY_CAMERA);
        final ReportActivity report = AppHost.launch(open);
        EditText email = report.findViewById(R.id.etxt_email);
        email.setText("user@example");
        // With the summary still empty, the empty-input toast comes first even though the address
        // is also malformed.
        report.findViewById(R.id.btn_report_send).performClick();
        assertEquals(report.getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.etxt_summary)).setText("Blurry photos");
        report.findViewById(R.id.btn_report_send).performClick();
        // Once a summary is present, the malformed address is reported as an error on the email
        // field, and no confirmation dialog is ever shown.
        AppHost.waitFor(() -> email.getError() != null);
        assertEquals(report.getString(R.string.toast_email_unreal), email.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
