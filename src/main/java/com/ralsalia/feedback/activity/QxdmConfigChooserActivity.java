/*
 * Lets the user browse external storage and pick a file whose name ends with a requested
 * extension, either .cfg or .sh. mLastPath holds the folder on show and mPaths backs the list
 * adapter; updateDialog refills mPaths for a folder and then records it in mLastPath. Taps are
 * resolved against mLastPath: a folder is opened, while a matching file is returned in the PATH
 * extra with result code ACTIVITY_REQUEST_PICK_ATTACHMENT and the activity finishes. Anything else
 * shows a toast. The listing starts at /storage, which is shown as the entries sdcard0 and sdcard1
 * rather than its real contents.
 */
package com.ralsalia.feedback.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsalia.endusertest.utils.TokenCheck;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class QxdmConfigChooserActivity extends Activity {
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    static final int ACTIVITY_REQUEST_PICK_ATTACHMENT = 1;
    public static final String LOGTAG = "TctFeedback";
    /**
     * Set when the activity object is created. It and fSDCard1 are compared by path with mLastPath
     * to tell when the user is at the top of a card.
     */
    File fSDCard0 = Environment.getExternalStorageDirectory();
    private static final String SDCard1Path = "/storage/sdcard1";
    @SuppressLint("SdCardPath")
    private static final String mRootPath = "/storage";
    /**
     * Starts at the root, so the first onResume shows the card list.
     */
    private String mLastPath = mRootPath;
    /**
     * The adapter wraps this same list object, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> mPaths = new ArrayList<String>();
    public String extend = ".cfg";
    File fSDCard1 = new File(SDCard1Path);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TokenCheck.tokenCheck(this);
        mListView = new ListView(this);
        setContentView(mListView);

        mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mPaths);
        mListView.setAdapter(mAdapter);
        // The intent's value replaces the field default. For example, .txt is replaced by .cfg
        // below while .sh is kept, and any value containing .cfg or .sh passes unchanged, since
        // only containment is tested.
        extend = getIntent().getStringExtra("extend");

        Log.i(LOGTAG,
                "QxdmConfigChooserActivity.onCreate get Intent of extend: "
                        + extend);

        // Fall back to .cfg when no supported extension was requested
        if (extend == null || !extend.contains(".cfg") && !extend.contains(".sh"))
            extend = ".cfg";

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String path = mAdapter.getItem(position);
                Log.d(LOGTAG, "QxdmConfigChooserActivity.onItemClick.position: "
                        + position + ",Path: " + path);
                try {
                    Log.d(LOGTAG, "QxdmConfigChooserActivity.onItemClick.Environment.getExternalStorageDirectory(): "+Environment.getExternalStorageDirectory().getCanonicalPath()+"--------"+Environment.getStorageState(new File("/storage/sdcard1")));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                File f = null;
                try {
                    // From the top of either card, .. goes up to /storage instead of being
                    // resolved against the card's path.
                    if ((fSDCard0.getPath().equals(mLastPath) || fSDCard1
                            .getPath().equals(mLastPath))
                            && path.equals("..")) {
                        f = new File("/storage").getCanonicalFile();
                        Log.i(LOGTAG,
                                "(fSDCard0.getPath( ).equals(mLastPath) || fSDCard1.getPath( ).equals(mLastPath))&&path.equals(\"..\"),mLastPath: "
                                        + mLastPath + ",Path: " + path
                                        + ",f: " + f);
                    } else if (mLastPath.equals(mRootPath)
                            && path.equals("sdcard0")) {
                        // At the root, the listed names sdcard0 and sdcard1 map to the two card
                        // File objects rather than to children of /storage.
                        f = fSDCard0;

                        Log.i(LOGTAG,
                                "mLastPath.equals(mRootPath)&&path.equals(\"sdcard0\"),mLastPath: "
                                        + mLastPath + ",Path: " + path
                                        + ",f: " + f);
                    } else if (mLastPath.equals(mRootPath)
                            && path.equals("sdcard1")) {
                        f = fSDCard1;
                        Log.i(LOGTAG,
                                "mLastPath.equals(mRootPath)&&path.equals(\"sdcard1\"),mLastPath: "
                                        + mLastPath + ",Path: " + path
                                        + ",f: " + f);
                    } else {
                        // Other taps are resolved as a child of mLastPath and canonicalised, so ..
                        // collapses: from /storage/sdcard1/logs it gives /storage/sdcard1.
                        f = new File(QxdmConfigChooserActivity.this.mLastPath, path).getCanonicalFile();
                        Log.d(LOGTAG, "QxdmConfigChooserActivity.onItemClick.f: "
                                + f + ",mLastPath:"
                                + QxdmConfigChooserActivity.this.mLastPath);
                    }
                } catch (IOException e) {
                    // A path that cannot be canonicalised leaves the listing unchanged.
                    e.printStackTrace();
                    return ;
                }

                if (f.isDirectory()) {
                    updateDialog(f.getPath());
                    Log.d(LOGTAG,
                            "QxdmConfigChooserActivity.onItemClick.f.isDirectory(): "
                                    + f.isDirectory());
                } else if (f.isFile() && f.getName().endsWith(extend)) {
                    Log.d(LOGTAG,
                            "QxdmConfigChooserActivity.onItemClick.f.getPath: "
                                    + f.getPath());
                    // The chosen path goes back through the result code and the PATH extra.
                    setResult(ACTIVITY_REQUEST_PICK_ATTACHMENT,
                            new Intent().putExtra("PATH", f.getPath()));
                    finish();
                } else {
                    Toast.makeText(QxdmConfigChooserActivity.this,
                            "You should select a file which end with "
                                    + extend, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        // Relists whatever folder was last shown each time the activity returns to the front, so
        // files created in the meantime appear.
        updateDialog(mLastPath);
        super.onResume();
    }
    protected void updateDialog(String path) {
        Log.d(LOGTAG, "QxdmConfigChooserActivity.updateDialog.path: "
                + path);
        // The string must equal /storage exactly; a path like /storage/ takes the file-listing
        // branch instead.
        if (mRootPath.equals(path)) {
            mPaths.clear();
            mPaths.add("sdcard0");
            if (fSDCard1.exists()) {
                mPaths.add("sdcard1");
            }
        } else {
            String[] tmp = new File(path).list();
            if (tmp != null) {
                for (int i = 0; i < tmp.length; i++) {
                    Log.d(LOGTAG, "QxdmConfigChooserActivity.updateDialog.tmp["
                            + i + "]: " + tmp[i]);
                }
                ArrayList<String> paths = new ArrayList<String>(
                        Arrays.asList(tmp));
                Log.d(LOGTAG,
                        "QxdmConfigChooserActivity.updateDialog.!mRootPath.equals(path) : "
                                + !mRootPath.equals(path));
                // This branch only runs away from the root, so .. is always put first.
                if (!mRootPath.equals(path)) {
                    paths.add(0, "..");
                    Log.d(LOGTAG,
                            "QxdmConfigChooserActivity.updateDialog.mLastPath: "
                                    + mLastPath);
                }
                mPaths.clear();
                mPaths.addAll(paths);
                Log.d(LOGTAG,
                        "QxdmConfigChooserActivity.updateDialog.mPaths.addAll(paths)");
            } else {
                // An unlistable folder shows only the way back, not the previous folder's entries.
                mPaths.clear();
                mPaths.add("..");
            }
        }
        // Recorded even when listing failed, so a later .. resolves from this folder.
        mLastPath = path;
        mAdapter.notifyDataSetChanged();
    }
}
