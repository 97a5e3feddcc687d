/*
 * Starts and stops a kernel trace through SMCClient, using a chosen event list (power, performance
 * or a user-built custom list), a buffer size, a duration and a start delay. A tap on the trace
 * button checks the inputs and runs a one-second countdown on mhandler. When the countdown ends,
 * the start request goes out on a worker thread. SMCClient answers through handlerResponse, which
 * only posts UPDATE_UI_* messages, so every widget change happens inside handleMessage.
 * Preferences keep the inputs, the category bitmask, the custom title and list, and the running
 * flag, so initView can rebuild the right state later.
 */
package com.ralsalia.feedback.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.SystemPropertiesManager;
import com.ralsalia.feedback.client.SMCClient;
import com.ralsalia.feedback.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class TraceFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, SMCClient.SMCDCommandListen {
    private static final String TAG = "TraceFragment";
    /**
     * Message codes for mhandler. Each code selects one block in handleMessage that sets a whole
     * UI state, so callers on any thread only post a code.
     */
    private static final int UPDATE_UI_SHOW_TOAST = 0;
    private static final int UPDATE_UI_PREPARING = 1;
    private static final int UPDATE_UI_SUCCESS = 2;
    private static final int UPDATE_UI_FAILED = 3;
    private static final int UPDATE_UI_STOP = 4;
    private static final int UPDATE_UI_TIMER = 5;

    /**
     * Root that pathList reads for autocomplete. Its subdirectories become the first suggestions,
     * and a category's own subdirectories are offered after the user types a colon.
     */
    private final static String PATH_EVENT_CATEGORY = "/sys/kernel/debug/tracing/events";

    private TextView txtTraceStatus;
    private EditText edtTime;
    private EditText edtBufSize;
    private EditText edtDelay;
    private Button btnTrace;
    private Button btnTraceMore;

    /**
     * Rebuilt on each tap of btnTraceMore. The text watcher, the Done-key listener and
     * updateMulatcmpAdpt all reach the open dialog through this field.
     */
    private DlgCustomInitView dlgCustomInitView;

    private RadioGroup radiogrp;
    private RadioButton radioPower;
    private RadioButton radioPerformance;
    private RadioButton radioMore;

    private String strRadioCustom;
    private ArrayList<String> strCMDListPower;
    private ArrayList<String> strCMDListPerform;
    private ArrayList<String> strCMDListCustom = null;
    private ArrayList<String> strTracingCategory;
    /**
     * Entry i mirrors bit i of iCategoryChecked. For example, entries 0 and 2 checked match a mask
     * of 0b101 = 5.
     */
    private boolean[] bCategoryChecked;
    private int iCategoryChecked = 0;

    /**
     * True from a success reply to a start until a success reply to a stop. btnTrace reads it to
     * decide whether a tap starts or stops.
     */
    boolean bCMDRunning = false;
    /**
     * A positive value is the number of countdown seconds left, and 0 means idle. It is a field
     * rather than a local so that initView can resume a countdown on a rebuilt view.
     */
    int iDelay = 0;

    private SharedPreferencesUtil mPreferences;

    /**
     * Handler() binds to the looper of the thread that builds the fragment. Worker threads and
     * SMCClient callbacks only post here, and every view change runs in this method.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI_SHOW_TOAST: {
                    // obj is the raw reply string that handlerResponse passes along.
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                case UPDATE_UI_PREPARING: {
                    // Every input, btnTrace included, is locked while a start or stop is in
                    // flight, so no second command can be issued until a reply arrives.
                    btnTrace.setEnabled(false);
                    btnTraceMore.setEnabled(false);
                    txtTraceStatus.setText(getResources().getText(R.string.trace_preparing));
                    txtTraceStatus.setTextColor(Color.BLUE);
                    edtTime.setEnabled(false);
                    edtBufSize.setEnabled(false);
                    edtDelay.setEnabled(false);
                    radioPower.setEnabled(false);
                    radioPerformance.setEnabled(false);
                    radioMore.setEnabled(false);
                    break;
                }
                case UPDATE_UI_SUCCESS: {
                    // The start has its answer, so a rebuilt view no longer shows it pending.
                    iDelay = 0;
                    bCMDRunning = true;
                    btnTrace.setText(getResources().getText(R.string.trace_stop));
                    btnTrace.setEnabled(true);
                    btnTraceMore.setEnabled(false);
                    txtTraceStatus.setText(getResources().getText(R.string.trace_status_start));
                    txtTraceStatus.setTextColor(Color.GREEN);
                    edtTime.setEnabled(false);
                    edtBufSize.setEnabled(false);
                    edtDelay.setEnabled(false);
                    radioPower.setEnabled(false);
                    radioPerformance.setEnabled(false);
                    radioMore.setEnabled(false);
                    // The running flag is persisted so that a later view, built by initValue and
                    // initView, shows the stop button while the trace runs.
                    mPreferences.saveTraceStatus(true);
                    NotifyManager.notifySystrace();
                    break;
                }
                case UPDATE_UI_STOP: {
                    bCMDRunning = false;
                    btnTrace.setText(getResources().getText(R.string.trace_start));
                    btnTrace.setEnabled(true);
                    btnTraceMore.setEnabled(true);
                    txtTraceStatus.setText(getResources().getText(R.string.trace_status_stop));
                    txtTraceStatus.setTextColor(Color.GRAY);
                    edtTime.setEnabled(true);
                    edtBufSize.setEnabled(true);
                    edtDelay.setEnabled(true);
                    radioPower.setEnabled(true);
                    radioPerformance.setEnabled(true);
                    radioMore.setEnabled(true);
                    // This clears the persisted flag and the notification posted by the success
                    // case.
                    mPreferences.saveTraceStatus(false);
                    NotifyManager.cancelSystrace();
                    break;
                }
                case UPDATE_UI_FAILED: {
                    // Only the status text and btnTrace change. bCMDRunning and the other inputs
                    // keep their prior state, so the button keeps its previous start or stop
                    // meaning.
                    iDelay = 0;
                    txtTraceStatus.setText(getResources().getText(R.string.trace_status_failed));
                    txtTraceStatus.setTextColor(Color.RED);
                    btnTrace.setEnabled(true);
                    break;
                }
                case UPDATE_UI_TIMER: {
                    // obj is the remaining seconds as an Integer, posted by runnableUpdateTimer or
                    // initView.
                    txtTraceStatus.setText(getResources().getText(R.string.trace_delay) + msg.obj.toString()
                                        + getResources().getText(R.string.trace_txt_time_seconds));
                    txtTraceStatus.setTextColor(Color.BLUE);
                    btnTrace.setEnabled(false);
                    break;
                }
            }
        }
    };

    /**
     * Posted by execTracingStart to run iDuration seconds after a successful start request. It
     * runs on mhandler's thread, and removeCallbacks drops any other queued copy of itself.
     */
    Runnable runnableStopTracing = new Runnable() {
        @Override
        public void run() {
            execTracingStop();
            mhandler.removeCallbacks(this);
        }
    };

    /**
     * Each run with iDelay above 0 shows the new count and reposts itself one second later. With a
     * delay of 3, the tap schedules the first run at 1 s, which shows 2; 2 s shows 1; 3 s shows 0;
     * at 4 s the else branch starts the trace. The start therefore comes delay + 1 seconds after
     * the tap.
     */
    Runnable runnableUpdateTimer = new Runnable() {
        @Override
        public void run() {
            if (iDelay > 0) {
                iDelay--;
                Message msg = mhandler.obtainMessage(UPDATE_UI_TIMER, iDelay);
                mhandler.sendMessage(msg);
                mhandler.postDelayed(runnableUpdateTimer, 1000);
            }  else {
                // iDelay goes to -1 here and stays there until the start's answer. initView reads
                // -1 as a start already dispatched and shows the preparing state.
                iDelay--;
                mhandler.sendEmptyMessage(UPDATE_UI_PREPARING);

                (new Thread() {
                    @Override
                    public void run() {
                        // The duration text is parsed here and passed on. A duration of 0 starts a
                        // trace with no timed stop, because execTracingStart only posts the stop
                        // for values above 0.
                        execTracingStart(Integer.valueOf(edtTime.getText().toString()));
                    }
                }).start();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trace, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initValue must run first, because initView reads mPreferences, strRadioCustom and
        // bCMDRunning that it sets.
        initValue();
        initView(view);
    }

    private void initValue() {
        // The three lists come from string-array resources. The category names are the labels of
        // the performance dialog, and their order fixes which bit each one owns in the mask.
        strTracingCategory = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.trace_tracing_category)));
        strCMDListPower = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.trace_tracing_list_power)));
        strCMDListPerform = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.trace_tracing_list_perform)));

        // Registration lets handlerResponse receive start and stop replies. onDestroyView undoes
        // it.
        SMCClient.registerResponseListener(this);
        mPreferences = SharedPreferencesUtil.getInstance(getActivity());
        bCategoryChecked = new boolean[strTracingCategory.size()];
        iCategoryChecked = mPreferences.getTraceCatgryPfrm();
        // The saved mask is turned back into the checkbox array. Bits at or above the category
        // count are ignored.
        for (int i = 0; i < strTracingCategory.size(); i++) {
            bCategoryChecked[i] = ((1 << i) & iCategoryChecked) != 0;
        }
        // Restored from preferences, so a trace started from an earlier view still shows as
        // running.
        bCMDRunning = mPreferences.getTraceStatus();
        strRadioCustom = mPreferences.getTraceRadioCustom();
        strCMDListCustom = mPreferences.getTraceRadioCustomEvents();
        Log.d(TAG, "initValue: strCMDListCustom Size : " + strCMDListCustom.size());
    }

    private void initView(View view) {
        txtTraceStatus = (TextView)view.findViewById(R.id.txt_trace_status);

        btnTrace = (Button)view.findViewById(R.id.btn_trace);
        btnTrace.setOnClickListener(this);

        btnTraceMore = (Button)view.findViewById(R.id.btn_trace_more);
        btnTraceMore.setOnClickListener(this);

        edtTime = (EditText)view.findViewById(R.id.edt_trace_time);
        // Saved values are only written into the fields when positive. Otherwise the layout's own
        // content stays.
        int iTime = mPreferences.getTraceTime();
        if (iTime > 0) {
            edtTime.setText(String.valueOf(iTime));
        }

        edtBufSize = (EditText)view.findViewById(R.id.edt_trace_buf_size);
        int iBufSize = mPreferences.getTraceBufSize();
        if (iBufSize > 0) {
            edtBufSize.setText(String.valueOf(iBufSize));
        }

        edtDelay = (EditText)view.findViewById(R.id.edt_trace_delay);
        int iDelayTime = mPreferences.getTraceDelay();
        if (iDelayTime > 0) {
            edtDelay.setText(String.valueOf(iDelayTime));
        }

        radiogrp = (RadioGroup)view.findViewById(R.id.radiogrp_trace);

        radioPower = (RadioButton)view.findViewById(R.id.radio_trace_power);
        // Only radioPerformance has a click listener, which opens the category dialog. All three
        // radios show their event list on a long press.
        radioPower.setOnLongClickListener(this);

        radioPerformance = (RadioButton)view.findViewById(R.id.radio_trace_performance);
        radioPerformance.setOnClickListener(this);
        radioPerformance.setOnLongClickListener(this);

        radioMore = (RadioButton)view.findViewById(R.id.radio_trace_customcmd);
        radioMore.setOnLongClickListener(this);

        // The custom radio is only made visible once a title has been saved.
        if (!strRadioCustom.isEmpty()) {
            radioMore.setText(strRadioCustom);
            radioMore.setVisibility(View.VISIBLE);
        }

        // A countdown or a pending start survives a view rebuild on the same fragment, because
        // iDelay is a field. onDestroyView removed the queued countdown runnable, so it is posted
        // again here. The order of checks puts a countdown or a pending start ahead of the saved
        // running flag.
        if (iDelay > 0) {
            Message msg = mhandler.obtainMessage(UPDATE_UI_TIMER, iDelay);
            mhandler.sendMessage(msg);
            mhandler.postDelayed(runnableUpdateTimer, 1000);
        } else if (iDelay == -1){
            mhandler.sendEmptyMessage(UPDATE_UI_PREPARING);
        } else if (bCMDRunning) {
            mhandler.sendEmptyMessage(UPDATE_UI_SUCCESS);
        } else if (!bCMDRunning) {
            mhandler.sendEmptyMessage(UPDATE_UI_STOP);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_trace_performance: {
                // The dialog edits bCategoryChecked in place as boxes are ticked. Only OK rebuilds
                // the mask and saves it.
                Dialog dlg = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.trace_perform_category_title)
                        .setIcon(R.drawable.ic_launcher)
                        .setMultiChoiceItems(strTracingCategory.toArray(new String[strTracingCategory.size()]), bCategoryChecked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                bCategoryChecked[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The mask is rebuilt from scratch. For example, entries 1 and 3
                                // checked give 2 | 8 = 10.
                                iCategoryChecked = 0;

                                for (int j = 0; j < bCategoryChecked.length; j++) {
                                    if (bCategoryChecked[j]) {
                                        iCategoryChecked |= (1 << j);
                                    }
                                }

                                mPreferences.saveTraceCatgryPfrm(iCategoryChecked);
                            }
                        })
                        .setNegativeButton(R.string.dialog_btn_cancel, null).create();
                dlg.show();
                break;
            }

            case R.id.btn_trace:
                if (bCMDRunning) {
                    // A timed stop still queued would end the next trace early.
                    mhandler.removeCallbacks(runnableStopTracing);
                    // The stop request runs off this thread. The UI stays in the preparing state
                    // until handlerResponse reports the result, or execTracingStop posts a
                    // failure.
                    mhandler.sendEmptyMessage(UPDATE_UI_PREPARING);
                    (new Thread() {
                        @Override
                        public void run() {
                            execTracingStop();
                        }
                    }).start();
                } else {
                    // Checks run in this order: buffer empty, buffer outside 1024..102400,
                    // duration empty, duration above 120, delay empty, delay above 300. The first
                    // that fails shows its warning, and nothing starts.
                    if (edtBufSize.getText().toString().isEmpty()) {
                        showWarningDlg(getContext(), R.string.dialog_title_warning, R.string.trace_tips_buffer_null);
                    }

                    else if ((Integer.valueOf(edtBufSize.getText().toString()) < 1024)
                            || (Integer.valueOf(edtBufSize.getText().toString()) > 102400)) {
                        showWarningDlg(getContext(), R.string.dialog_title_warning, R.string.trace_tips_buffer_over);
                    }

                    else if (edtTime.getText().toString().isEmpty()) {
                        showWarningDlg(getContext(), R.string.dialog_title_warning, R.string.trace_tips_duratiop_null);
                    }

                    else if (Integer.valueOf(edtTime.getText().toString()) > 120) {
                        showWarningDlg(getContext(), R.string.dialog_title_warning, R.string.trace_tips_duration_over);
                    }

                    else if (edtDelay.getText().toString().isEmpty()) {
                        showWarningDlg(getContext(), R.string.dialog_title_warning, R.string.trace_tips_delay_null);
                    }

                    else if (Integer.valueOf(edtDelay.getText().toString()) > 300) {
                        showWarningDlg(getContext(), R.string.dialog_title_warning, R.string.trace_tips_delay_over);
                    }

                    else {
                        // The delay is saved here. The duration and buffer size are saved later,
                        // in execTracingStart.
                        iDelay = Integer.valueOf(edtDelay.getText().toString());
                        mPreferences.saveTraceDelay(iDelay);
                        // The first countdown tick runs one second from now. A second tap in that
                        // second restarts the countdown rather than running a second one.
                        mhandler.removeCallbacks(runnableUpdateTimer);
                        mhandler.postDelayed(runnableUpdateTimer, 1000);
                    }
                }
                break;
            case R.id.btn_trace_more: {
                // A fresh helper each time, so the dialog opens with the current custom list and
                // title.
                dlgCustomInitView = new DlgCustomInitView(getActivity());

                Dialog dlgCustom = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.trace_custom_view_title)
                        .setIcon(R.drawable.ic_launcher)
                        .setView(dlgCustomInitView.viewCustom)
                        .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With an empty title nothing is saved. Entries already added by
                                // the watcher or the Done key stay in the in-memory list only.
                                if (dlgCustomInitView.edtTitle.getText().toString().isEmpty()) {
                                    showWarningDlg(dlgCustomInitView.viewCustom.getContext(), R.string.dialog_title_warning, R.string.trace_tips_title_null);
                                }else {
                                    // Text still left in the autocomplete field is split and
                                    // appended before the list is saved.
                                    itemStringOpt(dlgCustomInitView.mulatcmpItem.getText().toString());
                                    mPreferences.saveTraceRadioCustomEvents(strCMDListCustom);

                                    strRadioCustom = dlgCustomInitView.edtTitle.getText().toString();
                                    radioMore.setText(strRadioCustom);
                                    radioMore.setVisibility(View.VISIBLE);
                                    mPreferences.saveTraceRadioCustom(strRadioCustom);
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_btn_cancel, null).create();
                dlgCustom.show();
                break;
            }

            default:
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.radio_trace_performance: {
                // The list a start with this option would send, shown read-only. The null item
                // listener makes entries do nothing when tapped.
                ArrayAdapter<String> arrAdptPerform = new ArrayAdapter<>(getContext(), R.layout.item_trace_custom, strCMDListPerform);

                Dialog dlgPerform = new AlertDialog.Builder(getContext())
                        .setTitle(radioPerformance.getText())
                        .setIcon(R.drawable.ic_launcher)
                        .setAdapter(arrAdptPerform, null)
                        .setNegativeButton(R.string.dialog_btn_ok, null).create();
                dlgPerform.show();
                break;
            }

            case R.id.radio_trace_power: {
                ArrayAdapter<String> arrAdptPower = new ArrayAdapter<>(getContext(), R.layout.item_trace_custom, strCMDListPower);

                Dialog dlgPower = new AlertDialog.Builder(getContext())
                        .setTitle(radioPower.getText())
                        .setIcon(R.drawable.ic_launcher)
                        .setAdapter(arrAdptPower, null)
                        .setNegativeButton(R.string.dialog_btn_ok, null).create();
                dlgPower.show();
                break;
            }

            case R.id.radio_trace_customcmd: {
                // This wraps the live custom list, so it shows entries added or removed in the
                // custom dialog, even if they have not been saved yet.
                ArrayAdapter<String> arrRadioAdptCustom = new ArrayAdapter<>(getContext(), R.layout.item_trace_custom, strCMDListCustom);
                Log.d(TAG, "onLongClick: strCMDListCustom Size : " + strCMDListCustom.size());

                Dialog dlgcustom = new AlertDialog.Builder(getContext())
                        .setTitle(radioMore.getText())
                        .setIcon(R.drawable.ic_launcher)
                        .setAdapter(arrRadioAdptCustom, null)
                        .setNegativeButton(R.string.dialog_btn_ok, null).create();
                dlgcustom.show();
                break;
            }
            default:
                break;
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Builds the custom-command dialog body. It holds the list of current custom events, the title
     * field, and an autocomplete field that suggests event directories. Entries typed into that
     * field are split by itemStringOpt into strCMDListCustom.
     */
    class DlgCustomInitView {
        ArrayAdapter<String> arrAdptCustom = null;
        ArrayAdapter<String> arrAdptCustomMulAtcmp = null;
        ArrayList<String> strPathMulAtcmp = null;

        EditText edtTitle;
        ListView listView;
        View viewCustom;
        MultiAutoCompleteTextView mulatcmpItem;

        @SuppressLint("InflateParams")
        DlgCustomInitView(Activity activity){
            viewCustom =  activity.getLayoutInflater().inflate(R.layout.view_trace_custom_command, null);
            strPathMulAtcmp = pathList(PATH_EVENT_CATEGORY);

            // This adapter wraps strCMDListCustom itself. Adds and removals show after
            // notifyDataSetChanged, with no copy to keep in step.
            arrAdptCustom = new ArrayAdapter<>(viewCustom.getContext(), R.layout.item_trace_custom, strCMDListCustom);
            arrAdptCustomMulAtcmp = new ArrayAdapter<>(viewCustom.getContext(), R.layout.item_trace_custom, strPathMulAtcmp);

            Log.d(TAG, "onClick: strCMDListCustom Size : " + strCMDListCustom.size());

            listView = (ListView)viewCustom.findViewById(R.id.listview_trace_custom);
            listView.setAdapter(arrAdptCustom);
            // A long press asks for confirmation before removing the entry from the shared list.
            // The removal is only persisted when the outer dialog's OK saves the list.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    Dialog dlg = new AlertDialog.Builder(viewCustom.getContext())
                            .setTitle(R.string.dialog_title_warning)
                            .setIcon(R.drawable.ic_shield)
                            .setMessage(getResources().getText(R.string.trace_tips_delete_warn) + strCMDListCustom.get(position))
                            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    strCMDListCustom.remove(position);
                                    arrAdptCustom.notifyDataSetChanged();
                                }
                            }).setNegativeButton(R.string.dialog_btn_cancel, null).create();
                    dlg.show();
                    return false;
                }
            });

            edtTitle = (EditText)viewCustom.findViewById(R.id.edt_trace_custom_title);
            if (!strRadioCustom.isEmpty()) {
                edtTitle.setText(strRadioCustom);
            }

            mulatcmpItem = (MultiAutoCompleteTextView)viewCustom.findViewById(R.id.mulatcmp_trace_custom_item);
            mulatcmpItem.setAdapter(arrAdptCustomMulAtcmp);
            // With ':' as separator, the suggestion matched is the text after the last colon.
            // Picking a category appends ':' through the one-argument tokenizer.
            mulatcmpItem.setTokenizer(new setMulTokenizer(':'));
            mulatcmpItem.setOnEditorActionListener(new ctmMulcmpEditorActionListener());
            mulatcmpItem.addTextChangedListener(new ctmMulcmpTextWatcher());

            mulatcmpItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
        }

        /**
         * Called after strPathMulAtcmp has been swapped for a new list. A new adapter wraps the
         * new list and is set on mulatcmpItem so that suggestions follow it.
         */
        void updateMulatcmpAdpt() {
            arrAdptCustomMulAtcmp.clear();
            arrAdptCustomMulAtcmp = new ArrayAdapter<>(dlgCustomInitView.arrAdptCustomMulAtcmp.getContext(), R.layout.item_trace_custom, dlgCustomInitView.strPathMulAtcmp);
            arrAdptCustomMulAtcmp.notifyDataSetChanged();
            mulatcmpItem.setAdapter(dlgCustomInitView.arrAdptCustomMulAtcmp);
        }
    }

    /**
     * Splits the autocomplete text on charS and appends mString when a suggestion is picked. The
     * one-argument form appends the separator itself, so picking "sched" gives "sched:". The
     * two-argument form with " " appends a space instead.
     */
    class setMulTokenizer implements MultiAutoCompleteTextView.Tokenizer{
        private char charS;
        private String mString;

        setMulTokenizer(char charS){
            this.charS = charS;
            mString = String.valueOf(charS);
        }

        setMulTokenizer(char charS, String mString) {
            this.charS = charS;
            this.mString = mString;
        }

        /**
         * Scans back to just after the previous separator, then skips leading spaces. For
         * "sched:sw" with the cursor at 8, the scan stops at index 6, so "sw" is the token
         * matched.
         */
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != charS) {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }
            return i;
        }

        /**
         * Returns the index of the next separator at or after the cursor, or the text length if
         * there is none.
         */
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();
            while (i < len) {
                if (text.charAt(i) == charS) {
                    return i;
                } else {
                    i++;
                }
            }
            return len;
        }

        /**
         * Trailing spaces are ignored when checking for a separator already present. In that case
         * the text is returned as is; otherwise mString is appended, and any spans are copied so
         * their formatting survives.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == charS) {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + mString);
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + mString;
                }
            }
        }
    }

    /**
     * On Done, the whole field is split into entries, the list view is refreshed and the field is
     * cleared. Returning false lets the default Done handling run too.
     */
    class ctmMulcmpEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE: {
                    itemStringOpt(v.getText().toString());
                    dlgCustomInitView.arrAdptCustom.notifyDataSetChanged();
                    v.setText("");
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }

    class ctmMulcmpTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText("") below re-enters this method with empty text. This early return stops
            // that call from doing anything.
            if (s.toString().isEmpty()) {
                return;
            }

            String tmp = s.toString();

            // Typing "sched:" lists the subdirectories of events/sched and switches the tokenizer
            // to append a space. The text before the first colon picks the directory, so "a:b:"
            // lists events/a.
            if (tmp.endsWith(":")) {
                dlgCustomInitView.strPathMulAtcmp.clear();
                dlgCustomInitView.strPathMulAtcmp = pathList(PATH_EVENT_CATEGORY + "/" + (tmp.isEmpty() ? "" : tmp.substring(0, tmp.indexOf(':'))));
                dlgCustomInitView.updateMulatcmpAdpt();
                dlgCustomInitView.mulatcmpItem.setTokenizer(new setMulTokenizer(':',  " "));
            }

            // A space, comma or semicolon ends an entry. Picking "sched_switch" after "sched:"
            // gives "sched:sched_switch ", which lands here. The field is cleared, suggestions and
            // tokenizer go back to categories, and the text is split into the list.
            if (tmp.endsWith(" ") || tmp.endsWith(",") || tmp.endsWith(";")) {
                dlgCustomInitView.mulatcmpItem.setText("");
                dlgCustomInitView.strPathMulAtcmp.clear();
                dlgCustomInitView.strPathMulAtcmp = pathList(PATH_EVENT_CATEGORY);
                dlgCustomInitView.updateMulatcmpAdpt();
                dlgCustomInitView.mulatcmpItem.setTokenizer(new setMulTokenizer(':'));

                itemStringOpt(tmp);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Returns the names of the directories directly under path. If the path cannot be listed,
     * File.list returns null and the result is empty.
     */
    private ArrayList<String> pathList(String path) {
        ArrayList<String> pathList = new ArrayList<>();
        String tmp[] = new File(path).list();

        if (tmp == null) {
            return pathList;
        }

        for (String str : tmp) {
            if (str.equals(".")
                    || str.equals("..")
                    || !new File(path + "/" + str).isDirectory()) {
                continue;
            }
            pathList.add(str);
        }

        for (String str : pathList) {
            Log.d(TAG, "pathList: " + str);
        }
        return pathList;
    }

    /**
     * Splits on a space, comma or semicolon and appends each non-empty piece, duplicates included.
     * "a:b, c:d" splits into "a:b", "" and "c:d", so two entries are added. It returns false only
     * for empty input.
     */
    private boolean itemStringOpt(String item) {
        if (item.isEmpty()) {
            return false;
        }

        String tmp[] = item.split(" |,|;");

        for (String str : tmp) {
            if (!str.isEmpty()) {
                strCMDListCustom.add(str);
            }
        }

        return true;
    }

    /**
     * This may run on any thread SMCClient uses, so it only posts messages. Subcommand 0x42 with a
     * success marker leads to the running state, and 0x43 leads to the stopped state. Every reply
     * to these two shows a toast, even one with neither marker.
     */
    @Override
    public void handlerResponse(byte command, byte subcommand, String result) {
        if (command == 0x61 && subcommand == 0x42) {
            if (result.contains("Command Failed")) {
                mhandler.sendEmptyMessage(UPDATE_UI_FAILED);
            }

            if (result.contains("Command success")) {
                mhandler.sendEmptyMessage(UPDATE_UI_SUCCESS);
            }

            Message msg = mhandler.obtainMessage(UPDATE_UI_SHOW_TOAST, result);
            mhandler.sendMessage(msg);
        }

        if (command == 0x61 && subcommand == 0x43) {
            if (result.contains("Command Failed")) {
                mhandler.sendEmptyMessage(UPDATE_UI_FAILED);
            }

            if (result.contains("Command success")) {
                mhandler.sendEmptyMessage(UPDATE_UI_STOP);
            }

            Message msg = mhandler.obtainMessage(UPDATE_UI_SHOW_TOAST, result);
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Always returns true. Every caller here ignores the result.
     */
    private boolean showWarningDlg(Context context, @StringRes int titleId, @StringRes int msg) {
        Dialog dlg = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setIcon(R.drawable.ic_shield)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_btn_ok, null).create();
        dlg.show();

        return true;
    }

    /**
     * Runs on the worker thread that runnableUpdateTimer starts. A NumberFormatException while
     * saving a field is printed and the save is skipped. The mask goes out in hex, so mask 10 is
     * sent as "0xa". No checked radio or an empty list counts as failure. A true return only means
     * the request went out; the running state waits for handlerResponse.
     */
    private boolean execTracingStart(int iDuration) {
        try {
            mPreferences.saveTraceTime(Integer.parseInt(edtTime.getText().toString()));
            Log.d(TAG, "onClick: Get Time " + Integer.parseInt(edtTime.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            mPreferences.saveTraceBufSize(Integer.parseInt(edtBufSize.getText().toString()));
            Log.d(TAG, "onClick: Get Buffer Size " + Integer.parseInt(edtBufSize.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        SystemPropertiesManager.setTracePerformEnableFlags("0x" + Integer.toHexString(iCategoryChecked));

        ArrayList<String> strCmdList = null;
        switch (radiogrp.getCheckedRadioButtonId()) {
            case R.id.radio_trace_performance: {
                strCmdList = strCMDListPerform;
                break;
            }

            case R.id.radio_trace_power: {
                strCmdList = strCMDListPower;
                break;
            }

            case R.id.radio_trace_customcmd: {
                strCmdList = strCMDListCustom;
                break;
            }

            default:
                break;
        }

        if (strCmdList != null) {
            Log.d(TAG, "execTracingStart: strCmdList Size : " + strCmdList.size());
        }

        if (strCmdList == null || strCmdList.size() <= 0 || !SMCClient.startTrace(Integer.valueOf(edtBufSize.getText().toString()), strCmdList)) {
            mhandler.sendEmptyMessage(UPDATE_UI_FAILED);
            return false;
        } else {
            if (iDuration > 0) {
                // The timed stop is queued in milliseconds, so a duration of 30 posts it 30000 ms
                // later on mhandler.
                mhandler.postDelayed(runnableStopTracing, iDuration * 1000);
            }
            Log.d(TAG, "execTracingStart: iDuration = " + iDuration);
            return true;
        }
    }

    /**
     * Only a refused request is reported here. A stopped state comes from the 0x43 reply in
     * handlerResponse.
     */
    private boolean execTracingStop() {
        if (!SMCClient.stopTrace()) {
            mhandler.sendEmptyMessage(UPDATE_UI_FAILED);
            return false;
        }

        return true;
    }

    /**
     * Drops every queued message and runnable, including the countdown and any timed stop. After
     * this, no timer from this view will stop a running trace.
     */
    @Override
    public void onDestroyView() {
        SMCClient.unregisterResponseListener(this);
        try {
            mhandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }
}
