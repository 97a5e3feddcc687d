/*
 * Checks that choosing an app from the application list opens the report form for that app. The
 * test installs a package with a fixed label and version, opens AppListActivity for
 * CATEGORY_APPLICATION and clicks the row with that label. It then follows the started intent into
 * ReportActivity, whose header must show the label and version.
 */
package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    @Test
    public void pickedAppOpensTheAppIssueForm() throws Exception {
        AppHost.startStandIns();
        Context context = AppHost.context();
        PackageInfo camera = new PackageInfo();
        camera.packageName = "org.example.camera";
        camera.versionName = "2.4.1";
        camera.applicationInfo = new ApplicationInfo();
        camera.applicationInfo.packageName = camera.packageName;
        camera.applicationInfo.nonLocalizedLabel = "Camera Plus";
        // The package manager then reports this package, with its label and version, as installed.
        shadowOf(context.getPackageManager()).installPackage(camera);

        Intent open = new Intent(context, AppListActivity.class);
        open.putExtra("category", Constants.CATEGORY_APPLICATION);
        final AppListActivity list = AppHost.launch(open);
        final ListView listView = list.findViewById(R.id.list_app);
        // The list fills in later, so the test waits until the adapter has rows before searching
        // it.
        AppHost.waitFor(() -> listView.getAdapter().getCount() > 0);
        int position = 0;
        // Rows are matched by label rather than by a fixed position.
        while (!"Camera Plus".equals(((AppListActivity.AppItem) listView.getItemAtPosition(position)).name)) {
            position++;
        }
        shadowOf(listView).performItemClick(position);

        // peek reads the started intent without taking it off the queue, leaving it for
        // AppHost.next.
        Intent report = shadowOf(list).peekNextStartedActivity();
        assertEquals(Constants.CATEGORY_APPLICATION, report.getIntExtra(UserInput.Column.CATEGORY, -1));
        assertEquals("org.example.camera", report.getStringExtra(UserInput.Column.APP_PACKAGE_NAME));
        ReportActivity form = AppHost.next(list);
        TextView app = form.findViewById(R.id.txt_report_app);
        assertEquals(form.getString(R.string.report_app_info, "Camera Plus", "2.4.1"), app.getText().toString());
    }
}
