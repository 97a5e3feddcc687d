/*
 * Stand-in for outside code: the push service SDK's entry point (com.baidu.android.pushservice).
 * startWork binds at once: it answers the app's PushMessageReceiver with an ACTION_RECEIVE /
 * METHOD_BIND broadcast (error 0) carrying an app id, user id and channel id. The ids are made on
 * the first bind and kept in the app's shared preferences file "push_stand_in", so later binds
 * give the same ids, as the real service does for one install. See PushConstants for the names.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

    private static final String PREFS = "push_stand_in";

    /**
     * loginType and apiKey are never read, so any key binds with error 0 and without network; the
     * real SDK registers with the push server and reports a failed bind through a nonzero error
     * code in onBind.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Random random = new Random();
        if (!sp.contains(PushConstants.EXTRA_USER_ID)) {
            sp.edit().putString(PushConstants.EXTRA_APP_ID, String.valueOf(1000000 + random.nextInt(9000000)))
                    .putString(PushConstants.EXTRA_USER_ID, digits(random, 18))
                    .putString(PushConstants.EXTRA_CHANNEL_ID, digits(random, 19))
                    .commit();
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, digits(random, 10));
        intent.putExtra(PushConstants.EXTRA_APP_ID, sp.getString(PushConstants.EXTRA_APP_ID, null));
        intent.putExtra(PushConstants.EXTRA_USER_ID, sp.getString(PushConstants.EXTRA_USER_ID, null));
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, sp.getString(PushConstants.EXTRA_CHANNEL_ID, null));
        context.sendBroadcast(intent);
    }

    private static String digits(Random random, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        for (int i = 1; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
