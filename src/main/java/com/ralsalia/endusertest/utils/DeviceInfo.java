/*
 * Gathers device facts for reporting: identifiers, build and hardware properties, radio and sensor
 * states, and installed or running apps. Concrete subclasses supply the software version.
 * Everything else reads Android system services through the context given to the constructor, or
 * reads system properties through SystemPropertiesManager or by reflection on SystemProperties.
 * Many getters return the placeholder "NA" or an empty string when a value is missing, or when its
 * first character is not a letter or digit. Instance methods share the stored context and the
 * cached telephony manager, while the static helpers take a context or need none.
 */
package com.ralsalia.endusertest.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceInfo {
    private TelephonyManager telephonyManager;
    private Context ctx;
    private final static String TAG = "OTF_DeviceInfoUtil";

    /**
     * Signal strength shared by all instances. It starts at -1, and this class only reads it, so
     * any other value has been assigned from outside the class.
     */
    public static int sSignalStrengh = -1;

    private final static String PRODUCT_NAME_SYSTEM_PROPERTY_NAME = "ro.build.product";
    private final static String HWTS_SYSTEM_PROPERTY_NAME = "ro.hardware";
    protected final static String STR_NA = "NA";
    /**
     * Table of {Build.MODEL, product code} rows. getModel consults it only when no usable CU
     * property exists.
     */
    private static final String model2productcode[][] = new String[][]{
            {"BBB100-1", "PRD63116"}
    };

    /**
     * The telephony manager is fetched once here and reused by getIMEI and getSimcardNum. The
     * context is kept for the later service lookups.
     */
    public DeviceInfo(Context ctx) {
        this.ctx = ctx;
        telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public abstract String getSWVersion();

    /**
     * Returns "NA" when the device ID is null or empty. The buffer can never be null here, so only
     * the emptiness test has any effect.
     */
    public String getIMEI() {
        StringBuffer buffer = new StringBuffer();
        String IMEI = telephonyManager.getDeviceId();
        if (IMEI != null) {
            buffer.append(IMEI);
        }
        if (null != buffer && !(TextUtils.isEmpty(buffer))) {
            return buffer.toString();
        } else {
            return STR_NA;
        }
    }

    /**
     * Returns only the first line of the file. The result is null when the file is absent or
     * empty, or when reading fails. The reader is closed in finally whether or not readLine
     * succeeded.
     */
    protected static String readFile(String path) {
        BufferedReader bufferReader = null;
        String optValue = null;

        try {
            File file = new File(path);

            if (file.exists()) {
                bufferReader = new BufferedReader(new FileReader(file));

                optValue = bufferReader.readLine();
                Log.i(TAG, "File node value is " + optValue);
            }
        } catch (IOException e) {
            Log.i(TAG, "readFileNote() throws IOException: " + e);
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    Log.i(TAG, "readFileNote() throws IOException: " + e);
                }
            }
        }

        return optValue;
    }

    /**
     * The pattern is anchored and matches a single character, so only the first character is
     * checked. "A12" passes, while "-12" and "" fail. A null argument throws from matcher.
     */
    public static boolean recogCode(String strReturn) {
        String regEx = "^[a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(strReturn);

        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If SystemPropertiesManager.getCU throws, the result is the initial empty string. A null or
     * empty property becomes "NA", because TextUtils.isEmpty treats null as empty.
     */
    public String getCU() {
        String com_ref="";
        try {
            com_ref = SystemPropertiesManager.getCU();
            if (TextUtils.isEmpty(com_ref) || !recogCode(com_ref))
                com_ref="NA";
            Log.d(TAG, "com_ref : " + com_ref);
        }catch (Exception e){

        }
        return com_ref;
    }

    /**
     * Applies the same first-character test as recogCode, written inline. An empty property
     * becomes "NA", and so does a value like "#123".
     */
    public String getBSN() {
        String strReturn;
        strReturn = SystemPropertiesManager.getBSN();
        if (strReturn.length() < 1) {
            strReturn = "NA";
        }
        String regEx = "^[a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(strReturn);

        if (m.find()) {
            return strReturn;
        } else {
            return "NA";
        }
    }

    /**
     * Counts one SIM when a subscriber ID is readable and zero otherwise, so at most one card is
     * ever reported.
     */
    private int getSimcardNum() {
        int num = 0;
        String simSerious = telephonyManager.getSubscriberId();
        if (simSerious != null) {
            num = 1;
        } else {
            num = 0;
        }
        return num;
    }

    /**
     * Returns null only when the telephony service cannot be obtained; otherwise it returns the
     * SIM operator string.
     */
    public static String getSimOperator(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        return tm.getSimOperator();
    }

    /**
     * Default is empty string, this is mean that an error happened
     **/
    public String getNetworkTypeName() {
        // Only a mobile connection yields text, namely its extra info. Wi-Fi, other network types,
        // and having no active network all give the empty string.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = mConnectivityManager
                .getActiveNetworkInfo();
        String strExtraInfo = "";

        if (null == activeNetworkInfo) {
            Log.i(TAG, "getNetworkTypeName,activeNetworkInfo is null");
            return strExtraInfo;
        }

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            strExtraInfo = activeNetworkInfo.getExtraInfo();

            if (strExtraInfo == null || strExtraInfo.length() <= 0) {
                Log.i(TAG, "NetWorkType,extraInfo is null");
                strExtraInfo = "";
            }
        } else {
            Log.i(TAG, "NetWorkType,isn't mobile,it's:" + activeNetworkInfo.getType());
        }

        return strExtraInfo;
    }

    /**
     * Returns the shared static value exactly as stored.
     */
    public static int getSignalStatus() {
        return sSignalStrengh;
    }

    /**
     * -1 means the WifiManager could not be obtained. Any other result is one of WifiManager's
     * WIFI_STATE_* constants.
     */
    public int getWifiStatus() {
        int wifiStatus = -1;
        WifiManager wifiManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            wifiStatus = wifiManager.getWifiState();
            Log.i(TAG, "Wifi status:" + wifiStatus);
        } else {
            Log.e(TAG, "get WifiManager error");
        }

        return wifiStatus;
    }

    /**
     * true means the "gps" provider is enabled in secure settings. It says nothing about whether a
     * location fix exists.
     */
    public boolean getGPSStatus() {
        boolean gpsStatus;
        gpsStatus = Settings.Secure
                .isLocationProviderEnabled(ctx.getContentResolver(), "gps");

        Log.i(TAG, "GPS status:" + gpsStatus);
        return gpsStatus;
    }

    /**
     * Only STATE_ON counts as enabled. The turning-on and turning-off states report false, and so
     * does a device without an adapter.
     */
    public boolean getBTStatus() {
        boolean btStatus = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (null == bluetoothAdapter) {
            Log.e(TAG, "bluetoothAdapter is null");
            return btStatus;
        }

        btStatus = ((bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) ? true
                : false);

        Log.i(TAG, "BT status:" + btStatus);
        return btStatus;
    }

    public boolean getInfraredStatus() {
        return false;
    }

    /**
     * Reports whether a light sensor exists, not whether it is active.
     */
    public boolean getLightSensorStatus() {
        boolean lsStatus = false;
        SensorManager sm = (SensorManager) ctx
                .getSystemService(Context.SENSOR_SERVICE);

        Sensor lsSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (lsSensor != null) {
            lsStatus = true;
        } else {
            lsStatus = false;
        }

        Log.i(TAG, "Light Sensor status:" + lsStatus);
        return lsStatus;
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection. Any failure in finding or
     * invoking it yields "".
     */
    public static String getProductName() {
        String strProductName = "";
        try {
            Class<?> c1 = Class.forName("android.os.SystemProperties");
            Method med = c1.getDeclaredMethod("get", new Class[]{String.class});
            // get is static, so it is invoked without an instance.
            strProductName = (String) med.invoke(null, new Object[]{PRODUCT_NAME_SYSTEM_PROPERTY_NAME});
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            strProductName = "";
        }
        return strProductName;
    }

    /**
     * Performs the same reflective lookup as getProductName, but for the hardware property, and
     * also returns "" on any failure.
     */
    public String getHWTS() {
        String strHWTS = "";
        try {
            Class<?> c1 = Class.forName("android.os.SystemProperties");
            Method med = c1.getDeclaredMethod("get", new Class[]{String.class});
            strHWTS = (String) med.invoke(null, new Object[]{HWTS_SYSTEM_PROPERTY_NAME});
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            strHWTS = "";
        }
        return strHWTS;
    }

    /**
     * Fetches a new telephony manager instead of using the cached one. The number can be null when
     * the device does not know it.
     */
    public String getPhoneNumber() {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number();
    }
    public List<String> getCompleteAPKList() {
        PackageManager mPackageManager = ctx.getPackageManager();
        List<PackageInfo> mAllApps = mPackageManager.getInstalledPackages(0);

        List<String> mCompleteApkNames = new ArrayList<String>();

        // Collects each installed package name in the order PackageManager returns them. Null or
        // empty names are logged and skipped.
        for (PackageInfo res : mAllApps) {
            ApplicationInfo applicationInfo = res.applicationInfo;

            if ((null != res.packageName)
                    && (res.packageName.length() > 0)) {
                mCompleteApkNames.add(res.packageName);
            } else {
                Log.i(TAG, "getCompleteAPKList,res.packageName error");
            }
        }

        return mCompleteApkNames;
    }

    public List<String> getRunningAPKList() {
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        List<String> mRunningApkNames = new ArrayList<String>();

        // Process names can differ from package names, for example by carrying a ":suffix" for a
        // secondary process.
        for (ActivityManager.RunningAppProcessInfo rapi : infos) {
            mRunningApkNames.add(rapi.processName);
        }

        return mRunningApkNames;
    }

    /**
     * Concatenates "label/version/" for each package flagged FLAG_SYSTEM. For example, "Phone" 1.0
     * and "Clock" 2 give "Phone/1.0/Clock/2/". A null versionName appears as the text "null".
     */
    public static String getSystemAPPName(Context context) {
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            PackageInfo p = (PackageInfo) list.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                String syatemApp = p.applicationInfo.loadLabel(
                        context.getPackageManager()).toString()
                        + "/" + p.versionName + "/";
                sb.append(syatemApp);
            }
        }
        return sb.toString();
    }

    public static String getInstallAPPName(Context context) {
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            PackageInfo p = (PackageInfo) list.get(i);
            // Inverse of the test in getSystemAPPName: only packages without FLAG_SYSTEM are
            // listed, in the same format.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String syatemApp = p.applicationInfo.loadLabel(
                        context.getPackageManager()).toString()
                        + "/" + p.versionName + "/";
                sb.append(syatemApp);
            }
        }
        return sb.toString();
    }

    public static String getHeavryAPPName(Context context) {
        ActivityManager am = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        StringBuilder sb = new StringBuilder();
        List<ActivityManager.RunningAppProcessInfo> runningTasks = am.getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        int count = 0;

        // Caps the walk at the first 10 processes; with 4 running, count is 4.
        if (runningTasks.size() > 10) {
            count = 10;
        } else {
            count = runningTasks.size();
        }
        for (int j = 0; j < count; j++) {
            boolean is = false;
            // A process name that is not an installed package throws NameNotFoundException. In
            // that case the raw process name plus "/" is appended instead of the label and
            // version.
            try {
                PackageInfo p = pm.getPackageInfo(runningTasks.get(j).processName.toString(), 0);
                String syatemApp = p.applicationInfo.loadLabel(
                        context.getPackageManager()).toString()
                        + "/" + p.versionName + "/";
                sb.append(syatemApp);
            } catch (PackageManager.NameNotFoundException e) {
                is = true;
                e.printStackTrace();
            }
            if (is) {
                sb.append(runningTasks.get(j).processName.toString() + "/");
            }
            Log.d("SNS", runningTasks.get(j).processName.toString());
        }
        return sb.toString();
    }


    /**
     * Returns "unknow" when the lookup throws. A package without a versionName yields null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "unknow";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getHWVersion() {
        // Any exception, including matcher rejecting a null property, gives "NA". A value whose
        // first character is not a letter or digit also becomes "NA".
        try {
            String encoded;
            encoded = SystemPropertiesManager.getPTH();
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]");
            Matcher matcher = pattern.matcher(encoded);
            if (!matcher.find()) {
                encoded = "NA";
            }
            return encoded;
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * Prefers the CU property and joins its first two dash-separated parts, so "ABC-12-X" becomes
     * "ABC12" and "ABC" stays "ABC". Without a usable CU, Build.MODEL is used, replaced by its
     * code when it matches a table row. An empty result becomes "NA".
     */
    public static String getModel () {
        int i;
        String prd = SystemPropertiesManager.getCU();
        if (prd == null || prd.isEmpty() || prd.equals("NA")) {
            prd = Build.MODEL;
            // The loop does not stop at a match, so later rows are compared against the already
            // replaced value.
            for (i = 0; i < model2productcode.length; i ++) {
                if (prd.equals(model2productcode[i][0])) {
                    prd = model2productcode[i][1];
                }
            }
        } else {
            // A leading dash leaves parts[0] empty, so "-XY" becomes "XY".
            String[] parts = prd.split("-");
            prd = parts[0];
            if (parts.length >= 2 && !parts[1].isEmpty()) {
                prd = prd + parts[1];
            }
        }
        if (prd.isEmpty()) {
            prd = "NA";
        }
        Log.d(TAG, "getModel: " + "get model as " + prd);
        return prd;
    }
}
