/*
 * Reacts to system and custom broadcasts. On boot it records boot times, bumps a boot-count
 * property, and may start a memory service and Bluetooth logging. On shutdown it saves the time
 * and backs up preferences. "Startmodemlog" starts connectivity logging during a call, and the KPI
 * action creates an issue row and starts its upload. After any action, travel mode may start
 * connectivity logging on boot or when airplane mode turns off. Logging and uploads are handed to
 * ExtraSenderService through intent extras.
 */
package com.ralsalia.endusertest.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.customize.AppConfig;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.BatteryHelper;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.LogManager;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.ReflectUtil;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.service.TrimMemoryService;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import java.util.Random;

public class StartupReceiver extends BroadcastReceiver {

    private static final String TAG = "OTF_StartupReceiver";

    /**
     * Holds the context of the latest onReceive so the shutdown backup thread can reach it; each
     * broadcast overwrites it.
     */
    private Context ctx;

    private final static String SYS_PROPERTY_BOOT_FLAG = "tct.sys.bootcomplete";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The token check runs for every action before dispatch.
        TokenCheck.tokenCheck(context);
        ctx = context;
        String actionStr = intent.getAction();
        Log.i(TAG, "receive action:" + actionStr);

        if (actionStr.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The old last boot time must become the previous one before it is overwritten. For
            // example, last 1000 with now 5000 leaves previous 1000 and last 5000.
            SharedPreferenceUtil.savePreviousBootTime(context,
                    SharedPreferenceUtil.readLastBootTime(context));
            SharedPreferenceUtil.saveLastBootTime(context,
                    System.currentTimeMillis());

            // The persistent notification is re-posted after boot only if the user enabled it.
            if (SharedPreferenceUtil.isOpendPersistentNotification(context)) {
                NotifyManager.notifyApp(context);
            }
            setBootCompleteInfo(context);
            // The reboot flag is set on both boot and shutdown.
            SharedPreferenceUtil.saveRebootFlag((context), true);


            SharedPreferencesUtil mPreferences = SharedPreferencesUtil.getInstance(context);
            boolean isTrimMemoryServiceEnable = mPreferences.getTrimMemoryEnable();
            if(isTrimMemoryServiceEnable){
                Intent mIntentTrimMemoryService = new Intent(context,TrimMemoryService.class);
                context.startService(mIntentTrimMemoryService);
                Log.i(TAG, "receive BOOT_COMPLETE action, start TrimMemoryService");
            }


            // Enable the bluetooth HCI snoop log when the debug mode property is set
            String btConfig = Utils.getSystemProperties(context, "persist.tct.bluetooth.debug_mode", "false");
            // parseBoolean gives true only for "true", in any case; the default "false" and any
            // other text give false.
            boolean isEnableDebugLog = Boolean.parseBoolean(btConfig);

            BluetoothAdapter mBtAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            // Needs an adapter, Bluetooth turned on and the property set; if Bluetooth is off at
            // boot, logging is not enabled.
            if (mBtAdapter!=null && mBtAdapter.isEnabled() && isEnableDebugLog) {
                Log.i(TAG, "jdoe boot completed, and need to enable bt debug log");
                ReflectUtil.SetBTLogging(context, 1);
            }
        } else if (actionStr.equals(Intent.ACTION_SHUTDOWN)) {
            SharedPreferenceUtil.saveShutdownTime(context,
                    System.currentTimeMillis());
            SharedPreferenceUtil.saveRebootFlag((context), true);

            // shutdown the phone, backup data
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The backup runs on a new thread so onReceive can return, and it reads the
                    // ctx field set above.
                    SharedPreferencesUtil.getInstance(ctx).doBackup();
                }
            }).start();
        } else if (actionStr.equals("Startmodemlog")) {
            // start the connectivity log only while the phone is in a call
            if (!isPhoneUsed(context)) {
                // The early return also skips the travel-mode block, which acts only on the boot
                // and airplane actions anyway.
                Log.i(TAG,
                        "receiver broadcast Startmodemlog, but phone have no activity, then do nothing");
                return;
            }
            LogManager mLogManager = PlatformFactory
                    .createLogManager(MyApp.getApp());
            // The service is started only if the log is not already running; this path adds a
            // config extra of 1, unlike the travel-mode starts.
            if (!mLogManager.isConnectivityLogRunning()) {
                Intent startService = new Intent(context,
                        ExtraSenderService.class);
                startService.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_AUTO_START_QXDM);
                startService.putExtra("QXDM_CFG", 1);
                context.startService(startService);
            }
        } else if (actionStr.equals("com.ralsalia.intent.action.KPI_REPORT")) {
            //信令上传
            NotifyManager.notifyKPILogUpload();
            // Notifies, dumps the KPI log, stores a generated issue, then starts an upload that
            // may use mobile data and includes the KPI log.
            SMCClient.dumpKPILog();
            UserInput inputInfo = inputInfoAuto(context);

            // 上传SMC生产的KPI log
            Intent kpiIntent = new Intent(context, ExtraSenderService.class);
            // The row id from inputInfoAuto lets the service find the stored issue.
            kpiIntent.putExtra("_id", inputInfo.getId());
            kpiIntent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_ISSUE);
            kpiIntent.putExtra("UPLOAD_USE_MOBILE_DATA", true);
            kpiIntent.putExtra("UPLOAD_KPI_LOG", true);
            context.startService(kpiIntent);
        }

        // Evaluated after every action, but it acts only on boot completed or on an airplane-mode
        // change.
        if (AppConfig.isTravelModeOn(context)) {
            // travel mode: turn on the connectivity log after boot or when airplane mode is turned off
            LogManager mLogManager = PlatformFactory
                    .createLogManager(MyApp.getApp());
            if (!mLogManager.isConnectivityLogRunning()) {
                if (Intent.ACTION_BOOT_COMPLETED.equals(actionStr)) {
                    Log.d(TAG,
                            "travel mode is on, so auto turn on connectivity log ,when receive ACTION_BOOT_COMPLETED");
                    Intent startService = new Intent(context,
                            ExtraSenderService.class);
                    startService.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_AUTO_START_QXDM);
                    context.startService(startService);
                } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED
                        .equals(actionStr)) {
                    // Logging starts only when the change turned airplane mode off.
                    if (!isAirPlaneMode(context)) {
                        // airplaneMode is off
                        Log.d(TAG,
                                "travel mode is on, so auto turn on connectivity log ,when AIRPLANE MODE is off");
                        Intent startService = new Intent(context,
                                ExtraSenderService.class);
                        startService.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_AUTO_START_QXDM);
                        context.startService(startService);
                    }
                }
            }
        }
    }

    /**
     * Builds a fixed "system slow" KPI issue, inserts it into the database and returns it with its
     * row id set.
     */
    private UserInput inputInfoAuto(Context context) {
        UserInput info = new UserInput();
        info.setStatus(UserInput.STATUS_SENDING);
        info.setDescription("kpi slow issue");
        // 获取已登录Email
        String name = SharedPreferenceUtil.readUserName(context);
        // A null or empty stored name becomes "default".
        if (name == null || name.equals("")) {
            name = "default";
        }
        info.setEmail(name);
        // 问题重现输入
        info.setReproduce("system slow");

        // The issue time reads as the full month name, day and year, then 24-hour time.
        String currentDate = Utils.timeLongToString(System.currentTimeMillis(), "MMMM dd, yyyy");
        String currentTime = Utils.timeLongToString(System.currentTimeMillis(), "HH:mm");
        String issueTime = currentDate + " " + currentTime;
        info.setIssueTime(issueTime);

        //问题发生的频率
        info.setFrequency(3);

        //问题类型
        info.setCategory(Constants.CATEGORY_SYSTEM);

        // One clock reading supplies both the create and modify times and the prefix of the client
        // id.
        long currentTimeInMillisecond = System.currentTimeMillis();
        //创建时间及更新时间
        info.setCreateTime(currentTimeInMillisecond);
        info.setModifyTime(currentTimeInMillisecond);

        info.setSubCategory(Constants.SUBCATEGORY_SYSTEM_SLOW_KPI_ISSUE);

        // 获取电池温度
        info.setBatteryTemperature(BatteryHelper
                .getBatteryTemperature(context));

        //自动上传log
        info.setSendLog(UserInput.LOG_STATUS_BASIC);

        // The client id is the milliseconds followed by a random 0 to 999 without padding. For
        // example, 1234567 and 42 give "123456742", and 1234567 and 7 give "12345677".
        StringBuilder clientId = new StringBuilder();
        clientId.append(currentTimeInMillisecond)
                .append(new Random().nextInt(1000));
        info.setClientId(clientId.toString());

        // 将问题信息存储到数据库，并赋值ID
        long infoId = UserInputDBManager.insert(context, info);
        // The insert's row id is kept so the caller can pass it as "_id".
        info.setId(infoId);

        return info;
    }

    // The boot flag property counts the boots: 60 means that the phone rebooted for 60 times.
    public void setBootCompleteInfo(Context ctx) {
        // Logs the current raw value to the boot info file, then increments it: empty becomes "0"
        // and "4" becomes "5". A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        String value = Utils.getSystemProperties(ctx, SYS_PROPERTY_BOOT_FLAG, "");
        String formatTime = Utils.timeLongToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.S");
        Utils.writeBootCompleteInfo(ctx,
                "\n-------------------  Receiver ACTION_BOOT_COMPLETED   -------------------"
                        + "\n Time : " + formatTime
                        + "\n tct.sys.bootcomplete : " + value
                        + "\n-------------------------------------------------------------------------");
        Log.d(TAG, "read boot complete property : " + value);
        int num;
        String cmdNum;
        if (TextUtils.isEmpty(value)) {
            cmdNum = "0";
        } else {
            num = Integer.valueOf(value);
            cmdNum = String.valueOf(num + 1);
        }
        Utils.setSystemProperties(ctx, SYS_PROPERTY_BOOT_FLAG, cmdNum);
        // Reads the property back after setting it, only for logging.
        Log.d(TAG, "set tct.sys.bootcomplete finish, then get property : " + Utils
                .getSystemProperties(ctx, SYS_PROPERTY_BOOT_FLAG, ""));
    }

    /**
     * 获取飞行模式开启状态
     */
    private boolean isAirPlaneMode(Context ctx) {
        // A missing setting leaves 0, which counts as not in airplane mode.
        int airplaneMode = 0;
        try {
            airplaneMode = Settings.System.getInt(ctx.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Only the value 1 counts as airplane mode on.
        if (airplaneMode == 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isPhoneUsed(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getCallState();
        // Any non-idle state, ringing or off-hook, counts as the phone being in use.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        } else {
            return true;
        }
    }


}
