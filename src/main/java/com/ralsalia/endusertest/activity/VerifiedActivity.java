/*
 * Shows the email address passed in by Intent extras, lets the user ask the server to resend an
 * activation code or submit the typed code, and on a confirmed code stores the account and opens
 * CategoryActivity. Both buttons go through the same network checks, set isConfirmBtnClick, show a
 * progress dialog and post a VolleyRequest. That request's code, REQUEST_CODE_RESEND or
 * REQUEST_CODE_CONFIRM, comes back to the single shared callback, which closes the dialog and
 * picks the toast by that code. The email, password and region read in onCreate are the state
 * every later step relies on.
 */
package com.ralsalia.endusertest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.ResponseModel;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * verify the validity of email account
 */
public class VerifiedActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "OTF_VerifiedActivity";

    /**
     * Extra keys the starting Intent must use; onCreate reads the email, password and region under
     * these names, and goToCategory later saves them.
     */
    public static final String INTENT_PSW = "INTENT-PSW";
    public static final String INTENT_EMAIL = "INTENT-EMAIL";

    public static final String INTENT_REGION = "INTENT-REGION";

    private static final String POST_URL_RESEND_VERIFY_CODE = "http://203.0.113.10/resend_active_code.php";
    private static final String POST_URL_CHECK_VERIFY_CODE = "http://203.0.113.10/check_active_register.php";

    /**
     * Passed to VolleyRequest as the what value and handed back unchanged to callback, which is
     * how the one callback tells a resend reply from a confirm reply.
     */
    private static final int REQUEST_CODE_RESEND = 1;
    private static final int REQUEST_CODE_CONFIRM = 2;

    private TextView tvAccount;

    private Button btnConfirm;

    private EditText etCode;

    private String account;

    private String password;

    private String region;

    /**
     * Set by doResend or doConfirm just before getRequestParams runs; true makes the request carry
     * the typed code as active_code.
     */
    private boolean isConfirmBtnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TokenCheck.tokenCheck(this);

        setContentView(R.layout.activity_verfied);

        Button btnResend = (Button) findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(this);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // Starts disabled because the code field starts empty; the watcher below enables it
        // whenever the field holds at least one character, so the button cannot send an empty
        // code.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(this);

        tvAccount = (TextView) findViewById(R.id.tv_account);

        etCode = (EditText) findViewById(R.id.et_code);

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)){
                    btnConfirm.setEnabled(true);
                }else{
                    btnConfirm.setEnabled(false);
                }
            }
        });

        Intent intent = getIntent();
        // Without an Intent, account, password and region stay null; the screen then shows Unknown
        // and getRequestParams puts null under email.
        if(intent != null){
            account = intent.getStringExtra(INTENT_EMAIL);
            password = intent.getStringExtra(INTENT_PSW);
            region = intent.getStringExtra(INTENT_REGION);
        }

        if(!TextUtils.isEmpty(account)){
            tvAccount.setText(account);
        }else{
            tvAccount.setText("Unknown");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_resend:
                doResend();
                break;
            case R.id.btn_confirm:
                doConfirm();
                break;
            default:
                break;
        }
    }

    private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {
        @Override
        public void result(int what, String result) {
            // Dismissed first so the dialog closes on every reply, including empty or unparseable
            // ones that are only logged.
            dismissProDialog();

            if (TextUtils.isEmpty(result)) {
                Log.e(TAG, "Result info is empty");
            } else {
                ResponseModel responseModel = null;
                try {
                    // A parse failure leaves responseModel null, so the reply is logged and the
                    // user sees no toast.
                    responseModel = JSON.parseObject(result, ResponseModel.class);
                } catch (Exception e) {
                    Log.e(TAG, "Occur a exception when parse response info", e);
                }
                // A result of 0 counts as success; any other value shows the server's result_msg
                // when present and otherwise a generic text chosen by what, e.g. result 1 with an
                // empty message on a confirm shows toast_verify_code_confirm_failed.
                if (responseModel != null) {
                    // show relative infos for client
                    if (responseModel.getResult() == 0) {
                        if(what == REQUEST_CODE_RESEND){
                            showToast(R.string.toast_verify_code_send_success);
                        }else if(what == REQUEST_CODE_CONFIRM){
                            showToast(R.string.toast_verify_code_confirm_success);
                            // Only a successful confirm saves the user and leaves this screen; a
                            // successful resend keeps the user here to type the new code.
                            goToCategory();
                        }
                    } else {
                        if (!TextUtils.isEmpty(responseModel.getResult_msg())) {
                            showToast(responseModel.getResult_msg());
                        } else {
                            if(what == REQUEST_CODE_RESEND){
                                showToast(R.string.toast_verify_code_send_fail);
                            }else if(what == REQUEST_CODE_CONFIRM){
                                showToast(R.string.toast_verify_code_confirm_failed);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Stops with a toast when there is no network, or when on mobile data with data usage blocked;
     * otherwise clears isConfirmBtnClick so the request carries only the email, and posts to the
     * resend address.
     */
    public void doResend(){
        // if there is no network connection, just return
        if (!NetWorkUtil.checkNetworkIsAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "doResend failed, cause there is no network connection");
            return;
        } else if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
            // if in mobile data, and data saver is on, just return
            Toast.makeText(this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "doResend failed, cause in mobile data but data usage is blocked");
            return;
        }

        isConfirmBtnClick = false;
        showProDialog();
        new VolleyRequest(this,getRequestParams(), callback, REQUEST_CODE_RESEND, POST_URL_RESEND_VERIFY_CODE).doHttpRequest();
    }

    public void doConfirm(){
        // if there is no network connection, just return
        if (!NetWorkUtil.checkNetworkIsAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "doConfirm failed, cause there is no network connection");
            return;
        } else if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
            // if in mobile data, and data saver is on, just return
            Toast.makeText(this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "doConfirm failed, cause in mobile data but data usage is blocked");
            return;
        }

        // Has to be set before getRequestParams is called for the request below, or the typed code
        // would be left out.
        isConfirmBtnClick = true;
        showProDialog();
        new VolleyRequest(this,getRequestParams(), callback, REQUEST_CODE_CONFIRM, POST_URL_CHECK_VERIFY_CODE).doHttpRequest();
    }

    /**
     * Builds the form body in insertion order: email always, then active_code from the text field
     * only when isConfirmBtnClick is true, e.g. a confirm with code 1234 gives email=<account>,
     * active_code=1234, while a resend gives email alone.
     */
    public Map<String, String> getRequestParams(){
        Map<String, String> params = new LinkedHashMap<String, String>();

        params.put("email",account);

        if(isConfirmBtnClick){
            params.put("active_code", etCode.getText().toString());
        }

        return params;
    }

    public void goToCategory(){
        // Stores the email, password and region taken from the Intent; finish() afterwards removes
        // this screen so Back from CategoryActivity does not return here.
        SharedPreferenceUtil.saveUser(this, account, password, region);

        Intent intent = new Intent(this,CategoryActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Shows server text as is; the int overload below takes a string resource id instead.
     */
    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
