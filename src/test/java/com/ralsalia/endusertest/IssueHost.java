package com.ralsalia.endusertest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ralsalia.endusertest.service.ExtraSenderService;

import org.robolectric.shadows.ShadowNetworkInfo;

/** Device state the issue jobs meet: the app started from its icon, the networks, and dialogs the user answers. */
public final class IssueHost {

    private IssueHost() {
    }

    /** Starts the stand-ins and the app from its launcher (which binds push), as a user does before reporting. */
    public static void start() throws Exception {
        AppHost.startStandIns();
        Context context = AppHost.context();
        AppHost.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        AppHost.waitFor(() -> ExtraSenderService.isServiceRunning);
    }

    /** Makes type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) the one connected network, -1 none. */
    public static void connect(int type, boolean dataSaver) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int t : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
            shadowOf(cm).setNetworkInfo(t, info);
            if (t == type) {
                shadowOf(cm).setActiveNetworkInfo(info);
            }
        }
        shadowOf(cm).setRestrictBackgroundStatus(dataSaver ? ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
                : ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
    }

    /** The dialog shown under tag, or null. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** Waits for the dialog shown under tag and clicks its button (DialogInterface.BUTTON_...). */
    public static void answer(FragmentActivity activity, String tag, int which) throws Exception {
        AppHost.waitFor(() -> dialog(activity, tag) != null && dialog(activity, tag).isShowing());
        dialog(activity, tag).getButton(which).performClick();
        AppHost.idle();
    }
}
