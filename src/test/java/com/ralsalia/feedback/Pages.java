package com.ralsalia.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.activity.SMCBaseActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Opens the pages of the feedback tool and answers their dialogs, as a user does. */
public final class Pages {

    private Pages() {
    }

    /** Starts SMCBaseActivity and picks the drawer entry of that title. */
    public static SMCBaseActivity open(String title) throws Exception {
        AppHost.startStandIns();
        SMCBaseActivity activity = AppHost.launch(new Intent(AppHost.context(), SMCBaseActivity.class));
        ListView drawer = activity.findViewById(R.id.start_drawer);
        shadowOf(drawer).performItemClick(Arrays.asList(SMCBaseActivity.TITLES).indexOf(title));
        AppHost.idle();
        return activity;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        AppHost.idle();
    }

    /** Types the text into the first field of the latest dialog's view and presses its positive button. */
    public static void answer(String text) {
        field(shadowOf(dialog()).getView()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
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
