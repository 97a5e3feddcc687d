/*
 * Starts, stops and queries an init service through system properties, and places its config file
 * in the connectivity log folder. runQXDM and stopQXDM write the service name into ctl.start or
 * ctl.stop, and QXDMisRunning reads init's state property for that same name. setCFGFile and
 * isConfigExists share one target path from getConfigFile. Every property call goes through Utils
 * with MyApp.getApp() as the context.
 */
package com.ralsalia.feedback.utils.qxdm;

import android.content.Context;
import android.util.Log;

import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.utils.StorageHelper;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.utils.FileOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Drives the device's diag logger (QXDM log capture). The logger is an init service: it is
 * started and stopped through the ctl.start/ctl.stop properties, init reports its state in
 * init.svc.<name>, and it reads its mask from the config file placed by setCFGFile.
 */
public class QXDMUtil {
    private static final String TAG = "TctFeedback";

    private static final String DIAG_SERVICE = "tct_diag_mdlog";
    /**
     * Resolves to "init.svc.tct_diag_mdlog", the property where init records this service's state.
     */
    private static final String PROP_SERVICE_STATE = "init.svc." + DIAG_SERVICE;
    private static final String PROP_CTL_START = "ctl.start";
    private static final String PROP_CTL_STOP = "ctl.stop";

    private static final String LOCATION_INNEL = "QXDM_INNEL";
    private static final String ASSETS_CFG_FOLDER = "cfg";
    private static final String CONFIG_FILE_NAME = "Diag.cfg";

    public static boolean QXDMisRunning() {
        // Only the exact value "running" counts; states such as "stopped", or "" when the property
        // is unset, give false.
        return "running".equals(Utils.getSystemProperties(MyApp.getApp(), PROP_SERVICE_STATE, ""));
    }

    public static void runQXDM() {
        // Nothing here waits for init to act on the request, so a QXDMisRunning call made right
        // after may still see the old state.
        Utils.setSystemProperties(MyApp.getApp(), PROP_CTL_START, DIAG_SERVICE);
    }

    public static void stopQXDM() {
        Utils.setSystemProperties(MyApp.getApp(), PROP_CTL_STOP, DIAG_SERVICE);
    }

    public static boolean isConfigExists() {
        return getConfigFile(MyApp.getApp()).exists();
    }

    /**
     * Copies the chosen config to where the diag logger reads it. With location "QXDM_INNEL" the
     * name is a file of the assets "cfg" folder; otherwise ("QXDM_extenal") it is a file path.
     */
    public static boolean setCFGFile(Context context, String name, String location) {
        // A null name is rejected before any file is touched. A null location, or any value other
        // than "QXDM_INNEL", takes the file-path branch.
        if (name == null) {
            Log.e(TAG, "QXDMUtil setCFGFile: no config chosen");
            return false;
        }
        File target = getConfigFile(context);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (LOCATION_INNEL.equals(location)) {
                in = context.getAssets().open(ASSETS_CFG_FOLDER + File.separator + name);
            } else {
                in = new FileInputStream(name);
            }
            // mkdirs creates the log folder if it is missing. Its result is not checked, so a
            // failure surfaces as the FileOutputStream exception, which is caught and returns
            // false.
            target.getParentFile().mkdirs();
            // The source is opened first, so a missing source leaves the previous config
            // untouched. Opening the target truncates it, so a copy that fails after this point
            // leaves the old contents gone.
            out = new FileOutputStream(target);
            FileOperation.getInstance().copyFile(in, out);
            Log.i(TAG, "QXDMUtil setCFGFile: " + name + " -> " + target.getPath());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "QXDMUtil setCFGFile failed: " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static File getConfigFile(Context context) {
        // This one file, Diag.cfg inside StorageHelper.getConnectivityLogPath, is both the copy
        // target and the file isConfigExists checks.
        return new File(StorageHelper.getConnectivityLogPath(context), CONFIG_FILE_NAME);
    }
}
