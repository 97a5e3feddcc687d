/*
 * Process-wide registry of open activities, reached only through the lazily created singleton.
 * Every list access is synchronized on the instance; addActivity ignores duplicates, and
 * finishActivity finishes only an activity that was registered, since remove returns false for any
 * other.
 */
package com.ralsalia.endusertest.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so a flow (sign in, logout) can close them all at once.
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void finishActivity(Activity activity) {
        if (activityStack.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * May be called from a worker thread; the activities are finished on the main thread.
     */
    public void finishAllActivity() {
        final List<Activity> activities;
        synchronized (this) {
            // The list is copied and cleared under the lock and the copy is finished outside it,
            // so an activity that unregisters itself while finishing finds nothing to remove and
            // the loop never walks a changing list.
            activities = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        Runnable finishAll = new Runnable() {
            @Override
            public void run() {
                for (Activity activity : activities) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
        // finish belongs on the main thread: from there the loop runs at once, from any other
        // thread it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAll.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finishAll);
        }
    }
}
