/*
 * Lets the user pick a logging configuration file, either an asset under the "cfg" folder or an
 * external file returned by QxdmConfigChooserActivity, and then start or stop logging through
 * QCTLogManager. The choice is held as a pair in selFilePath and selFileLocation, which
 * setSelectFile fills from a list row or from the chooser's reply. Start and stop each run on a
 * worker thread that polls QXDMUtil.QXDMisRunning, records whether the user started logging, and
 * posts message 0 so checkStatus redraws the controls from the running state. mHandler is cleared
 * in onDestroyView so that late workers skip that post.
 */
package com.ralsalia.feedback.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.QCTLogManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.feedback.activity.QxdmConfigChooserActivity;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;
import com.ralsalia.feedback.utils.qxdm.QXDMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QxdmFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the chooser's reply.
	 */
	static final int ACTIVITY_REQUEST_PICK_ATTACHMENT = 1;
	/**
	 * Chosen config, either an asset file name or a path from the chooser; when it is null or
	 * empty, startQXDM offers the default file instead.
	 */
	private String selFilePath;
	private Context mContext;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the fragment. Message 0 redraws through checkStatus, and message 1 waits two
	 * seconds and then asks PowerManager to reboot the device.
	 */
	private final Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkStatus();
				break;
			case 1:
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
				}
			    ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).reboot(null);
				break;
			default:
				break;
			}
			// mHandler is cleared in onDestroyView, and the worker threads test it for null before
			// posting. This keeps them from posting into a destroyed view.
			super.handleMessage(msg);
		}
	};

	/** uiHandler while a view exists; set again each time the view is made. */
	private Handler mHandler = uiHandler;

	/**
	 * Made in onAttach and made again in onViewCreated; the worker threads in stopQXDM and
	 * startThread call it.
	 */
	private QCTLogManager mLogManager;

	private ListView listView;
	/**
	 * Filled by FilesAdpter.getView; clearCheck unchecks every entry and onCheckedChanged searches
	 * it by id.
	 */
	private List<RadioButton> listRadioButtons;
	private RadioButton defaultRadioButton;
	private RadioButton extenalRadioButton;
	/**
	 * First asset name in the "cfg" folder, used when the user accepts the default in startQXDM.
	 */
	private String defaultFilePath;
	private Button startButton;
	private Button externalButton;
	/**
	 * Either QXDM_INNEL or QXDM_EXTENAL, always written together with selFilePath.
	 */
	private String selFileLocation;
	private TextView currentFileTextView;
	private TextView selectcfgTextView;
	private TextView statusTextView;
	private TextView runningMessgaeTextView;
	SharedPreferencesUtil mPreferences = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_qxdm, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mLogManager = new QCTLogManager(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("TctFeedback", "onViewCreated");
		// onDestroyView nulled mHandler, so it must be set again here or the workers started from
		// this view would never post a redraw.
		mHandler = uiHandler;
		mLogManager = new QCTLogManager(getActivity());
		initView(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on every return to the fragment, because logging may have started or stopped
		// while it was away.
		checkStatus();
	};

	@Override
	public void onDestroyView() {
            try {
                // Drops pending redraw or reboot messages so none runs against the old views; the
                // catch absorbs the NullPointerException raised if mHandler is already null.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            } catch (Exception e) {
            }
            super.onDestroyView();
	};

	private void initView(View view) {
		statusTextView = (TextView) view.findViewById(R.id.status);
		currentFileTextView = (TextView) view.findViewById(R.id.current_file);
		selectcfgTextView = (TextView) view.findViewById(R.id.select_cfg_textView);
		runningMessgaeTextView = (TextView) view.findViewById(R.id.qxdm_running_message);
		defaultRadioButton = (RadioButton) view.findViewById(R.id.default_RadioButton);
		extenalRadioButton = (RadioButton) view.findViewById(R.id.external_RadioButton);
		startButton = (Button) view.findViewById(R.id.startButton);
		externalButton = (Button) view.findViewById(R.id.externalButton);
		startButton.setOnClickListener(this);
		externalButton.setOnClickListener(this);
		defaultRadioButton.setOnCheckedChangeListener(this);
		extenalRadioButton.setOnCheckedChangeListener(this);
		mPreferences = SharedPreferencesUtil.getInstance(getActivity());
		initCFGListView(view);
	}

	private void initCFGListView(final View view) {
        Log.e("TctFeedback", "listRadioButtons == null");
		initListData(view);
		this.registerForContextMenu(listView);
	}

	private void initListData(final View view) {
		listRadioButtons = new ArrayList<RadioButton>();
		listView = (ListView) view.findViewById(R.id.list);
		List<String> fileList = new ArrayList<String>();
		try {
		// On any failure the catch leaves fileList empty.
		fileList.addAll(Arrays.asList(getResources().getAssets().list(QXDM_INNEL_FONDER)));
		} catch (Exception e) {
		    
        }
		// Needs at least one asset, since get(0) throws IndexOutOfBoundsException on an empty
		// list.
		defaultFilePath = fileList.get(0);
		FilesAdpter mFilesAdpter = new FilesAdpter(fileList);
		listView.setAdapter(mFilesAdpter);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.startButton:
			switchQXDM();
			break;
		case R.id.externalButton:
			Intent intent = new Intent(getActivity(), QxdmConfigChooserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("extend", ".cfg");
			intent.putExtras(bundle);
			// The reply arrives in onActivityResult under this request code.
			startActivityForResult(intent, ACTIVITY_REQUEST_PICK_ATTACHMENT);
			break;
		default:
			break;
		}
	};

	private void checkStatus() {
	    // Skipped when the fragment is detached or hidden, because a worker's post can arrive
	    // after that and the views may not be usable.
	    if (!isAdded() || !isVisible()) {
	        return;
	    }
		// While logging runs, the list and both source radios are locked so the config cannot
		// change mid-log, and the button offers stop.
		if (QXDMUtil.QXDMisRunning()) {
			listView.setVisibility(View.GONE);
			selectcfgTextView.setVisibility(View.GONE);
			externalButton.setEnabled(false);
			defaultRadioButton.setEnabled(false);
			extenalRadioButton.setEnabled(false);
			startButton.setText(R.string.stop);
			statusTextView.setText(getText(R.string.status) + "Running...");
			runningMessgaeTextView.setVisibility(View.VISIBLE);
			mPreferences.saveQXDMStatus(true);
		} else {
			runningMessgaeTextView.setVisibility(View.GONE);
			startButton.setText(R.string.start);
			statusTextView.setText(getText(R.string.status) + "Stop");
			defaultRadioButton.setEnabled(true);
			extenalRadioButton.setEnabled(true);
			// Disabled here first; externalRadioButtonClick below enables it again when the
			// external radio is checked. If neither radio is checked, the list and the selection
			// keep their state.
			externalButton.setEnabled(false);
			if (defaultRadioButton.isChecked()) {
				defaultRadioButtonClick();
			} else if (extenalRadioButton.isChecked()) {
				externalRadioButtonClick();
			}
			mPreferences.saveQXDMStatus(false);
		}
	}

	private void switchQXDM() {
		if (QXDMUtil.QXDMisRunning()) {
			stopQXDM();
		} else {
			startQXDM();
		}
	}

    private void stopQXDM() {
        // Stopping needs a confirmation; "No" does nothing.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.qxdm_stop_notice)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        new Thread() {
                            public void run() {
                                mLogManager.stopConnectivityLog();
                                // The loop polls at most ten times, 500 ms apart, so it waits up
                                // to 5000 ms. retry counts 10 down to 1 and stops at 0. It is only
                                // decremented while logging is still running, because &&
                                // short-circuits.
                                int retry = 10;
                                while (QXDMUtil.QXDMisRunning() && retry-- > 0) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {

                                    }
                                }
                                // The flag is cleared only when the stop is confirmed; if logging
                                // still runs after the wait, it stays true.
                                if (!QXDMUtil.QXDMisRunning()) {
                                    SharedPreferenceUtil
                                            .saveIsConnectivityStartedByUser(mContext, false);
                                }
                                // When this is null the view is gone, and the next onResume
                                // redraws instead.
                                if (null != mHandler) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        }.start();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    /**
     * Starts a new thread that starts QXDM logging.
     */
    private void startThread() {
        // These touch views, so they run here on the UI thread before the worker starts. They
        // leave selFilePath null, so the next start without a new choice prompts for the default.
        clearCheck();
        clearCurrent();
        new Thread() {
            public void run() {
                mLogManager.startConnectivityLog();
                int retry = 10;
                while (!QXDMUtil.QXDMisRunning() && retry-- > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {

                    }
                }

                // Recorded only when the poll, bounded as in stopQXDM, saw logging actually
                // running.
                if (QXDMUtil.QXDMisRunning()) {
                    SharedPreferenceUtil.saveIsConnectivityStartedByUser(mContext, true);
                }
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();

    }

	private void startQXDM() {
		Log.i("QxdmActivity", "startQXDM: in");
		if (selFilePath == null || selFilePath.equals("")) {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.no_select_cfg)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Log.i("QxdmActivity", "startQXDM: Yes");
                            // The default is always read as a bundled asset.
                            if (QXDMUtil.setCFGFile(getActivity(), defaultFilePath,
                                    QxdmFragment.QXDM_INNEL)) {
                                startThread();
                            } else {
								Toast.makeText(getActivity(), R.string.qxdm_set_config_failed_notice, Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();

		} else {
            // selFileLocation was set with selFilePath in setSelectFile. It tells setCFGFile
            // whether the path is a bundled asset or an external file.
            if (QXDMUtil.setCFGFile(getActivity(), selFilePath, selFileLocation)) {
                startThread();
            } else {
				Toast.makeText(getActivity(), R.string.qxdm_set_config_failed_notice, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Follows defaultRadioButton's current state rather than isChecked, so when the default is
		// unchecked the external layout is shown, even if the external radio is unchecked too.
		if (buttonView.getId() == defaultRadioButton.getId() || buttonView.getId() == extenalRadioButton.getId()) {
			if (defaultRadioButton.isChecked()) {
				defaultRadioButtonClick();
			} else {
				externalRadioButtonClick();
			}

		} else {
			// List rows act as one single-choice group: every button is unchecked, then only the
			// one whose id matches the source is checked again. Its text is recorded as an asset
			// file.
			clearCheck();
            Log.e("TctFeedback", "onCheckedChanged");
			for (RadioButton button : listRadioButtons) {
				if (button.getId() == buttonView.getId() && isChecked) {
					button.setChecked(isChecked);
                    Log.e("TctFeedback", button.getText().toString());
                    setSelectFile(button.getText().toString(), QXDM_INNEL);
				}
			}
		}

	}

	private void externalRadioButtonClick() {
		clearCheck();
		// clearCheck leaves selFilePath as it was, so an earlier list choice stays in force until
		// the chooser returns a path.
		selectcfgTextView.setVisibility(View.GONE);
		externalButton.setEnabled(true);
		listView.setVisibility(View.GONE);
	}

	private void clearCurrent() {
		this.selFilePath = null;
		currentFileTextView.setText("");
	}

	private void defaultRadioButtonClick() {
		// Switching back to the list drops any current choice, so the user must pick a row again
		// or accept the default.
		clearCurrent();
		listView.setVisibility(View.VISIBLE);
		selectcfgTextView.setVisibility(View.VISIBLE);
		externalButton.setEnabled(false);
	}

	private void clearCheck() {
		for (RadioButton button : listRadioButtons) {
			button.setChecked(false);
		}
	}

    private void setSelectFile(String file, String location) {
        selFileLocation = location;
        selFilePath = file;
        String currentFileTextViewString = getText(R.string.mask_file)
                + selFilePath;
        Log.e("TctFeedback", "currentFileTextViewString" + currentFileTextViewString);
        currentFileTextView.setText(currentFileTextViewString);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Any reply that carries data is accepted whatever resultCode is, and the path is read
        // from the "PATH" extra.
        if (requestCode == ACTIVITY_REQUEST_PICK_ATTACHMENT && data != null) {
            setSelectFile(data.getStringExtra("PATH"), QXDM_EXTENAL);
        }
	}

	/**
	 * Lists the asset names; each row's first child is the RadioButton that is bound below.
	 */
	class FilesAdpter extends BaseAdapter {
		private List<String> fileList = null;

		public FilesAdpter(List<String> files) {
			fileList = files;
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is bound again; its button already carries another position as id,
			// so it is taken by place.
			String cfgString = fileList.get(position);
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.qxdm_cfg, null);
			}
			RadioButton radioButton = (RadioButton) ((ViewGroup) view).getChildAt(0);
			// Checked while no listener is attached, so restoring the selection fires no
			// callback.
			radioButton.setOnCheckedChangeListener(null);
			// Marks the row whose name equals selFilePath, so the chosen file stays checked after
			// scrolling.
			radioButton.setChecked(cfgString.equals(selFilePath));
			// onCheckedChanged matches rows by this id, which is the row's position.
			radioButton.setId(position);
			radioButton.setText(cfgString);
			radioButton.setOnCheckedChangeListener(QxdmFragment.this);
			// Buttons are collected only until there is one per entry, so a rebound recycled view
			// is not added twice. For three files, the first three bindings fill the list.
			if (listRadioButtons.size() < fileList.size()) {
				listRadioButtons.add(radioButton);
			}
			return view;
		}
	}

	public static final String QXDM_FILE_NAME = "Diag.cfg";
	/**
	 * Location tags that setCFGFile receives to tell an external path from a bundled asset.
	 */
	public static final String QXDM_EXTENAL = "QXDM_extenal";
	public static final String QXDM_INNEL = "QXDM_INNEL";
	public static final String QXDM_PROPERTY_NAME = "config.prop";
	public static final String QXDM_PROPERTY_SPLIT = ";";
	/**
	 * Asset folder listed by initListData.
	 */
	public static final String QXDM_INNEL_FONDER = "cfg";
	public static final String QXDM_DATA_DIR = "/data/diag_logs/";
	public static final String QXDM_SDCARD_DIR = "/sdcard/diag_logs/";
	public static final String QXDM_LOG = "qxdm_log";
	protected static final String QXDM_KEY = "QXDM";
	public static final int RETRY_TIMES = 5;
	public static final int SLEEP_TIME = 500;
}
