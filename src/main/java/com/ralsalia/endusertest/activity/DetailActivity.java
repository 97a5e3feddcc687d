/*
 * Shows one stored issue report with its comment thread, and lets the user reply, attach media,
 * resend the report, and send or decline requested extras such as the full log or an app database.
 * load() finds the issue row by database id, or by issue id when there is no id. It then fills the
 * header, decides whether the input bar shows, and starts loadComList(). That method reads
 * comments on a worker thread and ends with a HANDLER_LOAD_COM message, which MHandler handles on
 * the main thread by refreshing the RecyclerView. Click handlers set curSendType and curCom before
 * calling the inherited checkNet; sendNow and sendInWiFi later branch on those two fields. Uploads
 * go to ExtraSenderService or to a PostCommentRunnable thread, and per-comment progress arrives
 * through MyHandler, which is installed in the application on each resume.
 */
package com.ralsalia.endusertest.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.adapter.CommentAdapter;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;
import com.ralsalia.endusertest.model.CategoryModel;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.runnable.PostCommentRunnable;
import com.ralsalia.endusertest.runnable.PostIssueIdRunnable;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.ImageManager;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.StorageHelper;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.client.SMCClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Besides the activity lifecycle, it serves as click listener, dialog callback, adapter callback
 * for extra buttons, and SMC response listener.
 */
public class DetailActivity extends BaseInfoActivity implements View.OnClickListener, OnDialogBtnClick,
        CommentAdapter.ExtraInterface, SMCClient.SMCDCommandListen {

    private static final String TAG = "OTF_DetailActivity";

    /**
     * Request code for MediaChooseActivity; only a RESULT_OK return with this code reloads the
     * comments and scrolls to the newest one.
     */
    public static final int REQUEST_CODE_ALBUM = 0x00;
    /**
     * Values of curSendType. sendNow and sendInWiFi read them to decide what the chosen network
     * mode applies to: the whole issue, a plain message, or one extra.
     */
    private static final int SEND_ISSUE = 0x00;
    private static final int SEND_MSG = 0x01;
    private static final int SEND_EXTRA = 0x02;
    private RecyclerView mRecyclerView;
    /**
     * Kept after a deny tap so doDeny can act on the same row once the confirmation dialog's
     * positive button is pressed.
     */
    private View comView;// deny or send button
    private LinearLayoutManager linearLayoutManager;
    /**
     * The adapter places viewHeader before the comments, so a comment's adapter position is its
     * dataList index plus one.
     */
    private CommentAdapter mAdapter;
    // Head view
    private ViewGroup viewHeader;
    private TextView txtBugId;
    private TextView txtDescription;
    private TextView txtfixedVersion;
    private TextView txtIssueId;
    private TextView txtCategory;
    private TextView txtEmail;
    private TextView txtFrequency;
    private TextView txtIssueTime;
    private TextView txtModel;
    private ImageView imgStatus;
    /**
     * The issue row currently shown; it is null until load() finds it. Most send, share and extra
     * methods dereference it without a check.
     */
    private UserInput info;
    private ProgressBar proStatus;
    private ImageView btnAttach;
    private ImageView btnSend;
    private ViewGroup viewInput;
    private EditText etxtCom;
    /**
     * The same list instance is handed to the adapter, so it is cleared, refilled and appended
     * only on the main thread, followed by a notify.
     */
    private ArrayList<UserComment> dataList;
    private LinearLayout layoutSnapshot;
    /**
     * True only between onResume and onPause of this activity.
     */
    public static boolean canSendMessage = false;
    private GridView mHeadGridview;
    /**
     * Created empty in initHeader; it chooses between the two share menu items and sizes the
     * snapshot grid.
     */
    private ArrayList<String> snapshotList;
    private HeadGridviewAdapter mHeadAdapter;
    private String[] categoryTitles;
    /**
     * Pixel sizes from dimension resources; the grid layout maths and the thumbnail decode size
     * use them.
     */
    private int imgW;
    private int gridspace;
    private String[] frequencyArray;
    private int curSendType;
    /**
     * -1 means no row id was passed, so load() falls back to issueId.
     */
    private long inputId = -1;
    private String issueId;
    /**
     * Set when attachments return from the album, and cleared by loadListView after it scrolls
     * once.
     */
    private boolean isScrollToBottom = false;
    /**
     * Cleared by copyDatabase before each copy and set only by handlerResponse on a success
     * response.
     */
    private boolean isDBCopySuccess = false;

    /**
     * null means the next SEND_MSG builds a new comment from the input box; otherwise it is the
     * comment whose status icon was tapped, to be resent.
     */
    private UserComment curCom;

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * MHandler holds the activity only weakly, so messages queued by worker threads do not keep a
     * finished activity alive; onDestroy also empties its queue.
     */
    private Handler handler = new MHandler(this);

    /**
     * what codes for handler. MHandler dismisses the progress dialog for every message before
     * acting on the code.
     */
    public static final int HANDLER_ADD_DATABASE = 4;
    public static final int HANDLER_LOAD_COM = 0;
    public static final int HANDLER_NO_NETWORK = 1;
    public static final int HANDLER_COM_SEND_FINISH = 2;
    public static final int HANDLER_DELETE_FINISH = 3;
    public static final int HANDLER_COPY_DATABASE_FINISH = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered only on the QCT platform, so handlerResponse receives copy
        // responses there; onDestroy unregisters under the same check.
        TokenCheck.tokenCheck(this);
        if (PlatformFactory.isQCTPlatform()) {
            SMCClient.registerResponseListener(this);
        }
        setContentView(R.layout.activity_detail);
        // Views and the adapter are built before the ids are read. Nothing is loaded here, because
        // onResume calls load() once both ids are set.
        init();
        Intent intent = getIntent();
        if(intent != null){
            inputId = intent.getLongExtra("_id", -1);
            issueId = intent.getStringExtra("issue_id");
        }

    }

    @Override
    protected void onResume() {
        // A fresh MyHandler is installed on every resume so upload progress reaches this instance.
        // load() then runs again, so changes made while paused show up.
        MyApp.getApp().setHandler(new MyHandler());
        canSendMessage = true;
        load();
        super.onResume();
    }

    @Override
    protected void onPause() {
        canSendMessage = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(PlatformFactory.isQCTPlatform()){
                SMCClient.unregisterResponseListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Drops queued load, send and copy messages so MHandler does not touch views or call
            // finish() after destruction.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the ids change here; the reload happens in the onResume that follows a new intent.
        if(intent != null){
            inputId = intent.getLongExtra("_id", -1);
            issueId = intent.getStringExtra("issue_id");
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_attach:
                goToAlbum();
                break;
            case R.id.btn_send:
                // SEND_MSG with a null curCom makes sendComMsg create a new comment from the typed
                // text once the network check passes.
                curSendType = SEND_MSG;
                curCom = null;
                if (!TextUtils.isEmpty(etxtCom.getText())) {
                    checkNet(false);
                } else {
                    Toast.makeText(this, R.string.dialog_msg_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is ignored, so a cancelled album pick leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                    loadComList();
                    // Setting the flag after the load has started still works, because
                    // loadListView only runs from a later main-thread message.
                    isScrollToBottom = true;
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDataChange() {
        // A data change reloads the whole screen: header, input visibility and comments.
        load();
        super.onDataChange();
    }

    @Override
    public void doPositiveClick() {
        super.doPositiveClick();
        // dialogStatus, set when the base class opened the dialog, selects the confirmed action.
        if (dialogStatus == DIALOG_STATUS_DELETE_ISSUE) {
            delete();
        } else if (dialogStatus == DIALOG_STATUS_DENY_EXTRA) {
            doDeny(comView);
        } else if (dialogStatus == DIALOG_STATUS_SEND_IN_MOBILE) {
            sendNow();
        }
    }

    @Override
    public void doNegativeClick() {
        super.doNegativeClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_01, menu);
        MenuItem item = menu.findItem(R.id.action_resend);
        // Resend is offered only for a failed upload.
        if (info != null && info.getStatus() == UserInput.STATUS_FAIL) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        // When snapshots exist, the share entry with a sub-menu replaces the plain share entry;
        // exactly one of the two is visible.
        if (snapshotList != null && snapshotList.size() > 0) {
            item = menu.findItem(R.id.action_share);
            item.setVisible(false);
            item = menu.findItem(R.id.action_share_sub);
            item.setVisible(true);
        } else {
            item = menu.findItem(R.id.action_share);
            item.setVisible(true);
            item = menu.findItem(R.id.action_share_sub);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list_com);
        viewInput = (ViewGroup) findViewById(R.id.layout_input);

        btnAttach = (ImageView) findViewById(R.id.btn_attach);
        btnSend = (ImageView) findViewById(R.id.btn_send);
        etxtCom = (EditText) findViewById(R.id.etxt_com);
        // emojiFilter comes from the base class; the second filter caps the comment at 1000
        // characters.
        etxtCom.setFilters(new InputFilter[] { emojiFilter, new InputFilter.LengthFilter(1000) });
        dataList = new ArrayList<UserComment>();
        linearLayoutManager = new LinearLayoutManager(this);
        // info is still null here; load() passes the real row later through setInputInfo.
        mAdapter = new CommentAdapter(this, dataList, info);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter.setImageStatusClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the adapter position. Subtracting one skips the header, so
                // position 3 maps to dataList index 2. User text is resent as a message, and
                // anything else as an extra.
                if (v.getTag() != null) {
                    int position = (Integer) v.getTag();
                    curCom = dataList.get(position - 1);
                    if (curCom.getStatus() == UserComment.STATUS_USER) {
                        curSendType = SEND_MSG;
                        checkNet(false);
                    } else {
                        curSendType = SEND_EXTRA;
                        checkNet();
                    }
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        btnAttach.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        imgW = getResources().getDimensionPixelSize(R.dimen.comment_image_width);
        gridspace = getResources().getDimensionPixelOffset(R.dimen.list_content_vertical_margin);

        initHeader();
    }

    private void initHeader() {
        // Inflated without a parent and given to the adapter as its header row rather than
        // attached to the layout.
        viewHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.detail_header, null);
        txtBugId = (TextView) viewHeader.findViewById(R.id.txt_bug_id);
        txtDescription = (TextView) viewHeader.findViewById(R.id.txt_description);
        txtfixedVersion = (TextView) viewHeader.findViewById(R.id.txt_fixed_version);
        txtIssueId = (TextView) viewHeader.findViewById(R.id.txt_issue_id);
        txtCategory = (TextView) viewHeader.findViewById(R.id.txt_category);
        txtEmail = (TextView) viewHeader.findViewById(R.id.txt_email);
        txtFrequency = (TextView) viewHeader.findViewById(R.id.txt_frequency);
        txtIssueTime = (TextView) viewHeader.findViewById(R.id.txt_issue_time);
        txtModel = (TextView) viewHeader.findViewById(R.id.txt_model);
        mAdapter.setHeaderView(viewHeader);
        snapshotList = new ArrayList<String>();
        // Indexed directly by the stored frequency value in loadHeader, so that value must fall
        // inside this array.
        frequencyArray = getResources().getStringArray(R.array.frequency_des);
        imgStatus = (ImageView) viewHeader.findViewById(R.id.img_status);
        proStatus = (ProgressBar) viewHeader.findViewById(R.id.pro_status);
    }

    public void load() {
        // The row id wins when it is 0 or more. An issue id alone triggers a lookup by issue id.
        // With neither, the method returns and leaves info and the screen as they were.
        if(inputId < 0){
            if (issueId != null && !TextUtils.isEmpty(issueId)) {
                info = UserInputDBManager.queryByIssueId(this, issueId);
            } else {
                return;
            }
        } else {
            info = UserInputDBManager.queryById(this, inputId);
        }

        if (info != null) {
            mAdapter.setInputInfo(info);
            try {
				// The notification is cancelled using the row id narrowed to int; a failure is
				// only logged so that loading continues.
				NotifyManager.cancel((int) info.getId());
			} catch (Exception e) {
				Log.e(TAG, "Exception occur when cancel the detail notification", e);
			}
            // Viewing the issue turns a RECEIVED flag back into NORMAL in the database; a failed
            // update is only printed.
            if(info.getReceived() == UserInput.RECEIVED){
                try {
                    ContentValues values = new ContentValues();
                    values.put("received", UserInput.NORMAL);
                    UserInputDBManager.updateById(DetailActivity.this,info.getId(), values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int status = info.getStatus();
            int issueStatus = info.getIssueStatus();
            // Input stays hidden until a submitted issue has an issue status other than submitted
            // or closed; while only submitted, the issue id is requested again once the 30-minute
            // check on the modify time passes.
            if (status == UserInput.STATUS_SUCCESS || status == UserInput.STATUS_PARTLY_FAILED) {
                if (issueStatus == UserInput.ISSUE_STATUS_SUBMIT) {
                    viewInput.setVisibility(View.GONE);
                    if (Utils.isTimestampAfterMinute(info.getModifyTime(), Constants.TIME_INTERVAL_CHECK_ISSUE_ID)) {
                        // Each qualifying load starts a new thread that asks for the issue id by
                        // client id.
                        new Thread(new PostIssueIdRunnable(this, info.getClientId())).start();
                    }
                } else {
                    if (issueStatus == UserInput.ISSUE_STATUS_ISSUE_CLOSED) {
                        viewInput.setVisibility(View.GONE);
                    } else {
                        viewInput.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                viewInput.setVisibility(View.GONE);
            }
            // Rebuilds the options menu so the resend item follows the status just read.
            invalidateOptionsMenu();
            loadHeader(info);
            loadComList();
        } else {
            Log.d(TAG, "Not have userInput information at dataBase .");
        }

    }

    private void loadHeader(final UserInput info) {
        Utils.getIssueAttachPath(this, info);

        loadActionBarTitle(info);
        loadSubCategoryInfo(info.getCategory(), info.getSubCategory());
        String issueIdStr = info.getIssueId();
        // Each optional header field is hidden when its value is empty, so no label appears
        // without a value.
        if (issueIdStr == null || TextUtils.isEmpty(issueIdStr)) {
            txtIssueId.setVisibility(View.GONE);
        } else {
            txtIssueId.setVisibility(View.VISIBLE);
            txtIssueId.setText(Utils.contentSpannableColor(this, getString(R.string.detail_issue_id),
                    issueIdStr, getResources().getColor(R.color.color_transparent_87p)));
        }
        long bugId = info.getBugId();
        // A bug id of zero or below means no bug is linked yet.
        if (bugId <= 0) {
            txtBugId.setVisibility(View.GONE);
        } else {
            txtBugId.setVisibility(View.VISIBLE);
            txtBugId.setText(Utils.contentSpannableColor(this, getString(R.string.detail_bug_id), bugId,
                    getResources().getColor(R.color.color_transparent_87p)));
        }
        String fixedVersionStr = info.getFixedVersion();
        if (fixedVersionStr == null || TextUtils.isEmpty(fixedVersionStr)) {
            txtfixedVersion.setVisibility(View.GONE);
        } else {
            txtfixedVersion.setVisibility(View.VISIBLE);
            txtfixedVersion.setText(Utils.contentSpannableColor(this, getString(R.string.detail_fixed_version),
                    fixedVersionStr, getResources().getColor(R.color.color_transparent_87p)));
        }
        String issueTimeStr = info.getIssueTime();
        if (TextUtils.isEmpty(issueTimeStr)) {
            txtIssueTime.setVisibility(View.GONE);
        } else {
            txtIssueTime.setVisibility(View.VISIBLE);
            txtIssueTime.setText(Utils.contentSpannableColor(this, getString(R.string.detail_issue_time),
                    issueTimeStr, getResources().getColor(R.color.color_transparent_87p)));
        }
        // With description "crash" and reproduce "open app", this builds "<description title>:
        // crash", a newline, then "<reproduce title>: open app". With only a reproduce value, the
        // text starts with the newline.
        StringBuilder descriptionBuilder = new StringBuilder();
        String descriptionStr = info.getDescription();
        if(!TextUtils.isEmpty(descriptionStr)){
            descriptionBuilder.append(getString(R.string.title_description)).append(": ")
                    .append(descriptionStr);
        }
        String reproduceStr = info.getReproduce();
        if(!TextUtils.isEmpty(reproduceStr)){
            descriptionBuilder.append("\n").append(getString(R.string.title_reproduce)).append(": ")
                    .append(reproduceStr);
        }
        txtDescription.setText(descriptionBuilder);
        txtEmail.setText(Utils.contentSpannableColor(this, getString(R.string.detail_email), info.getEmail(),
                getResources().getColor(R.color.color_transparent_87p)));
        // getFrequency() is used as the array index, so a stored value of 2 shows the third
        // frequency description.
        txtFrequency.setText(Utils.contentSpannableColor(this, getString(R.string.detail_frequency),
                frequencyArray[info.getFrequency()], getResources().getColor(R.color.color_transparent_87p)));
        int status = info.getStatus();
        // Icons: submitted, sending (spinner), pending, failed; any other status leaves both views
        // as they were.
        if (status == UserInput.STATUS_SUCCESS || status == UserInput.STATUS_PARTLY_FAILED) {
            imgStatus.setVisibility(View.VISIBLE);
            imgStatus.setImageResource(R.drawable.ic_s_submit);
            proStatus.setVisibility(View.GONE);
        } else if (status == UserInput.STATUS_SENDING) {
            proStatus.setVisibility(View.VISIBLE);
            imgStatus.setVisibility(View.GONE);
        } else if (status == UserInput.STATUS_PENDING) {
            imgStatus.setVisibility(View.VISIBLE);
            imgStatus.setImageResource(R.drawable.ic_s_pending);
            proStatus.setVisibility(View.GONE);
        } else if (status == UserInput.STATUS_FAIL) {
            imgStatus.setVisibility(View.VISIBLE);
            imgStatus.setImageResource(R.drawable.ic_s_fail);
            proStatus.setVisibility(View.GONE);
        }
        loadModelView();
    }

    private void loadModelView(){
        String deviceModel = null;
        String modelTip = null;
        // Only Bluetooth and storage issues carry a device model; any other category leaves
        // deviceModel null and hides the line.
        if(info.getCategory() == Constants.CATEGORY_BLUETOOTH){
            deviceModel = info.getBtModel();
            modelTip = getString(R.string.detail_bt_model);
        } else if(info.getCategory() == Constants.CATEGORY_STORAGE) {
            deviceModel = info.getSdModel();
            modelTip = getString(R.string.detail_sd_model);
        }
        if(!TextUtils.isEmpty(deviceModel)){
            txtModel.setVisibility(View.VISIBLE);
            txtModel.setText(Utils.contentSpannableColor(this, modelTip, deviceModel,
                    getResources().getColor(R.color.color_transparent_87p)));
        } else {
            txtModel.setVisibility(View.GONE);
        }
    }

    /** Sizes the snapshot grid: one row for up to three items, otherwise a 3x2 grid **/
    private void loadSnapshotView() {
        LinearLayout.LayoutParams params;
        // Five items with imgW 100 and gridspace 8 give a 316 x 208 box with 3 columns. Two items
        // give 208 x 100 with 2 columns. An empty list also reserves the 3x2 box.
        if (snapshotList.size() > 3 || snapshotList.size() == 0) {
            params = new LinearLayout.LayoutParams(3 * imgW + gridspace * 2, 2 * imgW + gridspace);
            mHeadGridview.setNumColumns(3);
        } else {
            params = new LinearLayout.LayoutParams(snapshotList.size() * imgW + (snapshotList.size() - 1) * gridspace, imgW);
            mHeadGridview.setNumColumns(snapshotList.size());
        }
        mHeadGridview.setLayoutParams(params);
        // Refreshes the cells after the column count and size change.
        mHeadAdapter.notifyDataSetChanged();
    }

    /**
     * Thumbnails for snapshotList, indexed by grid position; item ids are not used and are all 0.
     */
    private class HeadGridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return snapshotList.size();
        }

        @Override
        public Object getItem(int i) {
            return snapshotList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Recycled cells reuse the holder stored in the view tag, so the three finds run only
            // once per cell.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(DetailActivity.this).inflate(R.layout.head_image_item, null);
                vh.imageView = (ImageView) convertView.findViewById(R.id.head_image);
                vh.tvVideoTime = (TextView) convertView.findViewById(R.id.txt_media_duration);
                vh.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_tips);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            String path = snapshotList.get(position);
            // Video paths get the duration overlay and a video placeholder drawable; image paths
            // hide the overlay.
            if (path.endsWith(Constants.VIDEO_MP4_SUFFIX) || path.endsWith(Constants.VIDEO_3GP_SUFFIX)) {
                vh.relativeLayout.setVisibility(View.VISIBLE);
                vh.tvVideoTime.setText(Utils.getVideoDuration(path));
                ImageManager.from(DetailActivity.this).displayImage(vh.imageView, path,
                        R.drawable.ic_list_video, 3, 0L, imgW, imgW);
            } else if (path.endsWith(Constants.IMAGE_SUFFIX) || path.endsWith(Constants.IMAGE_PNG_SUFFIX)) {
                vh.relativeLayout.setVisibility(View.GONE);
                ImageManager.from(DetailActivity.this).displayImage(vh.imageView, path,
                        R.drawable.ic_list_video, imgW, imgW);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView tvVideoTime;
            RelativeLayout relativeLayout;
        }

    }

    class ImageClickListener implements View.OnClickListener {
        private int position;

        public ImageClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View view) {
        }

    }

    public void loadComList() {
        showProDialog();
        // The worker only reads the store; dataList, which the adapter shows, is refilled on the
        // main thread just before HANDLER_LOAD_COM notifies the adapter. info must already be
        // loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<UserComment> tmpList = UserCommentsDBManager.queryVisibleByClientId(DetailActivity.this, info.getClientId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataList.clear();
                        if (tmpList != null) {
                            dataList.addAll(tmpList);
                        }
                    }
                });
                // Both the runOnUiThread post and this message go to the main thread queue in
                // order, so dataList is refilled before loadListView notifies the adapter.
                handler.sendEmptyMessage(HANDLER_LOAD_COM);
            }
        }).start();
    }

    public void loadListView() {
        mAdapter.notifyDataSetChanged();
        if (isScrollToBottom) {
            // getItemCount includes the header, so its last position is the newest comment.
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            isScrollToBottom = false;
        }
    }

    public void onCopyDBFinish(Message msg) {
        String savePath = (String) msg.obj;
        // isDBCopySuccess is cleared when copyDatabase starts and set by handlerResponse, from the
        // SMC response callback, so this reflects the response that arrived during the two-second
        // wait in copyDatabase.
        if(!isDBCopySuccess){
            Toast.makeText(DetailActivity.this, "Database copy failed", Toast.LENGTH_SHORT).show();
        } else {
            // The copy must have been reported as successful and must have produced a non-empty
            // destination path before the folder becomes a comment.
            if (savePath == null || TextUtils.isEmpty(savePath)) {
                Toast.makeText(DetailActivity.this, "Database copy failed", Toast.LENGTH_SHORT).show();
            } else {
                addDatabase(savePath);
            }
        }
    }

    public void goToAlbum() {
        // The row id goes to the chooser so the chosen media can be attached to this issue.
        if (info == null) {
            return;
        }
        Intent intent = new Intent(this, MediaChooseActivity.class);
        intent.putExtra("SELECT-MODE", MediaChooseActivity.SELECT_MODE_SEND_ATTACH);
        intent.putExtra("_id", info.getId());
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    public void delete() {
        showProDialog();
        // deleteInfo, from the base class, runs off the main thread. HANDLER_DELETE_FINISH is
        // posted even when info is null, and it closes the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    deleteInfo(info);
                }
                handler.sendEmptyMessage(HANDLER_DELETE_FINISH);
            }
        }).start();
    }

    public void resend() {
        // The whole issue is resent through the network check; sendNow or sendInWiFi then picks
        // mobile or Wi-Fi-only.
        curSendType = SEND_ISSUE;
        checkNet();
    }

    /**
     * The status is written to the database before load() so the header icon reflects it at once;
     * pending is stored for the Wi-Fi-only path, sending for sending now.
     */
    public void resendInfo(boolean isPending, boolean useMobileData) {
        info.setModifyTime(System.currentTimeMillis());
        int status = UserInput.STATUS_SENDING;
        if (isPending) {
            status = UserInput.STATUS_PENDING;
        }
        info.setStatus(status);
        ContentValues values = new ContentValues();
        values.put("status", info.getStatus());
        values.put("modify_time", info.getModifyTime());
        UserInputDBManager.updateById(this, info.getId(), values);
        load();
        Intent intent = new Intent(this, ExtraSenderService.class);
        intent.putExtra("_id", info.getId());
        // This asks the service to upload the whole issue; the comment extras below upload one
        // extra.
        intent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_ISSUE);
        // The service receives the row id and whether mobile data may be used; a pending status
        // goes with false.
        intent.putExtra("UPLOAD_USE_MOBILE_DATA", useMobileData);
        startService(intent);
    }

    public void goToPictureView(String path) {
    }

    public void goToVideoView(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME subtype is the text after the last dot: "/sdcard/a.mp4" becomes
            // "video/mp4". A path without a dot past index 0 gives "video/".
            String strend ="";
            if(path.lastIndexOf(".")>0&&path.lastIndexOf(".")<path.length()){
                strend= path.substring(path.lastIndexOf(".") + 1, path.length());
            }
            intent.setDataAndType(Uri.fromFile(new File(path)), "video/"+strend);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.toast_open_video_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so the handler itself holds no strong reference to the activity; the activity is
     * read from the weak reference for each message.
     */
    static class MHandler extends Handler {

        private WeakReference<Activity> activityWeakReference;

        public MHandler(Activity activity) {
            activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityWeakReference.get();
            if (activity == null) {
                Log.e(TAG, "activityWeakReference get activity is null ");
                return;
            }
            ((DetailActivity) activity).dismissProDialog();
            switch (msg.what) {
                case HANDLER_LOAD_COM:
                    ((DetailActivity) activity).loadListView();
                    break;
                case HANDLER_COM_SEND_FINISH:
                    ((DetailActivity) activity).loadListView();
                    break;
                case HANDLER_DELETE_FINISH:
                    // The issue is gone after a delete, so the screen closes.
                    activity.finish();
                    break;
                case HANDLER_COPY_DATABASE_FINISH:
                    ((DetailActivity) activity).onCopyDBFinish(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void sendNow() {
        super.sendNow();
        if (curSendType == SEND_ISSUE) {
            resendInfo(false, true);
        } else if (curSendType == SEND_EXTRA) {
            // Extras go out only for a submitted issue; otherwise curCom keeps its send status and
            // nothing is queued.
            if (info.getStatus() == UserInput.STATUS_SUCCESS || info.getStatus() == UserInput.STATUS_PARTLY_FAILED) {
                curCom.setSendStatus(UserComment.SEND_STATUS_SENDING);
                sendExtra(curCom, true);
            }
        } else if (curSendType == SEND_MSG) {
            // curCom decides between creating a new message and resending an existing one.
            sendComMsg(curCom);
        }

    }

    @Override
    public void sendInWiFi() {
        // The Wi-Fi-only choice stores the issue as pending and hands it to the service without
        // mobile data.
        super.sendInWiFi();
        if (curSendType == SEND_ISSUE) {
            resendInfo(true, false);
        } else if (curSendType == SEND_EXTRA) {
            // The Wi-Fi-only path stores a pending send status, while sendNow stores sending;
            // SEND_MSG has no branch here.
            curCom.setSendStatus(UserComment.SEND_STATUS_PENDING);
            sendExtra(curCom, false);
        }
    }

    private void sendComMsg(UserComment item) {
        sendComMsg(curCom, null);
    }

    /**
     * A null item builds a new plain user message from msg, or from the input box when msg is
     * empty, and inserts it so it has a row id before posting; a non-null item is an existing
     * comment whose send status is reset to sending and resent.
     */
    private void sendComMsg(UserComment item, String msg) {
        // The row is inserted before the comment is shown or posted, so the upload thread receives
        // a comment that already has its database id.
        if (item == null) {
        	item = new UserComment();
            if(msg != null && !TextUtils.isEmpty(msg)){
                item.setContent(msg);
            } else {
                item.setContent(etxtCom.getText().toString());
            }
			long currentTimeStamp = System.currentTimeMillis();
			item.setTime(currentTimeStamp);
			item.setUpdateTime(currentTimeStamp);
			item.setInputId(info.getId());
			item.setIssueId(info.getIssueId());
			item.setStatus(UserComment.STATUS_USER);
			item.setClientId(info.getClientId());
			item.setSendStatus(UserComment.SEND_STATUS_SENDING);
			long id = UserCommentsDBManager.insert(this, item);
			item.setId(id);
			dataList.add(item);
			mAdapter.notifyDataSetChanged();
			etxtCom.setText(" ");
        } else {
        	// A resend first persists the sending state and update time, so the list shows
        	// progress even if the post fails later.
        	item.setSendStatus(UserComment.SEND_STATUS_SENDING);
        	item.setUpdateTime(System.currentTimeMillis());
        	ContentValues values = new ContentValues();
        	values.put("send_status", item.getSendStatus());
        	values.put("update_time", item.getUpdateTime());
        	UserCommentsDBManager.update(this, values, item.getId());
        	Log.d("nono", "OTF_DetailActivity, method sendComMsg, status : " + item.getSendStatus());
			mAdapter.notifyDataSetChanged();
        }
        // Scrolls to the newest row, which the new or resent comment just refreshed.
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        // The post runs on its own thread and is given this activity's handler.
        new Thread(new PostCommentRunnable(this, handler, item)).start();
    }

    /**
     * The caller sets the send status first; this method stores it with a fresh update time, then
     * asks the service to upload this single comment's extra.
     */
    private void sendExtra(UserComment item, boolean useMobileData) {
    	item.setUpdateTime(System.currentTimeMillis());
    	ContentValues values = new ContentValues();
    	values.put("send_status", item.getSendStatus());
    	values.put("update_time", item.getUpdateTime());
    	UserCommentsDBManager.update(this, values, item.getId());
    	Log.d("nono", "OTF_DetailActivity, method sendExtra, status : " + item.getSendStatus());
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, ExtraSenderService.class);
        // The service takes the comment id as a string.
        intent.putExtra("COMMENT_ID", item.getId().toString());
        intent.putExtra("ISSUE_ID", item.getIssueId());
        intent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_EXTRA);
        intent.putExtra("UPLOAD_USE_MOBILE_DATA", useMobileData);
        startService(intent);
    }

    /**
     * A full-log comment is inserted as sending, shown at once, and queued for upload by its new
     * row id. Unlike sendExtra, it sends no mobile-data flag.
     */
    private void addFullLog() {
		UserComment item = new UserComment();
		long currentTimeStamp = System.currentTimeMillis();
		item.setTime(currentTimeStamp);
		item.setUpdateTime(currentTimeStamp);
		item.setInputId(info.getId());
		item.setIssueId(info.getIssueId());
		// A complete log comment is the full log; index 0 of the built array is the extra name and
		// index 1 the zip file path.
		item.setStatus(UserComment.STATUS_LOG);
		item.setLogStatus(UserComment.LOG_STATUS_COMPLETE);
		item.setClientId(info.getClientId());
		item.setSendStatus(UserComment.SEND_STATUS_SENDING);
		String[] arrays = Utils.buildExtraZipFilePath(this, info, item);
		item.setExtraName(arrays[0]);
		item.setZipFile(arrays[1]);
		long id = UserCommentsDBManager.insert(this, item);
		item.setId(id);
		dataList.add(item);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, ExtraSenderService.class);
		intent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_EXTRA);
		intent.putExtra("COMMENT_ID", String.valueOf(id));
		intent.putExtra("ISSUE_ID", info.getIssueId());
		startService(intent);
    }

    /**
     * Like addFullLog, but records the copied database folder as the extra path before the zip
     * path is built, and uses the database comment status.
     */
    private void addDatabase(String path) {
        UserComment comment = new UserComment();
        long currentTimeStamp = System.currentTimeMillis();
        comment.setTime(currentTimeStamp);
        comment.setUpdateTime(currentTimeStamp);
        comment.setInputId(info.getId());
        comment.setIssueId(info.getIssueId());
        comment.setExtraPath(path);
        // An app-database comment's extra path is the copied folder.
        comment.setStatus(UserComment.STATUS_DATABASE);
        comment.setClientId(info.getClientId());
        comment.setSendStatus(UserComment.SEND_STATUS_SENDING);
        String[] arrays = Utils.buildExtraZipFilePath(this, info, comment);
        comment.setExtraName(arrays[0]);
        comment.setZipFile(arrays[1]);
        long id = UserCommentsDBManager.insert(this, comment);
        comment.setId(id);
        dataList.add(comment);
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, ExtraSenderService.class);
        intent.putExtra("UPLOAD_TYPE", ExtraSenderService.UPLOAD_EXTRA);
        intent.putExtra("COMMENT_ID", String.valueOf(id));
        intent.putExtra("ISSUE_ID", info.getIssueId());
        startService(intent);
    }

    @Override
    public void onDenyClick(View view) {
        // The view is kept so doDeny can hide that row's buttons after the user confirms.
        comView = view;
        showDialogDenyExtra();
    }

    @Override
    public void onSendClick(View view) {
        comView = view;
        doSend(view);
    }

    /**
     * Declining posts a text comment in place of the extra. An unknown type, or a missing
     * "comment_" plus package-name string resource, leaves msg null, and sendComMsg then uses the
     * input box text.
     */
    public void doDeny(View v) {
        // hideExtraButton reports which extra the row offered: the full log or the app database.
        int type = mAdapter.hideExtraButton(v);
        String msg = null;
        if (type == UserComment.APPEND_TYPE_FULL_LOG) {
            msg = getString(R.string.comment_full_log);
        } else if (type == UserComment.APPEND_TYPE_DATABASE) {
            int identify = getResources().getIdentifier("comment_" + info.getAppPackageName(), "string", "com.ralsalia.endusertest");
            if (identify > 0) {
                try {
                    msg = getString(identify);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        sendComMsg(null, msg);
    }

    /**
     * The full log is queued at once. The database path runs only on the QCT platform, copying on
     * a worker thread behind the progress dialog that the finish message ends.
     */
    public void doSend(View v) {
        int type = mAdapter.hideExtraButton(v);
        if (type == UserComment.APPEND_TYPE_FULL_LOG) {
            addFullLog();
        } else if (type == UserComment.APPEND_TYPE_DATABASE) {
            if(PlatformFactory.isQCTPlatform()){
                showProDialog();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        copyDatabase(info.getAppPackageName());
                    }
                }).start();
            }
        }

    }

    @Override
    public void handlerResponse(byte header, byte payload, String response) {
        // response to the copy-app-files command
        if(header == SMCClient.CMD_DUMP && payload == SMCClient.SUB_COPY_APP_FILES) {
            if (response != null && response.toLowerCase().contains("command success")) {
                isDBCopySuccess = true;
            } else {
                isDBCopySuccess = false;
            }
        }
    }

    /**
     * Runs on a worker thread started by doSend. The source path is the string resource named
     * after appName. The command is "cp -r <source> <storage path>/<appName>": with storage "/x"
     * and appName "notes", the target is "/x/notes".
     */
    public void copyDatabase(String appName) {
        Log.d(TAG, "copyDatabase start");
        isDBCopySuccess = false;
        int identify = getResources().getIdentifier(appName, "string", "com.ralsalia.endusertest");
        String copyCmd = null;
        StringBuilder saveDBPath = StorageHelper.getDatabaseStoragePath(this);
        if (identify > 0) {
            try {
                String dbPath = getString(identify);
                if (saveDBPath != null && !TextUtils.isEmpty(saveDBPath)) {
                    saveDBPath = saveDBPath.append(File.separator).append(appName);
                    File saveFile = new File(saveDBPath.toString());
                    if (!saveFile.exists()) {
                        new File(saveDBPath.toString()).mkdirs();
                    }
                }
                copyCmd = new StringBuilder().append("cp -r ").append(dbPath).append(" ").append(saveDBPath).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (copyCmd == null || TextUtils.isEmpty(copyCmd)) {
            Log.d(TAG, "dbCopyString is null ");
        } else {
            Log.d(TAG, copyCmd);
        }
        boolean val = SMCClient.copyAppFiles(new String[] { copyCmd });
        try {
            // The two-second pause gives the SMC response callback time to set isDBCopySuccess
            // before the finish message is read.
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "copy database " + appName + "  :  " + val);
        Message msg = new Message();
        // The destination folder travels to the main thread in the message, where onCopyDBFinish
        // checks it.
        msg.obj = saveDBPath.toString();
        msg.what = HANDLER_COPY_DATABASE_FINISH;
        handler.sendMessage(msg);
    }

    public void shareInfo() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        StringBuilder sb = new StringBuilder();
        // Nothing is shared without an issue row. Each text line appears only when its value is
        // non-empty: issue id, description, reproduce steps, email.
        if (info != null) {
            String issueId = info.getIssueId();
            String summary = info.getDescription();
            String repStep = info.getReproduce();
            String email = info.getEmail();
            if (!TextUtils.isEmpty(issueId)) {
                sb.append(getString(R.string.detail_issue_id)).append(issueId).append("\n");
            }
            if (!TextUtils.isEmpty(summary)) {
                sb.append(getString(R.string.title_description)).append(": ").append("\n").append(summary).append("\n");
            }
            if (!TextUtils.isEmpty(repStep)) {
                sb.append(getString(R.string.title_reproduce)).append(": ").append("\n").append(repStep).append("\n");
            }
            if (!TextUtils.isEmpty(email)) {
                sb.append(getString(R.string.title_email)).append(": ").append("\n").append(email);
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser is titled with the activity title.
            startActivity(Intent.createChooser(shareIntent, getTitle()));
        }

    }

    public void sharePictures() {
        // With no snapshots, the method returns without starting anything.
        if (snapshotList == null || snapshotList.size() == 0) {
            return;
        }
        Intent shareIntent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        String path;
        Uri uri;
        Iterator<String> lists = snapshotList.iterator();
        while (lists.hasNext()) {
            path = lists.next();
            // Each snapshot path becomes a file URI in one multi-item share.
            uri = Uri.fromFile(new File(path));
            imageUris.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    /**
     * Progress callback installed in the application by onResume. msg.what carries the comment id
     * and msg.obj an Integer progress value, which the adapter applies to the matching visible
     * row.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int commentID = msg.what;
            // The cast fails unless msg.obj is an Integer.
            int progress = (Integer) msg.obj;
            mAdapter.setItemProgress(commentID, progress, linearLayoutManager, mRecyclerView);
            super.handleMessage(msg);
        }
    }

    public void loadActionBarTitle(UserInput info) {
        // The category titles are loaded from resources only on the first call and then kept.
        if (categoryTitles == null) {
            categoryTitles = getResources().getStringArray(R.array.category_title);
        }
        StringBuilder titles = new StringBuilder();
        // The title reads as the issue string plus the issue id once one exists, and the issue
        // string alone before that.
        if (info.getIssueId() != null && !TextUtils.isEmpty(info.getIssueId())) {
            titles.append(getString(R.string.issue)).append(" ").append(info.getIssueId());
        } else {
            titles.append(getString(R.string.issue));
        }
        setActionBarTitle(titles.toString());
    }

    public void loadSubCategoryInfo(final int category, final int subIndex) {
        CategoryModel categoryModel = Utils.createCategoryModel(this, category, subIndex);
        // The category model picks the sub-category name by its own subIndex; an empty name hides
        // the related-to line.
        String subItem = categoryModel.subCategoryNames[categoryModel.subIndex];
        if (TextUtils.isEmpty(subItem)) {
            txtCategory.setVisibility(View.GONE);
        } else {
            txtCategory.setVisibility(View.VISIBLE);
            txtCategory.setText(Utils.contentSpannableColor(DetailActivity.this, getString(R.string.detail_related_to),
                    subItem, getResources().getColor(R.color.color_transparent_87p)));
        }
    }
}
