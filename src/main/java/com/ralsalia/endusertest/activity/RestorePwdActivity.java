/*
 * Compares a verification code the user types with the one handed in as the "validate_code" extra,
 * without any network call. A TextWatcher keeps Next enabled only while the field has text, and
 * pressing Next runs checkVerifyCode. A match passes the email, the code and the region on to
 * ResetPwdActivity.
 */
package com.ralsalia.endusertest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.TokenCheck;

public class RestorePwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvEmail, mTvNext;
    private EditText mEtVerifyCode;
    private LinearLayout mLyBack;
    private String mEmailStr, mReceiveCodeStr, mInputCodeStr;

    private String mRegionStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_restore_pwd);
        AppManager.getAppManager().addActivity(this);
        initView();
        Intent intent = getIntent();
        mEmailStr = intent.getStringExtra("email");
        mReceiveCodeStr = intent.getStringExtra("validate_code");
        mRegionStr = intent.getStringExtra("region");
        mTvEmail.setText(mEmailStr);
        setTitle(R.string.restore_password);
        setNetworkReceiver(mTvNext);
    }

    private void initView() {
        mTvEmail = (TextView) findViewById(R.id.tv_login_email);
        mTvNext = (TextView) findViewById(R.id.bt_next);
        mEtVerifyCode = (EditText) findViewById(R.id.et_enter_verfication_code);
        mLyBack = (LinearLayout) findViewById(R.id.ly_back);

        mTvNext.setOnClickListener(this);
        mLyBack.setOnClickListener(this);
        // Next starts disabled; the watcher enables it on the first character and disables it
        // again when the field is emptied.
        mTvNext.setEnabled(false);
        mEtVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || s.toString() == null) {
                    mTvNext.setEnabled(false);
                } else {
                    mTvNext.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                checkVerifyCode();
                break;
            case R.id.ly_back:
                finish();
                break;
        }
    }

    private void goResetPwd() {
        Intent intent = new Intent(this, ResetPwdActivity.class);
        intent.putExtra("email", mEmailStr);
        // The typed code is forwarded; it equals the received one because goResetPwd runs only
        // after that check, and the next screen sends it as val_code.
        intent.putExtra("validate_code", mInputCodeStr);
        intent.putExtra("region", mRegionStr);
        startActivity(intent);
        // Finishing here means going back from the reset screen skips code entry.
        finish();
    }

    /**
     * The comparison is exact, so "1234 " with a trailing space fails against "1234". A missing
     * extra leaves mReceiveCodeStr null, and equals then rejects every entry.
     */
    private void checkVerifyCode() {
        mInputCodeStr = mEtVerifyCode.getText().toString();
        if (mInputCodeStr != null && !TextUtils.isEmpty(mInputCodeStr)) {
            if (mInputCodeStr.equals(mReceiveCodeStr)) {
                goResetPwd();
            } else {
                Toast.makeText(this, "please input correct verification code", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "please input verification code", Toast.LENGTH_SHORT).show();
        }
    }
}
