/*
 * Shows the locally stored UserInput reports in a RecyclerView, reloading them from the store on
 * every resume and on onDataChange. Newer issues are pulled from the sync service on a swipe, and
 * older ones when the list is scrolled to its end. Loads and deletes run on background threads
 * that change dataList on the main thread, then post a message such as HANDLER_LOAD_LISTVIEW to
 * myHandler. mLoadType records which sync request ran last, so the matching spinner or footer can
 * be hidden. A long press starts an action mode that gathers mSelectedItems for deletion, and the
 * send callbacks pass a status to doSend for the failed item kept in curInfo.
 */
package com.ralsalia.endusertest.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.adapter.HistoryListAdapter;
import com.ralsalia.endusertest.interfaces.OnDataChangeListener;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.SyncIssueHelper;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives dialog button callbacks through OnDialogBtnClick and store change notices through
 * OnDataChangeListener.
 */
public class HistoryListActivity extends BaseInfoActivity implements
        OnDialogBtnClick, OnDataChangeListener {
    private static final String TAG = "OTF_HistoryListActivity";

    private HistoryListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView txtListEmpty;
    private LinearLayoutManager mLinearLayoutManager;
    private ArrayList<UserInput> dataList;
    /**
     * Holds the items chosen in action mode. Membership is checked with contains, so it relies on
     * UserInput equality. The list is emptied whenever the action mode is destroyed.
     */
    public ArrayList<UserInput> mSelectedItems = new ArrayList<UserInput>();
    private ViewGroup mFootView;
    private ProgressBar mFootProgress;
    private TextView mFootTv;
    private MySwipeRefreshLayout mSwipeRefreshLayout;
    private CheckBox cbSelectAll;
    private boolean useMobileData;
    /**
     * The failed item picked from its category icon, which the later send step works on.
     */
    private UserInput curInfo;
    /**
     * Set to the newest instance in onCreate and never cleared here.
     */
    public static HistoryListActivity instance;
    private ActionMode actionMode;
    /**
     * Refreshed on every scroll event and read when scrolling stops, to tell whether the end of
     * the list was reached.
     */
    private int lastVisibleItemPosition;
    /**
     * Blocks a second old-issue request while one is still running.
     */
    private boolean isLoading;
    /**
     * Either SyncIssueHelper.FLAG_GET_NEW or FLAG_GET_OLD, whichever request was made last, and
     * read by onNoNewData and loadListView.
     */
    private int mLoadType;
    private String clientId;
    /**
     * Launch extra forwarded to the upload service, or -1 when the extra was missing.
     */
    private int qxdmCfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_history_list);
        // dataList must exist before initView, because the adapter is built around this same list
        // object.
        dataList = new ArrayList<UserInput>();
        // Created before any background thread can post to it.
        myHandler = new MyHandler(this);
        initView();
        setTitle(R.string.ab_title_history);
        instance = this;
        // Reads the launch extras after the views exist, because it may open a dialog.
        isNeedConnectivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkReceiver(mRecyclerView);
        // Reloads from the store on every resume, so changes made on other screens show up.
        getDataList();
    }

    @Override
    public void sendNow() {
        super.sendNow();
        // Marks the item as sending and leaves the mobile-data flag off.
        doSend(UserInput.STATUS_SENDING, false);
    }

    @Override
    public void sendInWiFi() {
        super.sendInWiFi();
        // Marks the item pending, which stands for waiting for WiFi.
        doSend(UserInput.STATUS_PENDING, false);
    }

    @Override
    public void sendInMobile() {
        super.sendInMobile();
        // Marks the item as sending and allows the upload over mobile data.
        doSend(UserInput.STATUS_SENDING, true);
    }

    private void initView() {
        mSwipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.history_list);
        txtListEmpty = (TextView) findViewById(R.id.txt_list_empty);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The spinner's end position is 24dp converted to pixels, so on a display with density 2.0
        // it stops at 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int)TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mLinearLayoutManager = new LinearLayoutManager(this);
        // The adapter is given the same dataList reference, so clearing or filling that list shows
        // up after the next notifyDataSetChanged.
        mAdapter = new HistoryListAdapter(this, mLinearLayoutManager, categoryIconClickListener,
                dataList);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        // The footer view is inflated without a parent and handed to the adapter, which places it.
        mFootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_foot, null);
        mFootTv = (TextView) mFootView.findViewById(R.id.foot_tv);
        mFootProgress = (ProgressBar) mFootView.findViewById(R.id.foot_progress);
        mAdapter.setFootView(mFootView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only starts a new-issue request while the footer is hidden, so newer and
                // older loads never overlap. Otherwise the spinner is stopped at once.
                if(mFootTv.getVisibility() == View.GONE) {
                    getNewIssuesFromService();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean isrefreshing = mSwipeRefreshLayout.isRefreshing();
                // Because && binds tighter than ||, this reads as (idle and last visible + 2 ==
                // count) or (last visible + 1 == count), with the remaining checks applied to
                // both. With a count of 10, an idle stop at position 8 or any scroll state at
                // position 9 qualifies. It still needs no refresh, no load, a hidden footer and no
                // action mode.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE &&(lastVisibleItemPosition + 2) == mAdapter.getItemCount()
                        || lastVisibleItemPosition + 1 == mAdapter.getItemCount())
                        &&!isrefreshing && !isLoading && mFootTv.getVisibility() == View.GONE
                        && actionMode == null) {
                    setFootViewVisible(true);
                    // Set before the request, so further scroll events cannot start another one.
                    isLoading = true;
                    getOldIssuesFromService();
                }
            }
        });

        mAdapter.setOnItemClickListener(new HistoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While in action mode, a tap toggles the selection instead of opening a screen.
                if(actionMode != null) {
                    addOrRemoveSelect(dataList.get(position));
                } else {
                    UserInput item = dataList.get(position);
                    if(item == null) return;
                    Intent intent = null;
                    // Drafts open the report screen, and all others open the detail screen. Both
                    // get the row id under "_id".
                    if(item.getStatus() == UserInput.STATUS_DRAFT) {
                        intent = new Intent(HistoryListActivity.this,ReportActivity.class);
                    }else {
                        intent = new Intent(HistoryListActivity.this, DetailActivity.class);
                    }
                    intent.putExtra("_id", item.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if(actionMode == null){
                    // onCreateActionMode also stores the mode in actionMode. The returned value is
                    // then assigned again here.
                    actionMode = startActionMode(mActionModeCallback);
                    // The long-pressed row becomes the first selected item.
                    addOrRemoveSelect(dataList.get(position));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The footer text's visibility also serves as a state flag, which the swipe and scroll
     * listeners test to tell whether an old-issue load is shown.
     */
    private void setFootViewVisible(boolean isVisible) {
        if(isVisible) {
            mFootTv.setVisibility(View.VISIBLE);
            mFootProgress.setVisibility(View.VISIBLE);
        } else {
            mFootTv.setVisibility(View.GONE);
            mFootProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataChange() {
        getDataList();
    }

    @Override
    public void onNoNewData() {
        // mLoadType records which request ran last. Newer issues end the swipe spinner, and older
        // issues end the footer.
        if(mLoadType == SyncIssueHelper.FLAG_GET_NEW) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else if(mLoadType == SyncIssueHelper.FLAG_GET_OLD) {
            isLoading = false;
            // isLoading is cleared at once, but the footer stays up for 2000 ms. Its visible text
            // keeps the scroll listener from asking again during that time. The Timer fires on its
            // own thread, so the views are changed through runOnUiThread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFootViewVisible(false);
                        }
                    });
                }
            }, 2000);
        }
    }

    public void getDataList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The store query runs off the main thread, and its result may be null.
                final List<UserInput> list = UserInputDBManager.query(HistoryListActivity.this);
                // The list that the adapter shows is refilled on the main thread, before
                // HANDLER_LOAD_LISTVIEW notifies the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList.clear();
                        if(list != null) {
                            dataList.addAll(list);
                        }
                    }
                });
                // The decision uses the freshly queried list and not dataList, which the main
                // thread may not have refilled yet.
                if(list == null || list.size() == 0) {
                    // When the local store is empty, the service is asked for new issues. The list
                    // is still shown, empty in the meantime.
                    getNewIssuesFromService();
                }
                myHandler.sendEmptyMessage(HANDLER_LOAD_LISTVIEW);
            }
        }).start();
    }

    private void getNewIssuesFromService() {
        // The stored update time is the point from which newer issues are requested.
        long updateTime = SharedPreferenceUtil.getIssueUpdateTime(this);
        SyncIssueHelper.requestSyncIssue(HistoryListActivity.this, getLoggedAccount(), updateTime,
                SyncIssueHelper.FLAG_GET_NEW, false);
        // Recorded so the later callbacks know to stop the swipe spinner.
        mLoadType = SyncIssueHelper.FLAG_GET_NEW;
    }

    private void getOldIssuesFromService() {
        long time = SharedPreferenceUtil.getIssueOldTime(HistoryListActivity.this);
        // A stored old time of 0 means none has been saved yet, so the update time is used as the
        // starting point.
        if(time == 0) time = SharedPreferenceUtil.getIssueUpdateTime(this);
        SyncIssueHelper.requestSyncIssue(HistoryListActivity.this, getLoggedAccount(), time,
                SyncIssueHelper.FLAG_GET_OLD, false);
        mLoadType = SyncIssueHelper.FLAG_GET_OLD;
    }

    protected String getLoggedAccount() {
        // Returns a single space instead of a name when the stored user data has fewer than two
        // entries, or when either the name or the password is empty. For example, {"name", ""}
        // gives " ".
        String[] userinfo = SharedPreferenceUtil.readUser(this);

        if(userinfo.length < 2) {
            return " ";
        }
        String name = userinfo[0];
        String pwd = userinfo[1];
        if (TextUtils.isEmpty(name)) {
            return " ";
        }
        if (TextUtils.isEmpty(pwd)) {
            return " ";
        }
        return name;
    }

    private void addOrRemoveSelect(UserInput item) {
        // A second tap on the same item removes it, so each item is counted at most once.
        if(mSelectedItems.contains(item)) {
            mSelectedItems.remove(item);
        }
        else {
            mSelectedItems.add(item);
        }
        // The title shows either the no-selection text or the count. For example, 3 selected items
        // fill the count into list_mult_select. actionMode must be non-null, which holds for both
        // callers.
        if(mSelectedItems.size() == 0) {
            actionMode.setTitle(getResources().getString(R.string.list_no_select));
            mAdapter.notifyDataSetChanged();
        }
        else {
            actionMode.setTitle(String.format(
                    getString(R.string.list_mult_select), mSelectedItems.size()));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doPositiveClick() {
        super.doPositiveClick();
        // This confirms deleting the selection, or starts the connectivity log upload, but only
        // when the launch intent carried a client id.
        if (dialogStatus == DIALOG_STATUS_DELETE_SELECTED) {
            deleteSelections();
        } else if(dialogStatus == DIALOG_STATUS_NEED_CONNECTIVITY
                    && !TextUtils.isEmpty(clientId)){
            // The upload service is started from a new thread and gets the client id and qxdmCfg
            // read at launch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HistoryListActivity.this, ExtraSenderService.class);
                    intent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_AUTO_START_QXDM);
                    intent.putExtra("client_id", clientId);
                    intent.putExtra("QXDM_CFG", qxdmCfg);
                    startService(intent);
                }
            }).start();
        }

    }

    @Override
    public void doNegativeClick() {
        super.doNegativeClick();
        // Cancelling the delete dialog ends the action mode, and onDestroyActionMode then clears
        // the selection.
        if(dialogStatus == DIALOG_STATUS_DELETE_SELECTED) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void doNeutralClick() {
        super.doNeutralClick();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets all selection state and turns the swipe refresh back on, so the next long
            // press starts from nothing.
            actionMode = null;
            cbSelectAll = null;
            mSwipeRefreshLayout.setEnabled(true);
            mSelectedItems.clear();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Swipe refresh is off while selecting, so a sync cannot reload the list under the
            // selection.
            mSwipeRefreshLayout.setEnabled(false);
            if (actionMode == null) {
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.history_list, menu);
                MenuItem item = menu.findItem(R.id.item_check);
                // cbSelectAll is set to null on destroy, so each new action mode finds its new
                // checkbox and attaches the listener again.
                if(cbSelectAll == null) {
                    cbSelectAll = (CheckBox) item.getActionView().findViewById(R.id.cb_select_all);
                    cbSelectAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The checkbox state after the click decides between selecting every
                            // shown item and clearing the selection, and the title follows the
                            // result.
                            if (((CheckBox) v).isChecked()) {
                                selectAllItem();
                                String titleString = String.format(getString(R.string.list_mult_select),mSelectedItems.size());
                                actionMode.setTitle(titleString);
                            } else {
                                unSelectAllItem();
                                String titleString = getResources().getString(R.string.list_no_select);
                                actionMode.setTitle(titleString);
                            }
                        }
                    });
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.item_delete:
                    // Deletion only happens after the confirm dialog, in doPositiveClick.
                    showDialogDeleteSelected();
                    break;
                default:
                    break;
            }
            // Returning false leaves the action mode open after a menu click.
            return false;
        }
    };

    public void deleteSelections() {
        showProDialog();
        // A copy is taken because mSelectedItems is cleared when the action mode finishes, which
        // can happen before the worker thread is done.
        final List<UserInput> selected = new ArrayList<UserInput>(mSelectedItems);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each selected item is deleted here, then removed from the shown list on the
                // main thread. HANDLER_DELETE_ISSUE_FINISH follows once all of them are done.
                for (int i = 0; i < selected.size(); i++) {
                    // Items are deleted one at a time, in selection order.
                    deleteInfo(selected.get(i));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // removeAll relies on UserInput equality, the same as the selection does.
                        dataList.removeAll(selected);
                    }
                });
                myHandler.sendEmptyMessage(HANDLER_DELETE_ISSUE_FINISH);
            }
        }).start();
    }

    public void selectAllItem() {
        mSelectedItems.clear();
        final int counts = dataList.size();
        // Copies every item currently in dataList, so select-all covers only what is loaded.
        for(int i=0; i<counts; i++) {
            mSelectedItems.add(dataList.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void unSelectAllItem() {
        mSelectedItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void loadListView() {

        mAdapter.notifyDataSetChanged();
        // Ends whichever indicator the last request started: the swipe spinner for newer issues,
        // or the footer and isLoading for older ones.
        if(mLoadType == SyncIssueHelper.FLAG_GET_NEW) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else if(mLoadType == SyncIssueHelper.FLAG_GET_OLD) {
            isLoading = false;
            setFootViewVisible(false);
        }
        // The empty-list text is shown only when no rows remain.
        if(dataList == null || dataList.size() == 0) {
            txtListEmpty.setVisibility(View.VISIBLE);
        } else {
            txtListEmpty.setVisibility(View.GONE);
        }
    }

    public void onDeleteIssueFinish(){
        mAdapter.notifyDataSetChanged();
        // Finishing the action mode clears the selection and turns swiping back on.
        if(actionMode != null) actionMode.finish();
        if(dataList == null || dataList.size() == 0) {
            txtListEmpty.setVisibility(View.VISIBLE);
        } else {
            txtListEmpty.setVisibility(View.GONE);
        }
    }
    private View.OnClickListener categoryIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                Log.i(TAG, "On item category click ");
                // The icon's tag holds the row position as an Integer. A missing tag or a bad
                // index ends in the catch block, which only prints the error.
                int position = (int) v.getTag();
                final UserInput item = dataList.get(position);
                // Only failed items can be sent again. curInfo is what doSend later works on.
                if (item.getStatus() == UserInput.STATUS_FAIL) {
                    curInfo = item;
                    // checkNet is called next, and the send callbacks that follow act on curInfo.
                    checkNet();
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The status is sending for sending now or on mobile data, and pending for waiting for WiFi.
     * The new status and time are set on the in-memory item first. The background thread then
     * writes them to the store before starting the issue upload.
     */
    public void doSend(final int status, final boolean mobileData) {
        // Nothing happens when no failed item has been picked.
        if(curInfo != null) {
            curInfo.setStatus(status);
            curInfo.setModifyTime(System.currentTimeMillis());
            useMobileData = mobileData;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // curInfo is checked again on the worker thread, because the field can change
                    // after the thread was started.
                    if(curInfo == null) return;
                    ContentValues values = new ContentValues();
                    // Only the status and modify_time columns are written, which matches the
                    // values set on the item just above.
                    values.put("status", curInfo.getStatus());
                    values.put("modify_time", curInfo.getModifyTime());
                    UserInputDBManager.updateById(HistoryListActivity.this, curInfo.getId(), values);
                    // The adapter is notified after the store update and before the upload service
                    // is started.
                    myHandler.sendEmptyMessage(HANDLER_NOTIFI_ADAPTER);
                    Intent intent = new Intent(HistoryListActivity.this, ExtraSenderService.class);
                    // The service finds the report by the same row id that was just updated.
                    intent.putExtra("_id", curInfo.getId());
                    intent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_ISSUE);
                    intent.putExtra("UPLOAD_USE_MOBILE_DATA", useMobileData);
                    startService(intent);
                }
            }).start();
        }
    }

    public void notifyAdapter() {
        // Guards against calls made before initView has created the adapter.
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }
    /**
     * Reads the launch extras. qxdmCfg is -1 when the extra is absent, and clientId is null when
     * it is absent.
     */
    public void isNeedConnectivity(){

        Intent intent = getIntent();
        // Without a launch intent, clientId and qxdmCfg keep their defaults of null and 0.
        if(intent == null) return;

        boolean needConnectivity =  intent.getBooleanExtra("NEED-CONNECTIVITY", false);
        clientId = intent.getStringExtra("client_id");
        qxdmCfg = intent.getIntExtra("QXDM-CFG", -1);

        // The connectivity dialog is shown only when the launch asked for it. Its confirm button
        // is handled in doPositiveClick.
        if(needConnectivity){
            showDialogNeedConnectivity();
        }
    }
}
