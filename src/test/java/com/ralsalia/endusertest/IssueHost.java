/*
 * Sets up the device state the issue tests need and drives an issue from storage to the server.
 * start must run first: it launches the app and waits for ExtraSenderService. saved writes a row
 * straight into the issue table. sent adds a Wi-Fi connection and runs the service until the row
 * reads STATUS_SUCCESS. uploaded then syncs to get the server's issue id. connect, dialog, answer
 * and startedService give tests the network, the fragment dialogs and the service intents that
 * activities queue.
 */
package com.ralsalia.endusertest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.SyncIssueHelper;
import com.ralsalia.endusertest.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device state the issue jobs meet: the app started from its icon, the networks, and dialogs the user answers. */
public final class IssueHost {

    private IssueHost() {
    }

    /**
     * Starts the stand-ins and the app from its launcher (which binds push), as a user does before
     * reporting, on a phone with an IMEI. The database helper outlives a test, so the issue tables
     * are emptied as on a new install.
     */
    public static void start() throws Exception {
        AppHost.startStandIns();
        Context context = AppHost.context();
        // Lifecycle tracking is set up before the launch so that the first activity's callbacks
        // already feed ShadowReceiverContext.
        ShadowReceiverContext.track((Application) context);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Both tables are cleared before the launch, so the app starts with no issues or comments
        // left by an earlier test.
        UserInputDBManager.deleteAll(context);
        UserCommentsDBManager.deleteAll(context);
        AppHost.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The launch must have started ExtraSenderService before start returns.
        AppHost.waitFor(() -> ExtraSenderService.isServiceRunning);
    }

    /** Makes type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) the one connected network, -1 none. */
    public static void connect(int type, boolean dataSaver) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared first because the loop sets it only for a matching type.
        // With -1 neither type matches, both are stored DISCONNECTED and no network is active,
        // whatever an earlier call left.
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
        // Null both when no fragment carries the tag and when the fragment has no dialog yet.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** Waits for the dialog shown under tag and clicks its button (DialogInterface.BUTTON_...). */
    public static void answer(FragmentActivity activity, String tag, int which) throws Exception {
        // The dialog must exist and be showing before its button is fetched and clicked.
        AppHost.waitFor(() -> dialog(activity, tag) != null && dialog(activity, tag).isShowing());
        dialog(activity, tag).getButton(which).performClick();
        // Idling runs the work the click posted, so the caller can check its effects.
        AppHost.idle();
    }

    /** Stores an issue as ReportActivity does on sending, with the given status. */
    public static UserInput saved(String email, String summary, int status) {
        UserInput info = new UserInput();
        long now = System.currentTimeMillis();
        info.setCategory(Constants.CATEGORY_CAMERA);
        info.setCreateTime(now);
        info.setModifyTime(now);
        // The client id joins the time with a number from 0 to 999, so two issues saved in the
        // same millisecond usually still differ. At time 5000 with 0.4237 drawn, it is "5000423".
        info.setClientId(now + "" + (int) (Math.random() * 1000));
        info.setRootDir(Utils.buildIssueRootName(AppHost.context(), null));
        info.setEmail(email);
        info.setDescription(summary);
        info.setStatus(status);
        // The id the insert returns is put back on the object, and later lookups and upload
        // requests use it.
        info.setId(UserInputDBManager.insert(AppHost.context(), info));
        return info;
    }

    /** Runs ExtraSenderService on an issue upload request and waits for the issue's status. */
    public static void upload(Intent request, long id, int status) throws Exception {
        Robolectric.buildService(ExtraSenderService.class, request).create().startCommand(0, 1);
        // The status is read back from the database, so the wait depends only on what the service
        // stored.
        AppHost.waitFor(() -> UserInputDBManager.queryStatusById(AppHost.context(), id) == status);
    }

    /** An issue reported and uploaded on Wi-Fi. */
    public static UserInput sent(String email, String summary) throws Exception {
        UserInput info = saved(email, summary, UserInput.STATUS_SENDING);
        connect(ConnectivityManager.TYPE_WIFI, false);
        // The request names the row by its id and asks for an issue upload.
        upload(new Intent(AppHost.context(), ExtraSenderService.class).putExtra(UserInput.Column.ID, info.getId())
                .putExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, ExtraSenderService.UPLOAD_ISSUE), info.getId(),
                UserInput.STATUS_SUCCESS);
        return info;
    }

    /** An issue sent, then given its issue id by a sync with the server. */
    public static UserInput uploaded(String email, String summary) throws Exception {
        Context context = AppHost.context();
        UserInput info = sent(email, summary);
        // The issue id arrives in the database, not on info.
        SyncIssueHelper.requestSyncIssue(context, email, 0, SyncIssueHelper.FLAG_GET_NEW, false);
        AppHost.waitFor(() -> UserInputDBManager.queryById(context, info.getId()).getIssueId() != null);
        // The row is read again because info was built before the sync and has no issue id.
        return UserInputDBManager.queryById(context, info.getId());
    }

    /** Waits for the next service the app asked to start. */
    public static Intent startedService(Activity activity) throws Exception {
        Intent[] intent = new Intent[1];
        // getNextStartedService takes an intent off the queue, and null means nothing has started
        // yet. The one-slot array keeps the intent, because the lambda cannot assign a local.
        AppHost.waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedService()) != null);
        return intent[0];
    }
}
