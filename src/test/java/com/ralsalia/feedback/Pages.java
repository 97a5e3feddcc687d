/*
 * Helpers for Robolectric tests that drive the feedback tool's UI. open launches SMCBaseActivity
 * and selects a drawer page by its title from SMCBaseActivity.TITLES; the dialog helpers work on
 * the most recent AlertDialog. Most actions end with AppHost.idle so queued main-thread work runs
 * before the caller asserts. choose completes a file-chooser round trip by handing the chooser's
 * result back to the activity that asked for it.
 */
package com.ralsalia.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.activity.QxdmConfigChooserActivity;
import com.ralsalia.feedback.activity.SMCBaseActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Opens the pages of the feedback tool and answers their dialogs, as a user does. */
public final class Pages {

    /**
     * Static helpers only; no instances.
     */
    private Pages() {
    }

    /** Starts SMCBaseActivity and picks the drawer entry of that title. */
    public static SMCBaseActivity open(String title) throws Exception {
        AppHost.startStandIns();
        SMCBaseActivity activity = AppHost.launch(new Intent(AppHost.context(), SMCBaseActivity.class));
        pick(activity, title);
        return activity;
    }

    /** Picks the drawer entry of that title. */
    public static void pick(SMCBaseActivity activity, String title) {
        ListView drawer = activity.findViewById(R.id.start_drawer);
        // The position is the title's index in TITLES; a title that isn't listed gives -1.
        shadowOf(drawer).performItemClick(Arrays.asList(SMCBaseActivity.TITLES).indexOf(title));
        AppHost.idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        AppHost.idle();
    }

    /** In the chooser the activity started, opens sdcard0, picks the file and hands the choice back. */
    public static void choose(Activity activity, String name) throws Exception {
        // The pending request is peeked first so the same intent can be passed back to
        // receiveResult.
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        QxdmConfigChooserActivity chooser = AppHost.next(activity);
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // The first click opens sdcard0; the file position is then offset by one, assuming the
        // chooser lists files in the order File.list returns them after one leading entry.
        shadowOf(files).performItemClick(0);
        shadowOf(files).performItemClick(1 + Arrays.asList(Environment.getExternalStorageDirectory().list()).indexOf(name));
        // Delivers the chooser's result code and intent to the asking activity as onActivityResult
        // would receive them.
        shadowOf(activity).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Clicks the view and waits for the toast that the daemon's answer brings. */
    public static void toastAfter(Activity activity, int id, String toast) throws InterruptedException {
        // Reset first so an older toast with the same text can't end the wait early.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Puts a finger down on the view. */
    public static void touch(Activity activity, int id) {
        // Only a DOWN event at 0,0 with zero times is sent; no UP follows.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Types the text into the first field of the latest dialog's view and presses its positive button. */
    public static void answer(String text) {
        field(shadowOf(dialog()).getView()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search for the first EditText; returns null if none is found, and a root that is
     * neither an EditText nor a ViewGroup throws ClassCastException.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only EditTexts and groups are visited; other views are skipped.
            if (group.getChildAt(i) instanceof EditText || group.getChildAt(i) instanceof ViewGroup) {
                EditText field = field(group.getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }
}
