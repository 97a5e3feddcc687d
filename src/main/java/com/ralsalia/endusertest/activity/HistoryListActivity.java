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

public class HistoryListActivity extends BaseInfoActivity implements
        OnDialogBtnClick, OnDataChangeListener {
    private static final String TAG = "OTF_HistoryListActivity";

    private HistoryListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView txtListEmpty;
    private LinearLayoutManager mLinearLayoutManager;
    private ArrayList<UserInput> dataList;
    public ArrayList<UserInput> mSelectPosition = new ArrayList<UserInput>();
    private ViewGroup mFootView;
    private ProgressBar mFootProgress;
    private TextView mFootTv;
    private MySwipeRefreshLayout mSwipRefreshLayout;
    private CheckBox cbSelectAll;
    private boolean useMobileData;
    private UserInput curInfo;
    public static HistoryListActivity instance;
    private ActionMode actionMode;
    private int lastVisibleItemPosition;
    private boolean isLoading;
    private int mLoadType;
    private String clientId;
    private int qxdm_cfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_history_list);
        // The adapter is handed this same list, and getDataList clears and refills it in place, so
        // it has to exist before initView and must never be swapped for a new list.
        dataList = new ArrayList<UserInput>();
        myHandler = new MyHandler(this);
        initView();
        setTitle(R.string.ab_title_history);
        instance = this;
        isNeedConnectivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetWorkReceriver(mRecyclerView);
        getDataList();
    }

    @Override
    public void sendNow() {
        super.sendNow();
        doSend(0, false);
    }

    @Override
    public void sendInWiFi() {
        super.sendInWiFi();
        doSend(4, false);
    }

    @Override
    public void sendInMobile() {
        super.sendInMobile();
        doSend(0, true);
    }

    private void initView() {
        mSwipRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.history_list);
        txtListEmpty = (TextView) findViewById(R.id.txt_list_empty);
        mSwipRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mSwipRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The spinner's end offset is 24 dp converted to pixels, for example 48 px at density 2.0.
        mSwipRefreshLayout.setProgressViewOffset(false, 0,
                (int)TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mLinearLayoutManager = new LinearLayoutManager(this);
        mAdapter = new HistoryListAdapter(this, mLinearLayoutManager, categoryIconClickListener,
                dataList);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mFootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_foot, null);
        mFootTv = (TextView) mFootView.findViewById(R.id.foot_tv);
        mFootProgress = (ProgressBar) mFootView.findViewById(R.id.foot_progress);
        mAdapter.setFootView(mFootView);
        mSwipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A visible footer text means an older-page load is running, so a pull-to-refresh
                // at that moment is dropped and its spinner is stopped at once.
                if(mFootTv.getVisibility() == View.GONE) {
                    getNewIssuesFromService();
                } else {
                    mSwipRefreshLayout.setRefreshing(false);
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
                boolean isrefreshing = mSwipRefreshLayout.isRefreshing();
                // Loading older issues starts when the scroll has stopped with the last visible
                // position two below the item count, or when it is one below the item count in any
                // scroll state. For example, with a count of 10 that means position 8 once idle,
                // or position 9 at any time. It is skipped while refreshing, while already
                // loading, while the footer shows, or during selection.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE &&(lastVisibleItemPosition + 2) == mAdapter.getItemCount()
                        || lastVisibleItemPosition + 1 == mAdapter.getItemCount())
                        &&!isrefreshing && !isLoading && mFootTv.getVisibility() == View.GONE
                        && actionMode == null) {
                    setFootViewVisible(true);
                    isLoading = true;
                    getOldIssuesFromService();
                }
            }
        });

        mAdapter.setOnItemClickListener(new HistoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While selection mode is active, a tap toggles selection instead of opening the
                // item.
                if(actionMode != null) {
                    addOrRemoveSelect(dataList.get(position));
                } else {
                    UserInput item = dataList.get(position);
                    if(item == null) return;
                    Intent intent = null;
                    // Items with status 3 open the report screen, and all others open the detail
                    // screen. Both get the row id under "_id".
                    if(item.getStatus() == 3) {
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
                // A long press only enters selection mode if it is not already active. Otherwise
                // it is ignored.
                if(actionMode == null){
                    actionMode = startActionMode(mActionModeCallback);
                    addOrRemoveSelect(dataList.get(position));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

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
        // mLoadType records which request ran last. Type 1 (newer issues) ends the swipe spinner,
        // and type 2 (older issues) ends the footer.
        if(mLoadType == 1) {
            mSwipRefreshLayout.setRefreshing(false);
        } else if(mLoadType == 2) {
            isLoading = false;
            // The footer stays up for 2 s before it is hidden. The TimerTask runs off the UI
            // thread, so hiding it is posted back with runOnUiThread. isLoading is cleared right
            // away, not after the delay.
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
                final List<UserInput> list = UserInputDBManager.query(HistoryListActivity.this);
                // The list that the adapter shows is refilled on the main thread, before message
                // 12 notifies the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList.clear();
                        if(list != null) {
                            dataList.addAll(list);
                        }
                    }
                });
                if(list == null || list.size() == 0) {
                    // When the local store is empty, the service is asked for new issues. Message
                    // 12 is still sent, so the list is shown empty in the meantime.
                    getNewIssuesFromService();
                }
                myHandler.sendEmptyMessage(12);
            }
        }).start();
    }

    private void getNewIssuesFromService() {
        long updateTime = SharedPreferenceUtil.getIssueUpdateTime(this);
        SyncIssueHelper.requestSyncIssue(HistoryListActivity.this, getLoggedAccount(), updateTime,
                1, false);
        mLoadType = 1;
    }

    private void getOldIssuesFromService() {
        long time = SharedPreferenceUtil.getIssueOldTime(HistoryListActivity.this);
        // If no older-issue time has been stored yet (0), the newest update time is used as the
        // starting point.
        if(time == 0) time = SharedPreferenceUtil.getIssueUpdateTime(this);
        SyncIssueHelper.requestSyncIssue(HistoryListActivity.this, getLoggedAccount(), time,
                2, false);
        mLoadType = 2;
    }

    /**
     * This returns a single space, not the name, unless the stored user info has at least two
     * entries and both name and password are non-empty. The password is only checked and is never
     * returned.
     */
    protected String getLoggedAccount() {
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

    /**
     * Toggles the item's membership in the selection using the list's contains/remove. This needs
     * an active actionMode, whose title shows either the count or the "none selected" text.
     */
    private void addOrRemoveSelect(UserInput item) {
        if(mSelectPosition.contains(item)) {
            mSelectPosition.remove(item);
        }
        else {
            mSelectPosition.add(item);
        }
        if(mSelectPosition.size() == 0) {
            actionMode.setTitle(getResources().getString(R.string.list_no_select));
            mAdapter.notifyDataSetChanged();
        }
        else {
            actionMode.setTitle(String.format(
                    getString(R.string.list_mult_select), mSelectPosition.size()));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doPositiveClick() {
        super.doPositiveClick();
        // dialogStatus 4 confirms deleting the selection. Status 5 starts an upload of type 6, but
        // only when the launch intent carried a client id.
        if (dialogStatus == 4) {
            deleteSelections();
        } else if(dialogStatus == 5
                    && !TextUtils.isEmpty(clientId)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HistoryListActivity.this, ExtraSenderService.class);
                    intent.putExtra("UPLOAD_TYPE", 6);
                    intent.putExtra("client_id", clientId);
                    intent.putExtra("QXDM_CFG", qxdm_cfg);
                    startService(intent);
                }
            }).start();
        }

    }

    @Override
    public void doNegativeClick() {
        super.doNegativeClick();
        if(dialogStatus == 4) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }else {
            int status = dialogStatus;
        }
    }

    @Override
    public void doNeutralClick() {
        super.doNeutralClick();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending selection mode always clears the selection and redraws, so no rows stay
            // marked.
            actionMode = null;
            cbSelectAll = null;
            mSwipRefreshLayout.setEnabled(true);
            mSelectPosition.clear();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Pull-to-refresh stays disabled for as long as selection mode is active, and
            // onDestroyActionMode turns it back on.
            mSwipRefreshLayout.setEnabled(false);
            if (actionMode == null) {
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.history_list, menu);
                MenuItem item = menu.findItem(R.id.item_check);
                // cbSelectAll is set to null on destroy, so each new action mode binds the
                // select-all box from its freshly inflated menu.
                if(cbSelectAll == null) {
                    cbSelectAll = (CheckBox) item.getActionView().findViewById(R.id.cb_select_all);
                    cbSelectAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((CheckBox) v).isChecked()) {
                                selectAllItem();
                                String titleString = String.format(getString(R.string.list_mult_select),mSelectPosition.size());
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
                    showDialogDeleteSelected();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public void deleteSelections() {
        showProDialog();
        final List<UserInput> selected = new ArrayList<UserInput>(mSelectPosition);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each selected item is deleted here, then removed from the shown list on the
                // main thread. Message 13 follows once all of them are done.
                for (int i = 0; i < selected.size(); i++) {
                    deleteInfo(selected.get(i));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList.removeAll(selected);
                    }
                });
                myHandler.sendEmptyMessage(13);
            }
        }).start();
    }

    /**
     * The selection becomes a copy of every item currently in the list.
     */
    public void selectAllItem() {
        mSelectPosition.clear();
        final int counts = dataList.size();
        for(int i=0; i<counts; i++) {
            mSelectPosition.add(dataList.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void unSelectAllItem() {
        mSelectPosition.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void loadListView() {

        mAdapter.notifyDataSetChanged();
        if(mLoadType == 1) {
            mSwipRefreshLayout.setRefreshing(false);
        } else if(mLoadType == 2) {
            isLoading = false;
            setFootViewVisible(false);
        }
        // The empty-state text is shown whenever the list has no items.
        if(dataList == null || dataList.size() == 0) {
            txtListEmpty.setVisibility(View.VISIBLE);
        } else {
            txtListEmpty.setVisibility(View.GONE);
        }
    }

    public void onDeleteIssueFinish(){
        mAdapter.notifyDataSetChanged();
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
                // The view tag has to hold the row position as an Integer. Any failure here, such
                // as a missing tag or a stale position, is caught and only logged.
                int position = (int) v.getTag();
                final UserInput item = dataList.get(position);
                // Only items with status 2 can be sent again. curInfo is what doSend later works
                // on.
                if (item.getStatus() == 2) {
                    curInfo = item;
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
     * The status is 0 for sending now or on mobile data, and 4 for waiting for WiFi. The new
     * status and time are set on the in-memory item first. The background thread then writes them
     * to the store before starting the upload (type 2).
     */
    public void doSend(final int status, final boolean val) {
        if(curInfo != null) {
            curInfo.setStatus(status);
            curInfo.setModifyTime(System.currentTimeMillis());
            useMobileData = val;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(curInfo == null) return;
                    ContentValues values = new ContentValues();
                    values.put("status", curInfo.getStatus());
                    values.put("modify_time", curInfo.getModifyTime());
                    UserInputDBManager.updateById(HistoryListActivity.this, curInfo.getId(), values);
                    // Message 1 is sent after the store update and before the upload service is
                    // started.
                    myHandler.sendEmptyMessage(1);
                    Intent intent = new Intent(HistoryListActivity.this, ExtraSenderService.class);
                    intent.putExtra("_id", curInfo.getId());
                    intent.putExtra("UPLOAD_TYPE", 2);
                    intent.putExtra("UPLOAD_USE_MOBILE_DATA", useMobileData);
                    startService(intent);
                }
            }).start();
        }
    }

    public void notifyAdapter() {
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }
    /**
     * Reads the launch extras. qxdm_cfg is -1 when the extra is absent, and clientId is null when
     * it is absent.
     */
    public void isNeedConnectivity(){

        Intent intent = getIntent();
        if(intent == null) return;

        boolean needConnectivity =  intent.getBooleanExtra("NEED-CONNECTIVITY", false);
        clientId = intent.getStringExtra("client_id");
        qxdm_cfg = intent.getIntExtra("QXDM-CFG", -1);

        if(needConnectivity){
            showDialogNeedConnectivity();
        }
    }
}
