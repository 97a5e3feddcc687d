/*
 * Shows every package from the device info's complete APK list as a sorted list of label, icon and
 * version, and opens ReportActivity for the tapped app. Loading runs on a plain thread because
 * resolving labels and icons through PackageManager is slow; the thread builds a new list, stores
 * it in loadedList and sends HANDLER_NOTIFI_ADAPTER, after which loadListView copies it into
 * dataList on the main thread. The adapter holds dataList by reference, so that list must change
 * only on the main thread and be followed by notifyDataSetChanged.
 */
package com.ralsalia.endusertest.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.adapter.BaseArrayAdapter;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.PlatformFactory;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the installed apps; picking one opens the issue form for an app issue.
 */
public class AppListActivity extends BaseActivity {

    private static final String TAG = "OTF_AppListActivity";

    private List<AppItem> dataList;
    // filled by the loading thread, shown by loadListView
    private List<AppItem> loadedList;
    private AppAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TokenCheck.tokenCheck(this);
        setActionBarTitle(R.string.category_apps);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        // myHandler must exist before loadAppList runs, since the loading thread sends its finish
        // message through it.
        myHandler = new MyHandler(this);

        dataList = new ArrayList<AppItem>();
        mAdapter = new AppAdapter(this, dataList);
        ListView listView = (ListView) findViewById(R.id.list_app);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the same object held in dataList; its name, package and version go
                // to ReportActivity as extras, where they are shown in the app line and stored
                // with a new issue.
                AppItem item = mAdapter.getItem(position);
                Intent intent = new Intent(AppListActivity.this, ReportActivity.class);
                intent.putExtra(UserInput.Column.CATEGORY, Constants.CATEGORY_APPLICATION);
                intent.putExtra(UserInput.Column.APP_NAME, item.name);
                intent.putExtra(UserInput.Column.APP_PACKAGE_NAME, item.packageName);
                intent.putExtra(UserInput.Column.APP_VERSION_NAME, item.versionName);
                startActivity(intent);
            }
        });
        loadAppList();
    }

    private void loadAppList() {
        showProDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                List<String> packageNames = PlatformFactory.createDeviceInfo(AppListActivity.this)
                        .getCompleteAPKList();
                List<AppItem> list = new ArrayList<AppItem>();
                for (String packageName : packageNames) {
                    try {
                        // A package that vanished after the list was taken throws
                        // NameNotFoundException and is skipped, so the result can be shorter than
                        // packageNames.
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                        AppItem item = new AppItem();
                        item.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                        item.packageName = packageName;
                        item.versionName = packageInfo.versionName;
                        item.icon = packageInfo.applicationInfo.loadIcon(pm);
                        list.add(item);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "package not found : " + packageName, e);
                    }
                }
                // Case is ignored, so "camera" sorts between "Browser" and "Drive";
                // Collections.sort is stable, so equal names keep their list order.
                Collections.sort(list, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem a, AppItem b) {
                        return a.name.compareToIgnoreCase(b.name);
                    }
                });
                // The list is published whole before the message is sent, so the main thread never
                // reads a half-built list.
                loadedList = list;
                myHandler.sendEmptyMessage(HANDLER_NOTIFI_ADAPTER);
            }
        }).start();
    }

    public void loadListView() {
        // The same list instance is cleared and refilled rather than replaced, because the adapter
        // keeps that reference; an empty loadedList gives an empty screen.
        dataList.clear();
        dataList.addAll(loadedList);
        mAdapter.notifyDataSetChanged();
    }

    static class AppItem {
        String name;
        String packageName;
        String versionName;
        Drawable icon;
    }

    static class AppAdapter extends BaseArrayAdapter<AppItem> {

        AppAdapter(Context ctx, List<AppItem> list) {
            super(ctx, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so inflation happens only for a new row view and every field
                // is set on each call to keep a reused row from showing the previous app.
                convertView = mInflater.inflate(R.layout.item_app_list, parent, false);
            }
            AppItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.img_app_icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.txt_app_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.txt_app_version)).setText(item.versionName);
            return convertView;
        }
    }
}
