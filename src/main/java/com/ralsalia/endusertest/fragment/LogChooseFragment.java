/*
 * Lets the user browse a tree of log folders and pick a file. A worker thread asks LogManager for
 * the root and sets curFileInfo, then sends a message to MyHandler, which calls loadView on the
 * thread that created it. loadView fills allFiles, the list the adapter displays, and updates the
 * header path and the empty-state tip. Clicking a folder descends into it and clicking a file
 * hands it to the host activity; onKeyDown climbs back up or closes the activity. curFileInfo is
 * the shared state: the loader thread writes it first, and the UI code reads and moves it after
 * that.
 */
package com.ralsalia.endusertest.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.adapter.LogListAdapter;
import com.ralsalia.endusertest.interfaces.OnItemsSelected;
import com.ralsalia.endusertest.model.FileInfo;
import com.ralsalia.endusertest.utils.LogManager;
import com.ralsalia.endusertest.utils.PlatformFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LogChooseFragment extends Fragment {

    private static final String TAG = "OTF_LogChooseFragment";
    private LogManager mLogManager;

    /**
     * Prefix of every header path, e.g. "HOME > logs > radio".
     */
    private static final String HOME = "HOME > ";

    private ListView mFileListView;
    private TextView txtTip, txtPath;
    private LinearLayout layoutEmpty;
    /**
     * The same list instance is given to the adapter, so loadView changes it in place instead of
     * replacing it.
     */
    private ArrayList<FileInfo> allFiles;
    private LogListAdapter mAdapter;
    private static final int HANDLER_LOAD_VIEW = 0;
    /**
     * Created in onCreateView on the UI thread, so its messages are handled there, and loadView
     * can touch views safely.
     */
    private MyHandler myHandler;

    private FileInfo curFileInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_choose, null);
        mFileListView = (ListView) view.findViewById(R.id.list_log);
        layoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
        txtTip = (TextView) view.findViewById(R.id.txt_list_empty);
        txtPath = (TextView) view.findViewById(R.id.txt_path);
        allFiles = new ArrayList<FileInfo>();
        mAdapter = new LogListAdapter(getActivity(), allFiles);
        mFileListView.setAdapter(mAdapter);
        mLogManager = PlatformFactory.createLogManager(getActivity());
        myHandler = new MyHandler(this);

        // Returns at once; the list stays empty until the worker's message arrives.
        loadLogList();

        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                curFileInfo = (FileInfo) adapterView.getItemAtPosition(i);
                // A folder is shown in place by moving curFileInfo down; a file goes to the host,
                // which must implement OnItemsSelected or the cast throws.
                if (curFileInfo.directory) {
                    loadView();
                } else {
                    ((OnItemsSelected) getActivity()).onItemClick(curFileInfo);
                }
            }
        });
        return view;
    }

    /**
     * 载入当前目录所有档案和文件夹的档名资讯
     */
    private void loadView() {

        // load view
        List<FileInfo> list = null;
        // A null curFileInfo, as when no log root was found, leaves the list null and the header
        // untouched.
        if (curFileInfo != null) {
            list = curFileInfo.getSubList();
            buildHearderPath(curFileInfo);
        }
        int tipStrId;
        // The top level or no root says "no log"; an empty subfolder says "no files".
        if (curFileInfo == null || curFileInfo.getParent() == null) {
            tipStrId = R.string.no_log;
        }else {
            tipStrId = R.string.no_files;
        }
        allFiles.clear();
        if (list != null && list.size() > 0) {
            allFiles.addAll(list);
        }
        // The adapter must be told after the in-place clear and add, or it keeps drawing the old
        // rows.
        mAdapter.notifyDataSetChanged();
        if (allFiles == null || allFiles.size() == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            txtTip.setText(tipStrId);
        } else {
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 处理返回按钮
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count of 0 stops a held back key from climbing several levels at once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (curFileInfo != null && curFileInfo.getParent() != null) {
                curFileInfo = curFileInfo.getParent();
                loadView();
            } else {
                getActivity().finish();
            }
        }
        // True is returned for every key, handled or not.
        return true;
    }

    static class MyHandler extends Handler {

        /**
         * A weak reference lets the fragment be collected while a message is pending; a cleared
         * reference drops the message.
         */
        private WeakReference<Fragment> fragmentWeakReference;

        public MyHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment fragment = fragmentWeakReference.get();
            if (fragment == null) {
                Log.e(TAG, "fragmentWeakReference get fragment is null ");
                return;
            }
            switch (msg.what) {
                case HANDLER_LOAD_VIEW:
                    if (fragment instanceof LogChooseFragment)
                        ((LogChooseFragment) fragment).loadView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 异步读取log 列表
     */
    public void loadLogList() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the file scan does not block the UI.
                FileInfo fileInfo = mLogManager.getLogFile();
                if (fileInfo != null) {
                    // If the root holds exactly one entry, e.g. a single folder "logs", browsing
                    // starts inside it and the extra level is skipped.
                    if (fileInfo.getSubList() != null && fileInfo.getSubList().size() == 1) { // flatten super folder
                        curFileInfo = fileInfo.getSubList().get(0);
                    } else {
                        curFileInfo = fileInfo;
                    }
                }
                // Sent even when no root was found, so loadView still shows the empty tip.
                myHandler.sendEmptyMessage(HANDLER_LOAD_VIEW);
            }
        }).start();
    }

    /**
     * 获取当前的log 路径
     */
    public SpannableString buildHearderPath(FileInfo fileInfo) {

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(HOME);

        // An empty show name gives "HOME > /"; "logs/radio" becomes "HOME > logs > radio".
        if (TextUtils.isEmpty(fileInfo.getShowName())) {// root path
            strBuilder.append(File.separator);
        } else {
            strBuilder.append(fileInfo.getShowName().replace(File.separator, " > "));
        }
        Log.i(TAG, "header str : " + strBuilder.toString());
        // The header text is set here directly; callers ignore the return value.
        txtPath.setText(strBuilder.toString());
        return null;
    }

}
