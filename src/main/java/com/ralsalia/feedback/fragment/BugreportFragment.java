/*
 * Lists the bug report files in one of three storage directories chosen by a saved preference,
 * lets the user select and delete them, toggles an auto-catch preference, and starts a bug report
 * through SMCClient. onViewCreated reads the preferences before building the views, and onResume
 * rebuilds the list whenever the screen returns. A start runs on a worker thread and posts its
 * outcome to the inherited handler, which calls onStartBugreportFinish; the daemon's later
 * CMD_BUGREPORT reply reaches onExecuteCommandFinsh the same way, ending the run and sending a
 * batterystats reset. checkList is shared: the adapter fills it and the delete dialog reads it.
 */
package com.ralsalia.feedback.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BugreportFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SMCClient.SMCDCommandListen {

	private static final String TAG = "Feedback_Bugreport";
	/**
	 * Each directory ends with '/' because deletion appends a bare file name directly to location.
	 */
	@SuppressLint("SdCardPath")
	private static final String LOCATION = "/sdcard/BugReport/Bugreport/";
	private static final String EXTERNAL_LOCATION = "/storage/sdcard1/BugReport/Bugreport/";
	private static final String CACHE_LOCATION = "/cache/BugReport/Bugreport/";
	/**
	 * Sent after each finished run to reset battery statistics.
	 */
	private static final String RESET = "dumpsys batterystats --reset";
	private static final String ENABLE_FULLWAKEHISTORY = "dumpsys batterystats --enable full-wake-history";
	private static final String DISABLE_FULLWAKEHISTORY = "dumpsys batterystats --disable full-wake-history";
	private Button startButton, deleteButton;
	private TextView statusTextView, locationTextView;
	private ListView bugreportListView;
	@SuppressLint("HandlerLeak")

	private List<CheckBox> listCheckBoxs;
	private Switch catchCheckBox;
	private boolean autoCatch = false;
	/**
	 * Set once a start succeeds and never cleared in this class; while true, the list row whose
	 * name equals inputName is disabled.
	 */
	private boolean checkStatus = false;
	/**
	 * Replaced by a new empty list on every updateList, so any selection is lost whenever the list
	 * refreshes.
	 */
	private List<String> checkList; // save user checked item(delete)
	public static String status;
	private static String inputName;

	private static final String SAVE_STATUS_KEY = "save_status";
	private static final String BUGREPORT_KEY = "bugreport ";
	private static final String SAVE_INTERNAL = "save_internal";
	private static final String SAVE_INCACHE = "save_incache";
	private static final String SAVE_EXTERNAL = "save_external";
	
	private SharedPreferencesUtil mPreferences;
	String savePath = null;
	/**
	 * Directory of the list now shown, set by updateList and used by delete to build full paths;
	 * null until updateList first sees a recognized save path.
	 */
	String location = null;
	/**
	 * True from a successful start until onExecuteCommandFinsh; read from outside through
	 * isRunning.
	 */
	private boolean isBugreportRunning = false;

	
	/**
	 * Adapter over plain file names; each row is a checkbox whose checked state mirrors whether
	 * its name is in checkList.
	 */
	class FileAdpter extends BaseAdapter implements
	CompoundButton.OnCheckedChangeListener {
	    private List<String> fileList = null;  
	    public FileAdpter(List<String> files) {  
	    	this.fileList = files;  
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

			String name = fileList.get(position);
			 
			// A new row is inflated on every call and convertView is never reused, so each call
			// also appends one more checkbox to listCheckBoxs.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.bugreport_file_list_view, null);

			// set file name
			CheckBox fileCheckBox = (CheckBox) view.findViewById(R.id.file_name); 
			fileCheckBox.setText(name);

			// set id to position
			fileCheckBox.setId(position);
			// The listener is attached before the checked state is restored, so setChecked(true)
			// calls onCheckedChanged, which finds the name already in checkList and adds no
			// duplicate.
			fileCheckBox.setOnCheckedChangeListener(this);
			if (checkList.contains(name))
				fileCheckBox.setChecked(true);
			listCheckBoxs.add(fileCheckBox);
			// The row named inputName is drawn in a highlight color, and once a run has started
			// (checkStatus) it is also disabled so it cannot be selected.
			if (inputName != null && inputName.equals(name)) {
				fileCheckBox.setTextColor(0xffa1d8e6);
				if (checkStatus)
					fileCheckBox.setEnabled(false);
			}
			return view; 
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			String str = buttonView.getText().toString().trim();
			// Both branches check membership first, so checkList holds each name at most once and
			// removing an absent name does nothing.
			if (isChecked) {
				if (!checkList.contains(str))
					checkList.add(str);
			} else {
				if (checkList.contains(str))
					checkList.remove(str);
			}
		
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bugreport, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// initValue must run first, because initView reads savePath and autoCatch.
		initValue();
		initView(view);
	}
	
	public boolean isRunning() {
		return isBugreportRunning;
	}
	
	/**
	 * Rebuilt on every resume, so files created or deleted while the screen was away appear, and
	 * any selection is cleared.
	 */
	@Override
	public void onResume() {
		updateList();
		super.onResume();
	}
	
	/**
	 * Replaces the base routing without calling super, so BaseFragment's toasts and messages do
	 * not apply to this fragment. Success and failure markers are matched case-insensitively. A
	 * CMD_DUMP/SUB_SHELL reply, such as the one to the batterystats reset, is only logged.
	 */
	@Override	
	public void  handlerResponse(byte command, byte subcommand, String result) {
		Log.d(TAG, "handlerResponse result : " + result);

		if (command == SMCClient.CMD_DUMP && subcommand == SMCClient.SUB_SHELL) {
			if (!TextUtils.isEmpty(result)) {
				if (result.toLowerCase().contains("command success")) {
					Log.d(TAG, "handlerResponse full-wake-history success");
				} else if (result.toLowerCase().contains("command failed")) {
					Log.d(TAG, "handlerResponse full-wake-history failed");
				}
			}
		} else if (command == SMCClient.CMD_BUGREPORT && subcommand == SMCClient.SUB_SHELL) {
			// A null or empty reply posts nothing, so the run is not ended here and the start
			// button stays disabled.
			if (!TextUtils.isEmpty(result)) {
				if (result.toLowerCase().contains("command success")) {
					Log.d(TAG, "handlerResponse start bug report success");
				} else if (result.toLowerCase().contains("command failed")) {
					Log.d(TAG, "handlerResponse start bug report failed");
				}

				// Any non-empty reply, whether success, failure or other text, ends the run
				// through onExecuteCommandFinsh with the raw text as msg.obj.
				Message msg = myHandler.obtainMessage(
						HANDLER_EXECUTE_COMMAND_FINISH, result);
				myHandler.sendMessage(msg);
			}
		}
	}

	private void initValue() {

        mPreferences = SharedPreferencesUtil.getInstance(getActivity());
        Log.i("TctFeedback", "init mPreferences");

        autoCatch = mPreferences.readAutoCathcBugreport();
        Log.i("TctFeedback", "autoCatch: " + autoCatch);

        savePath = mPreferences.readBugreportSavePath();
        Log.i("TctFeedback", "savePath: " + savePath);

    }

    private void initView(View view) {
		statusTextView = (TextView) view.findViewById(R.id.status);
		
		locationTextView = (TextView) view.findViewById(R.id.location);
		startButton = (Button) view.findViewById(R.id.startButton);
		deleteButton = (Button) view.findViewById(R.id.deleteButton);
		catchCheckBox = (Switch) view.findViewById(R.id.catchAppError);
		bugreportListView = (ListView)view.findViewById(R.id.bugreport_listView);
		
		// The switch is set before its listener is attached, so restoring the saved value does not
		// fire onCheckedChanged; the value is then written back explicitly.
		catchCheckBox.setChecked(autoCatch);
		mPreferences.saveAutoCathcBugreport(autoCatch);
		
		startButton.setOnClickListener(this);
		catchCheckBox.setOnCheckedChangeListener(this);
		deleteButton.setOnClickListener(this);
		String fileLocation = "";
		// An empty save path counts as internal storage; an unrecognized value leaves the location
		// label empty.
		if (savePath.equals(SAVE_INTERNAL) || savePath.equals("")) {
			fileLocation = LOCATION;
		} else if (savePath.equals(SAVE_EXTERNAL)) {
			fileLocation = EXTERNAL_LOCATION;
		} else if (savePath.equals(SAVE_INCACHE)) {
			fileLocation = CACHE_LOCATION;
		}
		locationTextView.setText(fileLocation);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.startButton:
			// Disabled at once so repeated taps cannot start a second run; it is re-enabled only
			// by a failed start or by onExecuteCommandFinsh.
			startButton.setEnabled(false);
			
			statusTextView.setText("Starting...");
					
			Log.i("TctFeedback", "Bugreport Starting...");
			// startBugreport runs on a worker thread; its boolean result is boxed into msg.obj and
			// handled on the handler's thread by onStartBugreportFinish.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean val = SMCClient
							.startBugreport();
					Message msg = myHandler.obtainMessage(
							HANDLER_START_BUGREPORT_FINISH, val);
					myHandler.sendMessage(msg);
				}
			}).start();
			break;
			
		case R.id.deleteButton:
			if(checkList == null || checkList.size() == 0) {
				Toast.makeText(getActivity(), "No File Selected!",
						Toast.LENGTH_LONG).show();
			} else {
                new AlertDialog.Builder(getActivity())
                .setMessage(R.string.bugreport_delete_notice)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        for(String fileName: checkList) {
                            // The full path is location plus the file name, where location was
                            // chosen by the last updateList.
                            deleteFile(location + fileName);
                        }
                        // Rereads the directory so the list shows only what actually remains,
                        // since deleteFile only logs its failures; this also resets the selection.
                        updateList();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * Rereads the save path and lists that directory. If the directory is missing or unreadable,
	 * the list is null and an empty list is shown. For an unrecognized path, location keeps its
	 * previous value.
	 */
	public void updateList() { 
		// Both lists are replaced, dropping every selection and the checkbox references held for
		// the previous adapter.
		checkList = new ArrayList<String>();
			
		listCheckBoxs = new ArrayList<CheckBox>();
		Log.i("TctFeedback", "updateList");
		Log.i("TctFeedback", "String: " + SAVE_STATUS_KEY);
		
		// Read again on every call, so a save path changed elsewhere takes effect the next time
		// the list is rebuilt.
		savePath = mPreferences.readBugreportSavePath();
			
		List<String> list = new ArrayList<String>();
		if (savePath.equals(SAVE_INTERNAL) || savePath.equals("")) {
			list = getFileList(LOCATION);
			location = LOCATION;
		} else if (savePath.equals(SAVE_EXTERNAL)) {
			list = getFileList(EXTERNAL_LOCATION);
			location = EXTERNAL_LOCATION;
		} else if (savePath.equals(SAVE_INCACHE)) {
			list = getFileList(CACHE_LOCATION);
			location = CACHE_LOCATION;
		}

	    if (list != null) {
		
		FileAdpter fileAdpter = new FileAdpter(list);
		bugreportListView.setAdapter(fileAdpter);
	    } else {
		bugreportListView.setAdapter(new FileAdpter(new ArrayList<String>()));
	    }
		locationTextView.setText(location);

		return;
	}

	/**
	 * Returns entry names only, newest first, including any subdirectories; returns null when the
	 * folder does not exist or cannot be listed.
	 */
	public List<String> getFileList(String filePath) {
		
		Log.e("TctFeedback", "getFileList");
		File folder = new File(filePath);  
		if(!folder.exists())
			return null;
		File[] files = folder.listFiles();
		// unreadable folder or not a directory
		if(files == null)
			return null;
		List<File> fileList = new ArrayList<File>();  
		List<String> list = new ArrayList<String>();
		fileList.addAll(Arrays.asList(files));  
		// Sorting ascending by modification time and then reversing gives newest first; for
		// example, times 100, 300, 200 sort to 100, 200, 300 and reverse to 300, 200, 100.
		Collections.sort(fileList, new CompareByDate());  
		Collections.reverse(fileList);
		for(File file: fileList) {
			Log.e("TctFeedback", "file name " + file.getName());
			list.add(file.getName());
			
		}
		return list;
	}

	/**
	 * Orders files by lastModified ascending; it compares the two longs instead of subtracting
	 * them, so a large gap cannot overflow an int result.
	 */
	public static class CompareByDate implements Comparator<File> {
	        public int compare(File l, File r) {
	            long lv = l.lastModified();
	            long rv = r.lastModified();
	            if (lv > rv) {
	                return 1;
	            } else if (lv < rv) {
	                return -1;
	            } else {
	                return 0;
	            }
	        }
	 }

	
	/**
	 * Returns true only when the file existed and was deleted; for a missing file only the log
	 * sits in the unbraced else, and control reaches the final return false.
	 */
	public boolean deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (file.delete()){
				Log.e("TctFeedback", "delete success");
				return true;
			} else {
				Log.e("TctFeedback", "delete fail");
				return false;
			} 
		}
		else
			Log.e("TctFeedback", "File not exist");
			return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The new switch state is saved on each toggle; initValue reads it back the next time the
		// view is created.
		if(isChecked) {
			mPreferences.saveAutoCathcBugreport(true);
		} else {
			mPreferences.saveAutoCathcBugreport(false);
		}
	}

    public void onStartBugreportFinish(Message msg) {

        // msg.obj must be the Boolean from the start thread. On success the button stays disabled
        // until onExecuteCommandFinsh; on failure it is re-enabled so the user can retry.
        boolean connectStatus = (boolean) msg.obj;
        if (connectStatus) {
            checkStatus = true;
            startButton.setEnabled(false);
            statusTextView.setText("Running...");
            isBugreportRunning = true;
            Log.i("TctFeedback", "Running...");
        } else {
            Toast.makeText(getActivity(), "socket connect fail", Toast.LENGTH_LONG).show();
            startButton.setEnabled(true);
        }
    }

    public void onExecuteCommandFinsh(Message msg) {

        String receString = null;
        if (msg != null && msg.obj != null) {
            receString = (String) msg.obj;
        }

        // Only text containing "Command Failed" or "Command success", matched case-sensitively, is
        // shown as-is; any other reply shows "Stop".
        if (receString.contains("Command Failed")) {
            statusTextView.setText(receString);
        } else if (receString.contains("Command success")) {
            statusTextView.setText(receString);
        } else {
            statusTextView.setText("Stop");
        }

        // The batterystats reset runs on a worker thread; its reply arrives as CMD_DUMP/SUB_SHELL
        // and is only logged by handlerResponse.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SMCClient.sendCommand(SMCClient.CMD_DUMP,
                        SMCClient.SUB_SHELL, RESET);
            }
        }).start();

        Log.i("TctFeedback", "Stop");
        // The running state is cleared and the button re-enabled whatever the reply text was.
        isBugreportRunning = false;
        startButton.setEnabled(true);
    }
}
