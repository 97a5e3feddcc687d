/*
 * Lets a user set a new password once RestorePwdActivity has accepted a verification code.
 * onCreate builds the views, then reads the "email", "validate_code" and "region" extras. Pressing
 * Next runs resetPwd, which checks the fields locally, checks connectivity and posts email, code
 * and new password. The callback closes the progress dialog, and on status 1 it saves the user and
 * moves to CategoryActivity through AppManager.
 */
package com.ralsalia.endusertest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.RegularUtil;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvEmail, mTvNext, mTvWrongPwd;
    private EditText mEtPwd, mEtComPwd;
    private ImageButton mPwdVisible, mConfirmVisible;
    private LinearLayout mLyBack;
    private String mEmailStr, mPwdStr, mComPwdStr, mValidateCodeStr;

    private String mRegionStr;

    private final static String TAG = "OTF_ResetPwdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_reset_pwd);
        AppManager.getAppManager().addActivity(this);

        // Views are found first here, and the email label is filled only after the extras are read
        // below.
        initView();
        Intent intent = getIntent();
        mEmailStr = intent.getStringExtra("email");
        mValidateCodeStr = intent.getStringExtra("validate_code");
        mRegionStr = intent.getStringExtra("region");
        mTvEmail.setText(mEmailStr);
        // Next is wired here rather than in initView, and it is never disabled, so resetPwd
        // repeats the empty-field check itself.
        mTvNext.setOnClickListener(this);
        setTitle(R.string.restore_password);
        setNetworkReceiver(mTvNext);
    }

    private void initView() {
        mEtPwd = (EditText) findViewById(R.id.et_reset_enter_pwd);
        mEtComPwd = (EditText) findViewById(R.id.et_reset_comfirm_pwd);
        mTvEmail = (TextView) findViewById(R.id.tv_user_email);
        mTvNext = (TextView) findViewById(R.id.bt_next);
        mTvWrongPwd = (TextView) findViewById(R.id.password_wrong);
        mPwdVisible = (ImageButton) findViewById(R.id.ib_enter_pwd_visible);
        mConfirmVisible = (ImageButton) findViewById(R.id.ib_comfirm_visible);
        mLyBack = (LinearLayout) findViewById(R.id.ly_back);

        mPwdVisible.setOnClickListener(this);
        mConfirmVisible.setOnClickListener(this);
        mLyBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                resetPwd();
                break;
            case R.id.ib_enter_pwd_visible:
                // Here the crossed-out eye is shown when the toggled field's input type equals
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, and the open eye is shown otherwise.
                setEditTextPasswordVisible(mEtPwd);
                if (mEtPwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    v.setBackgroundResource(R.drawable.ic_visibility_off_grey);
                } else {
                    v.setBackgroundResource(R.drawable.ic_visibility_grey);
                }
                break;
            case R.id.ly_back:
                finish();
                break;
            case R.id.ib_comfirm_visible:
                setEditTextPasswordVisible(mEtComPwd);
                if (mEtComPwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    v.setBackgroundResource(R.drawable.ic_visibility_off_grey);
                } else {
                    v.setBackgroundResource(R.drawable.ic_visibility_grey);
                }
                break;
        }
    }

    /**
     * Stops at the first failed check: both fields filled, fields equal, accepted by
     * RegularUtil.checkPassword, a network present, and mobile data not blocked.
     */
    private void resetPwd() {
        mPwdStr = mEtPwd.getText().toString();
        mComPwdStr = mEtComPwd.getText().toString();
        if (!TextUtils.isEmpty(mPwdStr) && !TextUtils.isEmpty(mComPwdStr)) {
            if (mPwdStr.equals(mComPwdStr)) {
                if (RegularUtil.checkPassword(ResetPwdActivity.this, mPwdStr)) {
                    if (NetWorkUtil.checkNetworkIsAvailable(this)) {
                        if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
                            Toast.makeText(ResetPwdActivity.this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "resetPwd failed, cause in mobile data but data usage is blocked");
                        } else {
                            // The map is sent in order as email, val_code and newpassword.
                            // val_code is the code the previous screen matched, and unlike
                            // registration no salt or vk is added.
                            Map<String, String> passwordParam = new LinkedHashMap<String, String>();
                            passwordParam.put("email", mEmailStr);
                            passwordParam.put("val_code", mValidateCodeStr);
                            passwordParam.put("newpassword", mPwdStr);
                            showProDialog();
                            // Request code 1 must match the case the callback handles, or the
                            // progress dialog shown above is never dismissed.
                            new VolleyRequest(ResetPwdActivity.this, passwordParam, callback, 1, Constants.POST_URL).doHttpRequest();
                        }
                    } else {
                        Toast.makeText(ResetPwdActivity.this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "resetPwd failed, cause there is no network connection");
                    }
                }
            } else {
                // A mismatch shows the error label; nothing here hides it again.
                mTvWrongPwd.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
        }
    }

    private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {

        @Override
        public void result(int what, String result) {
            switch (what) {
                case 1:
                    dismissProDialog();
                    // An empty reply closes the dialog silently. A missing or non-numeric status
                    // falls into the JSONException branch.
                    if (result != null && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int statusCode = json.getInt("status");
                            switch (statusCode) {
                                // Every status other than 1 gets the same failure toast. On
                                // success the email, the new password and the region carried from
                                // the earlier screens are stored.
                                case 1:
                                    Toast.makeText(ResetPwdActivity.this, R.string.toast_resetpwd_success, Toast.LENGTH_SHORT).show();
                                    SharedPreferenceUtil.saveUser(ResetPwdActivity.this, mEmailStr, mPwdStr, mRegionStr);
                                    goCategory();
                                    break;
                                default:
                                    Toast.makeText(ResetPwdActivity.this, R.string.toast_resetpwd_fail, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ResetPwdActivity.this, getResources().getString(R.string.dialog_title_network), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void goCategory() {
        // Starts the category screen, then asks AppManager to finish every tracked activity,
        // including this one added in onCreate.
        startActivity(new Intent(this, CategoryActivity.class));
        AppManager.getAppManager().finishAllActivity();
    }
}
