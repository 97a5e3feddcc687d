/*
 * Holds process-wide state: onCreate stores the instance in a static field and builds the shared
 * Volley queue, so getApp and requestQueue work only once the Application exists. The progress
 * handler is swapped by screens and read from upload threads, hence volatile. getRandomInt hands
 * out notification ids, and startPushReceiver registers with the Baidu push service using the
 * api_key meta value.
 */
package com.ralsalia.endusertest;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.ralsalia.endusertest.push.PushUtils;

import java.util.Random;

/**
 * The application: holds the Volley queue, the handler that receives upload progress and starts
 * the push service.
 */
public class MyApp extends Application {

    private static final String TAG = "OTF_MyApp";

    private static MyApp app;

    public static RequestQueue requestQueue;

    /**
     * Receives FTP upload progress of comments: what is the comment id, obj the percent (Integer).
     * DetailActivity sets it on every resume.
     */
    private volatile Handler handler;

    private final Random random = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        requestQueue = Volley.newRequestQueue(this);
    }

    public static MyApp getApp() {
        return app;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A notification id that stays clear of NotifyManager's fixed ids and issue row ids.
     */
    public int getRandomInt() {
        // nextInt gives 0 to Integer.MAX_VALUE - 100001, so the result runs from 100000 to
        // Integer.MAX_VALUE - 1 and the sum cannot overflow.
        return 100000 + random.nextInt(Integer.MAX_VALUE - 100000);
    }

    /**
     * Binds to the push service again; onBind of MyPushMessageReceiver then saves the user and
     * channel ids.
     */
    public void startPushReceiver() {
        try {
            PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, PushUtils.getMetaValue(this, "api_key"));
        } catch (Exception e) {
            // A failure is only logged, so this never throws and the app keeps running without
            // push.
            Log.e(TAG, "startPushReceiver failed", e);
        }
    }
}
