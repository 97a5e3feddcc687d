/*
 * Shows a grid of report categories and routes each tap to a report screen, an app list or an
 * explanatory dialog, depending on the stored account state and on whether logging is running.
 * onCreate builds the views and the grid. It then runs loadAccount, which derives accountStatus
 * from the stored user, and checkAccount, which may send a login request whose callback can change
 * that status. onResume refreshes the tips bar, the unsent-vote notice and the menu, and may start
 * general logging on a worker thread that reports back through myHandler to onGeneralStartFinish.
 * Each showDialog* method records which dialog is showing in dialogStatus, so the shared
 * doPositiveClick knows what to do next.
 */
package com.ralsalia.endusertest.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.adapter.CategoryAdapter;
import com.ralsalia.endusertest.customize.AppConfig;
import com.ralsalia.endusertest.fragment.BaseDialogFragment;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.SHA1Util;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.utils.ReflectUtil;
import com.ralsalia.endusertest.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity contains category screen of application.
 * 
 */
public class CategoryActivity extends BaseActivity implements OnDialogBtnClick{
	private static final String TAG = "OTF_CategoryActivity";
	/**
	 * Values for dialogStatus, set by each showDialog* method just before it shows its dialog, so
	 * that doPositiveClick can tell which dialog was confirmed.
	 */
	private static final int DIALOG_STATUS_NETWORK = 1;
	private static final int DIALOG_STATUS_GPS = 2;
	private static final int DIALOG_STATUS_LOGIN = 3;
	private static final int DIALOG_STATUS_BATTERY = 4;
	private static final int DIALOG_STATUS_BLUETOOTH = 5;
	/**
	 * Boolean intent extra read by checkAccount; the login request runs whether it is true or
	 * false, and the value only changes a log line.
	 */
	public static final String INTENT_CHECK_ACCOUNT="INTENT-CHECK-ACCOUNT";

	private View tipsBar, layoutNotify;
	private GridView categoryGrid;
	private List<Map<String, Object>> dataList;
	private CategoryAdapter mAdapter;
	/**
	 * The last dialog shown; doPositiveClick branches on it and has no branch for
	 * DIALOG_STATUS_BLUETOOTH, so confirming that dialog does nothing.
	 */
	private int dialogStatus;
	/**
	 * Each dialog fragment is created on first use and then reused, so its text is fixed by the
	 * first call.
	 */
	private DialogFragment dialogNetwork;
	private DialogFragment dialogGPS;
	private DialogFragment dialogLogin;
	private DialogFragment dialogBattery;
    private TextView txtTitle, txtNotifyMsg, txtSetting;
    private Button btnIgnore, btnOk;
    /**
     * Category code of the last tapped grid item, kept so doPositiveClick can pass it on to
     * ReportActivity after the user confirms a dialog.
     */
    private int currentCategory;

    // one of BaseActivity's ACCOUNT_* states
    private int accountStatus;
	/**
	 * Stored user fields from loadAccount; index 0 is the email and 1 the password, and
	 * goToVerifiedEmail also reads index 2 as the region.
	 */
	private String[] accountInfo;

    private BluetoothAdapter mBluetoothAdapter = null;
    private DialogFragment dialogBluetooth;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		TokenCheck.tokenCheck(this);
		this.setActionBarTitle(R.string.ab_title_report_issue);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		// init also fills the grid and creates myHandler, which startGeneralLog later posts to.
		init();
		// loadAccount must run before checkAccount, because checkAccount builds the login request
		// from accountInfo.
		loadAccount();
		checkAccount(getIntent());
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the tips bar and the vote notice reflect changes
		// made in other screens.
		this.load();
		this.loadNotify();
		//redraw the menu
		invalidateOptionsMenu();
		// Automatic logging depends on the app config; even when it is on, startGeneralLog acts
		// only while the stored log state is still the default.
		boolean isAutograpLog = AppConfig.isAutoGrapLog(this);
		if(isAutograpLog){
			startGeneralLog();
			Log.d(TAG, "turn on the automatic grap log function");
		}else{
			Log.d(TAG, "did not turn on the automatic grap log function");
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Rereads the stored account first, since another screen may have changed it while this
		// activity stayed alive.
		loadAccount();
		//when the activity has existed , when start again ,will run the function onNewIntent()
		checkAccount(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void doPositiveClick() {
		// The network and GPS dialogs appear only when connectivity logging is off, so the report
		// is opened with NEED-CONNECTIVITY set.
		if (dialogStatus == DIALOG_STATUS_NETWORK
				|| dialogStatus == DIALOG_STATUS_GPS) {
			Intent intent = new Intent(this, ReportActivity.class);
			intent.putExtra("category", currentCategory);
			//the report needs the connectivity log
			intent.putExtra("NEED-CONNECTIVITY", true);
			startActivity(intent);
		} else if (dialogStatus == DIALOG_STATUS_LOGIN) {
			// ACCOUNT_PWD_EMPTY comes either from loadAccount or from a wrong-password login
			// reply; the stored password is cleared and login reopens for the stored email. Any
			// other status, such as ACCOUNT_NOT_ACTIVE, goes to email verification.
			if (accountStatus == ACCOUNT_PWD_EMPTY) {
				SharedPreferenceUtil.clearPwd(this);
				goToEnterEmailInterface(null);
			} else {
				goToVerifiedEmail();
			}
		} else if (dialogStatus == DIALOG_STATUS_BATTERY) {
			// Confirming the battery dialog opens the report without the connectivity flag.
			Intent intent = new Intent(this, ReportActivity.class);
			intent.putExtra("category", currentCategory);
			startActivity(intent);
		}
	}

	/**
	 * Declining any dialog leaves the user on the grid.
	 */
	@Override
	public void doNegativeClick() {
	}

	@Override
	public void doNeutralClick() {
	}

	/**
	 * Binds the views and their click handlers, then sets the adapter over dataList, which
	 * loadCategoryList refills in place.
	 */
	private void init() {
		tipsBar = findViewById(R.id.layout_tips);
        layoutNotify = findViewById(R.id.layout_notify);
		categoryGrid = (GridView) findViewById(R.id.grid_category);
		txtTitle = (TextView)findViewById(R.id.txt_category_title);
		txtSetting = (TextView) findViewById(R.id.txt_setting);
		txtSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(CategoryActivity.this, SettingActivity.class));
			}
		});
        txtNotifyMsg = (TextView)findViewById(R.id.txt_notify_msg);
        btnIgnore = (Button)findViewById(R.id.btn_notify_ignore);
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Stores the dismissal, so loadNotify keeps the notice hidden on later resumes.
            	layoutNotify.setVisibility(View.GONE);
            	SharedPreferenceUtil.showVoteInCategory(CategoryActivity.this, false);
				showNotifyToast();
            }
        });
        btnOk = (Button)findViewById(R.id.btn_notify_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryActivity.this, VoteHistoryActivity.class));
			}
        });

		dataList = new ArrayList<Map<String, Object>>();
		mAdapter = new CategoryAdapter(this, dataList);
		categoryGrid.setAdapter(mAdapter);
		// myHandler must exist before onResume, because startGeneralLog posts its result to it
		// from a worker thread.
		myHandler = new MyHandler(this);
		loadCategoryList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.e(TAG, "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.category, menu);
		MenuItem actionHistory = menu.findItem(R.id.action_history);
		// Vote history is offered only for ACCOUNT_NORMAL; onResume invalidates the menu, so this
		// check reruns with the current status.
		if (accountStatus == ACCOUNT_NORMAL) {
			actionHistory.setVisible(true);
		} else {
			actionHistory.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * loading information for tips layout.
	 */
	private void load() {
		// The tips bar shows only while general logging is not running; the title is hidden in
		// both cases.
		if (!mLogManager.isGeneralLogRunning()) {
			tipsBar.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.GONE);
		}else{
			tipsBar.setVisibility(View.GONE);
			txtTitle.setVisibility(View.GONE);
		}

	}

	/**
	 * loading data for category list
	 */
	public void loadCategoryList() {
		// The adapter holds this same list, so it is cleared and refilled rather than replaced,
		// and then the adapter is notified.
		dataList.clear();
		dataList.addAll(getDataList());
		mAdapter.notifyDataSetChanged();

		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Account checks come first. No email opens email entry, a missing password
				// reopens login, and an unverified email shows the login dialog; only
				// ACCOUNT_NORMAL reaches a category.
				if (accountStatus == ACCOUNT_EMPTY) {
					Intent intent = new Intent(CategoryActivity.this,
							EnterEmailActivity.class);
					startActivity(intent);
					return;
				} else if (accountStatus == ACCOUNT_PWD_EMPTY) {
					goToEnterEmailInterface(accountInfo);
					return;
				} else if (accountStatus == ACCOUNT_NOT_ACTIVE) {
					String msg = String.format(getString(R.string.dialog_msg_account_change), "Email is not active");
					showDialogLogin(msg);
					return;
				}

				Map<String, Object> item = (Map<String, Object>) parent
						.getItemAtPosition(pos);
				// The CATEGORY value is the Constants.CATEGORY_CODES entry that getDataList stored
				// for this position.
				currentCategory = Integer.valueOf(item.get("CATEGORY").toString());

				// ReportActivity is the default target; cases that return show a dialog instead
				// and leave navigation to doPositiveClick.
				Class<?> cls = ReportActivity.class;
				switch (currentCategory) {
				case Constants.CATEGORY_BATTERY:
					showDialogBattery();
					return;
				case Constants.CATEGORY_NETWORK:
					// Network and GPS both depend on connectivity logging; when it is already
					// running, the report opens at once.
					if (!mLogManager.isConnectivityLogRunning()) {
						showDialogNetwork();
						return;
					}
					break;
				case Constants.CATEGORY_GPS:
					if (!mLogManager.isConnectivityLogRunning()) {
						showDialogGPS();
						return;
					}
					break;
					/*
                    when selected bluetooth item, turn on the bluetooth debug and snoop logs if they are off
                    */
                case Constants.CATEGORY_BLUETOOTH:
					// If the adapter is missing or off, or the debug-mode property is already
					// true, the report opens directly. Otherwise the property is set to true,
					// bluetooth logging is turned on and the dialog is shown, so the next tap
					// finds the property true and opens the report.
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
						boolean BtDebugEnable = Boolean.parseBoolean(Utils.getSystemProperties(
								CategoryActivity.this, "persist.tct.bluetooth.debug_mode", "false"));
						if (!BtDebugEnable) {
							Log.i(TAG, "open bt logs");
							Utils.setSystemProperties(CategoryActivity.this,
									"persist.tct.bluetooth.debug_mode", "true");
							ReflectUtil.SetBTLogging(CategoryActivity.this, 1);
							showDialogBluetooth();
							return;
						}
					}
					break;
				// Application reports go through the app list instead of ReportActivity.
				case Constants.CATEGORY_APPLICATION:
					cls = AppListActivity.class;
					break;
				}

				Intent intent = new Intent(CategoryActivity.this, cls);
				intent.putExtra("category", currentCategory);
				startActivity(intent);
			}
		});
	}

	/**
	 * Creating data for category grid
	 * 
	 * @return Category item list
	 */
	private List<Map<String, Object>> getDataList() {
		// Builds one map per title with the keys NAME, DES, ICON, BG and CATEGORY. Index i of each
		// resource array and each Constants array describes the same category, so they must stay
		// in the same order and be at least as long as the title array.
		String[] categoryTitles = this.getResources().getStringArray(
				R.array.category_title);
		String[] categoryDes = this.getResources().getStringArray(
				R.array.category_des);

		if (categoryTitles == null || categoryDes == null)
			return null;

		Map<String, Object> data;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		int count = categoryTitles.length;
		for (int i = 0; i < count; i++) {
			data = new HashMap<String, Object>();
			data.put("NAME", categoryTitles[i]);
			data.put("DES", categoryDes[i]);
			data.put("ICON", Constants.CATEGORY_ICONS[i]);
			data.put("BG", Constants.CATEGORY_BG[i]);
			data.put("CATEGORY", Constants.CATEGORY_CODES[i]);
			
			list.add(data);
		}

		return list;
	}

	/**
	 * Display dialog for showing data network is closed
	 */
	public void showDialogNetwork() {
		// dialogStatus is set before showing, because the shared button callbacks read it when the
		// user answers.
		dialogStatus = DIALOG_STATUS_NETWORK;
		if (dialogNetwork == null) {
			dialogNetwork = BaseDialogFragment.newInstance(
					getString(R.string.dialog_title_network_issue),
					getString(R.string.dialog_msg_need_connectivity),
					getString(R.string.dialog_btn_ok));
		}
		showDialogFragment(dialogNetwork,
				getString(R.string.dialog_single_need_connectivity));
	}

	/**
	 * Display dialog for showing GPS is closed
	 */
	public void showDialogGPS() {
		dialogStatus = DIALOG_STATUS_GPS;
		if (dialogGPS == null) {
			dialogGPS = BaseDialogFragment.newInstance(
					getString(R.string.dialog_title_gps_issue),
					getString(R.string.dialog_msg_need_connectivity),
					getString(R.string.dialog_btn_ok));
		}
		showDialogFragment(dialogGPS,
				getString(R.string.dialog_single_need_connectivity));
	}

	/**
	 * Display dialog for showing battery
	 */
	public void showDialogBattery() {
		dialogStatus = DIALOG_STATUS_BATTERY;
		if (dialogBattery == null) {
			dialogBattery = BaseDialogFragment.newInstance(
					getString(R.string.dialog_title_battery_issue),
					getString(R.string.dialog_title_battery_issue_message),
					getString(R.string.dialog_btn_ok));
		}
		showDialogFragment(dialogBattery,
				getString(R.string.dialog_need_battery_screenshot));
	}

	/**
	 * Display dialog for showing bluetooth
	 */
	public void showDialogBluetooth() {
		dialogStatus = DIALOG_STATUS_BLUETOOTH;
		if (dialogBluetooth== null) {
			dialogBluetooth = BaseDialogFragment.newInstance(
					getString(R.string.dialog_title_bluetooth_issue),
					getString(R.string.dialog_title_bluetooth_issue_message),
					getString(R.string.dialog_btn_ok));
		}
		showDialogFragment(dialogBluetooth,
				getString(R.string.dialog_need_bluetooth_log));
	}
	public void showDialogLogin(String msg) {
		dialogStatus = DIALOG_STATUS_LOGIN;
		// The dialog is built once, with the msg of the first call, and reused after that.
		if (dialogLogin == null) {
			dialogLogin = BaseDialogFragment.newInstance(
					getString(R.string.dialog_title_login), msg,
					getString(R.string.dialog_btn_ok));
		}
		showDialogFragment(dialogLogin,
				getString(R.string.dialog_msg_account_change));
	}

	/**
	 * General log
	 */
	private void startGeneralLog() {
		// Runs on a worker thread. Only while the stored state is VALUE_LOG_DEFAULT does it try to
		// start general logging, save the outcome and post HANDLER_START_GENERAL_FINISH with the
		// boolean to myHandler for the UI thread.
		new Thread( new Runnable() {
			@Override
			public void run() {
				int logStatus = SharedPreferenceUtil.readGeneralLog(CategoryActivity.this);
				if(logStatus == SharedPreferenceUtil.VALUE_LOG_DEFAULT ){
					Log.i(TAG, "fist use app, start general log by default");
					boolean val= false;
					try{
					  // A thrown exception is logged and counts as a failed start, so val stays
					  // false and false is still saved.
					  val = mLogManager.startGeneralLog();
					}catch (Exception e){
						Log.e(TAG,"general start exception",e);
					}

					Log.e(TAG,"startGeneralLog : "+val);
					SharedPreferenceUtil.saveGeneralLog(CategoryActivity.this, val);
					Message msg = new Message();
					msg.what = HANDLER_START_GENERAL_FINISH;
					msg.obj = val;
					myHandler.sendMessage(msg);
				}else{
					Log.i(TAG, "not fist use app, check the logcat running command");
				}
			}
		}).start();
	}

	/**
	 * call back for general log finish.
	 *
	 * @param isStartSuccess
	 */
	public void onGeneralStartFinish(boolean isStartSuccess) {
		// Only a failure is shown to the user; load runs either way to update the tips bar.
		if (!isStartSuccess) {
			String toastStr = String.format(getString(R.string.toast_log_start_fail), getString(R.string.general));
			Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
		}
		load();
	}
    
    public void loadNotify() {
        // The notice shows only when the user has not dismissed it and at least one unsent vote is
        // stored; for example, 3 unsent votes put 3 into the category_notify format.
        if (SharedPreferenceUtil.showVoteInCategory(this)) {
            List<QuickVote> list = QuickVoteDBManager.queryUnsentInfos(this);
            if (list != null && list.size() > 0) {
                layoutNotify.setVisibility(View.VISIBLE);
                String msg = String.format(getString(R.string.category_notify), list.size());
                txtNotifyMsg.setText(msg);
            } else {
                layoutNotify.setVisibility(View.GONE);
            }
        } else {
            layoutNotify.setVisibility(View.GONE);
        }
    }

	public void showNotifyToast() {
		// The appended literal TAG is the placeholder for the ab_s image, and the span runs from
		// it to the end of the string.
		String str = getString(R.string.toast_notify_ignore) + "TAG";
		SpannableString spanStr = new SpannableString(str);
		Drawable drawable= getResources().getDrawable(R.drawable.ab_s);
		// ImageSpan needs the drawable's bounds; its intrinsic size is used.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spanStr.setSpan(span, str.indexOf("TAG"), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		Toast.makeText(this, spanStr, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Handles replies to the login request, which checkAccount sends with request code 1; other
	 * codes are ignored.
	 */
	private VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback(){
		@Override
		public void result(int what, String result) {
			switch (what){
				case 1:
					if(null == result || TextUtils.isEmpty(result)){
						return;
					}
					try{
						JSONObject jsonObject = new JSONObject(result);
						// Status 3 sets ACCOUNT_PWD_EMPTY, so the login dialog's OK or a later
						// grid tap leads to password entry. Status 4 only marks the email as
						// unverified for the next grid tap. Other statuses leave accountStatus
						// unchanged.
						int status = jsonObject.getInt("status");
						switch (status){
							case 2://account is wrong;
								Toast.makeText(CategoryActivity.this,"Email is wrong",Toast.LENGTH_SHORT).show();
								break;
							case 3:// password is wrong
								String msgPasswordErr = String.format(getString(R.string.dialog_msg_account_change), "Password is wrong");
								accountStatus = ACCOUNT_PWD_EMPTY;
								showDialogLogin(msgPasswordErr);
								break;
							case 4:// email not verified
								accountStatus = ACCOUNT_NOT_ACTIVE;
								break;
							case -1://Missing mandatory parameter
								Toast.makeText(CategoryActivity.this,"Missing mandatory parameter",Toast.LENGTH_SHORT).show();
								break;
							case -2://VK compare error
								Toast.makeText(CategoryActivity.this,"VK compare error",Toast.LENGTH_SHORT).show();
								break;
							case -3://Unknow error
								Toast.makeText(CategoryActivity.this,"Unknow error",Toast.LENGTH_SHORT).show();
								break;
						}
					}catch (JSONException e){
						// A reply that is not valid JSON or has no status field shows the network
						// toast.
						Toast.makeText(CategoryActivity.this, getResources().getString(R.string.dialog_title_network), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
			}
		}
	};


	public void checkAccount(Intent intent) {
        boolean checkAccount = intent.getBooleanExtra(INTENT_CHECK_ACCOUNT, false);
        if (!checkAccount) {
            Log.d(TAG, "checkAccount failed, read INTENT_CHECK_ACCOUNT is false");
        }
        // The request is skipped when there is no network, or on mobile data when data usage is
        // blocked; accountStatus then keeps what loadAccount found.
        if (!NetWorkUtil.checkNetworkIsAvailable(this)) {
            Log.d(TAG, "checkAccount failed, cause there is no network connection");
            return;
        }
		if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
			Log.d(TAG, "checkAccount failed, cause in mobile data but data usage is blocked");;
			return;
		}
        if (accountInfo != null) {
            String name = accountInfo[0];
            String pwd = accountInfo[1];

            // A request is sent only when both email and password are stored; otherwise the status
            // from loadAccount stands.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
				Map<String, String> params = getParams(name, pwd);
				VolleyRequest volleyRequest = new VolleyRequest(this, params, callback, 1, Constants.LOGIN_POST_URL);
				volleyRequest.doHttpRequest();

            }
        }
    }

	public Map<String, String> getParams(String name,String pwd){
		Map<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("email", name);
		mapParams.put("password", pwd);
		// The salt is the current time in milliseconds. vk is computed from the map while it holds
		// only email, password and salt, and LinkedHashMap keeps the fields in insertion order.
		String salt = String.valueOf(System.currentTimeMillis());
		mapParams.put("salt", salt);
		mapParams.put("vk", SHA1Util.getStringVk(mapParams));
		mapParams.put("imei", "");
		mapParams.put("modelname", Build.MODEL);
		mapParams.put("userid", SharedPreferenceUtil.readUserId(this));
		//获取国家信息
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		//国家
		mapParams.put("sim_country_iso", ""+tm.getSimCountryIso());
		//SIM运营商代码
		mapParams.put("sim_operator", ""+tm.getSimOperator());
		//国家
		mapParams.put("network_country_iso", ""+tm.getNetworkCountryIso());
		//网络运营商代码
		mapParams.put("network_operator", ""+tm.getNetworkOperator());
		return mapParams;
	}

	/**
	 * get account information from shared referenc
	 */
	public void loadAccount() {
		// No user or an empty email gives ACCOUNT_EMPTY, an email without a password gives
		// ACCOUNT_PWD_EMPTY, and both together give ACCOUNT_NORMAL; only the login reply sets
		// ACCOUNT_NOT_ACTIVE.
		accountInfo = SharedPreferenceUtil.readUser(this);
		if (accountInfo == null || TextUtils.isEmpty(accountInfo[0])) {
			accountStatus = ACCOUNT_EMPTY;
		} else {
			if (TextUtils.isEmpty(accountInfo[1])) {
				accountStatus = ACCOUNT_PWD_EMPTY;
			} else {
				accountStatus = ACCOUNT_NORMAL;
			}
		}
	}

	/**
	 * go to accont interface if password is changed , then go to enter account interface
	 */
    public void goToEnterEmailInterface(String[] user) {
		// A null argument means the stored user is reread. Login opens only when the email is set
		// and the password is empty; otherwise nothing happens.
		if(user == null){
			user = SharedPreferenceUtil.readUser(this);
		}
        if (!TextUtils.isEmpty(user[0]) && TextUtils.isEmpty(user[1])) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("email", user[0]);
            this.startActivity(intent);
        }
    }
	/**
	 * go to account verification page
	 */
    public void goToVerifiedEmail() {
        // Passes email, password and region from accountInfo, which loadAccount fills.
        Intent intent = new Intent(this, VerifiedActivity.class);
        intent.putExtra(VerifiedActivity.INTENT_EMAIL, accountInfo[0]);
        intent.putExtra(VerifiedActivity.INTENT_PSW, accountInfo[1]);
        intent.putExtra(VerifiedActivity.INTENT_REGION, accountInfo[2]);
        this.startActivity(intent);
    }
}
