/*
 * Checks a server for a newer build of this app, reuses a cached APK or downloads one through the
 * system DownloadManager, and hands it to AutoInstallManager for installation. checkUpdate sends a
 * request whose JSON reply arrives in callback, which fills appUrl, appDescription, appSize and
 * appVersionName and reports through OnApkUpdate, so the Context must implement that interface to
 * hear any result. doDownload relies on those fields, so it should run only after OnNewApk has
 * fired. The id of the last queued download is kept in default SharedPreferences under
 * SHARED_DOWNLOAD_ID, which lets queryDownloadStatus refuse a second download while one is still
 * active.
 */
package com.ralsalia.endusertest.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.interfaces.AutoInstallManager;
import com.ralsalia.endusertest.interfaces.OnInstalledPackaged;
import com.ralsalia.endusertest.net.VolleyRequest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdateManager {

    private static final String TAG = "OTF_" + AutoUpdateManager.class.getSimpleName();

    private Context ctx;

    private DownloadManager downloadManager;

    protected String versionName;

    private int versionCode;

    private String packageName;

    private SharedPreferences sharePre;

    /**
     * Static so getDownloadName can give the file name without an instance; it is overwritten by
     * the callback when a cached APK is found and by every doDownload call.
     */
    private static String downloadName;

    private int status;

    private static final int STATUS_CHECKING = 0;

    private static final int STATUS_DOWNLOADING = 1;

    public static final String SHARED_DOWNLOAD_ID = "DOWNLOAD_ID";

    private String appUrl;

    private String appVersionName;

    private String appDescription;

    private int appSize;

    private String appSizeStr;

    private SpannableStringBuilder appSizeStrBuilder;

    /**
     * Reads this app's package name and version and looks up DownloadManager and the default
     * preferences; any failure is only printed, leaving those fields unset.
     */
    public AutoUpdateManager(Context ctx) {
        this.ctx = ctx;
        try {
            downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            packageName = pi.packageName;
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            sharePre = PreferenceManager.getDefaultSharedPreferences(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 网络请求结果回调的实现
     */
    private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {

        // Receives the reply to the request made in checkUpdate, where what is the request code
        // passed there (0); other codes are ignored. msg is either the literal "error" or the
        // server's JSON body.
        @Override
        public void result(int what, String msg) {

            switch (what) {
                case 0:
                    // 网络访问出错的处理
                    if (msg.equals("error")) {
                        if (ctx instanceof OnApkUpdate) {
                            ((OnApkUpdate) ctx).OnException();
                        }
                        return;
                    }
                    try {
                        JSONObject resultObject = new JSONObject(msg);
                        // getJSONArray throws JSONException when "apps" is missing or not an
                        // array, which reaches the catch below and reports OnException rather than
                        // OnNoApk.
                        JSONArray appsArray = resultObject.getJSONArray("apps");

                        // 服务端返回的apps为空表示无新apk
                        if (appsArray == null || appsArray.length() == 0) {
                            if (ctx instanceof OnApkUpdate) {
                                ((OnApkUpdate) ctx).OnNoApk();
                            }
                            return;
                        }

                        // Only the first entry is used; any later entries are ignored.
                        JSONObject appObject = appsArray.getJSONObject(0);
                        if (appObject == null || appObject.isNull("appUrl")) {
                            if (ctx instanceof OnApkUpdate) {
                                ((OnApkUpdate) ctx).OnNoApk();
                            }
                            return;
                        } else {
                            // Once appUrl exists, description, appSize and versionName are
                            // required; a missing one throws JSONException, and the fields already
                            // assigned keep their new values.
                            appUrl = appObject.getString("appUrl");
                            appDescription = appObject.getString("description");
                            appSize = appObject.getInt("appSize");
                            appVersionName = appObject.getString("versionName");
                            // 将请求到的最新版本的信息值主动匹配到Downloads文件夹下
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + appDescription + ".apk");
                            // 在某些情况下可能该apk已经下载好了，直接检查版本，不必触发一次下载
                            if (file.exists()) {

                                // Same naming rule doDownload uses, spaces turned to underscores,
                                // e.g. "My App" gives "My_App.apk".
                                downloadName = (appDescription + ".apk").replace(" ", "_");
                                String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + downloadName;

                                PackageManager pm = ctx.getPackageManager();
                                // Parses the archive for its activities and signing certificates;
                                // packageInfo is null when the file cannot be parsed as an APK,
                                // which leaves isBuddy false.
                                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                                boolean isBuddy = false;
                                if (packageInfo != null) {
                                    // The archive counts as this app only if one of its activities
                                    // belongs to package com.ralsalia.endusertest.
                                    for (ActivityInfo activityInfo : packageInfo.activities) {
                                        if (activityInfo.packageName.equals("com.ralsalia.endusertest")) {
                                            isBuddy = true;
                                            break;
                                        }
                                    }
                                }
                                // The cached file is installed only if its byte length equals
                                // appSize, it is this app, its version is the advertised one and
                                // its certificates match this app's; isBuddy is tested before
                                // packageInfo is read, so a null packageInfo never reaches
                                // versionName.
                                if (file.length() == appSize && isBuddy && packageInfo.versionName.equals(appVersionName) && hasSameSignatures(ctx, packageInfo)) {
                                    // A true result ends the callback here without calling
                                    // OnNewApk.
                                    boolean installed = AutoUpdateManager.autoInstallAPk(ctx, apkPath);
                                    if (installed) {
                                        return;
                                    }
                                    // not installed: drop it and offer the download below
                                    file.delete();
                                } else {
                                    // A file that fails any check is removed so the download
                                    // offered below starts clean.
                                    file.delete();
                                }
                            }
                            if (appUrl == null || TextUtils.isEmpty(appUrl)) {
                                if (ctx instanceof OnApkUpdate) {
                                    ((OnApkUpdate) ctx).OnNoApk();
                                }
                                return;
                            } else {
                                // Builds the dialog text with the size in megabytes, e.g. appSize
                                // 3,670,016 bytes / 1024 / 1024 = 3.5, rounded half up to two
                                // places, giving "3.5 MB", whose place in the formatted message is
                                // then coloured.
                                if (appSize > 0) {
                                    try {
                                        float size = ((float) appSize) / 1024 / 1024;
                                        BigDecimal dd = new BigDecimal(size);
                                        size = dd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                        appSizeStr = size + " " + "MB";
                                        appSizeStrBuilder = new SpannableStringBuilder();
                                        appSizeStrBuilder.append(String.format(ctx.getString(R.string.sns_dialog_new_apk), appSizeStr));
                                        // If the size text is not found, startIndex is -1 and
                                        // setSpan throws, which the catch below turns into the
                                        // plain text without a size.
                                        int startIndex = appSizeStrBuilder.toString().indexOf(appSizeStr);
                                        int endIndex = startIndex + String.valueOf(appSizeStr).length();
                                        appSizeStrBuilder.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.app_size_text_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        appSizeStrBuilder = new SpannableStringBuilder();
                                        // Fallback without a size: the size slot gets an empty
                                        // string and any parentheses in the formatted message are
                                        // removed.
                                        appSizeStrBuilder.append(String.format(ctx.getString(R.string.sns_dialog_new_apk), "").replace("(", "").replace(")", ""));
                                    }
                                } else {
                                    // A zero or negative appSize uses the same plain text.
                                    appSizeStrBuilder = new SpannableStringBuilder();
                                    appSizeStrBuilder.append(String.format(ctx.getString(R.string.sns_dialog_new_apk), "").replace("(", "").replace(")", ""));
                                }
                                // OnNewApk is the only signal that appUrl and appSizeStrBuilder
                                // are ready for doDownload and the dialog.
                                if (ctx instanceof OnApkUpdate) {
                                    ((OnApkUpdate) ctx).OnNewApk();
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        if (ctx instanceof OnApkUpdate) {
                            ((OnApkUpdate) ctx).OnException();
                        }

                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    /**
     * Starts the asynchronous version check; the outcome arrives only through callback.
     */
    public void checkUpdate() {
        new VolleyRequest(ctx, callback, 0).doCheckApkVersion();
    }

    /**
     * Queues appUrl with DownloadManager into the public Downloads folder unless the stored
     * download is still paused, pending or running; every exception, such as a null appUrl before
     * a check has succeeded, is logged and swallowed.
     */
    public void doDownload() {
        try {

            if (!queryDownloadStatus()) {
                Log.d(TAG, "Is downloading or pending .");
                return;
            }
            Log.d(TAG, "Request apk download task, URL:" + appUrl);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appUrl));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setVisibleInDownloadsUi(false);
            // The file name comes from the description, defaulting to CustomerVoice.apk, appending
            // .apk when absent and turning spaces into underscores, e.g. "App v2" becomes
            // "App_v2.apk".
            if (appDescription == null || TextUtils.isEmpty(appDescription)) {
                downloadName = "CustomerVoice.apk";
            } else {
                if (!appDescription.contains(".apk")) {
                    downloadName = (appDescription + ".apk").replace(" ", "_");
                } else {
                    downloadName = appDescription.replace(" ", "_");
                }
            }
            File externalFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // When the Downloads folder is missing, nothing is queued and no error is reported.
            if (externalFileDir.exists() && externalFileDir.isDirectory()) {
                String downloadApkFilePath = externalFileDir.getPath() + File.separator + downloadName;
                File downloadApkFile = new File(downloadApkFilePath.toString());
                Log.d(TAG, "doDownload file can read" + downloadApkFile.canRead() + ", " + downloadApkFile.canWrite());
                // A leftover file with the same name is deleted before the new download is queued.
                if (downloadApkFile.exists()) {
                    downloadApkFile.delete();
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadName);
                request.allowScanningByMediaScanner();
                request.setMimeType("application/vnd.android.package-archive");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                long downloadid = downloadManager.enqueue(request);
                Log.d(TAG, "Put download task to DownloadManager. download id :" + downloadid);
                // commit writes synchronously, so queryDownloadStatus sees this id even if the
                // process ends right after.
                sharePre.edit().putLong(SHARED_DOWNLOAD_ID, downloadid).commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "Occur exception when do download apk", e);
        }
    }

    /**
     * Returns true when a new download may start: no matching row, or a finished or failed
     * download, which is then removed from DownloadManager together with the stored id. Paused,
     * pending or running shows a toast and returns false; any other status returns false without a
     * toast.
     */
    protected boolean queryDownloadStatus() {
        boolean val = false;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(sharePre.getLong(SHARED_DOWNLOAD_ID, 0)); // 设置查询过滤的条件queryDownloadStatus只能用来查询下载进度
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Toast.makeText(ctx, R.string.toast_downloading, Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_PENDING:
                    Toast.makeText(ctx, R.string.toast_downloading, Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Toast.makeText(ctx, R.string.toast_downloading, Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 清除已下载的内容，重新下载
                    downloadManager.remove(sharePre.getLong(SHARED_DOWNLOAD_ID, 0));
                    sharePre.edit().remove(SHARED_DOWNLOAD_ID).commit();
                    val = true;
                    break;
                case DownloadManager.STATUS_FAILED:
                    downloadManager.remove(sharePre.getLong(SHARED_DOWNLOAD_ID, 0));
                    sharePre.edit().remove(SHARED_DOWNLOAD_ID).commit();
                    val = true;
                    break;
                default:
                    break;
            }
        } else {
            val = true;
        }
        // The cursor is closed on every path before the result is returned.
        if (c != null) {
            c.close();
        }
        return val;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getAppSize() {
        return appSize;
    }

    public String getAppSizeStr() {
        return appSizeStr;
    }

    public void setAppSizeStr(String appSizeStr) {
        this.appSizeStr = appSizeStr;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public static String getDownloadName() {
        return downloadName;
    }

    /**
     * True only when the Wi-Fi radio is enabled and the Wi-Fi network is connected; an enabled but
     * unconnected radio gives false.
     */
    public static boolean isWifiEnable(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info.isConnected();
        }
        return false;
    }

    /**
     * Compares this app's signing certificates with the archive's as whole arrays, so count and
     * order must match; a missing or empty array, or this package not being found, gives false.
     */
    private static boolean hasSameSignatures(Context context, PackageInfo archiveInfo) {
        try {
            Signature[] own = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature[] archive = archiveInfo.signatures;
            return own != null && archive != null && archive.length > 0 && Arrays.equals(own, archive);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the APK to AutoInstallManager and returns true as soon as installPackage returns,
     * before the install result is known; the listener deletes the file only when the return code
     * is 1. Reflection errors are printed and give false.
     */
    public static boolean autoInstallAPk(Context context, final String apkFilePath) {

        Log.d(TAG, "Install...");
        try {
            AutoInstallManager am = new AutoInstallManager(context);
            am.setOnInstalledPackaged(new OnInstalledPackaged() {
                @Override
                public boolean packageInstalled(String packageName, int returnCode) {
                    if (1 == returnCode) {
                        Log.d(TAG, "Install succeeded");
                        // 删除已安装好的apk
                        File file = new File(apkFilePath);
                        file.delete();

                        return true;
                    } else {
                        Log.d(TAG, "Install failed: " + returnCode);
                        return false;
                    }
                }
            });
            am.installPackage(apkFilePath);
            // The install has started; the listener deletes the apk once it succeeded.
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Callbacks the Context given to the constructor must implement to learn the check result: a
     * network or JSON error, nothing offered, or a new APK ready to download.
     */
    public interface OnApkUpdate {
        void OnException();

        void OnNoApk();

        void OnNewApk();
    }

}
