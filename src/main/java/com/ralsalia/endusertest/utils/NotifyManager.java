/*
 * Posts and removes the app's status-bar notifications through the system NotificationManager.
 * Most methods use the MyApp application context, while notifyApp uses the context it is given.
 * Quick-vote, survey and issue notifications open a screen when tapped and auto-cancel, and each
 * wraps its Intent in a PendingIntent whose request code keeps it apart from the others.
 * Connectivity, systrace, KPI-upload and app notifications are ongoing and posted under the fixed
 * ids below, and each stays until its cancel method runs. notifyQuickVoteAtOnce posts nothing and
 * opens the vote screen directly.
 */
package com.ralsalia.endusertest.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.DetailActivity;
import com.ralsalia.endusertest.activity.DialogActivity;
import com.ralsalia.endusertest.activity.PushGuideActivity;
import com.ralsalia.endusertest.activity.SettingActivity;
import com.ralsalia.endusertest.activity.SplashActivity;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.feedback.activity.SMCBaseActivity;

public class NotifyManager {
    private static final String TAG = "OTF_" + NotifyManager.class.getSimpleName();
    /**
     * Fixed notification ids for the four ongoing notifications, and each cancelXxx method passes
     * its id to cancel. NOTIFY_APP is also the PendingIntent request code in notifyApp.
     */
    private static final int NOTIFY_APP = 0;
    private static final int NOTIFY_CONNECTIVITY = 1;
    private static final int NOTIFY_SYSTRACE = 2;
    private static final int NOTIFY_KPI_UPLOAD = 3;

    /**
     * Posts a tappable quick-vote notification. Templates 1 and 2 open DialogActivity and
     * templates 4, 5 and 6 open PushGuideActivity. The vote and its type travel as extras under
     * VOTE_INFO and VOTE_TYPE.
     */
    public static void notifyQuickVote(QuickVote voteInfo, int voteType) {
        Context context = MyApp.getApp();
        Intent intent = null;
        switch (voteType) {
            case QuickVote.TYPE_TEMPLET_1:
            case QuickVote.TYPE_TEMPLET_2:
                intent = new Intent(context, DialogActivity.class);
                break;
            case QuickVote.TYPE_TEMPLET_4:
            case QuickVote.TYPE_TEMPLET_5:
            case QuickVote.TYPE_TEMPLET_6:
                intent = new Intent(context, PushGuideActivity.class);
                break;
            default:
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("VOTE_INFO", voteInfo);
        bundle.putInt("VOTE_TYPE", voteType);
        intent.putExtras(bundle);
        // The vote id, cast to int, is the request code. Extras take no part in PendingIntent
        // matching, so with FLAG_UPDATE_CURRENT two votes with the same id and target share one
        // PendingIntent, and the later call overwrites the earlier extras. Distinct ids keep each
        // notification's own vote.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int)voteInfo.get_id(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_c_sugg)
                .setContentTitle(context.getString(R.string.notify_quick_vote_title))
                .setContentText(context.getString(R.string.notify_quick_vote_msg))
                .setContentIntent(pIntent);
        Notification notification = builder.build();
        // The assignment replaces any flags the builder set, and auto-cancel removes the
        // notification once it is tapped. Sound and vibration are OR-ed into the defaults.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from MyApp's getRandomInt, so a new vote replaces an earlier notification
        // only if that call returns the same value again.
        nm.notify(MyApp.getApp().getRandomInt(), notification);
    }

    /**
     * Opens the vote screen straight away instead of posting a notification, choosing the activity
     * and extras exactly as notifyQuickVote does.
     */
    public static void notifyQuickVoteAtOnce(QuickVote voteInfo, int voteType) {
        Context context = MyApp.getApp();
        Intent intent = null;
        switch (voteType) {
            case QuickVote.TYPE_TEMPLET_1:
            case QuickVote.TYPE_TEMPLET_2:
                intent = new Intent(context, DialogActivity.class);
                break;
            case QuickVote.TYPE_TEMPLET_4:
            case QuickVote.TYPE_TEMPLET_5:
            case QuickVote.TYPE_TEMPLET_6:
                intent = new Intent(context, PushGuideActivity.class);
                break;
            default:
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("VOTE_INFO", voteInfo);
        bundle.putInt("VOTE_TYPE", voteType);
        intent.putExtras(bundle);
        // SINGLE_TOP reuses the activity instance if it is already on top, so it receives the new
        // vote through onNewIntent. NEW_TASK is needed to start it from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Posts a notification that opens the given url with ACTION_VIEW, reusing the quick-vote title
     * and message.
     */
    public static void notifyUrlSurvey(String url){
        Context context = MyApp.getApp();
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        // The request code is fixed, but the url is the Intent's data and does take part in
        // PendingIntent matching. Surveys with different urls therefore get separate
        // PendingIntents, while the same url reuses one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 4369, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_c_sugg)
                .setContentTitle(context.getString(R.string.notify_quick_vote_title))
                .setContentText(context.getString(R.string.notify_quick_vote_msg))
                .setContentIntent(pIntent);
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification through a clear-all from the shade, and
        // FLAG_AUTO_CANCEL still removes it when tapped.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(MyApp.getApp().getRandomInt(), notification);
    }
    /**
     * Posts a notification for the issue with this id, titled by the string resource id title.
     * Tapping it opens DetailActivity with the id in the _id extra.
     */
    public static void notifyIssue(long id, int title) {
        Context context = MyApp.getApp();
        String titleStr = context.getString(title);
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("_id", id);
        // The id, cast to int, is both the request code and the notification id, so a second call
        // for the same issue replaces its notification. The cast keeps only the low 32 bits, so 1
        // and 4294967297 both become 1.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int)id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_c_sugg)
                .setContentTitle(titleStr)
                .setContentText(context.getString(R.string.notification_msg))
                .setContentIntent(pIntent);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify((int)id, notification);
    }

    /**
     * Posts the ongoing connectivity notification, which opens SettingActivity when tapped and
     * stays until cancelConnectivity. Posting again under the same fixed id updates it in place.
     */
    public static void notifyConnectivity() {
        Context context = MyApp.getApp();
        Intent intent = new Intent(context, SettingActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(MyApp.getApp())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_qxdm_running))
                .setContentIntent(pIntent);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) MyApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_CONNECTIVITY, notification);
    }

    public static void notifySystrace() {
        Context context = MyApp.getApp();
        // Opens the systrace fragment hosted by SMCBaseActivity
        Intent intent = new Intent(context, SMCBaseActivity.class);
        intent.putExtra("fragment", "systrace");
        // setFlags replaces all flags. With SINGLE_TOP, a tap reaches an SMCBaseActivity already
        // on top through onNewIntent instead of stacking a new one. Request code 0 matches
        // notifyConnectivity's, but the different target class keeps the two PendingIntents apart.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(MyApp.getApp())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_systrace_running))
                .setContentIntent(pIntent);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) MyApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_SYSTRACE, notification);
    }

    /**
     * Posts the ongoing KPI-upload notification with no content intent, so tapping it opens
     * nothing. cancelKPIUpload removes it.
     */
    public static void notifyKPILogUpload() {
        Context context = MyApp.getApp();
        Notification.Builder builder = new Notification.Builder(MyApp.getApp())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_kpi_upload_running));
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) MyApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_KPI_UPLOAD, notification);
    }

    /**
     * Posts the persistent app notification that opens SplashActivity. cancelAll reposts it after
     * clearing.
     */
    public static void notifyApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, NOTIFY_APP, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(pIntent);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_APP, notification);
    }

    public static void cancelApp() {
        cancel(NOTIFY_APP);
    }

    public static void cancelConnectivity() {
        cancel(NOTIFY_CONNECTIVITY);
    }

    public static void cancelSystrace() {
        cancel(NOTIFY_SYSTRACE);
    }

    public static void cancelKPIUpload() {
        cancel(NOTIFY_KPI_UPLOAD);
    }

    /**
     * Removes one of this app's notifications by id. An id with nothing posted under it has no
     * effect.
     */
    public static void cancel(int id) {
        NotificationManager nm = (NotificationManager) MyApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Clears every notification this app has posted, then reposts the app notification so that it
     * survives the clear.
     */
    public static void cancelAll() {
        NotificationManager nm = (NotificationManager) MyApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        notifyApp(MyApp.getApp());
    }
}
