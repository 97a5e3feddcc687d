/*
 * Launches the app as a tap on its icon would and records what the first screen shows, without
 * asserting anything. The launcher intent comes from the package manager, and
 * AppHost.startStandIns runs before the launch. The launched activity is then screenshotted and
 * its texts printed. The w360dp-h640dp qualifiers fix the screen size, and the screen is drawn
 * with native graphics.
 */
package com.ralsalia.endusertest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: does what Android does when the app's icon is tapped. It finds the launcher
 * activity in the manifest, starts the stand-ins of stubs/ on the loopback, starts the activity,
 * writes its screen to target/start.png and prints the texts on it. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = AppHost.context();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        AppHost.startStandIns();
        Activity activity = AppHost.launch(launcher);
        File png = new File("target/start.png");
        // The path is relative, so the file lands under target in the working directory of the
        // run.
        AppHost.screenshot(activity, png);
        System.out.println("Started " + launcher.getComponent().getClassName() + ", screen in " + png);
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
