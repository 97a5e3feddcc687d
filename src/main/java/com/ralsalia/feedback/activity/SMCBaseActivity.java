/*
 * Hosts a log-collection screen: a navigation drawer lists the capture tools, and choosing one
 * swaps that tool's fragment into a single container, creating it on first use and reusing it
 * afterwards. The action-bar menu starts a background log refresh, picks where bug reports are
 * saved and edits size limits, and these choices are persisted through the shared preferences
 * helper. The activity registers as the SMCClient response listener in onCreate and unregisters in
 * onDestroy. Dump responses are matched against the known copy commands and turned into message
 * codes for mHandler, which shows them as toasts on the thread that created the activity. A
 * refresh holds the isRefreshLog flag from refreshLog until the background task has copied logs
 * and rescanned the BugReport folder.
 */
package com.ralsalia.feedback.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.fragment.BugreportFragment;
import com.ralsalia.feedback.fragment.CrashFragment;
import com.ralsalia.feedback.fragment.DumpPmicFragment;
import com.ralsalia.feedback.fragment.KernelFragment;
import com.ralsalia.feedback.fragment.LeakDetectFragment;
import com.ralsalia.feedback.fragment.LogcatFragment;
import com.ralsalia.feedback.fragment.QxdmFragment;
import com.ralsalia.feedback.fragment.TemperatureCatch;
import com.ralsalia.feedback.fragment.TraceFragment;
import com.ralsalia.feedback.utils.FileOperation;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SMCBaseActivity extends AppCompatActivity implements SMCClient.SMCDCommandListen {

    private static final String LOGTAG = "TctFeedback";

    /**
     * Text for the success toast; handlerResponse assigns it before sending COPY_LOGS_success, so
     * the handler shows the latest value.
     */
    private String mMessage = "";
    private boolean isRefreshLog = false; // lock ,sign for the thread to refresh log files.
    private RefreshLogTask refreshLogTask = null; //the thread to refresh log files.

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == COPY_LOGS_success) {
                makeToast(mMessage);
            }else if (msg.what == CRASH_MESSAGE) {
                makeToast(mResult);
            }
            else {
                // Only codes 0 to 4 reach this branch from handlerResponse, and each is the
                // COPY_LOGS index of the command whose text matched.
                makeToast("Command Failed,exec failed: " + COPY_LOGS[msg.what] + ".Maybe no such file or directory");
            }

            super.handleMessage(msg);
        }
    };

    private void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * DrawerLayout has been put into the Activity's layout here
     * Fragment can be added into FrameLayout in Activity, then use
     * setAdapter() of ListView to show the items and add them into
     * FrameLayout.
     */


    /**
     * TITLES used as the title&& adapter of the ListView in DrawerLayout
     */
    public static final String[] TITLES = {"Adb Logcat", "Kernel Kmsg", "QXDM", "Temperature",
            "BugReport", "Trace", "Crash",
            "Others", "Leak Detect"};
    /**
     * These indices must follow the order of TITLES, because onItemClick switches on the clicked
     * row position; for example, row 4 is "BugReport" and maps to BUGREPORT.
     */
    private static final int LOGCAT = 0, KERNEL = 1, QXDM = 2, TEMP = 3, BUGREPORT = 4, TRACE = 5, CRASH = 6, OTHERS = 7, LEAK_DETECT = 8;
    private static final String SAVE_STATUS_KEY = "save_status";
    /**
     * The three values are the only strings the storage dialog writes with saveBugreportSavePath.
     * When the dialog reopens, the stored value is compared against them to preselect a radio
     * button, and any unmatched value selects internal.
     */
    private static final String SAVE_INTERNAL = "save_internal";
    private static final String SAVE_EXTERNAL = "save_external";
    private static final String SAVE_INCACHE = "save_incache";
    private static final String TOTAL_SIZE_KEY = "total_size";
    private static final String BLOCK_SIZE_KEY = "block_size";

    /**
     * Default size values used when none have been saved.
     */
    public static final String SDCARD_TOTAL_SIZE = "2048";
    /**
     * openSetting shows these in the size fields when the stored strings are blank.
     */
    public static final String SDCARD_BLOCK_SIZE = "50";

    /* Fragment */
    private Fragment mLogcatFragment, mKernelFragment, mQXDMFragment, mTemperature, mBugreportFragment, mTaceFragment,
            mCrashFragment, mDumpPmicFragment, mLeakDetectFragment;

    private ListView mDrawer;
    /**
     * Chosen by SDK level in createActionBarHelper. Drawer events and item clicks go through it,
     * so titles only change when the ICS variant is in use.
     */
    private ActionBarHelper mActionBar;
    /**
     * Receives every drawer event forwarded by DemoDrawerListener, so the home icon follows the
     * drawer state.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private SharedPreferencesUtil mPreferences;
    /**
     * Reassigned every time the save-rule dialog opens, so its click listener always reads the
     * switch in the dialog currently shown.
     */
    private Switch mSwitchQXDMLargeLog;
    private FileOperation mFileOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view is set up; the layout inflated next must exist before any
        // findViewById call below.
        TokenCheck.tokenCheck(this);
        Log.d(LOGTAG, "SMCBaseActivity onCreate");
        // get the view and the components of it
        setContentView(R.layout.activity_smc);

        // display the default fragment
        SMCClient.registerResponseListener(this);
        // Commits a fresh LogcatFragment as the initial content. The field is overwritten, so a
        // later tap on the "Adb Logcat" row reuses this same instance.
        setDefaultFragment();

        /* add view */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = (ListView) findViewById(R.id.start_drawer);

        /* set listeners, only ListView needed */
        mDrawerLayout.setDrawerListener(new DemoDrawerListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.setDrawerTitle(Gravity.START, this.getString(R.string.drawer_title));

        // Set the adapter for the list view --for drawerList
        mDrawer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TITLES));
        // Set the list's click listener --for drawerlayout
        mDrawer.setOnItemClickListener(new DrawerItemClickListener());

        // Must follow setContentView, because the ICS helper fetches the support action bar in its
        // constructor.
        mActionBar = createActionBarHelper();
        mActionBar.init();

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
                R.string.drawer_close);


        // The drawer starts open so the tool list is visible at launch. A systrace launch intent
        // closes it again just below.
        mDrawerLayout.openDrawer(mDrawer);

        // Both helpers are obtained here and are used later by the menu dialogs and the refresh
        // code.
        mPreferences = SharedPreferencesUtil.getInstance(this);
        mFileOperation = FileOperation.getInstance();

        Intent mIntent = getIntent();
        if (mIntent != null)
        {
            // Only an extra named "fragment" whose value equals "systrace" switches to the trace
            // screen. A missing extra or any other value keeps the logcat default.
            Object intentStr = mIntent.getExtra("fragment");
            if (intentStr != null && "systrace".equals(intentStr))
            {
                setTraceFragment();
                mDrawerLayout.closeDrawer(mDrawer);
            }
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Handles the same systrace request when an intent arrives at an existing instance. The
        // drawer fields are checked for null before the drawer is closed.
        super.onNewIntent(intent);
        if (intent != null)
        {
            Object intentStr = intent.getExtra("fragment");
            if (intentStr != null && "systrace".equals(intentStr))
            {
                setTraceFragment();
                if (mDrawerLayout != null && mDrawer != null) {
                    mDrawerLayout.closeDrawer(mDrawer);
                }

            }
        }
    }

    /**
     * A freshly constructed fragment is neither added nor visible, so the replace is always
     * committed.
     */
    private void setDefaultFragment()
    {
        Log.d(LOGTAG, "SMCBaseActivity setDefaultFragment");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mLogcatFragment = new LogcatFragment();
        if (!mLogcatFragment.isAdded() && !mLogcatFragment.isVisible()) {
            transaction.replace(R.id.fragment_container, mLogcatFragment);
            transaction.commit();
        }

    }

    /**
     * Like setDefaultFragment, this stores a new TraceFragment in mTaceFragment, so the "Trace"
     * drawer row later reuses it instead of building another.
     */
    private void setTraceFragment()
    {
        Log.d(LOGTAG, "SMCBaseActivity setTraceFragment");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mTaceFragment = new TraceFragment();
        if (!mTaceFragment.isAdded() && !mTaceFragment.isVisible()) {
            transaction.replace(R.id.fragment_container, mTaceFragment);
            transaction.commit();
        }
    }

    /**
     * The click listener for ListView
     * handle different logic when click an item ,just show an fragment..
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        /**
         * Each tool fragment is built lazily on its first click and cached in its field. Returning
         * to a tool therefore reuses the same instance along with whatever state it holds.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment currentFragment = null;

            /* update the main content by replacing fragments */
            mActionBar.setTitle(TITLES[position]);
            // Cleared on every click and set only in the BUGREPORT branch. This means
            // onBackPressed asks for confirmation only while the bug report screen was the last
            // one chosen.
            isBugreportFragment = false;
            switch (position) {
                case LOGCAT:
                    if (mLogcatFragment == null) {
                        mLogcatFragment = new LogcatFragment();
                    }
                    currentFragment = mLogcatFragment;
                    break;
                case KERNEL:
                    if (mKernelFragment == null) {
                        mKernelFragment = new KernelFragment();
                    }
                    currentFragment = mKernelFragment;
                    break;
                case QXDM:
                    if (mQXDMFragment == null) {
                        mQXDMFragment = new QxdmFragment();
                    }
                    currentFragment = mQXDMFragment;
                    break;
                case TEMP:
                    if (mTemperature == null) {
                        mTemperature = new TemperatureCatch();
                    }
                    currentFragment = mTemperature;
                    break;
                case BUGREPORT:
                    if (mBugreportFragment == null) {
                        mBugreportFragment = new BugreportFragment();
                    }
                    currentFragment = mBugreportFragment;
                    isBugreportFragment = true;
                    break;
                case TRACE:
                    if (mTaceFragment == null) {
                        mTaceFragment = new TraceFragment();
                    }
                    currentFragment = mTaceFragment;
                    break;
                case CRASH:
                    if (mCrashFragment == null) {
                        mCrashFragment = new CrashFragment();
                    }
                    currentFragment = mCrashFragment;
                    break;
                case OTHERS:
                    if (mDumpPmicFragment == null) {
                        mDumpPmicFragment = new DumpPmicFragment();
                    }
                    currentFragment = mDumpPmicFragment;
                    break;
                case LEAK_DETECT:
                    if (mLeakDetectFragment == null) {
                        mLeakDetectFragment = new LeakDetectFragment();
                    }
                    currentFragment = mLeakDetectFragment;
                    break;
            }
            // A position outside 0 to 8 leaves currentFragment null, so nothing is committed, but
            // the drawer still closes.
            if (currentFragment != null) {
                // A fragment that is already attached is simply shown; otherwise replace swaps it
                // into the container and removes the one that was there.
                if (!currentFragment.isAdded()) {
                    transaction.replace(R.id.fragment_container, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                transaction.commit();
            }

            // Close the drawer once the item selected already
            mDrawerLayout.closeDrawer(mDrawer);

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after the drawer's state has been restored, so the indicator matches the
        // open drawer set in onCreate.
        super.onPostCreate(savedInstanceState);
        Log.d(LOGTAG, "SMCBaseActivity onPostCreate");
        // Sync the toggle state after onCreate() has run.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Created up front because both the storage dialog and the save-rule dialog inflate their
        // views from it.
        LayoutInflater factory = LayoutInflater.from(this);
        /* The action bar home/up should open or close the drawer.
        ActionBarDrawerToggle will take care of this. */
        if (mDrawerToggle.onOptionsItemSelected(item))  //open the drawerlayout in the menu-clicked.
        {
            // The toggle consumed a tap on the home button by opening or closing the drawer, so no
            // menu action applies.
            return true;
        }
        //************************************************************//
        // Handle action buttons
        switch (item.getItemId()) {
            case R.id.log_refresh: {
                refreshLog();
                break;
            }
            case R.id.set_save_sdcard: {

                // The dialog view is inflated each time, and its radio group is preselected from
                // the stored location before it is shown.
                final View sdcardView = factory.inflate(R.layout.select_sdcard, null);
                // Compared with SAVE_EXTERNAL and SAVE_INCACHE; any other value, including
                // SAVE_INTERNAL, checks the internal option.
                String saveStatus = mPreferences.readBugreportSavePath();
                if (saveStatus.equals(SAVE_EXTERNAL)) {
                    ((RadioGroup) sdcardView.findViewById(R.id.select_sdcard)).check(R.id.external_sdcard);
                } else if (saveStatus.equals(SAVE_INCACHE)) {
                    ((RadioGroup) sdcardView.findViewById(R.id.select_sdcard)).check(R.id.cache);
                } else {
                    ((RadioGroup) sdcardView.findViewById(R.id.select_sdcard)).check(R.id.internal_sdcard);
                }
                ((RadioButton) sdcardView.findViewById(R.id.external_sdcard)).
                        setEnabled(mFileOperation.hasExternalSDCard());

                // Nothing is stored until OK is pressed. Cancel closes the dialog with no change.
                new AlertDialog.Builder(this).setTitle(R.string.select_sdcard_title)
                        .setMessage(R.string.select_sdcard_notice).setView(sdcardView)
                        .setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Reads the checked button when OK is pressed, so the current
                                // selection in the dialog is what gets saved.
                                switch (((RadioGroup) sdcardView.findViewById(R.id.select_sdcard))
                                        .getCheckedRadioButtonId()) {
                                    case R.id.internal_sdcard:
                                        mPreferences.saveBugreportSavePath(SAVE_INTERNAL);
                                        Toast.makeText(SMCBaseActivity.this, "set internal sdcard succeed",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.external_sdcard:
                                        // Availability is checked again at save time. If no
                                        // external card is present, a failure toast is shown and
                                        // the stored location is left unchanged.
                                        if (mFileOperation.hasExternalSDCard()) {
                                            mPreferences.saveBugreportSavePath(SAVE_EXTERNAL);
                                            Toast.makeText(SMCBaseActivity.this, "set external sdcard succeed",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SMCBaseActivity.this, "set external sdcard failed",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.cache:
                                        mPreferences.saveBugreportSavePath(SAVE_INCACHE);
                                        Toast.makeText(SMCBaseActivity.this, "set cache succeed", Toast.LENGTH_SHORT).show();
                                        break;
                                }

                                // Refreshes the bug report list only if that fragment has already
                                // been created. The cast holds because this field is only ever
                                // assigned a BugreportFragment.
                                if (mBugreportFragment != null) {
                                    BugreportFragment bugreportFragment = (BugreportFragment) mBugreportFragment;
                                    bugreportFragment.updateList();
                                }
                            }
                        }).setNegativeButton(getText(android.R.string.no), null).show();

                break;
            }
            case R.id.save_rule: {
                openSetting(factory, R.string.save_rule_notice);
                break;
            }

        }
        // Every handled action falls through to the superclass, so this method returns the
        // superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the size fields from the stored strings, substituting the defaults when they are
     * blank. On OK, the trimmed text is saved as typed without parsing; for example, " 4096 " is
     * saved as "4096".
     */
    private void openSetting(final LayoutInflater factory, int info) {
        final View saveView = factory.inflate(R.layout.save_rule, null);
        String totalSize = mPreferences.readTotalSize();
        String blockSize = mPreferences.readBlockSize();
        if (totalSize.equals("")) {
            totalSize = SDCARD_TOTAL_SIZE;
        }
        if (blockSize.equals("")) {
            blockSize = SDCARD_BLOCK_SIZE;
        }

        ((EditText) saveView.findViewById(R.id.total_size)).setText(totalSize);
        ((EditText) saveView.findViewById(R.id.block_size)).setText(blockSize);

        // The switch starts from the stored "large_qxdm_log" flag, which defaults to false.
        mSwitchQXDMLargeLog = (Switch) saveView.findViewById(R.id.enlarge_qxdm);
      	boolean isLargeQXDMLog = mPreferences.getBooleanPreferences("large_qxdm_log",
      			false);
      	if (isLargeQXDMLog) {
      		mSwitchQXDMLargeLog.setChecked(true);
      	} else {
      		mSwitchQXDMLargeLog.setChecked(false);
		}
     	// This setting is saved on every click, so it persists even if the dialog is later
     	// cancelled, unlike the two size fields.
     	mSwitchQXDMLargeLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean isLargeQXDMChecked = mSwitchQXDMLargeLog.isChecked();
				if (isLargeQXDMChecked) {
				    mPreferences.setBooleanPreferences("large_qxdm_log", true);
				} else {
					mPreferences.setBooleanPreferences("large_qxdm_log", false);
				}
			}
		});

        new AlertDialog.Builder(this).setTitle(R.string.save_rule_title)
                .setMessage(info).setView(saveView).setPositiveButton
                (getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						EditText totalEditText = (EditText) saveView.findViewById(R.id.total_size);
						EditText blockEditText = (EditText) saveView.findViewById(R.id.block_size);

						String totalStr = totalEditText.getText().toString().trim();
						String blockStr = blockEditText.getText().toString().trim();

						// The sizes are written only here, so Cancel discards any edits to them.
						mPreferences.saveTotalSize(totalStr);
						mPreferences.saveBlockSize(blockStr);

                    }
                }).setNegativeButton(getText(android.R.string.no), null).show();
    }



    /**
     * #########################################################################
     * #### 	 All Toggling Actionbar Stuff After here	                  ####
     * #########################################################################
     */

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onConfigurationChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator correct after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards every drawer callback to the toggle. Open and close events also go to the
     * action-bar helper, which swaps the title.
     */
    private class DemoDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
            mActionBar.onDrawerOpened();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerToggle.onDrawerClosed(drawerView);
            mActionBar.onDrawerClosed();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }

    /**
     * A drop-in replacement for Android 3.0's ActionBar that gracefully
     * degrades from ICS to older versions of the Android.
     */
    private class ActionBarHelper {
        /**
         * Every method in the base helper does nothing, so on versions before ICS the drawer never
         * changes the title.
         */
        public void init() {

        }

        public void onDrawerClosed() {

        }

        public void onDrawerOpened() {

        }

        public void setTitle(CharSequence title) {
        }

    }

    /*
     * Concrete icsActionBarHelper class because Action Bar was not added
     * until ICS.
     */
    private class ActionBarHelperICS extends ActionBarHelper {
        private final ActionBar mActionBar;
        private CharSequence mDrawerTitle;
        private CharSequence mTitle;

        /**
         * Takes the support action bar when constructed, which is why createActionBarHelper is
         * called only after setContentView.
         */
        ActionBarHelperICS() {
            mActionBar = getSupportActionBar();
        }

        @Override
        public void init() {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setHomeButtonEnabled(true);
            // Both titles start as the activity title. mDrawerTitle is never changed afterwards,
            // so an open drawer always shows the activity title, while a closed drawer shows the
            // last tool chosen.
            mTitle = mDrawerTitle = getTitle();
        }

        @Override
        public void onDrawerClosed() {
            super.onDrawerClosed();
            mActionBar.setTitle(mTitle);
        }

        /**
         * When the drawer is open, we want to set the title of the ActionBar to
         * the drawer title's contents.
         */
        @Override
        public void onDrawerOpened() {
            super.onDrawerOpened();
            mActionBar.setTitle(mDrawerTitle);
        }

        @Override
        public void setTitle(CharSequence title) {
            // Only stores the title. onItemClick then closes the drawer, and the resulting
            // onDrawerClosed puts the stored title on the bar.
            mTitle = title;
        }

    }


    private ActionBarHelper createActionBarHelper() {

        // On ICS and newer, the helper that drives the real action bar is used; older versions get
        // the no-op base class.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return new ActionBarHelperICS();
        else {
            return new ActionBarHelper();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu inflated from R.menu.smc visible, including the refresh,
        // storage and save-rule items handled in onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.smc, menu);
        return true;
    }

    /********* Auxiliary Code *************/
    /**
     * hide fragments
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Queues a hide for every tool fragment created so far. The caller must commit the
        // transaction for the hides to take effect.
        if (mLogcatFragment != null) {
            transaction.hide(mLogcatFragment);
        }
        if (mKernelFragment != null) {
            transaction.hide(mKernelFragment);
        }
        if (mQXDMFragment != null) {
            transaction.hide(mQXDMFragment);
        }
        if (mBugreportFragment != null) {
            transaction.hide(mBugreportFragment);
        }

        if (mCrashFragment != null) {
            transaction.hide(mCrashFragment);
        }
        if (mDumpPmicFragment != null) {
            transaction.hide(mDumpPmicFragment);
        }

        if (mTemperature != null) {
            transaction.hide(mTemperature);
        }
        if (mTaceFragment != null) {
            transaction.hide(mTaceFragment);
        }
        if (mLeakDetectFragment != null) {
            transaction.hide(mLeakDetectFragment);
        }
    }

	/* Response code begin */
    private String mResult;
    /**
     * Codes 0 to 4 equal the indices of the matching COPY_LOGS commands, which lets the handler
     * print the failing command. Codes 10 and 100 lie outside the array and are handled by their
     * own branches.
     */
    private static final int COPY_LOGS_mkdir = 0;
    private static final int COPY_LOGS_cpdropbox = 1;
    private static final int COPY_LOGS_cpanr = 2;
    private static final int COPY_LOGS_cptombstones = 3;
    private static final int COPY_LOGS_cprecovery = 4;
    private static final int COPY_LOGS_success = 10;
    private static final int CRASH_MESSAGE = 100;
    private static final String[] COPY_LOGS = {
            "mkdir -p /sdcard/BugReport",
            "cp -r /data/system/dropbox /sdcard/BugReport/",
            "cp -r /data/anr /sdcard/BugReport/",
            "cp -r /data/tombstones /sdcard/BugReport/",
            "cp -r /cache/recovery /sdcard/BugReport/",
            "cp -r /cache/BugReport/* /sdcard/BugReport/",
    };

    @Override
    public void handlerResponse(byte command, byte subcommand, String result) {
        // only dump responses are handled here
        if (command != SMCClient.CMD_DUMP) {
            return;
        }
        mResult = result;

        boolean bsendSuccess = true;
        switch (subcommand) {
            // Checks the commands in array order and reports only the first one found in the
            // result. If none of the first five commands appears, no message is sent.
            case 111:
                // a copy command failed: report which one
                if (mResult.contains(COPY_LOGS[0])) {
                    mHandler.sendEmptyMessage(COPY_LOGS_mkdir);
                } else if (mResult.contains(COPY_LOGS[1])) {
                    mHandler.sendEmptyMessage(COPY_LOGS_cpdropbox);
                } else if (mResult.contains(COPY_LOGS[2])) {
                    mHandler.sendEmptyMessage(COPY_LOGS_cpanr);
                } else if (mResult.contains(COPY_LOGS[3])) {
                    mHandler.sendEmptyMessage(COPY_LOGS_cptombstones);
                } else if (mResult.contains(COPY_LOGS[4])) {
                    mHandler.sendEmptyMessage(COPY_LOGS_cprecovery);
                }
                break;
            case 114:
                // If the recovery copy command appears in the result, the recovery failure is
                // reported, followed by a partial-success message. For example, a result
                // containing "cp -r /cache/recovery /sdcard/BugReport/" sends code 4 and then
                // "Refresh Succeed!But some files copy failed!".
                if (mResult.contains(COPY_LOGS[4])) {
                    mHandler.sendEmptyMessage(COPY_LOGS_cprecovery);
                    bsendSuccess = false;
                } else if (bsendSuccess) {
                    // Without a recovery failure, full success is reported only when the result
                    // contains "Command success"; otherwise nothing is shown.
                    if (mResult.contains("Command success")) {
                        mMessage = "Logs have been copied!Refresh Succeed";
                        mHandler.sendEmptyMessage(COPY_LOGS_success);
                    }
                }

                if (!bsendSuccess) {
                    mMessage = "Refresh Succeed!But some files copy failed!";
                    mHandler.sendEmptyMessage(COPY_LOGS_success);
                }
                break;
            case SMCClient.SUB_COPY_ANR:
                mResult = result;
                if (bsendSuccess) {
                    mHandler.sendEmptyMessage(CRASH_MESSAGE);
                }
                break;
            case SMCClient.SUB_COPY_RECOVERY:
                mResult = result;
                mHandler.sendEmptyMessage(CRASH_MESSAGE);
                break;
            case 104:
                mResult = result;
                // Shows a toast immediately and also queues CRASH_MESSAGE, so the raw result
                // appears in a second toast.
                makeToast("Enter dump error, try again");
                mHandler.sendEmptyMessage(CRASH_MESSAGE);
                break;
            default:
                break;
        }
    }

	/* Response code end */

    @Override
    protected void onDestroy() {
        // The listener is unregistered first, so no further responses reach this instance during
        // teardown.
        SMCClient.unregisterResponseListener(this);
        Log.i(LOGTAG, "SMCBaseActivity.onDestroy( )");
        // stop current refresh log thread.
        if(refreshLogTask != null) {
            // Cancels with interruption allowed. The task holds only a weak reference, so it
            // cannot keep the activity alive.
            refreshLogTask.cancel(true);
        }


        try {
            // Passing null drops every pending message, so no queued toast fires after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    // instance state is deliberately not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Called from the refresh task's background thread to release the flag once scanning has
     * finished.
     */
    public void setIsRefreshLog(boolean isRefresh) {
        isRefreshLog = isRefresh;
    }

    /**
     * Lists the files under BugReport and reads two system properties, each defaulting to "0". It
     * tries to rename the old path to the new one. When both properties are set, it repoints the
     * media provider row whose _data is the old path to the new path, and then asks the media
     * scanner to scan the new file and every listed path.
     */
    public void scanFilePath() {
        FileOperation mFileOperation = FileOperation.getInstance();

        ArrayList<String> paths = mFileOperation.getPaths(Environment.getExternalStorageDirectory() + "/BugReport/"); //get all files in BugReport.
        String newfile = new String(Utils.getSystemProperties(MyApp.getApp(), "persist.tct.newname", "0"));
        String oldfile = new String(Utils.getSystemProperties(MyApp.getApp(), "persist.tct.oldname", "0"));
        Log.d(LOGTAG, "newfile is " + newfile);
        Log.d(LOGTAG, "oldfile is " + oldfile);
        File nfile = new File(newfile);
        File ofile = new File(oldfile);

        if (ofile.renameTo(nfile)) {
            Log.d(LOGTAG,"renameTo success!");
        }

        // The conditional is true only when neither property equals "0" (case-insensitive). For
        // example, newname "/sdcard/a.txt" with oldname "0" skips the provider update.
        if (!newfile.equalsIgnoreCase("0") ? !oldfile.equalsIgnoreCase("0") : false)
        {
            Log.d(LOGTAG, " refresh  begin ! ");

            ContentProviderClient mMediaProvider = getContentResolver().
                    acquireContentProviderClient("media");

            // The need_update_media_values query parameter is appended to the objects URI before
            // the update is sent.
            Uri mObjectsUri = Uri.parse("content://media/external/object");
            mObjectsUri = mObjectsUri.buildUpon().
                    appendQueryParameter("need_update_media_values", "true").build();


            // Matches rows whose _data column equals the old path exactly, and sets that column to
            // the new path.
            String where = "_data=?";

            ContentValues values = new ContentValues();
            values.put("_data", newfile);

            String[] whereArgs = new String[]{oldfile};
            try {
                mMediaProvider.update(mObjectsUri, values, where, whereArgs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        MediaScannerConnection msc = new MediaScannerConnection(this, null);
        msc.connect();
        String[] pathArray = paths.toArray(new String[0]);

        String[] newfileArray = {newfile};
        // The static scanFile calls each open their own connection and do not use msc. The new
        // file is scanned first, then every BugReport path.
        MediaScannerConnection.scanFile(this, newfileArray, null, null);
        MediaScannerConnection.scanFile(this, pathArray, null, null);
        msc.disconnect();
    }



    /**
     * Static, so it holds no implicit reference to the activity, only the WeakReference. The flag
     * is cleared only while the activity is still reachable, since the task defines no
     * onPostExecute.
     */
    private static class RefreshLogTask extends AsyncTask<Boolean, Integer, Boolean> {

        WeakReference<SMCBaseActivity> activity = null;

        public RefreshLogTask(SMCBaseActivity activity) {
            this.activity = new WeakReference<SMCBaseActivity>(activity);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Log.d("SMCBaseActivity", "thread: begin refresh");
            //copy log files, then make the media scanner scan the files in BugReport.
            SMCClient.copyAnrLogs();

            // If the activity has already been collected, the scan is skipped and isRefreshLog
            // stays set on that instance.
            SMCBaseActivity smc = activity.get();
            if (smc != null) {
                Log.d("SMCBaseActivity", "scan files begin");
                smc.scanFilePath();
                Log.d("SMCBaseActivity", "scan files end");
                smc.setIsRefreshLog(false); //open the lock for next thread to be created.
            }
            return true;
        }

    }

    /**
     * refresh log
     * start the thread to refresh log
     */
    protected void refreshLog() {
        Log.d("SMCBaseActivity", "point refresh log! isRefreshLog:" + isRefreshLog);
        // Set on the main thread before the task starts and cleared by the task when it ends. A
        // second tap during a refresh only logs and starts nothing.
        if (!isRefreshLog) {
            isRefreshLog = true;
            Log.d("SMCBaseActivity", "create a thread to refresh log. isRefreshLog:" + isRefreshLog);
            //create a new thread to refresh log files.
            refreshLogTask = new RefreshLogTask(this);
            refreshLogTask.execute();
        }
    }

    /**
     * True only while the bug report screen was the last drawer choice; see onItemClick.
     */
    private boolean isBugreportFragment = false;
    @Override
    public void onBackPressed() {
        // Confirmation is needed only when the bug report screen is current and its capture is
        // running. Confirming calls the superclass's back handling through the qualified super,
        // while cancelling keeps the activity open.
        if (mBugreportFragment != null && isBugreportFragment && ((BugreportFragment) mBugreportFragment).isRunning())
        {
            new AlertDialog.Builder(this).setTitle("Warnning")
                    .setMessage("Are you sure to return? if return the bugreport will be stop")
                    .setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SMCBaseActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(getText(android.R.string.no), null).show();

        }else
        {
            super.onBackPressed();
        }
    }
}
