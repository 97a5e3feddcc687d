/*
 * Alert dialog with a fixed title, message and three buttons. Each button forwards to the host
 * activity through OnDialogBtnClick: positive to doPositiveClick, negative to doNegativeClick,
 * neutral to doNeutralClick. When the activity does not implement the interface, a click only
 * closes the dialog. No arguments are used, so every instance looks the same.
 */
package com.ralsalia.endusertest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.interfaces.OnDialogBtnClick;

/**
 * Simple dialogFragment
 */
public class SendAlertDialogFragment extends DialogFragment {

    /**
     * static factory
     *
     * @return dialog
     */
    public static SendAlertDialogFragment newInstance() {
        // No arguments bundle is set, since onCreateDialog reads none.
        SendAlertDialogFragment frag = new SendAlertDialogFragment();
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The negative button carries the Wi-Fi label and the neutral one the cancel label; the
        // host tells them apart only by which method is called.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity())
                .setTitle(R.string.dialog_title_send_mobile)
                .setMessage(R.string.dialog_msg_send_mobile)
                .setPositiveButton(R.string.dialog_btn_send_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Also false when the fragment has no activity, so the click is then
                        // dropped.
                        if (getActivity() instanceof OnDialogBtnClick) {
                            ((OnDialogBtnClick) getActivity()).doPositiveClick();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_btn_wifi, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() instanceof OnDialogBtnClick) {
                            ((OnDialogBtnClick) getActivity()).doNegativeClick();
                        }
                    }
                })
                .setNeutralButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() instanceof OnDialogBtnClick) {
                            ((OnDialogBtnClick) getActivity()).doNeutralClick();
                        }
                    }
                });

        return builder.create();
    }


}
