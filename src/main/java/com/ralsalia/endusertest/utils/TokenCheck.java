/*
 * Lets the app run only while a debug token is present, asking the system "TokenService" binder
 * whether it holds that token. A positive answer is cached in a static flag. When the token is
 * absent, the foreground task's top activity decides what happens. For two known entry activities
 * a toast is shown and the process is killed two seconds later through the static handler;
 * otherwise it is killed at once. The delayed kill reads the context and component that the latest
 * tokenCheck call stored in static fields.
 */
package com.ralsalia.endusertest.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.ServiceManager;
import android.util.Log;
import android.widget.Toast;

import com.blackberry.tokenservice.ITokenService;

public class TokenCheck {
    private static final String TAG = "Token Check";
    private static final String tokenServiceName = "TokenService";
    private static final String tclDebugTokenName = "tcl_debug.tkn";
    /**
     * Set only by isTokenPresent; once true, tokenCheck skips further service queries for the life
     * of the process.
     */
    private static boolean bTokenPresent = false;

    private static Context mContext = null;
    private static String mClassName = null;
    private static ComponentName comp = null;

    private static final int KILL_PROCESS = 1;
    /**
     * Created during class initialization with no explicit Looper, so it binds to the looper of
     * the thread that first loads TokenCheck.
     */
    private static final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case KILL_PROCESS:
                    killSelf(mContext, comp);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private static boolean isTokenPresent() {
        boolean status = false;

        try {
            // Only the value 1 counts as present; any failure, including a missing service, lands
            // in the catch and leaves status false.
            status = ITokenService.Stub.asInterface(ServiceManager.getService(tokenServiceName)).isTokenPresent(tclDebugTokenName) == 1;
            Log.d(TAG, "TCL debug token status: " + (status ? "present" : "absent"));
        } catch (Throwable t) {
            Log.e(TAG, "ITokenService error: " + t.getMessage());
        }

        bTokenPresent = status;
        return status;
    }

    public static boolean tokenCheck(Context context) {
        mContext = context;
        if (!bTokenPresent && !isTokenPresent()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The top activity of the single most recent task picks between the delayed and the
            // immediate kill.
            ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
            comp = runningTaskInfo.topActivity;
            mClassName = comp.getClassName();
            Log.i(TAG, "ClassName= " + mClassName);
            if (mClassName != null && (mClassName.equals("com.ralsalia.endusertest.activity.SplashActivity") || mClassName
                    .equals("com.ralsalia.endusertest.activity.CategoryActivity"))) {
                String mInfo = "No debug token present, please load it first, now kill feedback";
                Toast.makeText(mContext, mInfo, Toast.LENGTH_SHORT).show();
                // The 2000 ms delay keeps the toast on screen before KILL_PROCESS reaches the
                // handler.
                handler.sendEmptyMessageDelayed(KILL_PROCESS, 2000);
            } else {
                killSelf(context, comp);
            }
            return false;
        }
        return true;
    }

    private static void killSelf(Context context, ComponentName comp) {
        // Finishes the activity only when the foreground component belongs to this package; a
        // non-Activity context throws ClassCastException, which is ignored, and the process is
        // killed either way.
        if (comp.getPackageName().equals(context.getPackageName())) {
            try {
                ((Activity) context).finish();
            } catch (ClassCastException ex) {

            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
