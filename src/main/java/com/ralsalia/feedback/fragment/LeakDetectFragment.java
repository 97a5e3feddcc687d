/*
 * Lets the user pick a libc leak-detect mode, name a target process, and ask SMCClient to kill or
 * dump that process. Mode and program name are written as system properties through Utils and then
 * read back to confirm the write took effect. Kill and dump requests are sent without waiting for
 * a reply. Their outcome arrives later in handlerResponse, which turns it into a message for
 * mhandler so the toast is raised from the handler's thread. The fragment registers itself as the
 * response listener when its view is created and unregisters in onDestroyView.
 */
package com.ralsalia.feedback.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

public class LeakDetectFragment extends Fragment implements View.OnClickListener, SMCClient.SMCDCommandListen {

    private static final String TAG = "LeakDetectFragment";

    private Context mContext;

    private Spinner mLeakDetctType;

    private EditText mEditProcess;

    private Button mSetProcessName;

    private Button mKillProcess;

    private Button mStartStop;

    private EditText mEditAndroidProcess;

    private SharedPreferencesUtil mSharedPreferences;

    /**
     * Preference keys under which the typed names are kept, so the two text fields are refilled
     * the next time the view is created.
     */
    private static final String PROCESS_NAME = "leak_process_name";

    private static final String ANDROID_PROCESS_NAME = "leak_android_process_name";

    /**
     * Message codes passed from handlerResponse to mhandler; each one maps to a single toast in
     * handleMessage.
     */
    private static final  int KILL_PROCESS_SUCCESS = 0;
    private static final  int KILL_PROCESS_FAILED = 1;
    private static final  int DUMP_PROCESS_SUCCESS = 2;
    private static final  int DUMP_PROCESS_FAILED = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leak_detect, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mContext = getActivity();
        mLeakDetctType = (Spinner)view.findViewById(R.id.spinner_leak_type);
        mEditProcess = (EditText)view.findViewById(R.id.edit_process);
        mSetProcessName = (Button)view.findViewById(R.id.set_process_name);
        mKillProcess = (Button)view.findViewById(R.id.kill_process);
        mStartStop =(Button)view.findViewById(R.id.start_stop);
        mEditAndroidProcess =(EditText)view.findViewById(R.id.edit_android_process);
        mSharedPreferences = SharedPreferencesUtil.getInstance(mContext);
        mEditProcess.setText(mSharedPreferences.getStringPreferences(PROCESS_NAME));
        mEditAndroidProcess.setText(mSharedPreferences.getStringPreferences(ANDROID_PROCESS_NAME));
        mSetProcessName.setOnClickListener(this);
        mKillProcess.setOnClickListener(this);
        mStartStop.setOnClickListener(this);
        // Pairs with unregisterResponseListener in onDestroyView. Kill and dump replies reach
        // handlerResponse only while this registration is in place.
        SMCClient.registerResponseListener(this);

        mLeakDetctType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TctFeedback", "onItemSelected position : " + position + ", set libc.debug.leakdetect : " + position);
                // The spinner position itself is the property value, so the order of the spinner
                // entries defines the mode numbers, e.g. position 2 writes "2".
                Utils.setSystemProperties(mContext, "libc.debug.leakdetect", String.valueOf(position));
                // Success is judged by reading the property back and comparing it with the written
                // string. The read uses an empty default, so a property left unset reads as empty
                // and counts as a failure.
                if(!(String.valueOf(position).equals(Utils.getSystemProperties(mContext, "libc.debug.leakdetect", "")))) {
                    Toast.makeText(getActivity(),"Sorry, leak detect type set fail",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),"leak detect type set success",Toast.LENGTH_SHORT).show();
                }
                Log.d("TctFeedback", "onItemSelected libc.debug.leakdetect : " + Utils.getSystemProperties(mContext, "libc.debug.leakdetect", ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.set_process_name) {
            String processName = mEditProcess.getText().toString();
            // A blank field stops the action before any property or preference is touched.
            if(processName == null || processName.isEmpty()) {
                Toast.makeText(mContext, "please input the process name", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the name app_process is saved to preferences, together with the Android process
            // name. Other names are applied to the property but not remembered when the view is
            // recreated. A missing Android name only raises a toast, and the program property is
            // still set below.
            if(processName.equals("app_process")) {
                mSharedPreferences.setStringPreferences(PROCESS_NAME, processName);
                String androidProcessName = mEditAndroidProcess.getText().toString();
                if((androidProcessName == null || androidProcessName.isEmpty())) {
                    Toast.makeText(mContext, "please input the android process name", Toast.LENGTH_SHORT).show();
                } else {
                    mSharedPreferences.setStringPreferences(ANDROID_PROCESS_NAME, androidProcessName);
                }
            }
            // Like the mode, the program name is verified by reading the property back after
            // writing it.
            Utils.setSystemProperties(mContext, "libc.debug.leakdetect.program", processName);
            if(processName.equals(Utils.getSystemProperties(mContext, "libc.debug.leakdetect.program", ""))) {
                Toast.makeText(mContext, "set process name success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "set process name failed", Toast.LENGTH_SHORT).show();
            }
        }
        else if(v.getId() ==  R.id.kill_process) {
            String processName = mEditProcess.getText().toString();
            if(processName == null || processName.isEmpty()) {
                Toast.makeText(mContext, "please input the process name", Toast.LENGTH_SHORT).show();
                return;
            }
            // For app_process the kill is sent for system_server instead of the literal name
            // typed.
            if(processName.equals("app_process")) {
                killSystemServer();
            } else {
                killProcess(processName);
            }
        }
        else if(v.getId() == R.id.start_stop)  {
            String processName = mEditProcess.getText().toString();
            if(processName == null || processName.isEmpty()) {
                Toast.makeText(mContext, "please input the process name", Toast.LENGTH_SHORT).show();
                return;
            }
            // For app_process the dump targets the second field, which must not be empty, e.g.
            // app_process with system_server in the second field dumps system_server. Any other
            // name is dumped as typed.
            if(processName.equals("app_process")) {
                String mEditAndroidProcessName = mEditAndroidProcess.getText().toString();
                if((mEditAndroidProcessName == null || mEditAndroidProcessName.isEmpty())) {
                    Toast.makeText(mContext, "please input the android process name", Toast.LENGTH_SHORT).show();
                    return;
                }
                dumpProcess(mEditAndroidProcessName);
            } else {
                dumpProcess(processName);
            }
        }

    }

    private void killSystemServer() {
        killProcess("system_server");
    }

    /**
     * The outcome toast comes from handlerResponse, not from this call.
     */
    private void killProcess(String processName) {
        SMCClient.killProcess(processName);
    }

    private void dumpProcess(String processName) {
        SMCClient.dumpProcess(processName);
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that constructs the fragment. handleMessage only shows toasts and ignores unknown codes.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case KILL_PROCESS_SUCCESS:
                    Log.i(TAG, "KILL_PROCESS_SUCCESS");
                    Toast.makeText(mContext, "Kill Process Successfull", Toast.LENGTH_SHORT).show();
                    break;
                case KILL_PROCESS_FAILED:
                    Log.i(TAG, "KILL_PROCESS_FAILED");
                    Toast.makeText(mContext, "Kill Process failed", Toast.LENGTH_SHORT).show();
                    break;
                case DUMP_PROCESS_SUCCESS:
                    Log.i(TAG, "DUMP_PROCESS_SUCCESS");
                    Toast.makeText(mContext, "dump Process Successfull", Toast.LENGTH_SHORT).show();
                    break;
                case DUMP_PROCESS_FAILED:
                    Log.i(TAG, "DUMP_PROCESS_FAILED");
                    Toast.makeText(mContext, "dump Process failed", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void handlerResponse(byte command, byte subcommand, String result) {
        // Kill and dump replies share the CMD_DUMP command and are told apart by subcommand; any
        // other command or subcommand is ignored. A reply counts as success only if its text
        // contains "Command success", so any other text reports failure.
        if(command == SMCClient.CMD_DUMP && subcommand == SMCClient.SUB_KILL_PROCESS) {
            if(result.contains("Command success")) {
                mhandler.sendEmptyMessage(KILL_PROCESS_SUCCESS);
            } else {
                mhandler.sendEmptyMessage(KILL_PROCESS_FAILED);
            }
        }
        else if(command == SMCClient.CMD_DUMP && subcommand == SMCClient.SUB_DUMP_PROCESS) {
            if(result.contains("Command success")) {
                mhandler.sendEmptyMessage(DUMP_PROCESS_SUCCESS);
            } else {
                mhandler.sendEmptyMessage(DUMP_PROCESS_FAILED);
            }
        }
    }

    @Override
    public void onDestroyView() {
        SMCClient.unregisterResponseListener(this);
        // Pending result messages are dropped, so no toast is raised after the view is gone.
        // Unregistering comes first, so handlerResponse is no longer reached through this
        // registration before the queue is cleared.
        try {
            mhandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }
}
