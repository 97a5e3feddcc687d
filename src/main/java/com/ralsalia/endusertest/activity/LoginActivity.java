/*
 * Drives the password step of sign-in for an email handed over by the previous screen. The user
 * types a password and, for some addresses, picks a validation option. The activity then posts the
 * credentials plus device details through VolleyRequest. Every reply comes back on the one shared
 * callback, which branches first on the request code given when sending (1 for login, 2 for the
 * forgotten-password code) and then on the JSON "status" value. The next button's enabled state
 * comes from the isEtInput, isRgCheck and isChooseVisible flags, which onCreate and the view
 * listeners set.
 */
package com.ralsalia.endusertest.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "OTF_LoginActivity";
	private TextView mTvEmail;
	private TextView mTvNext;  // login
	private EditText mEtPwd;
	private LinearLayout mChooseValidation;
	private RadioGroup mRgDevice;
	private TextView mTvResetPwd;
	private ImageButton mPwdVisible;

	private LinearLayout mLyBack;
	private TextView txtToast;
	private String mEmailStr;
	private String mPwdStr;
	private String mRegionStr;

	/**
	 * Gating flags: isEtInput mirrors whether the password field holds any text, isRgCheck turns
	 * true on the first radio selection and is never reset, and isChooseVisible records whether
	 * the validation choice is on screen.
	 */
	private boolean isEtInput = false;
	private boolean isRgCheck = false;
	private boolean isChooseVisible = false;

	/**
	 * onCreate fills index 1 with the email and index 2 with the region; index 0 is not written in
	 * this class.
	 */
	private String[] user = new String[3];

	/**
	 * Target of getVerifycode, the request sent with code 3.
	 */
	private static final String POST_URL_RESEND_VERIFY_CODE = "http://172.24.147.30/resend_active_code.php";

	// 回调结果
	private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {
		// Runs when a request finishes: what is the code passed to the VolleyRequest constructor,
		// and result is the raw response body. The progress dialog is dismissed before any
		// branching, so it closes even on an empty or unparseable reply.
		@Override
		public void result(int what, String result) {
			dismissProDialog();
			switch (what) {
			case 1:// login
				// Re-enabled before the empty check so the user can retry after a reply that has
				// no body.
				mTvNext.setEnabled(true);
				if (result == null || TextUtils.isEmpty(result)) {
					break;
				}
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						Toast.makeText(LoginActivity.this,
								R.string.toast_login_success, Toast.LENGTH_SHORT)
								.show();
						// Credentials are saved only on status 1, using the fields captured when
						// the request was sent.
						SharedPreferenceUtil.saveUser(LoginActivity.this,
								mEmailStr, mPwdStr, mRegionStr);
						goCategory();
						break;
					case 2:
						Toast.makeText(LoginActivity.this,
								"Email is wrong", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(LoginActivity.this,
								"Password is wrong", Toast.LENGTH_SHORT)
								.show();
						break;
					case -1:
						Toast.makeText(
								LoginActivity.this,
								"Missing mandatory parameter",
								Toast.LENGTH_SHORT).show();
						break;
					case -2:
						Toast.makeText(LoginActivity.this,
								"VK compare error", Toast.LENGTH_SHORT).show();
						break;
					case -3:
						Toast.makeText(LoginActivity.this, "Unknow error",
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						// Status 4 passes email, password and region to VerifiedActivity. It then
						// closes every activity registered with AppManager, so back does not
						// return here.
						Intent intent = new Intent(LoginActivity.this,
								VerifiedActivity.class);
						intent.putExtra(VerifiedActivity.INTENT_EMAIL, mEmailStr);
						intent.putExtra(VerifiedActivity.INTENT_PSW, mPwdStr);
						intent.putExtra(VerifiedActivity.INTENT_REGION, mRegionStr);
						startActivity(intent);
						AppManager.getAppManager().finishAllActivity();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A malformed body or a missing "status" key lands here and shows the network
					// dialog title text instead of a server message.
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.dialog_title_network),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 2:// forget_pwd
				mTvResetPwd.setEnabled(true);
				// getValidatecode disabled the next button; this restores it only if the password
				// field still has text.
				setNextClick();
				if (result == null || TextUtils.isEmpty(result)) {
					break;
				}
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						// getString throws JSONException if "validate_code" is absent, which falls
						// into the catch below instead of opening the restore screen.
						goRestorePwd(jo.getString("validate_code"));
						break;
					case -1:
						Toast.makeText(LoginActivity.this,
								"Account not exist", Toast.LENGTH_SHORT).show();
						break;
					case -2:
						Toast.makeText(LoginActivity.this,
								"Send mail failed", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.dialog_title_network),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The token check runs before the layout is set.
		TokenCheck.tokenCheck(this);
		setContentView(R.layout.activity_login);
		// Registration lets finishAllActivity close this screen after a successful or unverified
		// login.
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		// The email extra must be present, because endsWith is called on it below.
		mEmailStr = intent.getStringExtra("email");
		mRegionStr = intent.getStringExtra("region");
		user[1] = mEmailStr;
		user[2] = mRegionStr;
		initView();
		// Addresses with one of these domains show the validation choice, and login is then
		// blocked until an option is picked.
		if (mEmailStr.endsWith("@vendor-one.example")
				|| mEmailStr.endsWith("@vendor-two.example")
				|| mEmailStr.endsWith("@vendor-three.example")) {
			mChooseValidation.setVisibility(View.VISIBLE);
			isChooseVisible = true;
		}
		// An empty region overrides the domain rule: the title switches to the password-changed
		// text and the choice is hidden again. That is why this check must come after the domain
		// check.
		if (TextUtils.isEmpty(mRegionStr)) {
			txtToast.setText(R.string.login_pwd_changed);
			mChooseValidation.setVisibility(View.GONE);
			isChooseVisible = false;
		}

		// Disables next at start, since the password field is empty.
		setNextClick();
		
		setTitle(R.string.ab_title_login);
		setNetworkReceiver(mTvNext);
	}

	@Override
	protected void onResume() {
		// getValidatecode disables the reset link. Re-enabling it here lets the user ask again
		// after coming back from the restore screen.
		mTvResetPwd.setEnabled(true);
		super.onResume();
	}
	
	private void initView() {
		mTvEmail = (TextView) findViewById(R.id.tv_login_email);
		mTvNext = (TextView) findViewById(R.id.bt_next);
		mEtPwd = (EditText) findViewById(R.id.et_login_enter_pwd);
		mChooseValidation = (LinearLayout) findViewById(R.id.ll_choose_validation);
		mRgDevice = (RadioGroup) findViewById(R.id.rg_validation);
		mTvResetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		mPwdVisible = (ImageButton) findViewById(R.id.ib_enter_pwd_visible);
		mLyBack = (LinearLayout) findViewById(R.id.ly_back);
		txtToast = (TextView) findViewById(R.id.tv_login_enter_pwd_title);

		mTvEmail.setText(mEmailStr);
		mTvNext.setOnClickListener(this);
		mTvResetPwd.setOnClickListener(this);
		mPwdVisible.setOnClickListener(this);
		mLyBack.setOnClickListener(this);

		mRgDevice
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the fact that something was checked is kept; the chosen id is not
						// stored.
						isRgCheck = true;
					}

				});

		// text change listener
		mEtPwd.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so clearing the field disables next again at once.
				if (!TextUtils.isEmpty(s.toString())) {
					isEtInput = true;
				} else {
					isEtInput = false;
				}
				setNextClick();
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 判断控件状态
	private void setNextClick() {
		if (isEtInput) {
			mTvNext.setEnabled(true);
		} else {
			mTvNext.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next: 
			// 验证
			if (!isRgCheck && isChooseVisible) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(
								R.string.select_identify),
						Toast.LENGTH_SHORT).show();
			} else {
				login();
			}
			break;
		case R.id.ib_enter_pwd_visible:
			setEditTextPasswordVisible(mEtPwd);
			// The icon follows the input type left by the toggle: an exact match with
			// visible-password shows the "off" icon, and any other type shows the normal one.
			if (mEtPwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				v.setBackgroundResource(R.drawable.ic_visibility_off_grey);
			} else {
				v.setBackgroundResource(R.drawable.ic_visibility_grey);
			}
			break;
		case R.id.tv_forget_pwd:
			getValidatecode();
			break;
		case R.id.ly_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * validate password and login.
	 */
	private void login() {
		// Read at click time and kept in a field so the callback can save it on success.
		mPwdStr = mEtPwd.getText().toString();
		if (TextUtils.isEmpty(mPwdStr) || mPwdStr == null) {
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.password_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// A failed pattern check returns with no toast from this method.
			if (!RegularUtil.checkPassword(LoginActivity.this, mPwdStr)) {
				return;
			}
			if (!NetWorkUtil.checkNetworkIsAvailable(this)) {
				Toast.makeText(this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "login failed, cause there is no network connection");
			} else {
				// On mobile data with data usage blocked, the method stops before disabling the
				// button, so the user can retry.
				if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
					Toast.makeText(this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
					Log.d(TAG, "login failed, cause in mobile data but data usage is blocked");
					return;
				}
				// Stays disabled until the code-1 branch of the callback re-enables it.
				mTvNext.setEnabled(false);
				showProDialog();
				new VolleyRequest(this, getRequestParams(), callback,
						1, Constants.LOGIN_POST_URL).doHttpRequest();
			}
		}
	}

	/**
	 * Create a map that store the parameters to be posted
	 * 
	 * @return the parameters to be posted
	 */
	public Map<String, String> getRequestParams() {
		// Insertion order is kept, and vk is computed when the map holds only email, password and
		// salt. Keys added after vk are therefore not part of it.
		Map<String, String> mapParams = new LinkedHashMap<String, String>();

		mapParams.put("email", mEmailStr);
		mapParams.put("password", mPwdStr);

		// The current time in milliseconds changes with every call, so vk differs from one request
		// to the next even with the same password.
		String salt = String.valueOf(System.currentTimeMillis());
		mapParams.put("salt", salt);
		mapParams.put("vk", SHA1Util.getStringVk(mapParams));
		
		// The imei key is always sent with an empty value.
		mapParams.put("imei", "");

		mapParams.put("modelname", Build.MODEL);
		mapParams.put("userid", SharedPreferenceUtil.readUserId(LoginActivity.this));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The "" prefix turns a null return into the text "null", so no map value is null.
		mapParams.put("sim_country_iso", "" + tm.getSimCountryIso());
		mapParams.put("sim_operator", "" + tm.getSimOperator());
		mapParams.put("network_country_iso", "" + tm.getNetworkCountryIso());
		mapParams.put("network_operator", "" + tm.getNetworkOperator());

		return mapParams;
	}

	/**
	 * forword the category page
	 * 
	 * 
	 */
	private void goCategory() {
		Intent intent = new Intent(LoginActivity.this, CategoryActivity.class);
		startActivity(intent);
		// Clears the whole registered stack so back from the category screen does not land on
		// login.
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * go to restore password activity
	 * 
	 * @param validateCode
	 */
	private void goRestorePwd(String validateCode) {
		Intent intent = new Intent(LoginActivity.this,
				RestorePwdActivity.class);
		intent.putExtra("email", mEmailStr);
		intent.putExtra("validate_code", validateCode);
		intent.putExtra("region", mRegionStr);
		// This screen is not finished, so back from the restore screen returns here.
		startActivity(intent);
	}

	private void getValidatecode() {
		if (!NetWorkUtil.checkNetworkIsAvailable(this)) {
			Toast.makeText(this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
			Log.d(TAG, "getValidatecode failed, cause there is no network connection");
		} else {
			if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
				Toast.makeText(this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "getValidatecode failed, cause in mobile data but data usage is blocked");
				return;
			}
			// With no email nothing is sent, and both buttons keep their current state.
			if (mEmailStr != null && !TextUtils.isEmpty(mEmailStr)) {
				mTvNext.setEnabled(false);
				mTvResetPwd.setEnabled(false);
				showProDialog();
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("email", mEmailStr);
				// Code 2 routes the reply to the forgotten-password branch of the callback, which
				// re-enables both buttons.
				new VolleyRequest(this, map, callback, 2,
						Constants.POST_URL_GETVALIDATECODE)
						.doHttpRequest();
			}
		}
	}

	/**
	 * get verification code from server
	 * 
	 * 
	 */
	private void getVerifycode() {
		if (!NetWorkUtil.checkNetworkIsAvailable(this)) {
			Toast.makeText(this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
			Log.d(TAG, "getVerifycode failed, cause there is no network connection");
		} else {
			if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
				Toast.makeText(this, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "getVerifycode failed, cause in mobile data but data usage is blocked");
				return;
			}
			if (mEmailStr != null && !TextUtils.isEmpty(mEmailStr)) {
				// Unlike getValidatecode, this method shows no progress dialog and leaves the
				// reset link enabled.
				mTvNext.setEnabled(false);
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("email", mEmailStr);
				// Request code 3 marks this reply in the callback's switch.
				new VolleyRequest(this, map,
						callback, 3, POST_URL_RESEND_VERIFY_CODE).doHttpRequest();
			}
		}
	}
}
