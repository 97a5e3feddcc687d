package com.ralsalia.feedback.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemProperties;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.StorageHelper;
import com.ralsalia.feedback.Pages;
import com.ralsalia.feedback.activity.QxdmConfigChooserActivity;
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

    private static final String SERVICE = "tct_diag_mdlog";

    /** Plays init: once the app asks for the diag service through ctl.start/ctl.stop, init reports its new state. */
    private static void initFollows(String ctl, String state) throws InterruptedException {
        AppHost.waitFor(() -> SERVICE.equals(SystemProperties.get(ctl)));
        SystemProperties.set("init.svc." + SERVICE, state);
    }

    private static byte[] config(SMCBaseActivity activity) throws Exception {
        return Files.readAllBytes(new File(StorageHelper.getConnectivityLogPath(activity), "Diag.cfg").toPath());
    }

    @Test
    public void bundledConfigStartsAndStopsTheDiagLogger() throws Exception {
        SMCBaseActivity activity = Pages.open("QXDM");
        ListView list = activity.findViewById(R.id.list);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("default.cfg", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());

        Button start = activity.findViewById(R.id.startButton);
        start.performClick();
        initFollows("ctl.start", "running");
        AppHost.waitFor(() -> "Stop".contentEquals(start.getText()));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/cfg/default.cfg").toPath()), config(activity));
        assertTrue(SharedPreferencesUtil.getInstance(activity).readQXDMStatus());
        assertFalse(activity.findViewById(R.id.default_RadioButton).isEnabled());

        start.performClick();
        Pages.press(DialogInterface.BUTTON_POSITIVE);
        initFollows("ctl.stop", "stopped");
        AppHost.waitFor(() -> "Start".contentEquals(start.getText()));
        assertFalse(SharedPreferencesUtil.getInstance(activity).readQXDMStatus());
    }

    @Test
    public void externalConfigChosenInTheChooserIsUsed() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        File mine = new File(sdcard, "modem.cfg");
        Files.write(mine.toPath(), "my mask".getBytes(StandardCharsets.UTF_8));

        SMCBaseActivity activity = Pages.open("QXDM");
        activity.findViewById(R.id.external_RadioButton).performClick();
        activity.findViewById(R.id.externalButton).performClick();
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        QxdmConfigChooserActivity chooser = AppHost.next(activity);
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("sdcard0", files.getAdapter().getItem(0));
        shadowOf(files).performItemClick(0);
        assertEquals("..", files.getAdapter().getItem(0));
        shadowOf(files).performItemClick(1 + java.util.Arrays.asList(sdcard.list()).indexOf("modem.cfg"));
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(mine.getPath(), ((TextView) activity.findViewById(R.id.current_file)).getText().toString()
                .substring(activity.getString(R.string.mask_file).length()));

        Button start = activity.findViewById(R.id.startButton);
        start.performClick();
        initFollows("ctl.start", "running");
        AppHost.waitFor(() -> "Stop".contentEquals(start.getText()));
        assertEquals("my mask", new String(config(activity), StandardCharsets.UTF_8));
    }
}
