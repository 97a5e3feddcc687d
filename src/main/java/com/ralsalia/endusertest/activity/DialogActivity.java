/*
 * Hosts one quick-vote dialog, chosen by the vote type in the launching intent, and finishes when
 * that dialog posts FINISH_ACTIVITY to the handler. onCreate reads the QuickVote and type extras
 * and calls showQuickVote, which picks the dialog class, makes it non-cancelable and shows it.
 */
package com.ralsalia.endusertest.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.endusertest.widget.QuickVoteDialog01;
import com.ralsalia.endusertest.widget.QuickVoteDialog02;

public class DialogActivity extends Activity {

	public static final String INTENT_VOTE_TYPE = "VOTE_TYPE";
	public static final String INTENT_VOTE_INFO = "VOTE_INFO";
	private static final String TAG = "OTF_DialogActivity";
	private QuickVote quickVote;
	private int voteType ;
	public static final int FINISH_ACTIVITY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TokenCheck.tokenCheck(this);
		Intent intent = getIntent();
		quickVote = (QuickVote) intent.getSerializableExtra(INTENT_VOTE_INFO);
        // -1 matches no template, so with the extra missing no dialog is shown and the activity
        // stays open.
        voteType = intent.getIntExtra(INTENT_VOTE_TYPE, -1);
		showQuickVote(quickVote , voteType);

	}
	/**
	 * Passed to the dialog, which can post FINISH_ACTIVITY to close this activity.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FINISH_ACTIVITY:
					finish();
					System.gc();
					break;

			}
			super.handleMessage(msg);
		}
	};

	public void showQuickVote(QuickVote voteInfo , int voteType){
		Dialog dialog = null;

        switch (voteType) {
            // The mapping is crossed: template 1 uses QuickVoteDialog02 and template 2 uses
            // QuickVoteDialog01.
            case QuickVote.TYPE_TEMPLET_1:
                dialog = new QuickVoteDialog02(handler, this, voteInfo);
                break;
            case QuickVote.TYPE_TEMPLET_2:
                dialog = new QuickVoteDialog01(handler, this, voteInfo);
                break;
        }
		
		if (dialog == null) {
			return;
		}
		// Neither an outside touch nor the back key dismisses the dialog, so it closes only
		// through its own controls.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);	
		dialog.show();
	}
	
	
	

}
