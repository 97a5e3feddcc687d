/*
 * Lets the user pick media or log files, then either returns the chosen file paths to the caller
 * or saves them as a comment attachment and starts an upload. init reads the select mode from the
 * launching intent, and that mode sets showType. showType decides whether the ViewPager holds two
 * pages (media and log, with matching action bar tabs) or one media page that receives the intent
 * extras. Fragments report choices through onItemsSelected or onItemClick, which store them in
 * selectItems. Return mode builds imgPathList on a worker thread; attach mode calls checkNet, and
 * the send overrides run AddAttach on a worker thread. Both worker paths post to handler, which
 * dismisses the progress dialog, sets the result and finishes on the main thread.
 */
package com.ralsalia.endusertest.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.MenuItem;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.adapter.MediaFragmentPagerAdapter;
import com.ralsalia.endusertest.fragment.LogChooseFragment;
import com.ralsalia.endusertest.fragment.MediaChooseFragment;
import com.ralsalia.endusertest.interfaces.OnItemsSelected;
import com.ralsalia.endusertest.model.FileInfo;
import com.ralsalia.endusertest.model.MediaInfo;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.MediaInfoDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * add media selection to report or comment
 *
 */
public class MediaChooseActivity extends BaseInfoActivity implements OnItemsSelected {
    private static final String TAG = "OTF_MediaChooseActivity";

    public interface FinishActionMode {
        public void doFinish();
    }

    /**
     * Key of the int extra that picks the mode; when it is missing, init falls back to
     * SELECT_MODE_RETURN_IMAGE.
     */
    public static final String INTENT_SELECT_MODE = "SELECT-MODE";
    public static final int SELECT_MODE_RETURN_IMAGE = 0;
    public static final int SELECT_MODE_SEND_ATTACH = 1;

    /**
     * init derives showType from the select mode: SEND_ATTACH gives SHOW_TYPE_NORMAL (two tabbed
     * pages), and any other mode gives SHOW_TYPE_IMAGE (one media page).
     */
    public static final int SHOW_TYPE_NORMAL = 0;
    public static final int SHOW_TYPE_IMAGE = 1;

    private static final int HANDLER_ADD_FINISH = 0;
    private static final int HANDLER_GET_PATH_FINISH = 1;

    /**
     * Key under which the path list is added to this activity's own launch intent, which is then
     * returned as the result data.
     */
    public static final String INTENT_IMAGE_PATH_LIST = "IMAGE_PATH_LIST";
    private StringBuilder comIdStr;
    /**
     * User input loaded by "_id" in attach mode; AddAttach copies its id, issue id and client id
     * into the new comment.
     */
    private UserInput info;
    /**
     * Latest selection, replaced on every selection callback and read later by the worker threads
     * and the send methods.
     */
    private List<Object> selectItems;
    private int selectMode;
    /**
     * Page currently shown, updated by MyOnPageChangeListener; the menu action and the back key
     * branch on its type.
     */
    private Fragment curFrag;
    private int showType = SHOW_TYPE_NORMAL;

    private ArrayList<String> imgPathList;

    private ArrayList<Fragment> fragmentList;
    private ViewPager mViewPager;
    private MediaFragmentPagerAdapter viewPagerAdapter;
    private ActionBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before the view pager is built, so selectMode and showType are already set
        // when initViewPager and addTabs read them.
        TokenCheck.tokenCheck(this);
        init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        initViewPager();

        if (showType == SHOW_TYPE_NORMAL) {
            addTabs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The done-all action reaches only the media page; on the log page it does nothing here.
        case R.id.action_done_all:
            if (curFrag != null && curFrag instanceof MediaChooseFragment) {
                ((MediaChooseFragment) curFrag).showActionMode();
            }
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void initViewPager() {

        mViewPager = (ViewPager) findViewById(R.id.layout_content);
        fragmentList = new ArrayList<Fragment>();
        // Pages are added to fragmentList after the adapter is built but before setAdapter is
        // called.
        viewPagerAdapter = new MediaFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        // Normal mode puts media at index 0 and log at index 1, the same order as the tab labels
        // in addTabs.
        if (showType == SHOW_TYPE_NORMAL) {
            Fragment mediaFragment = new MediaChooseFragment();
            Fragment logFragment = new LogChooseFragment();

            fragmentList.add(mediaFragment);
            fragmentList.add(logFragment);

        } else {
            Fragment mediaFragment = new MediaChooseFragment();
            // Only in image mode does the media fragment get the launching intent's extras as its
            // arguments.
            mediaFragment.setArguments(getIntent().getExtras());
            fragmentList.add(mediaFragment);
        }

        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setCurrentItem(0);
        // curFrag is set by hand because the page change listener is attached only after the
        // initial page is chosen.
        curFrag = fragmentList.get(0);

        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the action bar tab in step with swipes; MediaTabListener handles the other
            // direction.
            bar.setSelectedNavigationItem(position);
            curFrag = fragmentList.get(position);
        }
        
    }

    @Override
    public void onItemsSelected(ArrayList list) {
        selectItems = list;
        if (selectMode == SELECT_MODE_SEND_ATTACH) {
            // In attach mode nothing is sent yet; the flow continues through checkNet from
            // BaseInfoActivity.
            checkNet();
        } else if (selectMode == SELECT_MODE_RETURN_IMAGE) {
            showProDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With a null or empty selection no message is posted, so the dialog stays up
                    // and the activity does not finish.
                    if (selectItems != null && selectItems.size() > 0) {
                        imgPathList = new ArrayList<String>();
                        int count = selectItems.size();
                        for (int i = 0; i < count; i++) {
                            Object o = selectItems.get(i);
                            // Only MediaInfo items add paths here; for example [MediaInfo a,
                            // FileInfo b] yields just a's path.
                            if (o instanceof MediaInfo) {
                                MediaInfo m = (MediaInfo) o;
                                imgPathList.add(m.getPath());
                            }
                        }
                        // handler is null after onDestroy, so a thread that finishes late posts
                        // nothing.
                        if (handler != null) {
                            handler.sendEmptyMessage(HANDLER_GET_PATH_FINISH);
                        }
                    }
                }
            }).start();

        }
    }

    @Override
    public void onItemClick(Object item) {
        // A single tap is wrapped in a one-element list. Unlike the multi-select path, FileInfo
        // paths are accepted too, and no progress dialog is shown.
        selectItems = new ArrayList<Object>();
        selectItems.add(item);
        if (selectMode == SELECT_MODE_SEND_ATTACH) {
            checkNet();
        } else if (selectMode == SELECT_MODE_RETURN_IMAGE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (selectItems != null && selectItems.size() > 0) {
                        imgPathList = new ArrayList<String>();
                        int count = selectItems.size();
                        for (int i = 0; i < count; i++) {
                            Object o = selectItems.get(i);
                            if (o instanceof MediaInfo) {
                                MediaInfo m = (MediaInfo) o;
                                imgPathList.add(m.getPath());
                            } else if (o instanceof FileInfo) {
                                FileInfo m = (FileInfo) o;
                                imgPathList.add(m.getPath());

                            }
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(HANDLER_GET_PATH_FINISH);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears queued messages so no setResult/finish runs from the handler after destroy; the
     * worker threads skip their message once the handler is gone. Any exception here is
     * swallowed.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_doneall, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // On the log page, back is passed to the fragment and always consumed, so it never
            // closes the activity from there.
            if (curFrag instanceof LogChooseFragment) {
                ((LogChooseFragment) curFrag).onKeyDown(keyCode, event);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void init() {

        Intent intent = getIntent();
        if (intent != null) {
            // If the intent is null, selectMode stays 0 (RETURN_IMAGE) while showType keeps its
            // default SHOW_TYPE_NORMAL.
            selectMode = intent.getIntExtra(INTENT_SELECT_MODE, SELECT_MODE_RETURN_IMAGE);
            if (selectMode == SELECT_MODE_SEND_ATTACH) {
                showType = SHOW_TYPE_NORMAL;
                long inputId = intent.getLongExtra("_id", -1);
                // Only positive ids are looked up; otherwise info stays null.
                if (inputId > 0) {
                    info = UserInputDBManager.queryById(this, inputId);
                }
                setActionBarTitle(R.string.ab_title_attach);
            } else {
                showType = SHOW_TYPE_IMAGE;
                setActionBarTitle(R.string.report_add_image);

            }
        }
    }

    public void addTabs() {

        bar = getSupportActionBar();
        // Tabs are added only when the adapter has exactly two pages, which is the normal-mode
        // layout.
        int count = viewPagerAdapter.getCount();
        // Adding Tabs
        if (count == 2) {
            int tabs[] = { R.string.ab_title_image, R.string.ab_title_log };
            ActionBar.TabListener tabListener = new MediaTabListener();
            for (int i = 0; i < count; i++) {

                bar.addTab(bar.newTab()
                        .setText(tabs[i])
                        .setTabListener(tabListener));
            }
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

    }

    class MediaTabListener implements ActionBar.TabListener {

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Selecting a tab moves the pager, which then fires onPageSelected to update curFrag.
            mViewPager.setCurrentItem(tab.getPosition());

        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * Replaces layout_content with a new media fragment that takes the intent extras, bypassing
     * the pager adapter.
     */
    public void load() {

        FragmentTransaction fragTra = getSupportFragmentManager().beginTransaction();
        MediaChooseFragment frag = new MediaChooseFragment();
        frag.setArguments(this.getIntent().getExtras());
        fragTra.replace(R.id.layout_content, frag);
        fragTra.commit();

    }

    @Override
    public void sendNow() {
        super.sendNow();
        showProDialog();
        // Uses the constructor that sets useMobileData false and isPending false, so the comment
        // is stored as SENDING.
        new Thread(new AddAttach<Object>(this, false, selectItems)).start();
    }

    @Override
    public void sendInWiFi() {
        super.sendInWiFi();
        // Marks the comment PENDING and shows no dialog; this constructor leaves useMobileData at
        // its default false.
        new Thread(new AddAttach<Object>(this, selectItems, true)).start();
    }

    @Override
    public void sendInMobile() {
        super.sendInMobile();
        showProDialog();
        // Same as sendNow except that the upload service is told it may use mobile data.
        new Thread(new AddAttach<Object>(this, true, selectItems)).start();
    }

    /**
     * Builds one UserComment for the whole selection, inserts it, links any media rows to its id,
     * starts ExtraSenderService with that id, then signals handler.
     */
    class AddAttach<T> implements Runnable {

        private Context ctx;
        private List<T> list;
        private boolean isPending;
        private boolean useMobileData;

        public AddAttach(Context ctx, boolean useMobileData, List<T> list) {
            this.ctx = ctx;
            this.list = list;
            this.isPending = false;
            this.useMobileData = useMobileData;
        }

        /**
         * The parameter order differs from the other constructor to tell the two apart;
         * useMobileData is not assigned here.
         */
        public AddAttach(Context ctx, List<T> list, boolean isPending) {
            this.ctx = ctx;
            this.list = list;
            this.isPending = isPending;
        }

        @Override
        public void run() {
            UserComment item = new UserComment();
            // info must be non-null by this point, so this path needs a positive "_id" extra.
            item.setInputId(info.getId());
            item.setIssueId(info.getIssueId());
            item.setClientId(info.getClientId());
            item.setUpdateTime(System.currentTimeMillis());
            item.setVisibility(View.VISIBLE);
            // set comment time, used to sort
            item.setTime(System.currentTimeMillis());
            // The status stays -1 if no item is MediaInfo or FileInfo; otherwise the last item
            // decides it, so [MediaInfo, FileInfo] gives STATUS_LOG with the file's path.
            int status = -1;

            comIdStr = new StringBuilder();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                T t = list.get(i);
                if (t instanceof MediaInfo) {
                    status = UserComment.STATUS_MEDIA;
                } else if (t instanceof FileInfo) {
                    FileInfo fileInfo = (FileInfo) t;
                    status = UserComment.STATUS_LOG;
                    item.setExtraPath(fileInfo.getPath());
                    item.setLogStatus(UserComment.LOG_STATUS_NONE);
                }
            }
            item.setStatus(status);
            // Element 0 of the returned array becomes the extra name, and element 1 becomes the
            // zip file.
            String[] nameArray = Utils.buildExtraZipFilePath(ctx, info, item);
            item.setExtraName(nameArray[0]);
            item.setZipFile(nameArray[1]);
            if (isPending) {
                item.setSendStatus(UserComment.SEND_STATUS_PENDING);
            } else {
                item.setSendStatus(UserComment.SEND_STATUS_SENDING);
            }
            // The returned row id links the media rows and is passed to the upload service.
            long id = UserCommentsDBManager.insert(ctx, item);
            if (item.getStatus() == UserComment.STATUS_MEDIA) {
                for (int i = 0; i < count; i++) {
                    // Every list element is cast to MediaInfo and tagged with the comment id; this
                    // local variable shadows the info field.
                    MediaInfo info = (MediaInfo) list.get(i);
                    info.setComId(id);
                    // insert info to database
                    MediaInfoDBManager.insert(MediaChooseActivity.this, info);
                }
            }
            // upload the attachment
            {
                Intent intent = new Intent(MediaChooseActivity.this, ExtraSenderService.class);
                intent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_EXTRA);
                // The service receives the comment id as a String, not a long.
                intent.putExtra("COMMENT_ID", String.valueOf(id));
                intent.putExtra("UPLOAD_USE_MOBILE_DATA", useMobileData);
                startService(intent);
            }
            if (handler != null) {
                handler.sendEmptyMessage(HANDLER_ADD_FINISH);
            }
        }

    }

    /**
     * Field initializer, so it is bound to the main thread's looper. Every message dismisses the
     * dialog, even on paths that never showed one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProDialog();
            switch (msg.what) {
            case HANDLER_ADD_FINISH:
                setResult(RESULT_OK);
                finish();
                break;
            case HANDLER_GET_PATH_FINISH:
                // The result data is the activity's own launch intent with the path list added.
                Intent data = getIntent();
                data.putStringArrayListExtra(INTENT_IMAGE_PATH_LIST, imgPathList);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };
}
