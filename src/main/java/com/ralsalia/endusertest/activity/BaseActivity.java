/*
 * Shared base for the app's screens. On creation it registers with AppManager (except
 * CategoryActivity), sets up the action bar and log manager, and starts a background reset of
 * stale send status. The options menu and MyHandler both pick the behaviour by checking which
 * concrete subclass the screen is. MyHandler turns completion messages from background work into
 * calls on those subclasses, after first closing the shared progress dialog. A connectivity
 * receiver registered through setNetworkReceiver shows or dismisses a no-network snackbar until
 * onPause unregisters it.
 */
package com.ralsalia.endusertest.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.fragment.BaseDialogFragment;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.LogManager;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private final static String TAG = "OTF_BaseActivity";
    protected static final int ACCOUNT_EMPTY = 0;
    protected static final int ACCOUNT_NORMAL = 1;
    protected static final int ACCOUNT_PWD_EMPTY = 2;
    protected static final int ACCOUNT_NOT_ACTIVE = 3;
    /**
     * Values of Message.what read by MyHandler.handleMessage. Each code reaches its callback only
     * when the screen is the matching subclass. Otherwise the message only closes the progress
     * dialog.
     */
    protected static final int HANDLER_CHECK_UPDATE_FINISHED = 0;
    protected static final int HANDLER_NOTIFI_ADAPTER = 1;
    protected static final int HANDLER_RELOAD_ATTACHED_LOG = 2;
    protected static final int HANDLER_GETRECENTLYPHOTO_FINISH = 3;
    protected static final int HANDLER_EMAILFORMAT = 4;
    protected static final int HANDLER_START_GENERAL_FINISH = 5;
    protected static final int HANDLER_START_CONNECTIVITY_FINISH = 6;
    protected static final int HANDLER_STOP_GENERAL_FINISH = 7;
    protected static final int HANDLER_STOP_CONNECTIVITY_FINISH = 8;
    protected static final int HANDLER_SHOW_TOAST = 9;
    protected static final int HANDLER_JUMP_TO_HISTORY = 10;
    protected static final int HANDLER_JUMP_TO_CATEGORY = 11;
    protected static final int HANDLER_LOAD_LISTVIEW = 12;
    protected static final int HANDLER_DELETE_ISSUE_FINISH = 13;
    protected static final int HANDLER_START_FINGERPRINT_FINISHED = 14;
    protected static final int HANDLER_STOP_FINGERPRINT_FINISHED = 15;
    protected static final int HANDLER_LOAD_FINGERPRINT_VIEW = 16;
    protected static final int HANDLER_USER_LOGOUT_FINISH = 17;
    protected static final int HANDLER_EMAIL_CHECK_FAILED = 18;
    protected static final int HANDLER_EMAIL_CHECK_SUCCESS = 19;

    protected LogManager mLogManager;
    protected static final String INTENT_PRE_ACTIVITY="PRE-ACTIVITY";
    protected static final String INTENT_PRE_CATEGORY_CON="PRE_CATEGORY_CON";
    /**
     * String resource id for the title, where 0 means none. It is read only in initActionBar
     * during onCreate, so setActionBarTitle(int) must be called before super.onCreate to have any
     * effect.
     */
    private int actionBarTitle;
    /**
     * Not assigned here. If a subclass creates one, onDestroy drops whatever messages it still has
     * queued.
     */
    protected MyHandler myHandler;
    private BaseDialogFragment dialogGPSNeedConnLog;
    private BaseDialogFragment dialogNetNeedConnLog;

    private int curDialogStatus;
    private ProgressDialog dialogPro;
    /**
     * Anchor for the no-network snackbar. setNetworkReceiver sets it, and
     * NetWorkStateChangeReceiver reads it on each broadcast.
     */
    public View snackbarView=null;
    private Snackbar snackbar;
    private BroadcastReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        // CategoryActivity is kept out of AppManager's list, but onDestroy still calls
        // finishActivity for every screen, including this one.
        if(!(this instanceof CategoryActivity)){
            AppManager.getAppManager().addActivity(this);
        }

        // initActionBar reads actionBarTitle, so a subclass has to set it before this point.
        // resetIssueStatus returns at once because its database work runs on its own thread.
        initActionBar();
        initLogManager();
        resetIssueStatus();
	}

	protected void initLogManager() {
		this.mLogManager = PlatformFactory.createLogManager(this);
	}

    /**
     * Removing and then adding in one transaction lets an instance that is already attached be
     * added again under the tag. A null fragment is ignored. commit() throws if the state has
     * already been saved, so call this before onSaveInstanceState.
     */
    protected void showDialogFragment(DialogFragment dialogFragment,String dialog){
        if(dialogFragment!=null){
            FragmentManager fragmentManager=getSupportFragmentManager();
            FragmentTransaction ft=fragmentManager.beginTransaction();
            ft.remove(dialogFragment);
            ft.add(dialogFragment,dialog);
            ft.commit();
        }
    }


    private void initActionBar(){
        final ActionBar actionBar=getSupportActionBar();
        if(actionBar==null){
            return;
        }
        // The two-argument form changes only the bits in the mask. With DISPLAY_SHOW_TITLE as the
        // mask, these three screens turn the title on and leave the up button as it was. Every
        // other screen gets both the up button and the title.
        if(this instanceof CategoryActivity||this instanceof RestorePwdActivity||this instanceof ResetPwdActivity){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE,ActionBar.DISPLAY_SHOW_TITLE);
        }else{
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
        }
        // The default 0 means no resource was set, and it is skipped so the title from the
        // manifest or theme stays.
        if(actionBarTitle>0) {
            actionBar.setTitle(actionBarTitle);
        }
    }

    protected void setActionBarTitle(int resId){
        this.actionBarTitle=resId;
    }

    /**
     * Unlike the int overload, this applies at once and needs an action bar to be present. Null
     * and empty titles leave the current title as it is.
     */
    protected void setActionBarTitle(String title){
        if(!TextUtils.isEmpty(title)){
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onPause() {

        // The receiver from setNetworkReceiver is dropped on every pause, so a screen has to
        // register again to keep listening. myReceiver is never cleared, so later pauses
        // unregister it again, and that is why the IllegalArgumentException is swallowed.
        unregisterReceiverSafe(myReceiver);

        super.onPause();
    }

	@Override
	protected void onDestroy() {
        // Leaves AppManager first. removeCallbacksAndMessages(null) then drops every pending
        // message and runnable, so none of them reaches a screen that has been destroyed.
        AppManager.getAppManager().finishActivity(this);
        if(myHandler!=null){
            try {
                myHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                Log.e(TAG,"onDestroy clear handler message exception",e);
            }
        }

		super.onDestroy();
	}

    /**
     * Each call overwrites myReceiver with a new receiver. If it is called twice before a pause,
     * only the newest receiver is unregistered in onPause.
     */
    public void setNetworkReceiver(View view){
        snackbarView=view;
        myReceiver=new NetWorkStateChangeReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver,filter);
    }


    /**
     * LENGTH_INDEFINITE keeps the bar up until the receiver dismisses it. The retry action only
     * shows a toast while the device is still offline. Clicking the action also dismisses the
     * snackbar, as Snackbar does for any action.
     */
    public void showNoNetSnackbar(View view){
        if(view==null)
            return;
        snackbar=Snackbar.make(view,R.string.snake_bar_no_net,Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.snake_bar_retry,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!NetWorkUtil.checkNetworkIsAvailable(BaseActivity.this)){
                            Toast.makeText(BaseActivity.this,R.string.dialog_title_network,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.snackbar_action_textcolor));
        snackbar.show();
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        // Only SettingActivity inflates menu items. Every screen returns true, even when its menu
        // is empty.
        if (this instanceof SettingActivity) {
            getMenuInflater().inflate(R.menu.setting, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {

                // ReportActivity handles up itself and returns before finish(), so its own back
                // logic decides whether the screen closes.
                if (this instanceof ReportActivity) {
                    ((ReportActivity) this).doInterfaceBack();
                    return true;
                }
                // Up from the history list opens CategoryActivity before finishing, so the user
                // lands on the category screen rather than on whatever was underneath.
                if (this instanceof HistoryListActivity) {
                    startActivity(new Intent(this, CategoryActivity.class));
                }
                this.finish();
                break;
            }

            case R.id.action_history: {
                // readUser is indexed with the user at 0 and the password at 1. If either is
                // missing or empty, the user goes to EnterEmailActivity instead of the history
                // list. For example, a stored user with an empty password opens
                // EnterEmailActivity.
                String[] userInfo = SharedPreferenceUtil.readUser(this);
                String user = userInfo[0];
                String password = userInfo[1];
                if (user == null || TextUtils.isEmpty(user) || password == null
                        || TextUtils.isEmpty(password)) {
                    startActivity(new Intent(this, EnterEmailActivity.class));
                    break;
                }
                startActivity(new Intent(this, HistoryListActivity.class));
            }
            break;

            case R.id.action_settings: {
               startActivity(new Intent(this, SettingActivity.class));
            }
            break;
            case R.id.action_resend: {
                if (this instanceof DetailActivity) {
                    ((DetailActivity) this).resend();
                }
                break;
            }
            case R.id.action_share: {
                if (this instanceof DetailActivity) {
                    ((DetailActivity) this).shareInfo();
                }
                break;
            }
            // action_share and action_share_issue both lead to the same shareInfo call.
            case R.id.action_share_issue: {
                if (this instanceof DetailActivity) {
                    ((DetailActivity) this).shareInfo();
                }
                break;
            }
            case R.id.action_share_picture:
                if (this instanceof DetailActivity) {
                    ((DetailActivity) this).sharePictures();
                }
                break;
            case R.id.action_update:
                if (this instanceof SettingActivity) {
                    ((SettingActivity) this).onUpdateClick();
                }
                break;

            default:
                break;
        }

        // Apart from the ReportActivity up case, handled items still return the superclass result
        // rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setting the field to null makes the next showProDialog build a fresh dialog. If dismiss
     * throws, the exception is printed and dialogPro stays non-null.
     */
    public void dismissProDialog() {

        try {
            if (dialogPro != null) {
                dialogPro.dismiss();
                dialogPro = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first call creates a dialog that can't be cancelled and has an empty title.
     * dismissProDialog clears the field, so the reuse branch runs only when show is called twice
     * with no dismiss in between.
     */
    public void showProDialog() {
        if (dialogPro == null) {
            dialogPro = ProgressDialog.show(this, "", getString(R.string.dialog_msg_wait));
            dialogPro.setCancelable(false);
        } else {
            dialogPro.show();
        }
    }

    /**
     * It is static and holds the screen weakly, so queued messages don't keep a finished activity
     * alive. The default Handler constructor binds it to the looper of the thread that creates it,
     * which should be the UI thread.
     */
    static class MyHandler extends Handler {

        private WeakReference<Activity> activityWeakReference;
        public MyHandler(Activity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The reference is resolved for each message, and null means the activity was
            // collected, so the message is dropped. Otherwise the cast below needs a BaseActivity,
            // and the progress dialog is closed before any dispatch. This way every message code
            // ends a pending wait.
            final Activity activity = activityWeakReference.get();
            if (activity == null) {
                Log.e(TAG,"activityWeakReference get activity is null ");
                return;
            }
            ((BaseActivity)activity).dismissProDialog();
            switch (msg.what) {
                case HANDLER_CHECK_UPDATE_FINISHED:
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).showDialogUpdate();
                    }
                    break;
                case HANDLER_NOTIFI_ADAPTER:
                    if (activity instanceof AppListActivity) {
                        ((AppListActivity) activity).loadListView();
                    } else if (activity instanceof HistoryListActivity) {
                        ((HistoryListActivity) activity).notifyAdapter();
                    }
                    break;
                case HANDLER_RELOAD_ATTACHED_LOG:
                    if (activity instanceof ReportActivity) {
                        ((ReportActivity) activity).reloadAttachedLog();
                    }
                    break;
                case HANDLER_GETRECENTLYPHOTO_FINISH:
                    if (activity instanceof ReportActivity) {
                        ((ReportActivity) activity).getImageList();
                    }
                    break;
                case HANDLER_EMAILFORMAT:
                    if (activity instanceof ReportActivity) {
                        // obj must be a Boolean, because unboxing a null obj throws. With true the
                        // report goes on to the network check. With false the email field shows an
                        // error and a toast appears.
                        boolean isEnable = (Boolean) msg.obj;
                        if (isEnable) {
                            ((ReportActivity) activity).checkNet();
                        } else {
                            ((ReportActivity) activity).inputEmail.setError(activity
                                    .getString(R.string.toast_email_unreal));
                            Toast.makeText(activity, R.string.toast_input_empty,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                case HANDLER_START_GENERAL_FINISH: {
                    // obj carries the start result, and it is passed on unchanged.
                    boolean isSuccess = (Boolean) msg.obj;
                    if (activity instanceof CategoryActivity) {
                        ((CategoryActivity) activity).onGeneralStartFinish(isSuccess);
                    } else if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).onSwitchGeneralFinish(isSuccess);
                    }
                }
                    break;
                case HANDLER_START_CONNECTIVITY_FINISH:
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).onStartConnectivityFinish(msg);
                    }
                    break;
                case HANDLER_STOP_GENERAL_FINISH:
                    // The stop result is passed negated, so start and stop share one callback. A
                    // successful start gives onSwitchGeneralFinish(true), and a successful stop
                    // gives onSwitchGeneralFinish(false).
                    boolean isSuccess = (Boolean) msg.obj;
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).onSwitchGeneralFinish(!isSuccess);
                    }
                    break;
                case HANDLER_STOP_CONNECTIVITY_FINISH:
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).onStopConnectivityFinish(msg);
                    }
                    break;
                case HANDLER_SHOW_TOAST:
                    // obj must be non-null, since its toString() becomes the toast text.
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_JUMP_TO_HISTORY:
                    // This and the next code navigate and then finish the current screen, whatever
                    // its subclass.
                    activity.startActivity(new Intent(activity, HistoryListActivity.class));
                    activity.finish();
                    break;
                case HANDLER_JUMP_TO_CATEGORY:
                    activity.startActivity(new Intent(activity, CategoryActivity.class));
                    activity.finish();
                    break;
                case HANDLER_LOAD_LISTVIEW:
                    if (activity instanceof HistoryListActivity) {
                        ((HistoryListActivity) activity).loadListView();
                    }
                    break;
                case HANDLER_DELETE_ISSUE_FINISH:
                    if (activity instanceof HistoryListActivity) {
                        ((HistoryListActivity) activity).onDeleteIssueFinish();
                    }
                    break;
                case HANDLER_START_FINGERPRINT_FINISHED:
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).onStartFingerprintFinish(msg);
                    }
                    break;
                case HANDLER_STOP_FINGERPRINT_FINISHED:
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).onStopFingerprintFinish(msg);
                    }
                    break;
                case HANDLER_LOAD_FINGERPRINT_VIEW:
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).loadFingerprintView();
                    }
                    break;
                case HANDLER_USER_LOGOUT_FINISH:
                    if (activity instanceof SettingActivity) {
                        ((SettingActivity) activity).onLogoutFinish();
                    }
                    break;
                case HANDLER_EMAIL_CHECK_FAILED:
                    // obj must be an Integer holding a string resource id. A null obj skips the
                    // callback.
                    if (activity instanceof EnterEmailActivity && msg.obj!=null){
                        int strId = (int)msg.obj;
                        ((EnterEmailActivity) activity).onEmailCheckFail(strId);
                    }
                    break;
                case HANDLER_EMAIL_CHECK_SUCCESS:
                    if (activity instanceof EnterEmailActivity){
                        ((EnterEmailActivity) activity).doRequest();
                    }
                    break;
                default:
                    break;
            }

        }
    }


    public void setEditTextPasswordVisible(final EditText edit) {
        // This toggles between exactly two input types. A visible password becomes a hidden text
        // password, and any other type, including the field's initial one, becomes visible.
        if (edit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // After the input type changes, the cursor is put at the end of the text. The typeface is
        // then set again, because a password input type can swap the font, and this keeps it the
        // same in both modes.
        Editable text = edit.getText();
        Selection.setSelection(text, text.length());
        edit.setTypeface(Typeface.SANS_SERIF);
    }

    private void unregisterReceiverSafe(BroadcastReceiver broadcastReceiver) {
        // A null receiver means setNetworkReceiver was never called, so there is nothing to
        // unregister.
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * It is an inner class so it can reach the enclosing screen's snackbarView and snackbar
     * fields.
     */
    class NetWorkStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if (TextUtils.equals(intent.getAction(),ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!NetWorkUtil.checkNetworkIsAvailable(BaseActivity.this)) {
                    // Each lost-connection broadcast builds a new snackbar and replaces the field.
                    // Only the latest one is dismissed when the network comes back. A null
                    // snackbarView shows nothing.
                    showNoNetSnackbar(snackbarView);
                }else {
                    // The snackbar is dismissed only when one exists and is on screen. A bar the
                    // user already swiped away is left alone.
                    if (snackbar!=null&&snackbar.isShown()){
                        snackbar.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Every screen's onCreate calls this, but the static isServiceRunning flag lets only the first
     * call made while it is false do the reset. The database work runs on a plain background
     * thread, so it never blocks the UI thread.
     */
    public void resetIssueStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Held while checking and setting the flag, so two screens created together reset
                // only once.
                synchronized (ExtraSenderService.class) {
                    //defected service is dead
                    if (!ExtraSenderService.isServiceRunning) {
                        //reset all sending issue and extra status
                        Log.d(TAG,"Defected service is dead, then reset all sending issue and extra status");
                        // Issue statuses and comment send statuses are reset before the unsent
                        // comments are queried.
                        UserInputDBManager.resetStatus(BaseActivity.this);

                        //reset extra send status
                        UserCommentsDBManager.resetSendStatus(BaseActivity.this);

                        List<UserComment> coms = UserCommentsDBManager.queryNotSentCom(BaseActivity.this);
                        // A null or empty result skips the marking loop.
                        if(coms != null && coms.size() > 0){
                            for (UserComment com : coms) {
                                //mark the issue as failed and show notify when comment is not sent.
                                ContentValues values = new ContentValues();
                                // Every issue that has an unsent comment gets marked partly failed
                                // and a send-failure notification.
                                values.put("status", UserInput.STATUS_PARTLY_FAILED);
                                UserInputDBManager.updateByClientId(BaseActivity.this, com.getClientId(), values);
                                // The notification uses the issue row id looked up by client id.
                                // If one issue has several unsent comments, it is updated and
                                // notified once for each comment.
                                NotifyManager.notifyIssue(UserInputDBManager.queryIdByClientId(BaseActivity.this, com.getClientId()),
                                        R.string.notif_title_extra_send_fail);

                            }
                        }

                        // The flag is set inside the lock after the reset, so later screens skip
                        // the whole block.
                        ExtraSenderService.isServiceRunning = true;
                        // This runs on the same background thread and still inside the lock.
                        resetQuickVoteStatus();
                    }
                }
            }
        }).start();
    }

    /**
     * For each unsent quick vote where Utils.isTimestampAfterMinute(modifyTime, 60) is true, a
     * notification is posted and modify_time is set to now. The next check for that vote is
     * therefore measured from the new time, not the old one. A null or empty list does nothing.
     */
    public void resetQuickVoteStatus() {
        List<QuickVote> list = QuickVoteDBManager.queryUnsentInfos(this);
        if (list != null && list.size() > 0) {
            for (QuickVote info : list){
                if (Utils.isTimestampAfterMinute(info.getModifyTime(), 60)){
                    NotifyManager.notifyQuickVote(info, info.getType());

                    //update time
                    ContentValues values = new ContentValues();
                    // Wall-clock time in milliseconds, the same value that is passed back into
                    // isTimestampAfterMinute later.
                    values.put("modify_time",System.currentTimeMillis());
                    QuickVoteDBManager.updateById(this, info.get_id(), values);
                }
            }

        }
    }

}
