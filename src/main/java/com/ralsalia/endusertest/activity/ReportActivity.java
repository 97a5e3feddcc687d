/*
 * Runs the issue form from opening to saving. onCreate picks between a draft loaded by id, whose
 * stored fields win, and a new issue built from the intent extras; initView then fills the views
 * and the category model. Slow work runs on plain threads that leave a result in a field and send
 * a message to myHandler so it is applied on the main thread. The send choices and the draft
 * dialog all end in saveAndSend, which fills info on the main thread, then copies pictures, writes
 * the database row and starts ExtraSenderService on a worker before opening the history.
 */
package com.ralsalia.endusertest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.adapter.SnapshotAdapter;
import com.ralsalia.endusertest.fragment.MediaChooseFragment;
import com.ralsalia.endusertest.model.CategoryModel;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.service.ExtraSenderService;
import com.ralsalia.endusertest.utils.BatteryHelper;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.FileUtils;
import com.ralsalia.endusertest.utils.RegularUtil;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The issue form. Opened with "category" (and "NEED-CONNECTIVITY" when the connectivity log was
 * asked for), with the app extras for an app issue, or with "_id" to reopen a draft. Saving stores
 * a UserInput and hands it to ExtraSenderService, then the history is shown.
 */
public class ReportActivity extends BaseInfoActivity {

    private static final String TAG = "OTF_ReportActivity";

    private static final int REQUEST_CODE_IMAGE = 0x00;

    protected EditText inputEmail;
    private EditText etxtSummary;
    private EditText etxtDescription;
    private Spinner spSubCategory;
    private Spinner spFrequency;
    private CheckBox cbAttachLog;
    private TextView txtLogSize;
    private Button btnSend;
    private SnapshotAdapter mSnapshotAdapter;
    /**
     * Backs the snapshot grid by reference; pictures added from the album stay under
     * SnapshotAdapter.UPLOAD_IMAGES_MAX_SIZE and free of duplicates.
     */
    private ArrayList<String> imgPathList = new ArrayList<String>();
    // filled by the worker threads, read when their message arrives
    private List<String> loadedImgList;
    /**
     * Written by the loadLogSize thread and read by reloadAttachedLog.
     */
    private long logSize;

    /**
     * The draft being edited, or null until a new issue is first saved.
     */
    private UserInput info;
    private int category;
    private CategoryModel categoryModel;
    private boolean needConnectivity;
    private String appName;
    private String appPackageName;
    private String appVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_report);
        // myHandler must be set before initView, which can start loadLogSize, and before
        // loadImageList.
        myHandler = new MyHandler(this);

        Intent intent = getIntent();
        needConnectivity = intent.getBooleanExtra(Constants.INTENT_NEED_CONNECTIVITY, false);
        // -1 when the extra is absent; only a positive id is looked up, and a failed lookup leaves
        // info null so the form opens as a new issue from the intent.
        long inputId = intent.getLongExtra(UserInput.Column.ID, -1);
        if (inputId > 0) {
            info = UserInputDBManager.queryById(this, inputId);
        }
        if (info != null) {
            category = info.getCategory();
            appName = info.getAppName();
            appPackageName = info.getAppPackageName();
            appVersionName = info.getAppVersionName();
        } else {
            // Without a category extra the issue falls into CATEGORY_OTHERS.
            category = intent.getIntExtra(UserInput.Column.CATEGORY, Constants.CATEGORY_OTHERS);
            appName = intent.getStringExtra(UserInput.Column.APP_NAME);
            appPackageName = intent.getStringExtra(UserInput.Column.APP_PACKAGE_NAME);
            appVersionName = intent.getStringExtra(UserInput.Column.APP_VERSION_NAME);
        }
        initView();
        // Only a draft with a root dir can have pictures in its attach folder; a new issue starts
        // with an empty grid.
        if (info != null && !TextUtils.isEmpty(info.getRootDir())) {
            loadImageList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkReceiver(btnSend);
    }

    private void initView() {
        etxtSummary = (EditText) findViewById(R.id.etxt_summary);
        etxtSummary.setFilters(new InputFilter[] { emojiFilter, summarySizeFilter });
        etxtDescription = (EditText) findViewById(R.id.etxt_description);
        etxtDescription.setFilters(new InputFilter[] { emojiFilter, sizeFilter });
        inputEmail = (EditText) findViewById(R.id.etxt_email);
        inputEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constants.LIMIT_EMAIL) });
        cbAttachLog = (CheckBox) findViewById(R.id.cb_attach_log);
        txtLogSize = (TextView) findViewById(R.id.txt_log_size);

        TextView txtApp = (TextView) findViewById(R.id.txt_report_app);
        if (!TextUtils.isEmpty(appName)) {
            txtApp.setVisibility(View.VISIBLE);
            // A null version shows as an empty string instead of the text "null".
            txtApp.setText(getString(R.string.report_app_info, appName,
                    appVersionName == null ? "" : appVersionName));
        }

        spFrequency = (Spinner) findViewById(R.id.sp_frequency);
        spFrequency.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.frequency_des)));

        // A draft's stored sub category code is turned into its position by the model.
        categoryModel = Utils.createCategoryModel(this, category, info != null ? info.getSubCategory() : 0);
        setActionBarTitle(categoryModel.name);
        spSubCategory = (Spinner) findViewById(R.id.sp_subcategory);
        // Without sub categories the picker is hidden and the log size is loaded once here,
        // because no selection callback will run.
        if (categoryModel.subCategoryCodes == null) {
            findViewById(R.id.layout_subcategory).setVisibility(View.GONE);
            loadLogSize();
        } else {
            // item 0 of the name array is the placeholder
            String[] names = categoryModel.subCategoryNames;
            // The spinner shows names from index 1, so spinner position p shows names[p + 1].
            spSubCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                    Arrays.copyOfRange(names, 1, names.length)));
            if (categoryModel.subIndex > 0) {
                // subIndex counts the placeholder, so a stored subIndex of 3 selects spinner
                // position 2; 0 leaves the first real entry selected.
                spSubCategory.setSelection(categoryModel.subIndex - 1);
            }
            // A Spinner also reports its first selection after layout, which gives the log size
            // its first value on this path and a new one on each change.
            spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // the basic log depends on the sub category
                    loadLogSize();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (info != null) {
            etxtSummary.setText(info.getDescription());
            etxtDescription.setText(info.getReproduce());
            inputEmail.setText(info.getEmail());
            // Frequency is stored as the spinner position, matching what fillInfo writes.
            spFrequency.setSelection(info.getFrequency());
            // Any positive send-log value counts as checked; fillInfo writes back only
            // LOG_STATUS_BASIC or LOG_STATUS_NONE.
            cbAttachLog.setChecked(info.getSendLog() > 0);
        } else {
            // A new issue's email starts as the stored user name.
            inputEmail.setText(SharedPreferenceUtil.readUserName(this));
        }

        GridView gridSnapshot = (GridView) findViewById(R.id.grid_snapshot);
        mSnapshotAdapter = new SnapshotAdapter(this, imgPathList) {
            @Override
            public void doAddImage() {
                goToAlbum();
            }

            @Override
            public void doDeleteImage(int position) {
                // The adapter shares imgPathList, so removing and notifying is enough; a picture
                // already copied to the attach folder is deleted later by saveImages.
                imgPathList.remove(position);
                notifyDataSetChanged();
            }
        };
        gridSnapshot.setAdapter(mSnapshotAdapter);

        btnSend = (Button) findViewById(R.id.btn_report_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        doInterfaceBack();
    }

    /**
     * Back and Up: an empty form closes, anything typed or picked asks whether to keep a draft.
     */
    public void doInterfaceBack() {
        // Only the two text fields and the pictures count as input; a changed spinner, email or
        // checkbox alone closes without asking.
        if (TextUtils.isEmpty(etxtSummary.getText()) && TextUtils.isEmpty(etxtDescription.getText())
                && imgPathList.isEmpty()) {
            finish();
        } else {
            showDialogSaveDraft();
        }
    }

    @Override
    public void doPositiveClick() {
        super.doPositiveClick();
        // dialogStatus tells which dialog answered; only the save-draft dialog is handled here.
        if (dialogStatus == DIALOG_STATUS_SAVE_DRAFT) {
            saveIssueAsDraft();
        }
    }

    @Override
    public void doNegativeClick() {
        super.doNegativeClick();
        if (dialogStatus == DIALOG_STATUS_SAVE_DRAFT) {
            // Declining the draft closes without saving anything typed.
            finish();
        }
    }

    private void submit() {
        // Only the summary is required, and whitespace alone counts as empty.
        if (TextUtils.isEmpty(etxtSummary.getText().toString().trim())) {
            etxtSummary.requestFocus();
            Toast.makeText(this, R.string.toast_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Read on the main thread, because the worker must not touch views.
        final String email = inputEmail.getText().toString().trim();
        // the answer comes back as message 4, which goes on to checkNet
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isEnable = RegularUtil.emailFormat(email);
                myHandler.sendMessage(myHandler.obtainMessage(HANDLER_EMAILFORMAT, isEnable));
            }
        }).start();
    }

    @Override
    public void sendNow() {
        super.sendNow();
        // Send now and send on mobile both store STATUS_SENDING and differ only in allowing mobile
        // data; send on WiFi stores STATUS_PENDING.
        saveAndSend(UserInput.STATUS_SENDING, false);
    }

    @Override
    public void sendInWiFi() {
        super.sendInWiFi();
        saveAndSend(UserInput.STATUS_PENDING, false);
    }

    @Override
    public void sendInMobile() {
        super.sendInMobile();
        saveAndSend(UserInput.STATUS_SENDING, true);
    }

    @Override
    public void saveIssueAsDraft() {
        saveAndSend(UserInput.STATUS_DRAFT, false);
    }

    private void goToAlbum() {
        Intent intent = new Intent(this, MediaChooseActivity.class);
        intent.putExtra(MediaChooseActivity.INTENT_SELECT_MODE, MediaChooseActivity.SELECT_MODE_RETURN_IMAGE);
        intent.putExtra(MediaChooseFragment.INTENT_MAX_SIZE, SnapshotAdapter.UPLOAD_IMAGES_MAX_SIZE);
        // The cap and the current count go to the chooser; onActivityResult still applies the cap
        // itself.
        intent.putExtra(MediaChooseFragment.INTENT_SELECTED_SIZE, imgPathList.size());
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(MediaChooseActivity.INTENT_IMAGE_PATH_LIST);
            if (paths != null) {
                for (String path : paths) {
                    // Once the cap is reached the remaining paths are dropped, and a path already
                    // in the list is skipped.
                    if (imgPathList.size() < SnapshotAdapter.UPLOAD_IMAGES_MAX_SIZE
                            && !imgPathList.contains(path)) {
                        imgPathList.add(path);
                    }
                }
                mSnapshotAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lists the pictures kept with a draft; getImageList shows them.
     */
    private void loadImageList() {
        final File dir = new File(Utils.getIssueAttachPath(this, info));
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<String>();
                // listFiles gives null for a missing folder, which yields an empty list;
                // subfolders are skipped.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            list.add(file.getPath());
                        }
                    }
                }
                loadedImgList = list;
                myHandler.sendEmptyMessage(HANDLER_GETRECENTLYPHOTO_FINISH);
            }
        }).start();
    }

    public void getImageList() {
        // Replaces rather than appends, so a repeated load adds no duplicates.
        imgPathList.clear();
        imgPathList.addAll(loadedImgList);
        mSnapshotAdapter.notifyDataSetChanged();
    }

    private void loadLogSize() {
        // The sub category is read before the worker starts, since the spinner must be touched
        // only on the main thread.
        final int subCategory = getSubCategory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                logSize = mLogManager.getBasicLogSize(subCategory);
                myHandler.sendEmptyMessage(HANDLER_RELOAD_ATTACHED_LOG);
            }
        }).start();
    }

    public void reloadAttachedLog() {
        txtLogSize.setText(FileUtils.formatFileSize(logSize));
    }

    private int getSubCategory() {
        // Without a sub category list the model's own subCode is used; otherwise the code at the
        // spinner position.
        if (categoryModel.subCategoryCodes == null) {
            return categoryModel.subCode;
        }
        return categoryModel.subCategoryCodes[spSubCategory.getSelectedItemPosition()];
    }

    /**
     * Copies the form into info, creating it the first time. Issue time, client id and root dir
     * follow StartupReceiver's KPI issue.
     */
    private void fillInfo(int status) {
        long currentTime = System.currentTimeMillis();
        // These fields are set only on the first save, so category, times, client id, battery
        // temperature and app data stay fixed across later draft saves.
        if (info == null) {
            info = new UserInput();
            info.setCategory(category);
            info.setCreateTime(currentTime);
            // Issue time is the two formatted parts joined by a space.
            info.setIssueTime(Utils.timeLongToString(currentTime, Utils.TIME_PATTERN_10) + " "
                    + Utils.timeLongToString(currentTime, Utils.TIME_PATTERN_8));
            // Client id is the millisecond time followed by 0 to 999 unpadded, e.g. time 1000 with
            // 42 gives "100042" and with 7 gives "10007".
            info.setClientId(String.valueOf(currentTime) + new Random().nextInt(1000));
            info.setBatteryTemperature(BatteryHelper.getBatteryTemperature(this));
            info.setAppName(appName);
            info.setAppPackageName(appPackageName);
            info.setAppVersionName(appVersionName);
        }
        // The root dir is made once and kept, so the attach folder stays the same across draft
        // saves.
        if (TextUtils.isEmpty(info.getRootDir())) {
            info.setRootDir(Utils.buildIssueRootName(this, null));
        }
        info.setStatus(status);
        info.setModifyTime(currentTime);
        info.setDescription(etxtSummary.getText().toString().trim());
        info.setReproduce(etxtDescription.getText().toString().trim());
        info.setEmail(inputEmail.getText().toString().trim());
        info.setFrequency(spFrequency.getSelectedItemPosition());
        info.setSubCategory(getSubCategory());
        info.setSendLog(cbAttachLog.isChecked() ? UserInput.LOG_STATUS_BASIC : UserInput.LOG_STATUS_NONE);
    }

    /**
     * The pictures are copied into the issue's attach folder, which becomes the media file path
     * that the upload sends as the media comment.
     */
    private void saveImages() {
        File dir = new File(Utils.getIssueAttachPath(this, info));
        // Files in the folder that are no longer listed were removed by the user and are deleted;
        // files still listed stay, which is how draft pictures survive a re-save.
        File[] oldFiles = dir.listFiles();
        if (oldFiles != null) {
            for (File file : oldFiles) {
                if (!imgPathList.contains(file.getPath())) {
                    file.delete();
                }
            }
        }
        // With no pictures the media path is cleared, so the stored issue no longer points at the
        // folder.
        if (imgPathList.isEmpty()) {
            info.setMediaFilePath(null);
            return;
        }
        dir.mkdirs();
        for (String path : imgPathList) {
            File destFile = new File(dir, new File(path).getName());
            // A path already inside the folder, as loaded from a draft, is not copied onto itself;
            // others are copied under their file name.
            if (!destFile.getPath().equals(path)) {
                try {
                    FileUtils.copyFile(new File(path), destFile);
                } catch (IOException e) {
                    // A failed copy is only logged; the issue is still saved with the folder path.
                    Log.e(TAG, "copy picture failed : " + path, e);
                }
            }
        }
        info.setMediaFilePath(dir.getPath());
    }

    /**
     * Stores the issue with the given send status, starts the upload service (which keeps a draft
     * as it is) and opens the history.
     */
    private void saveAndSend(final int status, final boolean useMobileData) {
        // fillInfo runs here on the main thread because it reads the views; the worker then uses
        // only info.
        fillInfo(status);
        showProDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImages();
                // A positive id means the row exists from an earlier save and is updated;
                // otherwise the id from insert is stored on info.
                if (info.getId() > 0) {
                    UserInputDBManager.update(ReportActivity.this, info);
                } else {
                    info.setId(UserInputDBManager.insert(ReportActivity.this, info));
                }
                // a started bug report makes the service wait for it before the upload
                boolean needBugReport = info.getSendLog() > 0 && mLogManager.autoTurnOnLog(info.getCategory());
                Intent intent = new Intent(ReportActivity.this, ExtraSenderService.class);
                intent.putExtra(UserInput.Column.ID, info.getId());
                intent.putExtra(ExtraSenderService.INTENT_UPLOAD_TYPE, ExtraSenderService.UPLOAD_ISSUE);
                intent.putExtra(ExtraSenderService.INTENT_UPLOAD_USE_MOBILE_DATA, useMobileData);
                intent.putExtra("need_bugreport", needBugReport);
                startService(intent);
                // The dialog and navigation go back to the main thread once the service is
                // started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProDialog();
                        openHistory();
                    }
                });
            }
        }).start();
    }

    private void openHistory() {
        Intent intent = new Intent(this, HistoryListActivity.class);
        // With the connectivity request, the history also gets this issue's client id.
        if (needConnectivity) {
            intent.putExtra(Constants.INTENT_NEED_CONNECTIVITY, true);
            intent.putExtra("client_id", info.getClientId());
        }
        // CLEAR_TOP brings an existing history screen forward and closes activities above it; this
        // form then finishes too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
