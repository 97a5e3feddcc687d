/*
 * Static helpers for an issue-reporting app: date and time formatting and parsing, file and
 * directory handling, key-value property files, media duration text, platform settings read
 * through reflection, a periodic background job, and models and storage paths for issue categories
 * and attachments. The methods are stateless and each call builds its own formatter or builder, so
 * nothing is shared between calls. buildExtraZipFilePath is the main chain: it gets a file name
 * from buildExtraName and chooses a directory from the comment status. When the issue has no root
 * directory yet, it creates one through buildIssueRootName (device id plus time) and saves it to
 * the database. formatDuration relies on productTime for each field, and writeBootCompleteInfo
 * appends text through writeMsg2File.
 */
package com.ralsalia.endusertest.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.CategoryModel;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.JobSchedulerService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * Formatters here are built without a Locale, so they use the device default locale and time zone;
 * month names from TIME_PATTERN_2 and TIME_PATTERN_10 therefore come out in the device language.
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class Utils {
    public static final String TIME_PATTERN = "yyyyyy MMMM dddd HHHH mmmm";
    public static final String TIME_PATTERN_1 = "yyyy-MM-dd HH:mm";
    public static final String TIME_PATTERN_2 = "MMMM dd, yyyy, HH:mm";
    public static final String TIME_PATTERN_3 = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_PATTERN_4 = "yyyy-MM-dd";
    // A single S prints milliseconds with no padding, so 5 ms gives "5" and 123 ms gives "123",
    // and strings built with this pattern vary in length by up to two characters.
    public static final String TIME_PATTERN_5 = "yyyyMMddHHmmssS";
    public static final String TIME_PATTERN_6 = "yyyy-MM-dd HH:mm:ss.S";
    public static final String TIME_PATTERN_7 = "yyyy年MM月dd日 HH:mm";
    public static final String TIME_PATTERN_8 = "HH:mm";
    public static final String TIME_PATTERN_9 = "yyyy-MM-dd_HH:mm:ss";
    public static final String TIME_PATTERN_10 = "MMMM dd, yyyy";
    public static final String TIME_PATTERN_11 = "yyyyMMdd_HHmmss_Z";
    // 5 * 60 * 1000 = 300000 ms, the period requested for the background job.
    private static final long JOBSCHEDULER_TIME = 5*60*1000;
    // Scheduling again with the same job id replaces the pending job, so repeated calls to
    // startJobScheduler keep a single job.
    private static final int JOBSCHEDULER_ID = 1;
    private static final String TAG = "OTF_Utils";
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; the value also forms part of every issue
        // root directory name built by buildIssueRootName.
        return telephonyManager.getDeviceId();
    }

    public static String getFormattedDateString(long timestamp) {
        Date date = new Date(timestamp);
        // Gives a 14-digit local-time stamp such as yyyyMMddHHmmss, with no separators and no
        // milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(date);
    }

    /**
     * Transform long time to string
     *
     * @param timeInLong format specific time, the unit is millisecond
     * @param timePattern the pattern of time which you want to transform
     * @return string format time
     */
    public static String timeLongToString(long timeInLong, String timePattern) {
        // A new formatter per call keeps concurrent callers apart, since SimpleDateFormat holds
        // parse state; format(Object) treats the long as milliseconds since the epoch.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timePattern);
        return simpleDateFormat.format(timeInLong);
    }

    /**
     * Transform Date to string
     *
     * @param time the date to format
     * @param timePattern the pattern of time which you want to transform
     * @return string format time
     */
    public static String timeDateToString(Date time, String timePattern) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(timePattern);
        return mSimpleDateFormat.format(time);
    }

    /**
     * Compare two string dates parsed with the given pattern
     *
     * @param timePattern the pattern of time which you want to transform
     * @return If specifiedDate greater date return -1, specifiedDate less than
     * date return 1, else return 0
     */
    public static int compareDate(String date, String specifiedDate, String timePattern) {
        // Both strings must match the same pattern; a value that fails to parse ends the try at
        // once, before any comparison.
        DateFormat simpleDateFormat = new SimpleDateFormat(timePattern);
        Date dateA;
        Date dateB;
        try {
            dateA = simpleDateFormat.parse(date);
            dateB = simpleDateFormat.parse(specifiedDate);
            // Example: with pattern yyyy-MM-dd, "2-01-02" against "2-01-01" returns 1, and the
            // reverse order returns -1.
            if (dateA.getTime() > dateB.getTime()) {
                return 1;
            } else if (dateA.getTime() < dateB.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Occur exception when parse string to date");
        }

        // A parse failure also returns 0, so callers cannot tell an unparsable input from two
        // equal dates.
        return 0;
    }

    /**
     * parse string time to long from specific for string
     *
     * @param stringTime string time
     * @param timePattern time pattern for stringTime
     * @return 0 if parse exception occur
     */
    public static long parseStringTimeToLong(String stringTime, String timePattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timePattern);
        // Stays 0 on a ParseException, which is the same value as the epoch instant, so 0 doubles
        // as the failure marker.
        long longTime = 0;
        try {
            longTime = simpleDateFormat.parse(stringTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return longTime;
    }

    public static String getSystemSettingTimePattern(Context context) {
        String timePattern = null;

        // The time part follows the device 12- or 24-hour setting; the date part is always fixed
        // to TIME_PATTERN_4.
        DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(context);
        if (timeFormat instanceof SimpleDateFormat) {
            SimpleDateFormat timeFormat12 = (SimpleDateFormat) timeFormat;
            timePattern = timeFormat12.toPattern();
        }

        return TIME_PATTERN_4 + " " + timePattern;
    }

    public static void deleteAllFileOrDic(File file) {
        // A missing path is a no-op; a plain file is deleted directly without listing.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        // Children are deleted depth-first before their parent, because File.delete only removes
        // an empty directory.
        File[] fileArray = file.listFiles();
        for (int i = 0; i < fileArray.length; i++) {
            deleteAllFileOrDic(fileArray[i]);
        }
        file.delete();
    }

    public static long getTimestampAfterNowMinute(long currentTime, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        // Calendar is lenient by default, so minutes outside 0 to 59 roll into hours and days:
        // 10:55 plus 10 sets minute 65 and yields 11:05. A negative value moves back in time.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minute);

        return calendar.getTimeInMillis();
    }

    public static boolean isTimestampAfterMinute(long timestamp, int minute) {
        long subValue = System.currentTimeMillis() - timestamp;
        // Integer division drops the sub-second part. With minute 5, an elapsed 5 min 0.9 s gives
        // minutes 5 and seconds 0, so the result is false; at 5 min 1 s it is true. A timestamp in
        // the future gives a negative gap and returns false.
        int minutes = (int)(subValue / 1000 / 60);
        int seconds = (int)(subValue / 1000 % 60);
        if (minutes > minute || (minutes == minute && seconds > 0)) {
            return true;
        }

        return false;
    }

    public static List<File> sortArray(File[] fileArray) {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (fileArray == null || fileArray.length == 0) {
            return null;
        }

        // Arrays.asList is a view backed by the given array, so the sort also reorders the
        // caller's array.
        List<File> retArray = Arrays.asList(fileArray);
        Collections.sort(retArray, new Comparator<File>() {
            public int compare(File oldfile, File newfile) {
                // Reversed comparison: a newer lastModified sorts first, so index 0 holds the most
                // recently modified file.
                if (oldfile.lastModified() < newfile.lastModified()) {
                    return 1;
                } else if (oldfile.lastModified() == newfile.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return retArray;
    }

    public static SpannableStringBuilder contentSpannableColor(Context ctx,String content,Object date,int color){
        String dateS=date.toString();
        SpannableStringBuilder style=new SpannableStringBuilder();
        style.append(content).append(" ").append(dateS);
        // the colored part is the text appended last
        int start=style.length()-dateS.length();
        // Example: content "Sent" with date "12:30" builds "Sent 12:30"; the length is 10, so
        // start is 5 and end is 10, and only the date is colored. date must not be null because
        // toString is called on it.
        int end=start+dateS.length();
        style.setSpan(new ForegroundColorSpan(color),start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }
    
    public static boolean isCrashReboot(Context context) {
    	long screenOn = SharedPreferenceUtil.readPreviousBootTime(context);
    	long lastScreenOn = SharedPreferenceUtil.readLastBootTime(context);
    	long lastScreenOff = SharedPreferenceUtil.readShutdownTime(context);
    	boolean flag = SharedPreferenceUtil.readRebootFlag(context);
        // The stored reboot flag is used only when the previous boot time is earlier than the last
        // boot time and the saved shutdown time is not after the previous boot. Example: previous
        // 100, last 200, shutdown 90 returns the flag; shutdown 150 returns false.
        if ((screenOn < lastScreenOn) && (lastScreenOff <= screenOn)) {
        	return flag;
        } else {
        	return false;
        }
    }
    
    public static String getIssueAttachPath(Context ctx, UserInput userInput) {
        String attachPath = StorageHelper.getIssueStoragePath(ctx) + File.separator
                + userInput.getRootDir() + File.separator + "attach";
        String noMediaAttachPath = StorageHelper.getIssueStoragePath(ctx) + File.separator
                + userInput.getRootDir() + File.separator + ".nomedia";
        // Only the attach directory is tested; when it is absent, the .nomedia path is returned
        // whether or not it exists.
        if (new File(attachPath).exists()) {
            return attachPath;
        }

        return noMediaAttachPath;
    }

    public static void startJobScheduler(Context context) {
        JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The component must match the service declared for the job in the manifest, or schedule
        // rejects the job.
        JobInfo.Builder builder = new JobInfo.Builder(JOBSCHEDULER_ID,
                new ComponentName(context.getPackageName(),JobSchedulerService.class.getName()));
        // A persisted job survives reboot, which needs the boot-completed permission; the job also
        // runs only on an unmetered network.
        builder.setPersisted(true);
        builder.setPeriodic(JOBSCHEDULER_TIME);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED );
        mJobScheduler.schedule(builder.build());
    }

    public static String buildIssueRootName(Context context, String issueId) {
        StringBuilder rootName = new StringBuilder();
        // An empty or null issue id leaves the prefix out, giving "<imei>_<millis>" instead of
        // "<issueId>_<imei>_<millis>"; the time suffix keeps names unique per millisecond for one
        // device.
        if (!TextUtils.isEmpty(issueId)) {
            rootName.append(issueId).append("_");
        }
        rootName.append(Utils.getIMEI(context)).append("_").append(System.currentTimeMillis());
        return rootName.toString();
    }

    public static boolean setPropertyValue(String filePath, String key, String value){
        if(TextUtils.isEmpty(filePath)){
            Log.e(TAG,"setPropertyValue failed, file path is empty");
            return false;
        }
        try{
            Properties prop = new Properties();
            // The file must already exist, because opening it for reading throws and the method
            // then returns false.
            FileInputStream instream = new FileInputStream(filePath);
            prop.load(instream);
            instream.close();
            // The whole file is read, one key is changed, and the whole file is written back;
            // store rewrites every entry, so comment lines and entry order in the file are not
            // kept.
            prop.setProperty(key, value);
            FileOutputStream fos = new FileOutputStream(filePath);
            prop.store(fos, null);
            fos.close();
            Log.i(TAG,"setPropertyValue finish");
            return true;
        }catch(Exception e){
            Log.e(TAG,"setPropertyValue exception :",e);
            return false;
        }
    }

    public static String getPropertyValue(String filePath, String key){
        if(TextUtils.isEmpty(filePath)){
            Log.e(TAG,"getPropertyValue failed, file path is empty");
            // Failure returns a single space, not null or empty; a missing key still returns null
            // from getProperty.
            return " ";
        }
        Properties pro = new Properties();
        try (InputStream in = new BufferedInputStream(new FileInputStream(filePath))) {
            pro.load(in);
            // try-with-resources closes the stream whether loading succeeds or throws.
            return pro.getProperty(key);
        } catch (Exception e) {
            Log.e(TAG,"getPropertyValue exception :",e);
            return " ";
        }
    }

    private static boolean writeMsg2File(File destFile, String msg) {
        boolean val = false;
        try {
            // createNewFile needs the parent directory to exist; otherwise it throws and the
            // method returns false.
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            // The true flag opens the file in append mode, so each message is added after earlier
            // ones with no separator inserted.
            FileOutputStream mFOS = new FileOutputStream(destFile, true);
            mFOS.write(msg.getBytes());
            mFOS.close();
            val = true;
        } catch (Exception e) {
            Log.e(TAG,"Exception occur while writing file...",e);
        }

        return val;
    }
    
    public static boolean writeBootCompleteInfo(Context context, String msg) {
        // Appends msg exactly as given, so any line break between entries must come from the
        // caller.
        File destFile = new File(StorageHelper.getBootCompleteInfoFilePath(context));
        return writeMsg2File(destFile, msg);
    }
    
    public static String getVideoDuration(String videoPath) {
    	String duration = "";
        MediaPlayer mediaPlayer = new MediaPlayer();
    	try {
            mediaPlayer.setDataSource(videoPath);
            // prepare loads the source synchronously and throws IOException for an unreadable
            // path, which leaves the result as "".
            mediaPlayer.prepare();
            int time = mediaPlayer.getDuration();
            duration = formatDuration(time);
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            // release runs in finally so the player's native resources are freed on every path,
            // including a failed prepare.
            mediaPlayer.release();
        }
    	return duration;
    }

    public static String formatDuration(int dur) {
        StringBuilder sbBuilder = new StringBuilder();
        // Milliseconds are truncated. Example: 3725000 ms gives 3725 s, then h 1, m 2, s 5, so
        // "01:02:05"; 125000 ms gives "02:05"; 45000 ms gives "00:45".
        int durS = dur/1000;
            int h,m, s = 0;
            if (durS >= 3600) {
                h = durS/3600;//时
                m = (durS%3600)/60;//分
                s = (durS%3600)%60;//秒
                sbBuilder.append(productTime(h, true));
                sbBuilder.append(productTime(m, true));
                sbBuilder.append(productTime(s, false));
            } else  if (durS < 3600 && durS >= 60) {
                m = durS/60;//分
                s = durS%60;//秒
                sbBuilder.append(productTime(m, true));
                sbBuilder.append(productTime(s, false));
            } else {
                m = 0;
                sbBuilder.append(productTime(m, true));
                sbBuilder.append(productTime(durS, false));
            }
        Log.i(TAG, " sbBuilder:" + sbBuilder.toString());
        return sbBuilder.toString();
    }

    public static String productTime(int t, boolean flag) {
        String retStr;
        // Zero and negatives print "00"; values up to 9 get a leading zero, and larger values
        // print as-is, so 100 hours prints "100". flag appends the ":" separator for the next
        // field.
        if (t > 0) {
            if (t > 9) {
                if (flag) {
                    retStr = Integer.toString(t) + ":";
                } else {
                    retStr = Integer.toString(t);
                }
            } else {
                if (flag) {
                    retStr = "0" + Integer.toString(t) + ":";
                } else {
                    retStr = "0" + Integer.toString(t);
                }
            }
        } else {
            if (flag) {
                retStr = "00:";
            } else {
                retStr = "00";
            }
        }
        return retStr;
    }

    public static String getSystemProperties(Context mContext, String key, String defaultValue) {
        String ret;
        try {
            // SystemProperties is not part of the public SDK, so it is found through the app class
            // loader and called through reflection.
            Class<?> systemProperties = mContext.getClassLoader()
                    .loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[] {
                    String.class,
                    String.class

            };
            @SuppressWarnings("unchecked")
            Method get = systemProperties.getMethod("get", paramTypes);

            //Parameters
            Object[] params = new Object[] {
                    key,
                    defaultValue
            };

            // get is static, so invoke ignores the receiver and passing the Class object works.
            ret = (String) get.invoke(systemProperties, params);

        } catch(IllegalArgumentException iAE) {
            // Only the IllegalArgumentException thrown by invoke itself comes through here; errors
            // raised inside get arrive wrapped in InvocationTargetException and fall to the next
            // catch.
            throw iAE;

        } catch(Exception e) {
            // Any lookup or call failure falls back to the caller's default value.
            ret = defaultValue;

        }

        return ret;
    }

    public static void setSystemProperties(Context mContext, String key, String value) {
        try {
            Class<?> systemProperties = mContext.getClassLoader()
                    .loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[] {
                    String.class,
                    String.class

            };
            Method set = systemProperties.getMethod("set", paramTypes);

            //Parameters
            Object[] params = new Object[] {
                    key,
                    value
            };

            // A set the platform refuses, for example for lack of privilege, comes back wrapped in
            // an exception that is only printed; the caller gets no result either way.
            set.invoke(systemProperties, params);

        } catch(IllegalArgumentException e) {
            e.printStackTrace();

        } catch(Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Get the SharedPreference file through the hidden Context method.
     * @param packageName the context which owns the SharedPreference
     * @param name the SharedPreference
     * @return the file, or null if the method could not be invoked
     */
    public static File getSharedPrefsFile(Context packageName, String name) {
        File file = null;
        try {
            // getMethod finds the public hidden method declared on Context, and invoke dispatches
            // to the runtime subclass of the context passed in as the first parameter.
            Method sharedPrefsFile = Context.class.getMethod("getSharedPrefsFile", String.class);
            file = (File) sharedPrefsFile.invoke(packageName, name);
        } catch (Exception e) {
            Log.e(TAG, "Occur exception when get sharedPreFile method of context", e);
        }
        return file;
    }

    public static CategoryModel createCategoryModel(Context context, int parentIndex, int subIndex){
        CategoryModel categoryModel = new CategoryModel();
        // parentIndex indexes CATEGORY_LOG_TITLES before the switch, so it must be a valid index
        // of that array or the call throws before default is reached.
        categoryModel.logPrefix = Constants.CATEGORY_LOG_TITLES[parentIndex];
        switch (parentIndex){
            case Constants.CATEGORY_SYSTEM:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_system);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_SYSTEM;
                categoryModel.name = context.getString(R.string.category_system);
                categoryModel.icon = R.drawable.ic_c_sys;
                categoryModel.bg = R.drawable.bg_c_sys;
                categoryModel.itemBG = R.drawable.bg_l_sys;
                break;
            // Unlike the other cases, power sets no subCategoryCodes, so the subIndex lookup below
            // is skipped for it.
            case Constants.CATEGORY_POWER:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_power);
                categoryModel.name = context.getString(R.string.category_power);
                categoryModel.icon = R.drawable.ic_c_battery;
                categoryModel.bg = R.drawable.bg_c_battery;
                categoryModel.itemBG = R.drawable.bg_l_battery;
                break;
            case Constants.CATEGORY_NETWORK:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_network);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_NETWORK;
                categoryModel.name = context.getString(R.string.category_net);
                categoryModel.icon = R.drawable.ic_c_network;
                categoryModel.bg = R.drawable.bg_c_net;
                categoryModel.itemBG = R.drawable.bg_l_net;
                break;
            case Constants.CATEGORY_WIFI:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_wifi);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_WIFI;
                categoryModel.name = context.getString(R.string.category_wifi);
                categoryModel.icon = R.drawable.ic_c_wifi;
                categoryModel.bg = R.drawable.bg_c_wifi;
                categoryModel.itemBG = R.drawable.bg_l_wifi;
                break;
            case Constants.CATEGORY_BLUETOOTH:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_bluetooth);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_BLUETOOTH;
                categoryModel.name = context.getString(R.string.category_bluetooth);
                categoryModel.icon = R.drawable.ic_c_bluetooth;
                categoryModel.bg = R.drawable.bg_c_b;
                categoryModel.itemBG = R.drawable.bg_l_b;
                break;
            case Constants.CATEGORY_GPS:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_gps);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_GPS;
                categoryModel.name = context.getString(R.string.category_gps);
                categoryModel.icon = R.drawable.ic_c_gps;
                categoryModel.bg = R.drawable.bg_c_gps;
                categoryModel.itemBG = R.drawable.bg_l_gps;
                break;
            case Constants.CATEGORY_APPLICATION:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_app);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_APP;
                categoryModel.name = context.getString(R.string.category_apps);
                categoryModel.icon = R.drawable.ic_c_app;
                categoryModel.bg = R.drawable.bg_c_app;
                categoryModel.itemBG = R.drawable.bg_l_app;
                break;
            case Constants.CATEGORY_CAMERA:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_camera);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_CAMERA;
                categoryModel.name = context.getString(R.string.category_camera);
                categoryModel.icon = R.drawable.ic_c_camera;
                categoryModel.bg = R.drawable.bg_c_camera;
                categoryModel.itemBG = R.drawable.bg_l_camera;
                break;
            case Constants.CATEGORY_SCREEN:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_screen);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_SCREEN;
                categoryModel.name = context.getString(R.string.category_screen);
                categoryModel.icon = R.drawable.ic_c_screen;
                categoryModel.bg = R.drawable.bg_c_screen;
                categoryModel.itemBG = R.drawable.bg_l_screen;
                break;
            case Constants.CATEGORY_STORAGE:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_storage);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_STORAGE;
                categoryModel.name = context.getString(R.string.category_storage);
                categoryModel.icon = R.drawable.ic_c_storage;
                categoryModel.bg = R.drawable.bg_c_storage;
                categoryModel.itemBG = R.drawable.bg_l_storage;
                break;
            case Constants.CATEGORY_OTHERS:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_others);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_OTHERS;
                categoryModel.name = context.getString(R.string.category_other);
                categoryModel.icon = R.drawable.ic_c_others;
                categoryModel.bg = R.drawable.bg_c_other;
                categoryModel.itemBG = R.drawable.bg_l_other;
                break;
            case Constants.CATEGORY_SUGGESTION:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_suggestion);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_SUGGESTION;
                categoryModel.name = context.getString(R.string.category_suggestions);
                categoryModel.icon = R.drawable.ic_c_sugg;
                categoryModel.bg = R.drawable.bg_c_sugg;
                categoryModel.itemBG = R.drawable.bg_l_sugg;
                break;
            case Constants.CATEGORY_PERFORMANCE:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_per);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_PERFORMANCE;
                categoryModel.name = context.getString(R.string.category_perf);
                categoryModel.icon = R.drawable.ic_c_perf;
                categoryModel.bg = R.drawable.bg_c_perf;
                categoryModel.itemBG = R.drawable.bg_l_perf;
                break;
            case Constants.CATEGORY_BATTERY:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_battery);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_BATTERY;
                categoryModel.name = context.getString(R.string.category_battery);
                categoryModel.icon = R.drawable.ic_c_battery;
                categoryModel.bg = R.drawable.bg_c_battery;
                categoryModel.itemBG = R.drawable.bg_l_battery;
                break;
            case Constants.CATEGORY_CHARGE:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_charge);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_CHARGE;
                categoryModel.name = context.getString(R.string.category_charge);
                categoryModel.icon = R.drawable.ic_c_charge;
                categoryModel.bg = R.drawable.bg_c_charge;
                categoryModel.itemBG = R.drawable.bg_l_charge;
                break;
            case Constants.CATEGORY_MEDIA:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_media);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_MEDIA;
                categoryModel.name = context.getString(R.string.category_media);
                categoryModel.icon = R.drawable.ic_c_media;
                categoryModel.bg = R.drawable.bg_c_media;
                categoryModel.itemBG = R.drawable.bg_l_media;
                break;
            case Constants.CATEGORY_ACCESSARY:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_accessory);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_ACCESSORY;
                categoryModel.name = context.getString(R.string.category_accessary);
                categoryModel.icon = R.drawable.ic_c_accessory;
                categoryModel.bg = R.drawable.bg_c_accessary;
                categoryModel.itemBG = R.drawable.bg_l_accessary;
                break;
            case Constants.CATEGORY_NFC:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_nfc);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_NFC;
                categoryModel.name = context.getString(R.string.category_nfc);
                categoryModel.icon = R.drawable.ic_c_nfc;
                categoryModel.bg = R.drawable.bg_c_nfc;
                categoryModel.itemBG = R.drawable.bg_l_nfc;
                break;
            case Constants.CATEGORY_HARDWARE:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_hardware);
                categoryModel.subCategoryCodes = Constants.SUBCATEGORY_HARDWARE;
                categoryModel.name = context.getString(R.string.category_hardware);
                categoryModel.icon = R.drawable.ic_c_hardware;
                categoryModel.bg = R.drawable.bg_c_hardware;
                categoryModel.itemBG = R.drawable.bg_l_hardware;
                break;
            // Unknown indexes are shown as the power category, including its log prefix, so they
            // match the power case.
            default:
                categoryModel.subCategoryNames = context.getResources().getStringArray(R.array.subcategory_power);
                categoryModel.name = context.getString(R.string.category_power);
                categoryModel.icon = R.drawable.ic_c_battery;
                categoryModel.bg = R.drawable.bg_c_battery;
                categoryModel.itemBG = R.drawable.bg_l_battery;
                categoryModel.logPrefix = Constants.CATEGORY_LOG_TITLES[Constants.CATEGORY_POWER];
                break;
        }
        // subCode keeps the raw code passed in, while subIndex below holds its position in the
        // list.
        categoryModel.subCode = subIndex;
        categoryModel.code = parentIndex;
        // The model's subIndex becomes the 1-based position of the given code within
        // subCategoryCodes. With a duplicate code the last match wins. With no match, or no code
        // array (power and default), the field keeps its constructed value.
        if(categoryModel.subCategoryCodes != null){
            // Example: codes {10, 20, 30} with subIndex 20 set the model's subIndex to 2.
            for (int i=0;i<categoryModel.subCategoryCodes.length;i++){
                if(subIndex == categoryModel.subCategoryCodes[i])
                    categoryModel.subIndex = i+1;
            }
        }
        return categoryModel;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static int checkDataSaverState(Context mContext){
        int retVal = -1;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The test is whether the active network is metered, not whether data saver is on; an
        // unmetered or absent network returns -1.
        boolean isDataSaverEnabled = cm.isActiveNetworkMetered();
        if(isDataSaverEnabled){
            // On a metered network the result is one of the ConnectivityManager
            // restrict-background statuses, which needs API 24.
            retVal = cm.getRestrictBackgroundStatus();
        }
        return retVal;
    }

    /**
     * Build extra zip file path and file name
     *
     * @param userInput UserInput information
     * @return String[0]: the file name
     *            String[1]: the file full path
     */
    public static String[] buildExtraZipFilePath(Context ctx, UserInput userInput,
            UserComment userComment) {
        StringBuilder builder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        // Built first, before status routing; buildExtraName returns null for the same unmatched
        // statuses, which end this method with null anyway.
        String extraFileName = buildExtraName(userComment);
        // The stored name prefix is the issue id when present, otherwise the category log title
        // indexed by the issue category.
        if (!TextUtils.isEmpty(userInput.getIssueId())) {
            nameBuilder.append(userInput.getIssueId());
        } else {
            nameBuilder.append(Constants.CATEGORY_LOG_TITLES[userInput.getCategory()]);
        }
        nameBuilder.append("_").append(extraFileName);

        // Status routing works like this. Image, video, media and database, and a log with no log
        // status, leave the builder empty, so the file lands in the issue's extra directory. A log
        // with a basic, complete or connectivity log status goes under the log storage path. Any
        // other combination returns null.
        if (userComment.getStatus() == UserComment.STATUS_IMAGE
                || userComment.getStatus() == UserComment.STATUS_VIDEO
                || userComment.getStatus() == UserComment.STATUS_MEDIA) {
            // picture, video and media attachments go to the issue's extra directory
        } else if (userComment.getStatus() == UserComment.STATUS_LOG) {
            if (userComment.getLogStatus() == UserComment.LOG_STATUS_BASIC) {
                builder.append(StorageHelper.getLogStoragePath(ctx));
            } else if(userComment.getLogStatus() == UserComment.LOG_STATUS_COMPLETE) {
                builder.append(StorageHelper.getLogStoragePath(ctx));
            } else if(userComment.getLogStatus() == UserComment.LOG_STATUS_CONNECTIVITY) {
                builder.append(StorageHelper.getLogStoragePath(ctx));
            } else if(userComment.getLogStatus() != UserComment.LOG_STATUS_NONE) {
                Log.i(TAG,
                        "buildExtraZipFilePath failed, comment log status not match");
                return null;
            }
        } else {
            if (userComment.getStatus() != UserComment.STATUS_DATABASE) {
                Log.i(TAG,
                        "buildExtraZipFilePath failed, comment status not match");
                return null;
            }
        }
        // An empty builder means the file belongs in the issue's extra directory, as set by the
        // status routing.
        if (builder.length() == 0) {
            if (TextUtils.isEmpty(userInput.getRootDir())) {
                // The root name is created on first use and written to the root_dir column, so
                // later attachments of the same issue reuse one directory instead of making a new
                // timestamped one.
                userInput.setRootDir(buildIssueRootName(ctx, userInput.getIssueId()));
                ContentValues values = new ContentValues();
                values.put("root_dir", userInput.getRootDir());
                UserInputDBManager.updateById(ctx, userInput.getId(), values);
            }
            builder.append(StorageHelper.getIssueStoragePath(ctx)).append(File.separator)
                    .append(userInput.getRootDir()).append(File.separator)
                    .append("extra");
        }
        String[] retString = new String[2];
        retString[0] = extraFileName;
        // Example for an image: [0] is "Image__<ts>_<n>" and [1] is "<issue
        // storage>/<rootDir>/extra/<issueId>_Image__<ts>_<n>". A log goes straight under the log
        // storage path, with no root directory.
        retString[1] = builder.append(File.separator).append(nameBuilder).toString();
        return retString;
    }

    private static String buildExtraName(UserComment userComment) {
        // A preset extra name is returned as-is, skipping the status checks, timestamp and random
        // suffix.
        if (!TextUtils.isEmpty(userComment.getExtraName())) {
            return userComment.getExtraName();
        }
        StringBuilder nameBuilder = new StringBuilder();
        // The prefix depends on the status, and for logs also on the log status; a log with no log
        // status gets the same "Log" prefix as a basic log.
        if (userComment.getStatus() == UserComment.STATUS_IMAGE) {
                nameBuilder.append("Image_");
        } else if (userComment.getStatus() == UserComment.STATUS_VIDEO) {
            nameBuilder.append("Video_");
        } else if (userComment.getStatus() == UserComment.STATUS_MEDIA) {
            nameBuilder.append("Media_");
        } else if (userComment.getStatus() == UserComment.STATUS_LOG) {
            if (userComment.getLogStatus() == UserComment.LOG_STATUS_BASIC) {
                nameBuilder.append("Log");
            } else if(userComment.getLogStatus() == UserComment.LOG_STATUS_COMPLETE) {
                nameBuilder.append("Full_Log");
            } else if(userComment.getLogStatus() == UserComment.LOG_STATUS_CONNECTIVITY) {
                nameBuilder.append("Connectivity_Log");
            } else if(userComment.getLogStatus() == UserComment.LOG_STATUS_NONE) {
                nameBuilder.append("Log");
            } else {
                Log.i(TAG,
                        "buildExtraZipFilePath failed, comment log status not match");
                return null;
            }
        } else {
            if (userComment.getStatus() == UserComment.STATUS_DATABASE) {
                nameBuilder.append("database");
            } else {
                Log.i(TAG,
                        "buildExtraZipFilePath failed, comment status not match");
                return null;
            }
        }
        // The name is prefix, "_", timestamp, "_", random 0 to 999. Prefixes that already end in
        // "_" give a double underscore: an image yields "Image__<yyyyMMddHHmmssS>_<n>", while a
        // full log yields "Full_Log_<yyyyMMddHHmmssS>_<n>". The random suffix lowers the chance of
        // a name clash within one millisecond but does not rule it out.
        nameBuilder.append("_").append(
                Utils.timeLongToString(userComment.getTime(), Utils.TIME_PATTERN_5))
                .append("_").append(new Random().nextInt(1000));
        return nameBuilder.toString();
    }

}
