/*
 * Runs launch-time setup, then either skips to CategoryActivity or shows a start button. The token
 * check, data saver check, push registration, optional persistent notification and job scheduling
 * run on every launch. A first-user flag stored through SharedPreferenceUtil decides whether this
 * screen is skipped.
 */
package com.ralsalia.endusertest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.push.PushUtils;
import com.ralsalia.endusertest.utils.DataSaverUtils;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.Utils;

public class SplashActivity extends BaseActivity {

    private final static String TAG = "OTF_SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TokenCheck.tokenCheck(this);
        DataSaverUtils.checkDataSaver(this);
        // Push startup failures are caught and printed so the rest of the launch still runs.
        try {
            PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, PushUtils.getMetaValue(SplashActivity.this, "api_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SharedPreferenceUtil.isOpendPersistentNotification(this)) {
            NotifyManager.notifyApp(this);
        }

        // A returning user goes straight to the category screen with INTENT-CHECK-ACCOUNT set.
        // finish only marks the activity as finishing, so super.onCreate, setContentView and the
        // lines below still run.
        if (!SharedPreferenceUtil.readFirstUser(this)) {
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("INTENT-CHECK-ACCOUNT", true);
            startActivity(intent);
            finish();
        }
        Utils.startJobScheduler(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppManager.getAppManager().addActivity(this);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, CategoryActivity.class));
                // Clearing the flag sends later launches down the skip branch above.
                SharedPreferenceUtil.saveFirstUser(SplashActivity.this, false);
                finish();
            }
        });
    }
}
