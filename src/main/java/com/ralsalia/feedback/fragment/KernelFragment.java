/*
 * Shows one start/stop button for kernel message capture through SMCClient, with a status line
 * that names the command being run. The running flag is read from SharedPreferencesUtil when the
 * view is created. It is written back after each successful start or stop, so the button and
 * status line match the last saved state when the fragment is recreated.
 */
package com.ralsalia.feedback.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

public class KernelFragment extends Fragment{

    private static final String KMSG_CMD = "cat /proc/kmsg";

    private static final String KMSG_CMD_KEY = "kmsg:";

    private Button startButton = null;

    private TextView statusTextView = null;

    private SharedPreferencesUtil mPreferences = null;

    /**
     * True while capture is taken to be running. It is loaded in initValue, so initValue must run
     * before initContentView reads it.
     */
    private boolean checkStatus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_kernel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        initValue();
        initContentView(view);
    }

    private void initValue(){
        mPreferences = SharedPreferencesUtil.getInstance(getActivity());
        checkStatus = mPreferences.readKernelCMD();
    }

    private void initContentView(View view){
        startButton = (Button)view.findViewById(R.id.kmsg_start);
        statusTextView = (TextView)view.findViewById(R.id.kmsg_status);
        // Only the labels and colours are restored here, and no call is made to SMCClient. The
        // running state comes purely from the saved flag.
        if(checkStatus){
            startButton.setText(R.string.stop);
            statusTextView.setText("Status: Running "+KMSG_CMD);
            statusTextView.setTextColor(Color.RED);
        } else {
            startButton.setText(R.string.start);
            statusTextView.setTextColor(Color.GRAY);
        }
        startButton.setOnClickListener(startListener);
    }


    View.OnClickListener startListener = new View.OnClickListener(){

        @Override
        public void onClick(View v){
            // Start is tried at most twice. The loop ends on the first true from startKmsg or
            // after the second call, e.g. false then true ends with status true after two tries.
            if(!checkStatus){
                boolean status = false;
                int restartCount = 0;
                while(!status && restartCount < 2){
                    status = SMCClient.startKmsg();
                    restartCount += 1;
                }
                if(status) {
                    checkStatus = true;
                    // The flag is saved only on success, so a failed start leaves both the field
                    // and the preferences at not running.
                    mPreferences.saveKernelCMD(checkStatus);
                    startButton.setText(R.string.stop);
                    statusTextView.setText("Status: Running "+KMSG_CMD);
                    statusTextView.setTextColor(Color.RED);
                }else {
                    Toast.makeText(getActivity(),"socket connect fail",Toast.LENGTH_LONG).show();
                }
            } else if(SMCClient.stopKmsg()){
                checkStatus = false;
                mPreferences.saveKernelCMD(checkStatus);
                startButton.setText(R.string.start);
                statusTextView.setText("Status: stop");
                statusTextView.setTextColor(Color.GRAY);
            }
        }
    };
}
