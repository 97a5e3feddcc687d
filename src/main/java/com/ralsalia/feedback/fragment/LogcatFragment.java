/*
 * Offers up to six logcat command lines as radio buttons, five fixed ones plus one extra command
 * entered by the user, and starts or stops the chosen one through SMCClient. commandSparseArray
 * maps slots 1 to 6 to command strings, and RIDGROUP maps the same slots to radio button ids at
 * index slot minus one. The radio listener keeps currentCommand equal to the checked slot.
 * Starting asks for confirmation, sets camera debug properties, and saves the slot number and
 * command in SharedPreferencesUtil. Stopping resets those properties and stops the saved command.
 * A saved slot of 0 means nothing is running, which is how the running state carries over when the
 * view is recreated.
 */
package com.ralsalia.feedback.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.Utils;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

public class LogcatFragment extends Fragment{

    /**
     * The empty command marks an unused slot; setRadioButton hides the button of any slot holding
     * it.
     */
    public static final String COMMAND_NULL = "";

    public static final String COMMAND_ONE = "logcat -v threadtime -b all";

    public static final String COMMAND_TWO = "logcat -v threadtime -b radio -b main -b system";

    public static final String COMMAND_THREE = "logcat -v threadtime -b main -b crash";

    public static final String COMMAND_FOUR = "logcat -v threadtime -b crash";

    public static final String COMMAND_FIVE = "logcat -v threadtime";

    private static final String LOGCAT_CMD_KEY = "cmd:";

    private static final String LOGCAT_CMD_MORE_KEY = "more";

    private static final String LOGCAT_ID_KEY = "cmd_id";

    /**
     * Any one of these characters anywhere in a command makes checkLogcatCommand reject it, e.g. a
     * pipe, semicolon, dollar sign, backslash, parenthesis or line break.
     */
    private static final String SHELL_META_CHARS = ";&|`$<>\\()\n\r";

    private static final int INDEX_COMMAND_ONE = 1;
    private static final int INDEX_COMMAND_TWO = 2;
    private static final int INDEX_COMMAND_THREE = 3;
    private static final int INDEX_COMMAND_FOUR = 4;
    private static final int INDEX_COMMAND_FIVE = 5;
    private static final int INDEX_COMMAND_MORE = 6;

    /**
     * Radio button ids in slot order; slot n sits at index n - 1.
     */
    private static final int [] RIDGROUP = {
            R.id.command_one, R.id.command_two, R.id.command_three,
            R.id.command_four, R.id.command_five, R.id.command_more};

    protected SparseArray<String> commandSparseArray = null;

    /**
     * Slot of the checked radio button. It stays 0 until the first check-change event fires.
     */
    private int currentCommand = 0 ;

    private String currentLogcatCommand = null;

    /**
     * Whether a logcat started here is running. It is restored from the saved slot number in
     * initContentView.
     */
    private boolean startStatus = false ;

    private Button buttonStart = null;

    private Button buttonMore = null;

    private RadioGroup radioGroup = null;

    private TextView statusTextView = null;

    private SharedPreferencesUtil mPreferences = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_logcat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        initValue();
        initContentView(view);
    }

    private void initValue(){
        mPreferences = SharedPreferencesUtil.getInstance(getActivity());
        commandSparseArray = new SparseArray<String>();
        commandSparseArray.put(1, COMMAND_ONE);
        commandSparseArray.put(2, COMMAND_TWO);
        commandSparseArray.put(3, COMMAND_THREE);
        commandSparseArray.put(4, COMMAND_FOUR);
        commandSparseArray.put(5, COMMAND_FIVE);
        String extendCommand = mPreferences.readLogcatMoreCMD();
        // The saved extra command fills slot 6 only if it is non-empty and still passes
        // checkLogcatCommand. Otherwise slot 6 holds COMMAND_NULL and its button is hidden.
        if(!extendCommand.equals("") && checkLogcatCommand(extendCommand)) {
            commandSparseArray.put(6, extendCommand);
        } else {
            commandSparseArray.put(6, COMMAND_NULL);
        }
    }

    private void initContentView(View view){
        buttonStart = (Button) view.findViewById(R.id.exec_command);
        buttonMore = (Button) view.findViewById(R.id.extend_command);
        radioGroup = (RadioGroup) view.findViewById(R.id.command_group);
        statusTextView = (TextView) view.findViewById(R.id.adb_log_status);
        // Runs for slots 1 to 6 inclusive, so every RIDGROUP entry is visited.
        for(int i=INDEX_COMMAND_ONE;i<=INDEX_COMMAND_MORE;i++){
            setRadioButton(i, view);
        }
        buttonStart.setOnClickListener(startListener);
        buttonMore.setOnClickListener(startListener);
        // The listener is attached before the restoring radioGroup.check call below. So any change
        // of checked button made by that call also updates currentCommand.
        radioGroup.setOnCheckedChangeListener(onCheckedChanged);
        int commandSelected = mPreferences.readLogcatId();
        if(commandSelected == 0){
            buttonStart.setText(R.string.start);
            radioGroup.check(RIDGROUP[0]);
            statusTextView.setTextColor(Color.GRAY);
        } else {
            startStatus = true;
            Log.e("TCTFeedback", "commandSelected: "+commandSelected);
            // A saved slot with no entry, e.g. 7, falls back to slot 1, which keeps
            // RIDGROUP[commandSelected-1] in range. Slot 6 always has an entry, though it may be
            // empty.
            if(commandSparseArray.get(commandSelected) == null){
                commandSelected = INDEX_COMMAND_ONE;
            }
            radioGroup.check(RIDGROUP[commandSelected-1]);
            buttonStart.setText(R.string.stop);
            statusTextView.setText("Status: "+commandSparseArray.get(commandSelected));
            statusTextView.setTextColor(Color.RED);
        }
    }

    private void setRadioButton(int id, View view){
        RadioButton logcatRadioButton = (RadioButton) view.findViewById(RIDGROUP[id-1]);
        String command = commandSparseArray.get(id);
        // Only slot 6 can be empty here, since slots 1 to 5 hold fixed non-empty strings.
        if(command.equals(COMMAND_NULL)){
            logcatRadioButton.setVisibility(View.GONE);
        } else {
            logcatRadioButton.setText(command);
            logcatRadioButton.setVisibility(View.VISIBLE);
        }
    }

    RadioGroup.OnCheckedChangeListener onCheckedChanged = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId){
            // Ids outside RIDGROUP leave currentCommand unchanged.
            switch(checkedId){
                case R.id.command_one:
                    currentCommand = INDEX_COMMAND_ONE;
                    break;
                case R.id.command_two:
                    currentCommand = INDEX_COMMAND_TWO;
                    break;
                case R.id.command_three:
                    currentCommand = INDEX_COMMAND_THREE;
                    break;
                case R.id.command_four:
                    currentCommand = INDEX_COMMAND_FOUR;
                    break;
                case R.id.command_five:
                    currentCommand = INDEX_COMMAND_FIVE;
                    break;
                case R.id.command_more:
                    currentCommand = INDEX_COMMAND_MORE;
                    break;
            }
        }
    };

    View.OnClickListener startListener = new View.OnClickListener(){

        @Override
        public void onClick(View v){
            switch(v.getId()){
                case R.id.exec_command:
                    // Only starting goes through the confirmation dialog; stopping runs at once.
                    if(!startStatus){
                        execConfirm();
                    } else {
                        execCommand();
                    }
                    break;
                case R.id.extend_command:
                    extendComand();
                    break;
                default:
                    break;
            }
        }
    };

    private void execConfirm(){
        AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setTitle("Are you sure?");
        ad.setCancelable(true);
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                execCommand();
            }
        });
        ad.show();
    }

    private void execCommand(){
        // Looked up from the slot checked now. In the stop branch this value is only logged, since
        // the stop uses the saved command.
        currentLogcatCommand = commandSparseArray.get(currentCommand);
        Log.d("LogcatFragment", "currentLogcatCommand : " + currentLogcatCommand + "   currentCommand : " + currentCommand);
        if(!startStatus) {
            Utils.setSystemProperties(getContext(), "persist.camera.hal.debug", "3");
            Utils.setSystemProperties(getContext(), "persist.camera.mct.debug", "0");
            Utils.setSystemProperties(getContext(), "persist.camera.pproc.debug.mask", "0");
            boolean status = false;
            int restartCount = 0;
            // At most two start attempts are made, ending at the first true result.
            while(!status && restartCount < 2){
                status = SMCClient.startLogcat(currentLogcatCommand);
                restartCount += 1;
            }
            if(status){
                startStatus = true;
                // Both the slot number and the command text are saved. The slot drives the restore
                // in initContentView, and the text is what the stop branch passes to stopLogcat.
                mPreferences.saveLogcatId(currentCommand);
                mPreferences.saveLogcatCMD(currentLogcatCommand);
                buttonStart.setText(R.string.stop);
                statusTextView.setText("Status: Running " + currentLogcatCommand);
                statusTextView.setTextColor(Color.RED);
            }else {
                Toast.makeText(getActivity(),"socket connect fail",Toast.LENGTH_LONG).show();
            }
        } else {
            //close logcat what we open
            Utils.setSystemProperties(getContext(), "persist.camera.hal.debug", "0");
            Utils.setSystemProperties(getContext(), "persist.camera.mct.debug", "0");
            Utils.setSystemProperties(getContext(), "persist.camera.pproc.debug.mask", "0");
            // If the stop fails, the properties are already reset but the running state is kept.
            // The command that was started is stopped, whichever button is checked now.
            if(SMCClient.stopLogcat(mPreferences.readLogcatCMD())){
                startStatus = false;
                // Slot 0 is the not-running marker that initContentView checks.
                mPreferences.saveLogcatId(0);
                mPreferences.saveLogcatCMD(null);
                buttonStart.setText(R.string.start);
                statusTextView.setText("Status: stop");
                statusTextView.setTextColor(Color.GRAY);
            }
        }
    }

    private void extendComand(){
        View localView = LayoutInflater.from(getActivity()).inflate(R.layout.extend_logcat_cmd, null);
        final EditText mEditText = (EditText) localView.findViewById(R.id.extend_content);
        final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setView(localView);
        ad.setTitle(R.string.input_command);
        ad.setCancelable(true);
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                // Input is trimmed first, so spaces before logcat do not make the first-word test
                // fail.
                String command = mEditText.getText().toString().trim();
                if(checkLogcatCommand(command)){
                    mPreferences.saveLogcatMoreCMD(command);
                    RadioButton extendRadioButton = (RadioButton) getActivity().findViewById(RIDGROUP[5]);
                    extendRadioButton.setText(command);
                    commandSparseArray.put(6, command);
                    // The slot 6 entry is updated before this call. Checking the button then
                    // reaches onCheckedChanged, which sets currentCommand to 6, so the new command
                    // is the one the next start uses.
                    extendRadioButton.setChecked(true);
                    extendRadioButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(),"Input Incorrect",Toast.LENGTH_LONG).show();
                }
            }
        });
        ad.show();
    }

    //check logcat command
    public boolean checkLogcatCommand(String command){
        // The first space-separated word must be exactly logcat. E.g. "logcat -b main" passes this
        // step, while "logcat;ls" fails because its first word is "logcat;ls". An empty string
        // also fails, since its first word is empty.
        String [] command_list = command.split(" ");
        if(!command_list [0].equals("logcat")){
            return false;
        }
        // Every character is then checked against SHELL_META_CHARS, e.g. "logcat -v time | grep x"
        // passes the first step but is rejected at the pipe.
        for(int i = 0; i < command.length(); i++){
            if(SHELL_META_CHARS.indexOf(command.charAt(i)) >= 0){
                return false;
            }
        }
        return true;
    }
}
