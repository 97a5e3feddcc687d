/*
 * Collects and submits a password for a new account whose email comes from the previous screen.
 * onCreate reads the "email" and "region" extras, builds the views, and uses the email's domain to
 * decide whether a checkbox and a device radio group must also be completed. Each input listener
 * updates one flag and calls setNextClick, which alone enables Next. Next runs register, which
 * validates locally, checks connectivity and posts the signed map from getRequestParams. The
 * callback then parses the reply, saves the user on success and moves to CategoryActivity.
 */
package com.ralsalia.endusertest.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.RegularUtil;
import com.ralsalia.endusertest.utils.SHA1Util;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvEmail, mTvNext, mTvPwdWrong, mTvRegistTerm;
    private EditText mEtPwd, mEtComPwd;
    private RadioButton mRbValidation, mRbBeta;
    private RadioGroup mRgDevice;
    private String mEmailStr, mPwdStr, mConfirmPwdStr, mRegionStr;

    private LinearLayout mLyBack, mChooseValidation, mNoticeTv;
    private ImageButton mPwdVisible, mConfirmVisible;
    private CheckBox mCbValidation;

    private final static String TAG = "OTF_RegisterActivity";

    /**
     * Counts radio-group changes. It only goes up, so once a device is chosen isRgSelected stays
     * true even if the group's selection is later cleared.
     */
    private int cbClickCount = 0;
    /**
     * Readiness flags written by the listeners in initView and read only by setNextClick. They all
     * start false, so Next stays disabled until input arrives; isInVal is set once in onCreate and
     * picks which flags count.
     */
    private boolean isPwdInput = false;
    private boolean isComInput = false;
    private boolean isCbChecked = false;
    private boolean isRgSelected = false;
    private boolean isInVal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(RegisterActivity.this);
        setContentView(R.layout.activity_register);

        // Registered with AppManager, whose finishAllActivity is called from goCategory after a
        // successful registration.
        AppManager.getAppManager().addActivity(RegisterActivity.this);
        // The extras must be read before initView, because initView copies mEmailStr into the
        // email label.
        Intent intent = getIntent();
        mEmailStr = intent.getStringExtra("email");
        mRegionStr = intent.getStringExtra("region");
        initView();

        // Nothing has been typed yet, so Next starts disabled; from here on only setNextClick
        // changes it.
        mTvNext.setEnabled(false);
        // The "email" extra is required, since endsWith is called on it directly. An address
        // ending in one of the three listed domains gets the validation section and the
        // four-condition rule in setNextClick. Any other address gets the notice panel and needs
        // only the two password fields.
        if (mEmailStr.endsWith("@company-a.example") || mEmailStr.endsWith("@company-b.example") || mEmailStr.endsWith("@company-c.example")) {
            //显示验证部分,有验证权限,必选项：两个密码框输入、勾选框和验证者选择
            mChooseValidation.setVisibility(View.VISIBLE);
            isInVal = true;
        } else {
            // 没有验证权限,必选项2个：两个密码框输入
            mNoticeTv.setVisibility(View.VISIBLE);
            isInVal = false;
        }
        setTitle(R.string.register_title);
        setNetworkReceiver(mTvNext);
    }

    private void initView() {
        mChooseValidation = (LinearLayout) findViewById(R.id.ll_choose_validation);
        mNoticeTv = (LinearLayout) findViewById(R.id.ll_notice_tv);

        mTvEmail = (TextView) findViewById(R.id.tv_regist_email);
        mTvNext = (TextView) findViewById(R.id.bt_next);
        mEtPwd = (EditText) findViewById(R.id.et_login_enter_pwd);
        mEtComPwd = (EditText) findViewById(R.id.et_comfirm_pwd);
        mTvPwdWrong = (TextView) findViewById(R.id.password_wrong);
        mCbValidation = (CheckBox) findViewById(R.id.cb_validation);
        mRbValidation = (RadioButton) findViewById(R.id.rb_validation_device);
        mRbBeta = (RadioButton) findViewById(R.id.rb_beta_device);
        mRgDevice = (RadioGroup) findViewById(R.id.rg_validation);
        mPwdVisible = (ImageButton) findViewById(R.id.ib_enter_pwd_visible);
        mConfirmVisible = (ImageButton) findViewById(R.id.ib_comfirm_visible);
        mLyBack = (LinearLayout) findViewById(R.id.ly_back);
        mTvRegistTerm = (TextView) findViewById(R.id.register_terms);

        mTvEmail.setText(mEmailStr);
        mTvNext.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mConfirmVisible.setOnClickListener(this);
        mLyBack.setOnClickListener(this);
        mTvRegistTerm.setOnClickListener(this);

        // Each listener records one condition and re-evaluates Next at once, so the button follows
        // the inputs after every tap or keystroke.
        mCbValidation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCbChecked = isChecked;
                RegisterActivity.this.setNextClick();
            }
        });
        mRgDevice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The count is never reset or decremented, so this branch is taken from the first
                // selection onward.
                cbClickCount++;
                if (cbClickCount > 0) {
                    isRgSelected = true;
                } else {
                    isRgSelected = false;
                }
                RegisterActivity.this.setNextClick();
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A field counts as filled once it holds at least one character. Whitespace counts
                // too, because TextUtils.isEmpty only tests for null or zero length.
                if (s.toString() != null && !TextUtils.isEmpty(s.toString())) {
                    isPwdInput = true;
                } else {
                    isPwdInput = false;
                }
                RegisterActivity.this.setNextClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtComPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() != null && !TextUtils.isEmpty(s.toString())) {
                    isComInput = true;
                } else {
                    isComInput = false;
                }
                RegisterActivity.this.setNextClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Derives Next's enabled state from the flags. For validation-domain emails all four must
     * hold: for example, both passwords typed and the box ticked but no device chosen keeps Next
     * disabled. For other emails only the two password flags matter, and the checkbox and group
     * listeners fire without effect.
     */
    public void setNextClick() {
        if (isInVal) {
            if (isCbChecked && isPwdInput && isComInput && isRgSelected) {
                mTvNext.setEnabled(true);
            } else {
                mTvNext.setEnabled(false);
            }
        } else {
            if (isPwdInput && isComInput) {
                mTvNext.setEnabled(true);
            } else {
                mTvNext.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view that initView registered, told apart by id.
        switch (v.getId()) {
            case R.id.bt_next:
                register();
                break;
            case R.id.ib_enter_pwd_visible:
                // The icon is chosen from the field's input type after the toggle has run, so it
                // shows the new state. The open eye appears when the type equals
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, and the crossed-out eye appears otherwise.
                setEditTextPasswordVisible(mEtPwd);
                if (mEtPwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    v.setBackgroundResource(R.drawable.ic_visibility_grey);
                } else {
                    v.setBackgroundResource(R.drawable.ic_visibility_off_grey);
                }
                break;
            case R.id.ly_back:
                finish();
                break;
            case R.id.ib_comfirm_visible:
                setEditTextPasswordVisible(mEtComPwd);
                if (mEtComPwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    v.setBackgroundResource(R.drawable.ic_visibility_grey);
                } else {
                    v.setBackgroundResource(R.drawable.ic_visibility_off_grey);
                }
                break;
            case R.id.register_terms:
                // Shows the registration terms in a dialog whose only button closes it; nothing
                // records that the terms were read.
                new AlertDialog.Builder(RegisterActivity.this)
                        .setMessage(getResources().getString(R.string.regist_terms))
                        .setPositiveButton(getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Runs checks in a fixed order and stops at the first failure. Both fields must be non-empty,
     * they must be equal, RegularUtil.checkPassword must accept the value, a network must be
     * available, and mobile data must not be blocked. Only then is the dialog shown and the
     * request sent.
     */
    private void register() {
        // Kept in fields because getRequestParams sends mPwdStr and the callback saves it.
        mPwdStr = mEtPwd.getText().toString();
        mConfirmPwdStr = mEtComPwd.getText().toString();
        if (!TextUtils.isEmpty(mPwdStr) && !TextUtils.isEmpty(mConfirmPwdStr)) {
            if (mPwdStr.equals(mConfirmPwdStr)) {
                if (RegularUtil.checkPassword(RegisterActivity.this, mPwdStr)) {
                    if (NetWorkUtil.checkNetworkIsAvailable(this)) {
                        if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
                            Toast.makeText(RegisterActivity.this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "register failed, cause in mobile data but data usage is blocked");
                        } else {
                            // Request code 1 is the value the callback matches to close this
                            // dialog and handle the reply.
                            showProDialog();
                            new VolleyRequest(RegisterActivity.this, getRequestParams(), callback, 1, Constants.REGIST_POST_URL).doHttpRequest();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "register failed, cause there is no network connection");
                    }
                }
            } else {
                // A mismatch only reveals the error label; nothing in this class hides it again.
                mTvPwdWrong.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
        }
    }

    private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {

        @Override
        public void result(int what, String result) {
            switch (what) {
                case 1:
                    dismissProDialog();
                    // A null or empty reply only closes the dialog, with no message.
                    if (result != null && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // getInt throws JSONException when "status" is missing or not numeric,
                            // which lands in the same catch as unparseable text.
                            int statusCode = json.getInt("status");
                            switch (statusCode) {
                                // Status 1 is the only success path: it stores the email, the
                                // password just sent and the region, then leaves for the category
                                // screen. Codes 2 and -1 to -3 show fixed messages, and any other
                                // code shows nothing.
                                case 1:
                                    Toast.makeText(RegisterActivity.this, R.string.toast_register_success, Toast.LENGTH_SHORT).show();
                                    SharedPreferenceUtil.saveUser(RegisterActivity.this, mEmailStr, mPwdStr, mRegionStr);
                                    goCategory();
                                    break;
                                case 2:
                                    Toast.makeText(RegisterActivity.this, "Email already registered", Toast.LENGTH_SHORT).show();
                                    break;
                                case -1:
                                    Toast.makeText(RegisterActivity.this, "Missing mandatory parameter", Toast.LENGTH_SHORT).show();
                                    break;
                                case -2:
                                    Toast.makeText(RegisterActivity.this, "VK compare error", Toast.LENGTH_SHORT).show();
                                    break;
                                case -3:
                                    Toast.makeText(RegisterActivity.this, "Unknow error", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.dialog_title_network), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @return 注册接口参数
     */
    public Map<String, String> getRequestParams() {
        // LinkedHashMap keeps insertion order, so anything iterating the map, such as getStringVk,
        // sees email, password and salt in that order.
        Map<String, String> mapParams = new LinkedHashMap<String, String>();
        mapParams.put("email", mEmailStr);
        mapParams.put("password", mPwdStr);

        // The salt is the millisecond clock as decimal text, so requests made in different
        // milliseconds carry different salts and therefore different vk values.
        String salt = String.valueOf(System.currentTimeMillis());
        mapParams.put("salt", salt);
        // vk is computed over the three entries present at this point and only then added, so it
        // never covers itself; any entry put above this line becomes part of what is signed.
        mapParams.put("vk", SHA1Util.getStringVk(mapParams));
        return mapParams;
    }

    private void goCategory() {
        // The category screen is started first, then AppManager's finishAllActivity is called,
        // closing the tracked activities including this one.
        startActivity(new Intent(this, CategoryActivity.class));
        AppManager.getAppManager().finishAllActivity();
    }
}
