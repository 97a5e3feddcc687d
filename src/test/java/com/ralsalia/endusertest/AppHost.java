package com.ralsalia.endusertest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.stub.init.InitStub;
import com.ralsalia.stub.mtklogger.MTKLoggerStub;
import com.ralsalia.stub.server.AppServer;
import com.ralsalia.stub.smcd.SMCDaemonStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host state that Android gives an app and Robolectric lacks, set the way the device would:
 * the running task whose top activity is the one being started, and waiting on the main looper.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Shared by every test in the JVM; it stays null until the first startStandIns call.
     */
    private static AppServer server;

    /**
     * Starts the stand-ins of stubs/ on the loopback (once per JVM) and points the app's server
     * setting at them.
     */
    public static AppServer startStandIns() throws Exception {
        if (server == null) {
            // The data folder is cleared only on the first start, so tests later in the same JVM
            // share whatever the server has stored since.
            File data = new File("target/stand-in");
            Utils.deleteAllFileOrDic(data);
            server = new AppServer();
            // The actual ports are read back afterwards through getHttpPort and getFtpPort.
            server.start(0, 0, data);
            SMCDaemonStub.start();
            InitStub.start();
        }
        SharedPreferenceUtil.saveServer(context(), "127.0.0.1:" + server.getHttpPort() + ":" + server.getFtpPort());
        MTKLoggerStub.register(context());
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounts the device's primary storage volume (Robolectric has none) and returns its folder. */
    public static File storage() {
        File dir = Environment.getExternalStorageDirectory();
        StorageManager sm = (StorageManager) context().getSystemService(Context.STORAGE_SERVICE);
        // The volume is reported as MEDIA_MOUNTED, so app code that checks the state of the
        // primary volume sees usable storage.
        shadowOf(sm).addStorageVolume(new StorageVolume("primary", dir, dir, "Phone", true, false, true, false,
                false, 0, UserHandle.of(0), null, null, Environment.MEDIA_MOUNTED));
        return dir;
    }

    /** Starts the activity the intent names, with it as the running task's top activity. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        T activity = AppHost.<T>start(intent).get();
        // Runs the work the activity posted while it was being created, before the test looks at
        // it.
        idle();
        return activity;
    }

    /** As launch, giving the controller that can also rebuild the activity as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The intent must name an explicit component. Otherwise getComponent() is null, and this
        // line or Class.forName throws NullPointerException.
        task.topActivity = intent.getComponent();
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // This replaces the whole task list with one task, so the most recent start or homeOnTop
        // call decides what the app sees on top.
        shadowOf(am).setTasks(Collections.singletonList(task));
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** A running task of another app (the home screen), for broadcasts and services. */
    public static void homeOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A component outside the app, so any check in the app for its own activity on top finds
        // none.
        task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Connects the device to Wi-Fi (Robolectric's default network is mobile data). */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Both values are set, so code that looks up TYPE_WIFI and code that asks for the active
        // network both see a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Starts the activity that the given one asked for last. */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent out of the shadow's queue, so a second call gets
        // the following one. With nothing queued, the null intent fails inside start.
        return launch(shadowOf(from).getNextStartedActivity());
    }

    public static void idle() {
        // Runs everything queued on the main looper up to now, including tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from the stand-ins arrive there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        poll(condition, true);
    }

    /**
     * Waits, without running the main looper, until the condition holds (work of other threads),
     * so what those threads left for the main thread is still queued.
     */
    public static void waitOffMain(BooleanSupplier condition) throws InterruptedException {
        poll(condition, false);
    }

    private static void poll(BooleanSupplier condition, boolean runMain) throws InterruptedException {
        // The deadline is 15 seconds, and the condition is checked on the test thread about every
        // 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep gives the other threads time to run. With runMain, each round then
            // delivers whatever they posted, such as the runnable SMCClient.readAnswer posts for
            // its listeners.
            Thread.sleep(20);
            if (runMain) {
                // In waitOffMain nothing is idled, so the posted runnables stay queued for the
                // test to inspect or run later with idle.
                idle();
            }
        }
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out. Buttons are TextViews, so their labels are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The walk is depth-first, so a parent's own text comes before its children's.
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so the window
        // must already be laid out; launch idles the looper for this.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
