/*
 * Builds alert dialogs from arguments packed by the newInstance factories, with the title and
 * message stored either as string resource ids or as plain strings. onCreateDialog reads those
 * arguments back, adds only the buttons whose labels are non-empty, and sends each button click to
 * the host activity when it implements OnDialogBtnClick. With no such host, a click only closes
 * the dialog.
 */
package com.ralsalia.endusertest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;

public class BaseDialogFragment extends DialogFragment {

    private final static String ARG_TITLE = "TITLE";
    private final static String ARG_MSG = "MSG";
    private final static String ARG_POSITIVE_BTN = "POSITIVE_BTN";
    private final static String ARG_NEGATIVE_BTN = "NEGATIVE_BTN";
    private final static String ARG_NEUTRAL_BTN = "NEUTRAL_BTN";

    /**
     * No arguments, so the dialog has no title, message or buttons.
     */
    public static BaseDialogFragment newInstance() {
        BaseDialogFragment frag = new BaseDialogFragment();
        return frag;
    }

    /**
     * Stores resource ids as Integers; onCreateDialog sees the Integer type and resolves them with
     * getText. This overload adds no buttons.
     */
    public static BaseDialogFragment newInstance(int title, int message) {
        BaseDialogFragment frag = new BaseDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_MSG,message);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Gives a single positive button labelled posiBtn.
     */
    public static BaseDialogFragment newInstance(String title, String message, String posiBtn) {
        BaseDialogFragment frag = new BaseDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MSG, message);
        args.putString(ARG_POSITIVE_BTN,posiBtn);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Gives positive and negative buttons; an empty negBtn leaves out the negative one.
     */
    public static BaseDialogFragment newInstance(String title, String message,String posiBtn, String negBtn ) {
        BaseDialogFragment frag = new BaseDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MSG, message);
        args.putString(ARG_POSITIVE_BTN,posiBtn);
        args.putString(ARG_NEGATIVE_BTN,negBtn);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title and message are strings or string resource ids, as the newInstance overload
        // gave them. An absent title or message, or no arguments at all, just shows nothing.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        // For example, newInstance(R.string.x, R.string.y) stores an Integer, so getText resolves
        // it; the String overloads store a String, so getString returns it as is.
        CharSequence title = bundle.get(ARG_TITLE) instanceof Integer ? getText(bundle.getInt(ARG_TITLE)) : bundle.getString(ARG_TITLE);
        CharSequence msg = bundle.get(ARG_MSG) instanceof Integer ? getText(bundle.getInt(ARG_MSG)) : bundle.getString(ARG_MSG);
        String posiBtn = bundle.getString(ARG_POSITIVE_BTN);
        String negBtn = bundle.getString(ARG_NEGATIVE_BTN);
        String neuBtn = bundle.getString(ARG_NEUTRAL_BTN);

        // getActivity() supplies the theme context, so the fragment must be attached when the
        // dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg);
        if (!TextUtils.isEmpty(posiBtn)) {
            builder.setPositiveButton(posiBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The host is looked up at click time, so a host recreated after rotation
                    // still gets the callback.
                    if (getActivity() instanceof OnDialogBtnClick) {
                        ((OnDialogBtnClick) getActivity()).doPositiveClick();
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(negBtn)) {
            builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (getActivity() instanceof OnDialogBtnClick) {
                        ((OnDialogBtnClick) getActivity()).doNegativeClick();
                    }
                }
            });
        }

        // The stored neutral text only decides whether the button appears; its label always comes
        // from dialog_btn_cancel.
        if (!TextUtils.isEmpty(neuBtn)) {
            builder.setNeutralButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (getActivity() instanceof OnDialogBtnClick) {
                        ((OnDialogBtnClick) getActivity()).doNeutralClick();
                    }
                }
            });
        }
        return builder.create();
    }

}
