/*
 * Starts and stops temperature logging through static SMCClient calls, with a sample time the user
 * types and that is kept in preferences. A click posts start or stop to a handler, whose message
 * calls SMCClient; the replies arrive in handlerResponse. handlerResponse sets perfLoggingRunning
 * from the reply text and posts MSG_UPDATE_STATUS so the button label and input are redrawn.
 * onResume asks for the current status with toasts suppressed, and a click turns them back on. The
 * response listener lives from onViewCreated to onDestroyView.
 */
package com.ralsalia.feedback.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;

public class TemperatureCatch extends Fragment implements View.OnClickListener, SMCClient.SMCDCommandListen {

    private static final String TAG = "TCTF_TemperatureCatch";

    private static final int MSG_PERF_START = 0;
    private static final int MSG_PERF_STOP = 1;
    private static final int MSG_UPDATE_STATUS = 2;

    /**
     * Written only in handlerResponse; onClick reads it to choose between start and stop.
     */
    private boolean perfLoggingRunning = false;

    private static final String SOCKET_NAME = "tctd";

    private Button mButton;
    private EditText mSampleTime;
    /**
     * Used when the stored sample time is an empty string.
     */
    private static final String DEFAULT_TEMP_SAMPLE_TIME = "65";
    private static final String TEMP_SAMPLE_TIME = "temp_sample";

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed fragment alive;
     * once it is collected, messages are logged and dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        public MyHandler(Fragment fragment) {
            this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment fragment = fragmentWeakReference.get();
            if (fragment == null) {
                Log.e(TAG, "fragmentWeakReference get fragment is null ");
                return;
            }
            switch (msg.what) {
            case MSG_PERF_START:
                ((TemperatureCatch) fragment).onMsgPrefSatrt();
                break;
            case MSG_PERF_STOP:
                ((TemperatureCatch) fragment).onMsgPrefStop();
                break;
            case MSG_UPDATE_STATUS:
                ((TemperatureCatch) fragment).onMsgUpdateStatus();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Set in onResume so the automatic status check redraws without a toast; each click clears it.
     */
    private boolean notShowToast = false;
    private SharedPreferencesUtil mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temperature, container, false);
        return view;
    }

    public void onMsgPrefSatrt() {
        // Saved before sending, so the same value is shown the next time the view is made.
        String sampleTime = mSampleTime.getText().toString();
        if (mPreferences != null) {
            mPreferences.saveTempSampleTime(sampleTime);
        }
        SMCClient.startTempLog(sampleTime);
    }

    public void onMsgPrefStop() {
        SMCClient.stopTempLog();
    }

    public void onMsgUpdateStatus() {
        if (perfLoggingRunning) {
            mButton.setText("Stop");
            mSampleTime.setEnabled(false);
            if (!notShowToast) {
                makeToast("perf_logging is running");
            }
        } else {
            mButton.setText("Start");
            mSampleTime.setEnabled(true);
            if (!notShowToast) {
                makeToast("perf_logging is not running");
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SMCClient.registerResponseListener(this);
        if (mPreferences == null) {
            mPreferences = SharedPreferencesUtil.getInstance(getActivity());
        }
        String sampleTime = mPreferences.readTempSampleTime();
        // An empty stored value falls back to "65".
        if ("".equals(sampleTime)) {
            sampleTime = DEFAULT_TEMP_SAMPLE_TIME;
        }
        mSampleTime = (EditText) view.findViewById(R.id.temp_sample_input);
        if (mSampleTime != null) {
            mSampleTime.setText(sampleTime);
        }
        mButton = (Button) view.findViewById(R.id.catch_begin);
        mButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.catch_begin:
            notShowToast = false;
            // The button reflects perfLoggingRunning. Only daemon replies in handlerResponse
            // change that value, not the click itself.
            if (!perfLoggingRunning) {
                mHandler.sendEmptyMessage(MSG_PERF_START);
            } else {
                mHandler.sendEmptyMessage(MSG_PERF_STOP);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        notShowToast = true;
        // Runs off the calling thread, and its answer comes back through handlerResponse as a
        // status reply.
        new Thread() {
            public void run() {
                SMCClient.getTempStatus();
            };

        }.start();
        super.onResume();
    }

    @Override
    public void handlerResponse(byte command, byte subcommand, String result) {
        // temperature responses: start, stop and status
        if (command != SMCClient.CMD_TEMPERATURE) {
            return;
        }
        if (subcommand == SMCClient.SUB_START) {
            // Only a reply containing "Command success" changes the state; a failed start or stop
            // still triggers a redraw, with a toast if one is allowed.
            if (result.contains("Command success")) {
                perfLoggingRunning = true;
            }
            Log.e(TAG, "the response of perf start command: " + result);
        } else if (subcommand == SMCClient.SUB_STOP) {
            if (result.contains("Command success")) {
                perfLoggingRunning = false;
            }
            Log.e(TAG, "the response of perf stop command: " + result);
        } else if (subcommand == SMCClient.SUB_STATUS) {
            // A status reply counts as running unless it contains "logging stop".
            if (result.contains("logging stop")) {
                perfLoggingRunning = false;
            } else {
                perfLoggingRunning = true;
            }
        }
        // Views are not touched here; the redraw is posted so it runs on the handler's thread.
        mHandler.sendEmptyMessage(MSG_UPDATE_STATUS);
    }

    private void makeToast(String text) {
        // No toast while the fragment is detached or hidden.
        if (!isAdded() || !isVisible()) {
            return;
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public String toString() {
        return this.getClass().getName();
    }

    @Override
    public void onDestroyView() {
        // Stops replies from reaching this fragment once its view is gone, and the next line drops
        // redraws that are already queued.
        SMCClient.unregisterResponseListener(this);
        try {
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }
}
