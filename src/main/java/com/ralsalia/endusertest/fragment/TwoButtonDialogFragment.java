/*
 * Reusable two-button alert dialog set up through arguments that newInstance puts in a Bundle.
 * Both clicks go to the host activity through OnDialogBtnClick, positive to doPositiveClick and
 * negative to doNegativeClick. If the activity does not implement it, a click only closes the
 * dialog. Title and message are shown only when not empty, and empty button labels fall back to ok
 * and cancel strings.
 */
package com.ralsalia.endusertest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;

/**
 * Simple dialogFragment
 */
public class TwoButtonDialogFragment extends DialogFragment {

    private static final String TAG = "TwoButtonDialogFragment";

    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_MSG = "MSG";
    private static final String ARG_BTN_POS = "BTN-POS";
    private static final String ARG_BTN_NEG = "BTN-NEG";

    /**
     * static factory
     */
    public static TwoButtonDialogFragment newInstance(String title, String btnPos, String btnNeg) {
        // Passes a null message, so this form shows a dialog without a message line.
        return newInstance(title, null, btnPos, btnNeg);
    }

    /**
     * static factory
     */
    public static TwoButtonDialogFragment newInstance(String title, String message, String btnPos, String btnNeg) {
        TwoButtonDialogFragment frag = new TwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MSG, message);
        args.putString(ARG_BTN_POS, btnPos);
        args.putString(ARG_BTN_NEG, btnNeg);
        // Kept as arguments so the framework restores them when it recreates the fragment.
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        // Null when the fragment was built without newInstance, which would make the reads below
        // fail.
        Bundle args = getArguments();
        String title = args.getString(ARG_TITLE);
        String msg = args.getString(ARG_MSG);
        String btnPos = args.getString(ARG_BTN_POS);
        String btnNeg = args.getString(ARG_BTN_NEG);

        // Null or empty labels fall back; e.g. newInstance("T", null, "") gives OK and Cancel
        // buttons.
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
                        // Also false when the fragment has no activity, so the click is dropped.
                        if (getActivity() instanceof OnDialogBtnClick) {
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

        // An empty title is skipped, so no title bar text is set.
        if (title != null && !TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (msg != null && !TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        return builder.create();
    }
}
