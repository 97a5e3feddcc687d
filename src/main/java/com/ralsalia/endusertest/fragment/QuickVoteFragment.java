/*
 * Base fragment for one quick vote: on attach it keeps the context and reads the QuickVote model
 * from the fragment arguments. Subclasses build the screen and send the vote with request code 1,
 * passing callBack. callBack turns the server's JSON status into a toast and marks the stored vote
 * as sent on success. It then notifies the VoteCallback set by the host, which also receives close
 * requests.
 */
package com.ralsalia.endusertest.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickVoteFragment extends Fragment {

    public static final String INTENT_DATA = "INTENT-DATA";

    protected Context ctx;

    protected QuickVote model;

    private static final String TAG = "OTF_QuickVoteFragment";

    protected VoteCallback voteCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        // Arguments must have been set with a QuickVote under INTENT_DATA before the fragment is
        // attached, or this line fails.
        model = (QuickVote) getArguments().getSerializable(INTENT_DATA);
    }

    /**
     * Returns a single space, not null, when the saved user info has fewer than two entries or an
     * empty name or password; e.g. {"bob", ""} gives " ".
     */
    protected String getLoggedAccount() {
        String[] userinfo = SharedPreferenceUtil.readUser(ctx);
        if (userinfo.length < 2) {
            return " ";
        }
        String name = userinfo[0];
        String pwd = userinfo[1];
        if (TextUtils.isEmpty(name)) return " ";
        if (TextUtils.isEmpty(pwd)) return " ";
        return name;
    }

    protected VolleyRequest.ResultCallback callBack = new VolleyRequest.ResultCallback() {
        @Override
        public void result(int what, String result) {
            // Only request code 1 is handled; replies for any other code are ignored.
            switch (what) {
                case 1:
                    if (result != null && !TextUtils.isEmpty(result)) {
                        try {
                            Log.i(TAG, "Vote1::result = " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            switch (jsonObject.getInt("status")) {
                                case 1:
                                    Toast.makeText(ctx, R.string.toast_vote_success,
                                            Toast.LENGTH_SHORT).show();
                                    // Only status 1 moves the stored row to STATUS_SENT; the other
                                    // statuses leave the row as the sender saved it.
                                    QuickVoteDBManager.updateStatus(ctx, model.get_id(), QuickVote.STATUS_SENT);
                                    break;
                                case -1:
                                    Toast.makeText(ctx, "Missing mandatory parameter", Toast.LENGTH_SHORT).show();
                                    break;
                                case -2:
                                    Toast.makeText(ctx, "VK compare error", Toast.LENGTH_SHORT).show();
                                    break;
                                case -3:
                                    Toast.makeText(ctx, "Unknow error", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            // Runs after every parsed status, known or not, so voteCallback must
                            // be set by then; an empty reply or a JSON error skips it.
                            voteCallback.doVote();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    public VoteCallback getVoteCallback() {
        return voteCallback;
    }

    public void setVoteCallback(VoteCallback voteCallback) {
        this.voteCallback = voteCallback;
    }

    /**
     * doVote follows a handled vote reply, and doClose is used for the close button.
     */
    public interface VoteCallback {
        void doVote();
        void doClose();
    }
}
