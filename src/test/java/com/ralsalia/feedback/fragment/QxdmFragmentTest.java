/*
 * Drives the QXDM page through its views under Robolectric. The first test picks the bundled
 * default.cfg and starts logging. It then checks that Diag.cfg in the connectivity log folder
 * matches the asset byte for byte, that the stored QXDM status is on and that the default radio
 * button is locked. It leaves and reopens the page and stops logging through a confirming dialog.
 * The second test writes its own config to external storage, picks it in the chooser and checks
 * that Diag.cfg receives its text. config() is read only after the start button shows Stop.
 */
package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.StorageHelper;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.SMCBaseActivity;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QxdmFragmentTest {

    /**
     * Files.readAllBytes throws when Diag.cfg was never written, so a start that did not produce
     * the file fails the test instead of comparing against empty bytes.
     */
    private static byte[] config(SMCBaseActivity activity) throws Exception {
        return Files.readAllBytes(new File(StorageHelper.getConnectivityLogPath(activity), "Diag.cfg").toPath());
    }

    @Test
    public void bundledConfigStartsAndStopsTheDiagLogger() throws Exception {
        SMCBaseActivity activity = Pages.open("QXDM");
        ListView list = activity.findViewById(R.id.list);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // The same first child of the first row is clicked and then checked for default.cfg, so
        // the bundled config must be listed first.
        assertEquals("default.cfg", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());

        Button start = activity.findViewById(R.id.startButton);
        start.performClick();
        // The label is awaited rather than asserted at once, so the test still holds if the start
        // completes after performClick returns.
        AppHost.waitFor(() -> "Stop".contentEquals(start.getText()));
        // The relative asset path resolves against the working directory, so the test must run
        // from the module folder.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/cfg/default.cfg").toPath()), config(activity));
        assertTrue(SharedPreferencesUtil.getInstance(activity).readQXDMStatus());
        assertFalse(activity.findViewById(R.id.default_RadioButton).isEnabled());

        Pages.pick(activity, "Adb Logcat");
        Pages.pick(activity, "QXDM");
        // The button is looked up again after switching away and back, and it must still read
        // Stop.
        Button stop = activity.findViewById(R.id.startButton);
        assertEquals("Stop", stop.getText().toString());
        stop.performClick();
        Pages.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> "Start".contentEquals(stop.getText()));
        assertFalse(SharedPreferencesUtil.getInstance(activity).readQXDMStatus());
    }

    @Test
    public void externalConfigChosenInTheChooserIsUsed() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        // mkdirs creates the external storage folder if it is missing, because Files.write fails
        // on a missing parent directory.
        sdcard.mkdirs();
        File mine = new File(sdcard, "modem.cfg");
        Files.write(mine.toPath(), "my mask".getBytes(StandardCharsets.UTF_8));

        SMCBaseActivity activity = Pages.open("QXDM");
        activity.findViewById(R.id.external_RadioButton).performClick();
        activity.findViewById(R.id.externalButton).performClick();
        Pages.choose(activity, "modem.cfg");
        // The shown text is the mask_file string directly followed by the full path of the chosen
        // file.
        assertEquals(activity.getString(R.string.mask_file) + mine.getPath(),
                ((TextView) activity.findViewById(R.id.current_file)).getText().toString());

        Button start = activity.findViewById(R.id.startButton);
        start.performClick();
        AppHost.waitFor(() -> "Stop".contentEquals(start.getText()));
        assertEquals("my mask", new String(config(activity), StandardCharsets.UTF_8));
    }
}
