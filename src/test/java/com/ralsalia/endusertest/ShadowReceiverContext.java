/*
 * Wraps every receiver registered through a context so that its onReceive gets the context that
 * registered it. track records which activity's lifecycle callback is running: it is set in the
 * pre-create, pre-start and pre-resume callbacks and cleared once the activity is post-created,
 * started or resumed. registerReceiver picks that activity, or else the context's outer context,
 * and registers a wrapper that passes it on. The map lets unregisterReceiver find the wrapper
 * again. Tests must call track before the activities they watch start, and must name this shadow
 * in @Config.
 */
package com.ralsalia.endusertest;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Android hands a registered receiver the context that registered it (the activity, for one an
 * activity registers in a lifecycle callback); Robolectric hands it the sender's context, and its
 * activities share the application's base context. This gives the receiver the registering one.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowReceiverContext extends ShadowContextImpl {

    /**
     * Maps each receiver the app passed in to the wrapper actually registered, because
     * unregistering needs the wrapper.
     */
    private static final Map<BroadcastReceiver, BroadcastReceiver> registered = new HashMap<>();

    /**
     * Null outside lifecycle callbacks, and a registration then falls back to the outer context.
     */
    private static Activity inLifecycle;

    @RealObject
    private Context realContext;

    /** Follows the activity whose lifecycle callback is running. */
    public static void track(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                inLifecycle = activity;
            }

            @Override
            public void onActivityPreStarted(Activity activity) {
                inLifecycle = activity;
            }

            @Override
            public void onActivityPreResumed(Activity activity) {
                inLifecycle = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                inLifecycle = null;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                inLifecycle = null;
            }

            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                // Cleared once creation ends, so registrations made outside a callback use the
                // outer context.
                inLifecycle = null;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // getOuterContext is hidden in ContextImpl, so it is reached by reflection.
        Context registering = inLifecycle != null ? inLifecycle
                : ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
        BroadcastReceiver inRegisteringContext = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The wrapper ignores the context the broadcast arrives with and passes on the
                // registering context captured above.
                receiver.onReceive(registering, intent);
            }
        };
        registered.put(receiver, inRegisteringContext);
        return super.registerReceiver(inRegisteringContext, filter);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver inRegisteringContext = registered.remove(receiver);
        // A receiver with no wrapper on record is passed on unchanged.
        super.unregisterReceiver(inRegisteringContext != null ? inRegisteringContext : receiver);
    }
}
