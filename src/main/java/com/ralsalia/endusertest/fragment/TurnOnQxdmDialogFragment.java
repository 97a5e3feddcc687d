/*
 * Two-button dialog that lets the user pick one config file from the app's cfg asset folder. On
 * the positive button, the chosen file and the location "QXDM_INNEL" go to QXDMUtil.setCFGFile
 * before the host activity is told. Title, message and labels come from arguments set by
 * newInstance; empty labels fall back to ok and cancel. onCreateDialog shows the dialog at once so
 * the inflated layout exists, then builds the list inside it. Each list row is a radio button, and
 * the fragment itself is their checked listener. The choice is held in selFilePath and LOCATION
 * and defaults to the first file.
 */
package com.ralsalia.endusertest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;
import com.ralsalia.feedback.utils.qxdm.QXDMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simple dialogFragment
 */
public class TurnOnQxdmDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener{

    private static final String TAG = "TwoButtonDialogFragment";

    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_MSG = "MSG";
    private static final String ARG_BTN_POS = "BTN-POS";
    private static final String ARG_BTN_NEG = "BTN-NEG";

    /**
     * Name of the chosen cfg asset; also compared in getView to restore a row's checked state.
     */
    private String selFilePath;//select file
    private String LOCATION;
    /**
     * Buttons made by the adapter, at most one per file; clearCheck unchecks all of them.
     */
    private List<RadioButton> listRadioButtons;
    private ListView listView;

    /**
     * static factory
     */
    public static TurnOnQxdmDialogFragment newInstance(String title, String btnPos, String btnNeg) {
        // A null message means no message line is shown.
        return newInstance(title, null, btnPos, btnNeg);
    }

    /**
     * static factory
     */
    public static TurnOnQxdmDialogFragment newInstance(String title, String message, String btnPos, String btnNeg) {
        TurnOnQxdmDialogFragment frag = new TurnOnQxdmDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MSG, message);
        args.putString(ARG_BTN_POS, btnPos);
        args.putString(ARG_BTN_NEG, btnNeg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        Bundle args = getArguments();
        String title = args.getString(ARG_TITLE);
        String msg = args.getString(ARG_MSG);
        String btnPos = args.getString(ARG_BTN_POS);
        String btnNeg = args.getString(ARG_BTN_NEG);

        // Null or empty labels fall back; e.g. newInstance("T", null, "") gives OK and Cancel.
        if (btnNeg == null || TextUtils.isEmpty(btnNeg)) {
            btnNeg = getActivity().getString(R.string.dialog_btn_cancel);
        }
        if (btnPos == null || TextUtils.isEmpty(btnPos)) {
            btnPos = getActivity().getString(R.string.dialog_btn_ok);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity())
                .setPositiveButton(btnPos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() instanceof OnDialogBtnClick) {
                            // Runs only when the activity implements OnDialogBtnClick; otherwise
                            // the choice is not applied.
                            QXDMUtil.setCFGFile(getActivity(), selFilePath ,LOCATION);
                            ((OnDialogBtnClick) getActivity()).doPositiveClick();
                        }
                    }
                })
                .setNegativeButton(btnNeg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() instanceof OnDialogBtnClick) {
                            ((OnDialogBtnClick) getActivity()).doNegativeClick();
                        }
                    }
                });

        if (title != null && !TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (msg != null && !TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.setView(R.layout.dilog_turn_on_qxdm);
        Dialog dialog = builder.create();
        // Shown before returning so that findViewById can find the views inflated from the layout
        // set above.
        dialog.show();
        initCFGListView(dialog.findViewById(R.id.file_linear));
        return dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks every tracked button, then checks the one whose id matches the changed one and
        // records its text as the file.
        clearCheck();
        Log.e("TCTFeedback", "onCheckedChanged");
        for (RadioButton radioButton : listRadioButtons) {
            // Ids are list positions set in getView, so this finds the same row; an uncheck
            // matches nothing.
            if (radioButton.getId() == buttonView.getId() && isChecked) {
                radioButton.setChecked(isChecked);
                Log.e("TCTFeedback", radioButton.getText().toString());
                setSelectFile(radioButton.getText().toString(), "QXDM_INNEL");
            }
        }
    }

    /**
     * Both values are read by the positive button.
     */
    private void setSelectFile (String file,String location){
        LOCATION = location;
        selFilePath = file;
    }
    class FilesAdpter extends BaseAdapter {
        private List<String> fileList = null;

        public FilesAdpter(List<String> mFileList) {
            this.fileList = mFileList;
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
            String cfgString = fileList.get(position);
            View view = convertView;
            if (view == null) {
                // Inflated only when there is no row to reuse.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.qxdm_cfg, null);
            }
            // A recycled row is bound again; its button already carries another position as id,
            // so it is taken by place.
            RadioButton radioButton = (RadioButton) ((ViewGroup) view).getChildAt(0);
            // The listener is removed first so restoring the checked state does not run
            // onCheckedChanged.
            radioButton.setOnCheckedChangeListener(null);
            radioButton.setChecked(cfgString.equals(selFilePath));
            radioButton.setId(position);
            radioButton.setText(cfgString);
            radioButton.setOnCheckedChangeListener(TurnOnQxdmDialogFragment.this);
            // Buttons are kept until there are as many as files; later binds add none.
            if (listRadioButtons.size() < fileList.size()) {
                listRadioButtons.add(radioButton);
            }
            return view;
        }

    }
    private void clearCheck() {
        for (RadioButton radioButton : listRadioButtons) {
            radioButton.setChecked(false);
        }
    }

    private void initCFGListView(View view) {
        Log.e("TCTFeedback","listRadioButtons == null");
            initListData(view);
        // Registers the list for a context menu, which goes through the fragment's context menu
        // callbacks.
        registerForContextMenu(listView);
    }

    private void initListData(View view){
        listRadioButtons = new ArrayList<RadioButton>();
        listView = (ListView) view.findViewById(R.id.list);
        List<String> fileList = new ArrayList<String>();
        try {
            // A failed asset listing is ignored and leaves the list empty.
            fileList.addAll(Arrays.asList(getResources().getAssets().list("cfg")));
        } catch (Exception e) {
        }
        // The first listed file is the default choice, so the cfg folder must list at least one
        // file.
        setSelectFile(fileList.get(0),"QXDM_INNEL");
        FilesAdpter mFilesAdpter = new FilesAdpter(fileList);
        listView.setAdapter(mFilesAdpter);
    }
}
