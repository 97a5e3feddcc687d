/*
 * Collects an email address and a region, checks them on a worker thread, then sends a
 * VolleyRequest whose JSON "status" decides whether LoginActivity or RegisterActivity opens.
 * Typing text enables the Next button; tapping it disables the button and runs checkEmail, which
 * sends myHandler either a failure message carrying a string resource id or a success message. The
 * button is enabled again in onEmailCheckFail, in the request callback, or when the text is
 * edited. mEmailStr and mRegionStr are shared state: checkEmail and the spinner listener write
 * them, and getRequestParams, goLogin and goRegist read them.
 */
package com.ralsalia.endusertest.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.RegularUtil;
import com.ralsalia.endusertest.utils.SHA1Util;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterEmailActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "OTF_EnterEmailActivity";

    private EditText mEtEmail;
    private Spinner mSpRegion;
    private TextView mTvNext;

    /**
     * Stays null until onItemSelected runs with a non-null view; checkEmail treats null the same
     * as the default region.
     */
    private String mRegionStr;
    /**
     * Loaded from R.array.choose_region, so spinner positions index straight into this array.
     */
    private String[] mRegionsArray;
    /**
     * Captured when the check runs, so later edits to the field change neither the request nor the
     * forwarded extra.
     */
    private String mEmailStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_email_enter);
        AppManager.getAppManager().addActivity(this);
        initView();
        // Starts disabled because the field starts empty; the text watcher enables it once text
        // exists.
        mTvNext.setEnabled(false);
        setNetworkReceiver(mTvNext);

        // checkEmail posts to myHandler, so it must exist before the first click.
        myHandler = new MyHandler(this);

    }

    private void initView() {
        mEtEmail = (EditText) findViewById(R.id.et_enter_email);
        mSpRegion = (Spinner) findViewById(R.id.sp_select_language);
        mTvNext = (TextView) findViewById(R.id.bt_next);
        mTvNext.setOnClickListener(this);

        mRegionsArray = this.getResources().getStringArray(R.array.choose_region);
        mSpRegion.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mRegionsArray));
        mSpRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With a null view the choice is not recorded and the previous mRegionStr is kept.
                if (view != null) {
                    mRegionStr = mRegionsArray[position];
                    TextView selectedTv = (TextView) view;
                    // Restyles the spinner's selected text as white at 60% opacity.
                    selectedTv.setTextColor(Color.WHITE);
                    selectedTv.setAlpha(0.6f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables Next; the email format is only checked on click.
                if (!TextUtils.isEmpty(s.toString()) && s.toString() != null) {
                    mTvNext.setEnabled(true);
                } else {
                    mTvNext.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // Disabled at once so repeated taps can't start several checks.
                mTvNext.setEnabled(false);
                checkEmail();
                break;
            default:

                break;
        }
    }

    private void checkEmail() {
        new Thread() {
            @Override
            public void run() {
                mEmailStr = mEtEmail.getText().toString();
                Message msg = null;
                // Checks run in order (empty, format, region, network); the first failure picks
                // the message and at most one message is sent.
                if (!TextUtils.isEmpty(mEmailStr) && mEmailStr != null) {  //check email:If there is no input
                    if (RegularUtil.emailFormat(mEmailStr)) {  //check email:Judging email format
                        // A region counts as unset when it is null, empty or equal to the
                        // default_region placeholder string.
                        if (mRegionStr == null
                                || TextUtils.isEmpty(mRegionStr)
                                || mRegionStr.equals(getResources().getString(R.string.default_region))) {  //check region:If no choose region
                            msg = myHandler.obtainMessage(HANDLER_EMAIL_CHECK_FAILED, R.string.please_choose_region);

                        } else {  //check network
                            if (NetWorkUtil.checkNetworkIsAvailable(EnterEmailActivity.this)) {
                                // On mobile data, a data-usage block fails the check with
                                // toast_data_saver; any other available connection goes straight
                                // to success.
                                if (NetWorkUtil.isMobileConnected(EnterEmailActivity.this)) {// enable data or not when connect to mobile
                                    if (NetWorkUtil.isDataUsageBlocked(EnterEmailActivity.this)) {//just block when cellular data is limited by user.
                                        msg = myHandler.obtainMessage(HANDLER_EMAIL_CHECK_FAILED, R.string.toast_data_saver);
                                        Log.d(TAG, "checkEmail failed, cause in mobile data but data usage is blocked");
                                    } else {
                                        //request to judging whether be registered or not
                                        myHandler.sendEmptyMessage(HANDLER_EMAIL_CHECK_SUCCESS);
                                    }
                                } else {
                                    myHandler.sendEmptyMessage(HANDLER_EMAIL_CHECK_SUCCESS);
                                }
                            } else {
                                msg = myHandler.obtainMessage(HANDLER_EMAIL_CHECK_FAILED, R.string.toast_network_not_connect);
                                Log.d(TAG, "checkEmail failed, cause there is no network connection");
                            }
                        }
                    } else {
                        msg = myHandler.obtainMessage(HANDLER_EMAIL_CHECK_FAILED, R.string.no_email_error);
                    }
                } else {
                    msg = myHandler.obtainMessage(HANDLER_EMAIL_CHECK_FAILED, R.string.please_enter_a_email);
                }

                // msg is null only on the success paths, which have already sent their own empty
                // message.
                if (msg != null) {
                    myHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    public void doRequest() {
        showProDialog();
        String url = "http://203.0.113.1/login_test.php";

        // Request id 1 is the only value the callback's switch handles; results with any other id
        // are ignored.
        VolleyRequest volleyRequest = new VolleyRequest(this, getRequestParams(), callback, 1, url);

        volleyRequest.doHttpRequest();
    }

    /**
     * Shows the given string resource as a toast and re-enables Next so the user can retry.
     */
    public void onEmailCheckFail(int strId) {
        Toast.makeText(EnterEmailActivity.this, strId, Toast.LENGTH_SHORT).show();
        mTvNext.setEnabled(true);
    }

    private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {
        @Override
        public void result(int what, String result) {
            switch (what) {
                case 1:
                    // The button and progress dialog are reset before parsing, so an empty or
                    // invalid body still leaves the screen usable.
                    mTvNext.setEnabled(true);
                    dismissProDialog();
                    // An empty body shows nothing; it only resets the button and dialog above.
                    if (result != null && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonRetObj = new JSONObject(result);
                            int status = jsonRetObj.getInt("status");
                            // Statuses -3 to -1 show an error toast, 1 and 3 open LoginActivity, 2
                            // opens RegisterActivity, and any other value does nothing.
                            switch (status) {
                                case -3:
                                    Toast.makeText(EnterEmailActivity.this, "Unknow error", Toast.LENGTH_SHORT).show();
                                    break;
                                case -2:
                                    Toast.makeText(EnterEmailActivity.this, "VK compare error", Toast.LENGTH_SHORT).show();
                                    break;
                                case -1:
                                    Toast.makeText(EnterEmailActivity.this, "Missing mandatory parameter", Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    //go LoginActivity
                                    goLogin();

                                    break;
                                case 2:
                                    //go RegisterActivity
                                    goRegist();
                                    break;
                                case 3:
                                    goLogin();

                                    break;
                            }
                        } catch (JSONException e) {
                            // A body that isn't JSON or has no integer "status" shows the
                            // dialog_title_network text as a toast.
                            Toast.makeText(EnterEmailActivity.this, getResources().getString(R.string.dialog_title_network), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    public Map<String, String> getRequestParams() {
        // LinkedHashMap keeps insertion order, so the parameters go out in the order they are put.
        Map<String, String> mapParams = new LinkedHashMap<>();

        mapParams.put("email", mEmailStr);
        mapParams.put("password", "");
        // The current time in milliseconds, so each request carries a different salt and therefore
        // a different vk.
        String salt = String.valueOf(System.currentTimeMillis());
        mapParams.put("salt", salt);
        // vk is computed while the map holds only email, password and salt; the entries added
        // after it are not part of its input.
        mapParams.put("vk", SHA1Util.getStringVk(mapParams));
        mapParams.put("imei", "");

        mapParams.put("modelname", Build.MODEL);
        mapParams.put("userid", "");
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // String concatenation turns a null result into the text "null" rather than a null value.
        mapParams.put("sim_country_iso", "" + tm.getSimCountryIso());
        mapParams.put("sim_operator", "" + tm.getSimOperator());
        mapParams.put("network_country_iso", "" + tm.getNetworkCountryIso());
        mapParams.put("network_operator", "" + tm.getNetworkOperator());
        return mapParams;
    }

    private void goLogin() {
        Intent intent = new Intent(EnterEmailActivity.this, LoginActivity.class);
        // Passes the checked email and region under the keys "email" and "region"; goRegist uses
        // the same keys.
        intent.putExtra("email", mEmailStr);
        intent.putExtra("region", mRegionStr);
        startActivity(intent);
    }

    private void goRegist() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("email", mEmailStr);
        intent.putExtra("region", mRegionStr);
        startActivity(intent);
    }
}
